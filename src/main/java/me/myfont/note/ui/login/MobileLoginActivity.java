/*
 * Runs the phone-number login screen. onCreate reads the "fromActivity" and "number" extras from
 * the launching intent, then initViews finds the views and attaches their listeners. Those
 * listeners switch the password between hidden and visible, show a clear icon only while the
 * password has text, empty the password, and open the forgot-password screen. onResume and onPause
 * report the page start and end to Umeng analytics in matching pairs. Helpers show a reusable
 * loading dialog, send a refresh broadcast and check a phone number's length, reporting problems
 * with toasts.
 */
package me.myfont.note.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.ui.BaseActivity;
import me.myfont.note.R;
import me.myfont.note.view.LoadingDialog;

/**
 * 手机号登录
 */
public class MobileLoginActivity extends BaseActivity {
    private int fromActivity = 1;
    private Spinner countrySpinner;
    private EditText numberInput;
    private EditText passwordInput;
    private ImageView showPassIcon;
    private ImageView clearIcon;
    private TextView tipsText;
    private TextView forgetPassText;
    private String number;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, replacing the field's initial 1.
        fromActivity = getIntent().getIntExtra("fromActivity", 0);
        setContentView(R.layout.activity_mobile_login);
        // Read before initViews, which uses it to prefill the number field.
        number = getIntent().getStringExtra("number");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MobileLoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MobileLoginActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Opens the country spinner's dropdown as if it were tapped, so another view can bring up the
     * country picker.
     */
    public void sameClick(View view) {
        countrySpinner.performClick();
    }

    private void initViews() {
        countrySpinner = (Spinner) findViewById(R.id.spinner);
        numberInput = (EditText) findViewById(R.id.number_login);
        // A null or empty number leaves the field as the layout defines it.
        if (number != null && !number.equals("")) {
            numberInput.setText(number);
        }
        passwordInput = (EditText) findViewById(R.id.password);
        //密码显示开关
        showPassIcon = (ImageView) findViewById(R.id.show_pass);
        clearIcon = (ImageView) findViewById(R.id.show_del);
        // Starts hidden because the text watcher only changes visibility once the password text
        // changes.
        clearIcon.setVisibility(View.INVISIBLE);
        tipsText = (TextView) findViewById(R.id.loginTips);
        forgetPassText = (TextView) findViewById(R.id.forgetpass);
        forgetPassText.setText(Html.fromHtml("<u>忘记密码</u>"));
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileLoginActivity.this, ForgetPassActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        showPassIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identity comparison works because getInstance returns a shared instance. Any
                // other transformation, including none, counts as visible, so the first tap then
                // hides the password.
                if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    showPassIcon.setImageResource(R.mipmap.show_pass);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPassIcon.setImageResource(R.mipmap.hide_pass);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation can move the cursor, so it is put back after the
                // last character; for example, with 6 characters the selection becomes 6.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.setText("");
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's full current text, so the icon shows for any non-empty
                // password, including text that was pasted in.
                if (passwordInput.getText().toString().equals("")) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void back(View view) {
        finish();
    }

    private void sendRefreshBroadcast() {
        // Any receiver registered for this action string gets the broadcast; it carries no extras.
        Intent refresh = new Intent("com.refresh.net");
        sendBroadcast(refresh);
    }

    private void showLoading() {
        // Created once and reused, so repeated calls only reset the message and show it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage("请求中...");
        loadingDialog.show();
    }

    /**
     * Only emptiness and length are checked, so any 11-character string passes. For example, a
     * 10-digit number fails with a format-error toast.
     */
    private boolean checkPhone(String number) {
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (number.length() != 11) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
