/*
 * Exercises the editor's font panel with Robolectric. It applies bundled, imported and store fonts
 * to the selected text block. It downloads a logged-in user's own font through the no-network
 * toast and the mobile-data confirm. It checks the write-one status, which opens either a download
 * page or the font maker app. setUp starts the shared NoteServer, and openFontPanel writes text
 * into the first block and opens the font tab. fontPath reads which font a block's Typeface was
 * built from through Robolectric's legacy Typeface shadow.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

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
import me.myfont.note.model.EssayCopy;
import me.myfont.note.ui.login.AccountApi;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.ui.user.FontManager;
import me.myfont.note.util.AppPreferences;
import standin.server.NoteServer;

/**
 * The editor's font panel: pick a font, download one of my fonts, make your own handwriting font.
 */
@RunWith(RobolectricTestRunner.class)
public class FontListFragmentTest {

    /**
     * Both fields are set in setUp before every test. The server keeps per-font download counts
     * across the whole run.
     */
    private Application app;
    private NoteServer server;

    /**
     * Every test here touches the font folders under AppPaths, so the storage permission is
     * granted before any screen is built.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestApp.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The fonts are put on disk and in the store cache before the editor opens, so the panel's
     * first load already lists them.
     */
    @Test
    public void bundledImportedAndStoreFontsAreAppliedToTheSelectedBlock() throws Exception {
        // an imported .ttf in the app's font folder, and a font downloaded from the store
        File imported = copyAsset("fonts/qiti_e59584368ecbe49df054561456862c38.ttf", new File(AppPaths.localFontDir, "imported.ttf"));
        // The same asset is copied under a second file name. Only that name tells the two apart in
        // fontPath.
        File storeFile = copyAsset("fonts/qiti_e59584368ecbe49df054561456862c38.ttf", new File(AppPaths.FONT_DOWNLOAD_DIR, "store.ttf"));
        Font storeFont = new Font();
        storeFont.setFontId("f1a0000000000000000000000000a002");
        storeFont.setFontName("墨韵书法体");
        storeFont.setFontLocalPath(storeFile.getAbsolutePath());
        // The store font is saved as local with a path, so the panel can use the file without
        // downloading it.
        storeFont.setLocal(true);
        new FontManager().saveStoreFonts(new ArrayList<>(Collections.singletonList(storeFont)));

        MakeNotepaperActivity editor = openFontPanel("你好");
        EssayCopy copy = editor.getSelectedCopy();
        TextView text = copy.getBindView().findViewById(R.id.make_notepaper_content_item_text_tv);
        TextView status = editor.findViewById(R.id.fragment_font_list_my_list_status);
        assertEquals(1, status.getTag()); // not logged in: "my fonts" asks for a login
        RecyclerView importList = editor.findViewById(R.id.fragment_font_list_import_list);
        RecyclerView store = editor.findViewById(R.id.fragment_font_list_store_list);
        assertEquals(1, importList.getAdapter().getItemCount());
        // One saved store font sits first, then ten bundled ones, so 1 + 10.
        assertEquals(1 + 10, store.getAdapter().getItemCount());

        // the third bundled font (its asset is found through the id table)
        store.getChildAt(1 + 2).findViewById(R.id.item_font_recommend_list_data_img).performClick();
        idle();
        // Index 1 + 2 skipped the store font at 0 and the first two bundled fonts. The block now
        // holds that bundled font's id, and its Typeface came from the asset path.
        assertEquals("8aad0aa05d16fc6a015d1709b3d30012", copy.getFontId());
        assertEquals("fonts/luxunti_8a10152ba47029cfbfc371dd9fa32718.ttf", fontPath(text));

        // An imported font gets an id with the import_font_ prefix. Its Typeface is built from the
        // file, so fontPath gives only the file name.
        importList.getChildAt(0).findViewById(R.id.item_font_my_list_data_img).performClick();
        idle();
        assertTrue(copy.getFontId().startsWith("import_font_"));
        assertEquals(imported.getName(), fontPath(text));
        // the lists reloaded after a download keep it marked as the block's font
        app.sendBroadcast(new Intent("me.myFont.show.fontDownloadReceiver").putExtra("flag", 1));
        idle();
        // The broadcast with flag 1 makes the panel reload its lists. After idling, the reloaded
        // import row must still show the selected mark for the block's font.
        assertEquals(View.VISIBLE, importList.getChildAt(0).findViewById(R.id.item_font_my_list_font_selected).getVisibility());

        // Row 0 of the store list is the saved store font, so the block switches to its id and its
        // file.
        store.getChildAt(0).findViewById(R.id.item_font_recommend_list_data_img).performClick();
        idle();
        assertEquals("f1a0000000000000000000000000a002", copy.getFontId());
        assertEquals(storeFile.getName(), fontPath(text));
    }

    @Test
    public void myFontIsDownloadedAfterTheMobileDataConfirmThenUsable() {
        String fontId = "f1a0000000000000000000000000a001";
        // Snapshot of the shared per-font count, so the download below is checked as exactly one
        // more.
        int downloadsBefore = server.downloadCount(fontId);
        AccountFlow.loginSeedUser();
        MakeNotepaperActivity editor = openFontPanel("你好");
        RecyclerView mine = editor.findViewById(R.id.fragment_font_list_my_list);
        // The user's fonts are fetched after login, so the list is polled until its single row is
        // drawn.
        TestApp.waitFor(() -> mine.getChildCount() == 1);
        assertEquals(1, mine.getAdapter().getItemCount());

        // without a network the tap only says so
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's default active network is kept for restoring. The assert below shows it is
        // a mobile connection.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // A null active network is what the panel treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        mine.getChildAt(0).findViewById(R.id.item_font_my_list_data_img).performClick();
        assertEquals("网络不给力啊", ShadowToast.getTextOfLatestToast());
        // No dialog was shown, so the offline tap stops at the toast.
        assertNull(ShadowDialog.getLatestDialog());

        // on mobile data the confirm dialog comes first
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals(ConnectivityManager.TYPE_MOBILE, mobile.getType());
        mine.getChildAt(0).findViewById(R.id.item_font_my_list_data_img).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Until the confirm is answered, nothing is queued in the download manager.
        assertFalse(FontDownloadManager.getDownloadingFonts().containsKey(fontId));
        // button2 confirms here. After it the 4G-download preference is set and the font appears
        // in the downloading map.
        confirm.findViewById(R.id.button2).performClick();
        assertTrue(new AppPreferences(app).isNeed4GDownload());
        // The Font is taken while its entry still exists. Once the wait below sees the entry
        // removed, this same object carries the finished state that the asserts read.
        Font font = FontDownloadManager.getDownloadingFonts().get(fontId).getFont();

        TestApp.waitFor(() -> !FontDownloadManager.getDownloadingFonts().containsKey(fontId));
        assertTrue(new File(font.getFontLocalPath()).exists());
        // Progress 100 and finished equal to length mean the whole file was received.
        assertEquals(100, font.getDownloadInfo().getProgress());
        assertEquals(font.getDownloadInfo().getLength(), font.getDownloadInfo().getFinished());
        assertTrue(font.getFontLocalPath().startsWith(AppPaths.FONT_DOWNLOAD_DIR));
        assertEquals(downloadsBefore + 1, server.downloadCount(fontId));

        // the list reloads with the font local; picking it applies the downloaded file
        TestApp.waitFor(() -> mine.getChildCount() == 1);
        // The reloaded row is tapped again. The block takes the font id and a Typeface named after
        // the downloaded file.
        mine.getChildAt(0).findViewById(R.id.item_font_my_list_data_img).performClick();
        idle();
        EssayCopy copy = editor.getSelectedCopy();
        assertEquals(fontId, copy.getFontId());
        TextView text = copy.getBindView().findViewById(R.id.make_notepaper_content_item_text_tv);
        assertEquals(new File(font.getFontLocalPath()).getName(), fontPath(text));
    }

    @Test
    public void writeOneOpensTheFontMakerOrItsDownloadPage() {
        // a new user (first third-party sign-in) has no fonts of their own yet
        AccountFlow.logIn(callback -> new AccountApi().loginThirdParty(2, "font-test-openid", "", "写字的人", "", "", callback));
        // A first third-party sign-in creates a user with no fonts of their own.
        MakeNotepaperActivity editor = openFontPanel("你好");
        TextView status = editor.findViewById(R.id.fragment_font_list_my_list_status);
        // Tag 2 is the no-fonts status, compared with 1 for logged out. The wait covers the
        // asynchronous login and font fetch.
        TestApp.waitFor(() -> Integer.valueOf(2).equals(status.getTag()));

        // With the maker package absent, the tap starts a VIEW intent for download_app_url.
        status.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.download_app_url), page.getDataString());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.handwriting.makefont");
        // Installing the package and a launcher ResolveInfo for it lets the package manager
        // resolve a launch intent, so the next tap starts the maker instead.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.handwriting.makefont"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher,
                resolveInfo("com.handwriting.makefont", "com.handwriting.makefont.MainActivity"));
        status.performClick();
        Intent maker = shadowOf(app).getNextStartedActivity();
        assertEquals("com.handwriting.makefont", maker.getComponent().getPackageName());
    }

    /** Opens the editor, writes the text into its first block (TextEditActivity's result) and opens the font tab. */
    private MakeNotepaperActivity openFontPanel(String text) {
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        // Idles so the editor's queued setup work runs before its content views are looked up.
        idle();
        ViewGroup content = editor.findViewById(R.id.activity_make_notepaper_content_ll);
        // Tapping the first block's text starts TextEditActivity, whose Intent is read back
        // instead of run.
        content.getChildAt(0).findViewById(R.id.make_notepaper_content_item_text_tv).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), edit.getComponent().getClassName());
        EssayCopy typed = new EssayCopy();
        typed.setCopyInfo(text);
        // The result is fed back by hand under the ArticleSection key, standing in for the text
        // editor's own result.
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ArticleSection", typed));
        idle();
        editor.findViewById(R.id.activity_make_single_bottom_option_font).performClick();
        idle();
        // The font layout must be visible before any test looks up its lists.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.activity_make_single_bottom_option_font_layout).getVisibility());
        return editor;
    }

    /**
     * Copies an asset into target in 8 KiB chunks, creating missing parent folders first, and
     * returns target so callers can use its name.
     */
    private File copyAsset(String asset, File target) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    /**
     * Only the package name is set, which is enough for the shadow package manager to list the
     * package as installed.
     */
    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /**
     * The package and activity names set here become the component of the Intent the panel starts.
     */
    private static ResolveInfo resolveInfo(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        return info;
    }

    /**
     * Returns the family name the legacy Typeface shadow recorded. As the asserts show, that is
     * the asset path for an asset font and the file name for a file font.
     */
    private static String fontPath(TextView view) {
        assertNotNull(view.getTypeface());
        ShadowLegacyTypeface shadow = Shadow.extract(view.getTypeface());
        return shadow.getFontDescription().getFamilyName();
    }

    /**
     * Runs everything queued on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
