/*
 * Tracks font downloads made through the font SDK, keyed by a caller-chosen tag, and limits how
 * many are tracked at once. addDownload records each font as a pending entry in a shared
 * insertion-ordered map, then either starts it or leaves it queued. The SDK callback built in
 * startDownload updates that entry's state and progress and forwards events to listeners stored
 * under the font id. It also sends state broadcasts and, when a download ends, drops the tag and
 * starts the earliest entry still queued. Both maps are static, so every caller works on the same
 * queue.
 */
package me.myfont.note.ui.user;

import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.note.NoteApplication;
import me.myfont.note.model.NoteFontItem;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;

/**
 * Process-wide download coordinator; the private constructor means the only instance comes from
 * getInstance.
 */
public class FontDownloadManager {
    /**
     * Sent with extra flag 1 after a download completes, is canceled or fails; the same Intent
     * object is reused for every send.
     */
    private Intent fontStateIntent = new Intent("me.myFont.show.ui.store.FontChangeStateReceiver");
    private Intent downloadReceiverIntent = new Intent("me.myFont.show.fontDownloadReceiver");
    /**
     * Entries keyed by tag. Insertion order decides which queued entry startNextQueued picks
     * first. A tag holds at most one entry, so a put under an existing tag replaces it.
     */
    private static Map<String, NoteFontItem> downloadingFonts = new LinkedHashMap<>();
    /**
     * Download mode (fontState) of each queued tag, used when the queued font is started later.
     */
    private static Map<String, Boolean> queuedModes = new HashMap<>();
    /**
     * Listeners are looked up in the download callbacks by comparing each key with the font id.
     * addDownloadCallback ignores a second registration, so each key keeps its first listener.
     */
    private HashMap<String, FontDownloadCallback> fontDownloadCallbacks = new HashMap<>();
    private FontManager fontStore;
    /**
     * Compared with the size of the whole map in addDownload, so queued entries count toward the
     * limit as well as running ones.
     */
    private static final int MAX_CONCURRENT_DOWNLOADS = 3;
    private FontDownloadManager() {
        this.fontStore = new FontManager();

    }

    private static volatile FontDownloadManager instance;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once set. The
     * second null check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static FontDownloadManager getInstance() {
        if (null == instance) {
            synchronized (FontDownloadManager.class) {
                if (null == instance) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns the shared map itself, not a copy, so callers read live state and progress, and any
     * change they make alters the queue.
     */
    public static Map<String, NoteFontItem> getDownloadingFonts() {
        return downloadingFonts;
    }
    /**
     * Asks the SDK to stop, then deletes the partial file at the download directory joined with
     * the file name. Nothing is deleted when the font has no download info or the file is absent.
     * The map entry is left in place here.
     */
    public void cancelDownload(Font font) {
        Logger.error("aaa", "click_cancel");
        Logger.error("aaa", "cancel_" + font.getFontName() + "__" + font);
        FounderFont.getInstance().cancelDownloadFont(font);
        File resourceFile;
        DownloadInfo downloadInfo = font.getDownloadInfo();
        if (downloadInfo != null) {
            String loadPath = downloadInfo.getDir() + "/" + downloadInfo.getName();
            resourceFile = new File(loadPath);
            if (resourceFile.exists()) {
                boolean res = resourceFile.delete();
                Logger.error("aaa", "res:" + res);
            }
        }
    }
    /**
     * fontState is passed on unchanged as startDownload's newDown mode, or stored in queuedModes
     * if the entry has to wait.
     */
    public void addDownload(final Font font, String tag, boolean fontState) {
        Logger.error("aaa", "font:" + font.getFontName() + "_" + font.getSdkShowPicUrl());
        boolean flag = false;
        // One pass does two jobs: if the tag already holds an entry and fontState is false, that
        // entry's download is canceled; and it records whether any entry already holds this font
        // id.
        for (String key: downloadingFonts.keySet()) {
            if (tag.equals(key) && !fontState) {//同一标签下已有字体且非表情区下载时，取消原有的下载
                cancelDownload(downloadingFonts.get(tag).getFont());
            }
            Font font1 = downloadingFonts.get(key).getFont();
            if (font1!=null) {
                if (font1.getFontId().equals(font.getFontId())) {
                    flag = true;
                }
            }
        }
        // A font already tracked under any tag is not added again, but the code still reaches the
        // size check below and may start it once more.
        if (!flag) {
            NoteFontItem fontItem = new NoteFontItem(0);
            fontItem.setFont(font);
            // State 4 is the marker startNextQueued searches for; progress -2 keeps the entry
            // apart from the 0 to 100 values the SDK reports.
            fontItem.setFontState(4);//4代表准备下载的字体
            fontItem.setProgress(-2);//-2代表准备下载的字体
            // Replaces any earlier entry under this tag, including the one canceled in the loop
            // above.
            downloadingFonts.put(tag, fontItem);
            Logger.error("aaa", "download_PreDownload");
        }
        // Example: with three downloads running, a fourth add makes the size 4, which is greater
        // than 3. That entry stays in state 4 until a slot is freed and it is started.
        if (downloadingFonts.size() > MAX_CONCURRENT_DOWNLOADS) {
            queuedModes.put(tag, fontState);
            return;
        }
        Logger.error("aaa", "download_PreDownload_start");
        startDownload(font, tag, fontState);//下载字体
    }

    /**
     * @param newDown true代表表情区初次利用sdk下载字体
     */
    private void startDownload(final Font font, final String tag, final boolean newDown) {
        Logger.error("aaa", "download_PreDownload_start"+"_font:"+font);
        // Every entry with this font id leaves state 4 before the SDK call, so startNextQueued
        // will not pick it again. Only the newDown branch resets progress to 0.
        for (String key: downloadingFonts.keySet()) {
            Font font1 = downloadingFonts.get(key).getFont();
            if (font1!=null) {
                if (font1.getFontId().equals(font.getFontId())) {
                    NoteFontItem item = downloadingFonts.get(key);
                    if (!newDown) {
                        item.setFontState(5);//代表表示区下载
                    } else {
                        item.setFontState(3);//3代表表情区下载
                        item.setProgress(0);
                    }
                }
            }
        }
        // The anonymous callback captures font, tag and newDown. Each handler finds entries by
        // font id, but removes from the map by the captured tag.
        FounderFont.getInstance().downloadFont(font, new FontDownloadCallback() {
            @Override
            public void onStarted() {
                Logger.error("aaa", "FontDetailDownloadManager_onStarted_" + font.getFontName());
            }

            @Override
            public void onConnecting() {
                Logger.error("aaa", "FontDetailDownloadManager_onConnecting_" + font.getFontName());
            }

            @Override
            public void onConnected(long length, boolean isRangeSupport) {
                Logger.error("aaa", "FontDetailDownloadManager_onConnected_" + font.getFontName());
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                Logger.error("aaa", "FontDetailDownloadManager_onProgress_" + font.getFontName()+"_"+progress);
                // Writes the SDK percentage into every entry with this font id and sets the state
                // again each time, using the mode the download was started with.
                for (String key: downloadingFonts.keySet()) {
                    Font item1 = downloadingFonts.get(key).getFont();
                    if (item1!=null) {
                        if (item1.getFontId().equals(font.getFontId())) {
                            NoteFontItem fontItem = downloadingFonts.get(key);
                            if (!newDown) {
                                fontItem.setFontState(5);//5代表表示区下载
                            } else {
                                fontItem.setFontState(3);//3代表表情区下载
                            }
                            fontItem.setProgress(progress);
                        }
                    }
                }
                // Only the listener whose key equals the font id is told; values are passed on as
                // the SDK gave them.
                for (String key : fontDownloadCallbacks.keySet()) {
                    if (key.equals(font.getFontId())) {
                        fontDownloadCallbacks.get(key).onProgress(finished, total, progress);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // flag1 stays true when no tracked entry has this font id. The handler then
                // returns before touching files, listeners, broadcasts or the queue.
                boolean flag1 = true;
                for (String key: downloadingFonts.keySet()) {
                    Font item1 = downloadingFonts.get(key).getFont();
                    if (item1!=null) {
                        if (item1.getFontId().equals(font.getFontId())) {
                            NoteFontItem fontItem = downloadingFonts.get(key);
                            fontItem.setFontState(2);
                            fontItem.setProgress(100);
                            flag1 = false;
                        }
                    }
                }
                if (flag1) {
                    return;
                }
                Logger.error("aaa", "FontDetailDownloadManager_onCompleted_" + font.getFontName());
                DownloadInfo downloadInfo = font.getDownloadInfo();
                if (downloadInfo != null) {
                    String name = downloadInfo.getName();//获取下载文件名
                    // Strips a query suffix from the saved file name. Example: "abc.ttf?v=2" does
                    // not end with ".ttf" and contains "?", so the file is renamed to "abc.ttf".
                    // Name, local path and download info change only if the rename succeeds.
                    if (!TextUtils.isEmpty(name) && !name.toLowerCase().endsWith(".ttf") && name.contains("?")) {
                        File file = new File(downloadInfo.getDir() + File.separator + name);
                        if (file.exists()) {
                            name = name.substring(0, name.indexOf("?"));
                            String new_path = downloadInfo.getDir() + File.separator + name;
                            if (file.renameTo(new File(new_path))) {
                                downloadInfo.setName(name);
                                font.setFontLocalPath(new_path);
                                Logger.error("cyl", "FontDetailDownloadManager edit font:" + font.getFontName() + ",new path:" + new_path);
                            }
                        }
                    }
                }
                // newDown chooses the follow-up: the first-download handler, or a font change
                // applied under this tag.
                if (newDown) {
                    fontStore.onFontDownloadFinish(NoteApplication.getInstance(), font);
                } else {
                    fontStore.onFontChange(NoteApplication.getInstance(), tag, font);//表示区下载使用
                    Logger.error("aaa", font.getFontName() + "_onCompleted");
                }
                fontStateIntent.putExtra("flag",1);
                NoteApplication.getInstance().sendBroadcast(fontStateIntent);
                for (String key : fontDownloadCallbacks.keySet()) {
                    if (key.equals(font.getFontId())) {
                        Logger.error("aaa", key + "_onCompleted2");
                        fontDownloadCallbacks.get(key).onCompleted();
                    }
                }
                // Removes the first font in the application-wide list that has this id, then stops
                // searching.
                for (int i=0; i<NoteApplication.fonts.size(); i++) {
                    if (NoteApplication.fonts.get(i).getFontId().equals(font.getFontId())) {
                        if (NoteApplication.fonts.size()>0) {
                            NoteApplication.fonts.remove(i);
                        }
                        break;
                    }
                }
                // Removing the tag frees the slot that the size check in addDownload counts,
                // before the next queued entry is looked for.
                downloadingFonts.remove(tag);


                // num counts entries still in state 4. It only decides whether startNextQueued
                // runs.
                List<Font> fonts = new ArrayList<>();
                int num = 0;
                for (String key: downloadingFonts.keySet()) {
                    NoteFontItem item1 = downloadingFonts.get(key);
                    if (item1.getFont()!=null) {
                        if (item1.getFontState()==4) {
                            num++;
                            fonts.add(item1.getFont());
                        }
                    }
                }
                // Only the first queued entry in insertion order is started. It is started under
                // its own tag, in the mode it was queued with.
                if (num>0) {
                    startNextQueued();
                }

                // A second broadcast on a different action, sent after the queue has been
                // advanced; the toast follows.
                downloadReceiverIntent.putExtra("flag",1);
                NoteApplication.getInstance().sendBroadcast(downloadReceiverIntent);
                ToastUtils.showToast(NoteApplication.getInstance(), font.getFontName() + "下载完成");
            }

            @Override
            public void onDownloadPaused() {
                // Deletes the partial file and drops the entry. It sends no broadcast and calls no
                // listener, and it calls startNextQueued without first checking for a queued
                // entry.
                Logger.error("aaa", "FontDetailDownloadManager_onDownloadPaused");
                File resourceFile;
                DownloadInfo downloadInfo = font.getDownloadInfo();
                if (downloadInfo != null) {
                    String loadPath = downloadInfo.getDir() + "/" + downloadInfo.getName();
                    resourceFile = new File(loadPath);
                    if (resourceFile.exists()) {
                        boolean res = resourceFile.delete();
                        Logger.error("aaa", "res:" + res);
                    }
                }
                downloadingFonts.remove(tag);
                startNextQueued();
            }

            @Override
            public void onDownloadCanceled() {
                // Matching entries are marked state 1 with progress -1 before removal, so anyone
                // still holding the item sees it as stopped.
                boolean flag = true;
                for (String key: downloadingFonts.keySet()) {
                    Font item1 = downloadingFonts.get(key).getFont();
                    if (item1!=null) {
                        if (item1.getFontId().equals(font.getFontId())) {
                            NoteFontItem fontItem = downloadingFonts.get(key);
                            fontItem.setFontState(1);
                            fontItem.setProgress(-1);
                            flag = false;
                        }
                    }
                }
                if (flag) {
                    return;
                }
                Logger.error("aaa", "FontDetailDownloadManager_onDownloadCanceled_" + font.getFontName());
                ToastUtils.showToast(NoteApplication.getInstance(), "下载取消");
                fontStateIntent.putExtra("flag",1);
                NoteApplication.getInstance().sendBroadcast(fontStateIntent);
                for (String key : fontDownloadCallbacks.keySet()) {
                    if (key.equals(font.getFontId())) {
                        fontDownloadCallbacks.get(key).onDownloadCanceled();
                    }
                }

                // index1 stays -1 when the application list lacks this font, and then nothing is
                // removed.
                int index1 = -1;
                for (int i=0; i<NoteApplication.fonts.size(); i++) {
                    if (NoteApplication.fonts.get(i).getFontId().equals(font.getFontId())) {
                        index1 = i;
                        break;
                    }
                }
                if (index1 >= 0) {
                    NoteApplication.fonts.remove(index1);
                }
                downloadingFonts.remove(tag);
                startNextQueued();
            }

            @Override
            public void onFailed(Exception ex) {
                // Same steps as the cancel path, plus deleting the partial file. Like the
                // completed path, it starts the next entry only if one is still in state 4.
                boolean flag = true;
                for (String key: downloadingFonts.keySet()) {
                    Font item1 = downloadingFonts.get(key).getFont();
                    if (item1!=null) {
                        if (item1.getFontId().equals(font.getFontId())) {
                            NoteFontItem fontItem = downloadingFonts.get(key);
                            fontItem.setFontState(1);
                            fontItem.setProgress(-1);
                            flag = false;
                        }
                    }
                }
                if (flag) {
                    return;
                }
                Logger.error("aaa", "FontDetailDownloadManager_onFailed_" + font.getFontName());
                fontStateIntent.putExtra("flag",1);
                NoteApplication.getInstance().sendBroadcast(fontStateIntent);
                File resourceFile;
                DownloadInfo downloadInfo = font.getDownloadInfo();
                if (downloadInfo != null) {
                    String loadPath = downloadInfo.getDir() + "/" + downloadInfo.getName();
                    resourceFile = new File(loadPath);
                    if (resourceFile.exists()) {
                        boolean res = resourceFile.delete();
                        Logger.error("aaa", "res:" + res);
                    }
                }
                for (String key : fontDownloadCallbacks.keySet()) {
                    if (key.equals(font.getFontId())) {
                        fontDownloadCallbacks.get(key).onFailed(ex);
                    }
                }
                int index = -1;
                for (int i=0; i<NoteApplication.fonts.size(); i++) {
                  if (NoteApplication.fonts.get(i).getFontId().equals(font.getFontId())) {
                      index = i;
                      break;
                  }
                }
                if (index >= 0) {
                    NoteApplication.fonts.remove(index);
                }
                downloadingFonts.remove(tag);

                List<Font> fonts = new ArrayList<>();
                int num = 0;
                for (String key: downloadingFonts.keySet()) {
                    NoteFontItem item1 = downloadingFonts.get(key);
                    if (item1.getFont()!=null) {
                        if (item1.getFontState()==4) {
                            num++;
                            fonts.add(item1.getFont());
                        }
                    }
                }
                if (num>0) {
                    startNextQueued();
                }
                ToastUtils.showToast(NoteApplication.getInstance(), font.getFontName() + "下载失败");
            }
        });
    }


    /**
     * Starts at most one entry, the first in state 4, then returns. Does nothing when no entry is
     * queued. Removing the stored mode stops a stale value from applying if the same tag is queued
     * again.
     */
    private void startNextQueued() {
        for (String key: downloadingFonts.keySet()) {
            NoteFontItem item1 = downloadingFonts.get(key);
            if (item1.getFont()!=null && item1.getFontState()==4) {
                Boolean mode = queuedModes.remove(key);
                // A missing mode defaults to true. Example: an entry queued with fontState false,
                // while three others were tracked, is stored as false and restarts with newDown
                // false.
                startDownload(item1.getFont(), key, mode == null || mode);
                return;
            }
        }
    }

    /**
     * Keeps the first listener for a key and ignores later ones; to replace a listener, call
     * removeDownloadCallback first.
     */
    public void addDownloadCallback(String tag, FontDownloadCallback callback) {
        boolean flag = true;
        for (String key : fontDownloadCallbacks.keySet()) {
            if (key.equals(tag)) {
                flag = false;
            }
        }
        if (flag) {
            Logger.error("aaa", "addFontDownloadCallback:"+tag+"_");
            fontDownloadCallbacks.put(tag, callback);
        }
    }

    /**
     * Removes the listener only if the key is present; an unknown id changes nothing.
     */
    public void removeDownloadCallback(String fontId) {
        boolean flag = false;
        for (String key : fontDownloadCallbacks.keySet()) {
            if (key.equals(fontId)) {
                flag = true;
            }
        }
        if (flag) {
            Logger.error("aaa", "removeFontDownloadCallback:"+fontId);
            fontDownloadCallbacks.remove(fontId);
        }
    }
}
