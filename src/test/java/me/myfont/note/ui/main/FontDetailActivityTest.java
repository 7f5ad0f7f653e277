/*
 * Drives a store font from the editor's font panel, through the store's group list, to its detail
 * page, downloads it against the shared NoteServer, and checks that a second tap closes the detail
 * and store screens and leaves the font in the editor's store list. A second test opens the detail
 * page for an id that is not one of the seeded fonts. It checks that the load-failed view shows
 * and that a retry raises a new loading dialog without any download. Both tests use idle and
 * waitFor to pump the main looper until asynchronous work lands.
 */
package me.myfont.note.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static me.myfont.note.font.Looping.idle;
import static me.myfont.note.font.Looping.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.font.FontActivity;
import me.myfont.note.font.fragment.FontGroupListFragment;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.ui.user.FontManager;
import standin.server.NoteServer;

/**
 * A store font's detail page, its download, and "go edit" back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class FontDetailActivityTest {

    /** A store font no user owns (the second one of the first group). */
    private static final String FONT_ID = "f1a0000000000000000000000000a003";

    /**
     * Each screen's next started Intent is read from its shadow and built into the next activity
     * by hand. This keeps editor, store and detail alive together, so their finishing flags can
     * all be checked at the end.
     */
    @Test
    public void downloadsAStoreFontAndGoesBackToTheEditor() throws Exception {
        NoteServer server = TestApp.start();
        // each Robolectric sandbox has its own TestApp server, but the http proxy is JVM-wide: point the
        // fixed *.example hosts at this one, whose download count is checked below
        server.installAsProxy();
        // The permission is granted before the editor is built, so no screen in the chain has to
        // ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the download manager is a process-wide singleton: drop what screens of earlier tests (never
        // destroyed) registered for this font, as their onDestroy would
        FontDownloadManager.getInstance().removeDownloadCallback(FONT_ID);
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        idle();
        // Opening the font tab and tapping the recommend footer is what starts the store. The
        // started Intent is read back below rather than run.
        editor.findViewById(R.id.activity_make_single_bottom_option_font).performClick();
        idle();
        editor.findViewById(R.id.fragment_font_list_recommend_footer_root).performClick();
        Intent toStore = shadowOf(editor).getNextStartedActivity();
        final FontActivity store = Robolectric.buildActivity(FontActivity.class, toStore).setup().get();
        // The group list is found by its simple class name as the fragment tag, so a null here
        // means the store added it under another tag.
        final FontGroupListFragment groups = (FontGroupListFragment) store.getSupportFragmentManager()
                .findFragmentByTag(FontGroupListFragment.class.getSimpleName());
        // The groups load asynchronously, so reading the list right after setup would see it
        // empty. The wait holds until all three seeded groups are in.
        waitFor(() -> groups.getData().size() == 3);
        // Builds the first group's row straight from the list adapter and taps iv_right_1, which
        // opens the second font of that group, FONT_ID.
        groups.getAdapter().getView(0, null, groups.getListView()).findViewById(R.id.iv_right_1).performClick();
        idle();

        Intent toDetail = shadowOf(store).getNextStartedActivity();
        assertEquals(FONT_ID, toDetail.getStringExtra(FontDetailActivity.EXTRA_FONT_ID));
        final FontDetailActivity detail = Robolectric.buildActivity(FontDetailActivity.class, toDetail).setup().get();
        final TextView state = detail.findViewById(R.id.activity_font_detail_load_tv);
        // The content view turns visible only once the font's details have arrived, so the title
        // check waits for it.
        waitFor(() -> detail.findViewById(R.id.activity_font_detail_content).getVisibility() == View.VISIBLE);
        assertEquals("圆圆可爱体", ((TextView) detail.findViewById(R.id.title_center_tv)).getText().toString());

        // the server is shared by the whole test run: count this download only
        int downloads = server.downloadCount(FONT_ID);
        detail.findViewById(R.id.activity_font_detail_load_rl).performClick();
        // The load button's label switching to the go_to_edit string marks the download as
        // finished on the app side.
        waitFor(() -> detail.getString(R.string.go_to_edit).equals(state.getText().toString()));
        // the font SDK reports the download to its server on its own thread
        waitFor(() -> server.downloadCount(FONT_ID) == downloads + 1);
        // Scans the store font cache for the id. The |= keeps the flag true once any entry
        // matches.
        boolean stored = false;
        for (Font font : new FontManager().getStoreCacheFonts()) {
            stored |= FONT_ID.equals(font.getFontId());
        }
        assertTrue(stored);

        // The same button, now labelled go-to-edit, finishes both the detail page and the store,
        // and the editor stays open.
        detail.findViewById(R.id.activity_font_detail_load_rl).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertTrue(store.isFinishing());
        assertFalse(editor.isFinishing());
        RecyclerView storeList = editor.findViewById(R.id.fragment_font_list_store_list);
        // Eleven items: the downloaded store font plus ten more. This is the same 1 + 10 shape the
        // font panel test sets up with one saved store font.
        assertEquals(11, storeList.getAdapter().getItemCount());
    }

    @Test
    public void aFontTheStoreDoesNotKnowShowsTheLoadFailedViewAndCanBeRetried() throws Exception {
        NoteServer server = TestApp.start();
        // The intent carries a display name and an id that the seeded server has no font for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontDetailActivity.class)
                .putExtra(FontDetailActivity.EXTRA_FONT_NAME, "旧字体")
                .putExtra(FontDetailActivity.EXTRA_FONT_ID, "f1a00000000000000000000000000000");
        final FontDetailActivity detail = Robolectric.buildActivity(FontDetailActivity.class, intent).setup().get();
        // setup() has already shown the loading dialog. That exact instance is kept so the wait
        // can watch it close.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.network_status_load_ll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_font_detail_content).getVisibility());

        // Retry must create a fresh loading dialog, which is why it is compared by identity with
        // the first one.
        detail.findViewById(R.id.network_status_load_button_iv).performClick();
        final Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != loading && again.isShowing());
        waitFor(() -> !again.isShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.network_status_load_ll).getVisibility());
        // The count for this id stays 0, since neither attempt got as far as a download.
        assertEquals(0, server.downloadCount("f1a00000000000000000000000000000"));
    }
}
