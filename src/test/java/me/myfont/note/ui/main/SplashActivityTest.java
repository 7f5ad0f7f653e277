/*
 * Checks the first-start privacy dialog of the splash screen. Accepting it stores that the dialog
 * was shown, runs the main-process init and moves on to the gallery. Declining it finishes the
 * splash screen with no stored flag, no init and no next screen.
 */
package me.myfont.note.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.myfont.note.R;
import me.myfont.note.common.utils.InitUtils;
import me.myfont.note.util.AppPreferences;

/**
 * The privacy protocol on the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void acceptingTheProtocolInitialisesAndOpensTheIntroPages() {
        // setup() drives the activity through create, start and resume, so the protocol dialog is
        // already up when the test looks for it.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the flag is static: a test before this one may have run the init already
        InitUtils.mainProcessInited = false;
        assertTrue(dialog.isShowing());

        // The positive text view is the accept button; its click runs the whole accept path at
        // once, so the asserts that follow need no looper idling.
        dialog.findViewById(R.id.tv_main_protocol_positive).performClick();

        assertTrue(new AppPreferences(RuntimeEnvironment.getApplication()).isMainProtocolDialogShown());
        assertTrue(InitUtils.mainProcessInited);
        // The started intent is read from the splash shadow, so it is the screen the splash itself
        // opened after acceptance.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningTheProtocolExitsWithoutInit() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Reset after setup, as in the accept test, so that a false value below can only come from
        // this click.
        InitUtils.mainProcessInited = false;

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_main_protocol_negative).performClick();

        assertFalse(InitUtils.mainProcessInited);
        assertFalse(new AppPreferences(RuntimeEnvironment.getApplication()).isMainProtocolDialogShown());
        assertTrue(splash.isFinishing());
        // Declining opens no other screen: nothing was started, and the splash is finishing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
