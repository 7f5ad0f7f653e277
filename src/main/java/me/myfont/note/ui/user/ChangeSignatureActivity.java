/*
 * Lets the user edit a signature of at most 20 characters and returns it to the calling screen as
 * a result. The caller passes the current signature under KEY_TEXT_SIGNATURE, and initView
 * pre-fills the input with it. A TextWatcher trims input that grows past MAX_LENGTH and enables
 * the Finish button only while the text is non-empty. Tapping Finish trims the text, stores it in
 * a RESULT_OK Intent under the same key, then posts MSG_CLOSE. The Handler marks the screen
 * finished and closes it through onBackPressed, which hides the keyboard first.
 */
package me.myfont.note.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.R;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.EditTextWithClear;

import org.xutils.x;

/***
 * 修改签名界面
 */
public class ChangeSignatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 上一个界面传递签名过来的键
     */
    public static final String KEY_TEXT_SIGNATURE = "textSignature";

    /**
     * 关闭本界面的任务标记
     */
    public static final int MSG_CLOSE = 1;

    private static final String TAG = "ChangeSignatureActivity";

    /**
     * 最长签名的字符数
     */
    private static final int MAX_LENGTH = 20;

    /**
     * 签名输入框
     */
    private EditTextWithClear mSignatureEt;

    //上一个界面传递签名过来
    private String mOldSignature;

    /**
     * 完成按钮
     */
    private TextView mFinishTv;

    /**
     * true: 已点击完成,返回时直接关闭
     */
    private boolean mIsFinished = false;

    /**
     * The Handler is created with the activity, so it runs on the UI thread. MSG_CLOSE sets
     * mIsFinished before calling onBackPressed. By the time it runs, submitSignature has already
     * stored the result with setResult, so the close delivers it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE) {
                mIsFinished = true;
                onBackPressed();
            }
        }
    };

    private RelativeLayout mRightLayout;

    private View mBackLayout;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //设置字符长度
            if (s != null) {
                //检测输入的签名字符过长处理
                String content = s.toString();
                int len = content.length();
                int maxLen = MAX_LENGTH;
                // Past MAX_LENGTH only one character is dropped from the end. setText notifies the
                // text watchers again, so longer input is cut in nested passes. For example, a
                // pasted 23-character text is cut 23→22→21→20, and each of those three passes
                // shows the length toast.
                if (len > maxLen) {
                    len--;
                    try {
                        String newValue = content.substring(0, len);
                        Logger.error(TAG, "new value=" + newValue);

                        if (mSignatureEt != null) {
                            mSignatureEt.setText(newValue);
                            // setText puts the cursor back at the start, so it is moved after the
                            // last kept character so typing can continue.
                            mSignatureEt.setSelection(newValue.length());
                        }
                        ToastUtils.showToast(ChangeSignatureActivity.this, getString(R.string.change_signature_toast_length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The enabled state follows the untrimmed text, so whitespace-only input still enables
            // Finish. submitSignature then trims it to empty and shows the empty-text toast
            // instead of returning a result.
            String text = s.toString();
            if (text.equals("")) {
                mFinishTv.setEnabled(false);
            } else {
                mFinishTv.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setContentView(R.layout.activity_settings_change_signature);
        // initView must come before initEvent. initEvent attaches click listeners to mRightLayout
        // and mBackLayout, which only initView assigns.
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    private void initView() {
        // This is null when the caller sends no extra. TextUtils.isEmpty below then skips the
        // pre-fill and leaves the input blank.
        mOldSignature = getIntent().getStringExtra(KEY_TEXT_SIGNATURE);

        mBackLayout = findViewById(R.id.title_back_rl);
        mBackLayout.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setText(R.string.change_signature);

        mSignatureEt = (EditTextWithClear) findViewById(R.id.edit_settings_change_signature);
        mFinishTv = (TextView) findViewById(R.id.title_right_tv);
        mFinishTv.setText(R.string.finish);
        mRightLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        mRightLayout.setVisibility(View.VISIBLE);
        //设置签名字数限制提示语
        TextView infoTv = (TextView) findViewById(R.id.change_signature_limit_tv);
        infoTv.setText(getString(R.string.text_edit_limit_1) + MAX_LENGTH + getString(R.string.text_edit_limit_2));
        // The watcher is attached before the old signature is set. The pre-filled text therefore
        // enables Finish, and an old signature longer than 20 characters is trimmed right away.
        mSignatureEt.addTextChangedListener(mTextWatcher);
        if (!TextUtils.isEmpty(mOldSignature)) {
            mSignatureEt.setText(mOldSignature);
            //光标放到最后一个字符处
            moveCursorToEnd();
        }

        //键盘自动弹出
        KeyboardUtils.showKeyboardDelayed(this, mSignatureEt);
    }

    private void initEvent() {
        mRightLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
    }


    /**
     * 签名增加或修改时光标移动最后一个字符
     */
    private void moveCursorToEnd() {
        Editable editable = mSignatureEt.getText();
        int len = editable.length();
        // The watcher has already trimmed the text, so the length is within MAX_LENGTH here.
        // Selecting at the full length puts the cursor after the last character.
        if (len <= MAX_LENGTH) {
            mSignatureEt.setSelection(editable.length());
        }
    }

    private void submitSignature() {
        mSignatureEt.clearFocus();
        // Leading and trailing spaces are removed, so " hi " is returned as "hi" and "   " counts
        // as empty.
        String result = mSignatureEt.getText().toString().trim();
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(ChangeSignatureActivity.this,
                    R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_TEXT_SIGNATURE, result);
            // setResult only stores the Intent. The screen closes 100 ms later through MSG_CLOSE,
            // and the caller then receives RESULT_OK with the signature under KEY_TEXT_SIGNATURE.
            setResult(RESULT_OK, intent);

            //延迟关闭界面
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 100);
        }
    }


    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(mSignatureEt, this);
        // Both branches hide the keyboard and then use the default back behaviour. A back press
        // before Finish therefore returns without a result, which the caller sees as
        // RESULT_CANCELED.
        if (mIsFinished) {
            super.onBackPressed();
        } else {
            mSignatureEt.clearFocus();
            String result = mSignatureEt.getText().toString().trim();
            super.onBackPressed();
        }
    }

    private static int getByteLength(String s) { //计算字节,中文是按照两个字节计算,英文，数字和符号是按照1个字节计算的
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            String chr = s.substring(i, i + 1);
            if (chr.matches("[\u0391-\uFFE5]")) {
                count += 2;
            } else {
                count += 1;
            }
        }
        return count;
    }

    private static String getSubStringByWidth(String str, int limitWidth) {
        int width = 0;
        //显示前limitWidth个字符和汉字
        for (int i = 0; i < str.length(); i++) {
            String chr = str.substring(i, i + 1);
            if (chr.matches("[\u0391-\uFFE5]")) {
                width += 2;
            } else {
                width += 1;
            }
            if (width > limitWidth) {
                return str.substring(0, i);
            }
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title back area goes through onBackPressed so the keyboard is hidden. The right
        // title area acts as the Finish button.
        if (id == R.id.title_back_rl) {
            Logger.info(TAG, "onClick|head_mine_back_rl|");
            onBackPressed();
        } else if (id == R.id.title_right_rl) {
            Logger.info(TAG, "onClick|head_mine_right_rl|");
            submitSignature();
        }
    }
}
