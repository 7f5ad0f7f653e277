/*
 * Registers a phone at the server, resets its password through the forget-password and
 * set-password screens with the SMS code, and then logs in with the new password from the login
 * screen. Results between the screens are handed back by hand, innermost first, until the login
 * screen finishes and starts UserActivity.
 */
package me.myfont.note.ui.login;

import static me.myfont.note.ui.login.AccountFlow.nextStarted;
import static me.myfont.note.TestApp.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.User;
import me.myfont.note.ui.user.UserActivity;

/**
 * Reset a forgotten password by SMS code, then log in with the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {

    private static final String PHONE = "13900000025";

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() {
        // The phone must already exist at the server for the reset; it is registered through
        // AccountApi, not the UI, with a password the test never uses again.
        registerAtServer(PHONE, "first123");

        LoginActivity login = AccountFlow.openLoginFromEditor();
        login.findViewById(R.id.login_forget_tv).performClick();
        Intent toForget = nextStarted(login, ForgetPassActivity.class);
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, toForget).setup().get();
        // receiveSmsCode works here too because this screen uses the same register_number and
        // send_code ids as the register screen.
        String code = RegisterActivityTest.receiveSmsCode(forget, PHONE);
        ((EditText) forget.findViewById(R.id.register_code)).setText(code);
        AccountFlow.clickText(forget, R.string.next_step);
        Intent toPassword = nextStarted(forget, SetPassWordActivity.class);
        // The reset path passes type "1" to SetPassWordActivity.
        assertEquals("1", toPassword.getStringExtra("type"));

        final SetPassWordActivity password = Robolectric.buildActivity(SetPassWordActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.set_pass)).setText("second456");
        password.findViewById(R.id.set_pass_button).performClick();
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                // The password screen finishing is the sign that the server accepted the new
                // password.
                return password.isFinishing();
            }
        });
        // Robolectric does not deliver results between activities built separately, so each
        // finished screen's result code is given to its caller with receiveResult; only after both
        // hops does the login screen finish.
        shadowOf(forget).receiveResult(toPassword, shadowOf(password).getResultCode(), null);
        shadowOf(login).receiveResult(toForget, shadowOf(forget).getResultCode(), null);
        assertTrue(login.isFinishing());
        nextStarted(login, UserActivity.class);

        // the new password logs in on the login screen
        TestApp.logOut();
        LoginActivity again = AccountFlow.openLoginFromEditor();
        // As in LoginActivityTest, btLogin2 is tapped before the phone form is filled, and the
        // agreement box is ticked so the login is sent.
        again.findViewById(R.id.btLogin2).performClick();
        ((CheckBox) again.findViewById(R.id.check)).setChecked(true);
        LoginActivityTest.logIn(again, PHONE, "second456");
        User user = NoteApplication.getInstance().getCurrentUser();
        assertTrue(user.isLogin());
        assertEquals(PHONE, user.getMobile());
    }

    /** A user of the server that the test registers through the app's AccountApi. */
    static void registerAtServer(String phone, String password) {
        // Registers through AccountApi and waits until onSuccess sets the flag; a failure throws
        // AssertionError from the callback.
        final boolean[] done = new boolean[1];
        new AccountApi().register(phone, password, new AccountApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return done[0];
            }
        });
    }
}
