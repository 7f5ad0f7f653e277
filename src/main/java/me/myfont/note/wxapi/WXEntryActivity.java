/*
 * Receives answers from the WeChat SDK: onCreate and onNewIntent pass the intent to an IWXAPI,
 * which calls back onReq or onResp on this object. A valid sign-in answer starts three network
 * calls in a row, each one started from the success callback of the one before: token exchange,
 * then user profile, then login at the app server. A share answer only shows a toast. The screen
 * finishes at the end of whichever branch runs. After a valid sign-in code it stays open until the
 * last callback of the chain. Every token or profile error goes through fail.
 */
package me.myfont.note.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.User;
import me.myfont.note.ui.login.AccountApi;
import me.myfont.note.ui.login.LoginActivity;
import me.myfont.note.util.Logger;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.util.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * The WeChat open SDK hands the answers of the app's requests to this class by name: the sign-in
 * answer of LoginActivity.loginWeChat (SendAuth.Resp) and the answers of ShareUtil's shares.
 * A sign-in code is exchanged for the user's WeChat profile, the user is logged in at the app
 * server (userType 1), and NoteApplication.modeNormal tells LoginActivity.onResume where to go.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /** The state LoginActivity.loginWeChat puts in its SendAuth.Req; an answer must carry it back. */
    private static final String AUTH_STATE = "wechat_sdk_demo";
    private static final int USER_TYPE_WECHAT = 1;
    private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument turns the SDK's signature check off. The api object is kept in a field
        // so that onNewIntent can reuse it.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent returns false when the intent holds nothing the SDK can dispatch; no
        // callback would then close this screen, so it is closed here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces what getIntent returns, so later reads see the redelivered answer
        // rather than the first one.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            // All three conditions must hold to go on: success, the state this app sent, and a
            // non-empty code. An answer that carries any other state counts as a failure. The
            // early return keeps the screen open until the network chain finishes it.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && AUTH_STATE.equals(auth.state)
                    && !TextUtils.isEmpty(auth.code)) {
                fetchAccessToken(auth.code);
                return;
            }
            // A user cancel closes the screen silently. Any other error code, a foreign state or
            // an empty code shows the generic network toast.
            if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showToast(this, "网络异常");
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Share answers get a success or failure toast and nothing for a cancel. Other answer
            // types only close the screen.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.showToast(this, getString(R.string.share_success));
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showToast(this, getString(R.string.share_failed));
            }
        }
        finish();
    }

    /**
     * Exchanges the one-time code for an access token and open id with a GET request that carries
     * the app id and secret as query parameters. Only a reply holding both values goes on to
     * fetchUserInfo.
     */
    private void fetchAccessToken(String code) {
        RequestParams params = new RequestParams(TOKEN_URL);
        params.addQueryStringParameter("appid", APP_ID);
        params.addQueryStringParameter("secret", APP_SECRET);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("grant_type", "authorization_code");
        RequestHelper.getInstance().get(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject token = new JSONObject(result);
                    // optString gives an empty string for a missing key, so a missing token fails
                    // the same way as an empty one.
                    String accessToken = token.optString("access_token");
                    String openId = token.optString("openid");
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                        // the answer holds an errcode instead of a token
                        fail("token: " + token.optString("errcode"));
                        return;
                    }
                    fetchUserInfo(accessToken, openId);
                } catch (JSONException e) {
                    // A reply that is not JSON also ends in fail, and the parse error is logged.
                    fail(e.toString());
                }
            }

            @Override
            public void onFailed(String errorMessage, int errorCode) {
                fail(errorMessage);
            }
        });
    }

    /**
     * openId is final because the callback reads it. The server login uses this id from the token
     * reply; the profile's own openid is only checked for presence.
     */
    private void fetchUserInfo(String accessToken, final String openId) {
        RequestParams params = new RequestParams(USER_INFO_URL);
        params.addQueryStringParameter("access_token", accessToken);
        params.addQueryStringParameter("openid", openId);
        RequestHelper.getInstance().get(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject info = new JSONObject(result);
                    if (TextUtils.isEmpty(info.optString("openid"))) {
                        fail("userinfo: " + info.optString("errcode"));
                        return;
                    }
                    // A missing unionid, nickname or headimgurl becomes an empty string through
                    // optString rather than stopping the login.
                    loginAtServer(openId, info.optString("unionid"), info.optString("nickname"),
                            info.optString("headimgurl"));
                } catch (JSONException e) {
                    fail(e.toString());
                }
            }

            @Override
            public void onFailed(String errorMessage, int errorCode) {
                fail(errorMessage);
            }
        });
    }

    private void loginAtServer(String openId, String unionId, String nick, String picture) {
        new AccountApi().loginThirdParty(USER_TYPE_WECHAT, openId, unionId, nick, picture, "",
                new AccountApi.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                        // The user is marked as logged in before it is saved, and only then does
                        // the broadcast tell listeners to refresh. modeNormal is written before
                        // finish.
                        user.setLogin(true);
                        NoteApplication.getInstance().saveUser(user);
                        sendBroadcast(new Intent("com.refresh.net"));
                        NoteApplication.modeNormal = nextModeFor(NoteApplication.modeAlternate);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        // A refused login shows the server's message and closes without touching
                        // the saved user or modeNormal.
                        ToastUtils.showToast(WXEntryActivity.this, message);
                        finish();
                    }
                });
    }

    /**
     * The single exit for token and profile failures: the reason goes only to the log, while the
     * user sees the generic toast.
     */
    private void fail(String reason) {
        Logger.error(TAG, "WeChat sign-in failed: " + reason);
        ToastUtils.showToast(this, "网络异常");
        finish();
    }

    /** The value LoginActivity.onResume routes by, for the screen that asked for login. */
    private static int nextModeFor(int fromActivity) {
        // Maps the screen value held in modeAlternate to a code. For example, SOURCE_USER gives
        // 1003, and the first three sources share 1000. Any value not listed here falls through to
        // 1001.
        switch (fromActivity) {
            case LoginActivity.SOURCE_ONE:
            case LoginActivity.SOURCE_TWO:
            case LoginActivity.SOURCE_THREE:
                return 1000;
            case LoginActivity.SOURCE_NOTEPAPER_PREVIEW:
                return 1002;
            case LoginActivity.SOURCE_USER:
                return 1003;
            case LoginActivity.SOURCE_FINISH:
                return 1004;
            default:
                // SOURCE_MAKE_NOTEPAPER, and no source: back to the editor
                return 1001;
        }
    }
}
