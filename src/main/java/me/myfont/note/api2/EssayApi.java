/*
 * Wraps the essay and note server endpoints. Each method builds xUtils RequestParams, either as
 * query/form parameters or as a hand-built JSON body, sends them through RequestHelper, and turns
 * the ResultInfo parsed from the reply into a callback call or a return value. Instances come from
 * a lazily created singleton. uploadPicture, createEssay and saveNote use postSync and read a
 * local holder right after the call, so the callback must already have run by then; the other
 * requests report through the nested callback interfaces. Short and long essays share
 * buildPublishParams, which branches on the "LE" type, and saveNote decodes the background ids
 * that getNotepaperBgs creates.
 */
package me.myfont.note.api2;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.EssayLabel;
import me.myfont.note.model.EssayLabelGroup;
import me.myfont.note.model.LongTemplate;
import me.myfont.note.model.Note;
import me.myfont.note.model.NoteRelation;
import me.myfont.note.model.NoteSection;
import me.myfont.note.model.PageList;
import me.myfont.note.model.PageModule;
import me.myfont.note.model.ResultInfo;
import me.myfont.note.model.Sticker;
import me.myfont.note.model.TabPage;
import me.myfont.note.model.TemplateBaseInfo;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.model.UploadPicture;
import me.myfont.note.model.User;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.Logger;
import me.myfont.note.util.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class EssayApi {
    /**
     * Monitor used for the inner check when the single instance is created.
     */
    private static final Object lock = new Object();
    private static EssayApi instance;

    private EssayApi() {
    }

    /**
     * The method is synchronized on the class, and the instance is also created under lock after a
     * second null check. The first call creates the instance and every later call returns that
     * same object.
     */
    public static synchronized EssayApi getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EssayApi();
                }
            }
        }
        return instance;
    }

    /**
     * 上传图片(同步请求)
     */
    public UploadPicture uploadPicture(String path) {
        // Holder that the callback fills. It is returned to the caller, who checks its success
        // flag rather than relying on an exception.
        final UploadPicture picture = new UploadPicture();
        RequestParams params = new RequestParams(ApiUrls.uploadPictureUrl);
        params.addParameter("appType", "0");
        // The file goes in the request body under the "pic" field, while appType is sent as an
        // ordinary parameter.
        params.addBodyParameter("pic", new File(path));
        RequestHelper.getInstance().postSync(params, new ResultCallback() {
            @Override
            public void onSucceed(String s) {
                ResultInfo<UploadPicture> ri = new ResultInfo<>(s, UploadPicture.class);
                // Success requires both a successful ResultInfo and non-null data. Only then are
                // the original, thumbnail, name, type and size fields copied from the server's
                // object into the returned holder.
                if (ri.isSuccess()) {
                    UploadPicture info = ri.getData();
                    if (info != null) {
                        picture.setSuccess(true);
                        picture.setOriginal(info.getOriginal());
                        picture.setThumbnail(info.getThumbnail());
                        picture.setPictureName(info.getPictureName());
                        picture.setPictureType(info.getPictureType());
                        picture.setWidth(info.getWidth());
                        picture.setHeight(info.getHeight());
                    } else {
                        picture.setSuccess(false);
                    }
                } else {
                    picture.setSuccess(false);
                }
            }

            @Override
            public void onFailed(String s, int i) {
                // The error text and code are dropped, and the caller only sees isSuccess() return
                // false.
                picture.setSuccess(false);
            }
        });
        return picture;
    }


    /**
     * 同步发布作文
     *
     * @param isDraft 是否保存为草稿
     */
    public boolean createEssay(Article article, boolean isDraft) {
        // A list is used because an anonymous callback cannot assign a local variable. Java
        // requires captured locals to be effectively final, so the callback adds its outcome to
        // this list instead.
        final ArrayList<Boolean> results = new ArrayList<>();
        RequestParams params = buildPublishParams(article, isDraft);
        RequestHelper.getInstance().postSync(params, new ResultCallback() {
            @Override
            public void onSucceed(String s) {
                // The reply data is read as a plain string map, so only the "essayId" and "h5Link"
                // entries are picked out below.
                ResultInfo<Map<String, String>> ri = new ResultInfo<>(s, new TypeToken<Map<String, String>>() {
                }.getType());
                if (ri.isSuccess()) {
                    // A fallback id of the current millisecond count, as a string, is set first.
                    // It is replaced only when the data map is non-empty. If the map is non-empty
                    // but lacks "essayId", Map.get returns null and the id becomes null.
                    article.setEssayId("" + System.currentTimeMillis());
                    Map<String, String> info = ri.getData();
                    if (info != null && info.size() > 0) {
                        article.setEssayId(info.get("essayId"));
                        article.setH5Link(info.get("h5Link"));
                    }
                    results.add(true);
                } else {
                    results.add(false);
                }
            }

            @Override
            public void onFailed(String s, int i) {
                results.add(false);
            }
        });
        // This reads the single entry a callback added during postSync. If neither callback ran
        // before postSync returned, the list is empty and get(0) throws IndexOutOfBoundsException.
        return results.get(0);
    }

    /**
     * 发布作文
     */
    public void publishArticle(Article article, boolean isDraft, final PublishCallback callback) {
        // Same request as createEssay, but sent asynchronously. The reply here only decides
        // success; no essay id or link is written back to the article.
        RequestParams params = buildPublishParams(article, isDraft);//发布
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String s) {
                // The data type is ignored. Only the success flag is checked, and a server-side
                // rejection is reported with the fixed message instead of the server's own text.
                ResultInfo<Object> ri = new ResultInfo<>(s);
                if (ri.isSuccess()) {
                    callback.onResult(true);
                } else {
                    callback.onFailure("发布失败");
                }
            }

            @Override
            public void onFailed(String s, int i) {
                callback.onFailure(s);
            }
        });
    }

    /**
     * @param isDraft 发布为草稿
     */
    @NonNull
    private RequestParams buildPublishParams(Article article, boolean isDraft) {
        // The current user must not be null, because both JSON builders call user.getUserId()
        // without a check.
        User user = NoteApplication.getInstance().getCurrentUser();
        String url;
        JSONObject json;
        // Only the exact string "LE" selects the long-essay URL and builder. Any other value,
        // including null, goes down the short-essay path.
        if ("LE".equals(article.getEssayType())) {//长篇
            url = ApiUrls.editLongEssayUrl;
            json = longEssayJson(article, user, isDraft);
        } else {//短篇
            url = ApiUrls.editPageEssayUrl;
            json = shortEssayJson(article, user, isDraft);
        }
        RequestParams params = new RequestParams(url);
        // The body is raw JSON, not form fields, so the Content-Type header must match the
        // setBodyContent payload.
        params.addHeader("Content-Type", "application/json");
        String jsonStr = json.toString();
        params.setBodyContent(jsonStr);
        // The full request body is written to the error log on every publish.
        Logger.error("cyl", "publishArticle:" + jsonStr);
        return params;
    }

    /**
     * 短篇JSON
     */
    private JSONObject shortEssayJson(Article article, User user, boolean isDraft) {
        JSONObject json = new JSONObject();
        try {
            // essayId is left out when it is null or empty and sent only when the article already
            // has one.
            if (!TextUtils.isEmpty(article.getEssayId())) {
                json.put("essayId", article.getEssayId());
            }

            json.put("essayHomeUrl", article.getEssayHomeUrl());
            json.put("essayBackUrl", article.getEssayBackUrl());
            json.put("essayHbId", article.getEssayHbId());
            json.put("essayUrl", article.getEssayUrl());
            json.put("isDrafts", isDraft ? 1 : 0);//是否为草稿:1/0
            // The thumbnail field is filled with the same essayUrl value, not a separate
            // thumbnail.
            json.put("essayThum", article.getEssayUrl());
            json.put("essayTitle", article.getEssayTitle());//主题
            json.put("essayType", "PE");//作文类型:PE/LE
            json.put("userId", user.getUserId());//用户id
            json.put("templateId", article.getTemplateId());//模板id
            json.put("templateType", "PT");//模板类型LT/PT (此处为PT)
            json.put("fontId", article.getFontId());
            // A music id equal to "-9999" is not sent. Any other value, including null, is passed
            // to put.
            if (!("-9999".equals(article.getMusicId()))) {
                json.put("musicId", article.getMusicId());//musicId
            }
            // The version field carries the template id, not a separate version number.
            json.put("version", article.getTemplateId());//传模板的id
            json.put("isPublic", article.getIsPublic());
            json.put("isTg", article.getIsTg());
            json.put("isSm", article.getIsSm());

            // getPageTemplate() must return non-null, because it is dereferenced for every field
            // below.
            JSONObject pageTemplateJson = new JSONObject();
            pageTemplateJson.put("fontId", article.getPageTemplate().getFontId());//字体Id
            pageTemplateJson.put("musicId", article.getPageTemplate().getMusicId());//musicId
            pageTemplateJson.put("templateName", article.getPageTemplate().getTemplateName());//模板名
            pageTemplateJson.put("templateThum", article.getPageTemplate().getTemplateThum());
            pageTemplateJson.put("templateType", article.getPageTemplate().getTemplateType());
            pageTemplateJson.put("templateUrl", article.getPageTemplate().getTemplateUrl());
            pageTemplateJson.put("titleThum", article.getPageTemplate().getTitleThum());
            pageTemplateJson.put("titleUrl", article.getPageTemplate().getTitleUrl());

            JSONArray pageTemplateArray = new JSONArray();
            Logger.error("aaa", ":" + article.getPageTemplate());
            ArrayList<TabPage> tabPages = article.getPageTemplate().getTabPageList();
            // getTabPageList() must be non-null, since size() is called on it directly. Null
            // entries inside the list are skipped and do not appear in the array.
            if (tabPages.size() > 0) {
                for (TabPage tabPage : tabPages) {
                    if (tabPage != null) {
                        JSONObject tabPageJson = new JSONObject();
                        tabPageJson.put("backThum", tabPage.getBackThum());
                        tabPageJson.put("backUrl", tabPage.getBackUrl());
                        tabPageJson.put("isHome", tabPage.getIsHome());
                        tabPageJson.put("pageCartoon", tabPage.getPageCartoon());
                        tabPageJson.put("version", tabPage.getVersion());

                        // The page object is added to the array before moduleList is put on it.
                        // JSONArray.put stores the object reference, so the later put still shows
                        // up in the serialized array.
                        pageTemplateArray.put(tabPageJson);
                        // 每个非空组件只传一个空对象
                        JSONArray moduleListArray = new JSONArray();
                        List<PageModule> moduleList = tabPage.getModuleList();
                        // A null module list leaves out the "moduleList" key entirely, while an
                        // empty list produces an empty array. For example, three non-null modules
                        // plus one null become three empty objects.
                        if (moduleList != null) {
                            for (PageModule pageModule : moduleList) {
                                if (pageModule != null) {
                                    JSONObject pageModuleJson = new JSONObject();
                                    moduleListArray.put(pageModuleJson);
                                }
                            }
                            tabPageJson.put("moduleList", moduleListArray);
                        }
                    }
                }
            }
            // tabPageList is always sent, as an empty array when there were no pages.
            pageTemplateJson.put("tabPageList", pageTemplateArray);
            json.put("pageTemplate", pageTemplateJson);
            JSONArray array = new JSONArray();
            //  词条列表
            ArrayList<EssayLabelGroup> labelGroups = article.getLabelGroupList();
            // labelGroupList is sent only when there is at least one group. A group whose label
            // list is null or empty gets no "labelList" key, but the group itself is still
            // included with its id and name.
            if (labelGroups != null && labelGroups.size() > 0) {
                for (EssayLabelGroup labelGroup : labelGroups) {
                    JSONObject groupJson = new JSONObject();
                    groupJson.put("labelGroupId", labelGroup.getLabelGroupId());
                    groupJson.put("labelGroupName", labelGroup.getLabelGroupName());
                    JSONArray array2 = new JSONArray();
                    ArrayList<EssayLabel> labels = labelGroup.getLabelList();
                    if (labels != null && labels.size() > 0) {
                        for (EssayLabel label : labels) {
                            JSONObject labelJson = new JSONObject();
                            labelJson.put("labelId", label.getLabelId());
                            labelJson.put("labelName", label.getLabelName());
                            array2.put(labelJson);
                        }
                        groupJson.put("labelList", array2);
                    }
                    array.put(groupJson);
                }
                json.put("labelGroupList", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 长篇JSON
     */
    private JSONObject longEssayJson(Article article, User user, boolean isDraft) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(article.getEssayId())) {
                json.put("essayId", article.getEssayId());
            }
            // This mirrors shortEssayJson for the top-level fields, but uses type "LE" and "LT"
            // and sends no pageTemplate.
            json.put("isDrafts", isDraft ? 1 : 0);
            json.put("essayHomeUrl", article.getEssayHomeUrl());
            json.put("essayBackUrl", article.getEssayBackUrl());
            json.put("essayHbId", article.getEssayHbId());
            json.put("essayUrl", article.getEssayUrl());
            json.put("essayThum", article.getEssayUrl());
            json.put("essayTitle", article.getEssayTitle());//主题
            json.put("essayType", "LE");//作文类型:PE/LE
            json.put("userId", user.getUserId());//用户id
            json.put("templateId", article.getTemplateId());//模板id
            json.put("templateType", "LT");//模板类型LT/PT (此处为LT)
            json.put("fontId", article.getFontId());//全局的字体

            if (!("-9999".equals(article.getMusicId()))) {
                json.put("musicId", article.getMusicId());//musicId
            }
            json.put("version", article.getTemplateId());//传模板的id
            json.put("isPublic", article.getIsPublic());
            json.put("isTg", article.getIsTg());
            json.put("isSm", article.getIsSm());
            // getLongTemplate() must be non-null. The template is serialized only when isChange()
            // is true, so an unchanged template adds no "longTemplate" key.
            LongTemplate lt = article.getLongTemplate();
            if (lt.isChange()) {//修改了模板才传模板内容
                Gson gson = new Gson();
                // Gson serializes the whole LongTemplate to a string, which is then parsed back
                // into a JSONObject. This makes it nest as an object rather than as a quoted
                // string.
                String longTemp = gson.toJson(lt);
                JSONObject longTempJson = new JSONObject(longTemp);
                json.put("longTemplate", longTempJson);
            }

            //---------------------长篇文案---------------------------
            JSONArray copy = new JSONArray();
            ArrayList<EssayCopy> copyInfos = article.getEssayCopyList();
            if (copyInfos != null && copyInfos.size() > 0) {
                for (EssayCopy info : copyInfos) {
                    // Only entries whose defaultSectionType is 0 are sent. If every entry is
                    // skipped, a non-empty input list still produces an empty essayCopyList array.
                    if (info.getDefaultSectionType() != 0) continue;//跳过默认组件
                    JSONObject copyJson = new JSONObject();
                    copyJson.put("copyInfo", info.getCopyInfo());
                    copyJson.put("copyUrl", info.getCopyUrl());
                    copyJson.put("copyThum", info.getCopyThum());
                    // The stored font size is doubled for the server. For example, 14 becomes
                    // 28.0.
                    copyJson.put("fontSize", info.getFontSize() * 2.0F);
                    copyJson.put("alignType", info.getAlignType());
                    copyJson.put("fontColor", info.getFontColor());
                    copyJson.put("isBold", info.getIsBold());//是否加粗
                    copyJson.put("isItalic", info.getIsItalic());//是否倾斜
                    copyJson.put("isUnderline", info.getIsUnderline());//是否下划线
                    copy.put(copyJson);
                }
                json.put("essayCopyList", copy);
            }
            JSONArray array = new JSONArray();
            //  词条列表
            ArrayList<EssayLabelGroup> labelGroups = article.getLabelGroupList();
            if (labelGroups != null && labelGroups.size() > 0) {
                for (EssayLabelGroup labelGroup : labelGroups) {
                    JSONObject groupJson = new JSONObject();
                    groupJson.put("labelGroupId", labelGroup.getLabelGroupId());
                    groupJson.put("labelGroupName", labelGroup.getLabelGroupName());
                    JSONArray array2 = new JSONArray();
                    ArrayList<EssayLabel> labels = labelGroup.getLabelList();
                    if (labels != null && labels.size() > 0) {
                        for (EssayLabel label : labels) {
                            JSONObject labelJson = new JSONObject();
                            labelJson.put("labelId", label.getLabelId());
                            labelJson.put("labelName", label.getLabelName());
                            array2.put(labelJson);
                        }
                        groupJson.put("labelList", array2);
                    }
                    array.put(groupJson);
                }
                json.put("labelGroupList", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 加载模板详情
     *
     * @param article 作文
     */
    public void loadTemplate(final Article article, final ArticleCallback callback) {
        // The template id is sent as a parameter. userId is added only for a logged-in user, so
        // anonymous requests go without it.
        RequestParams params = new RequestParams(ApiUrls.getTemplateByIdUrl);
        params.addParameter("appType", "0");
        params.addParameter("templateId", article.getTemplateId());
        User user = NoteApplication.getInstance().getCurrentUser();
        if (user != null && user.isLogin()) {
            params.addParameter("userId", user.getUserId());
        }

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String json) {
                // This starts as a blank Article. In the "LE" branch the caller's article is
                // filled in place and this blank object is still passed to onSuccess, so
                // long-template callers must read the article they passed in.
                Article result = new Article();
                if ("LE".equals(article.getEssayType())) {
                    ResultInfo<LongTemplate> ri = new ResultInfo<>(json, LongTemplate.class);
                    if (ri.isSuccess()) {
                        LongTemplate resultLongTemplate=  ri.getData();
                        // For long templates, the returned data is assumed non-null once
                        // isSuccess() is true, and so is its TemplateBaseInfo. Both are
                        // dereferenced without checks.
                        article.setTemplateId(resultLongTemplate.getTemplateId());
                        article.setLongTemplate(resultLongTemplate);
                        TemplateBaseInfo info = resultLongTemplate.getTemplateBaseInfo();
                        article.setMusicName(info.getMusicName());
                        article.setMusicLink(info.getMusicLink());
                        article.setMusicId(info.getMusicId());
                        // The essay copy list is replaced with a new empty list, discarding any
                        // copies the article held before.
                        ArrayList<EssayCopy> copyList = new ArrayList<>();
                        article.setEssayCopyList(copyList);
                        article.setTitleId(info.getTitleId());
                        article.setTitleLink(info.getTitleLink());
                        article.setLabelGroupList(resultLongTemplate.getLabelGroupList());
                    } else {
                        callback.onFailure(ri.getMessage());
                        return;
                    }
                } else {
                    ResultInfo<Article> ri = new ResultInfo<>(json, Article.class);
                    if (!ri.isSuccess()) {
                        callback.onFailure(ri.getMessage());
                        return;
                    }
                    // For short templates a successful reply with null data still calls onSuccess,
                    // with the blank Article.
                    if (ri.getData() != null) {
                        result = ri.getData();
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(String msg, int code) {
                callback.onFailure(msg);
            }


        });
    }
    /**
     * Receives the outcome of loadTemplate. onFailure gets either the server message or the
     * transport error text.
     */
    public interface ArticleCallback {
        void onSuccess(Article article);

        void onFailure(String msg);
    }


    /**
     * 获取背景列表
     */
    public void loadTemplateBgs(boolean isNoteId, long labelGroupId, int pageNum, final TemplateBgListCallback callback) {
        // isNoteId picks both the endpoint and the request format. true sends a JSON body with the
        // label group inside paramMap. false sends the same values as plain parameters, without
        // appType or version.
        RequestParams params = new RequestParams(isNoteId ?
                ApiUrls.getNoteBgByLabelGroupUrl : ApiUrls.getBgByLabelGroupUrl);
        if (isNoteId) {
            params.addHeader("Content-Type", "application/json");
            JSONObject json = new JSONObject();
            JSONObject info = new JSONObject();
            try {
                json.put("appType", "0");
                json.put("version", "1.2");
                json.put("pageNum", pageNum);
                // The page size is fixed at 99 in both formats, so pageNum counts pages of 99
                // items.
                json.put("pageSize", 99);
                info.put("labelGroupId", labelGroupId);
                json.put("paramMap", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.setBodyContent(json.toString());
        } else {
            params.addParameter("labelGroupId", labelGroupId);
            params.addParameter("pageNum", pageNum);
            params.addParameter("pageSize", 99);
        }
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String json) {
                ResultInfo<PageList<TemplateBg>> ri = new ResultInfo<>(json, new TypeToken<PageList<TemplateBg>>() {
                }.getType());
                if (ri.isSuccess()) {
                    PageList<TemplateBg> pageList = ri.getData();
                    // A missing page object or a null inner list is reported as a failure.
                    ArrayList<TemplateBg> list = pageList != null ? pageList.getList() : null;
                    if (list != null) {
                        callback.onLoaded(pageList.getTotal(), list);
                    } else {
                        // When the page or its list is missing, the server message is passed on. A
                        // non-success reply instead gets the fixed message below.
                        callback.onFailure(ri.getMessage());
                    }
                } else {
                    callback.onFailure("请求失败");
                }
            }

            @Override
            public void onFailed(String msg, int code) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * 获取贴纸列表
     */
    public void loadStickers(long labelGroupId, int pageNum, final StickerListCallback callback) {
        // This uses the same JSON envelope as the note branch of loadTemplateBgs: appType, version
        // "1.2", paging, and the label group id inside paramMap.
        RequestParams params = new RequestParams(ApiUrls.getPendantByLabelGroupUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject json = new JSONObject();
        JSONObject info = new JSONObject();
        try {
            json.put("appType", "0");
            json.put("version", "1.2");
            json.put("pageNum", pageNum);
            json.put("pageSize", 99);
            info.put("labelGroupId", labelGroupId);
            json.put("paramMap", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String json) {
                ResultInfo<PageList<Sticker>> ri = new ResultInfo<>(json, new TypeToken<PageList<Sticker>>() {
                }.getType());
                if (ri.isSuccess()) {
                    PageList<Sticker> pageList = ri.getData();
                    // A null page or null list is reported through onFailure, so onLoaded always
                    // receives a non-null list.
                    ArrayList<Sticker> list = pageList != null ? pageList.getList() : null;
                    if (list != null) {
                        callback.onLoaded(pageList.getTotal(), list);
                    } else {
                        callback.onFailure(ri.getMessage());
                    }
                } else {
                    callback.onFailure("请求失败");
                }
            }

            @Override
            public void onFailed(String msg, int code) {
                callback.onFailure(msg);
            }
        });
    }


    /**
     * 获取本地笔记背景列表
     */
    public ArrayList<TemplateBg> getNotepaperBgs() {
        // The string array must have at least 45 entries, because index i - 1 is read for i from 1
        // to 45.
        Resources res = NoteApplication.getInstance().getResources();
        String[] colors = res.getStringArray(R.array.notepaper_bg);
        ArrayList<TemplateBg> bgs = new ArrayList<>();
        // This builds exactly 45 local backgrounds. The id is the text "6000000" followed by i: i
        // = 1 gives "60000001" and i = 45 gives "600000045". The image comes from the mipmap named
        // "notepaper_bg_" plus i.
        for (int i = 1; i <= 45; i++) {
            TemplateBg bg = new TemplateBg();
            bg.setLocal(true);
            bg.setBgId("6000000" + i);
            bg.setLocalResId(ResourceUtils.getMipmapId("notepaper_bg_" + i));
            bg.setColor(colors[i - 1]);
            bgs.add(bg);
        }
        // Only the first background whose id equals the static notepaperBgId is marked selected.
        // If that field is null or matches nothing, none is selected.
        for (TemplateBg bg : bgs) {
            if (bg.getBgId().equals(MakeNotepaperActivity.notepaperBgId)) {
                bg.setSelected(true);
                break;
            }
        }
        return bgs;
    }

    /**
     * 保存笔记(同步请求)
     */
    public boolean saveNote(Article article) {
        // This holder serves the same purpose as in createEssay. Its single entry is read after
        // postSync returns.
        final ArrayList<Boolean> results = new ArrayList<>();
        // The user must not be null, and getNotepaperBg() and getEssayCopyList() are also
        // dereferenced without checks.
        User user = NoteApplication.getInstance().getCurrentUser();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user.getUserId());
            json.put("unId", article.getUnId());//笔记id
            json.put("noteUrl", article.getNoteUrl());
            String noteListUrl = article.getNoteListUrl();
            // A null or empty list URL is sent as an empty string rather than being left out.
            json.put("noteListUrl", TextUtils.isEmpty(noteListUrl) ? "" : noteListUrl);
            TemplateBg bg = article.getNotepaperBg();
            NoteRelation relation = new NoteRelation();
            String bgId = bg.getBgId();
            int categoryId = bg.getCategoryId();
            // For a local background, the label id is set to 999999. The note background id
            // reverses the id format from getNotepaperBgs: the "6000000" prefix is removed and 1
            // is subtracted, so "60000001" gives 0 and "600000045" gives 44.
            if (bg.isLocal()) {//本地背景
                relation.setBgLabelId(999999);
                relation.setNoteBgId(Integer.valueOf(bgId.substring("6000000".length(),
                        bgId.length())) - 1);
            } else {
                // A remote background's id must parse as an int. Integer.valueOf throws
                // NumberFormatException otherwise, and only JSONException is caught here.
                relation.setBgLabelId(categoryId);//分类id
                relation.setNoteBgId(Integer.valueOf(bgId));//背景id
            }
            Gson gson = new Gson();
            String relationStr = gson.toJson(relation);
            json.put("relation", new JSONObject(relationStr));

            ArrayList<NoteSection> sections = new ArrayList<>();
            // Every copy entry adds exactly one section, in order. An entry matching none of the
            // branches, such as defaultSectionType 1 or sectionType 3, still adds a section with
            // only its default values.
            for (EssayCopy essayCopy : article.getEssayCopyList()) {
                NoteSection section = new NoteSection();
                if (essayCopy.getDefaultSectionType() == 0) {
                    if (essayCopy.getSectionType() == 1) {//图片
                        section.setContentType(1);
                        section.setStatus(1);
                        section.setImageUrl(essayCopy.getCopyUrl());
                        section.setImageWidth(essayCopy.getImageWidth());
                        section.setImageHeight(essayCopy.getImageHeight());
                        section.setImageZoom(essayCopy.getImageZoom());
                    } else if (essayCopy.getSectionType() == 2) {//文本
                        // A temporary text entry is sent as content type 3 with empty text and no
                        // style. This is the same shape used below for entries with
                        // defaultSectionType 2.
                        if(essayCopy.isTemp()){//临时文本则传type为3
                            section.setContentType(3);
                            section.setTextInfo("");
                        }else{
                            section.setContentType(1);
                            section.setTextInfo(essayCopy.getCopyInfo());
                            section.setFontId(essayCopy.getFontId());
                            section.setTextColor(essayCopy.getFontColor());
                            // The font size is doubled as in longEssayJson: 16 becomes 32.0.
                            section.setFontSize(essayCopy.getFontSize() * 2.0F);
                            section.setAlignType(essayCopy.getAlignType());
                            section.setIsBold(essayCopy.getIsBold());
                            section.setIsItalic(essayCopy.getIsItalic());
                            section.setIsUnderline(essayCopy.getIsUnderline());
                        }
                    }
                } else if (essayCopy.getDefaultSectionType() == 2) {
                    section.setContentType(3);
                    section.setTextInfo("");
                }
                sections.add(section);
            }
            // A signature section of type 2 is always appended last. It has status 1 and the
            // sign's text and style when enabled, or status 0 and empty text when not. When
            // enabled, getSign() must be non-null.
            if (article.isSignEnabled()) {//是否有签名
                EssayCopy sign = article.getSign();
                NoteSection section = new NoteSection();
                section.setContentType(2);
                section.setStatus(1);
                section.setTextInfo(sign.getCopyInfo());
                section.setFontId(sign.getFontId());
                section.setTextColor(sign.getFontColor());
                section.setFontSize(sign.getFontSize() * 2.0F);
                section.setAlignType(sign.getAlignType());
                section.setIsBold(sign.getIsBold());
                section.setIsItalic(sign.getIsItalic());
                section.setIsUnderline(sign.getIsUnderline());

                sections.add(section);
            } else {
                NoteSection section = new NoteSection();
                section.setContentType(2);
                section.setStatus(0);
                section.setTextInfo("");

                sections.add(section);
            }
            // Gson turns the section list into a JSON string, which is parsed back so that
            // detailsList nests as a real array.
            String sectionStr = gson.toJson(sections);
            json.put("detailsList", new JSONArray(sectionStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if building the JSON stopped early with a JSONException, so a
        // partial body can go out.
        RequestParams params = new RequestParams(ApiUrls.editUserNoteUrl);
        params.addHeader("Content-Type", "application/json");
        params.setBodyContent(json.toString());
        RequestHelper.getInstance().postSync(params, new ResultCallback() {
            @Override
            public void onSucceed(String json) {
                // The reply is typed as Note, but only its success flag is used.
                ResultInfo<Note> ri = new ResultInfo<>(json, new TypeToken<Note>() {
                }.getType());
                if (ri.isSuccess()) {
                    results.add(true);
                } else {
                    results.add(false);
                }
            }

            @Override
            public void onFailed(String msg, int code) {
                results.add(false);
            }
        });
        return results.get(0);
    }

    /**
     * 切换isSm状态
     */
    public void toggleSmStatus(final Article article, final ArticleUpdateCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.setSmUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject json = new JSONObject();
        JSONObject info = new JSONObject();
        try {
            json.put("appType", "0");
            json.put("version", "1.2");
            info.put("essayId", article.getEssayId());
            info.put("essayType", article.getEssayType());
            // The value sent is the opposite of the article's current state: 1 sends 0, and any
            // other value, such as 0, sends 1.
            info.put("isSm", article.getIsSm() == 1 ? 0 : 1);
            json.put("paramMap", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String json) {
                ResultInfo<Article> ri = new ResultInfo<>(json, new TypeToken<Article>() {
                }.getType());
                if (ri.isSuccess()) {
                    // The article is passed back unchanged. Its isSm field is not flipped here, so
                    // the caller must update it after success.
                    callback.onSuccess(article);
                } else {
                    callback.onFailure(ri.getMessage());
                }
            }

            @Override
            public void onFailed(String msg, int code) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * 更新isTg状态
     */
    public void updateTgStatus(final Article article, int index, final ArticleStateCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.setTgUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject json = new JSONObject();
        JSONObject info = new JSONObject();

        try {
            json.put("appType", "0");
            json.put("version", "1.2");
            // Along with the essay id and type, the home and back image URLs and the hbId are sent
            // again with the new flag.
            info.put("essayId", article.getEssayId());
            info.put("essayType", article.getEssayType());
            info.put("essayHomeUrl", article.getEssayHomeUrl());
            info.put("essayBackUrl", article.getEssayBackUrl());
            info.put("essayHbId", article.getEssayHbId());
            // index is sent as the isTg value without any range check.
            info.put("isTg", index);
            json.put("paramMap", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String json) {
                ResultInfo<Article> ri = new ResultInfo<>(json, new TypeToken<Article>() {
                }.getType());
                if (ri.isSuccess()) {
                    // As in toggleSmStatus, the caller's article is returned without its isTg
                    // being updated.
                    callback.onSuccess(article);
                } else {
                    callback.onFailure(ri.getMessage());
                }
            }

            @Override
            public void onFailed(String msg, int code) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * In the code shown, onResult is only ever called with true. Both rejection and transport
     * errors go through onFailure.
     */
    public interface PublishCallback {
        void onResult(boolean success);

        void onFailure(String msg);
    }
    /**
     * total is the server's count from PageList.getTotal(), while list holds only the requested
     * page of up to 99 backgrounds.
     */
    public interface TemplateBgListCallback {
        void onLoaded(int total, ArrayList<TemplateBg> list);

        void onFailure(String msg);
    }

    /**
     * The same contract as TemplateBgListCallback, but for stickers.
     */
    public interface StickerListCallback {
        void onLoaded(int total, ArrayList<Sticker> list);

        void onFailure(String msg);
    }


    /**
     * Used by toggleSmStatus. It has the same shape as ArticleStateCallback, which updateTgStatus
     * uses.
     */
    public interface ArticleUpdateCallback {
        void onSuccess(Article article);

        void onFailure(String msg);
    }

    public interface ArticleStateCallback {
        void onSuccess(Article article);

        void onFailure(String msg);
    }
}
