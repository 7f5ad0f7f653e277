/*
 * Wraps the account endpoints of the note server: registering a phone number, resetting its
 * password, phone or third-party login, creating a third-party user and reloading the saved user.
 * Each method builds a JSON body and attaches it to RequestParams with a JSON content type. It
 * then posts the request through the RequestHelper singleton. When a reply arrives, its string
 * "code" field decides which callback method fires and with which user-facing message, while
 * transport failures report one fixed network-disconnected text. The class holds no fields, so
 * callers can create a fresh instance for each call, as the password screen does.
 */
package me.myfont.note.ui.login;

import me.myfont.note.NoteApplication;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.model.ResponseInfo;
import me.myfont.note.model.User;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.Logger;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class AccountApi {

    /**
     * Result channel for calls that yield a user; onFailure receives text meant to be shown to the
     * user, either a fixed message chosen in this class or the message carried by the server
     * reply.
     */
    public interface UserCallback {
        void onSuccess(User user);

        void onFailure(String message);
    }

    /**
     * Result channel for calls whose success carries only a message; within this class
     * resetPassword is the method that reports through it.
     */
    public interface MessageCallback {
        void onSuccess(String message);

        void onFailure(String message);
    }

    /**
     * Posts the phone number and the DeviceInfo.md5 form of the password to the add-mobile-user
     * endpoint. Only code "0" counts as success, and then onSuccess receives null, so callers must
     * not read the user argument. Codes 105, 315 and 308 all report the number as already
     * registered. Every other code, a reply without a code or an unparsable reply gives a failure
     * message.
     */
    void register(final String phone, final String password, final UserCallback callback) {

        RequestParams params = new RequestParams(ApiUrls.addMobileUserUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null phone sends a body
            // without mobileNumber rather than failing here; the catch only logs, and the body is
            // still sent with whatever fields were added.
            paramJson.put("mobileNumber", phone);
            paramJson.put("password", DeviceInfo.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The serialized paramJson is the whole request body, matching the JSON content type
        // header set above.
        params.setBodyContent(paramJson.toString());

        Logger.error("aaa", "doRegister|params|" + params);

        RequestHelper.getInstance().post(params, new ResultCallback() {

            @Override
            public void onSucceed(String result) {
                Logger.error("aaa", "doRegister|onSucceed|" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string when "code" is missing, which falls
                    // through to the default branch instead of throwing.
                    String code =jsonObject.optString("code");
                    switch (code){
                        case "100":
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                        case "105":
                        case "315":
                        case "308":
                            callback.onFailure("手机号已注册");
                            break;
                        case "200":
                            callback.onFailure("服务器繁忙");
                            break;
                        case "332":
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                        case "0":
                            // The reply's data is not parsed on success, so a caller that needs
                            // the user must log in afterwards, as the password screen does.
                            callback.onSuccess(null);
                            break;
                        default:
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not a JSON object; the caller still gets a failure
                    // so its waiting UI can be restored.
                    e.printStackTrace();
                    callback.onFailure("请求失败，请稍后尝试");
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                Logger.error("aaa", "doRegister|onFailed|errorMsg|" + errorMsg + "|failedType|" + failedType);
                // errorMsg and failedType are only logged; the caller sees the same network
                // message whatever the cause.
                callback.onFailure("网络已断开连接，请检查网络");
            }
        });
    }

    /**
     * Posts the phone number and the md5 form of the new password to the update-password endpoint,
     * with the same body shape as register. Code "0" yields a success message and "301" reports
     * the user as unregistered. Any other code, a missing code or an unparsable reply yields a
     * failure.
     */
    void resetPassword(final String phone, final String password, final MessageCallback callback) {

        RequestParams params = new RequestParams(ApiUrls.updatePasswordUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("mobileNumber", phone);
            paramJson.put("password", DeviceInfo.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(paramJson.toString());

        Logger.error("aaa", "doRegister|params|" + params);

        RequestHelper.getInstance().post(params, new ResultCallback() {

            @Override
            public void onSucceed(String result) {
                Logger.error("aaa", "doRegister|onSucceed|" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    switch (code) {
                        case "0":
                            callback.onSuccess("设置成功");
                            break;
                        case "301":
                            callback.onFailure("用户未注册");
                            break;
                        default:
                            callback.onFailure("设置失败");
                            break;


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("请求失败，请稍后尝试");
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                Logger.error("aaa", "doRegister|onFailed|errorMsg|" + errorMsg + "|failedType|" + failedType);
                callback.onFailure("网络已断开连接，请检查网络");
            }
        });
    }

    /**
     * 用户登录
     *
     * @param userType    0 为手机号密码登录，其他为第三方登录
     * @param openId      第三方登录的 openId
     * @param showPicUrl     用户头像url
     */
    public void login(int userType, String openId,String nick,String showPicUrl,
                                   String mobileNumber, final String password,final UserCallback callback){
        // Builds one of two body shapes from userType. With 0, it sends the phone number and the
        // hashed password at the top level. With any other value, it ignores those two arguments
        // and sends openId, nick and picture inside a nested paramMap, next to userFrom and
        // appType fixed to "0" and the numeric userType. For example, userType 0 with a phone and
        // "abc123" produces a body holding only mobileNumber and password.
        final RequestParams params = new RequestParams(ApiUrls.findLoginUserUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject paramMap = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            if (userType == 0){
                paramJson.put("mobileNumber", mobileNumber);
                paramJson.put("password", DeviceInfo.md5(password));
            }else{
                paramMap.put("openId", openId);
                paramMap.put("nick", nick);
                paramMap.put("picture", showPicUrl);

                paramJson.put("userFrom", "0");
                paramJson.put("appType", "0");
                paramJson.put("userType", userType);
                paramJson.put("paramMap", paramMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(paramJson.toString());

        Logger.error("aaa", "doLogin|params|" + params);

        RequestHelper.getInstance().post(params, new ResultCallback() {

            @Override
            public void onSucceed(String result) {
                Logger.error("aaa", "doLogin|onSucceed|" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    switch (code){
                        case "0":
                            // On code "0" the whole reply is parsed again into ResponseInfo; if it
                            // carries no user data, the server's own message becomes the failure
                            // text instead of a fixed one.
                            ResponseInfo<User> info = new ResponseInfo<>(result, User.class);
                            User user = info.getData();
                            if (user != null) {
                                callback.onSuccess(user);
                            } else {
                                callback.onFailure(info.getMessage());
                            }
                            break;
                        case "321":
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                        case "101":
                            callback.onFailure("登录密码错误,请检查后重试");
                            break;
                        case "100":
                            callback.onFailure("参数不合法");
                            break;
                        case "301":
                            callback.onFailure("您未注册，请先注册");
                            break;
                        case "200":
                            callback.onFailure("服务器繁忙");
                            break;
                        default:
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("请求失败，请稍后尝试");
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                Logger.error("aaa", "doLogin|onFailed|errorMsg|" + errorMsg + "|failedType|" + failedType);
                callback.onFailure("网络已断开连接，请检查网络");
            }
        });
    }

    /**
     * Creates or signs in a third-party account at the add-new-user endpoint, sending nick,
     * openId, unionId, showPicUrl, userType and userName as one flat body; a null argument makes
     * org.json drop that key. On top of login's code table, it maps 401 to a user-type error, 402
     * to an empty-openId error and 332 to the generic retry message. Code "0" parses and delivers
     * the user the same way login does.
     */
    public void loginThirdParty(int userType, String openId,String unionId,String nick,String showPicUrl,
                                String userName,final UserCallback callback) {
        final RequestParams params = new RequestParams(ApiUrls.addNewUserUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("nick", nick);
            paramJson.put("openId", openId);
            paramJson.put("unionId", unionId);
            paramJson.put("showPicUrl", showPicUrl);
            paramJson.put("userType", userType);
            paramJson.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(paramJson.toString());

        Logger.error("aaa", "doLogin|params|" + params);

        RequestHelper.getInstance().post(params, new ResultCallback() {

            @Override
            public void onSucceed(String result) {
                Logger.error("aaa", "doLogin|onSucceed|" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    switch (code){

                        case "401":
                            callback.onFailure("用户类型错误或为空");
                            break;
                        case "402":
                            callback.onFailure("openId不能为空");
                            break;
                        case "0":
                            ResponseInfo<User> info = new ResponseInfo<>(result, User.class);
                            User user = info.getData();
                            if (user != null) {
                                callback.onSuccess(user);
                            } else {
                                callback.onFailure(info.getMessage());
                            }
                            break;
                        case "321":
                        case "332":
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                        case "101":
                            callback.onFailure("登录密码错误,请检查后重试");
                            break;
                        case "100":
                            callback.onFailure("参数不合法");
                            break;
                        case "301":
                            callback.onFailure("您未注册，请先注册");
                            break;
                        case "200":
                            callback.onFailure("服务器繁忙");
                            break;
                        default:
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("请求失败，请稍后尝试");
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                Logger.error("aaa", "doLogin|onFailed|errorMsg|" + errorMsg + "|failedType|" + failedType);
                callback.onFailure("网络已断开连接，请检查网络");
            }
        });

    }

    /**
     * Reloads the current user from the server by id, taking the id from the user saved in
     * NoteApplication. If no user is saved, it only writes a log line and still sends the request
     * with an empty JSON object as the body. Codes "0" and "111" each deliver the parsed user or
     * the server message. Codes "100" and "301" have their own messages, and all other outcomes
     * give the generic retry text.
     */
    public void fetchUser(final UserCallback callback) {
        final RequestParams params = new RequestParams(ApiUrls.findUserByIdUrl);
        params.addHeader("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        User user = NoteApplication.getInstance().getCurrentUser();
        try {
            if (user != null) {
                paramJson.put("userId", user.getUserId());
            } else {
                Logger.error("aaa", "not log in");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(paramJson.toString());

        Logger.error("aaa", "doLogin|params|" + params);

        RequestHelper.getInstance().post(params, new ResultCallback() {

            @Override
            public void onSucceed(String result) {
                Logger.error("aaa", "doLogin|onSucceed|" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    switch (code){

                        case "0":
                            ResponseInfo<User> info = new ResponseInfo<>(result, User.class);
                            User user = info.getData();
                            Logger.error("aaa", "doLogin|onSucceed|" + user);
                            if (user != null) {
                                callback.onSuccess(user);
                            } else {
                                callback.onFailure(info.getMessage());
                            }
                            break;
                        // Handled exactly like "0": the reply is parsed and the user is delivered
                        // if present, otherwise the server message is reported.
                        case "111":
                            ResponseInfo<User> responseInfo = new ResponseInfo<>(result, User.class);
                            User userBean = responseInfo.getData();
                            Logger.error("cyl", "doLogin|onSucceed|" + userBean);
                            if (userBean != null) {
                                callback.onSuccess(userBean);
                            } else {
                                callback.onFailure(responseInfo.getMessage());
                            }
                            break;
                        case "100":
                            callback.onFailure("参数不合法");
                            break;
                        case "301":
                            callback.onFailure("您未注册，请先注册");
                            break;
                        default:
                            callback.onFailure("请求失败，请稍后尝试");
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("请求失败，请稍后尝试");
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                Logger.error("aaa", "doLogin|onFailed|errorMsg|" + errorMsg + "|failedType|" + failedType);
                callback.onFailure("网络已断开连接，请检查网络");
            }
        });
    }
}
