/*
 * Serves as the single entry point of the SDK. The static init methods store the application, app
 * key and package name in the shared SdkConfig, prepare FontDataManager and start an app key
 * check. getInstance refuses to hand out the instance until init has run, so init must come first.
 * The listing, search and detail requests check their callback with SdkUtils.checkCallback and
 * then pass their arguments unchanged to FontDataManager, which reports results to that callback.
 * The system font methods swap a fixed fallback font file and notify the settings app through an
 * explicit broadcast.
 */
package me.myfont.fontsdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelAllFontList;
import me.myfont.fontsdk.bean.open.prase.ModelBanner;
import me.myfont.fontsdk.bean.open.prase.ModelFilter;
import me.myfont.fontsdk.bean.open.prase.ModelFontDetail;
import me.myfont.fontsdk.bean.open.prase.ModelRankProductList;
import me.myfont.fontsdk.bean.open.prase.ModelRecomendList;
import me.myfont.fontsdk.bean.open.prase.ModelSearch;
import me.myfont.fontsdk.bean.open.prase.ModelSeriesFontChildList;
import me.myfont.fontsdk.bean.open.prase.ModelSeriesFontList;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDetail;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDtailFontList;
import me.myfont.fontsdk.bean.open.prase.ModelThemeList;
import me.myfont.fontsdk.bean.sdk.prase.FontLabelList;
import me.myfont.fontsdk.bean.sdk.prase.FontList;
import me.myfont.fontsdk.bean.sdk.prase.FontsList;
import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.callback.FontChangeCallback;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.utils.FileUtils2;
import me.myfont.fontsdk.utils.Logger;
import me.myfont.fontsdk.utils.MetaDataUtils;
import me.myfont.fontsdk.utils.SdkUtils;
import me.myfont.fontsdk.manager.FontDataManager;

public class FounderFont {

    /**
     * Private, so the only instance comes from getInstance.
     */
    private FounderFont() {
    }

    /**
     * Created lazily in getInstance, which is synchronized so that concurrent first calls still
     * create one instance.
     */
    private static FounderFont founderFont;

    public static synchronized FounderFont getInstance() {
        if (founderFont == null) {
            founderFont = new FounderFont();
        }
        // The instance may be created before init, but it is only returned once
        // SdkConfig.initialized is true; calling getInstance earlier throws a RuntimeException.
        if (!SdkConfig.initialized) {
            throw new RuntimeException("Please invoke FounderFont.init(appKey,application) before use this!");
        }
        return founderFont;
    }

    /**
     * {@link FounderFont#init(Application, String)} with the app key read from the application.
     *
     * @param app application
     */
    public static void init(Application app) {
        // If the metadata read yields null or an empty string, the two-argument init rejects it
        // with a RuntimeException.
        String appKey = MetaDataUtils.readAppKey(app);
        init(app, appKey);
    }

    /**
     * @param app    application, must not be null
     * @param appKey app key, must not be empty
     */
    public static void init(Application app, String appKey) {
        // Both checks run before any shared state is written, so a rejected call leaves SdkConfig
        // untouched.
        if (app == null) {
            throw new RuntimeException("FounderFont init error, application : null");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("FounderFont init error, appKey : null");
        }
        initSDK(app, appKey);
    }

    /**
     * @param app    context
     * @param appKey appKey
     */
    private static void initSDK(Application app, String appKey) {
        Logger.info("sdk init");
        // These fields are global; a second init overwrites them and starts another key check.
        SdkConfig.application = app;
        SdkConfig.appKey = appKey;
        SdkConfig.packageName = app.getPackageName();
        // FontDataManager is configured before the flag is set, so it is prepared by the time
        // getInstance can succeed.
        FontDataManager.getInstance().initWithDefaultConfig(SdkConfig.application);
        // The flag must be set before the key check below, because that check goes through
        // getInstance, which throws while the flag is false.
        SdkConfig.initialized = true;
        // A failure to build the SDK info is only printed; init continues and sdkInfo is left
        // unassigned by this call.
        try {
            SdkConfig.sdkInfo = SdkUtils.buildSdkInfo(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // verify the app key asynchronously
        FounderFont.getInstance().checkAppKeyUseable(appKey, new AppKeyCheckCallback());
    }

    /**
     * @param debug debug mode
     */
    public static void setDebugMode(boolean debug) {
        // Only stores the flag in SdkConfig, and it does not go through getInstance, so it can be
        // called before init.
        SdkConfig.debugMode = debug;
    }

    /**
     * Replaces the app key and verifies it again.
     *
     * @param appKey app key
     */
    public void setAppKey(String appKey) {
        // The new key is handed to FontDataManager first and then verified. The update callback
        // only sets SdkConfig.appKeyUsable and, unlike the init check, does not call
        // SdkUtils.checkCallback.
        FontDataManager.getInstance().setAppKey(appKey);
        FounderFont.getInstance().checkAppKeyUseable(appKey, new AppKeyUpdateCallback(this));
    }

    /**
     * @param token    app key to verify
     * @param callBack result callback
     */
    public void checkAppKeyUseable(String token, FontHttpCallback<Result> callBack) {
        // Unlike the request methods below, this does not pass through SdkUtils.checkCallback
        // before delegating.
        FontDataManager.getInstance().verifyAppKey(token, callBack);
    }

    /**
     * Like each request method down to doOpenSearchFontSeriesList, this returns without delegating
     * anything when SdkUtils.checkCallback returns false.
     */
    public void getOpenRecomendList(int pageIndex, FontHttpCallback<ModelRecomendList> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getOpenRecomendList(pageIndex, callBack);
    }

    public void getOpenRecomendBanner(FontHttpCallback<ModelBanner> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getOpenRecomendBanner(callBack);
    }

    public void getOpenFontRankList(FontHttpCallback<ModelRankProductList> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getOpenFontRankList(callBack);
    }

    public void getOpenThemeList(int pageIndex, int pageSize, FontHttpCallback<ModelThemeList> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getOpenThemeList(pageIndex, pageSize, callBack);
    }

    /**
     * @param themeId  theme id
     * @param pageIndex page index
     * @param pageSize page size
     * @param callBack result callback
     */
    public void getOpenThemeDetailFontList(String themeId, int pageIndex, int pageSize, FontHttpCallback<ModelThemeDtailFontList> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getThemeDetailFonts(themeId, pageIndex, pageSize, callBack);
    }

    /**
     * @param themeId  theme id
     * @param callBack result callback
     */
    public void getOpenThemeDetail(String themeId, FontHttpCallback<ModelThemeDetail> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getOpenThemeDetail(themeId, callBack);
    }

    public void getOpenAllFontList(int pageIndex, int pageSize, FontHttpCallback<ModelAllFontList> callback) {
        if (!SdkUtils.checkCallback(callback))
            return;
        FontDataManager.getInstance().getOpenAllFontList(pageIndex, pageSize, callback);
    }

    /**
     * @param series   series ID
     * @param pageIndex page index
     * @param callBack result callback
     */
    public void getOpenFontSeriesChild(String series, int pageIndex, String price, String label, String colour, String size, String winrate, FontHttpCallback<ModelSeriesFontChildList> callBack) {
        // The filter values are passed unchanged as strings; nothing here checks them for null or
        // content.
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().getOpenFontSeriesChild(series, pageIndex, price, label, colour, size, winrate, callBack);
    }

    public void getOpenFontSeriesList(int pageIndex, FontHttpCallback<ModelSeriesFontList> onCompleteCallBack) {
        if (!SdkUtils.checkCallback(onCompleteCallBack))
            return;
        FontDataManager.getInstance().getOpenFontSeriesList(pageIndex, onCompleteCallBack);
    }

    /**
     * @param seriesId series ID
     * @param callback result callback
     */
    public void getOpenFontSeriesFilter(String seriesId, FontHttpCallback<ModelFilter> callback) {
        if (!SdkUtils.checkCallback(callback))
            return;
        FontDataManager.getInstance().getOpenFontSeriesFilter(seriesId, callback);
    }

    public void getFontDetail(String fontId, FontHttpCallback<ModelFontDetail> callback) {
        if (!SdkUtils.checkCallback(callback))
            return;
        FontDataManager.getInstance().getFontDetail(fontId, callback);
    }

    public void getOpenFontListByTel(int pageIndex, int pageSize, String tel, FontHttpCallback<FontsList> onComplete) {
        if (!SdkUtils.checkCallback(onComplete))
            return;
        FontDataManager.getInstance().getOpenPlatformFontListByTel(pageIndex, pageSize, tel, onComplete);
    }

    /**
     * The labels array is passed on as is, with no null or empty check here.
     */
    public void getCustomFontListByLabels(int pageIndex, int pageSize, String[] labels, FontHttpCallback<FontsList> onComplete) {
        if (!SdkUtils.checkCallback(onComplete))
            return;
        FontDataManager.getInstance().getOpenPlatformFontListByLabels(pageIndex, pageSize, labels, onComplete);
    }

    /**
     * Unlike getOpenFontListByTel, this delivers a FontList rather than a FontsList and takes the
     * tel values as a single string.
     */
    public void getCustomFontListWithTel(int pageIndex, int pageSize, String telList, FontHttpCallback<FontList> callback) {
        if (!SdkUtils.checkCallback(callback))
            return;
        FontDataManager.getInstance().getOpenPlatformFontListWithTel(pageIndex, pageSize, telList, callback);
    }

    public void getCustomAllFontList(int pageIndex, int pageSize, FontHttpCallback<FontsList> onComplet) {
        if (!SdkUtils.checkCallback(onComplet))
            return;
        FontDataManager.getInstance().getOpenPlatformFontListAll(pageIndex, pageSize, onComplet);
    }

    public void getCustomLables(FontHttpCallback<FontLabelList> onComplete) {
        if (!SdkUtils.checkCallback(onComplete))
            return;
        FontDataManager.getInstance().getOpenFontLabelList(onComplete);
    }

    /**
     * @param keyword   search keyword
     * @param pageIndex page index
     * @param pageSize  page size
     * @param callBack  result callback
     */
    public void doOpenSearchFontList(String keyword, int pageIndex, int pageSize, FontHttpCallback<ModelSearch> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().searchFontList(keyword, pageIndex, pageSize, callBack);
    }

    public void doOpenSearchFontSeriesList(String keyword, int pageIndex, FontHttpCallback<ModelSeriesFontList> callBack) {
        if (!SdkUtils.checkCallback(callBack))
            return;
        FontDataManager.getInstance().searchFontSeriesList(keyword, pageIndex, callBack);
    }

    /**
     * Starts downloading the font and records the download.
     *
     * @param font             font to download
     * @param downloadCallback download progress callback
     */
    public void downloadFont(Font font, final FontDownloadCallback downloadCallback) {
        // The download is started even when font is null; only the download record below is
        // skipped in that case.
        FontDataManager.getInstance().download(font, downloadCallback);
        if (null != font) {
            // The record request uses the font id and version id and reports to a
            // FontVersionCallback bound to this instance.
            FontDataManager.getInstance().recordFontDownload(font.fontId, font.versionId, new FontVersionCallback(this));
        }
    }

    /**
     * Copies the font's ttf file over the system fallback font and notifies the settings receiver.
     *
     * @param font     downloaded font
     * @param callback result callback
     */
    public void changeKooBeeSystemFont(Font font, FontChangeCallback callback) {
        // Each check below returns after at most one onFailed call, and a null callback is
        // accepted everywhere. The outer catch covers exceptions raised during these checks,
        // including one thrown by the callback.
        try {
            if (font == null) {
                if (null != callback)
                    callback.onFailed("font must not null!");
                return;
            }
            if (TextUtils.isEmpty(font.getFontLocalPath()) || !(new File(font.getFontLocalPath())).exists()) {
                if (null != callback)
                    callback.onFailed("font local ttf file not exists!");
                return;
            }
            // The md5 value only has to be present; it is not compared with the file contents
            // here.
            if (TextUtils.isEmpty(font.md5)) {
                if (null != callback)
                    callback.onFailed("font ttf file md5 value is null!");
                return;
            }
            Logger.debug("---", "ttf Path = " + font.getFontLocalPath());
            // The source may be neither the target nor the temp file, because the swap below
            // writes over the temp file and deletes the target, and the source must stay intact
            // through both.
            if (font.getFontLocalPath().equals("/data/founder/fonts/DroidSansFallback.ttf") || font.getFontLocalPath().equals("/data/founder/fonts/DroidSansFallback-temp.ttf")) {
                if (null != callback) {
                    callback.onFailed("font.getFontLocalPath()  is error !   cannot be /data/founder/fonts/DroidSansFallback.ttf  or DroidSansFallback-temp.ttf");
                }
                return;
            }
            try {
                // These are fixed paths. If the process cannot write to this folder, the copy or
                // rename below fails and is reported through onFailed.
                File ttfFile = new File("/data/founder/fonts/DroidSansFallback.ttf");
                File ttfTempFile = new File("/data/founder/fonts/DroidSansFallback-temp.ttf");
                File tempFile = new File(font.getFontLocalPath());
                //check file  validation
                Typeface typeface = Typeface.createFromFile(tempFile);
                // The font is parsed before anything is copied, so an unreadable file fails
                // without touching the current fallback font. An exception from the parse reaches
                // the inner catch.
                if (typeface == null) {
                    if (null != callback) {
                        callback.onFailed("font ttf file can not be read!");
                    }
                    return;
                }
                //then copy file
                boolean copySuccess = FileUtils2.copyFile(tempFile, ttfTempFile, true);
                // The copy goes to the temp file first, so a failed copy leaves the existing
                // fallback font in place.
                if (!copySuccess) {
                    if (null != callback) {
                        callback.onFailed("cannot copy ttfFile to System data !");
                    }
                    return;
                }
                //replace ttf file
                if (ttfFile.exists()) {
                    // The old file is removed so that the target name is free for the rename.
                    // Between this delete and a successful rename, no file exists at the target
                    // path.
                    ttfFile.delete();
                }
                boolean success = ttfTempFile.renameTo(ttfFile);
                if (!success) {
                    if (null != callback) {
                        callback.onFailed("cannot rename ttfFile in System data !");
                    }
                    return;
                }
                // Makes the file readable by every user and writable only by its owner; the return
                // values are not checked.
                ttfFile.setReadable(true, false);
                ttfFile.setWritable(true, true);
                // The broadcast is explicit, aimed at one receiver class in the settings package.
                // It carries the fixed target path, not the source path.
                Intent intent = new Intent();
                intent.setAction("com.founder.hifont.CHANGE_FONT");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.FounderReceiver"));
                intent.putExtra("filepath", "/data/founder/fonts/DroidSansFallback.ttf");  //字体文件的路径
                SdkConfig.application.sendBroadcast(intent);
                // Success means the file was swapped and the broadcast sent; whether the receiver
                // applied the font is not reported back.
                if (null != callback) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                // Exceptions from parsing, copying or renaming are reported with their message,
                // which may be null.
                e.printStackTrace();
                if (null != callback) {
                    callback.onFailed(e.getMessage());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    /**
     * Deletes the replaced fallback font and asks the settings receiver to restore the system fonts.
     *
     * @param callback result callback
     */
    public void restoreKooBeeSystemFont(FontChangeCallback callback) {
        // Unlike the change method, a failure to delete the file does not stop the restore: the
        // broadcast is still sent and onSuccess is still called.
        try {
            //delete ttf file
            try {
                File ttfFile = new File("/data/founder/fonts/DroidSansFallback.ttf");
                if (ttfFile.exists()) {
                    ttfFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setAction("com.founder.hifont.CHANGE_FONT");
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.FounderReceiver"));
            // The same action and receiver as a change are used; only the filepath extra differs,
            // carrying system_fonts instead of a file path.
            intent.putExtra("filepath", "system_fonts");
            SdkConfig.application.sendBroadcast(intent);
            if (null != callback) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // The inner try keeps an exception thrown by the callback's onFailed from escaping
            // this method.
            try {
                e.printStackTrace();
                if (null != callback) {
                    callback.onFailed(e.getMessage());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pause, cancel and pause-all pass straight to FontDataManager, with no checkCallback guard
     * and no null check on the font.
     */
    public void pauseDownloadFont(Font fontVersion) {
        FontDataManager.getInstance().pauseDownload(fontVersion);
    }

    public void cancelDownloadFont(Font fontVersion) {
        FontDataManager.getInstance().cancelDownload(fontVersion);
    }

    public void pauseAllDownloadFont() {
        FontDataManager.getInstance().pauseAllDownloads();
    }

    /**
     * @param onLoadCallback receives the locally stored fonts
     */
    public void getLocalFontList(FontHttpCallback<ArrayList<Font>> onLoadCallback) {
        // There is no checkCallback guard here; FontDataManager delivers the local list to the
        // callback.
        FontDataManager.getInstance().getLocalFonts(onLoadCallback);
    }

    /**
     * @param destDir folder where downloaded fonts are saved
     */
    public void setFontSaveFolderPath(String destDir) {
        // FontDataManager stores the folder, and getFontSaveFolderPath reads it back from there;
        // the path is not validated here.
        FontDataManager.getInstance().setDownloadDir(destDir);
    }

    /**
     * @return folder where downloaded fonts are saved
     */
    public String getFontSaveFolderPath() {
        return FontDataManager.getInstance().getDownloadDir();
    }

}
