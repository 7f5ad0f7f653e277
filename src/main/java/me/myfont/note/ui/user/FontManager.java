/*
 * Keeps the app's font lists in a key-value CacheStore and reconciles them with a server font list
 * and with font files on disk. Three lists are stored: the user's own fonts under MY_FONT_KEY,
 * with the phone number appended while a user is logged in; recommended fonts under RC_FONT_KEY;
 * and store fonts under STORE_FONT_KEY. Read methods answer from the cache or fetch from the
 * server, and they call FontListCallback or FontPairCallback either at once or later from the
 * fetch callback. Download, change and delete events rewrite the matching cached list, choosing
 * the list by the font's from value (1 mine, 2 recommended, 3 scanned .ttf file, 5 store). A
 * preference flag, set to 2 once the recommended list is emptied by deletion, stops later reads
 * from fetching recommendations again.
 */
package me.myfont.note.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.sdk.prase.FontList;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.AppPaths;
import me.myfont.note.model.User;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.util.CacheStore;
import me.myfont.note.util.FontNameReader;
import me.myfont.note.util.Logger;
import me.myfont.note.view.MeetDialog;

public class FontManager {

    /**
     * Cache key of the recommended list; it is shared by every user and never suffixed.
     */
    private static final String RC_FONT_KEY = "rcFont";

    /**
     * Cache key of the user's own fonts; while a user is logged in, the phone number is appended
     * so each account keeps its own list, and the bare key serves the logged-out state.
     */
    private static final String MY_FONT_KEY = "myFont";

    private static final String STORE_FONT_KEY = "storeFont";

    private final String LOG_TAG = "aaa";

    /**
     * Shared between getChangeList and the server callback it registers: it is set before the
     * fetch starts and read again when results arrive, so it carries the number of free slots left
     * up to 20.
     */
    private int recommendLimit = 0;


    /**
     * Gives access to the rcFontDelAll flag; deleteFont writes 2 there when the recommended list
     * becomes empty, and loadFontLists and getChangeList read it to skip the server.
     */
    private AppPreferences appHelper;

    public FontManager(){
        // Uses the application context rather than a caller's context, so the manager may outlive
        // any one screen.
        appHelper = new AppPreferences(NoteApplication.getInstance());
    }

    /**
     * 获取缓存字体， type 包含 0 ：本地字体 和 1：推荐 两类
     */
    public List<Font> getCacheFonts(Context context, int type) {
        Logger.error(LOG_TAG, "getCacheFonts_"+type);
        User currentUser = NoteApplication.getInstance().getCurrentUser();
        CacheStore store = CacheStore.get(NoteApplication.getInstance());
        // The key depends on the login state at call time, so a list saved while logged out is not
        // seen after login, and the reverse also holds.
        ArrayList<Font> localFontList = currentUser.isLogin() ? (ArrayList<Font>) store.getAsObject(MY_FONT_KEY + currentUser.getMobile()) : (ArrayList<Font>)store.getAsObject(MY_FONT_KEY);
        ArrayList<Font> recommendFontList = (ArrayList<Font>) store.getAsObject(RC_FONT_KEY);
        // Any type other than 0 returns the recommended list; the context argument is not used for
        // either list.
        if (type == 0 ) {
            if(localFontList != null){
                for (int i = 0; i < localFontList.size(); i++) {
                    Logger.error(LOG_TAG,"Font::"+localFontList.get(i).getFontName()+"____"+localFontList.get(i).isLocal());
                }
            }

            // A missing entry becomes a new empty list that is not written back, so callers can
            // test size() without a null check.
            if (localFontList == null) {
                localFontList = new ArrayList<Font>();
            }
            return localFontList;
        }
        if (recommendFontList == null) {
            recommendFontList = new ArrayList<Font>();
        }
        return recommendFontList;
    }

    /**
     * Synchronized with the two save methods on this instance, so a prune-and-write here cannot
     * interleave with a save from another thread through the same manager.
     */
    public synchronized ArrayList<Font> getStoreCacheFonts() {
        CacheStore store = CacheStore.get(NoteApplication.getInstance());
        ArrayList<Font> storeFontList = (ArrayList<Font>)store.getAsObject(STORE_FONT_KEY);
        if (storeFontList == null) {
            storeFontList = new ArrayList<Font>();
        }
        // Becomes true only when an entry is removed, so the cache is written back only when the
        // pruned list differs from the stored one.
        boolean needUpdate = false;
        Iterator<Font> iterator = storeFontList.iterator();
        while (iterator.hasNext()) {
            Font font = iterator.next();
            String fontLocalPath = font.getFontLocalPath();
            // Entries with no path are dropped first, so the File constructor below is never given
            // a null or empty path.
            if (TextUtils.isEmpty(fontLocalPath)) {
                needUpdate = true;
                iterator.remove();
                Logger.error("dev", "getStoreCacheFonts , font fontLocalPath is not exists , font name is " + font.getFontName());
                continue;
            }
            File fontFile = new File(fontLocalPath);
            // A font whose file was deleted outside the app leaves the list; for example, a cached
            // list of three where one file is gone is returned and stored with two entries.
            if (!fontFile.exists()) {
                needUpdate = true;
                iterator.remove();
                Logger.error("dev", "getStoreCacheFonts , font file is not exists , font name is " + font.getFontName());
                continue;
            }
        }

        if (needUpdate) {
            store.put(STORE_FONT_KEY, storeFontList);
        }

        return storeFontList;
    }

    /**
     * Replaces the whole stored list; callers read with getStoreCacheFonts, change the list, then
     * save it back.
     */
    public synchronized void saveStoreFonts(ArrayList<Font> storeFontList) {
        CacheStore store = CacheStore.get(NoteApplication.getInstance());
        store.put(STORE_FONT_KEY, storeFontList);
    }

    public synchronized void saveMyFonts(ArrayList<Font> myFontList) {
        NoteApplication app = NoteApplication.getInstance();
        CacheStore store = CacheStore.get(app);
        User currentUser = app.getCurrentUser();
        // The same key choice as getCacheFonts, so the list saved here is the one that type 0
        // reads back for the current login state.
        if (currentUser.isLogin()) {
            store.put(MY_FONT_KEY + currentUser.getMobile(), myFontList);
        } else {
            store.put(MY_FONT_KEY, myFontList);
        }
    }

    /**
     * 获取基础字体列表和推荐字体列表
     * @param type   0：基础  1：推荐
     */
    public void loadServerFonts(final boolean autoUpdate, final int type, final Context context, final FontPairCallback callback) {
        Logger.error(LOG_TAG, "getServerFonts");

        User currentUser = NoteApplication.getInstance().getCurrentUser();
        final CacheStore store = CacheStore.get(NoteApplication.getInstance());
        //先获取基础字体列表
        me.myfont.note.api2.FontManager.getInstance().fetchNoteFonts(currentUser.getUserId(), new me.myfont.note.api2.FontManager.FontListCallback() {
            @Override
            public void onFontsLoaded(ArrayList<Font> fontsLoaded) {
                Logger.error(LOG_TAG, "getServerFonts_onSuccess");
                final List<Font> tempRecs = new ArrayList<Font>();
                Logger.error(LOG_TAG, "tempRecs:" + tempRecs.size());
                if (type == 1) {//如果取推荐字体列表
                    if(tempRecs.size()>0){
                        for (Font f : tempRecs) {
                            Logger.error(LOG_TAG, "serverfont:" + f.getFontDownloadUrl());
                            f.setFontTag("个性");
                            f.setFrom(2);
                        }
                        if (autoUpdate) {
                            store.put(RC_FONT_KEY, (Serializable) tempRecs);
                        }
                    }

                } else {//此处会获取两列表  1 本地，2 远程，1的基础上筛选出2中相同的字体
                    //	也就是保留本地字体的状态，字体文件状态以本地为准  起到更新 字体下载状态的同步功能
                    if(fontsLoaded!=null&&fontsLoaded.size()>0){
                        List<Font> cloneCacheFonts = getCacheFonts(NoteApplication.getInstance(), 0);
                        for (Font f : fontsLoaded) {
                            for (Font f2 : cloneCacheFonts) {
                                if (f.getFontId().equals(f2.getFontId())) {
                                    f.setFontLocalPath(f2.getFontLocalPath());
                                }
                            }
                            // Every server font is tagged as mine with from 1, whether or not it
                            // matched a cached entry.
                            f.setFontTag("我的");
                            f.setFrom(1);

                        }
                        // The server list, now carrying local paths, replaces the cached list of
                        // mine whatever autoUpdate is; an empty or null server list leaves the
                        // cache untouched.
                        if (currentUser.isLogin()) {
                            store.put(MY_FONT_KEY + currentUser.getMobile(), (Serializable) fontsLoaded);
                        } else {
                            store.put(MY_FONT_KEY, (Serializable) fontsLoaded);
                        }
                    }
                }

                // The callback receives the server list itself, which may be null, so
                // FontPairCallback users must check it.
                if (callback != null) {
                    callback.onLoaded(fontsLoaded, tempRecs);
                }
            }

            @Override
            public void onError(String errorInfo) {
                // Errors reach only onFailed; the cache is not touched.
                if (callback != null) {
                    callback.onFailed();
                }
                Logger.error("dev", "getServerFonts_onFailed errorInfo:" + errorInfo);
            }
        });
    }

    private List<Font> filterFontsByMark(int mark, FontList fontList) {
        List<Font> filterdFonts = new ArrayList<Font>();
        if (fontList == null || fontList.data == null) {
            return filterdFonts;
        }
        List<Font> fonts = fontList.data.content;
        if (fonts == null) {
            return filterdFonts;
        }
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).getMark() == mark) {
                filterdFonts.add(fonts.get(i));
            }
        }
        return filterdFonts;
    }
    /**
     * 获取本地和网路上的字体列表
     */
    public void loadFontLists(Context context, FontPairCallback callback) {
        // Both lists come from the cache first; a server fetch is started only when there are no
        // fonts of mine.
        List<Font> localFontList = getCacheFonts(NoteApplication.getInstance(), 0);
        List<Font> recommendFontList = getCacheFonts(NoteApplication.getInstance(), 1);
        int flag = appHelper.getRcFontDelAll();

        // Example: with no cached fonts of mine and the flag at 2, the callback gets two empty
        // lists at once; with the flag at any other value, it gets the server result later.
        if (localFontList.size()==0) {//当本地无字体文件时
            if(flag==2){//当推荐列表也为0时
                // A new empty list is passed instead of the cached one, so an empty recommended
                // cache is never handed out here.
                callback.onLoaded(localFontList,new ArrayList<Font>());
            }else{
                Logger.error(LOG_TAG,"server");
                // autoUpdate is false, so this path does not write the recommended cache itself;
                // callers that need it stored write it in their own callback.
                loadServerFonts(false, 1, NoteApplication.getInstance(), callback);
            }
        } else {
            Logger.error(LOG_TAG,"local");
            // Both lists are the objects just read from the cache, so callers that change entries
            // and then put them back update that same data.
            callback.onLoaded(localFontList, recommendFontList);
        }
    }

    /**
     * 扫描临时字体
     */
    private List<Font> scanLocalTempFonts() {
        List<Font> tempFonts = new ArrayList<Font>();
        // Only the top level of the import folder is read; subfolders and files without a .ttf
        // ending (checked case-insensitively) are skipped.
        File tempFontsFile = new File(AppPaths.localFontDir);
        if (!tempFontsFile.exists() || !tempFontsFile.isDirectory()) {
            return tempFonts;
        }

        FontNameReader ttfParser = new FontNameReader();
        File[] files = tempFontsFile.listFiles();
        // listFiles returns null when the folder cannot be read, so this guard keeps the sort from
        // failing.
        if(files == null){
            return tempFonts;
        }
        List<File> fileList = Arrays.asList(files);
        // Newest files come first, so the 20-entry cap in getChangeList keeps the most recently
        // added imports.
        Collections.sort(fileList,new FileTimeComparator());
        for (File tempFontFile : fileList) {
            if (tempFontFile.exists() && tempFontFile.isFile() && tempFontFile.getName().toLowerCase().endsWith(".ttf")) {
                Font tempFont = new Font();
                try {
                    String localPath = tempFontFile.getAbsolutePath();
                    // The display name comes from the font's own name table, not from the file
                    // name; a file that fails to parse is logged and left out, and scanning goes
                    // on.
                    ttfParser.loadFromFile(localPath);
                    tempFont.setFontName(ttfParser.getPreferredName());//从字体文件中读出的名称
                    // The id is "temp|" plus the absolute path, which is why onFontChange and
                    // refreshFontStatus spot imported fonts by a "temp" prefix.
                    tempFont.setFontId("temp|" + localPath);
                    tempFont.setFontTag("个性");
                    tempFont.setFontLocalPath(localPath);
                    tempFont.setFrom(3);
                    tempFont.setLocal(true);
                    tempFonts.add(tempFont);
                    Logger.info(LOG_TAG,"initTempFont|font|"+tempFont.toString());
                } catch (IOException e) {
                    Logger.error(LOG_TAG,"TTFParser fail :" + e.getMessage());
                }
            }
        }
        return tempFonts;
    }

    /**
     * Sorts by lastModified, newest first: with a at 200 and b at 100, a is not older, the times
     * differ, so -1 is returned and a goes first.
     */
    private class FileTimeComparator implements Comparator {
        @Override
        public int compare(Object filea, Object fileb) {
            File a = (File)filea;
            File b = (File)fileb;
            if(a.lastModified()<b.lastModified()){
                return 1;
            }
            if(a.lastModified()==b.lastModified()){
                return 0;
            }
            return -1;
        }
    }

    /**
     * 获取字体变化列表（这里主要是指推荐字体列表）
     * @param type 值 0 为本地 ，其他为 网络
     */
    public void getChangeList(Context context, int type, final FontListCallback callback) {
        // Builds a list of at most 20 entries: imported .ttf files first, then recommended fonts
        // in the room that is left.
        final List<Font> changes = new ArrayList<Font>();
        final CacheStore store = CacheStore.get(NoteApplication.getInstance());
        final List<Font> tempFonts = scanLocalTempFonts();
        //先存入临时字体
        int tempFontCount = tempFonts.size() > 20 ? 20 : tempFonts.size();
        for (int i = 0; i < tempFontCount; i++) {

            changes.add(tempFonts.get(i));
        }
        //需要取满20个
        recommendLimit = 0;
        // recommendLimit is reset on every call before its use, so a value from an earlier call
        // never leaks into this one.
        if (changes.size() < 20) {
            recommendLimit = 20 - changes.size();
        }
        final List<Font> recommendFonts = getCacheFonts(context, 1);
        if (type == 0) {//此处限制20个
            // Takes the smaller of the free slots and the cached recommendations; with 15 slots
            // and 30 cached fonts, 15 are added, and with 8 cached fonts, all 8 are added.
            recommendLimit = recommendFonts.size() > recommendLimit ? recommendLimit : recommendFonts.size();
            for (int i = 0; i < recommendLimit; i++) {
                changes.add(recommendFonts.get(i));
            }
            callback.onLoaded(changes);
            Logger.error(LOG_TAG,"getChangeList_Local_本地");
        } else {
            int flag = appHelper.getRcFontDelAll();
            // The server is asked only when the recommended cache is empty and deleteFont has not
            // marked it as deleted by the user.
            if (recommendFonts.size()==0) {//当缓存中无推荐字体时
                if(flag==2){//当推荐列表也为0时
                    // With the flag at 2, the result is the imported fonts alone, or an empty list
                    // when none were found.
                    if (tempFonts.size() > 0) {//当存在临时字体时，只加载临时字体
                        callback.onLoaded(changes);
                    } else {
                        callback.onLoaded(new ArrayList<Font>());
                    }
                }else{
                    Logger.error(LOG_TAG,"server");
                    loadServerFonts(true, 1, NoteApplication.getInstance(), new FontPairCallback() {

                        @Override
                        public void onLoaded(List<Font> fontList, List<Font> recommendFontList) {
                            // Reads the field set above, so the same cap of 20 holds once results
                            // come back asynchronously.
                            recommendLimit = recommendFontList.size() > recommendLimit ? recommendLimit : recommendFontList.size();
                            for (int i = 0; i < recommendLimit; i++) {
                                recommendFontList.get(i).setFontTag("推荐");
                                recommendFontList.get(i).setFrom(2);
                                changes.add(recommendFontList.get(i));
                            }
                            callback.onLoaded(changes);
                            // Stores the full server list, not only the capped part that was
                            // shown, and marks only the shown entries as recommended with from 2.
                            store.put(RC_FONT_KEY, (Serializable) recommendFontList);
                        }

                        @Override
                        public void onFailed() {
                            callback.onFailed();
                        }
                    });
                }
            } else {//直接拿缓存
                recommendLimit = recommendFonts.size() > recommendLimit ? recommendLimit : recommendFonts.size();
                for (int i = 0; i < recommendLimit; i++) {
                    changes.add(recommendFonts.get(i));
                }
                callback.onLoaded(changes);
                Logger.error(LOG_TAG,"getChangeList_Local");
            }
        }
    }

    /**
     * 获取我的字体列表
     * type == 0    先取本地，本地没有再去网上取
     * type == 1    从网络取
     * type == 2    从本地取
     */
    public void getMyFontList(Context context, int type, final FontListCallback callback) {
        // A null context is replaced with the application so that getCacheFonts and
        // loadServerFonts always get one.
        if (context == null) {
            context = NoteApplication.getInstance();
        }
        // A new list is returned on each path, so callers may add or remove entries without
        // changing a cached list; the Font objects inside are still the same ones.
        final List<Font> fonts = new ArrayList<Font>();
        if (type == 1) {//从网络取
            Logger.error(LOG_TAG,"getMyFontList_网络");
            // type 0 asks the server for the list of mine, which also merges local paths and
            // rewrites the cache of mine before this callback runs.
            loadServerFonts(false, 0, NoteApplication.getInstance(), new FontPairCallback() {

                @Override
                public void onLoaded(List<Font> mineFontList, List<Font> recommendFontList) {
                    Logger.error(LOG_TAG, "mineFontList:" + (mineFontList == null ? 0 : mineFontList.size()));
                    if (mineFontList != null) {
                        fonts.addAll(mineFontList);
                    }
                    callback.onLoaded(fonts);
                }

                @Override
                public void onFailed() {
                    callback.onFailed();
                }
            });
        } else if (type == 2) {
            // Cache only; an empty cache gives an empty list and never reaches the server.
            fonts.addAll(getCacheFonts(context, 0));
            callback.onLoaded(fonts);
            Logger.error(LOG_TAG,"getMyFontList_本地");
        } else {
            Logger.error(LOG_TAG,"getMyFontList_先取本地");
            List<Font> localFontList = getCacheFonts(context, 0);
            // Any type other than 1 or 2 takes this cache-first path; the server is asked only
            // when nothing is cached.
            if (localFontList.size() == 0) {//当本地无字体文件时
                Logger.error(LOG_TAG,"getMyFontList_server");
                loadServerFonts(false, 0, context, new FontPairCallback() {

                    @Override
                    public void onLoaded(List<Font> mineFontList, List<Font> recommendFontList) {
                        Logger.error(LOG_TAG, "mineFontList:" + (mineFontList == null ? 0 : mineFontList.size()));
                        if (mineFontList != null) {
                            fonts.addAll(mineFontList);
                        }
                        callback.onLoaded(fonts);
                    }

                    @Override
                    public void onFailed() {
                        callback.onFailed();
                    }
                });
            } else {//直接拿缓存
                fonts.addAll(localFontList);
                callback.onLoaded(fonts);
                Logger.error(LOG_TAG,"getMyFontList_Local");
            }
        }
    }

    /**
     * Callback for a single font list, used by getChangeList and getMyFontList.
     */
    public interface FontListCallback {
        void onLoaded(List<Font> fonts);

        void onFailed();
    }

    /**
     * Callback for the pair of lists, mine and recommended, used by loadServerFonts and
     * loadFontLists.
     */
    public interface FontPairCallback {
        void onLoaded(List<Font> localFonts, List<Font> recommendFonts);

        void onFailed();
    }

    /**
     * 处理字体下载完成后的缓存更新
     * @param downloadedFont    下载完成的字体
     */
    public void onFontDownloadFinish(final Context context,final Font downloadedFont) {
        Logger.error(LOG_TAG, "fontDownloadFinish_font:" + downloadedFont);
        // A null font is ignored, so no cached list is changed.
        if (downloadedFont == null) {
            return;
        }
        User currentUser = NoteApplication.getInstance().getCurrentUser();
        final CacheStore store = CacheStore.get(NoteApplication.getInstance());



        // The from value picks the target list: 1 updates the list of mine, 5 appends to the store
        // list, and every other value goes to the recommended list.
        if (downloadedFont.getFrom() == 1) {//在我的字体里下载的字体
            // Reads the list of mine through loadFontLists, so when that list is empty the update
            // waits for a server fetch and then applies to its result.
            loadFontLists(NoteApplication.getInstance(), new FontPairCallback() {

                @Override
                public void onFailed() {}

                @Override
                public void onLoaded(List<Font> localFontList, List<Font> recommendFontList) {
                    if (localFontList != null && localFontList.size() > 0) {
                        for (Font f : localFontList) {
                            if (f.getFontId().equals(downloadedFont.getFontId())) {
                                Logger.error(LOG_TAG, "getMyFontList_downLoad:" + downloadedFont);
                                f.setFontLocalPath(downloadedFont.getFontLocalPath());
                                f.setLocal(true);
                                // Status 100 is the value refreshFontStatus also gives to a font
                                // whose file exists on disk.
                                f.setStatus(100);
                                f.setFontTag("我的");
                                f.setFrom(1);
                            }
                        }
                        // The updated list is put back under the same key as when it was read, so
                        // the entry of mine keeps its download state.
                        if (currentUser.isLogin()) {
                            store.put(MY_FONT_KEY + currentUser.getMobile(), (Serializable) localFontList);
                        } else {
                            store.put(MY_FONT_KEY, (Serializable) localFontList);
                        }
                    }
                }
            });
        } else if (downloadedFont.getFrom() == 5) {
            Logger.error("dev", "fontDownloadFinish_font:Constants.FROM_STORE");
            // getStoreCacheFonts never returns null and has already dropped entries whose files
            // are gone, so the new font is appended to a pruned list.
            ArrayList<Font> storeFontList = getStoreCacheFonts();
            if (storeFontList == null) {
                storeFontList = new ArrayList<Font>();
            }
            downloadedFont.setLocal(true);
            downloadedFont.setStatus(100);
            downloadedFont.setFontTag("个性");
            // A copy is stored, so later changes to the caller's Font object do not reach the
            // cached store list.
            storeFontList.add(me.myfont.note.api2.FontManager.copyFont(downloadedFont));
            saveStoreFonts(storeFontList);
        } else {
        	 Logger.error("dev", "fontDownloadFinish_font:getFonts");
            loadFontLists(NoteApplication.getInstance(), new FontPairCallback() {

                @Override
                public void onFailed() {}

                @Override
                public void onLoaded(List<Font> localFontList, List<Font> recommendFontList) {
                	
                    if (recommendFontList != null && recommendFontList.size() > 0) {
                    	Logger.error("dev", "recommendFontList != null && recommendFontList.size() > 0");
                        Logger.error(LOG_TAG, "fontDownloadFinish_a");
                        // For from 2 the matching entries are updated in place; for from 4 the
                        // font is appended as a new recommended entry with from 2; other values
                        // only store the list again unchanged.
                        if (downloadedFont.getFrom() == 2) {
                            for (Font f : recommendFontList) {
                                if (f.getFontId().equals(downloadedFont.getFontId())) {
                                    Logger.error(LOG_TAG, "fontDownloadFinish_b");
                                    f.setFontLocalPath(downloadedFont.getFontLocalPath());
                                    f.setLocal(true);
                                    // Picture and label data are cleared on the entries that are
                                    // written to the cache.
                                    f.piclistbos=null;
                                    f.labelListBos=null;
                                    f.setStatus(100);
                                    f.setFontTag("个性");
                                    f.setFrom(2);
                                }
                            }
                        } else if (downloadedFont.getFrom() == 4) {
                            downloadedFont.setLocal(true);
                            downloadedFont.labelListBos=null;
                            downloadedFont.piclistbos=null;
                            downloadedFont.setStatus(100);
                            downloadedFont.setFontTag("个性");
                            downloadedFont.setFrom(2);
                            Logger.error(LOG_TAG, "fontDownloadFinish_e"+downloadedFont);
                            recommendFontList.add(downloadedFont);
                        }
                        // The whole recommended list is written back, whichever branch above ran.
                        store.put(RC_FONT_KEY, (Serializable) recommendFontList);
                        Logger.error(LOG_TAG, "fontDownloadFinish_c");
                        // Reads the cache again right after writing and logs each entry's name and
                        // path.
                        List<Font> recTemFont = getCacheFonts(context, 1);
                        for (Font f : recTemFont) {
                            Logger.error(LOG_TAG, "fontDownloadFinish_"+f.getFontName()+"_"+f.getFontLocalPath());
                        }
                    } else {
                    	Logger.error("dev", "fontDownloadFinish_font:getFonts else");
                        // When no recommended list is available, the downloaded font becomes its
                        // only entry and is stored with from 2.
                        downloadedFont.setLocal(true);
                        downloadedFont.labelListBos=null;
                        downloadedFont.piclistbos=null;
                        downloadedFont.setStatus(100);
                        downloadedFont.setFontTag("个性");
                        downloadedFont.setFrom(2);
                        Logger.error(LOG_TAG, "fontDownloadFinish_e"+downloadedFont);
                        if (recommendFontList == null) {
                            recommendFontList = new ArrayList<Font>();
                        }
                        recommendFontList.add(downloadedFont);
                        store.put(RC_FONT_KEY, (Serializable) recommendFontList);
                    }
                }
            });
        }
    }
    /**
     * 字体变化时候的处理
     */
    public void onFontChange(final Context context, final String fontId, final Font targetFont) {
        Logger.error(LOG_TAG, "fontChange_font:" + targetFont );
        if (targetFont == null) {
            return;
        }

        final CacheStore store = CacheStore.get(NoteApplication.getInstance());
        Logger.error(LOG_TAG, "fontChange_currentFont.getFrom() :" + targetFont.getFrom());
        targetFont.getFrom();

        // An imported font is handled only on disk: its file is renamed in the import folder after
        // its name, and no cached list is changed.
        if(fontId.startsWith("temp")){//如果是临时文件
            //先把临时文件移到res
            File resDir = new File(AppPaths.localFontDir);
            File resFile = new File(targetFont.getFontLocalPath());
            // The target name comes from the font's display name, so two imports with the same
            // name map to the same file.
            File tempFile = new File(resDir+"/"+targetFont.getFontName()+".ttf");
            Logger.error(LOG_TAG, resFile.getAbsolutePath()+"=="+tempFile.getAbsolutePath());
            boolean b=resFile.renameTo(tempFile);
            Logger.error(LOG_TAG,"本地导入字体替换res:"+b);
            //判断是否当前移动的是否在删除之列
            List<Font> tempFonts = scanLocalTempFonts();
            for(Font f:tempFonts){
                if(fontId.equals(f.getFontId())){
                    Logger.error(LOG_TAG, "f.getFontLocalPath():"+f.getFontLocalPath());
                    if(!tempFile.getAbsolutePath().equals(f.getFontLocalPath())){
                        boolean delRes=new File(f.getFontLocalPath()).delete();
                        Logger.error(LOG_TAG,"本地导入字体替换删除delRes:"+delRes);
                        return;
                    }
                }
            }
            return;
        }

        // Fonts that are not imported only touch the recommended cache, which is rebuilt with the
        // entry whose id matches replaced by targetFont.
        loadFontLists(NoteApplication.getInstance(), new FontPairCallback() {

            @Override
            public void onFailed() {}

            @Override
            public void onLoaded(List<Font> localFontList, List<Font> recommendFontList) {
                if (recommendFontList != null && recommendFontList.size() > 0) {
                    // A new list is built so the order is kept and only the matching entry is
                    // swapped; if no id matches, the stored list keeps the same entries.
                    List<Font> newRecommend = new ArrayList<Font>();
                    for (Font f : recommendFontList) {
                        if (f.getFontId().equals(fontId)) {
                            targetFont.setFontLocalPath(targetFont.getFontLocalPath());
                            targetFont.setLocal(true);
                            targetFont.setStatus(100);
                            targetFont.setFontTag("个性");
                            targetFont.setFrom(2);
                            newRecommend.add(targetFont);
                        } else {
                            newRecommend.add(f);
                        }
                    }
                    store.put(RC_FONT_KEY, (Serializable) newRecommend);
                }
            }
        });
    }


    /**
     * 刷新字体的下载状态
     */
    public void refreshFontStatus(Font f){
        // Starts from not downloaded (status 101) and moves to local with status 100 only when a
        // check passes, so a font whose file has vanished drops back to 101.
        f.setLocal(false);
        f.setStatus(101);
        // Example: a path whose file exists gives true and 100; a null path or missing file leaves
        // false and 101.
        if(f.getFontLocalPath()!=null&&new File(f.getFontLocalPath()).exists()){
            f.setLocal(true);
            f.setStatus(100);
        }

        // Fonts scanned from the import folder count as local even when the file check above
        // failed.
        if (f.getFrom() == 3 || f.getFontId().startsWith("temp")) {//临时文件都存在
            f.setLocal(true);
            f.setStatus(100);
        }
        Logger.error(LOG_TAG, "f:"+f.isLocal()+"_"+f.getFontName()+"_"+f.getFontLocalPath());
    }

    public void showBackWarnDialog(Context context,final ConfirmCallback callback) {
        // Built on the caller's context, so it must be a context that can show a dialog.
        final MeetDialog dialog = new MeetDialog(context, R.style.DialogStyleTranslucent);
        dialog.setTitle("提示");
        dialog.setMessage(context.getString(R.string.picture_edit_back_warn2));
        // Not cancelable, so only the two buttons close it; back presses and outside taps do
        // nothing.
        dialog.setCancelable(false);
        dialog.setButton1("取消", null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        // The second button closes the dialog before calling onConfirm; the first button only
        // closes it.
        dialog.setButton2Style("确定", null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        dialog.show();
    }

    public interface ConfirmCallback{
        void onConfirm();
    }

    /**
     * 删除字体
     */
    public void deleteFont(Context context, Font deleteFont) {
        CacheStore store = CacheStore.get(NoteApplication.getInstance());
        //当删除的是推荐列表时
        List<Font> rcFonts = (ArrayList<Font>) store.getAsObject(RC_FONT_KEY);
        if (deleteFont != null) {
            // Only from 2 (recommended) and from 3 (imported file) are handled; other values leave
            // both the cache and the disk as they are.
            if (deleteFont.getFrom() == 2) {
                // With no stored recommended list there is nothing to remove and nothing is
                // written.
                if (rcFonts == null) {
                    return;
                }
                int rcPosition = -1;
                // Only the first entry with the id is removed, because the loop breaks on the
                // first match.
                for (int i = 0; i < rcFonts.size(); i++) {
                    if (rcFonts.get(i).getFontId().equals(deleteFont.getFontId())) {
                        rcPosition = i;
                        break;
                    }
                }
                if (rcPosition >= 0) {
                    rcFonts.remove(rcPosition);
                }
                // Emptying the list sets the flag to 2, which makes loadFontLists and
                // getChangeList return empty recommendations instead of fetching them again.
                if(rcFonts.size()==0){
                	appHelper.setRcFontDelAll(2);
                }
                store.put(RC_FONT_KEY, (Serializable) rcFonts);
            }else if (deleteFont.getFrom() == 3) {//删除临时字体文件
            	Logger.error(LOG_TAG, "f.getFontLocalPath():"+deleteFont.getFontLocalPath());
            	// Deletes the imported file itself; the next scanLocalTempFonts leaves it out
            	// because it is no longer on disk.
            	boolean delRes=new File(deleteFont.getFontLocalPath()).delete();
                Logger.error(LOG_TAG,"本地导入字体替换删除delRes:"+delRes);
            }
        }
    }
}
