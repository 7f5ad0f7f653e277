package me.myfont.note.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.TestApp;
import me.myfont.note.api2.FontManager;
import me.myfont.note.ui.user.FontDownloadManager;

/**
 * The start-up's local font list: InitUtils starts DataUpdateService with type 1005, which reads the
 * font SDK's downloaded fonts into NoteApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {

    @Test
    public void theStartUpServiceLoadsTheDownloadedFonts() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(1005, started.getIntExtra("DataUpdateServiceType", 0));

        // a font downloaded through the SDK earlier (one of the seed user's own fonts)
        final ArrayList<Font> userFonts = new ArrayList<>();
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
        FontDownloadManager.getInstance().addDownload(font, font.getFontId(), true);
        TestApp.waitFor(() -> !FontDownloadManager.getDownloadingFonts().containsKey(font.getFontId()));
        assertNotNull(font.getFontLocalPath());

        NoteApplication.setFonts(null);
        Robolectric.buildService(DataUpdateService.class, started).create().startCommand(0, 1);
        TestApp.waitFor(() -> contains(NoteApplication.getFonts(), font.getFontId()));
    }

    private static boolean contains(ArrayList<Font> fonts, String fontId) {
        for (Font f : fonts) {
            if (fontId.equals(f.getFontId())) return true;
        }
        return false;
    }

}
