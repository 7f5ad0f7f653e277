/*
 * Reads every font record from a DownloadRecordStore on a worker thread and drops the records
 * whose local font file is missing. It then deletes those records from the store and reports the
 * remaining fonts through onHttpCompleted. Status moves from 201 to 205, and no failure callback
 * is made.
 */
package me.myfont.fontsdk.task;

import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.core.HttpTask;
import me.myfont.fontsdk.dao.DownloadRecordStore;
import me.myfont.fontsdk.utils.Logger;

/**
 * 从数据库读取本地字体，并删除本地文件已不存在的字体记录。
 */
public class LocalFontsTask implements HttpTask {

    private final static String TAG = "LocalFontsTaskImpl";

    private final HttpTask.OnHttpListener listener;
    private DownloadRecordStore fontSource ;
    private volatile int status;

    public LocalFontsTask(DownloadRecordStore fontSource, HttpTask.OnHttpListener listener) {
        this.fontSource = fontSource;
        this.listener = listener;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void run() {
        Logger.d(TAG,"run");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        status = 201;
        // The cast requires getFonts to return an ArrayList; this same list is pruned in place and
        // then reported.
        List<Font> dbFonts = (ArrayList<Font>) fontSource.getFonts();
        if (dbFonts != null && dbFonts.size() > 0) {
            for (Font dbFont : dbFonts) {
                Logger.d(TAG,"LocalFontsTaskImpl|dbFonts|" + dbFont.toString());
            }
        }
        //查找出已经对不上的字体
        List<Font> deleteFonts = new ArrayList<>();
        for (ListIterator<Font> fontIterator = dbFonts.listIterator();fontIterator.hasNext(); ) {
            Font font = fontIterator.next();
            // A record is stale when its path is null or empty or no file exists there. Removing
            // through the iterator keeps the loop valid while dbFonts shrinks. Example: three
            // records, one with an empty path and one whose file was deleted, leave one font in
            // dbFonts and two in deleteFonts.
            if (TextUtils.isEmpty(font.getFontLocalPath()) || !new File(font.getFontLocalPath()).exists()){
                deleteFonts.add(font);
                fontIterator.remove();
            }
        }
        for (Font deleteFont : deleteFonts) {
            Logger.d(TAG,"LocalFontsTaskImpl|deleteFonts|" + deleteFont.toString());
        }
        //删除数据库中此前已经无效的字体
        fontSource.deleteFonts(deleteFonts);
        synchronized (listener) {
            status = 205;
            // Reports the pruned list, so the listener sees only fonts whose files exist.
            listener.onHttpCompleted(dbFonts);
            Logger.d(TAG,"run|mOnHttpListener.onHttpCompleted(fonts)|");
        }
    }

}
