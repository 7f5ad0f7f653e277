/*
 * Screen where the user enters a password for a phone number, either to finish registration or to
 * set a new password, and is then logged in. onCreate reads the phone, type, isRegister and
 * fromActivity extras and wires the show/hide and clear buttons. toFinish validates the input and
 * plays a two-stage button animation. About 330 ms later it sends register or resetPassword
 * through AccountApi, each followed by a phone login with the same password. After login the user
 * is saved to NoteApplication, and the next screen is chosen from fromActivity, with result 11
 * returned to the caller on some paths.
 */
package me.myfont.note.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.ui.main.NotepaperPreviewActivity;
import me.myfont.note.util.Logger;
import me.myfont.note.view.LoadingDialog;

public class SetPassWordActivity extends BaseActivity {

    public static final String IS_REGISTER_EXTRA = "isRegister";
    /**
     * Request code for EditInfoActivity; onActivityResult matches it to pass completion on to this
     * screen's own caller.
     */
    public static final int REQUEST_EDIT_INFO = 0x01;

    private TextView warnText;
    private TextView titleText;
    private ImageView showPassButton;
    private ImageView clearButton;
    private View tipLine;
    private EditText passwordEdit;

    private ImageView loginAnimButton;
    private ImageView registerAnimButton;

    private LoadingDialog loadingDialog;

    private String phone;
    /**
     * Origin code from the caller: onCreate replaces this initial 1 with the extra, defaulting to
     * 0. After a reset login, 5, 6 and 7 pick their own destinations and any other value opens
     * MakeNotepaperActivity. After registration the value is passed on to EditInfoActivity.
     */
    private int fromActivity = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        fromActivity = getIntent().getIntExtra("fromActivity",0);
        setContentView(R.layout.activity_set_pass_word);
        // isRegister only picks the button image; the request that is sent is decided separately
        // by the "type" extra, so a caller has to set both to match.
        boolean isRegister = getIntent().getBooleanExtra(IS_REGISTER_EXTRA, false);
        Button setPassButton = (Button) findViewById(R.id.set_pass_button);
        if (isRegister) {
            setPassButton.setBackgroundResource(R.drawable.register_complete);
        } else {
            setPassButton.setBackgroundResource(R.drawable.login_complete);
        }

        passwordEdit = (EditText) findViewById(R.id.set_pass);
        warnText = (TextView) findViewById(R.id.set_pass_word_warn_tv);
        titleText = (TextView) findViewById(R.id.settitle);
        phone = getIntent().getStringExtra("phone");

        showPassButton = (ImageView) findViewById(R.id.show_pass);
        clearButton = (ImageView) findViewById(R.id.show_del);
        tipLine = findViewById(R.id.line_tip1);
        clearButton.setVisibility(View.GONE);

        loginAnimButton = (ImageView) findViewById(R.id.btLogina);
        registerAnimButton = (ImageView) findViewById(R.id.btLogina2);

        // A type of "0" marks the registration flow, used here for the title and again in toFinish
        // to choose register over resetPassword; null or any other value means a password reset.
        final String type = getIntent().getStringExtra("type");
        if (type != null && "0".equals(type)) {
            titleText.setText("设置密码");
        } else {
            titleText.setText("新密码");
        }
        // The field starts with the password visible, shown by the show icon; the listener below
        // switches between the two transformation instances.
        showPassButton.setImageResource(R.mipmap.btn_edit_show);
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        showPassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Comparing by identity works because each getInstance returns one shared instance
                // of its transformation.
                if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    showPassButton.setImageResource(R.mipmap.btn_edit_show);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    showPassButton.setImageResource(R.mipmap.btn_edit_hide);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text, matching the GONE
                // state set in onCreate.
                if (passwordEdit.getText().toString().equals("")) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with the page end and pause calls in onPause so
        // MobclickAgent can track time on this screen.
        MobclickAgent.onPageStart("SetPassWordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetPassWordActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Returns whether the password is 6 to 20 ASCII letters or digits, writing the reason into
     * warnText when it is not; the caller decides whether the warning is visible. For example
     * "abc12" fails on length, "abc 123" fails on the space and "abc123" passes. An empty string
     * gets its own message before the pattern is tried.
     */
    private boolean checkPassword(String password) {
        boolean b;
        if (password.equals("")) {
            warnText.setText("密码不能为空");
            b = false;
            return b;
        }
        b = password.matches("[0-9A-Za-z]{6,20}");
        if (!b) {
            warnText.setText("密码格式不正确");
        }
        Logger.error("aaa", "b:" + b);
        return b;
    }

    /**
     * Click handler that receives the finish button as v. Invalid input turns the underline red
     * and shows the warning. Valid input hides v, starts the first animation and schedules the
     * request so the second animation replaces the first after 330 ms. v stays hidden until one of
     * the callbacks makes it visible again.
     */
    public void toFinish(View v) {
        if (!checkPassword(passwordEdit.getText().toString())) {
            tipLine.setBackgroundColor(Color.parseColor("#F52E2E"));
            warnText.setVisibility(View.VISIBLE);
        } else {
            tipLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
            warnText.setVisibility(View.INVISIBLE);
            v.setVisibility(View.INVISIBLE);


            loginAnimButton.setBackgroundResource(R.drawable.logina);
            loginAnimButton.setVisibility(View.VISIBLE);

            final AnimationDrawable anim = (AnimationDrawable) loginAnimButton.getBackground();
            anim.start();

            // A Handler created without a looper binds to the calling thread's looper, here the UI
            // thread of the click, so handleMessage can change views.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    loginAnimButton.setVisibility(View.GONE);
                    registerAnimButton.setBackgroundResource(R.drawable.logins);
                    registerAnimButton.setVisibility(View.VISIBLE);
                    final AnimationDrawable background = (AnimationDrawable) registerAnimButton.getBackground();
                    background.start();
                    final View view = v;
                    String type = getIntent().getStringExtra("type");
                    if (type != null && "0".equals(type)) {

                        AccountApi accountApi = new AccountApi();
                        // The password text is read when the message is handled, so edits made
                        // during the 330 ms delay are what gets sent; the follow-up login reads
                        // the field again.
                        accountApi.register(phone, passwordEdit.getText().toString(), new AccountApi.UserCallback() {
                            @Override
                            public void onSuccess(User u) {
                                Toast.makeText(SetPassWordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                // Registration returns no user, so a phone login with the same
                                // credentials fetches one before the profile screen opens.
                                AccountApi accountApi = new AccountApi();
                                accountApi.login(0, "", "", "", phone,passwordEdit.getText().toString(),  new AccountApi.UserCallback() {
                                    @Override
                                    public void onSuccess(User u) {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                        registerAnimButton.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);

                                        // The logged-in flag is set before saveUser so the stored
                                        // user in NoteApplication carries it.
                                        u.setLogin(true);
                                        NoteApplication.getInstance().saveUser(u);
                                        Intent intent = new Intent(SetPassWordActivity.this, EditInfoActivity.class);
                                        intent.putExtra("fromActivity", fromActivity);
                                        // A result code 1 for this request is turned into result
                                        // 11 in onActivityResult.
                                        startActivityForResult(intent,REQUEST_EDIT_INFO);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                        registerAnimButton.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);
                                        Toast.makeText(SetPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message) {
                                // A failed registration stops both animations and restores the
                                // button, so the user can try again from this screen.
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                background.stop();
                                anim.stop();
                                registerAnimButton.setVisibility(View.GONE);
                                loginAnimButton.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                                Toast.makeText(SetPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }


                        });
                    } else {
                        AccountApi accountApi = new AccountApi();
                        accountApi.resetPassword(phone, passwordEdit.getText().toString(), new AccountApi.MessageCallback() {

                            @Override
                            public void onSuccess(String message) {
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                final String type = getIntent().getStringExtra("type");
                                if (type != null && "0".equals(type)) {
                                    Toast.makeText(SetPassWordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SetPassWordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                }

                                // As in the registration branch, a successful reset is followed by
                                // a phone login with the new password to obtain the user.
                                AccountApi accountApi = new AccountApi();
                                accountApi.login(0, "", "", "", phone,passwordEdit.getText().toString(), new AccountApi.UserCallback() {
                                    @Override
                                    public void onSuccess(User u) {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                        registerAnimButton.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);

                                        u.setLogin(true);
                                        NoteApplication.getInstance().saveUser(u);
                                        // fromActivity decides the destination. 5 opens the
                                        // preview screen, and 6 or 7 return result 11 to the
                                        // caller and close. Anything else opens
                                        // MakeNotepaperActivity flagged as coming from a settings
                                        // login. Only the 6 and 7 path finishes this screen.
                                        if (fromActivity == 5) {
                                            Intent intent = new Intent(SetPassWordActivity.this, NotepaperPreviewActivity.class);
                                            startActivity(intent);
                                        }else if (fromActivity == 6 ||
                                                fromActivity == 7){
                                            setResult(11);
                                            finish();
                                        }else{
                                            Intent intent = new Intent(SetPassWordActivity.this, MakeNotepaperActivity.class);
                                            intent.putExtra("from_setting_login",true);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                        registerAnimButton.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);
                                        Toast.makeText(SetPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // Unlike the registration branch, a failed login after a
                                        // successful reset also closes this screen.
                                        finish();

                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message) {
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }

                                // A failed reset keeps the screen open with the button restored;
                                // the first animation was already hidden when the message was
                                // handled.
                                registerAnimButton.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                                Toast.makeText(SetPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };


            // The Thread object is used only as a Runnable and is never started: its run executes
            // on the handler's thread after 330 ms and sends message 1, whose handling is defined
            // above.
            handler.postDelayed(new Thread() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 330);


        }
    }

    /**
     * Creates the dialog once and reuses it afterwards; the null checks before each cancel above
     * cover the case where it was never created.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage("正在提交请等待...");
        loadingDialog.show();
    }

    /**
     * Only result code 1 for REQUEST_EDIT_INFO is passed on, as 11, the same code the 6 and 7 path
     * returns; any other result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("qhp", "SetPassWordActivity收到EditInfoActivity result = "+requestCode + "    resultCode = "+resultCode);
        if (requestCode == REQUEST_EDIT_INFO && resultCode == 1){
            setResult(11);
            finish();
        }
    }
}
