package me.myfont.fontsdk.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;

/**
 * The SDK's records: download progress per segment and the downloaded fonts. Called from pool
 * threads, so every access is serialized.
 */
public class DownloadRecordStore {

    private static DownloadRecordStore instance;

    private final ThreadInfoDao segmentDao;
    private final FontDao fontDao;

    private DownloadRecordStore(Context context) {
        segmentDao = new ThreadInfoDao(context);
        fontDao = new FontDao(context);
    }

    public static synchronized DownloadRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordStore(context);
        }
        return instance;
    }

    public synchronized List<DownloadSegment> getSegments(String tag) {
        return segmentDao.getThreadInfosByTag(tag);
    }

    public synchronized void insert(DownloadSegment segment) {
        segmentDao.insertThreadInfo(segment);
    }

    public synchronized boolean exists(String tag, int id) {
        return segmentDao.exists(tag, id);
    }

    public synchronized void update(String tag, int id, long finished) {
        segmentDao.updateFinished(tag, id, finished);
    }

    /** Forgets the progress of one download. */
    public synchronized void delete(String tag) {
        segmentDao.deleteByTag(tag);
    }

    /** @return the downloaded fonts, never null */
    public synchronized List<Font> getFonts() {
        return new ArrayList<Font>(fontDao.getLocalFonts());
    }

    public synchronized void deleteFonts(List<Font> fonts) {
        fontDao.deleteFonts(fonts);
    }

    /** Records a downloaded font, replacing an earlier record of the same font. */
    public synchronized void saveFont(Font font) {
        fontDao.deleteFont(font);
        fontDao.insertFont(font);
    }
}
