/*
 * Lets a logged-in user change their nickname and portrait, checking both locally before sending
 * them to the server through UserDataManager. loadUserInfo fills the form from the current User,
 * and picking a portrait goes through AlbumsActivity, which only stores a local file path.
 * toFinish then submits the nickname and writes it to the saved User; if the portrait is a local
 * file, it is uploaded as Base64 PNG and the returned picture value is saved. The shared
 * loadingDialog is opened in toFinish and closed by whichever callback ends the chain, after which
 * goNextPage routes by the fromActivity extra.
 */
package me.myfont.note.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api2.UserDataManager;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.common.AlbumsActivity;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.ui.main.NotepaperPreviewActivity;
import me.myfont.note.ui.user.ChangeSignatureActivity;
import me.myfont.note.util.Base64Util;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.CircleImageView;
import me.myfont.note.view.LoadingDialog;
import me.myfont.note.view.MeetDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料页面
 *
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private CircleImageView portraitView;
    private EditText nicknameEdit;
    private View nicknameUnderline;
    private TextView nicknameWarning;
    private RelativeLayout submitLayout;
    private String tempPath;
    /**
     * Created in initNetworkChecker and queried before each network step in onActivityResult and
     * uploadPortrait.
     */
    private DeviceInfo networkChecker;
    private String portraitPath;
    private RelativeLayout titleLayout;
    private User currentUser;
    /**
     * onCreate sets this from the "fromActivity" extra, or 0 when the extra is absent, so the
     * initial value here is always replaced; goNextPage branches on 5, 6 and 7.
     */
    private int fromActivity = 1;
    /**
     * Opened in toFinish and dismissed by whichever network callback finishes the submission;
     * uploadPortrait relies on it already existing.
     */
    private LoadingDialog loadingDialog;

    private static final int REQUEST_CODE_NICK_NAME = 103;
    private static final int REQUEST_CODE_SIGNATURE = 104;
    /**
     * Request code for AlbumsActivity; its result carries the chosen file in the "imagePath"
     * extra.
     */
    public static final int REQUEST_CODE_PORTRAIT = 102;
    /**
     * Limit in UTF-16 chars, enforced while typing and again in toFinish, which also requires at
     * least 2.
     */
    private static final int MAX_NICK_LENGTH = 10;
    private static final int MAX_SIGNATURE_LENGTH = 40;

    /**
     * Enforces the nickname rules as the user types: an edit that goes over MAX_NICK_LENGTH or
     * inserts an emoji is rolled back to the text captured before it, and newlines are stripped.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {
        // Snapshot of the whole text before the current edit, used to roll that edit back.
        String s;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {
            s = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start,
                                  int before, int count) {
            if (charSequence != null) {
                // The rollback replaces the whole text. For example, pasting 3 chars into a 9-char
                // nickname gives 12, so the 9-char text is restored and a toast explains the
                // limit.
                if (charSequence.toString().length() > MAX_NICK_LENGTH) {
                    try {
                        if (nicknameEdit != null) {
                            nicknameEdit.setText(s);
                        }
                        ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_user_name_toast_length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only edits that insert two or more chars and grow the text are checked. An emoji
                // outside the BMP arrives as a surrogate pair, so it inserts 2 chars.
                if (count >= 2 && count > before) {
                    // Only the inserted span is scanned, so text already in the field is not
                    // checked again.
                    CharSequence subSequence = charSequence.subSequence(start, start + count);
                    boolean flag = containsEmoji(subSequence.toString());
                    if (flag) {
                        ToastUtils.showToast(EditInfoActivity.this, "不支持输入Emoji表情符号");
                        nicknameEdit.setText(s);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Removes every newline, walking from the end toward the start. After a removal the
            // text is one char shorter, and Math.min keeps index inside it. Example: for "a\nb",
            // index 3 checks 'b', index 2 removes the '\n', index 1 checks 'a', and the loop stops
            // at 0.
            int length = editable.length();
            for (int index = length; index > 0; index = Math.min(index - 1, editable.length())) {
                if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                    editable.replace(index - 1, index, "");
                }
            }
        }
    };

    /**
     * 点击关闭
     *
     * @param v
     */
    public void close(View v) {
        // Goes through the same discard-confirm dialog as the system back key.
        onBackPressed();
    }

    /**
     * 点击完成
     *
     * @param v
     */
    public void toFinish(View v) {
        // Checks run in this order: portrait present, nickname length between 2 and
        // MAX_NICK_LENGTH, then local image size. Any failure returns before the loading dialog
        // opens or a request is sent.
        if (TextUtils.isEmpty(portraitPath)) {
            ToastUtils.showToast(this, "头像不能为空");
            return;
        }
        final String nickName = nicknameEdit.getText().toString();
        // On failure the underline turns red and the warning shows; a later valid submit resets
        // both.
        if (TextUtils.isEmpty(nickName) || nickName.length() < 2 || nickName.length() > MAX_NICK_LENGTH) {
            nicknameUnderline.setBackgroundColor(getResources().getColor(R.color.red_ce5252));
            nicknameWarning.setVisibility(View.VISIBLE);
            return;
        } else {
            nicknameUnderline.setBackgroundColor(getResources().getColor(R.color.gray_666666));
            nicknameWarning.setVisibility(View.INVISIBLE);
        }
        final String portrait = portraitPath;
        // Only a local file is size-checked, since an http(s) value is the picture already stored
        // and is not uploaded again. The limit is 2,097,152 bytes of decoded bitmap. At two bytes
        // per pixel, a 1024×1024 image lands exactly on the limit and passes, while 1280×960
        // (2,457,600 bytes) is refused.
        if (portrait != null && !portrait.startsWith("http://") && !portrait.startsWith("https://")) {
            Bitmap bitmap = BitmapUtils.decodeFileRgb565(portraitPath);
            int byteCount = bitmap.getByteCount();
            if (byteCount > 1024 * 1024 * 2) {
                ToastUtils.showToast(this, "图片过大，无法上传");
                return;
            }
        }
        KeyboardUtils.hideKeyboard(nicknameEdit, this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在提交");
        loadingDialog.show();
        // The nickname is always sent first, even when unchanged, and the portrait upload starts
        // only after the server accepts it.
        UserDataManager.getInstance().changeNickName(nickName, new UserDataManager.NicknameCallback() {
            @Override
            public void onSucceed2(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String stateCode = jsonObject.optString("code");
                    // Codes "0" and "1000" both count as success. Any other code, or a body that
                    // is not JSON, closes the dialog and stops before the portrait step.
                    if (stateCode.equals("0") || stateCode.equals("1000")) {
                        saveNickName(nickName);
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_nick_name_fail));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_nick_name_fail));
                    return;
                }
                // uploadPortrait takes over the dialog and dismisses it itself. With a server
                // picture there is nothing to upload, so the flow ends here.
                if (portrait != null && !portrait.startsWith("http://") && !portrait.startsWith("https://")) {
                    uploadPortrait(portraitPath);
                } else {
                    loadingDialog.dismiss();
                    goNextPage();
                }
            }

            @Override
            public void onFailed2(String jsonData) {
                loadingDialog.dismiss();
                ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_nick_name_fail));
            }
        });
    }

    private void showSaveExitDialog() {
        final MeetDialog dialog = new MeetDialog(this);
        dialog.setTitle(getString(R.string.save_exit_confirm));
        dialog.setContentMinHeight(150);
        dialog.setCancelable(false);
        dialog.setButton1(getString(R.string.not_save), null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View v, DialogInterface DialogInterface) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setButton2Style(getString(R.string.save), null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View v, DialogInterface DialogInterface) {
                dialog.dismiss();
                submitLayout.performClick();
            }
        });
        dialog.show();
    }

    /**
     * Replaces the default back action with a confirm dialog. "继续更改" only closes the dialog. "放弃"
     * sends nothing, but it still calls goNextPage, so the user is routed onward just as after a
     * successful submit.
     */
    @Override
    public void onBackPressed() {
        currentUser = NoteApplication.getInstance().getCurrentUser();
        final MeetDialog dialog = new MeetDialog(this);
        dialog.setTitle("确定放弃更改信息吗？");
        dialog.setContentMinHeight(143);
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setButton1("继续更改", null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View v, DialogInterface DialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.setButton2Style("放弃", null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View v, DialogInterface DialogInterface) {
                dialog.dismiss();
                goNextPage();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setFullScreen runs before super.onCreate, and the layout must be set before initViews
        // looks up views. initNetworkChecker also fills the form, so the watcher is attached
        // afterwards and never sees that initial setText.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        fromActivity = getIntent().getIntExtra("fromActivity", 0);
        initViews();
        initNetworkChecker();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EditInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EditInfoActivity");
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout_rl);
        titleLayout.setBackgroundColor(Color.TRANSPARENT);
        TextView centerTextView = (TextView) findViewById(R.id.title_center_tv);
        centerTextView.setTextColor(getResources().getColor(R.color.white));
        centerTextView.setText("资料修改");
        submitLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        submitLayout.setOnClickListener(this);
        submitLayout.setVisibility(View.GONE);
        TextView rightTextView = (TextView) findViewById(R.id.title_right_tv);
        rightTextView.setTextColor(getResources().getColor(R.color.gold_dbb435));
        rightTextView.setText(R.string.submit);
        portraitView = (CircleImageView) findViewById(R.id.activity_userinfo_portrait);
        nicknameEdit = (EditText) findViewById(R.id.activity_userinfo_nickname_tv);
        nicknameUnderline = findViewById(R.id.activity_userinfo_nickname_engaged_v);
        nicknameWarning = (TextView) findViewById(R.id.activity_userinfo_nickname_engaged);
        backLayout = (RelativeLayout) findViewById(R.id.title_back_rl);
        backLayout.setVisibility(View.VISIBLE);
        int version = Build.VERSION.SDK_INT;
    }

    private void initNetworkChecker() {
        networkChecker = new DeviceInfo(this);
        loadUserInfo();
    }

    /**
     * Fills the form only for a logged-in user; otherwise portraitPath stays null and toFinish
     * refuses to submit. The cursor is placed after the nickname.
     */
    private void loadUserInfo() {
        currentUser = NoteApplication.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.isLogin()) {
            portraitPath = currentUser.getPicture();
            nicknameEdit.setText(currentUser.getNick());
            nicknameEdit.setSelection(nicknameEdit.getText().toString().length());

            if (currentUser.getPicture() != null) {
                // The default portrait shows while the stored picture loads.
                ImageLoader2.loadWithPlaceholder(this, portraitView,
                        currentUser.getPicture(), R.mipmap.default_user_portrait);
            }
        }
    }

    private void bindListeners() {
        portraitView.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
    }

    /**
     * The portrait tap opens AlbumsActivity with "from" set to "portrait", and the chosen image
     * comes back in onActivityResult under REQUEST_CODE_PORTRAIT.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.activity_userinfo_portrait:
                intent = new Intent(this, AlbumsActivity.class);
                intent.putExtra("from", "portrait");
                startActivityForResult(intent, REQUEST_CODE_PORTRAIT);
                break;
            case R.id.activity_userinfo_signature_tv:
                intent = new Intent(this, ChangeSignatureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored, leaving the portrait and nickname
        // as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Unlike toFinish, this path sends the nickname at once, without the length checks. On
            // success it updates both the field and the stored User.
            case REQUEST_CODE_NICK_NAME:
                final String nickName = data.getStringExtra("textNickName");
                if (!networkChecker.isNetworkConnected(false)) {
                    ToastUtils.showToast(EditInfoActivity.this,
                            getResources().getString(R.string.toast_network_failed));
                    return;
                }
                if (!nickName.isEmpty()) {
                    UserDataManager.getInstance().changeNickName(nickName, new UserDataManager.NicknameCallback() {
                        @Override
                        public void onSucceed2(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String stateCode = jsonObject.optString("code");
                                if (stateCode.equals("0") || stateCode.equals("1000")) {
                                    nicknameEdit.setText(nickName);
                                    saveNickName(nickName);
                                    ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_nick_name_succeed));
                                } else {
                                    ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_nick_name_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed2(String jsonData) {
                            ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_nick_name_fail));
                        }
                    });
                }
                break;
            case REQUEST_CODE_PORTRAIT:
                // Only the local path is kept and previewed here; the upload waits for toFinish.
                // The preview decodes the file at full size.
                String imagePath = data.getStringExtra("imagePath");
                if (!imagePath.isEmpty()) {
                    portraitPath = data.getStringExtra("imagePath");
                    Bitmap bm = BitmapFactory.decodeFile(portraitPath);
                    portraitView.setImageBitmap(bm);
                }
                break;
            case REQUEST_CODE_SIGNATURE:
                String newSignature = data.getStringExtra("textSignature");
                if (!networkChecker.isNetworkConnected(false)) {
                    ToastUtils.showToast(EditInfoActivity.this,
                            getResources().getString(R.string.toast_network_failed));
                    return;
                }
                break;
        }
    }

    /**
     * Each save helper reads the current User from NoteApplication, changes one field and passes
     * it back to saveUser, so the local copy matches what the server accepted.
     */
    private void saveNickName(final String nick) {
        User user = NoteApplication.getInstance().getCurrentUser();
        user.setNick(nick);
        NoteApplication.getInstance().saveUser(user);
    }

    private void saveSignature(String signature) {
        User user = NoteApplication.getInstance().getCurrentUser();
        user.setSignature(signature);
        NoteApplication.getInstance().saveUser(user);
    }

    private void savePicture(String path) {
        User user = NoteApplication.getInstance().getCurrentUser();
        user.setPicture(path);
        NoteApplication.getInstance().saveUser(user);
    }

    private void uploadPortrait(String path) {
        // The dialog opened by toFinish must be closed here because no callback will follow. By
        // this point the nickname is already saved, so only the portrait is left unsent.
        if (!networkChecker.isNetworkConnected(false)) {
            loadingDialog.dismiss();
            ToastUtils.showToast(EditInfoActivity.this,
                    getResources().getString(R.string.toast_network_failed));
            return;
        }
        new BitmapUtils();
        // The file is decoded again, encoded as PNG bytes and then as Base64, so the server
        // receives the image as text.
        Bitmap bitmap = BitmapUtils.decodeFileRgb565(path);
        new BitmapUtils();
        String string = Base64Util.encode(BitmapUtils.bitmapToPngBytes(bitmap));
        UserDataManager.getInstance().changeUserPic(string, new UserDataManager.UserPicCallback() {
            @Override
            public void onSucceed5(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String stateCode = jsonObject.optString("code");
                    // On success, responseData replaces the local path in the stored User, so the
                    // User then holds the server value. Any failure leaves the user on this screen
                    // with the dialog closed.
                    if (stateCode.equals("0") || stateCode.equals("1000")) {
                        String urlData = jsonObject.optString("responseData");
                        savePicture(urlData);
                        ToastUtils.showToast(EditInfoActivity.this, "提交成功");
                    } else {
                        ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_user_pic_fail));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_user_pic_fail));
                    return;
                }
                goNextPage();
            }

            @Override
            public void onFailed5(String jsonData) {
                loadingDialog.dismiss();
                ToastUtils.showToast(EditInfoActivity.this, getString(R.string.change_user_pic_fail));
            }
        });
    }

    /**
     * Routing depends on fromActivity. A value of 5 brings NotepaperPreviewActivity to the front.
     * A value of 6 or 7 returns result code 1 to the caller and finishes. Any other value,
     * including 0 when the extra was missing, brings MakeNotepaperActivity to the front.
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target in
     * the task.
     */
    private void goNextPage() {
        Intent intent;
        if (fromActivity == 5) {
            intent = new Intent(this, NotepaperPreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (fromActivity == 6
                || fromActivity == 7) {
            setResult(1);
            finish();
        } else {
            intent = new Intent(this, MakeNotepaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * check该字符是否是表情符号
     *
     * @param source 需要check的字符
     * @return true-是, false-不是
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first char that isValidXmlChar rejects, and false for an empty
        // string. Example: 😀 (U+1F600) is stored as the surrogate pair 0xD83D 0xDE00, and 0xD83D
        // lies in no allowed range, so the string is flagged.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidXmlChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidXmlChar(char codePoint) {
        // Tests a single UTF-16 char against the XML 1.0 character ranges plus 0x0. Since a char
        // holds at most 0xFFFF, the only values above 0x1F that it rejects are the surrogate
        // halves 0xD800 to 0xDFFF, 0xFFFE and 0xFFFF.
        return codePoint == 0x0
                || codePoint == 0x9
                || codePoint == 0xA
                || codePoint == 0xD
                || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                || (codePoint >= 0x10000 && codePoint <= 0x10FFFF);
    }
}
