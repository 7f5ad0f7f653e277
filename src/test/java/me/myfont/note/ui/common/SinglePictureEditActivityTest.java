/*
 * Takes one photo from the notepaper editor through the album grid into the single-picture editor,
 * applies a filter, a 1:1 crop and a sticker, and checks that the saved PNG is square and is the
 * copy URL of the editor's last block. Each screen is built by Robolectric from the intent the
 * previous one started, so one test drives the whole chain. The asynchronous steps are awaited
 * with TestApp.waitWithClock, which takes a Check whose done() names the state to reach.
 */
package me.myfont.note.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xinlan.imageeditlibrary.editimage.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * Edit one picture (a crop ratio, a filter, a sticker of the server) before it goes into the notepaper.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePictureEditActivityTest {

    @Before
    public void setUp() {
        // TestPhotos.start adds a mounted external storage and granted storage read/write
        // permissions to TestApp.start; the server it returns is not used here.
        TestPhotos.start();
    }

    @Test
    public void aFilteredSquareCropWithAStickerGoesIntoTheNotepaper() throws Exception {
        // A 400x300 photo is wider than tall, so the later width == height checks pass only if the
        // 1:1 crop changed the image.
        TestPhotos.addToMediaStore("wide.png", 400, 300, Color.rgb(200, 120, 40));
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        ShadowActivity.IntentForResult toAlbums = shadowOf(editor).getNextStartedActivityForResult();
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums.intent).setup().get();
        final RecyclerView grid = albums.findViewById(R.id.fragment_albums_gv_photo_list);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // The grid cells are not there right after setup, so the test waits until a view
                // exists at position 2 before tapping it.
                return grid.getLayoutManager().findViewByPosition(2) != null;
            }
        });
        grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_thumb).performClick();
        final SinglePictureEditActivity single = AlbumsActivityTest.next(albums, SinglePictureEditActivity.class);

        // a filter
        single.findViewById(R.id.activity_jigsaw_single_bottom_option_filter_tv).performClick();
        ViewGroup filters = single.findViewById(R.id.fliter_group);
        filters.getChildAt(6).performClick();
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // The filter is detected by identity: the wait ends once currentBitmap is a
                // different object from originalBitmap.
                return single.currentBitmap != single.originalBitmap;
            }
        });

        // the 1:1 ratio; going on to the stickers asks to apply the crop first
        single.findViewById(R.id.activity_make_jigsaw_bottom_option_frame_tv).performClick();
        RecyclerView ratios = single.findViewById(R.id.ratio_list);
        ratios.getLayoutManager().findViewByPosition(2).performClick();
        final View cropPanel = single.findViewById(R.id.crop_panel);
        // A visible crop panel shows the ratio tap started cropping; it has to be up for the next
        // tap to ask about applying the crop.
        assertEquals(View.VISIBLE, cropPanel.getVisibility());
        single.findViewById(R.id.activity_jigsaw_single_bottom_option_pendant_tv).performClick();
        // button2 of the dialog raised by the sticker tap answers that question, and the crop
        // panel then goes GONE once the crop is applied.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return cropPanel.getVisibility() == View.GONE;
            }
        });
        // The crop is written into originalBitmap itself, so the square check is made on it rather
        // than on currentBitmap.
        assertEquals(single.originalBitmap.getWidth(), single.originalBitmap.getHeight());

        // a sticker from the server's first label group
        final RecyclerView stickers = firstStickerPage(single);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                View first = stickers.getLayoutManager().findViewByPosition(0);
                // The thumbnail is ready only when its expression_pendant_ready tag is TRUE;
                // Boolean.TRUE.equals also covers a tag that is still null.
                return first != null && Boolean.TRUE.equals(first.findViewById(R.id.fragment_bg_list_item_iv)
                        .getTag(R.id.expression_pendant_ready));
            }
        });
        // The first label group at the server gives this page exactly two stickers.
        assertEquals(2, stickers.getAdapter().getItemCount());
        stickers.getLayoutManager().findViewByPosition(0).performClick();
        final StickerView stickerView = single.findViewById(R.id.activity_jigsaw_sticker);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // One entry in the StickerView's bank means the tapped sticker was placed once.
                return stickerView.getBank().size() == 1;
            }
        });

        String png = AlbumsActivityTest.complete(editor, toAlbums, albums, single);
        assertEquals(png, AlbumsActivityTest.lastBlock(editor).getCopyUrl());
        // Decoding the saved file checks the cropped shape survived adding the sticker and saving.
        Bitmap saved = BitmapFactory.decodeFile(png);
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    /**
     * Looks up the StickerFragment by its class-name tag, then returns the list of the first
     * BgListFragment child that has a view and is user-visible; other pages may be built without
     * being shown, which the hint check excludes. Throws AssertionError when none qualifies, so a
     * sticker panel that never opened fails here instead of with a null view.
     */
    private static RecyclerView firstStickerPage(SinglePictureEditActivity single) {
        android.support.v4.app.Fragment stickers = single.getSupportFragmentManager()
                .findFragmentByTag(StickerFragment.class.getName());
        for (android.support.v4.app.Fragment f : stickers.getChildFragmentManager().getFragments()) {
            if (f instanceof BgListFragment && f.getView() != null && f.getUserVisibleHint()) {
                return f.getView().findViewById(R.id.fragment_bg_list_xlv);
            }
        }
        throw new AssertionError("no sticker page shown");
    }
}
