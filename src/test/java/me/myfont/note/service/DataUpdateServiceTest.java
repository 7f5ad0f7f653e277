/*
 * Checks DataUpdateService's two start types. The first test takes the intent that TestApp.start()
 * sends. It makes sure that a font is on disk by fetching the seed user's fonts and downloading
 * the first one. It then empties NoteApplication's font list, runs the service with that same
 * intent, and waits until the font is listed again. The second test logs in the seed user, allows
 * mobile-data downloads and starts type 1004. It then watches FontDownloadManager's map of
 * downloads in progress for a known font to enter it and then leave it.
 */
package me.myfont.note.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.TestApp;
import me.myfont.note.api2.FontManager;
import me.myfont.note.model.NoteFontItem;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.util.AppPreferences;

/**
 * The start-up's local font list: InitUtils starts DataUpdateService with type 1005, which reads the
 * font SDK's downloaded fonts into NoteApplication; type 1004 downloads the user's own fonts.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {

    @Test
    public void theStartUpServiceLoadsTheDownloadedFonts() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail here instead of passing by chance.
        assertEquals(1005, started.getIntExtra("DataUpdateServiceType", 0));

        // a font downloaded through the SDK earlier (one of the seed user's own fonts)
        final ArrayList<Font> userFonts = new ArrayList<>();
        // Results arrive on a callback; onError throws AssertionError, so a failed fetch ends the
        // test rather than leaving the wait to time out.
        FontManager.getInstance().fetchNoteFonts("10001", new FontManager.FontListCallback() {
            @Override
            public void onFontsLoaded(ArrayList<Font> fonts) {
                userFonts.addAll(fonts);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        TestApp.waitFor(() -> !userFonts.isEmpty());
        final Font font = userFonts.get(0);
        // Downloads the font so that the service has a local file to find.
        FontDownloadManager.getInstance().addDownload(font, font.getFontId(), true);
        // The download is finished once its id leaves the in-progress map; only then is the local
        // path checked.
        TestApp.waitFor(() -> !FontDownloadManager.getDownloadingFonts().containsKey(font.getFontId()));
        assertNotNull(font.getFontLocalPath());

        // Clearing the list makes the wait below prove that the service filled it, rather than
        // finding fonts left over from earlier.
        NoteApplication.setFonts(null);
        // Reuses the start-up intent, so the service runs exactly the type that InitUtils asked
        // for.
        Robolectric.buildService(DataUpdateService.class, started).create().startCommand(0, 1);
        TestApp.waitFor(() -> contains(NoteApplication.getFonts(), font.getFontId()));
    }

    @Test
    public void myFontsMissingOnThePhoneAreDownloadedWhenMobileDataIsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        AccountFlow.loginSeedUser();
        // The test's case needs mobile-data downloads switched on before the service starts.
        new AppPreferences(app).setNeed4GDownload(true);
        Intent intent = new Intent(app, DataUpdateService.class).putExtra("DataUpdateServiceType", 1004);
        Robolectric.buildService(DataUpdateService.class, intent).create().startCommand(0, 1);

        String fontId = "f1a0000000000000000000000000a001"; // the seed user's own font
        final NoteFontItem[] started = new NoteFontItem[1];
        // The assignment inside the lambda keeps the item while it is still in the map, because it
        // is removed when finished and its path is needed below.
        TestApp.waitFor(() -> (started[0] = FontDownloadManager.getDownloadingFonts().get(fontId)) != null);
        TestApp.waitFor(() -> !FontDownloadManager.getDownloadingFonts().containsKey(fontId));
        assertTrue(new File(started[0].getFont().getFontLocalPath()).isFile());
    }

    /**
     * Linear scan by id; fontId.equals means a font with a null id simply does not match.
     */
    private static boolean contains(ArrayList<Font> fonts, String fontId) {
        for (Font f : fonts) {
            if (fontId.equals(f.getFontId())) return true;
        }
        return false;
    }

}
