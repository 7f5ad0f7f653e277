/*
 * Download task for the non-resumable case: it writes the file from the start, keeps no database
 * record or saved progress, sends no Range header and expects a plain 200 response.
 */
package me.myfont.fontsdk.task;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.core.DownloadWorker;
import me.myfont.fontsdk.dao.DownloadSegment;
import me.myfont.fontsdk.utils.Logger;

/**
 * 功能介绍: 字体下载的任务子线程 Task, 在非断点续传的场景下使用
 */
public class SingleDownloadTask extends DownloadTask {

    private static final String TAG = "SingleDownloadTask";

    public SingleDownloadTask(DownloadInfo downloadInfo, DownloadSegment segment, DownloadWorker.OnDownloadListener listener) {
        super(downloadInfo, segment, listener);
    }

    @Override
    protected RandomAccessFile openFile(File outputDir, String tempFileName, long offset) throws IOException {
        File file = new File(outputDir, tempFileName);
        Logger.d(TAG,"getFile|file|" + file.getAbsolutePath() + "|length|" + file.length());
        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
        // The offset argument is ignored, so each run overwrites the temp file from byte 0; rwd
        // writes content through to storage.
        raf.seek(0);
        return raf;
    }

    /**
     * 不用保存记录
     *
     * @param segment
     */
    @Override
    protected void prepare(DownloadSegment segment) {

    }

    /**
     * 不用持久化进度
     *
     * @param segment
     */
    @Override
    protected void persistProgress(DownloadSegment segment) {

    }

    /**
     * 非断点续传不用生成 Heades
     *
     * @param segment
     * @return
     */
    @Override
    protected Map<String, String> buildHeaders(DownloadSegment segment) {
        // null means no extra headers, so the whole file is requested.
        return null;
    }

    @Override
    protected int getSuccessCode() {
        // 200 OK is the full-content reply when no Range header is sent.
        return 200;
    }

    @Override
    protected String getTaskName() {
        return getClass().getSimpleName();
    }
}
