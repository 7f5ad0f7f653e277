package me.myfont.note.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.User;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * Test helpers of the account tests: waiting for the app's background requests while the main
 * looper runs, and a logged-in seed user (phone 13800000001, password 123456 in seed.json).
 */
public final class AccountFlow {

    public static final String SEED_PHONE = "13800000001";
    public static final String SEED_PASSWORD = "123456";

    private static int usersMade;

    private AccountFlow() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the next screen the app starts and checks which one it is. Robolectric keeps one
     * list of started screens for the whole app, so every test takes them in order from here.
     */
    public static Intent nextStarted(final Activity from, Class<?> expected) {
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the editor's avatar while logged out and opens the login screen it asks for. */
    public static LoginActivity openLoginFromEditor() {
        return openLoginControllerFromEditor().get();
    }

    public static ActivityController<LoginActivity> openLoginControllerFromEditor() {
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.activity_make_notepaper_title_back_rl).performClick();
        Intent toLogin = nextStarted(editor, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
    }

    /** Puts another app (QQ, WeChat, Weibo) on the device, as far as the package manager tells. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // a package of another maker: its signing certificate is not the app's own
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x07})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Clicks the view of the screen that shows this text (buttons the layouts give no id). */
    public static void clickText(Activity activity, int textId) {
        View view = findText(activity.getWindow().getDecorView(), activity.getString(textId));
        if (view == null) {
            fail("no view shows " + activity.getString(textId));
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs the seed user in through the app's AccountApi and keeps it as LoginActivity does. */
    public static User loginSeedUser() {
        return logIn(SEED_PHONE, SEED_PASSWORD);
    }

    /** Registers a new phone user at the server (each call another number) and logs it in. */
    public static User loginNewUser() {
        String phone = String.valueOf(13700000000L + (++usersMade));
        final boolean[] registered = new boolean[1];
        new AccountApi().register(phone, "pass1234", new AccountApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                registered[0] = true;
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return registered[0];
            }
        });
        return logIn(phone, "pass1234");
    }

    /** The logged-in user as the server has it now (the app's findUserById call). */
    public static User userAtServer() {
        final User[] result = new User[1];
        new AccountApi().fetchUser(new AccountApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                result[0] = user;
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    private static User logIn(String phone, String password) {
        return logIn(callback -> new AccountApi().login(0, "", "", "", phone, password, callback));
    }

    /** Sends a sign-in request and keeps its user as the login screens do: marked logged in and saved. */
    public static User logIn(Consumer<AccountApi.UserCallback> request) {
        final User[] result = new User[1];
        request.accept(new AccountApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                user.setLogin(true);
                NoteApplication.getInstance().saveUser(user);
                result[0] = user;
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return result[0] != null;
            }
        });
        return result[0];
    }
}
