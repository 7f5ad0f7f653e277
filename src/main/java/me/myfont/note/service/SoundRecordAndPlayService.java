/*
 * Runs an Android bound service that records microphone audio to a file and plays audio back, both
 * driven through the RecordPlayBinder returned from onBind. Callers register listeners, then call
 * the binder's start, stop, pause and resume methods, which delegate to the private methods of the
 * service. Playback is prepared asynchronously and reports duration, start, error and completion
 * through the listeners. The main player, the recorder and a short-lived duration player live in
 * fields that onDestroy releases. A full wake lock built in onCreate is acquired when playing or
 * recording starts, and released on stop, on error or in onDestroy.
 */
package me.myfont.note.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;
import java.util.Locale;

import me.myfont.note.R;
import me.myfont.note.util.Logger;

/**
 * 录音和播放语音的Service
 */
public class SoundRecordAndPlayService extends Service {

    /**时长常量：毫秒*/
    public static final long ONE_MINUTE_MILLIS  = 60000;
    public static final long HALF_MINUTE_MILLIS = 30000;
    public static final long ONE_SECOND_MILLIS  = 1000;

    /**
     * Created lazily by startRecording, then released and nulled by stopRecording, so each
     * recording after a stop uses a new instance.
     */
    private MediaRecorder recorder = null;
    /**
     * Created lazily by startPlaying and reused across plays until stopPlayback or onDestroy
     * releases it and sets it back to null.
     */
    private MediaPlayer player = null;
    /**
     * 获取时长的播放器
     */
    private MediaPlayer durationPlayer = null;

    /**
     * 获取到音频时长时回调
     */
    public DurationListener durationListener;
    /**
     * 播放开始
     */
    public PlayStartListener playStartListener;
    /**
     * 播放出错
     */
    public ErrorListener errorListener;
    /**
     * 播放结束
     */
    public CompletionListener completionListener;
    /**
     * 音频时长
     */
    private int duration;
    /**
     * 是否正在录音
     */
    private boolean isRecording;
    /**
     * 播放器是否已开始准备/播放
     */
    private boolean isPreparing;
    /**
     * 标记播放源，player.{@link MediaPlayer#prepareAsync()}是异步的，
     * onPrepared()回调时机不定，在{@link #startPlaying(String)}中设置标记
     */
    private String playSourceKey;

    /**
     * 播放时保持屏幕常亮
     */
    private PowerManager powerManager;
    /**
     * Built once in onCreate and acquired by startPlaying and startRecording. It is only released
     * through releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 转化时间:毫秒转化为分秒
     */
    public static String formatDuration(long millis) {
        // Under one minute only seconds are shown, so 45500 ms becomes "45″"; integer division
        // drops the leftover 500 ms.
        if (millis < SoundRecordAndPlayService.ONE_MINUTE_MILLIS) {
            return String.format(Locale.getDefault(), "%d\u2033", millis / ONE_SECOND_MILLIS);
        } else {
            // Minutes, then seconds padded to two digits: 125000 ms gives 2 minutes and 125000 %
            // 60000 = 5000 ms, which formats as "2′05″".
            return String.format(Locale.getDefault(), "%d\u2032%02d\u2033",
                    millis / ONE_MINUTE_MILLIS, millis % ONE_MINUTE_MILLIS / ONE_SECOND_MILLIS);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder, but each binder acts on the fields of this one service
        // instance.
        return new RecordPlayBinder();
    }

    @SuppressLint("Wakelock")
    @Override
    public void onCreate() {
        super.onCreate();
        // The wake lock is tagged with the app name string and reused by every play and record
        // call.
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // 播放时保持屏幕常亮
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getString(R.string.app_name));
    }

    @Override
    public void onDestroy() {
        // Each resource is released and then nulled. The null durationPlayer is what the guard in
        // measureDuration's onPrepared tests.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (durationPlayer != null) {
            durationPlayer.release();
            durationPlayer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }

        releaseWakeLock();
        wakeLock = null;
        powerManager = null;
        super.onDestroy();
    }

    /**
     * Expects a path already converted by toPlayableUri. Playback itself begins later, in
     * onPrepared, and only if the same play-start listener is still registered.
     */
    private void startPlaying(final String path) {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        // Records the string form of the current play-start listener, so onPrepared can tell
        // whether another caller registered a different listener while this source was still
        // preparing. With no listener the key is empty.
        playSourceKey = (playStartListener != null ? playStartListener.toString() : "");

        // 上一次播放仍在准备或进行中时先停止
        if (isPreparing) {
            // stopPlayback releases and nulls the player, so a new MediaPlayer is created just
            // below for the new source.
            stopPlayback();
            isPreparing = false;
        }
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            player.setDataSource(getApplicationContext(), Uri.parse(path));

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Resets the player so a later startPlaying can set a new data source.
                    // Returning false lets MediaPlayer go on to call the completion listener as
                    // well.
                    handlePlayerError(SoundRecordAndPlayService.this.player,
                            "mPlayer onError: soundFilePath=" + path);
                    return false;
                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // 比较字符串的值，确认仍是同一播放源
                    if (playStartListener != null
                            && playStartListener.toString().equals(SoundRecordAndPlayService.this.playSourceKey)) {
                        // Reached only when a listener is set and its string form still equals the
                        // saved key. A listener swapped in the meantime suppresses this start, and
                        // with no listener the prepared player never starts.
                        duration = player.getDuration();

                        Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                                "mPlayer.getDuration()=" + duration);
                        if (durationListener != null) {
                            durationListener.onDuration(duration);
                        }
                        // The duration is reported before start(), so a listener sees it before
                        // onPlayStart fires.
                        player.start();

                        // Le X820 机型特殊处理：start() 后执行 seekTo(0)
                        if ("Le X820".equals(Build.MODEL)) {
                            // For a single device model, playback is moved back to position 0
                            // right after start().
                            player.seekTo(0);
                        }

                        playStartListener.onPlayStart();
                    }
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (completionListener != null) {
                        completionListener.onCompletion2(mediaPlayer);
                    }
                }
            });

            // prepareAsync returns at once. Setting isPreparing afterwards makes the next
            // startPlaying stop this player first.
            player.prepareAsync();
            isPreparing = true;
        } catch (IOException e) {
            // Reached when the data source cannot be opened. The player is reset and the error
            // listener is notified, while isPreparing stays unchanged.
            handlePlayerError(player, "prepare() failed: soundFilePath=" + path);
        } catch (NullPointerException e) {
            handlePlayerError(player, "sound path is error: soundFilePath=" + path);
        }


    }

    /**
     * Shared error path for playback: it logs the tag, releases the wake lock, returns the given
     * player to its idle state and notifies the error listener if one is set.
     */
    private void handlePlayerError(MediaPlayer mPlayer, String tag) {
        Logger.debug(SoundRecordAndPlayService.class.getSimpleName(), tag);
        releaseWakeLock();
        mPlayer.reset();
        if (errorListener != null)
            errorListener.onError2();
    }

    /**
     * Safe to call with no player. It also clears isPreparing, so the next startPlaying does not
     * try to stop anything.
     */
    private void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPreparing = false;
        releaseWakeLock();
    }

    /**
     * Does nothing when no player exists. resumePlayback calls start() again, which continues from
     * the paused position.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    private void resumePlayback() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Repeated calls while recording do nothing. The path is passed to setOutputFile unchanged,
     * without the file: prefix used for playback.
     */
    private void startRecording(final String path) {
        if (wakeLock != null && !isRecording) {
            wakeLock.acquire();
        }

        if (!isRecording) {
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder requires this order: source, then output format, then encoder and
                // output file, all before prepare().
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(path);
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                        Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                                "mRecorder onError: soundFilePath=" + path);
                        // A recorder error returns the recorder to its idle state and clears
                        // isRecording, so a later startRecording configures it from scratch.
                        recorder.reset();
                        isRecording = false;
                        releaseWakeLock();
                    }
                });
                recorder.prepare();
            } catch (IOException e) {
                Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                        "mRecorder prepare() failed: soundFilePath=" + path);
                // Returns before start(), leaving isRecording false. The reset recorder can be
                // configured again on the next call.
                recorder.reset();
                releaseWakeLock();
                return;
            }

            recorder.start();
            isRecording = true;
        }
    }

    /**
     * Also works when nothing is recording: it still clears the flag and releases the wake lock.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop() throws a RuntimeException when no valid data was recorded, for example
                // when stopping right after start. The exception is logged and cleanup goes on.
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                        "mRecorder stop() failed: " + e.getMessage());
            }
            // The recorder is released and nulled, so the next startRecording builds a new one.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        isRecording = false;
        releaseWakeLock();
    }

    /**
     * 测量声音时长：开线程
     */
    private void measureDuration(final String path) {

        // Runs on its own thread because prepare() below is synchronous and blocks until the
        // source is opened. Results come back only through the duration listener.
        new Thread() {
            @Override
            public void run() {

                Logger.debug(SoundRecordAndPlayService.class.getSimpleName(), "getDuration");

                final MediaPlayer tPlayer = new MediaPlayer();
                // Stored so that onDestroy can release it. onDestroy then nulls the field, which
                // the onPrepared guard checks.
                durationPlayer = tPlayer;
                try {
                    tPlayer.setDataSource(getApplicationContext(), Uri.parse(path));

                    tPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                                    "tPlayer onError: soundFilePath=" + path);
                            tPlayer.release();
                            return false;
                        }
                    });
                    tPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Guards against a callback after onDestroy already released and
                            // cleared the duration player.
                            if (durationPlayer == null) {
                                Logger.debug(SoundRecordAndPlayService.class.getSimpleName(), "tPlayer == null");
                                tPlayer.release();
                                return;
                            }
                            // Writes the same duration field that playback's onPrepared also sets.
                            // Whichever runs last wins.
                            duration = tPlayer.getDuration();
                            Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                                    "tPlayer.getDuration()=" + duration);
                            if (durationListener != null) {
                                durationListener.onDuration(duration);
                            }
                            // 获取时长完成：释放资源
                            tPlayer.release();
                        }
                    });
                    // A failure here is caught below and the player is released, so no duration is
                    // reported.
                    tPlayer.prepare();
                } catch (Exception e) {
                    Logger.debug(SoundRecordAndPlayService.class.getSimpleName(),
                            "tPlayer prepare() failed: soundFilePath=" + path);
                    tPlayer.release();
                }

                super.run();
            }
        }.start();
    }

    /**
     * Returns 0 when no player exists or when the player throws, for example in a state where the
     * position cannot be read.
     */
    private int getCurrentPosition() {
        int currentPosition = 0;
        if (player != null) {
            try {
                currentPosition = player.getCurrentPosition();
            } catch (Exception e) {
                Logger.error(SoundRecordAndPlayService.class.getSimpleName(),
                        "getCurrentPosition error:" + e.getMessage());
            }
        }
        return currentPosition;
    }

    /**
     * Set the callback notification
     */
    private void setDurationListener(DurationListener durationListener) {
        this.durationListener = durationListener;
    }

    private void setPlayStartListener(PlayStartListener playStartListener) {
        this.playStartListener = playStartListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setListeners(DurationListener durationListener,
                             PlayStartListener playStartListener,
                             ErrorListener errorListener,
                             CompletionListener completionListener) {
        setDurationListener(durationListener);
        setPlayStartListener(playStartListener);
        setErrorListener(errorListener);
        setCompletionListener(completionListener);
    }

    /**
     * Checking isHeld avoids releasing a lock that was never acquired or was already released on
     * another path.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 非 http/ftp 的路径加上 file: 前缀
     */
    public static String toPlayableUri(String raw) {
        // A null path stays null, while any other input is returned either prefixed or unchanged.
        if (raw == null) {
            raw = null;
        } else if (!raw.startsWith("http://") && !raw.startsWith("https://") && !raw.startsWith("ftp://")) {
            raw = "file:" + raw;
        }
        return raw;
    }

    /**
     * 继承Binder：服务的公共接口
     */
    public class RecordPlayBinder extends Binder {

        /**
         * 测量声音时长：服务异步线程
         */
        public void measureDuration(String path) {
            // Converted the same way as startPlaying, so the duration player receives a URI.
            path = toPlayableUri(path);
            SoundRecordAndPlayService.this.measureDuration(path);
        }

        /**
         * 获取当前播放位置（格式化）
         */
        public String getFormattedPosition() {
            long currentPosition = SoundRecordAndPlayService.this.getCurrentPosition();
            // Unlike formatDuration, minutes are always shown with two digits: 65000 ms gives
            // "01′05″".
            return String.format(Locale.getDefault(), "%02d\u2032%02d\u2033",
                    currentPosition / ONE_MINUTE_MILLIS, currentPosition % ONE_MINUTE_MILLIS / ONE_SECOND_MILLIS);
        }

        /**
         * 获取当前播放位置
         */
        public int getCurrentPosition() {
            return SoundRecordAndPlayService.this.getCurrentPosition();
        }

        public void startRecording(String path) {
            SoundRecordAndPlayService.this.startRecording(path);
        }

        public void stopRecording() {
            SoundRecordAndPlayService.this.stopRecording();
        }

        public void startPlaying(String path) {
            path = toPlayableUri(path);
            SoundRecordAndPlayService.this.startPlaying(path);
        }

        public void stopPlayback() {
            SoundRecordAndPlayService.this.stopPlayback();
        }

        public void pausePlayback() {
            SoundRecordAndPlayService.this.pausePlayback();
        }

        public void resumePlayback() {
            SoundRecordAndPlayService.this.resumePlayback();
        }

        /**
         * 注册事件
         */
        public void setListeners(DurationListener durationListener,
                                 PlayStartListener playStartListener,
                                 ErrorListener errorListener,
                                 CompletionListener completionListener) {
            SoundRecordAndPlayService.this.setListeners(durationListener, playStartListener, errorListener, completionListener);
        }

    }

    /**
     * 获取时长
     */
    public interface DurationListener {
        void onDuration(int duration);
    }

    /**
     * 开始播放
     */
    public interface PlayStartListener {
        void onPlayStart();
    }

    /**
     * 播放出错
     */
    public interface ErrorListener {
        void onError2();
    }

    /**
     * 播放完成
     */
    public interface CompletionListener {
        /**
         * Receives the MediaPlayer that finished, passed through from onCompletion.
         */
        void onCompletion2(MediaPlayer m);
    }
}
