/*
 * Registers a user through an SMS code. Tapping the send-code view checks for an 11-character
 * phone, starts a 60-second countdown and asks SMSSDK for a code under country code 86. toSetPass
 * requires the agreement checkbox, a valid phone and a non-empty code, then submits the code.
 * smsEventHandler forwards every SMSSDK callback as a Message to handler, so the view updates all
 * happen in handleMessage. A verified code opens SetPassWordActivity with request code 11. A
 * result of 11 back from it makes this activity return 12 and finish. The event handler is
 * registered in onCreate, and onDestroy unregisters it and cancels the timer.
 */
package me.myfont.note.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.ui.BaseActivity;
import me.myfont.note.R;
import me.myfont.note.ui.user.AboutActivity;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {
    private static final String COUNTRY_CODE = "86";//中国大陆国家码
    /**
     * With 1-second ticks the label counts down from "60s".
     */
    private static final int COUNTDOWN_MILLIS = 60 * 1000;
    private static final int TICK_MILLIS = 1000;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeText;
    private TextView phoneTipText;
    private TextView passTipText;
    private View passLine;
    private View phoneLine;
    private TextView agreementText;
    private CheckBox agreeCheck;
    private String phone;
    private SmsCountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;
    private Spinner countrySpinner;
    /**
     * Overwritten in onCreate, becoming 0 when the intent lacks the extra, and then passed on to
     * SetPassWordActivity.
     */
    private int fromActivity = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 and arg2 carry the event and result exactly as smsEventHandler packed them.
            int event = msg.arg1;
            int result = msg.arg2;
            Logger.error("aaa", "=++++++++++++++++" + event);
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                Logger.error("aaa", "=++++++++++++++++" + result);

                // On success the phone passed on is the one toSetPass stored just before
                // submitting.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    passLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                    passTipText.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(RegisterActivity.this, SetPassWordActivity.class);
                    intent.putExtra("fromActivity", fromActivity);
                    intent.putExtra("phone", phone);
                    intent.putExtra("type", "0");
                    intent.putExtra("isRegister", true);
                    // Request code 11 is the one onActivityResult checks for.
                    startActivityForResult(intent, 11);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    passLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                    passTipText.setVisibility(View.VISIBLE);
                    passTipText.setText("验证码错误");
                }
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    passLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                    passTipText.setVisibility(View.INVISIBLE);
                    Logger.error("aaa", "sendCode_success");
                } else {
                    // obj holds the SMSSDK data object for the failed request.
                    showSmsError(msg.obj);
                    passLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                    passTipText.setVisibility(View.VISIBLE);
                    passTipText.setText("获取验证码失败");
                }
            }
        }
    };

    public void sameClick(View view) {
        countrySpinner.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        fromActivity = getIntent().getIntExtra("fromActivity", 0);
        setContentView(R.layout.activity_register);
        initViews();
        initAgreementText();
        // Registered after the views exist, because the handler writes to them.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }

    private void initAgreementText() {
        String registAgreement = "注册即表示同意《手迹秀秀用户协议》";
        String starUserAgreement = "《手迹秀秀用户协议》";
        // The prefix is 7 characters and the title 10, so start is 7 and end is 17, which colours
        // the trailing title.
        int start = registAgreement.indexOf(starUserAgreement);
        int end = start + starUserAgreement.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(registAgreement);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gold_dbb435));
        // EXCLUSIVE_INCLUSIVE means text inserted at the span's end is coloured as well.
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementText.setText(builder);
        // The listener covers the whole text view, not only the coloured title.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        countrySpinner = (Spinner) findViewById(R.id.register_spinner);
        phoneInput = (EditText) findViewById(R.id.register_number);
        codeInput = (EditText) findViewById(R.id.register_code);
        sendCodeText = (TextView) findViewById(R.id.send_code);
        phoneTipText = (TextView) findViewById(R.id.tip_num);
        passTipText = (TextView) findViewById(R.id.tip_pass);
        passLine = findViewById(R.id.line_tip2);
        phoneLine = findViewById(R.id.line_tip1);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreeCheck = (CheckBox) findViewById(R.id.check);
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // phone keeps the number the code was sent to; toSetPass sets it again to the
                // submitted number, which SetPassWordActivity receives after verification.
                phone = phoneInput.getText().toString();
                if (checkPhone(phone)) {
                    phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                    phoneTipText.setVisibility(View.INVISIBLE);
                    codeInput.requestFocus();
                    codeInput.setSelection(codeInput.getText().toString().length());
                    // Stays disabled until SmsCountDownTimer.onFinish re-enables it, so only one
                    // timer runs at a time.
                    sendCodeText.setClickable(false);
                    sendCodeText.setEnabled(false);
                    // The field keeps the newest timer so onDestroy can cancel it.
                    countDownTimer = new SmsCountDownTimer(COUNTDOWN_MILLIS, TICK_MILLIS);
                    countDownTimer.start();
                    // Asynchronous; the outcome returns through smsEventHandler as
                    // EVENT_GET_VERIFICATION_CODE.
                    SMSSDK.getVerificationCode(COUNTRY_CODE, phone);
                }
            }
        });
        findViewById(R.id.tv_agreement_user_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_agreement_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, AboutActivity.class);
                intent.putExtra("show_privacy", "yes");
                startActivity(intent);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    public void toSetPass(View view) {
        // Nothing is validated while the agreement is unchecked; the user only gets a toast and
        // the keyboard is hidden.
        if (!agreeCheck.isChecked()) {
            ToastUtils.showToast(RegisterActivity.this, "请先阅读并勾选同意相关政策协议");
            KeyboardUtils.hideKeyboard(phoneInput, RegisterActivity.this);
            return;
        }
        // Clears both error states first, so only the problems found on this attempt are shown.
        passLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
        passTipText.setVisibility(View.INVISIBLE);
        phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
        phoneTipText.setVisibility(View.INVISIBLE);

        // On failure checkPhone has already marked the phone row, so nothing else is needed here.
        if (checkPhone(phoneInput.getText().toString())) {
            phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
            phoneTipText.setVisibility(View.INVISIBLE);
            if (codeInput.getText().toString().equals("")) {
                passLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                passTipText.setVisibility(View.VISIBLE);
                passTipText.setText("请输入验证码");
            } else {
                passLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                passTipText.setVisibility(View.INVISIBLE);
                showLoading();
                // Re-read so that the number verified and passed on matches what is in the field
                // now, even if it was edited after the code was sent.
                phone = phoneInput.getText().toString();
                SMSSDK.submitVerificationCode(COUNTRY_CODE, phone, codeInput.getText().toString());
            }
        }
    }

    /**
     * Applies the same 11-character rule as the send step, but marks the phone row red with a
     * message instead of showing a toast.
     */
    private boolean checkPhone(String number) {
        if (TextUtils.isEmpty(number)) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            phoneTipText.setVisibility(View.VISIBLE);
            phoneTipText.setText("手机号不能为空");
            return false;
        } else if (number.length() != 11) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            phoneTipText.setVisibility(View.VISIBLE);
            phoneTipText.setText("手机号格式错误");
            return false;
        }
        return true;
    }

    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Taken from the shared Message pool rather than allocated each time.
            Message msg = Message.obtain();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };

    /**
     * 处理错误码
     */
    private void showSmsError(Object o) {
        try {
            // Expects data to be a Throwable whose message is JSON. Missing keys give status -1
            // and an empty detail, and a message that isn't JSON only prints a stack trace.
            JSONObject json = new JSONObject(((Throwable) o).getMessage());
            int statusCode = json.optInt("status", -1);
            String detail = json.optString("detail", "");
            Logger.error(RegisterActivity.class.getSimpleName(), "SMSErrorMessage : " + ((Throwable) o).getMessage() + "statusCode=" + statusCode + ",detail=" + detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage("正在提交请耐心等待...");
        loadingDialog.show();
    }

    private class SmsCountDownTimer extends CountDownTimer {
        /**
         * Stored so onTick can turn the remaining milliseconds into seconds.
         */
        private long interval;

        SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.interval = countDownInterval;
            sendCodeText.setTextColor(getResources().getColor(R.color.gray_cccccc));
            // Shows 60000 / 1000 = "60s" right away, before the first tick.
            sendCodeText.setText(millisInFuture / countDownInterval + "s");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 59,990 ms remaining displays "59s".
            sendCodeText.setText(millisUntilFinished / interval + "s");
        }

        @Override
        public void onFinish() {
            // Restores the active colour and offers a resend by making the view clickable again.
            sendCodeText.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
            sendCodeText.setText("重新发送");
            sendCodeText.setEnabled(true);
            sendCodeText.setClickable(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if no code was ever requested. Cancelling stops later ticks from updating views
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Stops SMSSDK callbacks from reaching this destroyed activity.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("qhp", "Register收到SetPassWordActivity result = " + requestCode + "    resultCode = " + resultCode);
        // Requires both codes to be 11, then hands 12 to this activity's own caller and closes the
        // registration screen.
        if ((requestCode == 11) && (resultCode == 11)) {
            setResult(12);
            finish();
        }
    }
}
