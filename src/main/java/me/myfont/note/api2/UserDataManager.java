/*
 * Wraps the app's user-related HTTP calls in one shared instance. Most methods build xUtils
 * RequestParams for an ApiUrls endpoint and send them through RequestHelper. Each relays the
 * outcome to a caller-supplied callback interface with numbered method names. The profile writes
 * put the current user's id from NoteApplication into a JSON body, so a current user must be set
 * before they are called. The list and user reads parse the reply with ResultInfo and send a
 * failed status or missing data to the failure callback with the server message. The raw GET and
 * POST helpers pass back the unparsed response string.
 */
package me.myfont.note.api2;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.LongTemplate;
import me.myfont.note.model.PageList;
import me.myfont.note.model.ResultInfo;
import me.myfont.note.model.TemplateBaseInfo;
import me.myfont.note.model.User;
import me.myfont.note.util.Logger;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 类描述：用户信息管理类
 **/
public class UserDataManager {

    /**
     * Log tag for the info-level success and failure logs.
     */
    private static final String TAG = "UserDataManager";
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static UserDataManager instance;
    /**
     * Monitor that guards creation of instance.
     */
    private static Object lock = new Object();

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private UserDataManager() {
    }

    /**
     * Builds the manager on the first call; every later call returns that same object.
     */
    public static synchronized UserDataManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts {"userId": currentId, "nick": name} as JSON. On success the raw response string goes
     * to onSucceed2 without parsing, so the caller must read the server status itself. The current
     * user must be non-null, or getUserId throws NullPointerException.
     */
    public void changeNickName(String name, final NicknameCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.updateUserNickUrl);
        params.addHeader("Content-Type", "application/json");
        User user = NoteApplication.getInstance().getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        JSONObject objectJson = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // already set.
        try {
            objectJson.put("userId", user.getUserId());
            objectJson.put("nick", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the flat objectJson; the Content-Type header set above tells the server to
        // read it as JSON.
        params.setBodyContent(objectJson.toString());
        Logger.error("aaa", "changeNickName|params|" + params);
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                Logger.info(TAG, "changeNickName|onSucceed|" + result);
                callback.onSucceed2(result);
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                Logger.info(TAG, "changeNickName|onFailed|" + errorMsg);
                callback.onFailed2(errorMsg);
            }
        });
    }

    /**
     * Posts a nested body {"userType":"0","paramMap":{"userId":currentId,"signature":name}},
     * unlike the flat nickname body. The raw response string is handed to onSucceed3 unparsed.
     */
    public void changeSignature(String name, final SignatureCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.changeSignatureUrl);
        params.addHeader("Content-Type", "application/json");
        User user = NoteApplication.getInstance().getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        JSONObject objectJson = new JSONObject();
        try {
            jsonObject.put("userId", user.getUserId());
            jsonObject.put("signature", name);
            // userType sits at the outer level, while the user fields go inside paramMap.
            objectJson.put("userType", "0");
            objectJson.put("paramMap", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(objectJson.toString());
        Logger.error("aaa", "changeSignature|params|" + params);
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                Logger.info(TAG, "changeSignature|onSucceed|" + result);
                callback.onSucceed3(result);
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                Logger.info(TAG, "changeSignature|onFailed|" + errorMsg);
                callback.onFailed3(errorMsg);
            }
        });
    }

    /**
     * The name argument is sent as the string field "file" beside userId; it is not a multipart
     * upload. The raw response goes to onSucceed5.
     */
    public void changeUserPic(String name, final UserPicCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.updateUserIconUrl);
        params.addHeader("Content-Type", "application/json");
        User user = NoteApplication.getInstance().getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("userId", user.getUserId());
            objectJson.put("file", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(objectJson.toString());
        Logger.error("aaa", "changeUserPic|params|" + params);
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                Logger.info(TAG, "changeUserPic|onSucceed|" + result);
                callback.onSucceed5(result);
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                Logger.info(TAG, "changeUserPic|onFailed|" + errorMsg);
                callback.onFailed5(errorMsg);
            }
        });
    }


    /**
     * Sends appType and userType "0" at the top level, with userId, picture, nick and signature
     * inside paramMap. The reply is parsed into ResultInfo<User>. A success status delivers the
     * parsed user; otherwise the server message goes to onFailed4.
     */
    public void updateProfile(String avatar, String name, String desc, final ProfileUpdateCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.updateUserBaseInfoUrl);
        params.addHeader("Content-Type", "application/json");
        User user = NoteApplication.getInstance().getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("appType", "0");
            objectJson.put("userType", "0");
            jsonObject.put("userId", user.getUserId());
            jsonObject.put("picture", avatar);
            jsonObject.put("nick", name);
            jsonObject.put("signature", desc);
            objectJson.put("paramMap", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(objectJson.toString());
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String response) {
                // User is not generic, so a plain class literal is enough here, unlike the
                // TypeToken used for paged lists.
                ResultInfo<User> resultInfo = new ResultInfo<>(response, User.class);
                if (resultInfo.isSuccess()) {
                    User user = resultInfo.getData();
                    // getData() is passed on as is, so onSucceed4 can receive null when a
                    // successful reply carries no data.
                    callback.onSucceed4(user);
                } else {
                    callback.onFailed4(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                callback.onFailed4(errorMsg);
            }
        });
    }

    /**
     * Posts only userId as a form parameter to the drafts endpoint and parses the reply as a page
     * of articles. The list reaches onSucceed8 only when the status is success and the page holds
     * a non-null list; every other outcome goes to onFailed8.
     */
    public void loadMyArticles(int pageNum, final MyArticlesCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.getMyDraftsUrl);
        params.addParameter("userId", NoteApplication.getInstance().getCurrentUser().getUserId());
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                // The anonymous TypeToken subclass keeps the full PageList<Article> type for Gson,
                // which a class literal would lose to erasure.
                ResultInfo<PageList<Article>> resultInfo = new ResultInfo<>(result, new TypeToken<PageList<Article>>() {
                }.getType());
                if (resultInfo.isSuccess()) {
                    // Both a missing page and a page with no list become null here, and so go to
                    // the failure branch below.
                    ArrayList<Article> list = resultInfo.getData() != null ? resultInfo.getData().getList() : null;
                    if (list != null) {
                        callback.onSucceed8(list);
                    } else {
                        callback.onFailed8(resultInfo.getMessage());
                    }
                } else {
                    callback.onFailed8(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                callback.onFailed8(errorMsg);
            }
        });
    }

    /**
     * Posts
     * {"appType":"0","pageNum":n,"pageSize":20,"version":1.2,"paramMap":{"clientType":"app","userId":currentId}}.
     * The returned articles are normalised in place before onSucceed9 receives them.
     */
    public void loadArticles(int pageNum, final ArticlesPageCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.myReleaseUrl);
        User user = NoteApplication.getInstance().getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        JSONObject objectJson = new JSONObject();
        try {
            jsonObject.put("appType", "0");
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", 20);
            // The version is sent as a JSON number, not a string.
            jsonObject.put("version", 1.2);

            objectJson.put("clientType", "app");
            objectJson.put("userId", user.getUserId());
            jsonObject.put("paramMap", objectJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(jsonObject.toString());
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                ResultInfo<PageList<Article>> resultInfo = new ResultInfo<>(result, new TypeToken<PageList<Article>>() {
                }.getType());
                if (resultInfo.isSuccess()) {
                    ArrayList<Article> list = resultInfo.getData() != null ? resultInfo.getData().getList() : null;
                    if (list != null) {
                        // Gives every article a non-null LongTemplate with a TemplateBaseInfo, so
                        // the getLongTemplate().getTemplateBaseInfo() chain below and in callers
                        // cannot hit null.
                        for (Article article : list) {
                            if (article.getLongTemplate() == null) {
                                LongTemplate longTemplate = new LongTemplate();
                                TemplateBaseInfo templateBaseInfo = new TemplateBaseInfo();
                                longTemplate.setTemplateBaseInfo(templateBaseInfo);
                                article.setLongTemplate(longTemplate);
                            }
                            // A titleId of 0 counts as unset and falls back to the template's
                            // titleId. When the template was just created above, that is whatever
                            // a new TemplateBaseInfo holds.
                            if (article.getTitleId() == 0) {
                                article.setTitleId(article.getLongTemplate().getTemplateBaseInfo().getTitleId());
                            }
                            // getEssayCopyList must return a non-null list here, or the loop
                            // throws.
                            ArrayList<EssayCopy> sectionList = article.getEssayCopyList();
                            for (EssayCopy s : sectionList) {
                                // A section with a copy URL becomes type 1 and keeps its font
                                // size. Any other section becomes type 2 and has its font size
                                // halved, for example 32 to 16. Each reply is parsed into fresh
                                // objects, so the halving happens once per loaded section.
                                if (!TextUtils.isEmpty(s.getCopyUrl())) {
                                    s.setSectionType(1);
                                } else {
                                    s.setSectionType(2);
                                    s.setFontSize(s.getFontSize() / 2);
                                }
                            }
                        }
                        callback.onSucceed9(list);
                    } else {
                        callback.onFailed9(resultInfo.getMessage());
                    }
                } else {
                    callback.onFailed9(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                callback.onFailed9(errorMsg);
            }
        });
    }

    /**
     * Sends userId, pageNum and a pageSize of 20 as form parameters. The type argument is what
     * goes out as pageNum. The list is delivered as an ArrayList to onSucceed6 under the same
     * success and non-null rules as loadMyArticles.
     */
    public void loadUserArticles(String userId, int type, final UserArticlesCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.getMyHomePageUrl);
        params.addParameter("userId", userId);
        params.addParameter("pageNum", type);
        params.addParameter("pageSize", 20);
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                ResultInfo<PageList<Article>> resultInfo = new ResultInfo<>(result, new TypeToken<PageList<Article>>() {
                }.getType());
                if (resultInfo.isSuccess()) {
                    ArrayList<Article> list = resultInfo.getData() != null ? resultInfo.getData().getList() : null;
                    if (list != null) {
                        callback.onSucceed6(list);
                    } else {
                        callback.onFailed6(resultInfo.getMessage());
                    }
                } else {
                    callback.onFailed6(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                Logger.info(TAG, "getMyInfo|onFailed|" + errorMsg);
                callback.onFailed6(errorMsg);
            }
        });
    }


    /**
     * Posts userId as a form parameter and parses the reply into a User. A success status with no
     * user data still counts as failure and passes the server message to onFailed7.
     */
    public void getUserInfo(String userId, final UserInfoCallback callback) {
        RequestParams params = new RequestParams(ApiUrls.getUserInfoUrl);
        params.addParameter("userId", userId);
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                Logger.info(TAG, "getUserInfo|onSucceed|" + result);
                ResultInfo<User> resultInfo = new ResultInfo<>(result, new TypeToken<User>() {
                }.getType());
                if (resultInfo.isSuccess()) {
                    User user = resultInfo.getData();
                    if (user != null) {
                        callback.onSucceed7(user);
                    } else {
                        callback.onFailed7(resultInfo.getMessage());
                    }
                } else {
                    callback.onFailed7(resultInfo.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                Logger.info(TAG, "getUserInfo|onFailed|" + errorMsg);
                callback.onFailed7(errorMsg);
            }
        });
    }

    /**
     * Issues a GET to any URL with no added parameters or headers. The response body is passed
     * unparsed to onSucceed11.
     */
    public void getRequest(String url, final RawGetCallback callback) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getInstance().get(params, new ResultCallback() {
            @Override
            public void onSucceed(String postBundele1) {
                callback.onSucceed11(postBundele1);
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                callback.onFailed11(errorMsg);
            }
        });
    }


    /**
     * Same as getRequest but as a POST with an empty parameter set, reporting through onSucceed10
     * and onFailed10.
     */
    public void postRequest(String url, final RawPostCallback callback) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String postBundele1) {
                callback.onSucceed10(postBundele1);
            }

            @Override
            public void onFailed(String errorMsg, int requestCode) {
                callback.onFailed10(errorMsg);
            }
        });
    }

    /**
     * Each callback interface uses differently numbered method names, so one class can implement
     * several of them without signature clashes.
     */
    public interface RawGetCallback {
        void onSucceed11(String postBundele);

        void onFailed11(String msg);
    }

    public interface RawPostCallback {
        void onSucceed10(String postBundele);

        void onFailed10(String msg);
    }

    public interface UserInfoCallback {
        void onSucceed7(User user);

        void onFailed7(String msg);
    }

    /**
     * Receives an ArrayList, while MyArticlesCallback and ArticlesPageCallback receive List.
     */
    public interface UserArticlesCallback {
        void onSucceed6(ArrayList<Article> list);

        void onFailed6(String msg);
    }

    public interface MyArticlesCallback {
        void onSucceed8(List<Article> list);

        void onFailed8(String msg);
    }

    public interface ArticlesPageCallback {
        void onSucceed9(List<Article> list);

        void onFailed9(String msg);
    }

    public interface ProfileUpdateCallback {
        void onSucceed4(User user);

        void onFailed4(String msg);
    }

    /**
     * trans is the unparsed server response string.
     */
    public interface UserPicCallback {
        void onSucceed5(String trans);

        void onFailed5(String msg);
    }

    public interface SignatureCallback {
        void onSucceed3(String trans);

        void onFailed3(String msg);
    }

    public interface NicknameCallback {
        void onSucceed2(String trans);

        void onFailed2(String msg);
    }


}
