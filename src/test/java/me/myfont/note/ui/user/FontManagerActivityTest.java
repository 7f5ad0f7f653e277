/*
 * Deletes fonts through the font manager and checks the cleanup everywhere the fonts were shown.
 * The test puts one imported font file and one store font into place, then sees both in the
 * editor's font panel. It reaches the manager through Settings, selects both rows and confirms the
 * delete. The helpers count and pick manager rows among the list's laid-out children, copy a
 * bundled font asset into place, and run pending main-looper tasks.
 */
package me.myfont.note.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.api.AppPaths;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * List and delete fonts in the font manager (Settings → font management).
 */
@RunWith(RobolectricTestRunner.class)
public class FontManagerActivityTest {

    @Test
    public void selectedFontsAreDeletedAndTheEditorListsUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same bundled font file is copied twice: once into the imported-font folder, and once
        // into the download folder as the store font's file.
        File imported = copyAsset(app, new File(AppPaths.localFontDir, "imported.ttf"));
        File storeFile = copyAsset(app, new File(AppPaths.FONT_DOWNLOAD_DIR, "store.ttf"));
        Font storeFont = new Font();
        storeFont.setFontId("f1a0000000000000000000000000a002");
        storeFont.setFontName("墨韵书法体");
        storeFont.setFontSize(storeFile.length());
        storeFont.setFontLocalPath(storeFile.getAbsolutePath());
        storeFont.setLocal(true);
        // The store font record points at the copied file and is saved through FontManager, so
        // both the editor and the manager list it as downloaded.
        new FontManager().saveStoreFonts(new ArrayList<>(Collections.singletonList(storeFont)));

        // the editor's font panel shows both fonts
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        idle();
        RecyclerView importList = editor.findViewById(R.id.fragment_font_list_import_list);
        RecyclerView storeList = editor.findViewById(R.id.fragment_font_list_store_list);
        assertEquals(1, importList.getAdapter().getItemCount());
        // The store list holds the saved font plus ten further entries; after the delete only the
        // ten are left.
        assertEquals(1 + 10, storeList.getAdapter().getItemCount());

        // Settings → font management
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_font_manager_rl).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FontManagerActivity.class.getName(), next.getComponent().getClassName());
        FontManagerActivity manager = Robolectric.buildActivity(FontManagerActivity.class, next).setup().get();
        idle();
        RecyclerView list = manager.findViewById(R.id.activity_font_manager_xrv);
        // Two rows, one imported font and one store font.
        assertEquals(2, adapterCount(list));

        // The title's right button switches the manager into edit mode, which brings up the delete
        // bar.
        manager.findViewById(R.id.title_right_rl).performClick();
        idle();
        View delete = manager.findViewById(R.id.activity_font_manager_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // nothing selected: no confirm dialog
        delete.performClick();
        // No dialog has been shown in this test yet, so null means the click with nothing selected
        // opened none.
        assertNull(ShadowDialog.getLatestDialog());

        for (int i = 0; i < 2; i++) {
            // Each tap selects one row; the idle lets the selection settle before the next tap.
            row(list, i).performClick();
            idle();
        }
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // In this dialog button2 is the confirming button.
        confirm.findViewById(R.id.button2).performClick();
        idle();

        // Both font files are gone from disk, and the saved store font list is empty.
        assertFalse(imported.exists());
        assertFalse(storeFile.exists());
        assertTrue(new FontManager().getStoreCacheFonts().isEmpty());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.activity_font_manager_empty).getVisibility());
        // The editor's panels are still open from the start of the test and show the change
        // without being rebuilt.
        assertEquals(0, importList.getAdapter().getItemCount());
        assertEquals(10, storeList.getAdapter().getItemCount());
    }

    /** The rows of the list, without the XRecyclerView's header and footer. */
    private static int adapterCount(RecyclerView list) {
        // Counts only children that carry a font name view; rows not laid out are missed.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.font_manager_list_item_name) != null) n++;
        }
        return n;
    }

    private static View row(RecyclerView list, int index) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // n++ == index compares before the increment. For index 1, the first matching row
            // gives 0 == 1 and is skipped, and the second gives 1 == 1 and is returned.
            if (child.findViewById(R.id.font_manager_list_item_name) != null && n++ == index) return child;
        }
        // Fails the test when the list has fewer laid-out rows than index + 1.
        throw new AssertionError("no row " + index);
    }

    private static File copyAsset(Application app, File target) throws Exception {
        // The parent folder is created first, because FileOutputStream does not create folders.
        target.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("fonts/qiti_e59584368ecbe49df054561456862c38.ttf");
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns no more bytes; try-with-resources closes
            // both streams.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock, unlike the one-second idle in
        // the text editor test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
