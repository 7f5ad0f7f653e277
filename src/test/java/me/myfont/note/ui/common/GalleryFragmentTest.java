/*
 * Follows the online gallery path. The test goes from the notepaper editor to AlbumsActivity and
 * switches to the gallery. It then waits for the label groups of the server that
 * TestPhotos.start() returns, and taps the first image of the page shown. That pick goes through
 * AlbumsActivityTest's next and complete helpers, the same chain the phone album uses. The checks
 * tie the picked path to the image loader's disk-cache file for the server URL, and the saved
 * PNG's shape to the square image.
 */
package me.myfont.note.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import standin.server.NoteServer;

/**
 * Add a picture from the online gallery (label groups and images of the server).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /**
     * Kept for its base URL, which builds the cache key below.
     */
    private NoteServer server;

    @Before
    public void setUp() {
        server = TestPhotos.start();
    }

    @Test
    public void aServerImageOfALabelGroupGoesIntoTheNotepaper() throws Exception {
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        ShadowActivity.IntentForResult toAlbums = shadowOf(editor).getNextStartedActivityForResult();
        final AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums.intent).setup().get();

        // Switches the albums screen from the phone album to the online gallery.
        albums.findViewById(R.id.title_gallery_tv).performClick();
        final TabLayout tabs = albums.findViewById(R.id.fragment_gallery_category_tl);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // The tabs come from the server, so the count is polled while the clock moves.
                return tabs.getTabCount() == 3;
            }
        });
        // the server's label groups, in its order
        assertEquals("旅行", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("心情", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());

        // the first group's three images; a tap waits until the image is loaded
        final RecyclerView list = firstGalleryList(albums);
        // Three images plus two extra rows of the list's wrapping adapter. Position 1, the first
        // image, is tapped only once its readiness tag is TRUE; Boolean.TRUE.equals also covers a
        // tag that is not set yet.
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                View first = list.getLayoutManager().findViewByPosition(1);
                return list.getAdapter().getItemCount() == 3 + 2 && first != null
                        && Boolean.TRUE.equals(first.findViewById(R.id.gallery_list_item_img)
                        .getTag(R.id.expression_pendant_ready));
            }
        });
        // Position 0 is one of the extra rows, so the first image is at position 1.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.gallery_list_item_img).performClick();
        String picked = albums.selectedPhotos.get(0).getPhotoPath();
        // The pick is the disk-cache file of the downloaded image, not its URL, so the picture
        // editor works on a local file.
        assertEquals(ImageLoader.getInstance().getDiskCache().get(
                server.baseUrl() + "files/img_1_1.png").getAbsolutePath(), picked);

        String png = AlbumsActivityTest.complete(editor, toAlbums, albums,
                AlbumsActivityTest.next(albums, SinglePictureEditActivity.class));
        EssayCopy block = AlbumsActivityTest.lastBlock(editor);
        assertEquals(png, block.getCopyUrl());
        Bitmap saved = BitmapFactory.decodeFile(png);
        // The server image is square, so the saved PNG keeps equal sides after scaling.
        assertEquals(saved.getWidth(), saved.getHeight()); // the square server image
        // The cached file is still there after editing.
        assertTrue(new File(picked).isFile());
    }

    /** The shown page of the gallery, nested in the gallery fragment. */
    private static RecyclerView firstGalleryList(AlbumsActivity albums) {
        // The gallery pages are nested in GalleryFragment's child manager, so a search of the
        // activity's own fragments would not find them.
        for (Fragment gallery : albums.getSupportFragmentManager().getFragments()) {
            if (gallery instanceof GalleryFragment) {
                for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
                    // getUserVisibleHint picks the page being shown among the pages that have
                    // views.
                    if (f instanceof GalleryListFragment && f.getView() != null && f.getUserVisibleHint()) {
                        return f.getView().findViewById(R.id.fragment_gallery_list_xrv);
                    }
                }
            }
        }
        // Failing here gives a clear message instead of a null list later.
        throw new AssertionError("no gallery page shown");
    }
}
