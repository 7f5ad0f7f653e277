/*
 * Signs a user in to the app with a phone number and password or through QQ, WeChat or Weibo, then
 * finishes or forwards to the screen that the caller's fromActivity code selects. onCreate plays a
 * staged entrance animation and wires the form. btnLogin reveals the form or validates and submits
 * it through AccountApi. toMobileLogin gates each third-party route on the agreement box, the app
 * being installed and the network before starting that SDK's flow. QQ and Weibo answers come back
 * through onActivityResult into QqLoginListener and WeiboLoginListener, which fetch profile data
 * and call AccountApi, and every success path marks the User logged in, saves it on
 * NoteApplication, broadcasts a refresh and routes on. Static fields on NoteApplication
 * (modeAlternate, modeNormal) are written here, and onResume acts on modeNormal codes.
 */
package me.myfont.note.ui.login;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.ui.main.NotepaperPreviewActivity;
import me.myfont.note.ui.user.AboutActivity;
import me.myfont.note.ui.user.UserActivity;
import me.myfont.note.util.AppInstallChecker;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.util.http.ResultCallback;
import me.myfont.note.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * The public methods toRegisters, toSetPass, loginClose, toMobileLogin and btnLogin each take a
 * single View, the signature Android requires for onClick methods named in layout XML.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Intent extra carrying the caller's SOURCE_* code; onCreate reads it, and it is passed on
     * unchanged to the register and reset-password pages.
     */
    public static final String FROM_ACTIVITY_KEY = "fromActivity";
    /**
     * Boolean extra set to true only when forwarding to MakeNotepaperActivity for
     * SOURCE_MAKE_NOTEPAPER or modeNormal 1001; the default route to the same activity leaves it
     * out.
     */
    public static final String FROM_SETTING_LOGIN_KEY = "from_setting_login";
    /**
     * Codes for fromActivity. After a successful login, 1, 2, 3 and SOURCE_FINISH (7) only finish
     * this screen, while 4, 5 and 6 open MakeNotepaperActivity, NotepaperPreviewActivity or
     * UserActivity. Any other value, including the 0 onCreate gets when the extra is absent, opens
     * MakeNotepaperActivity.
     */
    public static final int SOURCE_ONE = 1;
    public static final int SOURCE_TWO = 2;
    public static final int SOURCE_THREE = 3;
    public static final int SOURCE_MAKE_NOTEPAPER = 4;
    public static final int SOURCE_NOTEPAPER_PREVIEW = 5;
    public static final int SOURCE_USER = 6;
    public static final int SOURCE_FINISH = 7;
    public static final int REQUEST_UNUSED_11 = 11;
    /**
     * Request code for the register and reset-password pages; onActivityResult closes this screen
     * when such a page returns this same value as its result code.
     */
    public static final int REQUEST_SUB_PAGE = 12;

    /**
     * The initial value is overwritten in onCreate, where a missing extra yields 0 rather than
     * SOURCE_ONE.
     */
    private int fromActivity = SOURCE_ONE;
    private EditText passwordInput;
    private EditText phoneInput;
    private TextView phoneTip;
    private TextView passwordTip;
    private ImageView hidePasswordButton;
    private ImageView loginButton;
    /**
     * Two images share the login button's spot: the first plays the logina frame animation during
     * the 330 ms delay, the second plays logins while the request runs.
     */
    private ImageView loginLoadingImage;
    private ImageView loginLoadingImageTwo;
    private TextView phoneLine;
    private TextView passwordLine;
    private ImageView clearPasswordButton;
    private CheckBox agreementCheckBox;
    private ImageView qqLoginButton;
    private ImageView weiboLoginButton;
    private ImageView logoImage;
    private LinearLayout loginFormLayout;
    /**
     * Created anew on each password submit; its one message starts the request after the delay.
     */
    private Handler loginHandler;
    /**
     * Used here only for the isNetworkConnected(false) check before the third-party flows.
     */
    private DeviceInfo networkChecker;
    /**
     * Created on the first QQ login and then reused; saveOpenIdAndToken stores the token on it and
     * fetchQqUserInfo reads the session back.
     */
    private Tencent tencentApi;
    /**
     * Held as a field because onActivityResult must hand QQ results to the same listener instance
     * passed to Tencent.login.
     */
    private QqLoginListener qqListener;
    /**
     * Replaced on each Weibo attempt; onActivityResult forwards to it only when it is non-null,
     * that is, after a Weibo login has been started.
     */
    private SsoHandler weiboSsoHandler;
    /**
     * Created once by showLoading and reused; dismissed or cancelled in onResume and in the
     * success and failure callbacks.
     */
    private LoadingDialog loadingDialog;
    /**
     * Scratch data for the current QQ login, keyed token, openId, unionId, client_id, nick and
     * showPicUrl; QqLoginListener swaps in a fresh map on each QQ completion so values from an
     * earlier attempt do not carry over.
     */
    private Map<String, String> userInfoMap = new HashMap<>();
    private String logTag = "Login:";

    //跳转注册页面
    public void toRegisters(View v) {
        // The page gets the same origin code and is started for a result, so onActivityResult can
        // close this screen once the page reports completion with REQUEST_SUB_PAGE.
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        intent.putExtra(FROM_ACTIVITY_KEY, fromActivity);
        startActivityForResult(intent, REQUEST_SUB_PAGE);
        // The slide transition must be set right after the start call to apply to that transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //跳转重设密码页面
    public void toSetPass(View v) {
        // Same flow as toRegisters, but opens the password reset page.
        Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
        intent.putExtra(FROM_ACTIVITY_KEY, fromActivity);
        startActivityForResult(intent, REQUEST_SUB_PAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void loginClose(View v) {
        // finish() only schedules destruction, so the password field's window token is still valid
        // when the keyboard is hidden on the next line.
        this.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    public void toMobileLogin(View v) {
        // All three branches keep one gate order: agreement box, then app installed, then network,
        // and only then the loading dialog and the SDK call. A missing app shows only a toast, so
        // the dialog appears just when an SDK call actually starts.
        switch (v.getId()) {
            case R.id.lqq:
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showToast(LoginActivity.this, "请先阅读并勾选同意相关政策协议");
                    KeyboardUtils.hideKeyboard(phoneInput, this);
                    return;
                }
                if (!AppInstallChecker.isQqInstalled(this)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.share_uninstall_app_qq));
                } else {
                    if (!networkChecker.isNetworkConnected(false)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.toast_network_failed));
                        return;
                    }
                    showLoading();
                    loginQq();
                }
                break;
            case R.id.lweixin:
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showToast(LoginActivity.this, "请先阅读并勾选同意相关政策协议");
                    KeyboardUtils.hideKeyboard(phoneInput, this);
                    return;
                }

                if (!AppInstallChecker.isWeChatInstalled(this)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.share_uninstall_app_wx));
                } else {
                    if (!networkChecker.isNetworkConnected(false)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.toast_network_failed));
                        return;
                    }
                    showLoading();
                    loginWeChat();
                }
                break;
            case R.id.lweibo:
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showToast(LoginActivity.this, "请先阅读并勾选同意相关政策协议");
                    KeyboardUtils.hideKeyboard(phoneInput, this);
                    return;
                }

                if (!AppInstallChecker.isWeiboInstalled(this)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.share_uninstall_app_weibo));
                } else {
                    if (!networkChecker.isNetworkConnected(false)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.toast_network_failed));
                        return;
                    }
                    showLoading();
                    loginWeibo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so audio service lookups go to the application context; the
        // AudioManager handed out then holds the application rather than this activity. Every
        // other service name falls through to the normal lookup.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which matches no SOURCE_* value, so a successful login then
        // takes the default route to MakeNotepaperActivity. The same value is copied into the
        // static NoteApplication.modeAlternate.
        fromActivity = getIntent().getIntExtra(FROM_ACTIVITY_KEY, 0);
        NoteApplication.modeAlternate = fromActivity;
        setContentView(R.layout.activity_login);
        //初始化控件
        passwordInput = (EditText) findViewById(R.id.login_pass);
        phoneInput = (EditText) findViewById(R.id.login_num);
        phoneTip = (TextView) findViewById(R.id.tip_num);
        passwordTip = (TextView) findViewById(R.id.tip_pass);
        phoneLine = (TextView) findViewById(R.id.line_num);
        passwordLine = (TextView) findViewById(R.id.line_num2);
        clearPasswordButton = (ImageView) findViewById(R.id.login_clear);
        hidePasswordButton = (ImageView) findViewById(R.id.login_hide);
        loginButton = (ImageView) findViewById(R.id.btLogin);
        loginLoadingImage = (ImageView) findViewById(R.id.btLogina);
        loginLoadingImageTwo = (ImageView) findViewById(R.id.btLogina2);
        // btLogin2 is the button that first reveals the form; btLogin (loginButton) submits it.
        ImageView loginButtonTwo = (ImageView) findViewById(R.id.btLogin2);
        agreementCheckBox = (CheckBox) findViewById(R.id.check);
        ImageView weixinButton = (ImageView) findViewById(R.id.lweixin);
        weiboLoginButton = (ImageView) findViewById(R.id.lweibo);
        qqLoginButton = (ImageView) findViewById(R.id.lqq);
        logoImage = (ImageView) findViewById(R.id.login_logo_img);
        loginFormLayout = (LinearLayout) findViewById(R.id.login_con);
        LinearLayout lineo = (LinearLayout) findViewById(R.id.line_o);
        // 动画
        logoImage.setVisibility(View.VISIBLE);
        // The logo fades in while the reveal button and the bottom row rise with login_up.
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.login_alpha);
        logoImage.startAnimation(animationSet);
        // Each button loads its own AnimationSet from login_up2 instead of sharing one, so a
        // staggered start on one button does not restart an animation still running on another.
        AnimationSet animationSetUp = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.login_up);
        AnimationSet animationSetUp2 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.login_up2);
        AnimationSet animationSetUpQQ = (AnimationSet) AnimationUtils.
                loadAnimation(this, R.anim.login_up2);
        AnimationSet animationSetUpWeibo = (AnimationSet) AnimationUtils.
                loadAnimation(this, R.anim.login_up2);
        loginButtonTwo.startAnimation(animationSetUp);
        lineo.startAnimation(animationSetUp);
        // Drives the staggered entrance: when login_up ends the WeChat button rises, 300 ms later
        // message 2 shows and raises the QQ button, and 300 ms after that message 3 raises the
        // Weibo button. If login_up lasts d ms, QQ starts at about d + 300 and Weibo at about d +
        // 600.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    qqLoginButton.setVisibility(View.VISIBLE);
                    qqLoginButton.startAnimation(animationSetUpQQ);
                    final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            sendEmptyMessage(3);
                        }
                    };
                    // Called inside the Handler subclass, so postDelayed and sendEmptyMessage here
                    // target mHandler itself.
                    postDelayed(mRunnable, 300);
                }
                if (msg.what == 3) {
                    weiboLoginButton.startAnimation(animationSetUpWeibo);
                }
            }
        };
        // startAnimation only schedules the animation for the next drawing pass, so a listener set
        // right after it still receives onAnimationEnd.
        animationSetUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                weixinButton.setVisibility(View.VISIBLE);
                weixinButton.startAnimation(animationSetUp2);
                final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(2);
                    }
                };
                mHandler.postDelayed(mRunnable, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        networkChecker = new DeviceInfo(this);

        // 初始化状态
        loginFormLayout.setVisibility(View.GONE);
        // The password is masked again after the form is hidden; the eye button toggles between
        // masked and plain text.
        hidePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An identity test against the shared singleton: any other transformation,
                // including the plain one set below, counts as unmasked and is switched back to
                // masked, with the icon swapped alongside.
                if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    hidePasswordButton.setImageResource(R.mipmap.btn_edit_show);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    hidePasswordButton.setImageResource(R.mipmap.btn_edit_hide);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method resets the cursor, so it is put back after
                // the last character; for "abc" the selection goes to 3.
                String str = passwordInput.getText().toString();
                passwordInput.setSelection(str.length());
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text; clearing it through
                // setText("") fires this callback again and hides the button.
                if (passwordInput.getText().toString().equals("")) {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //阅读服务协议
        findViewById(R.id.tv_agreement_user_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so returning from the agreement page leaves the login
                // state untouched.
                Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });

        //阅读隐私政策
        findViewById(R.id.tv_agreement_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
                // The privacy policy is the about page opened with the string extra show_privacy
                // set to "yes".
                intent.putExtra("show_privacy","yes");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Umeng page and session tracking here is paired with onPageEnd and onPause in onPause.
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("LoginActivity");
        //友盟
        MobclickAgent.onResume(this);
        //关闭弹窗
        if (null != loadingDialog) {
            // A dialog left open by a third-party flow that switched to another app is closed when
            // the user comes back, whether or not that flow produced a result.
            loadingDialog.dismiss();
        }
        // Acts on a code in the static NoteApplication.modeNormal: 1000 and 1004 just finish; 1001
        // reopens MakeNotepaperActivity with FROM_SETTING_LOGIN_KEY; 1002 reopens
        // NotepaperPreviewActivity; 1003 opens UserActivity. Each matched code is reset to 0 so it
        // acts once, and after that reset none of the later checks can match in the same call.
        if (NoteApplication.modeNormal == 1000) {
            finish();
            NoteApplication.modeNormal = 0;
        }

        if (NoteApplication.modeNormal == 1001) {
            Intent intent = new Intent(this, MakeNotepaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(FROM_SETTING_LOGIN_KEY, true);
            startActivity(intent);
            NoteApplication.modeNormal = 0;
            finish();
        }

        if (NoteApplication.modeNormal == 1002) {
            Intent intent = new Intent(this, NotepaperPreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            NoteApplication.modeNormal = 0;
            finish();
        }

        if (NoteApplication.modeNormal == 1003) {
            startActivity(new Intent(this, UserActivity.class));
            finish();
            NoteApplication.modeNormal = 0;
        }

        if (NoteApplication.modeNormal == 1004) {
            finish();
            NoteApplication.modeNormal = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("LoginActivity");
        //友盟
        MobclickAgent.onPause(this);
    }

    /**
     * btLogin2 reveals the form; btLogin validates and submits the phone and password.
     */
    public void btnLogin(View v) {
        switch (v.getId()) {
            case R.id.btLogin: {
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showToast(LoginActivity.this, "请先阅读并勾选同意相关政策协议");
                    return;
                }
                // validatePhone styles the phone field itself; an invalid number stops here,
                // before the password is checked.
                boolean numTrue = validatePhone(phoneInput.getText().toString());
                if (!numTrue) {
                    return;
                }
                // Only emptiness is checked here; the password's content is left to the server.
                if (passwordInput.getText().toString().equals("")) {
                    passwordLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                    passwordTip.setVisibility(View.VISIBLE);
                    passwordTip.setText("密码不能为空");
                    return;
                }
                // Clears the password error styling left by an earlier failed attempt.
                passwordLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                passwordTip.setVisibility(View.INVISIBLE);

                // 动画
                v.setVisibility(View.INVISIBLE);
                // The button is hidden and the logina frames play in its place; the cast holds
                // only while R.drawable.logina is an animation-list drawable.
                loginLoadingImage.setBackgroundResource(R.drawable.logina);
                loginLoadingImage.setVisibility(View.VISIBLE);
                AnimationDrawable loginLoadingAnimation = (AnimationDrawable) loginLoadingImage.getBackground();
                loginLoadingAnimation.start();
                // Created on the UI thread inside the click handler, so handleMessage runs there
                // and can update the views.
                loginHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loginLoadingImage.setVisibility(View.GONE);
                        loginLoadingImageTwo.setBackgroundResource(R.drawable.logins);
                        loginLoadingImageTwo.setVisibility(View.VISIBLE);
                        AnimationDrawable loginLoadingAnimationTwo = (AnimationDrawable) loginLoadingImageTwo.getBackground();
                        loginLoadingAnimationTwo.start();
                        // Type 0 with empty third-party fields plus the typed phone and password;
                        // the Weibo flow calls the same method with type 3 and empty phone and
                        // password. The fields are read when the message arrives, 330 ms after the
                        // tap, so edits made in between are what is sent.
                        new AccountApi().login(0, "", "", "", phoneInput.getText().toString(),
                                passwordInput.getText().toString(), new AccountApi.UserCallback() {
                                    @Override
                                    public void onSuccess(final User user) {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                        loginLoadingImageTwo.setVisibility(View.GONE);
                                        // The button comes back showing the success image.
                                        loginButton.setImageResource(R.mipmap.btn_success);
                                        loginButton.setVisibility(View.VISIBLE);

                                        // Every success path keeps this order: mark logged in,
                                        // save on NoteApplication, broadcast, then route.
                                        user.setLogin(true);
                                        NoteApplication.getInstance().saveUser(user);
                                        sendRefreshBroadcast();

                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                                        // 跳转
                                        Logger.error("qhp", "fromActivity :" + fromActivity);
                                        // Example: with SOURCE_NOTEPAPER_PREVIEW (5),
                                        // NotepaperPreviewActivity is started with
                                        // FLAG_ACTIVITY_CLEAR_TOP, which brings back an existing
                                        // instance and drops the activities above it, and then
                                        // this screen finishes.
                                        switch (fromActivity) {
                                            case SOURCE_ONE:
                                                finish();
                                                break;
                                            case SOURCE_TWO:
                                                finish();
                                                break;
                                            case SOURCE_THREE:
                                                finish();
                                                break;
                                            case SOURCE_MAKE_NOTEPAPER: {
                                                Intent intent = new Intent(LoginActivity.this, MakeNotepaperActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra(FROM_SETTING_LOGIN_KEY, true);
                                                startActivity(intent);
                                                finish();
                                            }
                                            break;
                                            case SOURCE_NOTEPAPER_PREVIEW: {
                                                Intent intent = new Intent(LoginActivity.this, NotepaperPreviewActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                            break;
                                            case SOURCE_USER: {
                                                Intent intent = new Intent(LoginActivity.this, UserActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                            break;
                                            case SOURCE_FINISH:
                                                finish();
                                                break;
                                            default: {
                                                Intent intent = new Intent(LoginActivity.this, MakeNotepaperActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                            break;
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                        loginLoadingImageTwo.setVisibility(View.GONE);
                                        // The button is shown again with its current image so the
                                        // user can retry.
                                        loginButton.setVisibility(View.VISIBLE);
                                        // Only the exact server texts for "not registered" and
                                        // "wrong password" become inline errors on the phone or
                                        // password field; any other message, even with slightly
                                        // different wording, is shown as a toast. A switch on a
                                        // null String throws a NullPointerException.
                                        switch (msg) {
                                            case "您未注册，请先注册":
                                                phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                                                phoneTip.setVisibility(View.VISIBLE);
                                                phoneTip.setText("用户不存在");
                                                break;
                                            case "登录密码错误,请检查后重试":
                                                passwordLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                                                passwordTip.setVisibility(View.VISIBLE);
                                                passwordTip.setText("密码错误");
                                                break;
                                            default:
                                                ToastUtils.showToast(LoginActivity.this, msg);
                                                break;
                                        }
                                    }
                                });
                    }
                };
                // postDelayed uses the Thread only as a Runnable: its run() executes on this
                // handler's thread after 330 ms and no separate thread is started. For those 330
                // ms the logina frames play before the swap to logins.
                loginHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        loginHandler.sendEmptyMessage(1);
                    }
                }, 330);
                break;
            }
            case R.id.btLogin2: {
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showToast(LoginActivity.this, "请先阅读并勾选同意相关政策协议");
                    KeyboardUtils.hideKeyboard(phoneInput, this);
                    return;
                }
                // The form is made visible before its login_in animation starts, since an
                // animation on a GONE view is not drawn.
                loginFormLayout.setVisibility(View.VISIBLE);
                AnimationSet animationSet = (AnimationSet)
                        AnimationUtils.loadAnimation(this, R.anim.login_in);
                loginFormLayout.startAnimation(animationSet);
                AnimationSet animationTwo = (AnimationSet)
                        AnimationUtils.loadAnimation(this, R.anim.login_out);
                logoImage.startAnimation(animationTwo);
                // When the logo has slid out, the submit button appears and the logo is removed
                // from the layout.
                animationTwo.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loginButton.setVisibility(View.VISIBLE);
                        logoImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The phone field gets focus, then 200 ms later the keyboard is toggled from the
                // Timer's own thread, and cancel() ends that thread after this single run.
                // toggleSoftInput flips the current state, so it opens the keyboard only if it was
                // closed.
                phoneInput.requestFocus();
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask, 200);
                // Nothing in this activity makes the reveal button visible again, so the form is
                // revealed once per screen.
                v.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks only emptiness and a length of exactly 11 characters, not that they are digits:
     * "1380013800" (10 characters) fails with the format message, while "abcdefghijk" (11) passes.
     * A failure paints the underline red and shows the tip; success resets it to grey and hides
     * the tip.
     */
    private boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            phoneTip.setVisibility(View.VISIBLE);
            phoneTip.setText("手机号不能为空");
            return false;
        } else if (phone.length() != 11) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            phoneTip.setVisibility(View.VISIBLE);
            phoneTip.setText("手机号格式错误");
            return false;
        } else {
            phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
            phoneTip.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    private void sendRefreshBroadcast() {
        // Implicit broadcast with action com.refresh.net and no extras, sent after every
        // successful login.
        Intent intent = new Intent("com.refresh.net");
        sendBroadcast(intent);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Not cancelable, so Back cannot close it; it stays until onResume or a callback dismisses
        // or cancels it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("请求中...");  //loading弹出提示
        loadingDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loginWeChat() {
        // Clears modeNormal before handing off to WeChat, so onResume on return does not act on a
        // leftover code.
        NoteApplication.modeNormal = 0;
        IWXAPI api = WXAPIFactory.createWXAPI(NoteApplication.getInstance()
                , "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // snsapi_userinfo asks for profile access, and state is an opaque value WeChat echoes back
        // in its response; nothing in this class receives that response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    private void loginWeibo() {
        // The SSO handler is bound to this activity; its result comes in through onActivityResult
        // and authorizeCallBack, which then calls WeiboLoginListener.
        weiboSsoHandler = new SsoHandler(this);
        WeiboLoginListener wbAuthListener = new WeiboLoginListener();
        weiboSsoHandler.authorize(wbAuthListener);
    }

    private void loginQq() {
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",
                    this.getApplicationContext());
        }
        Logger.info(logTag, "LoginQQ|isSessionValid|" + tencentApi.isSessionValid());
        // A new listener per attempt, kept in qqListener so onActivityResult forwards to the same
        // one; "all" requests every permission scope.
        qqListener = new QqLoginListener(this);
        tencentApi.login(this, "all", qqListener);
    }

    /**
     * Reads access_token, expires_in and openid. getString throws JSONException when a key is
     * missing, which the catch swallows, leaving the Tencent session and the map unchanged; the
     * values are applied only when all three are non-empty.
     */
    private void saveOpenIdAndToken(JSONObject obj) {
        // the response holds the access token, so it is not logged
        Logger.error("aaa", "initOpenidAndToken");

        try {
            String token = obj.getString("access_token");
            String expires = obj.getString("expires_in");
            String openId = obj.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencentApi.setAccessToken(token, expires);
                tencentApi.setOpenId(openId);
                if (null != userInfoMap) {
                    userInfoMap.put("token", token);
                    userInfoMap.put("openId", openId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QQ chain: getUserInfo, then a graph.qq.com request for the union id using the token in
     * userInfoMap, then loginThirdParty with type 2. Nothing runs unless the Tencent session is
     * valid, which depends on saveOpenIdAndToken having stored a token first.
     */
    private void fetchQqUserInfo() {
        if (tencentApi != null && tencentApi.isSessionValid()) {
            UserInfo info = new UserInfo(LoginActivity.this, tencentApi.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onError(UiError uiError) {

                    Logger.error("aaa", "initOpenidAndToken:" + uiError.errorDetail);
                    ToastUtils.showToast(LoginActivity.this, "网络异常");
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onComplete(final Object o) {
                    Logger.error("aaa", "initOpenidAndTokenComplete:" + o.toString());
                    try {
                        // The profile response is held in userInfo and read only later, inside the
                        // union-id callback, for nickname and figureurl_qq_2.
                        final JSONObject userInfo = new JSONObject(o.toString());
                        if (null != userInfoMap) {
                            // only the keys are logged, the map holds the access token
                            Logger.error("qhp", "userInfo = " + userInfoMap.keySet());
                            // The token is concatenated straight into the query string; unionid=1
                            // asks the endpoint to include the union id.
                            String unionidUrl = "https://graph.qq.com/oauth2.0/me?access_token="
                                    + userInfoMap.get("token") + "&unionid=" + 1;
                            RequestParams unionRequestParams = new RequestParams(unionidUrl);
                            RequestHelper.getInstance().get(unionRequestParams, new ResultCallback() {
                                @Override
                                public void onSucceed(String result) {
                                    Logger.error("aaa", "result1:" + result);
                                    // strip the JSONP wrapper around the JSON body
                                    result = result.substring(9, result.length() - 3);
                                    Logger.error("aaa", "result2:" + result);

                                    try {
                                        JSONObject unionObject = new JSONObject(result);
                                        // optString returns "" for a missing key, so an absent
                                        // unionid is sent on as an empty string.
                                        userInfoMap.put("unionId", unionObject.optString("unionid"));
                                        userInfoMap.put("client_id", unionObject.optString("client_id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (null != loadingDialog) {
                                            loadingDialog.dismiss();
                                        }
                                        ToastUtils.showToast(LoginActivity.this, "网络异常");
                                        return;
                                    }
                                    Logger.error("aaa", "unionId:" + userInfoMap.get("unionId"));
                                    // Type 2 with openId, unionId, nick, showPicUrl and the map's
                                    // userName entry, in that order; success then follows the same
                                    // save, broadcast and routing steps as the password login.
                                    userInfoMap.put("nick", userInfo.optString("nickname"));
                                    userInfoMap.put("showPicUrl", userInfo.optString("figureurl_qq_2"));

                                    // 上传用户信息
                                    new AccountApi().loginThirdParty(2, userInfoMap
                                            .get("openId"), userInfoMap.get("unionId"),
                                            userInfoMap.get("nick"), userInfoMap.get("showPicUrl"), userInfoMap
                                                    .get("userName"), new AccountApi.UserCallback() {
                                        @Override
                                        public void onSuccess(User user) {
                                            if (loadingDialog != null) {
                                                loadingDialog.cancel();
                                            }
                                            user.setLogin(true);
                                            NoteApplication.getInstance().saveUser(user);
                                            sendRefreshBroadcast();
                                            // 跳转
                                            switch (fromActivity) {
                                                case SOURCE_ONE:
                                                    finish();
                                                    break;
                                                case SOURCE_TWO:
                                                    finish();
                                                    break;
                                                case SOURCE_THREE:
                                                    finish();
                                                    break;
                                                case SOURCE_MAKE_NOTEPAPER: {
                                                    Intent intent = new Intent(LoginActivity.this, MakeNotepaperActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra(FROM_SETTING_LOGIN_KEY, true);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                break;
                                                case SOURCE_NOTEPAPER_PREVIEW: {
                                                    Intent intent = new Intent(LoginActivity.this, NotepaperPreviewActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                break;
                                                case SOURCE_USER: {
                                                    Intent intent = new Intent(LoginActivity.this, UserActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                break;
                                                case SOURCE_FINISH:
                                                    finish();
                                                    break;
                                                default: {
                                                    Intent intent = new Intent(LoginActivity.this, MakeNotepaperActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                break;
                                            }
                                        }

                                        @Override
                                        public void onFailure(String failureMsg) {
                                            if (null != loadingDialog) {
                                                loadingDialog.cancel();
                                            }

                                            ToastUtils.showToast(LoginActivity.this, "网络异常");
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(String message, int responseCode) {
                                    // The loading dialog is not closed here, so it stays until
                                    // onResume closes it.
                                    ToastUtils.showToast(LoginActivity.this, "网络异常");
                                }
                            });
                        } else {
                            if (null != loadingDialog) {
                                ToastUtils.showToast(LoginActivity.this, "网络异常");
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Every result is offered to both SDKs regardless of request code, and each acts only on its
     * own codes; qqListener is null until a QQ login has been started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        if (null != weiboSsoHandler) {
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        Logger.error("qhp", "Login收到 result = "+requestCode+"    resultCode = "+resultCode);
        // A sub page started with REQUEST_SUB_PAGE that ends with that same result code closes
        // this screen, and callers with SOURCE_USER get UserActivity opened first; other result
        // codes leave this screen open.
        if (requestCode == REQUEST_SUB_PAGE && resultCode == REQUEST_SUB_PAGE) {
            if (fromActivity == SOURCE_USER) {
                startActivity(new Intent(this, UserActivity.class));
            }
            finish();
        }
    }

    /**
     * Turns a Weibo SSO token into an app login: fetch the profile from users/show.json with the
     * token and uid, then call login with type 3, the uid, name and profile_image_url, and empty
     * phone and password.
     */
    private class WeiboLoginListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            if (oauth2AccessToken != null) {
                // A null token does nothing, so the loading dialog stays until onResume closes it.
                RequestParams weiReqParams = new RequestParams("https://api.weibo.com/2/users/show.json");
                weiReqParams.addQueryStringParameter("access_token", oauth2AccessToken.getToken());
                weiReqParams.addQueryStringParameter("uid", oauth2AccessToken.getUid());
                RequestHelper.getInstance()
                        .get(weiReqParams, new ResultCallback() {
                            @Override
                            public void onSucceed(String result) {
                                Logger.error("aaaa", "result:" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (userInfoMap != null) {
                                        userInfoMap.put("nick", jsonObject.optString("nickname"));
                                        userInfoMap.put("showPicUrl", jsonObject.optString("figureurl_qq_2"));
                                        // 上传用户信息
                                        new AccountApi().login(3, oauth2AccessToken.getUid(),
                                                jsonObject.optString("name"), jsonObject.optString("profile_image_url"),
                                                "", "", new AccountApi.UserCallback() {
                                                    // Same save, broadcast and routing steps as the
                                                    // password login, keyed on fromActivity.
                                                    @Override
                                                    public void onSuccess(User user) {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.cancel();
                                                        }
                                                        user.setLogin(true);
                                                        NoteApplication.getInstance().saveUser(user);
                                                        sendRefreshBroadcast();
                                                        // 跳转
                                                        switch (fromActivity) {
                                                            case SOURCE_ONE:
                                                                finish();
                                                                break;
                                                            case SOURCE_TWO:
                                                                finish();
                                                                break;
                                                            case SOURCE_THREE:
                                                                finish();
                                                                break;
                                                            case SOURCE_MAKE_NOTEPAPER: {
                                                                Intent intent = new Intent(LoginActivity.this, MakeNotepaperActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                intent.putExtra(FROM_SETTING_LOGIN_KEY, true);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                            break;
                                                            case SOURCE_NOTEPAPER_PREVIEW: {
                                                                Intent intent = new Intent(LoginActivity.this, NotepaperPreviewActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                            break;
                                                            case SOURCE_USER: {
                                                                Intent intent = new Intent(LoginActivity.this, UserActivity.class);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                            break;
                                                            case SOURCE_FINISH:
                                                                finish();
                                                                break;
                                                            default: {
                                                                Intent intent = new Intent(LoginActivity.this, MakeNotepaperActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                            break;
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String failureMsg) {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.cancel();
                                                        }

                                                        ToastUtils.showToast(LoginActivity.this, "网络异常");
                                                    }
                                                });


                                    } else {
                                        if (null != loadingDialog) {
                                            ToastUtils.showToast(LoginActivity.this, "网络异常");
                                            loadingDialog.dismiss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(String message, int responseCode) {
                                ToastUtils.showToast(LoginActivity.this, "网络异常");
                            }
                        });
            }
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            // Only a toast here; the loading dialog is closed by onResume once the user is back.
            ToastUtils.showToast(LoginActivity.this, "网络异常");
        }
    }



    /**
     * Static and holding the activity through a WeakReference, so the Tencent SDK keeping this
     * listener does not keep a destroyed LoginActivity alive; each callback returns early when the
     * activity is gone.
     */
    private static class QqLoginListener implements IUiListener {
        private final WeakReference<LoginActivity> activityRef;

        QqLoginListener(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onComplete(Object o) {
            // the response holds the access token, so it is not logged
            Logger.error("aaa", "initOpenidAndToken");
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A null result is treated like a network error: toast, then close the dialog.
            if (o == null) {
                ToastUtils.showToast(activity, "网络异常");
                if (null != activity.loadingDialog) {
                    activity.loadingDialog.dismiss();
                }
                return;
            }
            // The SDK's completion object is cast to JSONObject before its fields are read.
            JSONObject obj = (JSONObject) o;
            if (obj == null || obj.length() < 0) {
                return;
            }
            // A fresh map comes first, then saveOpenIdAndToken fills token and openId and sets the
            // Tencent session that fetchQqUserInfo checks, so this order must be kept.
            activity.userInfoMap = new HashMap<>();
            activity.saveOpenIdAndToken(obj);
            activity.fetchQqUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error("aaa", "initOpenidAndToken:" + uiError.toString());
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Shows the network toast and closes the dialog so the user can try again.
            ToastUtils.showToast(activity, "网络异常");
            if (null != activity.loadingDialog) {
                activity.loadingDialog.dismiss();
            }
        }

        @Override
        public void onCancel() {
            Logger.error("aaa", "initOpenidAndToken:onCancel");
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A cancelled QQ login only closes the dialog, with no toast.
            if (null != activity.loadingDialog) {
                activity.loadingDialog.dismiss();
            }
        }
    }
}
