/*
 * Verifies a phone number by SMS code through the SMSSDK library, then opens SetPassWordActivity.
 * The send button checks the number, starts a 60-second SendCodeTimer that keeps the button
 * disabled, and asks the SDK to send a code. toSetPass checks the inputs, shows a loading dialog
 * and submits the code. The SDK reports both results to eventHandler, which forwards them as
 * Messages to messageHandler for the view updates; the handler is registered in onCreate and
 * unregistered in onDestroy, where the timer is also cancelled.
 */
package me.myfont.note.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.R;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends BaseActivity {

    private TextView phoneWarn, codeWarn;
    private View phoneLine, codeLine;
    private Spinner countrySpinner;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView tipView;
    /**
     * Read from the input again at send time and on successful verification, so the number passed
     * on is whatever the field holds at that moment.
     */
    private String phoneNumber;
    /**
     * Taken from the "fromActivity" extra, or 0 when absent, and only passed through to
     * SetPassWordActivity.
     */
    private int fromActivity = 1;
    private me.myfont.note.view.LoadingDialog dialog;
    /**
     * A new timer is created on each send-code click, and onDestroy cancels only the latest one.
     */
    private SendCodeTimer timer;

    /**
     * Sent as the country argument with both the code request and the code submission.
     */
    private static final String COUNTRY_CODE = "86";
    /**
     * Together with COUNTDOWN_INTERVAL this gives 60,000 / 1,000, so the label starts at 60
     * seconds.
     */
    private static final int COUNTDOWN_MILLIS = 60 * 1000;
    private static final int COUNTDOWN_INTERVAL = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        fromActivity = getIntent().getIntExtra("fromActivity", 0);
        setContentView(R.layout.activity_register2);
        initViews();
        // Registering here, before any SMSSDK call, lets results reach eventHandler; it is matched
        // by unregisterEventHandler in onDestroy.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ForgetPassActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ForgetPassActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Created while the activity is built on the main thread, so the no-argument Handler uses the
     * main Looper and handleMessage can update views. arg1 carries the SDK event, arg2 the result
     * and obj the data.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    phoneNumber = phoneInput.getText().toString();
                    Intent intent = new Intent(ForgetPassActivity.this, SetPassWordActivity.class);
                    intent.putExtra("fromActivity", fromActivity);
                    intent.putExtra("phone", phoneNumber);
                    intent.putExtra("type", "1");
                    // Request code 11 is matched in onActivityResult, and the verified phone and a
                    // "type" of "1" go along to SetPassWordActivity.
                    startActivityForResult(intent, 11);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    codeLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                    codeWarn.setText("验证码错误");
                    codeWarn.setVisibility(View.VISIBLE);
                }
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    codeLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                    codeWarn.setVisibility(View.INVISIBLE);
                    Logger.error("aaa", "sendCode_success");
                } else {
                    // A failed send does not reset the countdown, so the button stays disabled
                    // until SendCodeTimer finishes.
                    codeLine.setBackgroundColor(Color.parseColor("#F52E2E"));
                    codeWarn.setText("获取验证码失败");
                    codeWarn.setVisibility(View.VISIBLE);
                    logSmsError(msg.obj);
                }
            }
        }
    };

    /**
     * Copies the three callback values into a Message so they are handled on messageHandler's
     * thread, whatever thread the SDK calls back on.
     */
    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = Message.obtain();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            messageHandler.sendMessage(msg);
        }
    };

    private void initViews() {
        phoneWarn = (TextView) findViewById(R.id.register_phone_warn);//手机号提示
        codeWarn = (TextView) findViewById(R.id.register_code_warn);//验证码提示
        phoneLine = (View) findViewById(R.id.line_tip1);//电话号码栏底线
        codeLine = (View) findViewById(R.id.line_tip2);//验证码栏底线
        countrySpinner = (Spinner) findViewById(R.id.register_spinner);//国家编码
        phoneInput = (EditText) findViewById(R.id.register_number);//手机
        codeInput = (EditText) findViewById(R.id.register_code);//验证码
        sendCodeButton = (TextView) findViewById(R.id.send_code);//发送验证码
        tipView = (TextView) findViewById(R.id.register_tip);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPhone both validates and shows its own warning, so a rejected number leaves
                // the button enabled and starts no timer.
                phoneNumber = phoneInput.getText().toString();
                codeLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                if (checkPhone(phoneNumber)) {
                    phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
                    codeInput.requestFocus();
                    codeInput.setSelection(codeInput.getText().toString().length());
                    // The button is disabled before the request is made, so repeated taps during
                    // the countdown cannot start another request or timer.
                    sendCodeButton.setClickable(false);
                    sendCodeButton.setEnabled(false);
                    timer=new SendCodeTimer(COUNTDOWN_MILLIS,COUNTDOWN_INTERVAL);
                    timer.start();
                    SMSSDK.getVerificationCode(COUNTRY_CODE, phoneNumber);
                }
            }
        });
    }

    public void back(View v) {
        finish();
    }

    /**
     * 跳转到设置密码页面
     *
     * @param view
     */
    public void toSetPass(View view) {
        // Clears earlier warnings first, then checks the phone and then the code. Only when both
        // pass is the loading dialog shown and the code submitted; the answer arrives in
        // messageHandler.
        codeWarn.setVisibility(View.INVISIBLE);
        phoneWarn.setVisibility(View.INVISIBLE);
        phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
        codeLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
        if (!checkPhone(phoneInput.getText().toString())) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
        } else if (codeInput.getText().toString().equals("")) {
            codeLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            codeWarn.setText("请输入验证码");
            codeWarn.setVisibility(View.VISIBLE);
        } else {
            phoneLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
            codeLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
            tipView.setVisibility(View.GONE);
            showLoading();
            SMSSDK.submitVerificationCode(COUNTRY_CODE, phoneInput.getText().toString(), codeInput.getText().toString());
        }
    }

    /**
     * Checks only that the text is non-empty and exactly 11 chars long, so for example a 10-char
     * entry shows the format warning. The warning is hidden on success, but the line is recoloured
     * only on failure.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            phoneWarn.setText("手机号不能为空");
            phoneWarn.setVisibility(View.VISIBLE);
            return false;
        }
        if (phone.length() != 11) {
            phoneLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            phoneWarn.setText("手机号格式错误");
            phoneWarn.setVisibility(View.VISIBLE);
            return false;
        } else {
            phoneWarn.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Expects data to be a Throwable whose message is JSON with "status" and "detail"; missing
     * fields default to -1 and "". A message that is not JSON is caught and only printed.
     */
    private void logSmsError(final Object data) {
        try {
            String resultData = ((Throwable) data).getMessage();
            JSONObject jsonObject = new JSONObject(resultData);
            int statusCode = jsonObject.optInt("status", -1);
            String detail = jsonObject.optString("detail", "");
            Logger.error(ForgetPassActivity.class.getSimpleName(), "SMSErrorMessage : " +
                    ((Throwable) data).getMessage() + "statusCode=" + statusCode + ",detail=" + detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once and reused on later submissions.
     */
    private void showLoading() {
        if (dialog == null) {
            dialog = new me.myfont.note.view.LoadingDialog(this);
        }
        dialog.setMessage("正在提交请耐心等待...");
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick from updating views after the screen is gone, and
        // unregistering removes the handler added in onCreate.
        super.onDestroy();
        if(timer!=null){
            timer.cancel();
        }
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("qhp", "ForgetPass收到SetPassWordActivity result = " + requestCode + "    resultCode = " + resultCode);
        // Only result code 11 for request 11 is acted on: this screen passes 12 to its own caller
        // and closes. Any other result leaves it open for another try.
        if (requestCode == 11 && resultCode == 11) {
            setResult(12);
            finish();
        }
    }
    /**
     * Drives the countdown label on the send button, and its constructor sets the starting state,
     * so it is built on the main thread with the rest of the view code. With 60,000 ms and 1,000
     * ms the label starts at "60 秒", and onTick shows whole seconds by integer division, e.g.
     * 59,400 ms shows 59. onFinish re-enables the button as "重新发送".
     */
    private class SendCodeTimer extends CountDownTimer{

        private long interval;

        SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            interval=countDownInterval;
            sendCodeButton.setTextColor(getResources().getColor(R.color.grey_ffcccccc));
            sendCodeButton.setText(millisInFuture / countDownInterval + " 秒");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(millisUntilFinished / interval + " 秒");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
            sendCodeButton.setText("重新发送");
            sendCodeButton.setEnabled(true);
            sendCodeButton.setClickable(true);
        }
    }
}
