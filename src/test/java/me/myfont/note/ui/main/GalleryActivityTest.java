/*
 * Checks the first-run flow. On a fresh install SplashActivity starts GalleryActivity, whose three
 * intro pages show dots until the last page swaps them for a go-home button. That button starts
 * the editor, finishes the gallery and saves the current version, so a later SplashActivity goes
 * straight to MakeNotepaperActivity. AppPreferences.isNewVersion carries this state between the
 * two splash runs.
 */
package me.myfont.note.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.util.AppPreferences;

/**
 * The intro pages after an install or an update.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void theIntroPagesShowOncePerVersionAndTheirLastPageGoesHome() {
        TestApp.start();
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        assertTrue(preferences.isNewVersion()); // no version saved yet

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intro.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intro).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        View home = gallery.findViewById(R.id.go_home);
        View dots = gallery.findViewById(R.id.bottom_icon);
        assertEquals(3, pager.getAdapter().getCount());
        // With smoothScroll false the page switches at once, so visibility can be checked without
        // running any animation.
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        // the last page swaps the dots for the "go home" button
        pager.setCurrentItem(2, false);
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());

        home.performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MakeNotepaperActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gallery.isFinishing());
        // Leaving through the button is what records the version as seen.
        assertFalse(preferences.isNewVersion());
        ActivityController<MakeNotepaperActivity> editor = Robolectric.buildActivity(MakeNotepaperActivity.class, next).setup();
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.activity_make_single_bottom_option_layout).getVisibility());
        // The editor is taken through pause, stop and destroy before the second splash is built.
        editor.pause().stop().destroy();

        // the next start of the same version goes straight to the editor
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by five seconds so the splash's delayed start of the next
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MakeNotepaperActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
