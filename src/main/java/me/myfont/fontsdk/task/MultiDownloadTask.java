/*
 * Download segment that supports resuming. It writes into a temp file at the segment's current
 * offset, keeps one database record per segment, saves progress there, and asks the server only
 * for the bytes still missing. It supplies the file, record, header and success-code hooks
 * declared by DownloadTask.
 */
package me.myfont.fontsdk.task;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.core.DownloadWorker;
import me.myfont.fontsdk.dao.DownloadRecordStore;
import me.myfont.fontsdk.dao.DownloadSegment;
import me.myfont.fontsdk.utils.Logger;

/**
 * 功能介绍: 字体下载的任务task  用于断点下载
 */
public class MultiDownloadTask extends DownloadTask {

    private static final String TAG = "MultiDownloadTask";
    private DownloadRecordStore database;

    public MultiDownloadTask(DownloadInfo downloadInfo, DownloadSegment segment, DownloadRecordStore database, DownloadWorker.OnDownloadListener listener) {
        super(downloadInfo, segment, listener);
        this.database = database;
    }

    @Override
    protected RandomAccessFile openFile(File outputDir, String tempFileName, long offset) throws IOException {
        File file = new File(outputDir, tempFileName);
        Logger.d(TAG,"getFile|file|" + file.getAbsolutePath() + "|length|" + file.length());
        // rwd mode writes file content through to storage on each update. Seeking to offset lets a
        // resumed download continue after the bytes already on disk.
        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
        raf.seek(offset);
        return raf;
    }

    /**
     * 根据数据库状态把数据库segment写入数据库
     *
     * @param segment
     */
    @Override
    protected void prepare(DownloadSegment segment) {
        // Inserts only when no row with this tag and id exists, so a resumed segment keeps its
        // saved progress.
        boolean has = database.exists(segment.getTag(), segment.getId());
        if (!has) {
            database.insert(segment);
        }
    }

    /**
     * 保存下载进度到数据库
     *
     * @param segment
     */
    @Override
    protected void persistProgress(DownloadSegment segment) {
        // Stores the finished byte count under the segment's tag and id.
        database.update(segment.getTag(), segment.getId(), segment.getFinished());
    }

    /**
     * 根据下载状态生成断点续传的 Headers
     *
     * @param segment
     * @return
     */
    @Override
    protected Map<String, String> buildHeaders(DownloadSegment segment) {
        Map<String,String> header = new HashMap<>();
        // Asks for the unfinished remainder of the segment; for example, start 1000, finished 500
        // and end 1999 give bytes=1500-1999.
        header.put("Range", "bytes=" + (segment.getStart() + segment.getFinished()) + "-" + segment.getEnd());
        return header;
    }

    @Override
    protected int getSuccessCode() {
        // 206 Partial Content is the reply to a Range request.
        return 206;
    }

    @Override
    protected String getTaskName() {
        return getClass().getSimpleName();
    }
}
