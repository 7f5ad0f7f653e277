/*
 * Exercises the settings screen. Clearing the cache removes image cache files and updates the size
 * label. Switching the server stores the new base URL, logs the user out, finishes every open
 * screen and starts the splash again in the same process. The About and agreement links open their
 * texts, and tapping feedback hides the unread count and stays on the screen. The setUp runs
 * before each test, so every test starts with a fresh app state and a Glide that rebuilds itself.
 */
package me.myfont.note.ui.user;

import static me.myfont.note.font.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.model.User;
import me.myfont.note.ui.login.AgreementActivity;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.ui.main.SplashActivity;
import me.myfont.note.util.AppPreferences;

/**
 * Clear the image cache, switch the server, About (with the agreement and privacy links) and
 * feedback on the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        // Glide is a process-wide singleton: let it start again with this test's cache folder
        Glide.tearDown();
    }

    @Test
    public void clearingTheImageCacheEmptiesItAndShowsTheNewSize() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // 3072 + 2048 = 5120 bytes, which is 5 KB, the size the label shows as soon as the screen
        // is set up.
        File glide = write(new File(cacheDir, "image_manager_disk_cache/page.0"), 3072);
        File picasso = write(new File(cacheDir, "picasso-cache/font_name"), 2048);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView size = settings.findViewById(R.id.settings_clearcache_sum_tv);
        assertEquals("5.00KB", size.getText().toString());

        settings.findViewById(R.id.settings_clearcache_rl).performClick();

        // The clear finishes after the click returns, so the test waits for the label to read 0KB
        // instead of asserting at once.
        waitFor(() -> "0KB".equals(size.getText().toString()));
        // The files in both cache folders are removed, not just the label reset.
        assertFalse(glide.exists());
        assertFalse(picasso.exists());
    }

    @Test
    public void switchingTheServerStoresItLogsOutAndRelaunchesTheApp() throws Exception {
        // The editor is opened first so the test can check that the switch finishes it as well as
        // the settings screen.
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        User user = new User();
        user.setUserId("10001");
        user.setMobile("13800000001");
        user.setLogin(true);
        // A logged-in user is saved so the logout that comes with the switch can be seen.
        NoteApplication.getInstance().saveUser(user);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // the tests run against the stand-in server, which is not the production one
        assertEquals("测试服务器，点击切换到正式", ((TextView) settings.findViewById(R.id.mine_change_sever_tv)).getText().toString());

        settings.findViewById(R.id.mine_change_sever_rl).performClick();

        // The stored choice and the base URL in use both change as soon as the row is clicked.
        assertEquals(ApiUrls.PRODUCTION_BASE_URL, new AppPreferences(settings).getCurrentServer());
        assertEquals(ApiUrls.PRODUCTION_BASE_URL, ApiUrls.getBaseUrl());
        // The logout and relaunch run on the main looper once the clock has moved 1.5 seconds.
        shadowOf(settings.getMainLooper()).idleFor(Duration.ofMillis(1500));
        User current = NoteApplication.getInstance().getCurrentUser();
        // Either there is no current user any more, or it is no longer logged in.
        assertTrue(current == null || !current.isLogin());
        // every screen is finished, and the process lives on to start the app again
        assertTrue(settings.isFinishing());
        assertTrue(editor.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The relaunch goes to the splash screen.
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void aboutAndTheAgreementLinksOpenTheirTexts() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.mine_about_rl).performClick();
        // The About row opens AboutActivity with the about title and text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.about_title), text(about, R.id.tv_agreement_title));
        // The About text begins with the app's name followed by its version line.
        assertTrue(text(about, R.id.tv_agreement_content).startsWith(about.getString(R.string.app_name) + "，版本 1.0"));

        // The user-rights link opens AgreementActivity with its own title and content strings.
        settings.findViewById(R.id.tv_agreement_user_right).performClick();
        Intent toAgreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), toAgreement.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
        assertEquals(agreement.getString(R.string.user_right_title), text(agreement, R.id.tv_agreement_title));
        assertEquals(agreement.getString(R.string.user_right_content), text(agreement, R.id.tv_agreement_content));

        settings.findViewById(R.id.tv_agreement_privacy).performClick();
        // The privacy link opens AboutActivity again, which then shows the privacy title and text.
        AboutActivity privacy = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(privacy.getString(R.string.privacy_agreement_title), text(privacy, R.id.tv_agreement_title));
        assertEquals(privacy.getString(R.string.privacy_agreement_content), text(privacy, R.id.tv_agreement_content));
    }

    @Test
    public void feedbackOnlyHidesTheUnreadCount() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View count = settings.findViewById(R.id.ms_count);
        // The unread count is showing when the screen opens.
        assertEquals(View.VISIBLE, count.getVisibility());

        settings.findViewById(R.id.mine_feedback_rl).performClick();

        assertEquals(View.GONE, count.getVisibility());
        // Feedback opens no screen and leaves settings open; hiding the count is its only visible
        // effect.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    private static String text(android.app.Activity activity, int id) {
        // Returns the text shown by the TextView with the given id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File write(File file, int length) throws Exception {
        // Creates the parent folders, then writes a zero-filled file of exactly the given length,
        // so the size on disk is known.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }
}
