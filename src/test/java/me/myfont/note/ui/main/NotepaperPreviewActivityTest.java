/*
 * Drives the notepaper flow end to end under Robolectric with native graphics. Each test builds a
 * MakeNotepaperActivity and feeds it text and picture blocks by answering the activity results it
 * requests. It then clicks the editor's title button and builds NotepaperPreviewActivity from the
 * started intent. The preview's share button leads to the share screen, to the not-logged-in
 * dialog, or to nothing when the page is too tall, and the tests follow each path. When logged in,
 * they read the saved note back through ArticleDataManager. The static helpers are reused by
 * NotepaperShareActivityTest in the same order: add blocks, openPreview, click share, then
 * waitForStart.
 */
package me.myfont.note.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.api.AppPaths;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.User;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.login.LoginActivity;
import me.myfont.note.ui.login.LoginActivityTest;

/**
 * Preview the notepaper from the editor, generate its picture, and save it to the cloud
 * when logged in; the not-logged-in dialog; the length limits. Native graphics, so that the page
 * is really laid out and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotepaperPreviewActivityTest {

    /** A bundled handwriting font (assets/fonts/luxunti_...), by the id the font panel hands the editor. */
    private static final String FONT_ID = "8aad0aa05d16fc6a015d1709b3d30012";

    /** Text lines that make the page about 35000 px and about 48000 px high. */
    private static final int LINES_WARN = 850;
    /**
     * At about 41 px per line (35000 / 850 and 48000 / 1170 both give roughly 41), 850 lines land
     * between the 30000 and 40000 px limits checked below, and 1170 lines land above 40000.
     */
    private static final int LINES_BLOCK = 1170;

    private Application app;

    @Before
    public void setUp() {
        TestApp.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void loggedInPreviewSavesTheNoteToTheServer() throws Exception {
        AccountFlow.loginSeedUser();

        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        // The picture file must exist before addPicture hands its path to the editor.
        String picture = writePicture();
        addText(editor, "今天天气很好");
        editor.onFontSelected(FONT_ID);
        addPicture(editor, picture);

        NotepaperPreviewActivity preview = openPreview(editor);
        // Taken as the baseline: with content added the editor is not on its default article, so
        // the later true value proves it was reset by the save.
        assertFalse(editor.isDefaultArticle());
        preview.findViewById(R.id.title_right_rl).performClick();
        // The start happens only after the save finishes, so waitForStart blocks until the intent
        // appears.
        Intent share = waitForStart(preview);

        assertEquals(NotepaperShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(editor.isDefaultArticle()); // the editor was reloaded with a fresh page
        // the generated file is a picture of the whole page, with something drawn on it
        byte[] jpeg = Files.readAllBytes(new File(AppPaths.articleDir, "notepaper.jpg.jp").toPath());
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        View root = preview.findViewById(R.id.activity_notepaper_preview_root);
        // Equal sizes mean the picture covers the whole laid-out root view, not just the visible
        // screen, which can be much taller.
        assertEquals(root.getWidth(), page.getWidth());
        assertEquals(root.getHeight(), page.getHeight());
        assertTrue(hasSeveralColours(page));

        // the user's list has the note, and its detail has the text (with its font) and the picture
        List<Article> mine = loadUserArticles();
        assertEquals(1, mine.size());
        // Either URL being set is taken as proof that the server stored the note.
        assertTrue(mine.get(0).getNoteUrl() != null || mine.get(0).getNoteListUrl() != null);
        Article saved = loadNoteDetail(mine.get(0));
        ArrayList<EssayCopy> copies = saved.getEssayCopyList();
        EssayCopy text = null;
        EssayCopy image = null;
        // The text block is matched by type and exact text, the picture by type alone. With
        // several matches the last one wins.
        for (EssayCopy c : copies) {
            if (c.getSectionType() == 2 && "今天天气很好".equals(c.getCopyInfo())) text = c;
            if (c.getSectionType() == 1) image = c;
        }
        assertNotNull(text);
        assertEquals(FONT_ID, text.getFontId());
        assertNotNull(image);
        assertTrue(image.getCopyUrl().startsWith("http"));
        // 120 by 80 is the bitmap size made by writePicture, so the server keeps the picture's own
        // dimensions.
        assertEquals(120, image.getImageWidth());
        assertEquals(80, image.getImageHeight());
    }

    @Test
    public void notLoggedInLogsInAndSavesFromTheSamePreview() throws Exception {
        User user = AccountFlow.loginNewUser(); // a user with no notes yet, logged in from the preview below
        // Logging out after creating the account leaves credentials that logIn can use later,
        // while the editor and preview start logged out.
        TestApp.logOut();
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        addText(editor, "没有登录");
        // The controller is kept, not just the activity, so the login's result intent can be
        // delivered to this same instance with newIntent.
        ActivityController<NotepaperPreviewActivity> previewController = openPreviewController(editor);
        NotepaperPreviewActivity preview = previewController.get();

        preview.findViewById(R.id.title_right_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(preview.getString(R.string.no_login_warn),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button2).performClick(); // log in

        Intent toLogin = shadowOf(preview).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Pins the origin value the preview passes to LoginActivity in its fromActivity extra.
        assertEquals(5, toLogin.getIntExtra("fromActivity", 0));
        assertFalse(dialog.isShowing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.btLogin2).performClick();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        LoginActivityTest.logIn(login, user.getMobile(), "pass1234");

        // the login hands its intent to the preview below it, which stays the same screen
        Intent back = AccountFlow.nextStarted(login, NotepaperPreviewActivity.class);
        // With single-top, a real device would hand this intent to the existing preview's
        // onNewIntent instead of creating a new one; newIntent below plays that delivery.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, launchMode(NotepaperPreviewActivity.class));
        previewController.newIntent(back);
        preview.findViewById(R.id.title_right_rl).performClick();
        Intent toShare = waitForStart(preview);
        assertEquals(NotepaperShareActivity.class.getName(), toShare.getComponent().getClassName());
        // The user was newly created, so exactly one article means this save added it.
        assertEquals(1, loadUserArticles().size());

        // back from the share screen: the editor below takes the intent, and is not made anew
        NotepaperShareActivity share = Robolectric.buildActivity(NotepaperShareActivity.class, toShare).setup().get();
        share.onBackPressed();
        AccountFlow.nextStarted(share, MakeNotepaperActivity.class);
        // Single-task on the editor is what lets the back step reuse the editor already below
        // instead of creating a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(MakeNotepaperActivity.class));
    }

    @Test
    public void aLongNoteIsWarnedAndAnOverlongOneBlocked() throws Exception {
        // a note a little over 30000 px high is only warned about
        NotepaperPreviewActivity preview = openPreview(editorWithLines(LINES_WARN));
        // The warning is raised while the preview opens, so right after openPreview it is the
        // latest dialog.
        Dialog warning = ShadowDialog.getLatestDialog();
        int height = preview.findViewById(R.id.activity_notepaper_preview_root).getHeight();
        assertTrue("height " + height, height > 30000 && height <= 40000);
        assertEquals("您的便签过长，可能导致保存异常或分享失败。", messageOf(warning));
        // After the warning is closed the share click goes on normally, and with nobody logged in
        // it reaches the not-logged-in dialog.
        warning.findViewById(R.id.button2).performClick();
        preview.findViewById(R.id.title_right_rl).performClick();
        assertFalse(warning.isShowing());
        // sharing goes on: the not-logged-in dialog
        assertEquals(preview.getString(R.string.no_login_warn), messageOf(ShadowDialog.getLatestDialog()));

        // over 40000 px it can be neither saved nor shared
        preview = openPreview(editorWithLines(LINES_BLOCK));
        Dialog blocked = ShadowDialog.getLatestDialog();
        height = preview.findViewById(R.id.activity_notepaper_preview_root).getHeight();
        assertTrue("height " + height, height > 40000);
        assertEquals("您的便签过长，很抱歉无法进行保存或分享。", messageOf(blocked));
        blocked.findViewById(R.id.button2).performClick();
        View share = preview.findViewById(R.id.title_right_rl);
        assertFalse(share.isEnabled());
        // The disabled button is still clicked to show the click does nothing: no dialog replaces
        // the blocking one and no activity starts.
        share.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == blocked);
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    // ---- helpers ----

    private static MakeNotepaperActivity editorWithLines(int lines) {
        // Builds one numbered line per count, joined by newlines; for lines = 3 the text has three
        // lines and two newlines. A fresh editor takes it as one text block.
        StringBuilder text = new StringBuilder("第1行");
        for (int i = 2; i <= lines; i++) {
            text.append("\n第").append(i).append("行");
        }
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        addText(editor, text.toString());
        return editor;
    }

    private static boolean hasSeveralColours(Bitmap bitmap) {
        // Compares every fourth pixel in each direction with the top-left one and returns true at
        // the first difference. A 1080 by 40000 page gives at most 270 × 10000 samples. A page
        // filled with one colour returns false.
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static String writePicture() throws Exception {
        // A solid 120 by 80 PNG in the cache dir; its absolute path stands in for the album's
        // answer in addPicture.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Adds a text block as the text editor hands it back. */
    static void addText(MakeNotepaperActivity editor, String text) {
        // Add-text makes the editor start the text screen for a result. That request is taken from
        // the shadow and answered with an EssayCopy under the ArticleSection extra. Idling then
        // lets the editor apply it.
        editor.findViewById(R.id.make_notepaper_item_button_add_text).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        EssayCopy copy = new EssayCopy();
        copy.setCopyInfo(text);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("ArticleSection", copy));
        idle();
    }

    /** Adds a picture as the album hands it back. */
    static void addPicture(MakeNotepaperActivity editor, String path) {
        editor.findViewById(R.id.make_notepaper_item_button_add_pic).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        // The album's answer carries only the file path, under the imagePath extra.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("imagePath", path));
        idle();
    }

    /** Clicks the editor's save/preview button and opens the preview it starts, laid out. */
    static NotepaperPreviewActivity openPreview(MakeNotepaperActivity editor) throws Exception {
        return openPreviewController(editor).get();
    }

    static ActivityController<NotepaperPreviewActivity> openPreviewController(MakeNotepaperActivity editor) throws Exception {
        // This title button is what makes the editor start the preview; the assertion below checks
        // that the next started intent targets it.
        editor.findViewById(R.id.activity_make_notepaper_title_right_rl).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(NotepaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NotepaperPreviewActivity> controller =
                Robolectric.buildActivity(NotepaperPreviewActivity.class, intent).setup();
        final NotepaperPreviewActivity preview = controller.get();
        // the content settles (a 1 s timer at most) and the share button is enabled after 1 s
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // contentLaidOut is a private field of the preview read by reflection. Waiting on it
        // ensures the root view height is final before the tall-page tests read it.
        TestApp.waitFor(new TestApp.Check() {
            @Override
            public boolean done() {
                return (Boolean) ReflectionHelpers.getField(preview, "contentLaidOut");
            }
        });
        return controller;
    }

    private static int launchMode(Class<?> activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the launch mode declared in the manifest through the package manager, with no
        // extra flags.
        return app.getPackageManager().getActivityInfo(new ComponentName(app, activity), 0).launchMode;
    }

    /**
     * Waits with peekNextStartedActivity, which leaves the intent in place, then takes it with
     * getNextStartedActivity, so later calls see only newer starts.
     */
    static Intent waitForStart(final Activity activity) throws Exception {
        TestApp.waitFor(new TestApp.Check() {
            @Override
            public boolean done() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<Article> loadUserArticles() throws Exception {
        // The callback fills the reference, and waitFor returns once a non-null list is there.
        final AtomicReference<List<Article>> result = new AtomicReference<>();
        ArticleDataManager.getInstance().loadUserArticles(1, new ArticleDataManager.ArticleArrayListCallback() {
            @Override
            public void onSuccess(ArrayList<Article> articles) {
                result.set(articles);
            }

            @Override
            public void onFailure(String errorMsg) {
                result.set(null);
            }
        });
        TestApp.waitFor(new TestApp.Check() {
            @Override
            public boolean done() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    private static Article loadNoteDetail(Article article) throws Exception {
        final AtomicReference<Article> result = new AtomicReference<>();
        // Same pattern for one note's detail: only a successful load sets the result that ends the
        // wait.
        ArticleDataManager.getInstance().loadNoteDetail(article, new ArticleDataManager.ArticleDetailCallback() {
            @Override
            public void onSuccess(Article a) {
                result.set(a);
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
        TestApp.waitFor(new TestApp.Check() {
            @Override
            public boolean done() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    static void idle() {
        // Runs every task due now on the main looper without moving the clock; delayed work needs
        // idleFor, as in openPreviewController.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
