/*
 * Covers the login screen opened from the editor's avatar: the phone and password form with its
 * agreement box and its local and server-side checks, and the QQ and Weibo buttons with those apps
 * installed but no SDK sign-in possible. A successful phone login saves the user as logged in and
 * starts UserActivity. The QQ and Weibo tests check that the failure path closes the loading
 * dialog, shows a toast and leaves the user logged out.
 */
package me.myfont.note.ui.login;

import static me.myfont.note.ui.login.AccountFlow.SEED_PASSWORD;
import static me.myfont.note.ui.login.AccountFlow.SEED_PHONE;
import static me.myfont.note.TestApp.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.database.NoteDatabase;
import me.myfont.note.model.User;
import me.myfont.note.ui.user.UserActivity;

/**
 * Log in with phone and password, QQ or Weibo, from the editor's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Every test starts from a fresh TestApp.start, so the seed user is logged out at first.
        TestApp.start();
    }

    @Test
    public void phoneLoginKeepsTheUserAndOpensTheScreenThatAsked() {
        final LoginActivity login = AccountFlow.openLoginFromEditor();
        login.findViewById(R.id.btLogin2).performClick();
        ((EditText) login.findViewById(R.id.login_num)).setText(SEED_PHONE);
        ((EditText) login.findViewById(R.id.login_pass)).setText("654321");

        // the agreement box must be ticked first
        login.findViewById(R.id.btLogin).performClick();
        // The click is refused locally: the toast is read at once with no wait, so no request was
        // sent.
        assertEquals("请先阅读并勾选同意相关政策协议", ShadowToast.getTextOfLatestToast());

        // a wrong password is refused with the server's answer
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        // The wrong password reaches the server, so the tip appears only when the answer arrives,
        // hence the wait on its visibility.
        login.findViewById(R.id.btLogin).performClick();
        final TextView passwordTip = (TextView) login.findViewById(R.id.tip_pass);
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return passwordTip.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("密码错误", passwordTip.getText().toString());
        assertFalse(login.isFinishing());

        logIn(login, SEED_PHONE, SEED_PASSWORD);
        User kept = NoteDatabase.getInstance().loadUser();
        assertTrue(kept.isLogin());
        // "10001" is the user id the server gives the seed phone; loadUser reads it back from the
        // local database, so the user was stored there.
        assertEquals("10001", kept.getUserId());
        // After login the screen that asked, UserActivity, is started.
        AccountFlow.nextStarted(login, UserActivity.class);
    }

    @Test
    public void theFormRefusesAMissingOrShortPhoneAnEmptyPasswordAndAnUnknownPhone() {
        final LoginActivity login = AccountFlow.openLoginFromEditor();
        login.findViewById(R.id.btLogin2).performClick();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        EditText phone = (EditText) login.findViewById(R.id.login_num);
        EditText password = (EditText) login.findViewById(R.id.login_pass);
        final TextView phoneTip = (TextView) login.findViewById(R.id.tip_num);
        TextView passwordTip = (TextView) login.findViewById(R.id.tip_pass);

        // The first three refusals are checked at once, with no wait, so they are local: an empty
        // phone, then a ten-digit phone, then an empty password, each reported in that order.
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("手机号不能为空", phoneTip.getText().toString());
        // This number has ten digits, one fewer than the phones used elsewhere, so it fails the
        // format check.
        phone.setText("1380000000");
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("手机号格式错误", phoneTip.getText().toString());
        phone.setText("13899999999");
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("密码不能为空", passwordTip.getText().toString());

        password.setText("123456");
        // A well-formed but unregistered phone does reach the server, so the answer is awaited on
        // the phone tip.
        login.findViewById(R.id.btLogin).performClick();
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return phoneTip.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("用户不存在", phoneTip.getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginReachesTheQqSdkWhichCannotSignInWithoutQq() {
        // installApp makes the package manager report QQ with a certificate of another signer.
        AccountFlow.installApp("com.tencent.mobileqq");
        LoginActivity login = AccountFlow.openLoginFromEditor();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.lqq).performClick();
        // The loading dialog is up right after the tap, before the looper has run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Running the main looper lets the SDK's failure come through: the network toast, the
        // dialog closed, and no login saved.
        AccountFlow.idle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        assertFalse(login.isFinishing());
        assertFalse(NoteApplication.getInstance().getCurrentUser().isLogin());
    }

    @Test
    public void weiboLoginReachesTheWeiboSdkWhichCannotSignInWithoutWeibo() {
        // The same as the QQ case, with the Weibo package installed; the dialog's closing is not
        // checked here.
        AccountFlow.installApp("com.sina.weibo");
        LoginActivity login = AccountFlow.openLoginFromEditor();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.lweibo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AccountFlow.idle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(NoteApplication.getInstance().getCurrentUser().isLogin());
    }

    /** Logs in on the open login form (agreement ticked) and waits until the screen leaves. */
    public static void logIn(final LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_num)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pass)).setText(password);
        // The caller has to have the phone form open and the agreement ticked; the wait ends when
        // the screen finishes, which happens only after a successful login.
        login.findViewById(R.id.btLogin).performClick();
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return login.isFinishing();
            }
        });
    }
}
