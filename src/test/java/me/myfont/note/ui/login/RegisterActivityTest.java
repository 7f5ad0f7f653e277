package me.myfont.note.ui.login;

import static me.myfont.note.ui.login.AccountFlow.nextStarted;
import static me.myfont.note.TestApp.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import cn.smssdk.SMSSDK;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.database.NoteDatabase;
import me.myfont.note.model.User;
import me.myfont.note.ui.common.AlbumsActivity;
import me.myfont.note.ui.user.UserActivity;

/**
 * Register with a phone number: SMS code, password, then avatar and nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "13900000024";

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void registerBySmsCodeThenPasswordThenAvatarAndNickname() throws Exception {
        LoginActivity login = AccountFlow.openLoginFromEditor();
        login.findViewById(R.id.login_register_tv).performClick();
        Intent toRegister = nextStarted(login, RegisterActivity.class);
        ActivityController<RegisterActivity> registerScreen = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup();
        RegisterActivity register = registerScreen.get();

        // After the code is sent the screen is recreated as on rotation, and register then points
        // at the new instance; the wrong code chosen next is always different from the real one
        // ("1111" if the real code is "0000").
        String code = receiveSmsCode(register, PHONE);
        // turned while the code is on its way: the number stays in its field
        register = registerScreen.recreate().get();
        ((CheckBox) register.findViewById(R.id.check)).setChecked(true);
        // a wrong code is refused
        ((EditText) register.findViewById(R.id.register_code)).setText(code.equals("0000") ? "1111" : "0000");
        // The next-step button has no id, so it is found by its text.
        AccountFlow.clickText(register, R.string.next_step);
        final TextView codeTip = (TextView) register.findViewById(R.id.tip_pass);
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return codeTip.getVisibility() == View.VISIBLE;
            }
        });
        // The code error is shown in tip_pass and comes from the server's answer, hence the wait.
        assertEquals("验证码错误", codeTip.getText().toString());
        ((EditText) register.findViewById(R.id.register_code)).setText(code);
        AccountFlow.clickText(register, R.string.next_step);
        Intent toPassword = nextStarted(register, SetPassWordActivity.class);
        SetPassWordActivity password = Robolectric.buildActivity(SetPassWordActivity.class, toPassword).setup().get();

        // the password rule [0-9A-Za-z]{6,20}
        ((EditText) password.findViewById(R.id.set_pass)).setText("abc");
        // "abc" has only three characters, below the six-character minimum; "abc12345" has eight
        // characters and passes.
        password.findViewById(R.id.set_pass_button).performClick();
        assertEquals("密码格式不正确", ((TextView) password.findViewById(R.id.set_pass_word_warn_tv)).getText().toString());
        ((EditText) password.findViewById(R.id.set_pass)).setText("abc12345");
        password.findViewById(R.id.set_pass_button).performClick();
        Intent toEditInfo = nextStarted(password, EditInfoActivity.class);
        // The user is already stored locally with the phone once the password is set, before the
        // profile is filled in.
        assertEquals(PHONE, NoteDatabase.getInstance().loadUser().getMobile());
        final EditInfoActivity editInfo = Robolectric.buildActivity(EditInfoActivity.class, toEditInfo).setup().get();

        editInfo.findViewById(R.id.activity_userinfo_portrait).performClick();
        Intent toAlbums = nextStarted(editInfo, AlbumsActivity.class);
        assertEquals("portrait", toAlbums.getStringExtra("from"));
        File avatar = writePng("avatar24.png");
        // Instead of running the album screen, the test returns an OK result whose imagePath
        // points to a PNG it wrote itself.
        shadowOf(editInfo).receiveResult(toAlbums, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", avatar.getAbsolutePath()));
        EditText nick = (EditText) editInfo.findViewById(R.id.activity_userinfo_nickname_tv);
        nick.setText("新用户");
        // pasted newlines are dropped
        nick.getText().append("\n\n");
        // The two appended newlines are dropped, so the field still reads just the nickname.
        assertEquals("新用户", nick.getText().toString());
        AccountFlow.clickText(editInfo, R.string.complete);
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return editInfo.isFinishing();
            }
        });
        User user = NoteDatabase.getInstance().loadUser();
        assertTrue(user.isLogin());
        assertEquals("新用户", user.getNick());
        // The avatar URL contains /uploads/avatar_ and the user id, so the picture was uploaded
        // for this user; the failure message shows the actual URL.
        assertTrue(user.getPicture(), user.getPicture().contains("/uploads/avatar_" + user.getUserId()));

        // back through the screens to the one that asked for login
        shadowOf(password).receiveResult(toEditInfo, shadowOf(editInfo).getResultCode(), null);
        // Results go back innermost first: edit-info to password, password to register, register
        // to login, and each screen finishes on receiving its result.
        assertTrue(password.isFinishing());
        shadowOf(register).receiveResult(toPassword, shadowOf(password).getResultCode(), null);
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        nextStarted(login, UserActivity.class);
    }

    /** Has the screen send a code to the phone and reads it from the phone's SMS. */
    static String receiveSmsCode(Activity screen, final String phone) {
        ((EditText) screen.findViewById(R.id.register_number)).setText(phone);
        // Types the phone into register_number, taps send_code and waits until SMSSDK.readLastCode
        // returns a code for that phone, then returns it.
        screen.findViewById(R.id.send_code).performClick();
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return SMSSDK.readLastCode(phone) != null;
            }
        });
        return SMSSDK.readLastCode(phone);
    }

    /**
     * Writes a 64x64 blue PNG to the cache directory; unlike TestPhotos it adds nothing to the
     * MediaStore, as the album screen is skipped.
     */
    static File writePng(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
