/*
 * Lets the user edit a nickname and hands it back to the caller as an activity result under
 * EXTRA_NICK_NAME. The incoming nickname is loaded through a text watcher that trims text longer
 * than NICK_MAX_LENGTH chars and enables the submit button only when the field is not empty.
 * Submitting stores the trimmed text as the result and posts a delayed MSG_FINISH. Its handler
 * sets exitConfirmed and runs onBackPressed, so the result is set before the activity closes. The
 * title back button and the system back key both go through onBackPressed, which hides the
 * keyboard first.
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
import me.myfont.note.view.DeleteEditText;

import org.xutils.x;

/**
 * 修改昵称页面
 */
public class ChangeNickNameActivity extends BaseActivity implements  View.OnClickListener {

    private static final String TAG = "ActivityChangeNickName";

    /**
     * The limit is measured in UTF-16 chars through String.length, so a character outside the
     * Basic Multilingual Plane uses two of the ten.
     */
    private static final int NICK_MAX_LENGTH = 10;

    /**
     * This key is used for the incoming nickname and for the returned one; submitNickName writes
     * the same literal "textNickName", and UserInfoActivity reads that literal back.
     */
    public static final String EXTRA_NICK_NAME = "textNickName";

    private DeleteEditText nicknameEdit;
    private View backLayout;
    private TextView submitText;
    private RelativeLayout submitLayout;
    private String originalNick;
    /**
     * Only the MSG_FINISH handler sets this; once it is true, onBackPressed closes the activity
     * without further steps.
     */
    private boolean exitConfirmed = false;
    public static final int MSG_FINISH = 1;
    /**
     * The handler is bound to the thread that created the activity, so onBackPressed runs on the
     * UI thread once the 100 ms delay posted by submitNickName has passed.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    exitConfirmed = true;
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (null != s) {
                String editStr = s.toString();
                int nickNameLength = s.toString().length();
                // The watcher drops the last char, not the one just inserted, and setText
                // re-enters this watcher, so each nested call removes one more char until the
                // length is at most 10. Example: pasting 13 chars into an empty field goes 13, 12,
                // 11, then 10, with a toast on each of the three trimming passes.
                if (nickNameLength > NICK_MAX_LENGTH) {
                    try {
                        // 每次去掉最后一个字符
                        editStr = editStr.substring(0, nickNameLength - 1);
                        Logger.error(TAG, "new value=" + editStr);
                        if (nicknameEdit != null) {
                            nicknameEdit.setText(editStr);
                            // setText resets the selection, so the cursor is moved back to the end
                            // of the shortened text.
                            nicknameEdit.setSelection(editStr.length());
                        }
                        ToastUtils.showToast(ChangeNickNameActivity.this, getString(R.string.change_user_name_toast_length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            if (string.equals("")) {
                submitText.setEnabled(false);
            } else {
                submitText.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setContentView(R.layout.activity_settings_change_nickname);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the one in onPause, so the analytics start and end calls pair up
        // for this screen.
        MobclickAgent.onPageStart(ChangeNickNameActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChangeNickNameActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        Intent intent = getIntent();
        originalNick = intent.getStringExtra(EXTRA_NICK_NAME);
        backLayout = findViewById(R.id.title_back_rl);
        backLayout.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setText(R.string.change_nick_name);
        nicknameEdit = (DeleteEditText) findViewById(R.id.edit_settings_change_nickname);
        submitText = (TextView) findViewById(R.id.title_right_tv);
        submitText.setText(R.string.finish);
        submitLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        submitLayout.setVisibility(View.VISIBLE);
        TextView limitEdit = (TextView) findViewById(R.id.change_nickname_limit_tv);
        // The hint is built as prefix string + 10 + suffix string, so changing NICK_MAX_LENGTH
        // also updates the text shown to the user.
        String str = getString(R.string.text_edit_limit_1) + NICK_MAX_LENGTH + getString(R.string.text_edit_limit_2);
        limitEdit.setText(str);

        // The watcher is attached before the incoming nickname is set. As a result, a nickname
        // longer than 10 chars is trimmed on load, and the submit button state reflects the loaded
        // text.
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        if (!TextUtils.isEmpty(originalNick)) {
            nicknameEdit.setText(originalNick);
            moveCursorToEnd();
        }

        KeyboardUtils.showKeyboardDelayed(this, nicknameEdit);
    }

    private void bindListeners() {
        submitLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private void moveCursorToEnd() {
        Editable etext = nicknameEdit.getText();
        int length = etext.length();
        // The cursor moves only when the text fits the limit; after the watcher has trimmed the
        // text on load, the length is at most 10, so the cursor ends up after the last char.
        if (length <= NICK_MAX_LENGTH) {
            nicknameEdit.setSelection(etext.length());
        }
    }

    private void submitNickName() {
        nicknameEdit.clearFocus();
        // Leading and trailing spaces are removed before the check, so "  Tom " is returned as
        // "Tom" and a field holding only spaces counts as empty.
        String nickname = nicknameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(nickname)) {
                Intent intent = new Intent();
                intent.putExtra("textNickName", nickname);
                setResult(RESULT_OK, intent);
                // The result is set before the delayed close, so the caller receives RESULT_OK
                // with the nickname when this activity finishes.
                finishHandler.sendEmptyMessageDelayed(MSG_FINISH, 100);

        } else {
            Toast.makeText(ChangeNickNameActivity.this, R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on every path, including the handler-driven close after a submit.
        KeyboardUtils.hideKeyboard(nicknameEdit, this);
        if (exitConfirmed) {
            super.onBackPressed();
            return;
        }

        nicknameEdit.clearFocus();
        String trim = nicknameEdit.getText().toString().trim();
            super.onBackPressed();
    }

    /**
     * 统计匹配 [Α-￥] 到, 期中文,韩文,日文 共3种文字, 一个汉字,或一个韩文,或一个日文字符 返回结果相当于 2个英文符号
     *
     * @param pResourceText
     * @return
     */
    private static int countChars(String pResourceText) {
        int resourceTextCharCount = 0;
        for (int i = 0; i < pResourceText.length(); i++) {
            // Each char inside the regex range adds 2 and any other char adds 1. For example, "ab"
            // followed by two chars from the range gives 1 + 1 + 2 + 2 = 6, and an empty string
            // gives 0.
            if (pResourceText.substring(i, i + 1).matches("[Α-￥]")) {
                resourceTextCharCount += 2;
            } else {
                resourceTextCharCount += 1;
            }
        }
        return resourceTextCharCount;
    }



    /**
     * 将大于 targetCharCount 部分的字符截除,截除操作每次递减一个有效字符
     *
     * @param pText
     * @param targetCharCount
     * @return
     */
    private static String truncateToWidth(String pText, int targetCharCount) {
        int counterOfDoubleByte = 0;
        for (int i = 0; i < pText.length(); i++) {
            if (pText.substring(i, i + 1).matches("[Α-￥]")) {
                counterOfDoubleByte += 2;
            } else {
                counterOfDoubleByte += 1;
            }

            // This returns the prefix before the char whose weight first pushes the running total
            // past targetCharCount. With a target of 3, "ab" followed by a range char reaches 1,
            // 2, then 4, so "ab" is returned.
            if (counterOfDoubleByte > targetCharCount) {
                return pText.substring(0, i);
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // The back area goes through onBackPressed so the keyboard is hidden; the right title area
        // submits the nickname.
        switch (v.getId()) {

            case R.id.title_back_rl:
                Logger.info(TAG, "onClick|head_mine_back_rl|");
                onBackPressed();
                break;
            case R.id.title_right_rl:
                Logger.info(TAG, "onClick|head_mine_right_rl|");
                submitNickName();
                break;
        }

    }


}
