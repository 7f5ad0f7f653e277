/*
 * Shows the logged-in user's portrait, nickname and signature, taken from NoteApplication's
 * current user, and submits changes to the server through UserDataManager. Submit validates the
 * input and sends the nickname first. Only after a success code ("0" or "1000") does it upload a
 * locally picked portrait as Base64 PNG, and each success is written back to the current user and
 * saved. picturePath holds either the stored picture URL or a local file chosen in AlbumsActivity;
 * its http/https prefix decides whether an upload is needed. Back compares picturePath and the
 * nickname field with the stored user and asks before discarding, while text watchers cap both
 * fields, reject emoji input and strip newlines.
 */
package me.myfont.note.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import me.myfont.note.model.Article;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.common.AlbumsActivity;
import me.myfont.note.util.Base64Util;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.CircleImageView;
import me.myfont.note.view.LoadingDialog;
import me.myfont.note.view.MeetDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are request codes for startActivityForResult; onActivityResult branches on them, and
     * each one reads its own extra key from the returned intent.
     */
    public static final int REQUEST_PORTRAIT = 102;
    private static final int REQUEST_NICK_NAME = 103;
    private static final int REQUEST_SIGNATURE = 104;
    /**
     * This is the same ten-char limit as in ChangeNickNameActivity, counted in UTF-16 chars.
     */
    private static final int NICK_MAX_LENGTH = 10;
    private static final int SIGNATURE_MAX_LENGTH = 40;
    private CircleImageView portraitView;
    private EditText nicknameEdit, signatureEdit;
    private User user;
    private RelativeLayout backLayout, submitLayout;
    /**
     * Connectivity is checked through this before the result-driven requests and before the
     * portrait upload; the nickname request sent on submit does not consult it.
     */
    private DeviceInfo networkChecker;
    private RelativeLayout titleLayout;
    private String picturePath;
    private String initialInfo;
    /**
     * A new dialog is created on each submit and stays shown across the nickname request and the
     * portrait upload. Each end of that chain (failure, parse error, no network, or success)
     * dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onBackPressed() {

        String nickname = nicknameEdit.getText().toString();
        String signature = signatureEdit.getText().toString();
        user = NoteApplication.getInstance().getCurrentUser();

        Logger.error("qhp", "picUrl :  corpImagePath = " + picturePath + "      user.getPic = " + user.getPicture());

        // Only the portrait path and the nickname are compared; signature edits play no part. The
        // current user is re-read first, so values saved by earlier successful requests no longer
        // count as changes.
        if (Article.stringEquals(picturePath, user.getPicture())
                && Article.stringEquals(nickname, user.getNick())) {
            super.onBackPressed();
        } else {
            final MeetDialog dialog = new MeetDialog(this);
            dialog.setTitle("确定放弃已更改信息吗？");
            dialog.setContentMinHeight(143);
            dialog.setCloseVisible(false);
            dialog.setCancelable(false);
            dialog.setButton1("放弃", null, new MeetDialog.OnPrimaryClickListener() {
                @Override
                public void onClick(View view, final DialogInterface dialogInterface) {
                    dialog.dismiss();
                    // The superclass is called directly, so this override and its dialog are
                    // skipped and the screen closes.
                    UserInfoActivity.super.onBackPressed();
                }
            });
            dialog.setButton2Style("继续更改", null, null, new MeetDialog.OnSecondaryClickListener() {
                @Override
                public void onClick(View view, final DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // initData fills the fields before bindListeners attaches the watchers, so the loaded text
        // is never checked for length or emoji.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UserInfoActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UserInfoActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout_rl);
        titleLayout.setBackgroundColor(Color.TRANSPARENT);
        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setText(R.string.userinfo);
        submitLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        submitLayout.setOnClickListener(this);
        submitLayout.setVisibility(View.VISIBLE);
        TextView submitText = (TextView) findViewById(R.id.title_right_tv);
        submitText.setTextColor(getResources().getColor(R.color.gold_dbb435));
        submitText.setText(R.string.submit);
        portraitView = (CircleImageView) findViewById(R.id.activity_userinfo_portrait);
        nicknameEdit = (EditText) findViewById(R.id.activity_userinfo_nickname_tv);
        signatureEdit = (EditText) findViewById(R.id.activity_userinfo_signature_tv);
        backLayout = (RelativeLayout) findViewById(R.id.title_back_rl);
        backLayout.setVisibility(View.VISIBLE);

        final int sdk = Build.VERSION.SDK_INT;
    }

    private void initData() {
        networkChecker = new DeviceInfo(this);

        loadUserInfo();
    }

    private void loadUserInfo() {
        user = new User();
        user = NoteApplication.getInstance().getCurrentUser();
        // When no user is logged in, no field is filled and picturePath stays null, so submit
        // stops at the empty-portrait toast.
        if (user != null && user.isLogin()) {
            picturePath = user.getPicture();

            // A stored nickname longer than the limit shows only its first 10 chars; for example,
            // a 12-char nickname keeps the chars at indices 0 to 9.
            if (user.getNick().length() > NICK_MAX_LENGTH) {
                nicknameEdit.setText(user.getNick().substring(0, NICK_MAX_LENGTH));
            } else {
                nicknameEdit.setText(user.getNick());
            }
            signatureEdit.setText(user.getSignature());
            initialInfo = user.getNick()+user.getSignature();


            nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
            signatureEdit.setSelection(signatureEdit.getText().toString().length());

            String picture = user.getPicture();
            if (picture != null) {
                // Only the URL used for display is rewritten, with every "https" in the string
                // becoming "http". picturePath keeps the original value, so the back comparison is
                // unaffected.
                if (picture.startsWith("https")) {
                    picture = picture.replace("https", "http");
                }
                ImageLoader2.loadWithPlaceholder(this, portraitView, picture, R.mipmap.default_user_portrait);
            }
        }
    }

    private void bindListeners() {
        portraitView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        signatureEdit.addTextChangedListener(signatureWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            // The checks run in this order: portrait path, nickname, then local image size. Any
            // failure shows a toast and sends nothing.
            case R.id.title_right_rl:
                if (TextUtils.isEmpty(picturePath)) {
                    ToastUtils.showToast(UserInfoActivity.this, "头像不能为空");
                    return;
                }
                final String nickname = nicknameEdit.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(UserInfoActivity.this, "昵称不能为空");
                    return;
                }
                if (Article.stringEquals(picturePath, user.getPicture())
                        && Article.stringEquals(nickname, user.getNick())) {
                    // 未改动时仍继续提交
                }
                final String imagePath = picturePath;

                Logger.error("qhp", "judge picture size");

                Logger.error("qhp", "imageInfo = " + imagePath);
                // Only a local file is size-checked; a remote URL skips decoding entirely.
                if (imagePath != null && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
                    Bitmap bitmap = BitmapUtils.decodeFileRgb565(picturePath);
                    Logger.error("qhp", "bitmap size = " + bitmap.getByteCount());
                    // The limit is 2048 * 1024 = 2,097,152 bytes of decoded bitmap. A decoded byte
                    // count of 2,200,000 is rejected, while exactly 2,097,152 passes because the
                    // test is strictly greater.
                    if (bitmap.getByteCount() > 2048 * 1024) {
                        ToastUtils.showToast(UserInfoActivity.this, "图片过大，无法上传");
                        return;
                    }
                }

                KeyboardUtils.hideKeyboard(nicknameEdit, this);
                KeyboardUtils.hideKeyboard(signatureEdit, this);

                loadingDialog = new LoadingDialog(this);
                // The dialog cannot be cancelled, so the user cannot leave while the requests run;
                // only the callbacks dismiss it.
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("正在提交");
                loadingDialog.show();
                UserDataManager.getInstance().changeNickName(nickname, new UserDataManager.NicknameCallback() {
                    @Override
                    public void onSucceed2(String result) {
                        JSONObject body;
                        try {
                            body = new JSONObject(result);
                            String code = body.optString("code");
                            // "0" and "1000" both count as success here and in every other
                            // response check in this class. The nickname is saved locally before
                            // any portrait upload, so a later upload failure keeps the new
                            // nickname.
                            if (code.equals("0") || code.equals("1000")) {
                                saveNickName(nickname);
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change__fail));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change__fail));
                            return;
                        }

                        // Only a success code reaches this step. A remote or null path
                        // means no new portrait, so the screen closes after the nickname step.
                        if (imagePath == null || imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                            loadingDialog.dismiss();
                            finish();
                        } else {
                            uploadPortrait(picturePath);
                        }

                    }

                    @Override
                    public void onFailed2(String result) {
                        // On a failed request the dialog closes but the screen stays open, so the
                        // user can submit again.
                        loadingDialog.dismiss();
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change__fail));
                    }
                });


                break;
            case R.id.activity_userinfo_portrait:
                Intent intent = new Intent(this, AlbumsActivity.class);
                intent.putExtra("from", "portrait");
                // AlbumsActivity returns the chosen file in the "imagePath" extra, which is
                // handled under REQUEST_PORTRAIT.
                startActivityForResult(intent, REQUEST_PORTRAIT);
                break;
            case R.id.activity_userinfo_signature_tv:
                startActivityForResult(new Intent(this, ChangeSignatureActivity.class), REQUEST_SIGNATURE);
                break;
        }
    }

    /**
     * Asks whether to save before leaving. Save runs performClick on the submit area, so it goes
     * through the same validation and request chain as a tap on submit; not saving finishes
     * directly.
     */
    private void showExitDialog() {
        final MeetDialog dialog = new MeetDialog(this);
        dialog.setTitle(getString(R.string.save_exit_confirm));
        dialog.setContentMinHeight(150);
        dialog.setCancelable(false);
        dialog.setButton1(getString(R.string.not_save), null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View view, final DialogInterface dialogInterface) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setButton2Style(getString(R.string.save), null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View view, final DialogInterface dialogInterface) {
                dialog.dismiss();
                submitLayout.performClick();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, or without data, are ignored for all three request codes.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_NICK_NAME) {
                final String nickname = data.getStringExtra("textNickName");
                // Unlike the submit path, these result-driven requests check connectivity first
                // and show a network toast instead of sending.
                if (!networkChecker.isNetworkConnected(false)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.toast_network_failed));
                } else if (!nickname.isEmpty()) {
                    UserDataManager.getInstance().changeNickName(nickname, new UserDataManager.NicknameCallback() {
                        @Override
                        public void onSucceed2(String result) {
                            try {
                                JSONObject body = new JSONObject(result);
                                String code = body.optString("code");
                                if (code.equals("0") || code.equals("1000")) {
                                    nicknameEdit.setText(nickname);
                                    saveNickName(nickname);
                                    ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_nick_name_succeed));
                                } else {
                                    ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_nick_name_fail));
                                }
                            } catch (JSONException e) {
                                // A response body that is not JSON only prints the stack trace,
                                // and no toast is shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed2(String result) {
                            ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_nick_name_fail));
                        }
                    });
                }
            }

            // A newly picked path replaces picturePath and is shown right away. It is not uploaded
            // until submit, and it makes the back comparison see a change.
            if (requestCode == REQUEST_PORTRAIT && !data.getStringExtra("imagePath").isEmpty()) {
                picturePath = data.getStringExtra("imagePath");
                ImageLoader2.loadWithPlaceholder(this, portraitView, picturePath, R.mipmap.default_user_portrait);
            }

            // The signature is sent to the server as soon as it returns from the other screen, not
            // on submit.
            if (requestCode == REQUEST_SIGNATURE) {
                final String signature = data.getStringExtra("textSignature");
                if (!networkChecker.isNetworkConnected(false)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.toast_network_failed));
                } else if (!signature.isEmpty()) {
                    UserDataManager.getInstance().changeSignature(signature, new UserDataManager.SignatureCallback() {
                        @Override
                        public void onSucceed3(String result) {
                            try {
                                JSONObject body = new JSONObject(result);
                                String code = body.optString("code");
                                if (code.equals("0") || code.equals("1000")) {
                                    signatureEdit.setText(signature);
                                    saveSignature(signature);
                                    ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_signature_succeed));
                                } else {
                                    ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_signature_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed3(String result) {
                            ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_signature_fail));
                        }
                    });
                }
            }
        }
    }

    /**
     * Mutates the shared current user object and persists it through saveUser. Because
     * onBackPressed later reads the same current user, the saved nickname stops counting as a
     * change.
     */
    private void saveNickName(String nick) {
        User user = NoteApplication.getInstance().getCurrentUser();
        user.setNick(nick);
        NoteApplication.getInstance().saveUser(user);
    }

    private void saveSignature(String signature) {
        User user = NoteApplication.getInstance().getCurrentUser();
        user.setSignature(signature);
        NoteApplication.getInstance().saveUser(user);
    }

    /**
     * Stores the URL the server returned for the picture, not the local file path that was
     * uploaded.
     */
    private void savePicture(String picture) {
        User user = NoteApplication.getInstance().getCurrentUser();
        user.setPicture(picture);
        NoteApplication.getInstance().saveUser(user);
    }

    /**
     * Decodes the file, converts the bitmap to PNG bytes and then to Base64 text, and sends it
     * with changeUserPic. On success, the returned responseData URL becomes the stored picture and
     * the screen closes; otherwise a toast is shown and the screen stays open.
     */
    private void uploadPortrait(String picturePath) {
        // Without network the submit dialog is dismissed here, even though the nickname step has
        // already been saved.
        if (!networkChecker.isNetworkConnected(false)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtils.showToast(this, getResources().getString(R.string.toast_network_failed));
            return;
        }

        BitmapUtils bitmapUtils = new BitmapUtils();
        Bitmap bitmap = BitmapUtils.decodeFileRgb565(picturePath);


        BitmapUtils bm = new BitmapUtils();
        byte[] b = bm.bitmapToPngBytes(bitmap);
        final String imageFile = Base64Util.encode(b);
        Logger.error("qhp", "imageFile = " + imageFile);

        UserDataManager.getInstance().changeUserPic(imageFile, new UserDataManager.UserPicCallback() {
            @Override
            public void onSucceed5(String result) {
                // The dialog is dismissed before parsing, so a JSONException also leaves no dialog
                // on screen.
                loadingDialog.dismiss();
                JSONObject body;
                try {
                    body = new JSONObject(result);
                    String code = body.optString("code");
                    if (code.equals("0") || code.equals("1000")) {
                        String url = body.optString("responseData");
                        Logger.error("qhp", "服务器返回图片url = " + url);
                        savePicture(url);
                        ToastUtils.showToast(UserInfoActivity.this, "提交成功");
                        finish();
                    } else {
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_user_pic_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed5(String result) {
                loadingDialog.dismiss();
                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_user_pic_fail));
            }
        });
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {
        // Holds the text as it was before the current edit; a rejected edit restores this snapshot
        // whole instead of trimming.
        String mPreEdit;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mPreEdit = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String string = s.toString();
                int len = string.length();
                // Example: with 10 chars, typing one more gives 11, so the 10-char text is
                // restored and a toast is shown. Pasting 5 chars into 8 gives 13, so the whole
                // paste is dropped.
                if (len > NICK_MAX_LENGTH) {
                    try {

                        if (nicknameEdit != null) {
                            nicknameEdit.setText(mPreEdit);
                        }
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_user_name_toast_length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only edits that insert two or more chars and grow the text are scanned, which
                // covers a surrogate pair but never a single typed char nor the restore below.
                if (count >= 2 && count > before && containsEmoji(s.subSequence(start, start + count).toString())) {
                    ToastUtils.showToast(UserInfoActivity.this, "不支持输入Emoji表情符号");
                    nicknameEdit.setText(mPreEdit);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // Walks backwards so removing a newline does not shift chars still to be visited. The
            // replace re-enters this watcher, which removes any remaining newline, so this pass stops.
            for (int i = length; i > 0; i--) {
                String edit = s.subSequence(i - 1, i).toString();
                if (edit.equals("\n")) {
                    s.replace(i - 1, i, "");
                    break;
                }
            }
        }
    };

    private TextWatcher signatureWatcher = new TextWatcher() {
        String mPreEdit;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mPreEdit = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String string = s.toString();
                int len = string.length();
                // The same rule applies with a limit of 40: a paste that would make 45 chars is
                // undone as a whole.
                if (len > SIGNATURE_MAX_LENGTH) {
                    try {

                        if (signatureEdit != null) {
                            signatureEdit.setText(mPreEdit);
                        }
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.change_signature_toast_length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This is the same emoji guard as in the nickname watcher: the inserted range is
                // scanned, and a hit undoes the whole edit.
                if (count >= 2 && count > before && containsEmoji(s.subSequence(start, start + count).toString())) {
                    ToastUtils.showToast(UserInfoActivity.this, "不支持输入Emoji表情符号");
                    signatureEdit.setText(mPreEdit);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // This is the same backward newline removal as in the nickname watcher, so pasted
            // multi-line text ends up on one line.
            for (int i = length; i > 0; i--) {
                String edit = s.subSequence(i - 1, i).toString();
                if (edit.equals("\n")) {
                    s.replace(i - 1, i, "");
                    break;
                }
            }
        }
    };

    /**
     * Returns true at the first char outside isValidXmlChar's ranges; an empty string returns
     * false. Each half of a surrogate pair lies in 0xD800 to 0xDFFF, outside every accepted range,
     * so any character above 0xFFFF (emoji included) is flagged. 0xFFFE, 0xFFFF and control chars
     * below 0x20 other than 0x0, tab, line feed and carriage return are flagged too.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidXmlChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidXmlChar(char code) {/* 要特殊的符号进行特殊的处理啊! */
        return code == 0x0 || code == 0x9 || code == 0xA || code == 0xD
                || code >= 0x20 && code <= 0xD7FF
                || code >= 0xE000 && code <= 0xFFFD
                || code >= 0x10000 && code <= 0x10FFFF;
    }

}
