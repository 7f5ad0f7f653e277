/*
 * Singleton front end for a font store SDK: it fills request models for font lists, search,
 * themes, series, labels and download statistics, and sends them as JSON POSTs on a shared thread
 * pool. Each reply is parsed into the class passed with the call, and the result is handed back on
 * the main thread. It also runs font downloads, keeping one Downloader per font id in an
 * insertion-ordered map. Pause, cancel and the downloader's own destroyed report remove entries,
 * then start the earliest remaining entry if it is idle. init or initWithDefaultConfig must run
 * before any request or download, because it creates the executor, record store and main-thread
 * dispatchers they all use.
 */
package me.myfont.fontsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.myfont.fontsdk.core.Downloader;
import me.myfont.fontsdk.core.ResponseDispatcher;
import me.myfont.fontsdk.core.UiDispatcher;
import me.myfont.fontsdk.config.DownloadConfig;
import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelReq;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.FontHttpPrams;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;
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
import me.myfont.fontsdk.bean.open.request.ModelFontDetailReq;
import me.myfont.fontsdk.bean.open.request.ModelFontDownloadReq;
import me.myfont.fontsdk.bean.open.request.ModelFontListTelReq;
import me.myfont.fontsdk.bean.open.request.ModelSearchReq;
import me.myfont.fontsdk.bean.open.request.ModelSeriesFontChildListReq;
import me.myfont.fontsdk.bean.open.request.ModelSeriesFontDetailReq;
import me.myfont.fontsdk.bean.open.request.ModelSeriesFontReq;
import me.myfont.fontsdk.bean.open.request.ModelThemeDetailReq;
import me.myfont.fontsdk.bean.sdk.prase.FontLabelList;
import me.myfont.fontsdk.bean.sdk.prase.FontList;
import me.myfont.fontsdk.bean.sdk.prase.FontsList;
import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformCheckAppKey;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformFontListAllReq;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformFontListLabelsReq;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformFontListTelReq;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformLabelsReq;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.dao.DownloadRecordStore;
import me.myfont.fontsdk.dao.DownloadSegment;
import me.myfont.fontsdk.parser.ParserFactory;
import me.myfont.fontsdk.util.FileUtils2;
import me.myfont.fontsdk.util.Logger;
import me.myfont.fontsdk.task.DownloadCallbackWrapper;
import me.myfont.fontsdk.task.FontDownloadTask;
import me.myfont.fontsdk.task.HttpTask2;
import me.myfont.fontsdk.task.LocalFontsDispatcher;
import me.myfont.fontsdk.task.MainThreadExecutor;
import me.myfont.fontsdk.task.ResultDispatcher;

/**
 * Each FontDownloadTask receives this manager as its destroyed listener, so a finished or stopped
 * task reports back here and the download queue can advance.
 */
public class FontDataManager implements Downloader.OnDestroyedListener{
    public static final String TAG = "FontDataManager";
    private Context appContext;
    private UiDispatcher uiDispatcher;
    private ExecutorService executor;
    private ResponseDispatcher dispatcher;
    private DownloadConfig config;
    /**
     * Keyed by font id. LinkedHashMap keeps insertion order, and startNext relies on that to pick
     * the oldest entry. While a key is present, download treats that font as busy and will not
     * create a second task for it.
     */
    private Map<String,Downloader> downloaders = new LinkedHashMap<>();
    private DownloadRecordStore recordStore;
    /**
     * Declared volatile for the double-checked locking in getInstance, so a thread that reads a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile FontDataManager instance;
    private List<Font> fonts;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private FontDataManager()
    {
    }
    /**
     * Turns a 1-based page into the 0-based index the request models carry, never going below
     * zero: page 3 gives 2, while page 1, 0 or -5 all give 0.
     */
    private int toPageIndex(int page) {
        page--;
        if (page < 0) {
            page = 0;
        }
        return page;
    }

    /**
     * Builds a comma list by appending "value," for each element and then trimming the last comma:
     * {"3","7"} becomes "3,7". A null or empty array gives "". A null element appears as the text
     * "null" through string concatenation.
     */
    public static  String joinComma(String[] array) {
        String temp = "";
        if ((array !=null) && (array.length>0)) {
            for (String str : array) temp += str +",";

        }
        // The length check skips trimming for an empty result, since substring(0, -1) would throw.
        return temp.length() > 0 ? temp.substring(0,temp.length()-1) : temp;
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two racing threads from each creating one.
     */
    public static FontDataManager getInstance() {
        if (instance == null) {
            synchronized (FontDataManager.class) {
                if (instance == null) {
                    instance = new FontDataManager();
                }
            }
        }
        return instance;
    }
    /**
     * GET variant of commonPost. It sends the same identifying headers, copies every map entry
     * into a query parameter, and sends no body. A null map sends only the headers.
     */
    private void commonGet(HashMap<String,String> params, HttpRequest request, FontHttpCallback<ModelRankProductList> callBack,Class cls){
        FontHttpPrams fontHttpPrams = new FontHttpPrams();
        fontHttpPrams.addRequestProperty("Content-Type","application/json");
        fontHttpPrams.addRequestProperty("sha", SdkConfig.sha);
        fontHttpPrams.addRequestProperty("appKey", SdkConfig.appKey);
        fontHttpPrams.addRequestProperty("os","android");
        fontHttpPrams.addRequestProperty("bundleId", SdkConfig.bundleId);
        if (params !=null) {
            for (String key: params.keySet()){
                fontHttpPrams.setGETParams(key, params.get(key));

            }
        }
        request.setParams(fontHttpPrams);
        request.setHttpMethod("GET");
        // The parser is chosen by the class argument, so that class decides the type the response
        // body is parsed into before the callback sees it.
        request.setBaseParser(new ParserFactory().create(cls));
        // uiDispatcher posts to the main looper's Handler, so the callback runs on the main thread
        // rather than on the executor thread that did the network work.
        ResultDispatcher resultDispatcher = new ResultDispatcher(uiDispatcher,callBack);
        HttpTask2 task = new HttpTask2(request,resultDispatcher,executor,null,config);
        task.start();
        Logger.d(TAG,"commonGet|request|"+request);
    }

    /**
     * Shared POST path for every public query: the request model becomes the JSON body. The sha,
     * appKey and bundleId headers are read from SdkConfig on each call, so a later setAppKey
     * changes the requests sent after it.
     */
    private void commonPost(final BaseModelReq params, HttpRequest request, FontHttpCallback callback,Class pClass){
        FontHttpPrams fontHttpPrams = new FontHttpPrams();
        fontHttpPrams.setRequestBody(params);
        fontHttpPrams.addRequestProperty("Content-Type","application/json");
        fontHttpPrams.addRequestProperty("sha", SdkConfig.sha);
        fontHttpPrams.addRequestProperty("appKey", SdkConfig.appKey);
        fontHttpPrams.addRequestProperty("os","android");
        fontHttpPrams.addRequestProperty("bundleId", SdkConfig.bundleId);
        request.setParams(fontHttpPrams);
        request.setHttpMethod("POST");
        request.setBaseParser(new ParserFactory().create(pClass));
        ResultDispatcher resultDispatcher = new ResultDispatcher(uiDispatcher,callback);
        HttpTask2 task = new HttpTask2(request,resultDispatcher,executor,null,config);
        task.start();
        Logger.d(TAG,"commonPost|request|"+request);
    }

    /**
     * Reports true when the key is absent or mapped to null. Either way, download may start a
     * fresh task for that font.
     */
    private boolean isNotDownloading(String key){
        if(!downloaders.containsKey(key) || downloaders.get(key) ==null){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Rejects a null font id so the downloader map never gets a null key. For a non-null string,
     * String.valueOf returns the same text.
     */
    private static String requireTag(String tag) {
        if (tag == null) {
            throw new NullPointerException("Tag can't be null!");
        }
        return String.valueOf(tag);
    }
    /**
     * Each call starts at most one downloader: the oldest entry, and only when it is not already
     * running. An empty map just logs and returns.
     */
    private void startNext(){
        Logger.d("onDestroyedD", "startNext||");
        // only the first queued downloader is looked at
        for (Map.Entry<String, Downloader> entry : downloaders.entrySet()) {
            String mKey = entry.getKey();
            Downloader mDownloader = entry.getValue();
            if (!mDownloader.isRunning()){
                mDownloader.start();
                Logger.d("onDestroyedD", "startNext|mDownloader|" + mDownloader+"|mKey|"+mKey);
            }
            return;
        }
        Logger.d("onDestroyedD", "startNext|-----|" );

    }
    /**
     * The page is clamped to at least 1 and then made 0-based: page 0 gives 0, page 3 gives 2. A
     * row count below 1 becomes 10. Both are sent as strings in the request model.
     */
    public void getOpenPlatformFontListWithTel (int page,int rowNum,String mobile,
                                                final FontHttpCallback<FontList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenPlatformFontListWithTel||");
        page = page<1?1:page;
        page--;
        rowNum = rowNum<1?10:rowNum;
        ModelOpenplatformFontListTelReq model = new ModelOpenplatformFontListTelReq();
        model.pageNumber = ""+page;
        model.pageSize = ""+rowNum;
        model.searchMap.mobile =mobile;
        model.searchMap.appKey = SdkConfig.appKey;

        commonPost(model,new HttpRequest("https://api.fonts.example/fontstore/app/sdk/getfontbyappkey"),callback, FontList.class);

    }
    /**
     * Page is made 0-based as above. rowNum is clamped to 1..20, so 0 becomes 1 and 50 becomes 20.
     */
    public void getOpenPlatformFontListAll(int page,int rowNum,final FontHttpCallback<FontsList> callback) {
        if (callback == null) return;
        page = page<1?1:page;
        page--;
        if(rowNum <1){
            rowNum =1;
        }else if(rowNum > 20){
            rowNum = 20;
        }
        ModelOpenplatformFontListAllReq model = new ModelOpenplatformFontListAllReq();

        model.pageNumber = ""+page;
        model.pageSize = ""+rowNum;
        model.searchMap.appKey = SdkConfig.appKey;
        commonPost(model,new HttpRequest("https://api.fonts.example/fontstore/app/sdk/getfontlistbyappkey"),callback, FontsList.class);

    }
    /**
     * Same page and size clamping as getOpenPlatformFontListAll. The label ids travel as one
     * comma-joined string, so {"3","7"} is sent as "3,7" and a null array as "".
     */
    public void getOpenPlatformFontListByLabels (int page, int size, String[] labelIds,
                                                 final FontHttpCallback<FontsList> callback) {
        if (callback == null) return;

        page = page<1?1:page;
        page--;
        if(size <1){
            size =1;
        }else if(size > 20){
            size = 20;
        }
        ModelOpenplatformFontListLabelsReq model = new ModelOpenplatformFontListLabelsReq();

        model.pageNumber = ""+page;
        model.pageSize = ""+size;
        model.searchMap.appKey = SdkConfig.appKey;
        model.searchMap.labelId = joinComma(labelIds);
        commonPost(model,new HttpRequest("https://api.fonts.example/fontstore/app/sdk/getfontlistbylabel"),callback, FontsList.class);

    }

    /**
     * Only the page is set. Page size is left at whatever BaseModelReqOpen holds by default.
     */
    public void getOpenRecomendList(int page, final FontHttpCallback<ModelRecomendList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenRecomendList||");
        BaseModelReqOpen baseReq = new BaseModelReqOpen();
        baseReq.pageNumber = toPageIndex(page);
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/recommend/getrecommendpage"), callback, ModelRecomendList.class);
    }

    /**
     * init component with default configuraiton
     * @param ctx
     */
    public void initWithDefaultConfig(Context ctx) {
        // Uses a DownloadConfig built with its default values, so its thread counts must pass the
        // same check init applies.
        DownloadConfig config = new DownloadConfig();
        init(ctx, config);
    }

    /**
     * init component
     * @param ctx
     * @param config
     */
    public void init(Context ctx,DownloadConfig config) {
        // Must run before any request or download method, because executor, recordStore and both
        // dispatchers stay null until here.
        Logger.d(TAG,"init|");
        if (config.getThreadNum() > config.getMaxThreadNum()) {
            throw new IllegalArgumentException("thread num must < max thread num");
        }
        appContext = ctx;
        // Adds the app key as a subdirectory only once. A directory ending in "fonts/" with key
        // "k1" becomes "fonts/k1/", and a second init sees the suffix and leaves it alone. For the
        // key to be included, setAppKey must be called before init.
        if (!SdkConfig.downloadDir.endsWith(SdkConfig.appKey +"/")) {
            SdkConfig.downloadDir += SdkConfig.appKey +"/";
        }
        this.config = config;
        this.recordStore = DownloadRecordStore.getInstance(ctx);
        // One pool serves HTTP tasks, download tasks and the local-font listing. It is sized three
        // threads above the configured maximum download threads.
        this.executor = Executors.newFixedThreadPool(this.config.getMaxThreadNum()+3);
        // dispatcher carries download progress callbacks and uiDispatcher carries HTTP and
        // local-font results. Both post to the main thread.
        this.dispatcher = new MainThreadExecutor(new Handler(Looper.getMainLooper()));
        this.uiDispatcher = new MainThreadExecutor(new Handler(Looper.getMainLooper()));
    }

    /**
     * Writes the static SdkConfig value that request headers and request models read when they are
     * built, so it only affects calls made after it.
     */
    public void setAppKey(String key) {
        SdkConfig.appKey = key;
    }
    /**
     * get open platform theme detailList
     */
    public void getThemeDetailFonts(String subjectId,int page,int rowNum,final FontHttpCallback<ModelThemeDtailFontList> callback){
        if (callback == null) return;

        // Only a negative row count falls back to 10; zero is sent unchanged.
        if(rowNum <0 )rowNum =10;
        ModelThemeDetailReq model = new ModelThemeDetailReq();
        model.pageNumber = toPageIndex(page);
        model.searchMap.subjectId = subjectId;
        model.pageSize = rowNum;

        commonPost(model,new HttpRequest("https://api.fonts.example/fontstore/subject/getfontlist"),callback, ModelThemeDtailFontList.class);

    }

    /**
     *获取开放平台字体系列孩子列表
     * @param fontSeriesId
     * @param page
     * @param fontCode
     * @param fontMode
     * @param formater
     * @param level
     * @param thickness
     * @param callback
     */
    public void getOpenFontSeriesChild(String fontSeriesId, int page, String fontCode,
                                       String fontMode, String formater,
                                       String level, String thickness,
                                       final FontHttpCallback<ModelSeriesFontChildList> callback) {
        // Series id and type "0" are always sent. Each optional filter is copied only when it is
        // non-empty, so an empty filter argument leaves that model field at its default.
        if (callback == null) return;
        Logger.d(TAG,"getOpenFontSeriesChild||");
        ModelSeriesFontChildListReq baseReq = new ModelSeriesFontChildListReq();
        baseReq.pageNumber = toPageIndex(page);
        baseReq.searchMap.seriesId = fontSeriesId;
        baseReq.searchMap.type = "0";
        if(!TextUtils.isEmpty(fontCode))baseReq.searchMap.fontCode = fontCode;
        if(!TextUtils.isEmpty(fontMode))baseReq.searchMap.fontMode = fontMode;
        if(!TextUtils.isEmpty(formater))baseReq.searchMap.formater = formater;
        if(!TextUtils.isEmpty(level))baseReq.searchMap.level = level;
        if(!TextUtils.isEmpty(thickness))baseReq.searchMap.thickness = thickness;
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/fontseries/getfontlist"), callback,ModelSeriesFontChildList.class);

    }
    /**
     *  获取字体系列
     * @param title
     * @param page
     * @param callback
     */
    public void searchFontSeriesList(String title, int page,
                                     FontHttpCallback<ModelSeriesFontList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"doOpenSearchFontSeriesList||");
        ModelSeriesFontReq baseReq = new ModelSeriesFontReq();
        baseReq.pageNumber = toPageIndex(page);
        // The title is sent as the search string. Unlike getOpenFontSeriesList, platType is not
        // set here.
        baseReq.searchMap.searchStr = title;
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/getserieslist"), callback,ModelSeriesFontList.class);
    }

    /**
     * 统计字体下载得分
     * @param fontId
     * @param versionCode
     * @param callback
     */
    public void recordFontDownload(String fontId,String versionCode,
                                   final FontHttpCallback<BaseModelPrase>  callback) {
        if (callback == null)return;
        Logger.d(TAG,"onFontDownload||");
        // The caller's versionCode is sent in the versionId field of the request.
        ModelFontDownloadReq model = new ModelFontDownloadReq();
        model.fontId = fontId;
        model.versionId = versionCode;
        commonPost(model,new HttpRequest("https://api.fonts.example/fontstore/download/addStaticsNum"),callback, BaseModelPrase.class);
    }


    /**
     * Called by a download task when it ends. The entry is removed first so startNext does not
     * pick the finished task again, then the oldest remaining entry is started if idle. This
     * method is synchronized, while the other methods that change the map are not.
     */
    @Override
    public synchronized void onDestroyed(String key, Downloader downloader) {
        Logger.d("onDestroyedD", "key|" + key+"|downloader|"+downloader.toString());
        if (downloaders.containsKey(key)) {
            downloaders.remove(key);
        }
        startNext();
        Logger.d("onDestroyedD", "onDestroyed|-----|");
    }

    /**
     * 通过APPkey和bundleId获取管理员认证
     * @param appKey
     * @param callback
     */
    public void verifyAppKey(String appKey, final FontHttpCallback<Result> callback) {
        // The request fields are filled from SdkConfig.appKey and SdkConfig.bundleId. The appKey
        // argument appears only in the log line.
        Logger.d(TAG,"getUserStatusByAppkey|appKey|"+appKey);
        ModelOpenplatformCheckAppKey model = new ModelOpenplatformCheckAppKey();
        model.parMap.appKey = SdkConfig.appKey;
        model.parMap.bundleId = SdkConfig.bundleId;

        commonPost(model, new HttpRequest("http://api.fonts.example/fontstore/app/sdk/verifyAppkeyAndbundleId"), callback,Result.class);
    }

    /**
     * pause font download task
     * @param font
     */
    public void pauseDownload(Font font) {
        // A null font is ignored. Only a running downloader is paused, but the entry is removed
        // either way. A later download call for the same font therefore creates a new
        // FontDownloadTask, which can resume from the segments kept in recordStore. The queue then
        // advances through startNext.
        if (font == null)return;
        String tag = requireTag(font.getFontId());
        if (downloaders.containsKey(tag)) {
            Downloader downloader = downloaders.get(tag);
            Logger.d("downloadQ", "pause|isRunning|" + downloader.toString());
            if (downloader != null) {
                Logger.d("downloadQ", "pause|isRunning|" +downloader.isRunning());
                if (downloader.isRunning()) {
                    downloader.pause();
                }
            }
            downloaders.remove(tag);

        }
        startNext();
    }

    /**
     * start download task
     * @param font
     * @param callBack
     */
    public void download(final Font font, FontDownloadCallback callBack) {
        // With no callback there is nothing to report to, so the call returns silently. A null
        // font is reported through onFailed.
        if (callBack == null) {
            Logger.e("downloadQ", "download|font|" +  "   callBak  is Null");
            return;
        }
        if (font == null) {
            Logger.e("downloadQ", "download|font|" +  "   font  is Null");
            callBack.onFailed(new Exception("font is null"));
            return;
        }
        Logger.d("downloadQ", "download|font|" + font.toString());
        String tag = requireTag(font.getFontId());
        // If the font id is already in the map, the call does nothing and the new callback is
        // never invoked.
        if(isNotDownloading(tag)) {
            // Falls back to the TTF URL when the font has no general download URL. If both are
            // empty, the download fails through the callback before any task exists.
            if (TextUtils.isEmpty(font.getFontDownloadUrl())){ font.setFontDownloadUrl(font.fontTTFDownUrl);}
            Logger.d("downloadQ", "download|getFontDownloadUrl|"+font.getFontDownloadUrl());
            if (TextUtils.isEmpty(font.getFontDownloadUrl())){callBack.onFailed(new Exception("font download url is null!"));return;}
            // Wraps the caller's callback with the main-thread dispatcher, so progress and
            // completion reach the caller on the UI thread.
            DownloadCallbackWrapper callback = new DownloadCallbackWrapper(dispatcher, callBack);
            Downloader downloader = new FontDownloadTask(font, FileUtils2.getDir(SdkConfig.downloadDir), appContext, callback, executor,
                    recordStore,tag, config,this);
            // The task is registered before start, so a destroyed report that arrives during or
            // after start finds the entry to remove and advance from.
            downloaders.put(tag,downloader);
            downloader.start();
        }
    }

    /**
     *get open font label list
     * @param callback
     */
    public void getOpenFontLabelList( final FontHttpCallback<FontLabelList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getAllFontLabelList||");
        ModelOpenplatformLabelsReq model = new ModelOpenplatformLabelsReq();

        model.parMap.appKey = SdkConfig.appKey;
        commonPost(model, new HttpRequest("https://api.fonts.example/fontstore/app/sdk/getlabellistbyappkey"), callback, FontLabelList.class);

    }

    /**
     * After init, the returned path includes the app-key subdirectory.
     */
    public String getDownloadDir() {
        return SdkConfig.downloadDir;
    }

    /**
     * Same clamping as getOpenPlatformFontListWithTel: pageNum 0 or 1 gives 0, and a pageSize
     * below 1 becomes 10. This model takes ints rather than strings, and the number goes in the
     * phone field.
     */
    public void getOpenPlatformFontListByTel (int pageNum, int pageSize, String mobile,
            final FontHttpCallback<FontsList> callback) {

        if (callback == null) return;
        Logger.d(TAG,"getOpenPlatformFontListByTel||");
        pageNum = pageNum<1?1:pageNum;
        pageNum--;
        pageSize = pageSize<1?10:pageSize;
        ModelFontListTelReq model = new ModelFontListTelReq();
        model.pageNumber = pageNum;
        model.pageSize = pageSize;
        model.searchMap.phone = mobile;
        model.searchMap.appKey = SdkConfig.appKey;

        commonPost(model,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/getmyfont"),callback, FontsList.class);
    }
    /**
     * 获取开放平台全家字体列表
     * @param page
     * @param callback
     */
    public void getOpenAllFontList( int page, int size,
                                 FontHttpCallback<ModelAllFontList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenAllFontList||");
        // Only a negative size falls back to 10.
        if(size <0 )size =10;
        BaseModelReqOpen baseReq = new BaseModelReqOpen();
        baseReq.pageNumber = toPageIndex(page);
        baseReq.pageSize = size;
        commonPost(baseReq,new HttpRequest().setUri("https://api.fonts.example/fontstore/fontlabel/getnewlist"), callback,ModelAllFontList.class);
    }


    public void getOpenFontSeriesList(int page,
                                      FontHttpCallback<ModelSeriesFontList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenFontSeriesList||");
        ModelSeriesFontReq baseReq = new ModelSeriesFontReq();
        baseReq.pageNumber = toPageIndex(page);
        // An empty search string with platType "0" requests the series list unfiltered by title.
        baseReq.searchMap.searchStr = "";
        baseReq.searchMap.platType = "0";
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/getserieslist"), callback,ModelSeriesFontList.class);
    }

    /**
     * An empty path is ignored, and a path whose directory does not exist leaves the setting
     * unchanged. The path is stored as given. Called before init, it gets the app-key suffix
     * appended by init; called after init, it does not.
     */
    public void setDownloadDir(String downloadDirPath) {
        if (TextUtils.isEmpty(downloadDirPath))return;
        File file = FileUtils2.getDir(downloadDirPath);
        if (file !=null && file.exists()){
            SdkConfig.downloadDir = downloadDirPath;
        }
        Logger.d(TAG,"setFoldFonts|mDownloadDir|"+downloadDirPath);
    }

    /**
     * 搜索全家字体
     * @param title
     * @param page
     * @param size
     * @param callback
     */
    public void searchFontList(String title, int page,
                                     int size, FontHttpCallback<ModelSearch> callback) {
        if (callback == null) return;
        Logger.d(TAG,"doOpenSearchFontList||");
        // Only a negative size falls back to 10. platType "0" is sent as in the series queries.
        if(size <0 )size =10;
        ModelSearchReq baseReq = new ModelSearchReq();
        baseReq.pageNumber = toPageIndex(page);
        baseReq.searchMap.searchStr = title;
        baseReq.searchMap.platType = "0";
        baseReq.pageSize = size;
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/search"), callback,ModelSearch.class);
    }

    /**
     * get font detail
     * @param fontId
     * @param callback
     */
    public void getFontDetail(String fontId, final FontHttpCallback<ModelFontDetail> callback) {
        // Only the font id is sent.
        if (callback == null) return;
        Logger.d(TAG,"getFontDetail||");
        ModelFontDetailReq  baseReq = new ModelFontDetailReq();
        baseReq.searchMap.fontId = fontId;
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/getfontdetail"), callback,ModelFontDetail.class);
    }

    /**
     * cancel font download task
     * @param font
     */
    public void cancelDownload(Font font) {
        // Unlike cancelAllDownloads, this cancels the downloader whether or not it is running. The
        // entry is then removed and the next queued downloader is started.
        if(font == null) return;
        String key = requireTag(font.getFontId());
        if (downloaders.containsKey(key)) {
            Downloader downloader = downloaders.get(key);
            if (downloader != null){
                downloader.cancel();
            }
            downloaders.remove(key);
        }
        startNext();
    }

    /**
     * get local fonts
     * @param callback
     */
    public void getLocalFonts(FontHttpCallback<ArrayList<Font>> callback) {
        // Unlike the query methods, there is no null check on the callback. LocalFontsDispatcher
        // reads recordStore on the executor, and the list comes back on the main thread.
        Logger.d(TAG,"getLocalFonts||");
        ResultDispatcher resultDispatcher = new ResultDispatcher(uiDispatcher,callback);
        LocalFontsDispatcher dispather = new LocalFontsDispatcher(recordStore,resultDispatcher,executor,null,config);
        dispather.start();
    }

    /**
     *  get download font task info
     * @param font
     * @return
     */
    public DownloadInfo getDownloadInfo(Font font) {
        // The font must not be null, since its id is read directly. Progress is rebuilt from the
        // stored segments by summing finished bytes and segment spans (end minus start). For
        // example, segments [0,500) with 200 finished and [500,1000) with 300 finished give length
        // 1000, finished 500 and progress 50. Multiplying by 100L keeps the product in long
        // arithmetic, so finished counts above about 21 million bytes do not overflow int before
        // the division. With no segments recorded the method returns null.
        String key = requireTag(font.getFontId());
        List<DownloadSegment> segments = recordStore.getSegments(key);
        if (!segments.isEmpty()) {
            int totalLength = 0,totalFinished = 0;
            int percent = 0;
            for (DownloadSegment dr : segments) {
                totalFinished += dr.getFinished();
                totalLength += (dr.getEnd() - dr.getStart());
            }
            percent = (int) ((totalFinished * 100L) / totalLength);
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setFinished(totalFinished);
            downloadInfo.setLength(totalLength);
            downloadInfo.setProgress(percent);
            return downloadInfo;
        } else {
            /*download task is not started*/
            return null;
        }
    }

    /**
     * pause all download tasks
     */
    public void pauseAllDownloads() {
        // Pauses every running downloader, then empties the map. No startNext follows, so idle
        // queued entries are dropped rather than started.
        for (Downloader downloader : downloaders.values()) {
            if (downloader != null) {
                if (downloader.isRunning()) {
                    downloader.pause();
                }
            }
        }
        downloaders.clear();
    }

    /**
     * Only a negative size falls back to 10.
     */
    public void getOpenThemeList(int page, int size, final FontHttpCallback<ModelThemeList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenThemeList||");
        if(size <0 )size =10;
        BaseModelReqOpen baseReq = new BaseModelReqOpen();
        baseReq.pageNumber = toPageIndex(page);
        baseReq.pageSize = size;
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/subject/getlist"),callback,ModelThemeList.class);
    }

    /**
     * Sends only the subject id and fetches the theme's header, while getThemeDetailFonts pages
     * through its fonts.
     */
    public void getOpenThemeDetail(String subjectId, FontHttpCallback<ModelThemeDetail> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenThemeDetail||");
        ModelThemeDetailReq baseReq = new ModelThemeDetailReq();
        baseReq.searchMap.subjectId = subjectId;
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/subject/getheader"), callback,ModelThemeDetail.class);

    }

    /**
     * Sends a default BaseModelReqOpen with no page or size set.
     */
    public void getOpenFontRankList(FontHttpCallback<ModelRankProductList> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenFontRankList||");
        BaseModelReqOpen baseReq = new BaseModelReqOpen();
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontlabel/getdownloads"), callback, ModelRankProductList.class);
    }

    /**
     * Only running downloaders are cancelled. Idle queued entries are simply dropped when the map
     * is cleared, and nothing new is started.
     */
    public void cancelAllDownloads() {

        for (Downloader downloader : downloaders.values()) {
            if (downloader != null) {
                if (downloader.isRunning()) {
                    downloader.cancel();
                }
            }
        }
        downloaders.clear();
    }

    /**
     * Sends the series id with type "0", and parses the available filter attributes into
     * ModelFilter.
     */
    public void getOpenFontSeriesFilter(String seriesId,
                                               FontHttpCallback<ModelFilter> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenFontSeriesFilter||");
        ModelSeriesFontDetailReq baseReq = new ModelSeriesFontDetailReq();
        baseReq.searchMap.seriesId = seriesId;
        baseReq.searchMap.type = "0";
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/fontdetail/getattributes"), callback,ModelFilter.class);
    }


    /**
     * Sends a default BaseModelReqOpen and parses the banner list into ModelBanner.
     */
    public void getOpenRecomendBanner( FontHttpCallback<ModelBanner> callback) {
        if (callback == null) return;
        Logger.d(TAG,"getOpenRecomendBanner||");
        BaseModelReqOpen baseReq = new BaseModelReqOpen();
        commonPost(baseReq,new HttpRequest("https://api.fonts.example/fontstore/recommend/getbannerlist"), callback, ModelBanner.class);
    }

}
