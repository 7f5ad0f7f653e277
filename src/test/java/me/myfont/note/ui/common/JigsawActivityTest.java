/*
 * Picks three photos of different shapes, so next() opens JigsawActivity rather than the
 * single-picture editor. It then chooses the second entry of the layout list and completes through
 * AlbumsActivityTest's helpers. Finally it checks that the PNG the notepaper editor receives has
 * exactly the width and height of the puzzle view.
 */
package me.myfont.note.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * A collage of several photos with a chosen layout, returned as one PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class JigsawActivityTest {

    @Before
    public void setUp() {
        TestPhotos.start();
    }

    @Test
    public void threePhotosInAChosenLayoutGoIntoTheNotepaperAsOnePng() throws Exception {
        TestPhotos.addToMediaStore("a.png", 400, 300, Color.RED);
        TestPhotos.addToMediaStore("b.png", 300, 400, Color.GREEN);
        TestPhotos.addToMediaStore("c.png", 200, 200, Color.BLUE);
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        ShadowActivity.IntentForResult toAlbums = shadowOf(editor).getNextStartedActivityForResult();
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums.intent).setup().get();
        final RecyclerView grid = albums.findViewById(R.id.fragment_albums_gv_photo_list);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // Row 4 holds the last of the three photos, which fill rows 2 to 4.
                return grid.getLayoutManager().findViewByPosition(4) != null;
            }
        });
        for (int row = 2; row <= 4; row++) {
            grid.getLayoutManager().findViewByPosition(row).findViewById(R.id.iv_thumb).performClick();
        }
        // Three photos plus the placeholder, which stays because fewer than six are picked.
        assertEquals(3 + 1, albums.selectedPhotos.size()); // and the add placeholder

        // With more than one photo, next() must find that JigsawActivity was started; its window
        // focus lays out the photos.
        final JigsawActivity jigsaw = AlbumsActivityTest.next(albums, JigsawActivity.class);
        final RecyclerView layouts = jigsaw.findViewById(R.id.puzzle_list);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // Waits for position 1 so that a layout other than the first shown can be chosen;
                // the item count check guards that choice.
                return layouts.getLayoutManager().findViewByPosition(1) != null;
            }
        });
        assertTrue(layouts.getAdapter().getItemCount() > 1);
        layouts.getLayoutManager().findViewByPosition(1).findViewById(R.id.puzzle).performClick();

        // The view's size is compared with the saved PNG after complete(), showing the collage is
        // saved at the view's pixel size.
        View puzzle = jigsaw.findViewById(R.id.activity_jigsaw_square_puzzle_view);
        String png = AlbumsActivityTest.complete(editor, toAlbums, albums, jigsaw);
        assertEquals(png, AlbumsActivityTest.lastBlock(editor).getCopyUrl());
        Bitmap saved = BitmapFactory.decodeFile(png);
        assertEquals(puzzle.getWidth(), saved.getWidth());
        assertEquals(puzzle.getHeight(), saved.getHeight());
    }
}
