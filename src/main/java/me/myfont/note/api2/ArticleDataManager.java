/*
 * Wraps the app's HTTP calls for articles, notes, label groups, categories, images and app
 * versions behind one lazily created singleton, alongside a few builders that return fixed local
 * lists without touching the network. Every network method assembles xUtils RequestParams, either
 * as form parameters or as a JSON body with appType, paging fields and a nested paramMap, and
 * posts it through RequestHelper. Most replies are parsed with ResultInfo plus a Gson TypeToken.
 * The template loader parses its reply by hand, and the label loader ignores its reply. The
 * outcome is then routed to one of the small callback interfaces declared at the end, each with an
 * onSuccess and an onFailure(String). Several calls read the current user from NoteApplication at
 * request time, so a user must be present for them. loadNoteDetail goes further and rebuilds an
 * editable Article from the server's Note.
 */
package me.myfont.note.api2;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.model.Article;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.EssayLabel;
import me.myfont.note.model.EssayLabelGroup;
import me.myfont.note.model.ImageInfo;
import me.myfont.note.model.Note;
import me.myfont.note.model.NoteRelation;
import me.myfont.note.model.NoteSection;
import me.myfont.note.model.PageList;
import me.myfont.note.model.ResultInfo;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.model.User;
import me.myfont.note.model.VersionBean;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 文章数据请求管理类
 */
public class ArticleDataManager {

    /**
     * Name given to the channel from createPhotographyChannel, paired with DEFAULT_CATEGORY_ID as
     * its id.
     */
    public static final String photographyCategoryName = "摄影";
    /**
     * Id 0 belongs only to the photography channel; createCategoryChannels starts counting at 1,
     * so its ids 1 to 9 never collide with it.
     */
    public static final int DEFAULT_CATEGORY_ID = 0;
    private static final String TAG = ArticleDataManager.class.getSimpleName();
    /**
     * Monitor for the inner null check in getInstance; because getInstance is itself static
     * synchronized, the class monitor is already held when this lock is taken.
     */
    private static final Object lock = new Object();
    /**
     * Assigned on the first getInstance call and never reassigned afterwards in this class.
     */
    private static ArticleDataManager instance;

    /**
     * Read by index in createCategoryChannels, whose loop touches indexes 1 through 9 only, so a
     * generated channel's id equals its index in this array.
     */
    private String[] categoryNames = {
            "旅行", "美文", "萌娃", "美食", "生活", "兴趣", "运动", "自然", "风景", "动漫", "都市"
    };

    private ArticleDataManager() {
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     */
    public static synchronized ArticleDataManager getInstance() {
        // The first call creates the instance and every later call returns that same object; the
        // null test is repeated under the lock so only one construction can happen.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ArticleDataManager();
                }
            }
        }

        return instance;
    }

    /**
     * 创建摄影菜单
     */
    public CategoryChannel createPhotographyChannel() {
        // Builds a new, pre-selected channel on each call, so changing the returned object's
        // selected flag does not carry over to later calls.
        CategoryChannel channel = new CategoryChannel();
        channel.setCategoryId(DEFAULT_CATEGORY_ID);
        channel.setCategoryName(photographyCategoryName);
        channel.setSelected(true);
        return channel;
    }

    /**
     * 创建临时菜单数据
     */
    public List<CategoryChannel> createCategoryChannels() {
        // The loop runs for i = 1..9 and yields nine channels; for example, i = 1 gives id 1 named
        // categoryNames[1], the second entry. Every channel starts selected.
        List<CategoryChannel> list = new ArrayList<CategoryChannel>();
        for (int i = 1; i < 10; i++) {
            CategoryChannel channel = new CategoryChannel();
            channel.setCategoryId(i);
            channel.setCategoryName(categoryNames[i]);
            channel.setSelected(true);
            list.add(channel);
        }
        return list;
    }

    /**
     * 获取的已选中的菜单数据
     */
    public List<CategoryChannel> getSelectedCategories() {

        // Filters a freshly built list rather than stored state, so selection changes made on
        // previously returned channels are not remembered; since every generated channel starts
        // selected, the result currently holds all nine.
        List<CategoryChannel> selected = new ArrayList<CategoryChannel>();
        List<CategoryChannel> channels = createCategoryChannels();
        if (channels != null) {
            for (CategoryChannel channel : channels) {
                if (channel.isSelected()) {
                    selected.add(channel);
                }
            }
        }
        return selected;
    }

    /**
     * 分页加载推荐文章
     */
    public void loadArticlePage(final int pageNo, final ArticlePageCallback callback) {

        // Sent as form parameters, not a JSON body, with a fixed page size of 20 and a connect
        // timeout of 15 * 1000 ms, i.e. 15 seconds.
        RequestParams params = new RequestParams(ApiUrls.homeRecommendUrl);

        params.addParameter("appType", 0);
        params.addParameter("pageNum", pageNo);
        params.addParameter("pageSize", 20);
        params.setConnectTimeout(15 * 1000);


        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                // The anonymous TypeToken subclass keeps the generic PageList<Article> type at
                // runtime so ResultInfo can deserialize the data field into it.
                ResultInfo<PageList<Article>> result = new ResultInfo<PageList<Article>>(response,
                        new TypeToken<PageList<Article>>() {
                        }.getType());
                // Success needs three things: the server's success flag, non-null data and a
                // non-null list inside it. A successful reply without a list goes to onFailure
                // with the server message, while an empty list still counts as success.
                if (result.isSuccess()) {
                    PageList<Article> pageList = result.getData();
                    if (pageList != null && pageList.getList() != null) {
                        callback.onSuccess(pageList);
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            // Transport-level failure: the error code is dropped and only the message reaches the
            // caller.
            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 加载当前用户的文章列表
     */
    public void loadArticleList(final int pageNo, final ArticlePageRequestCallback callback) {

        // The current user is read at call time, and user.getUserId() below dereferences it, so a
        // current user must exist before this is called.
        RequestParams requestParams = new RequestParams(ApiUrls.classRecommendUrl);
        User user = NoteApplication.getInstance().getCurrentUser();

        // The body is JSON: paging fields and a numeric version of 1.2 at the top level, with the
        // user id nested under paramMap.
        requestParams.addHeader("Content-Type", "application/json");
        JSONObject requestData = new JSONObject();
        JSONObject dataMap = new JSONObject();
        try {
            requestData.put("appType", "0");
            requestData.put("pageNum", pageNo);
            requestData.put("pageSize", 20);
            requestData.put("version", 1.2);
            dataMap.put("userId", user.getUserId());

            requestData.put("paramMap", dataMap);
        } catch (JSONException e) {
            // A JSONException is only printed; the body is still sent with whichever fields were
            // put before it.
            e.printStackTrace();
        }
        requestParams.setBodyContent(requestData.toString());

        RequestHelper.getInstance().post(requestParams, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<PageList<Article>> result = new ResultInfo<PageList<Article>>(response,
                        new TypeToken<PageList<Article>>() {
                        }.getType());
                // Uses the same acceptance rule as loadArticlePage: success flag, non-null data
                // and non-null list.
                if (result.isSuccess()) {
                    PageList<Article> pageList = result.getData();
                    if (pageList != null && pageList.getList() != null) {
                        callback.onSuccess(pageList);
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 根据分类加载文章列表，timeStamp 为 0 时不传
     */
    public void loadArticlesByCategory(final long categoryId,
                                       final long timeStamp,
                                       final int pageNo,
                                       final ArticlePageRequestCallback callback) {

        // Same JSON shape as loadArticleList, but paramMap carries categoryId instead of a user
        // id, so no current user is needed.
        RequestParams requestParams = new RequestParams(ApiUrls.getArticleByCategoryUrl);
        requestParams.addHeader("Content-Type", "application/json");

        JSONObject requestData = new JSONObject();
        JSONObject dataMap = new JSONObject();
        try {
            requestData.put("appType", "0");
            requestData.put("pageNum", pageNo);
            requestData.put("pageSize", 20);
            dataMap.put("categoryId", categoryId);
            // A timeStamp of 0 means none, and the key is left out of paramMap entirely rather
            // than sent as 0.
            if (timeStamp != 0) {
                dataMap.put("timeStamp", timeStamp);
            }
            requestData.put("paramMap", dataMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(requestData.toString());

        RequestHelper.getInstance().post(requestParams, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<PageList<Article>> result = new ResultInfo<PageList<Article>>(response,
                        new TypeToken<PageList<Article>>() {
                        }.getType());
                if (result.isSuccess()) {
                    PageList<Article> pageList = result.getData();
                    // These nested checks give the same outcome as the combined test in the other
                    // loaders: a missing page or a missing list sends the server message to
                    // onFailure.
                    if (pageList != null) {
                        if (pageList.getList() != null) {
                            callback.onSuccess(pageList);
                        } else {
                            callback.onFailure(result.getMessage());
                        }
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 文章标签
     */
    public void loadEssayLabels(final long labelFlag, final EssayLabelCallback callback) {

        // The request only acts as a trigger. The reply body is never read, and the labels are
        // produced as soon as the transport reaches onSucceed.
        RequestParams requestParams = new RequestParams("https://www.baidu.com/");
        RequestHelper.getInstance().post(requestParams, new ResultCallback() {
            @Override
            public void onSucceed(String response) {

                // Always produces ten labels. Indexes 0 to 2 get fixed names, and the rest get
                // "皮蛋" followed by the index, e.g. "皮蛋5".
                ArrayList<EssayLabel> labels = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    EssayLabel label = new EssayLabel();
                    if (i == 0) {
                        label.setLabelName("机器猫");
                    } else if (i == 1) {
                        label.setLabelName("每日菜谱");
                    } else if (i == 2) {
                        label.setLabelName("春日养生笔记");
                    } else {
                        label.setLabelName("皮蛋" + i);
                    }
                    // The id joins labelFlag and the index as text rather than adding them:
                    // labelFlag 3 with i = 7 gives "37", and labelFlag 12 with i = 1 gives "121".
                    label.setLabelId(labelFlag + "" + i);
                    labels.add(label);
                }
                callback.onSuccess(labels);
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 创建分组的标签
     */
    public ArrayList<EssayLabelGroup> createEssayLabelGroups() {
        // Six groups are added in a fixed display order. Their string ids do not follow that
        // order; for example, the first group, 生活, has id "5".
        ArrayList<EssayLabelGroup> groups = new ArrayList<>();
        EssayLabelGroup life = new EssayLabelGroup();
        life.setLabelGroupId("5");
        life.setLabelGroupName("生活");

        EssayLabelGroup interest = new EssayLabelGroup();
        interest.setLabelGroupId("6");
        interest.setLabelGroupName("兴趣");

        EssayLabelGroup travel = new EssayLabelGroup();
        travel.setLabelGroupId("1");
        travel.setLabelGroupName("旅行");

        EssayLabelGroup style = new EssayLabelGroup();
        style.setLabelGroupId("4");
        style.setLabelGroupName("风格");

        EssayLabelGroup feeling = new EssayLabelGroup();
        feeling.setLabelGroupId("3");
        feeling.setLabelGroupName("心情");

        EssayLabelGroup holiday = new EssayLabelGroup();
        holiday.setLabelGroupId("2");
        holiday.setLabelGroupName("节假");

        groups.add(life);
        groups.add(interest);
        groups.add(travel);
        groups.add(style);
        groups.add(feeling);
        groups.add(holiday);
        return groups;
    }

    // 按标签组加载模板
    public void loadArticlesByLabelGroup(String labelGroupId, final ArticleListCallback callback) {

        // labelGroupId must be a decimal number. Integer.parseInt throws NumberFormatException,
        // which the JSONException catch below does not handle, so a non-numeric id reaches the
        // caller before any request is made.
        RequestParams requestParams = new RequestParams(ApiUrls.getTemplateByLabelGroupUrl);
        requestParams.addHeader("Content-Type", "application/json");
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("appType", "1");
            requestData.put("labelGroupId", Integer.parseInt(labelGroupId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries appType "0" and the raw labelGroupId string as query-string
        // parameters.
        requestParams.addQueryStringParameter("appType", "0");
        requestParams.addQueryStringParameter("labelGroupId", labelGroupId);

        RequestHelper.getInstance().post(requestParams, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                try {
                    // Parsed by hand instead of through ResultInfo. The code field is read as a
                    // string, so only the exact text "1000" counts as success.
                    JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.optString("code");
                    List<Article> list = new ArrayList<>();
                    switch (code) {
                        case "1000":
                            JSONObject resultData = responseJson.optJSONObject("resultData");
                            // A missing resultData or a missing list is reported like any other
                            // failure.
                            JSONArray jsonArray = resultData != null ? resultData.optJSONArray("list") : null;
                            if (jsonArray == null) {
                                callback.onFailure("网络错误");
                                break;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getJSONObject throws if an entry is not an object. That
                                // JSONException leaves the loop and ends in onFailure, so
                                // onSuccess is never called with a partial list.
                                JSONObject item = jsonArray.getJSONObject(i);
                                if (item != null) {
                                    String templateThum = item.optString("templateThum");
                                    int templateId = item.optInt("templateId");
                                    String templateType = item.optString("templateType");
                                    String templateClass = item.optString("templateClass");

                                    Article article = new Article();
                                    article.setTemplateId(templateId);
                                    article.setPreviewBgThumb(templateThum);
                                    article.setTemplateType(templateType);
                                    article.setTemplateClass(templateClass);

                                    // Maps the template type to an essay type: "LT" becomes "LE"
                                    // and "PT" becomes "PE"; any other type leaves essayType
                                    // unset.
                                    if ("LT".equals(templateType)) {
                                        article.setEssayType("LE");
                                    } else if ("PT".equals(templateType)) {
                                        article.setEssayType("PE");
                                    }
                                    list.add(article);
                                }
                            }
                            // An empty list array still reaches onSuccess, as an empty list.
                            callback.onSuccess(list);
                            break;
                        default:
                            // Every failure path here, including the transport error below,
                            // reports the same fixed message and drops the server's own text.
                            callback.onFailure("网络错误");
                            break;
                    }
                } catch (JSONException e) {
                    callback.onFailure("网络错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure("网络错误");
            }
        });
    }

    /**
     * Builds label groups without a network call by parsing an embedded reply in the server's
     * envelope, with code "1000" and the groups under resultData. It yields seven groups, from 书信
     * with id 17 down to 旅行 with id 1, and labelId 24 appears in two of them.
     */
    public ArrayList<EssayLabelGroup> getLocalLabelGroups() {

        String response = "{\"code\":\"1000\",\"msg\":\"请求成功\",\"resultData\":[{\"labelGroupId\":17,\"labelGroupName\":\"书信\",\"labelList\":[{\"labelId\":32,\"labelName\":\"信件\"}]},{\"labelGroupId\":6,\"labelGroupName\":\"兴趣\",\"labelList\":[{\"labelId\":1,\"labelName\":\"运动\"},{\"labelId\":2,\"labelName\":\"戏曲\"},{\"labelId\":3,\"labelName\":\"书法\"},{\"labelId\":4,\"labelName\":\"舞蹈\"},{\"labelId\":5,\"labelName\":\"阅读\"}]},{\"labelGroupId\":5,\"labelGroupName\":\"生活\",\"labelList\":[{\"labelId\":7,\"labelName\":\"美食\"},{\"labelId\":8,\"labelName\":\"居家\"},{\"labelId\":9,\"labelName\":\"养生\"},{\"labelId\":10,\"labelName\":\"生活\"},{\"labelId\":24,\"labelName\":\"情怀\"}]},{\"labelGroupId\":4,\"labelGroupName\":\"风格\",\"labelList\":[{\"labelId\":14,\"labelName\":\"简约\"},{\"labelId\":15,\"labelName\":\"商务\"},{\"labelId\":16,\"labelName\":\"可爱\"},{\"labelId\":17,\"labelName\":\"中国风\"}]},{\"labelGroupId\":3,\"labelGroupName\":\"心情\",\"labelList\":[{\"labelId\":18,\"labelName\":\"欢乐\"},{\"labelId\":19,\"labelName\":\"治愈\"},{\"labelId\":20,\"labelName\":\"感悟\"},{\"labelId\":21,\"labelName\":\"兴奋\"}]},{\"labelGroupId\":2,\"labelGroupName\":\"节假\",\"labelList\":[{\"labelId\":11,\"labelName\":\"节日\"},{\"labelId\":12,\"labelName\":\"纪念日\"},{\"labelId\":13,\"labelName\":\"假日\"},{\"labelId\":24,\"labelName\":\"情怀\"}]},{\"labelGroupId\":1,\"labelGroupName\":\"旅行\",\"labelList\":[{\"labelId\":22,\"labelName\":\"美景\"}]}]}";

        // Goes through the same ResultInfo and TypeToken path as loadEssayLabelGroups, so local
        // and remote groups come out as the same ArrayList<EssayLabelGroup> type.
        ResultInfo<ArrayList<EssayLabelGroup>> result = new ResultInfo<>(response,
                new TypeToken<ArrayList<EssayLabelGroup>>() {
                }.getType());
        // Returns only the data; the success flag is not consulted here.
        return result.getData();
    }

    /**
     * Fetches label groups from the server with a JSON body holding appType "0" and an empty
     * paramMap.
     */
    public void loadEssayLabelGroups(final EssayLabelGroupCallback callback) {

        RequestParams requestParams = new RequestParams(ApiUrls.getLabelGroupUrl);
        requestParams.addHeader("Content-Type", "application/json");

        JSONObject requestData = new JSONObject();
        JSONObject dataMap = new JSONObject();
        try {
            requestData.put("appType", "0");
            requestData.put("paramMap", dataMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(requestData.toString());

        RequestHelper.getInstance().post(requestParams, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<EssayLabelGroup>> result = new ResultInfo<>(response,
                        new TypeToken<ArrayList<EssayLabelGroup>>() {
                        }.getType());
                // When the success flag is set, the data goes to onSuccess as is, without the null
                // check the page loaders apply.
                if (result.isSuccess()) {
                    callback.onSuccess(result.getData());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }


    /**
     * Same request shape as loadEssayLabelGroups, aimed at the category endpoint. Unlike it, a
     * null data list is sent to onFailure with the server message.
     */
    public void loadCategories(final CategoryCallback callback) {
        RequestParams requestParams = new RequestParams(ApiUrls.getCategoryUrl);
        requestParams.addHeader("Content-Type", "application/json");

        JSONObject requestData = new JSONObject();
        JSONObject dataMap = new JSONObject();
        try {
            requestData.put("appType", "0");
            requestData.put("paramMap", dataMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(requestData.toString());

        RequestHelper.getInstance().post(requestParams, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<CategoryChannel>> result = new ResultInfo<>(response,
                        new TypeToken<ArrayList<CategoryChannel>>() {
                        }.getType());
                if (result.isSuccess()) {
                    ArrayList<CategoryChannel> list = result.getData();
                    if (list != null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 添加文章收藏
     */
    public void addArticleFavorite(final Article article, final ArticleActionCallback callback) {

        // Sent as form parameters. The current user is dereferenced, so one must be present, and
        // essayId with essayType identify the article to the server.
        RequestParams params = new RequestParams(ApiUrls.setCollectUrl);
        User user = NoteApplication.getInstance().getCurrentUser();

        params.addParameter("userId", user.getUserId());
        params.addParameter("essayId", article.getEssayId());
        params.addParameter("essayType", article.getEssayType());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                // ResultInfo is built without a data type, so only the success flag and message
                // are used, and onSuccess receives the unparsed response string.
                ResultInfo result = new ResultInfo(response);
                if (result.isSuccess()) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 取消文章收藏
     */
    public void removeArticleFavorite(final Article article, final ArticleActionCallback callback) {
        // Mirrors addArticleFavorite but posts to the cancel endpoint, with the same parameters
        // and the same need for a current user.
        RequestParams params = new RequestParams(ApiUrls.cancelCollectUrl);
        User user = NoteApplication.getInstance().getCurrentUser();

        params.addParameter("userId", user.getUserId());
        params.addParameter("essayId", article.getEssayId());
        params.addParameter("essayType", article.getEssayType());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo result = new ResultInfo(response);
                if (result.isSuccess()) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 文章操作记录，未登录时不传 userId
     */
    public void recordArticleAction(Article article, final ArticleActionCallback callback) {
        // Unlike the favorite calls, this works without a user. userId is added only when a user
        // exists and reports being logged in; otherwise the action is sent with just the essay
        // fields.
        RequestParams params = new RequestParams(ApiUrls.setAdmireUrl);
        User user = NoteApplication.getInstance().getCurrentUser();
        if (user != null && user.isLogin()) {
            params.addParameter("userId", user.getUserId());
        }

        params.addParameter("essayId", article.getEssayId());
        params.addParameter("essayType", article.getEssayType());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo result = new ResultInfo(response);
                if (result.isSuccess()) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取标签组内的图片
     */
    public void loadImageList(final int pageNo, final int labelGroupId, final ImageListCallback callback) {

        // Sent as form parameters with a page size of 21, unlike the 20 used by the article
        // loaders.
        RequestParams params = new RequestParams(ApiUrls.getImageByLabelGroupUrl);
        params.addParameter("labelGroupId", labelGroupId);
        params.addParameter("pageNum", pageNo);
        params.addParameter("pageSize", 21);

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<PageList<ImageInfo>> result = new ResultInfo<PageList<ImageInfo>>(response,
                        new TypeToken<PageList<ImageInfo>>() {
                        }.getType());
                if (result.isSuccess()) {
                    PageList<ImageInfo> pageList = result.getData();
                    if (pageList != null && pageList.getList() != null) {
                        // Only the inner list is passed on; the rest of the PageList does not
                        // reach the caller.
                        callback.onSuccess(pageList.getList());
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Loads one page of 20 of the current user's own articles, with the user id nested in
     * paramMap. A current user must exist because its id is read directly.
     */
    public void loadUserArticles(final int pageNo, final ArticleArrayListCallback callback) {

        RequestParams params = new RequestParams(ApiUrls.getUserNoteUrl);
        User user = NoteApplication.getInstance().getCurrentUser();

        JSONObject jsonObject = new JSONObject();
        JSONObject paramMap = new JSONObject();

        try {
            jsonObject.put("appType", "0");
            jsonObject.put("version", 1.2);
            jsonObject.put("pageNum", pageNo);
            jsonObject.put("pageSize", 20);
            paramMap.put("userId", user.getUserId());
            jsonObject.put("paramMap", paramMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(jsonObject.toString());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<PageList<Article>> resultInfo = new ResultInfo<PageList<Article>>(response,
                        new TypeToken<PageList<Article>>() {
                        }.getType());

                if (resultInfo.isSuccess()) {
                    PageList<Article> pageList = resultInfo.getData();
                    // Unwraps the page to its list; a null page and a null list both end in
                    // onFailure with the server message.
                    ArrayList<Article> articles = pageList != null ? pageList.getList() : null;
                    if (articles != null) {
                        callback.onSuccess(articles);
                    } else {
                        callback.onFailure(resultInfo.getMessage());
                    }
                } else {
                    callback.onFailure(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Sends the article's unId with status "0" as a JSON body to the deleteUserNote endpoint; the
     * passed Article object is not modified here.
     */
    public void updateArticleStatus(final Article article, final ArticleStatusCallback callback) {

        RequestParams params = new RequestParams(ApiUrls.deleteUserNoteUrl);
        NoteApplication.getInstance().getCurrentUser();

        params.addHeader("Content-Type", "application/json");
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("unId", article.getUnId());
            requestData.put("status", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(requestData.toString());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                // The reply is typed as an Article, but only the success flag and message are
                // used, and onSuccess carries no data.
                ResultInfo<Article> resultInfo = new ResultInfo<Article>(response,
                        new TypeToken<Article>() {
                        }.getType());
                if (resultInfo.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }


    /**
     * Requests the first page of up to 20 version records. It sends appType "0" and the installed
     * version name read from NoteApplication.
     */
    public void loadAppVersions(final VersionListCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.getVersionUrl);
        JSONObject jsonObject = new JSONObject();
        JSONObject paramMap = new JSONObject();
        try {
            jsonObject.put("pageNum", 1);
            jsonObject.put("pageSize", 20);
            jsonObject.put("appType", "0");
            jsonObject.put("version", NoteApplication.getInstance().getVersionName());
            jsonObject.put("paramMap", paramMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(jsonObject.toString());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<PageList<VersionBean>> result = new ResultInfo<PageList<VersionBean>>(response,
                        new TypeToken<PageList<VersionBean>>() {
                        }.getType());
                if (result.isSuccess()) {
                    PageList<VersionBean> pageList = result.getData();
                    // Uses the same unwrapping as loadUserArticles: a missing page or a missing
                    // list becomes onFailure with the server message.
                    ArrayList<VersionBean> list = pageList != null ? pageList.getList() : null;
                    if (list != null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                } else {
                    callback.onFailure(result.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    //加载笔记详情
    public void loadNoteDetail(final Article article, final ArticleDetailCallback callback) {
        // Form parameters identify the note by the article's unId and the current user's id, so a
        // current user must exist.
        RequestParams params = new RequestParams(ApiUrls.getUserNoteByIdUrl);
        User user = NoteApplication.getInstance().getCurrentUser();

        params.addParameter("appType", "0");
        params.addParameter("userId", user.getUserId());
        params.addParameter("unId", article.getUnId());

        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<Note> responseResult = new ResultInfo<Note>(response,
                        new TypeToken<Note>() {
                        }.getType());
                if (responseResult.isSuccess()) {
                    Note note = responseResult.getData();
                    if (note != null) {
                        // Starts from the editor's default article and empties its section list.
                        // The result then holds only sections rebuilt from the server note, while
                        // the other defaults stay.
                        Article noteArticle = MakeNotepaperActivity.createDefaultArticle();
                        noteArticle.getEssayCopyList().clear();
                        // The numeric unId is turned back into text by appending an empty string,
                        // e.g. 42 becomes "42".
                        noteArticle.setUnId(note.getUnId() + "");

                        NoteRelation relation = note.getRelation();
                        if (relation != null) {
                            TemplateBg bg = new TemplateBg();
                            int categoryId = relation.getBgLabelId();
                            int bgId = relation.getNoteBgId();
                            // A bgLabelId of 999999 marks a background bundled with the app, with
                            // bgId as a zero-based index. For example, bgId 2 gives id "60000003",
                            // resource name "notepaper_bg_3" and the color at index 2 of
                            // R.array.notepaper_bg.
                            if (999999 == categoryId) {
                                bg.setLocal(true);
                                bg.setCategoryId(categoryId);
                                bg.setBgId("6000000" + (bgId + 1));
                                // 设定本地背景
                                bg.setLocalResId(ResourceUtils.getMipmapId("notepaper_bg_" + (bgId + 1)));

                                NoteApplication application = NoteApplication.getInstance();
                                // The array index is bgId itself, not bgId + 1. A bgId outside the
                                // array's range throws ArrayIndexOutOfBoundsException.
                                bg.setColor(application.getResources().getStringArray(R.array.notepaper_bg)[bgId]);
                            } else {
                                // Any other label id means a remote background: the id is kept as
                                // text and the image comes from the relation's URL.
                                bg.setCategoryId(categoryId);
                                bg.setBgId(bgId + "");
                                bg.setBgUrl(relation.getBgUrl());
                            }
                            // Set only when the note has a relation; otherwise the default
                            // article's background is left in place.
                            noteArticle.setNotepaperBg(bg);
                        }

                        ArrayList<NoteSection> noteSections = note.getDetailsList();
                        // Sections are handled in server order. Content types other than 1, 2 and
                        // 3 are skipped.
                        if (noteSections != null && noteSections.size() > 0) {
                            ArrayList<EssayCopy> essayCopies = noteArticle.getEssayCopyList();
                            for (NoteSection noteSection : noteSections) {
                                if (noteSection.getContentType() == 1) {
                                    // 图片，无图片地址时按文字处理
                                    if (TextUtils.isEmpty(noteSection.getImageUrl())) {
                                        // An image section with an empty URL becomes a text
                                        // section (section type 2) that carries the section's text
                                        // and styling.
                                        EssayCopy copy = new EssayCopy();
                                        copy.setDefaultSectionType(0);
                                        copy.setSectionType(2);

                                        String copyInfo = noteSection.getTextInfo();
                                        // Each carriage return becomes a newline, e.g. "a\rb"
                                        // becomes "a\nb".
                                        if (!TextUtils.isEmpty(copyInfo) && copyInfo.contains("\r")) {
                                            copyInfo = copyInfo.replace("\r", "\n");
                                        }

                                        copy.setCopyInfo(copyInfo);
                                        copy.setFontId(noteSection.getFontId());
                                        copy.setFontColor(noteSection.getTextColor());
                                        // The server font size is halved for the editor, e.g. 32
                                        // becomes 16.0f.
                                        copy.setFontSize(noteSection.getFontSize() / 2f);
                                        copy.setAlignType(noteSection.getAlignType());
                                        copy.setIsBold(noteSection.getIsBold());
                                        copy.setIsItalic(noteSection.getIsItalic());
                                        copy.setIsUnderline(noteSection.getIsUnderline());
                                        essayCopies.add(copy);
                                    } else {
                                        // Section type 1 stores the image URL with its width,
                                        // height and zoom; no text fields are set.
                                        EssayCopy copy = new EssayCopy();
                                        copy.setDefaultSectionType(0);
                                        copy.setSectionType(1);
                                        copy.setCopyUrl(noteSection.getImageUrl());
                                        copy.setImageWidth(noteSection.getImageWidth());
                                        copy.setImageHeight(noteSection.getImageHeight());
                                        copy.setImageZoom(noteSection.getImageZoom());
                                        essayCopies.add(copy);
                                    }
                                } else if (noteSection.getContentType() == 2) {
                                    // 文字
                                    String copyInfo = noteSection.getTextInfo();

                                    // Type 2 text is not added to the section list but becomes the
                                    // article's sign. With several non-empty type 2 sections the
                                    // last one wins, and empty ones leave the sign untouched.
                                    if (!TextUtils.isEmpty(copyInfo)) {
                                        EssayCopy copy = new EssayCopy();
                                        copy.setDefaultSectionType(0);

                                        if (!TextUtils.isEmpty(copyInfo) && copyInfo.contains("\r")) {
                                            copyInfo = copyInfo.replace("\r", "\n");
                                        }

                                        copy.setCopyInfo(copyInfo);
                                        copy.setSectionType(2);
                                        copy.setFontId(noteSection.getFontId());
                                        copy.setFontColor(noteSection.getTextColor());
                                        copy.setFontSize(noteSection.getFontSize() / 2f);
                                        copy.setAlignType(noteSection.getAlignType());
                                        copy.setIsBold(noteSection.getIsBold());
                                        copy.setIsItalic(noteSection.getIsItalic());
                                        copy.setIsUnderline(noteSection.getIsUnderline());

                                        noteArticle.setSign(copy);
                                        noteArticle.setSignEnabled(true);
                                    }
                                } else if (noteSection.getContentType() == 3) {
                                    // Type 3 adds a placeholder text section with fixed styling:
                                    // align type 0, color #999999, size 25, the editor's default
                                    // font and the prompt "请输入文字".
                                    EssayCopy copy = new EssayCopy();
                                    copy.setSectionType(2);
                                    copy.setDefaultSectionType(2);
                                    copy.setAlignType(0);
                                    copy.setFontColor("#999999");
                                    copy.setFontSize(25.0F);
                                    copy.setFontId(MakeNotepaperActivity.DEFAULT_FONT_ID);

                                    copy.setCopyInfo("请输入文字");
                                    essayCopies.add(copy);
                                }
                            }
                        }
                        // onSuccess receives a newly built Article; the one passed in was used
                        // only for its unId.
                        callback.onSuccess(noteArticle);
                    } else {
                        callback.onFailure(responseResult.getMessage());
                    }
                } else {
                    callback.onFailure(responseResult.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * Receives the version list already unwrapped from its page by loadAppVersions.
     */
    public interface VersionListCallback {
        void onSuccess(ArrayList<VersionBean> list);

        void onFailure(String errorMsg);
    }

    /**
     * Receives only the image list from loadImageList, without the surrounding page.
     */
    public interface ImageListCallback {
        void onSuccess(List<ImageInfo> list);

        void onFailure(String errorMsg);
    }

    /**
     * Receives the whole PageList from loadArticlePage, so the page data beyond the list reaches
     * the caller.
     */
    public interface ArticlePageCallback {
        void onSuccess(PageList<Article> pageList);

        void onFailure(String errorMsg);
    }

    /**
     * Same shape as ArticlePageCallback; used by loadArticleList and loadArticlesByCategory.
     */
    public interface ArticlePageRequestCallback {
        void onSuccess(PageList<Article> object);

        void onFailure(String errorMsg);
    }

    /**
     * Used by loadArticlesByLabelGroup, whose failure message is always the fixed network-error
     * text.
     */
    public interface ArticleListCallback {
        void onSuccess(List<Article> list);

        void onFailure(String errorMsg);
    }

    /**
     * onSuccess receives the raw response text rather than parsed data.
     */
    public interface ArticleActionCallback {
        void onSuccess(String object);

        void onFailure(String errorMsg);
    }

    /**
     * Used by loadEssayLabels, whose success list always holds ten labels.
     */
    public interface EssayLabelCallback {
        void onSuccess(ArrayList<EssayLabel> list);

        void onFailure(String errorMsg);
    }

    /**
     * Used by loadEssayLabelGroups; the list is passed on without a null check.
     */
    public interface EssayLabelGroupCallback {
        void onSuccess(ArrayList<EssayLabelGroup> list);

        void onFailure(String errorMsg);
    }


    /**
     * Used by loadUserArticles, which passes only the unwrapped article list.
     */
    public interface ArticleArrayListCallback {
        void onSuccess(ArrayList<Article> list);

        void onFailure(String errorMsg);
    }

    /**
     * onSuccess has no payload; only the outcome is reported.
     */
    public interface ArticleStatusCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    /**
     * Receives the Article that loadNoteDetail rebuilds from the server's Note.
     */
    public interface ArticleDetailCallback {
        void onSuccess(Article article);

        void onFailure(String errorMsg);
    }

    /**
     * Receives the non-null category list from loadCategories.
     */
    public interface CategoryCallback {
        void onSuccess(ArrayList<CategoryChannel> list);

        void onFailure(String errorMsg);
    }
}
