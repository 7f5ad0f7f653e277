/*
 * Controls the download of one font. start() reports the start and queues connect(), which probes
 * the server with a range request to learn the length and range support, builds a DownloadInfo,
 * and creates one worker per segment. Ranged downloads reuse the stored segments when they still
 * match the file, and otherwise split the file anew; all other downloads get a single segment
 * covering the whole file. Workers report back through the listener methods, which share this
 * object's lock with start, pause, cancel and end. When the last worker stops, workerEnded picks
 * the outcome and end() posts it to the main thread.
 */
package me.myfont.fontsdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.config.DownloadConfig;
import me.myfont.fontsdk.core.DownloadWorker;
import me.myfont.fontsdk.core.Downloader;
import me.myfont.fontsdk.dao.DownloadRecordStore;
import me.myfont.fontsdk.dao.DownloadSegment;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.utils.Logger;

/**
 * Downloads one font file: asks the server for its length and whether it serves byte ranges, then
 * downloads it in segments (resumable, progress kept in the records) or in one piece. When the
 * file is complete the font is recorded as local. Every end (completed, paused, cancelled, failed)
 * is reported to the callback and to the {@link Downloader.OnDestroyedListener}, on the main thread.
 */
public class FontDownloadTask implements Downloader, DownloadWorker.OnDownloadListener {

    private static final String TAG = "FontDownloadTask";
    /** A segment is at least this long, so small files are downloaded in one part. */
    private static final long MIN_SEGMENT = 64 * 1024;

    /**
     * Outcome codes passed from end() to the main-thread runnable; any value other than the first
     * three is reported as a failure.
     */
    private static final int END_COMPLETED = 1;
    private static final int END_PAUSED = 2;
    private static final int END_CANCELED = 3;
    private static final int END_FAILED = 4;

    private final Font font;
    private final File dir;
    private final Context context;
    private final FontDownloadCallback callback;
    private final ExecutorService executor;
    private final DownloadRecordStore store;
    private final String tag;
    private final DownloadConfig config;
    private final Downloader.OnDestroyedListener destroyedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by this object's lock; it is true from start() until end(), so a second start() in
     * between does nothing.
     */
    private boolean running;
    private boolean pauseRequested;
    private boolean cancelRequested;
    private DownloadInfo info;
    private long length;
    private final List<DownloadSegment> segments = new ArrayList<>();
    private final List<DownloadTask> workers = new ArrayList<>();
    /**
     * endedWorkers counts every stopped worker whatever the reason, and completedWorkers counts
     * only those that filled their segment. workerEnded compares both with workers.size().
     */
    private int endedWorkers;
    private int completedWorkers;
    /**
     * Holds the first failure a worker reports; later failures are not kept.
     */
    private DownloadException failure;
    /**
     * start() sets this to -1 so that the first reportProgress notifies the callback, even at 0
     * percent.
     */
    private int lastPercent;

    public FontDownloadTask(Font font, File dir, Context context, FontDownloadCallback callback, ExecutorService executor,
                            DownloadRecordStore store, String tag, DownloadConfig config,
                            Downloader.OnDestroyedListener destroyedListener) {
        this.font = font;
        this.dir = dir;
        this.context = context;
        this.callback = callback;
        this.executor = executor;
        this.store = store;
        this.tag = tag;
        this.config = config;
        this.destroyedListener = destroyedListener;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void start() {
        // Does nothing while a run is active; otherwise every per-run field is reset before the
        // connect step is queued.
        if (running) {
            return;
        }
        running = true;
        pauseRequested = false;
        cancelRequested = false;
        segments.clear();
        workers.clear();
        endedWorkers = 0;
        completedWorkers = 0;
        failure = null;
        lastPercent = -1;
        Logger.d(TAG, "start|" + tag + "|" + font.getFontDownloadUrl());
        callback.onStarted();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        } catch (RejectedExecutionException e) {
            // If the executor refuses the job, the run ends at once as failed, which clears
            // running again.
            end(END_FAILED, new DownloadException(208, "Download could not be started", e));
        }
    }

    @Override
    public synchronized void pause() {
        if (!running) {
            return;
        }
        // The worker list is empty until connect() fills it; the flag covers that window, because
        // connect() checks it before creating any worker.
        pauseRequested = true;
        for (DownloadTask worker : workers) {
            worker.pause();
        }
    }

    @Override
    public synchronized void cancel() {
        if (!running) {
            return;
        }
        cancelRequested = true;
        for (DownloadTask worker : workers) {
            worker.cancel();
        }
    }

    /** Pool thread: finds the length and range support, then sets up and starts the segments. */
    private void connect() {
        // The network probe runs without the lock, so pause and cancel can still be called; the
        // lock is taken only once the result is ready.
        try {
            if (dir == null) {
                throw new DownloadException(208, "Download folder is not available");
            }
            callback.onConnecting();
            String uri = font.getFontDownloadUrl();
            boolean rangeSupport;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                // Asking for bytes 0- separates the two kinds of server: 206 means ranges are
                // served, and 200 means the whole body comes in one response.
                connection.setRequestProperty("Range", "bytes=0-");
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    rangeSupport = true;
                    // For a 206 answer the total is read from Content-Range first, and
                    // Content-Length is the fallback when that gives no total.
                    length = totalFromContentRange(connection.getHeaderField("Content-Range"));
                    if (length <= 0) {
                        length = connection.getContentLengthLong();
                    }
                } else if (code == HttpURLConnection.HTTP_OK) {
                    rangeSupport = false;
                    length = connection.getContentLengthLong();
                } else {
                    throw new DownloadException(208, "UnSupported response code:" + code);
                }
            } catch (IOException e) {
                throw new DownloadException(208, "IO error", e);
            } finally {
                // Only the status and headers are used; the body is never read before the
                // connection is dropped.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Without a known length there is nothing to split or check against, so the file is
            // fetched in one piece.
            if (length <= 0) {
                rangeSupport = false;
            }
            Logger.d(TAG, "connected|" + tag + "|length|" + length + "|range|" + rangeSupport);
            callback.onConnected(length, rangeSupport);

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setUri(uri);
            downloadInfo.setDir(dir.getAbsolutePath());
            downloadInfo.setName(fileName(uri, font.getFontId()));
            downloadInfo.setLength(length);
            downloadInfo.setAcceptRanges(rangeSupport);
            File file = new File(dir, downloadInfo.getName());

            // Pause or cancel calls made during the probe are seen here. The workers started below
            // cannot enter the synchronized listener methods until every worker has been added, so
            // workers.size() is final before any of them counts itself.
            synchronized (this) {
                info = downloadInfo;
                font.setDownloadInfo(downloadInfo);
                // A request made during the probe ends the run here with no workers; cancel also
                // deletes the records and the file.
                if (cancelRequested || pauseRequested) {
                    finishWithoutWorkers();
                    return;
                }
                if (rangeSupport) {
                    List<DownloadSegment> stored = store.getSegments(tag);
                    if (canResume(stored, uri, file)) {
                        segments.addAll(stored);
                    } else {
                        // The old records and any partial file are dropped before splitting, so
                        // the new segments start from an empty file.
                        store.delete(tag);
                        file.delete();
                        split(uri);
                    }
                    for (DownloadSegment segment : segments) {
                        workers.add(new MultiDownloadTask(downloadInfo, segment, store, this));
                    }
                } else {
                    store.delete(tag);
                    file.delete();
                    // A single segment covers the whole file; an unknown length gives end -1,
                    // which the worker treats as open-ended.
                    segments.add(new DownloadSegment(0, tag, uri, 0, length > 0 ? length - 1 : -1, 0));
                    workers.add(new SingleDownloadTask(downloadInfo, segments.get(0), this));
                }
                // Reports the bytes already held by resumed segments before any worker runs.
                reportProgress();
                for (DownloadTask worker : workers) {
                    executor.execute(worker);
                }
            }
        } catch (DownloadException e) {
            end(END_FAILED, e);
        } catch (RuntimeException e) {
            end(END_FAILED, new DownloadException(208, "Download error", e));
        }
    }

    /** Stored segments are used again only when they belong to this address and the file still holds their bytes. */
    private boolean canResume(List<DownloadSegment> stored, String uri, File file) {
        // With no records or no file there is nothing to resume.
        if (stored == null || stored.isEmpty() || !file.isFile()) {
            return false;
        }
        long covered = 0;
        for (DownloadSegment segment : stored) {
            // Each segment must come from the same address, end inside the current length, and
            // have a finished count within its own range whose bytes the file actually holds. A
            // single bad segment discards them all.
            if (!uri.equals(segment.getUri()) || segment.getEnd() >= length || segment.getFinished() < 0
                    || segment.getFinished() > segment.getEnd() - segment.getStart() + 1
                    || segment.getStart() + segment.getFinished() > file.length()) {
                return false;
            }
            covered += segment.getEnd() - segment.getStart() + 1;
        }
        // The segments must also add up to the whole length. Example: 0-499 and 500-999 cover a
        // 1000-byte file, but if the server now reports 1200 bytes they no longer match.
        return covered == length;
    }

    private void split(String uri) {
        // Takes the thread count from the config, at least 1, and then caps it so that each
        // segment is at least MIN_SEGMENT long.
        int count = config != null ? Math.max(1, config.getThreadNum()) : 1;
        // Example: with 3 threads, a 100 KiB file gives 102400 / 65536 = 1, so one segment, while
        // a 1 MiB file gives min(3, 16) = 3.
        count = (int) Math.max(1, Math.min(count, length / MIN_SEGMENT));
        long size = length / count;
        for (int i = 0; i < count; i++) {
            long start = i * size;
            // The last segment takes the remainder. Example: length 200000 and 3 segments give
            // size 66666 and the ranges 0-66665, 66666-133331 and 133332-199999.
            long end = i == count - 1 ? length - 1 : (i + 1) * size - 1;
            segments.add(new DownloadSegment(i, tag, uri, start, end, 0));
        }
    }

    private synchronized void reportProgress() {
        long finished = 0;
        for (DownloadSegment segment : segments) {
            finished += segment.getFinished();
        }
        // Percent is rounded down and is 0 when the length is unknown; for example, 150000 of
        // 200000 bytes gives 75. The callback fires only when the percent changes, so many small
        // reads do not flood it.
        int percent = length > 0 ? (int) (finished * 100 / length) : 0;
        if (info != null) {
            info.setFinished(finished);
            info.setProgress(percent);
        }
        if (percent != lastPercent) {
            lastPercent = percent;
            callback.onProgress(finished, length, percent);
        }
    }

    @Override
    public void onDownloadProgress(long finished, long length) {
        // The arguments are ignored; the total is recomputed from every segment, because each
        // worker knows only its own.
        reportProgress();
    }

    @Override
    public synchronized void onDownloadCompleted() {
        completedWorkers++;
        workerEnded();
    }

    @Override
    public synchronized void onDownloadPaused() {
        workerEnded();
    }

    @Override
    public synchronized void onDownloadCanceled() {
        workerEnded();
    }

    @Override
    public synchronized void onDownloadFailed(DownloadException e) {
        // Only the first failure is kept and reported; a later failure from another worker still
        // counts that worker as ended.
        if (failure == null) {
            failure = e;
            // Stop the other segments; their progress is kept for a later start.
            for (DownloadTask worker : workers) {
                worker.pause();
            }
        }
        workerEnded();
    }

    /** Decides the end once every segment has stopped. */
    private void workerEnded() {
        endedWorkers++;
        // The outcome waits until every worker has reported one end. Cancel wins over failure,
        // failure wins over completion, and a run in which any worker did not complete ends as
        // paused.
        if (endedWorkers < workers.size()) {
            return;
        }
        if (cancelRequested) {
            dropDownload();
            end(END_CANCELED, null);
        } else if (failure != null) {
            end(END_FAILED, failure);
        } else if (completedWorkers == workers.size()) {
            complete();
        } else {
            end(END_PAUSED, null);
        }
    }

    private void finishWithoutWorkers() {
        if (cancelRequested) {
            dropDownload();
            end(END_CANCELED, null);
        } else {
            end(END_PAUSED, null);
        }
    }

    private void dropDownload() {
        store.delete(tag);
        if (info != null) {
            new File(info.getDir(), info.getName()).delete();
        }
    }

    /**
     * Reached only from workerEnded, so it runs with the lock held.
     */
    private void complete() {
        File file = new File(info.getDir(), info.getName());
        if (!file.isFile()) {
            end(END_FAILED, new DownloadException(208, "Downloaded file is missing: " + file));
            return;
        }
        // An unknown length is taken from the finished file, so the info and the final progress
        // show the real size.
        if (length <= 0) {
            length = file.length();
            info.setLength(length);
        }
        reportProgress();
        // The segment records are removed before the font is saved as local, since nothing is left
        // to resume.
        store.delete(tag);
        font.setFontLocalPath(file.getAbsolutePath());
        font.setLocal(true);
        store.saveFont(font);
        Logger.d(TAG, "completed|" + tag + "|" + file.getAbsolutePath());
        end(END_COMPLETED, null);
    }

    private synchronized void end(final int state, final DownloadException e) {
        // running is cleared at once under the lock, so start() may begin a new run before the
        // callbacks below have run.
        running = false;
        Logger.d(TAG, "end|" + tag + "|" + state + "|" + e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The owner is told of the end before the callback, and both happen on the main
                // thread.
                if (destroyedListener != null) {
                    destroyedListener.onDestroyed(tag, FontDownloadTask.this);
                }
                switch (state) {
                    case END_COMPLETED:
                        callback.onCompleted();
                        break;
                    case END_PAUSED:
                        callback.onDownloadPaused();
                        break;
                    case END_CANCELED:
                        callback.onDownloadCanceled();
                        break;
                    default:
                        callback.onFailed(e);
                        break;
                }
            }
        });
    }

    /** "bytes 0-99/100" gives 100; an unknown total gives -1. */
    private static long totalFromContentRange(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        // The total follows the last slash; a total of * fails to parse and gives -1.
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The file name is the last part of the address path, without query or fragment, so the
     * record made here keeps matching the file on disk.
     */
    static String fileName(String uri, String fontId) {
        String path = uri;
        // The query is cut first and then the fragment, so both ?a=1#x and a lone #x are removed.
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            // Percent-escapes are decoded so an encoded name is stored in readable form; a
            // malformed escape leaves the name undecoded.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the name as it is
        }
        // Separators that decoding may bring back are replaced, so the name cannot reach outside
        // the download folder.
        name = name.replace('/', '_').replace('\\', '_').replace('?', '_');
        // An address ending in a slash, or a name of . or .., falls back to the font id, so font
        // 12 gives 12.ttf.
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            name = fontId + ".ttf";
        }
        return name;
    }
}
