/*
 * Tests adding a picture to MakeNotepaperActivity through AlbumsActivity, and holds static helpers
 * that the other picture tests reuse. Android's result chain is replayed by hand. The editor's
 * add-picture click records a start-for-result, and the test builds AlbumsActivity from that
 * intent and taps thumbnails. next() then builds the picture editor from the intent AlbumsActivity
 * started. complete() taps that editor's done button, feeds its result to AlbumsActivity, and
 * feeds AlbumsActivity's result back to the notepaper editor, after which lastBlock reads the
 * EssayCopy tagged on the newest block. In the photo grid, row 0 is the pull header and row 1 is
 * the camera, so photos start at row 2.
 */
package me.myfont.note.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.api.AppPaths;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * The editor's "add picture" through the albums screen (phone album and camera), resizing,
 * replacing and removing a picture block, and the albums' pick rules. Helpers here are shared by the other
 * picture tests (online gallery, single-picture edit, collage).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts the photo setup with the camera permission named, which the camera path of the
        // first test relies on.
        TestPhotos.start(Manifest.permission.CAMERA);
    }

    @Test
    public void aPhoneAlbumPhotoAndACameraShotGoIntoTheNotepaper() throws Exception {
        // A 4:3 photo, so that the saved picture's ratio below can be traced back to it.
        File photo = TestPhotos.addToMediaStore("album1.png", 400, 300, Color.RED);

        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        ShadowActivity.IntentForResult toAlbums = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AlbumsActivity.class.getName(), toAlbums.intent.getComponent().getClassName());

        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums.intent).setup().get();
        // The grid's fragment is the first one in the albums screen.
        final AlbumsFragment fragment = (AlbumsFragment) albums.getSupportFragmentManager().getFragments().get(0);
        // The inner adapter counts the camera cell and the one photo; the grid adds the header
        // around it, which is why the photo sits at row 2.
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return fragment.photoListAdapter.getItemCount() == 2;
            }
        });
        // tap the photo (the grid's row 0 is the pull header, row 1 the camera), then "next"
        RecyclerView grid = (RecyclerView) albums.findViewById(R.id.fragment_albums_gv_photo_list);
        grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_thumb).performClick();
        assertEquals(photo.getAbsolutePath(), albums.selectedPhotos.get(0).getPhotoPath());
        // Runs next() and then complete(): the single photo opens SinglePictureEditActivity, and
        // the path of the PNG it saves is returned.
        String png = complete(editor, toAlbums, albums, next(albums, SinglePictureEditActivity.class));

        EssayCopy block = lastBlock(editor);
        assertEquals(1, block.getSectionType());
        assertEquals(png, block.getCopyUrl());
        // the whole 4:3 photo, scaled to the page width, as a PNG
        Bitmap saved = BitmapFactory.decodeFile(png);
        // The tolerance absorbs rounding when the photo is scaled to the page width: a width of
        // 1000, for example, gives 750 high, which is exactly 4:3, while odd widths land within
        // 0.02 of it.
        assertEquals(4 / 3f, saved.getWidth() / (float) saved.getHeight(), 0.02f);

        // the camera: its shot is written where the albums screen asked, and taken as the picture
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        toAlbums = shadowOf(editor).getNextStartedActivityForResult();
        albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums.intent).setup().get();
        // A fixed idle is enough this time, because only the camera cell at row 1 must be laid
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        grid = (RecyclerView) albums.findViewById(R.id.fragment_albums_gv_photo_list);
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_thumb).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the shot to the file behind that uri
        OutputStream out = new FileOutputStream(new File(AppPaths.handwritingDir, output.getLastPathSegment()));
        // A 1:2 shot, so that the ratio check further down can tell this picture from the album
        // photo.
        Bitmap shot = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, so the albums screen has to use the output path it chose
        // itself.
        shadowOf(albums).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        // Two entries, the shot and the add placeholder; subtracting one leaves the single real
        // photo.
        assertEquals(1, albums.selectedPhotos.size() - 1); // the shot and the add placeholder
        png = complete(editor, toAlbums, albums, next(albums, SinglePictureEditActivity.class));

        block = lastBlock(editor);
        assertEquals(png, block.getCopyUrl());
        saved = BitmapFactory.decodeFile(png);
        assertEquals(1 / 2f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
    }

    @Test
    public void theCameraWithStorageRefusedIsNotAskedForAgainAndAgain() {
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        albums.openCamera();
        ShadowActivity.PermissionsRequest asked = shadowOf(albums).getLastRequestedPermission();
        // The request code read here is handed back unchanged in the result below.
        assertEquals(10003, asked.requestCode);
        // Grants the first permission and denies the second, which is the partial refusal that the
        // test's name describes.
        albums.onRequestPermissionsResult(10003, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Still the same request object, so no second permission request was made after the
        // refusal.
        assertSame(asked, shadowOf(albums).getLastRequestedPermission());
        assertEquals("请打相机权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureBlockIsResizedReplacedAndRemoved() throws Exception {
        File first = TestPhotos.addToMediaStore("first.png", 400, 300, Color.RED);
        // Added second but listed first, so second.png sits at row 2 and first.png at row 3.
        File second = TestPhotos.addToMediaStore("second.png", 200, 400, Color.BLUE); // listed first
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        LinearLayout content = editor.findViewById(R.id.activity_make_notepaper_content_ll);
        int blocks = content.getChildCount();
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        // Row 3 picks first.png, the 400 by 300 one.
        String firstPng = pickFromAlbums(editor, 3);
        assertEquals(blocks + 1, content.getChildCount());
        final View block = content.getChildAt(blocks);
        final EssayCopy copy = (EssayCopy) block.findViewById(R.id.make_notepaper_content_item_root).getTag();
        assertEquals(firstPng, copy.getCopyUrl());
        // The zoom steps start from the size shown, so the image has to be loaded and laid out
        // first.
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return ((ImageView) block.findViewById(R.id.make_notepaper_content_item_image_iv)).getDrawable() != null
                        && block.findViewById(R.id.make_notepaper_content_item_image_iv).getHeight() > 0;
            }
        });

        // resize: the first tap starts from the size shown, then each tap steps 1, 0.85, 0.7, 0.55, 0.4 and round
        View zoom = block.findViewById(R.id.make_notepaper_content_item_edit_iv);
        List<Float> cycle = Arrays.asList(1f, 0.85f, 0.7f, 0.55f, 0.4f);
        zoom.performClick();
        // The first tap sets a zoom taken from the cycle, and at is its index. Each later tap
        // moves one step on, mod 5: from 0.85 (index 1), the taps go 0.7, 0.55, 0.4, 1, 0.85, so
        // five taps come back to the start.
        int at = cycle.indexOf(copy.getImageZoom());
        assertTrue(at >= 0);
        for (int i = 0; i < cycle.size(); i++) {
            zoom.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            at = (at + 1) % cycle.size();
            assertEquals(cycle.get(at), copy.getImageZoom(), 0f);
        }

        // replace: the picture button of the selected block opens the albums for that block
        block.findViewById(R.id.make_notepaper_content_item_image_edit_iv).performClick();
        // Row 2 is second.png, the 200 by 400 one, hence the 1:2 ratio checked below.
        String secondPng = pickFromAlbums(editor, 2);
        // Same block count: the picture was replaced in place and no block was added.
        assertEquals(blocks + 1, content.getChildCount());
        assertEquals(secondPng, copy.getCopyUrl());
        // Replacing the picture resets the block's zoom to 0.
        assertEquals(0f, copy.getImageZoom(), 0f);
        Bitmap replaced = BitmapFactory.decodeFile(secondPng);
        assertEquals(1 / 2f, replaced.getWidth() / (float) replaced.getHeight(), 0.02f);

        // remove: the block's delete asks first
        content.getChildAt(blocks).findViewById(R.id.make_notepaper_content_item_delete_iv).performClick();
        // button1 is the dialog's confirming button; the block stays until it is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(blocks, content.getChildCount());
        // Only the block goes; the source photos stay on disk.
        assertTrue(first.isFile() && second.isFile());
    }

    @Test
    public void thePickIsOneToSixPhotosOfAWorkableSize() throws Exception {
        // One pixel over the 8000 limit in height; added first, so it is listed last, at row 9.
        TestPhotos.addToMediaStore("tall.png", 1, 8001, Color.GRAY);
        for (int i = 0; i < 7; i++) {
            TestPhotos.addToMediaStore("p" + i + ".png", 40, 30, Color.RED);
        }
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        final RecyclerView grid = albums.findViewById(R.id.fragment_albums_gv_photo_list);
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // The header, the camera cell and the eight photos.
                return grid.getAdapter().getItemCount() == 1 + 1 + 8;
            }
        });

        // nothing picked: "next" goes nowhere
        albums.findViewById(R.id.fragment_albums_next_step_iv).performClick();
        // Null means that no activity was started.
        assertNull(shadowOf(albums).getNextStartedActivityForResult());

        // six photos at most: the seventh is refused
        for (int row = 2; row <= 7; row++) {
            tap(grid, row);
        }
        // Six real photos and no placeholder: the placeholder is dropped once the pick is full, as
        // index 5 shows.
        assertEquals(6, albums.selectedPhotos.size());
        assertFalse(albums.selectedPhotos.get(5).isAddImageIcon());
        // Row 8 is a seventh small photo; the size stays six and a toast explains why.
        tap(grid, 8);
        assertEquals(albums.getString(R.string.select_max_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(6, albums.selectedPhotos.size());

        // removing one from the strip below frees a place
        shadowOf(Looper.getMainLooper()).idle();
        // The strip's items are the children of lv_gallery's first child.
        ViewGroup strip = (ViewGroup) ((ViewGroup) albums.findViewById(R.id.lv_gallery)).getChildAt(0);
        strip.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Five photos plus the placeholder, which comes back once there is room.
        assertEquals(5 + 1, albums.selectedPhotos.size());
        assertTrue(albums.selectedPhotos.get(5).isAddImageIcon());

        // a picture over 8000 pixels high is refused
        tap(grid, 9);
        assertEquals("图片尺寸过大，无法处理", ShadowToast.getTextOfLatestToast());
        assertEquals(5 + 1, albums.selectedPhotos.size());
    }

    private static void tap(RecyclerView grid, int row) {
        // Scrolls first, because findViewByPosition returns null for a row that is not laid out.
        grid.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getLayoutManager().findViewByPosition(row).findViewById(R.id.iv_thumb).performClick();
    }

    /** On the albums screen the editor has just started: tap the photo in the grid's row, edit it unchanged, return it. */
    static String pickFromAlbums(MakeNotepaperActivity editor, final int row) throws Exception {
        ShadowActivity.IntentForResult toAlbums = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AlbumsActivity.class.getName(), toAlbums.intent.getComponent().getClassName());
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums.intent).setup().get();
        final RecyclerView grid = albums.findViewById(R.id.fragment_albums_gv_photo_list);
        // Waits for the row to be laid out, since the photos load asynchronously.
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return grid.getLayoutManager().findViewByPosition(row) != null;
            }
        });
        grid.getLayoutManager().findViewByPosition(row).findViewById(R.id.iv_thumb).performClick();
        // A single photo, so next() is told to expect SinglePictureEditActivity.
        return complete(editor, toAlbums, albums, next(albums, SinglePictureEditActivity.class));
    }

    /** "next" on the albums screen: the editor it starts for a result (1 photo: single edit; more: collage), shown. */
    static <T extends Activity> T next(AlbumsActivity albums, Class<T> screen) {
        albums.findViewById(R.id.fragment_albums_next_step_iv).performClick();
        Intent toEdit = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), toEdit.getComponent().getClassName());
        // shown, the window gets the focus (the collage screen lays out its photos then)
        T edit = Robolectric.buildActivity(screen, toEdit).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return edit;
    }

    /** "complete" on the picture editor: its PNG comes back through the albums screen into the notepaper editor. */
    static String complete(MakeNotepaperActivity editor, ShadowActivity.IntentForResult toAlbums,
                           AlbumsActivity albums, final Activity edit) throws Exception {
        // The title bar's right-hand button saves the picture.
        edit.findViewById(R.id.title_right_rl).performClick();
        // Saving finishes the screen later, so the result is read only once it is finishing.
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return edit.isFinishing();
            }
        });
        Intent edited = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String png = edited.getStringExtra("ImagePath");
        assertTrue(new File(png).isFile());

        // Passes the editor's own start intent, so that AlbumsActivity matches the result to the
        // request it made.
        shadowOf(albums).receiveResult(edit.getIntent(), Activity.RESULT_OK, edited);
        // AlbumsActivity finishes as soon as it has the picture, and forwards its path under
        // EXTRA_IMAGE_PATH.
        assertTrue(albums.isFinishing());
        assertEquals(png, shadowOf(albums).getResultIntent().getStringExtra(AlbumsActivity.EXTRA_IMAGE_PATH));
        // Hands the albums result to the notepaper editor under the intent that the editor
        // started.
        shadowOf(editor).receiveResult(toAlbums.intent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        // Lets the editor add the block before lastBlock reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return png;
    }

    /**
     * Expects at least one block; the EssayCopy is the tag on the root view of the newest block.
     */
    static EssayCopy lastBlock(MakeNotepaperActivity editor) {
        LinearLayout content = editor.findViewById(R.id.activity_make_notepaper_content_ll);
        return (EssayCopy) content.getChildAt(content.getChildCount() - 1)
                .findViewById(R.id.make_notepaper_content_item_root).getTag();
    }
}
