/*
 * Runs on a pool thread to fetch one byte range of a file over HTTP, write it at the matching file
 * offset, and report each step to an OnDownloadListener. run() first lets the subclass prepare the
 * segment, then checks the cancel and pause flags and whether the segment is already full, and
 * only then calls download(). download() streams the response into a RandomAccessFile and updates
 * the segment's finished count. It asks the subclass to persist that count at intervals, on pause,
 * at the end of the stream and on an I/O error. pause() and cancel() only set volatile flags,
 * which the loop checks before each read.
 */
package me.myfont.fontsdk.task;

import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.core.DownloadWorker;
import me.myfont.fontsdk.dao.DownloadSegment;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.utils.Logger;

/**
 * Downloads one segment of a font file into its place in the file. Subclasses decide how the file
 * is opened, which headers are sent, which answer code is expected and whether progress is kept.
 */
public abstract class DownloadTask implements DownloadWorker {

    private static final String TAG = "DownloadTask";
    /**
     * Bytes requested per read; a progress event follows each read, so a 1 MiB segment gives at
     * least 16 events.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /** Progress is written to the records after this many new bytes, and when the task stops. */
    private static final long PERSIST_STEP = 256 * 1024;

    protected final DownloadInfo downloadInfo;
    protected final DownloadSegment segment;
    private final DownloadWorker.OnDownloadListener listener;
    /**
     * Set from other threads by pause() and cancel(); volatile so the loop sees the change before
     * its next read. Cancel is checked first, so when both are set the task reports cancelled.
     */
    private volatile boolean paused;
    private volatile boolean canceled;

    public DownloadTask(DownloadInfo downloadInfo, DownloadSegment segment, DownloadWorker.OnDownloadListener listener) {
        this.downloadInfo = downloadInfo;
        this.segment = segment;
        this.listener = listener;
    }

    /**
     * The offset passed is start plus finished, so a resumed segment continues writing where its
     * last run stopped.
     */
    protected abstract RandomAccessFile openFile(File outputDir, String tempFileName, long offset) throws IOException;

    protected abstract void prepare(DownloadSegment segment);

    protected abstract void persistProgress(DownloadSegment segment);

    protected abstract Map<String, String> buildHeaders(DownloadSegment segment);

    protected abstract int getSuccessCode();

    protected abstract String getTaskName();

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void run() {
        // Background priority keeps the transfer from competing with the UI thread for CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Logger.d(TAG, getTaskName() + "|run|" + segment);
        try {
            // Runs before the flag and completion checks, so anything it sets on the segment is
            // already visible to them.
            prepare(segment);
            if (canceled) {
                listener.onDownloadCanceled();
                return;
            }
            if (paused) {
                listener.onDownloadPaused();
                return;
            }
            // Only a segment with a known end can be found complete, because end -1 marks an
            // unknown length. Example: start 100 and end 199 give a length of 100, so finished 100
            // reports completion without a request.
            if (segment.getEnd() >= 0 && segment.getFinished() >= segmentLength()) {
                // Finished in an earlier run.
                listener.onDownloadCompleted();
                return;
            }
            download();
        } catch (DownloadException e) {
            Logger.d(TAG, getTaskName() + "|failed|" + e);
            listener.onDownloadFailed(e);
        } catch (RuntimeException e) {
            Logger.d(TAG, getTaskName() + "|failed|" + e);
            // Any other runtime failure is wrapped, so it still reaches the listener as a
            // DownloadException and does not end the thread unreported.
            listener.onDownloadFailed(new DownloadException(208, "Download error", e));
        }
    }

    private long segmentLength() {
        // The range is inclusive: start 0 and end 99 give 100 bytes. The result is only meaningful
        // when end is at least 0.
        return segment.getEnd() - segment.getStart() + 1;
    }

    private void download() throws DownloadException {
        URL url;
        try {
            url = new URL(downloadInfo.getUri());
        } catch (MalformedURLException e) {
            throw new DownloadException(208, "Bad url.", e);
        }
        HttpURLConnection connection = null;
        RandomAccessFile raf = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            Map<String, String> headers = buildHeaders(segment);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            // The expected code comes from the subclass; any other answer fails the segment before
            // the file is opened.
            if (code != getSuccessCode()) {
                throw new DownloadException(208, "UnSupported response code:" + code);
            }
            raf = openFile(new File(downloadInfo.getDir()), downloadInfo.getName(), segment.getStart() + segment.getFinished());
            in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long unsaved = 0;
            while (true) {
                // The flags are checked before every read, so a pause or cancel takes effect after
                // at most one more buffer or one read timeout.
                if (canceled) {
                    listener.onDownloadCanceled();
                    return;
                }
                if (paused) {
                    // Progress is saved on pause so that a later run resumes from here; cancel
                    // saves nothing.
                    persistProgress(segment);
                    listener.onDownloadPaused();
                    return;
                }
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                raf.write(buffer, 0, len);
                segment.setFinished(segment.getFinished() + len);
                unsaved += len;
                // Example: with a 256 KiB step and full 64 KiB reads, the records are written
                // after every fourth read.
                if (unsaved >= PERSIST_STEP) {
                    persistProgress(segment);
                    unsaved = 0;
                }
                // The total is -1 when the end is unknown, the same marker the segment uses for an
                // open-ended range.
                listener.onDownloadProgress(segment.getFinished(), segment.getEnd() >= 0 ? segmentLength() : -1);
            }
            // A final save covers the bytes read since the last step.
            persistProgress(segment);
            // A stream that ends early on a known range is a failure, not a completion, and its
            // progress is already saved so a later run can resume. Example: start 0, end 999 and
            // 600 bytes read report 600 of 1000.
            if (segment.getEnd() >= 0 && segment.getFinished() < segmentLength()) {
                throw new DownloadException(208, "Connection closed after " + segment.getFinished() + " of " + segmentLength() + " bytes");
            }
            listener.onDownloadCompleted();
        } catch (IOException e) {
            // Bytes written before the error stay recorded, so the next start resumes after them.
            persistProgress(segment);
            throw new DownloadException(208, "IO error", e);
        } finally {
            // Each resource is closed on every path and close errors are ignored, so they cannot
            // replace the outcome already reported.
            closeQuietly(in);
            closeQuietly(raf);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
