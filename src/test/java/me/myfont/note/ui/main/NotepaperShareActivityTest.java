/*
 * Tests NotepaperShareActivity, reached through the real editor and preview by openShareScreen,
 * which reuses NotepaperPreviewActivityTest's static helpers. Saving to the gallery is checked
 * against the public DCIM/Camera folder and the media-scanner broadcast. Sharing is checked with
 * and without the target packages installed, through toasts and the log lines the share SDKs
 * write. When logged in, the title button must start UserActivity with the saved article. setUp
 * redirects public storage before AppPaths.init runs.
 */
package me.myfont.note.ui.main;

import static me.myfont.note.ui.main.NotepaperPreviewActivityTest.addText;
import static me.myfont.note.ui.main.NotepaperPreviewActivityTest.idle;
import static me.myfont.note.ui.main.NotepaperPreviewActivityTest.openPreview;
import static me.myfont.note.ui.main.NotepaperPreviewActivityTest.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.api.AppPaths;
import me.myfont.note.model.Article;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.user.UserActivity;

/**
 * Share the generated notepaper picture, or save it to the phone's gallery; and the
 * link to the user's note collection.
 */
@RunWith(RobolectricTestRunner.class)
public class NotepaperShareActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestApp.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a phone, the public folders (DCIM) are in external storage, which Robolectric keeps apart
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        AppPaths.init(app);
    }

    @Test
    public void savesThePictureToTheGallery() throws Exception {
        NotepaperShareActivity share = openShareScreen();
        assertEquals(View.GONE, share.findViewById(R.id.title_right_rl).getVisibility()); // not logged in

        share.findViewById(R.id.activity_notepaper_share_local_iv).performClick();

        // the phone's gallery looks in the public DCIM/Camera folder
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles();
        assertEquals(1, saved.length);
        // The name is meet, then digits, then .jpg, for example meet123.jpg.
        assertTrue(saved[0].getName().matches("meet\\d+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(AppPaths.articleDir, "notepaper.jpg.jp").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        // lastBroadcast returns the newest scan broadcast; its data must end with the saved file's
        // name so the gallery indexes that very file.
        Intent scan = lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        assertTrue(scan.getData().toString().endsWith(saved[0].getName()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingWithoutTheAppsShowsWhichAppIsMissing() throws Exception {
        NotepaperShareActivity share = openShareScreen();

        assertToastAfterClick(share, R.id.activity_notepaper_share_wx_iv, R.string.share_uninstall_app_wx);
        assertToastAfterClick(share, R.id.activity_notepaper_share_wxc_iv, R.string.share_uninstall_app_wx);
        assertToastAfterClick(share, R.id.activity_notepaper_share_qq_iv, R.string.share_uninstall_app_qq);
        assertToastAfterClick(share, R.id.activity_notepaper_share_qq_zone_iv, R.string.share_uninstall_app_qq);
        assertToastAfterClick(share, R.id.activity_notepaper_share_weibo_iv, R.string.share_uninstall_app_weibo);
    }

    @Test
    public void withTheAppsPresentTheSharesReachTheirSdks() throws Exception {
        // Installing these three package names, even with a made-up signature, makes them count as
        // present. The buttons then go on to the SDK calls instead of the missing-app toasts.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.signatures = new Signature[]{new Signature("0123456789abcdef")}; // not the apps' own
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        NotepaperShareActivity share = openShareScreen();
        // the picture handed to the share services: a copy of the page in the handwriting folder
        File[] copies = new File(AppPaths.handwritingDir).listFiles();
        // Opening the share screen puts exactly one copy of the page into the handwriting folder.
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(new File(AppPaths.articleDir, "notepaper.jpg.jp").toPath()),
                Files.readAllBytes(copies[0].toPath()));
        // Logs and toasts from opening the screen are cleared so the counts below see only the
        // share clicks.
        ShadowLog.clear();
        ShadowToast.reset();

        // WeChat: the request goes to the open SDK, which refuses it as the installed app is not WeChat's own
        share.findViewById(R.id.activity_notepaper_share_wx_iv).performClick();
        share.findViewById(R.id.activity_notepaper_share_wxc_iv).performClick();
        // Two clicks give two refusals and, since neither shows a toast, the refusal only reaches
        // the log.
        assertEquals(2, countLogs("MicroMsg.SDK.WXApiImplV10", "sendReq failed for wechat app signature check failed"));
        assertEquals(0, ShadowToast.shownToastCount());

        // QQ and Qzone: the SDK answers with an error, which the app reports
        share.findViewById(R.id.activity_notepaper_share_qq_iv).performClick();
        // The SDK's error answer is handled through the main looper, so the toast appears only
        // after idling.
        idle();
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        share.findViewById(R.id.activity_notepaper_share_qq_zone_iv).performClick();
        idle();
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

        // Weibo: the message with the picture reaches the share handler (an empty one would be refused)
        share.findViewById(R.id.activity_notepaper_share_weibo_iv).performClick();
        assertEquals(0, countLogs("WbShareHandler", "shareMessage: nothing to share"));
        assertEquals(1, countLogs("WbShareHandler", "shareMessage: Weibo is not installed and the Weibo share page cannot be reached"));
    }

    @Test
    public void loggedInTheShareScreenLinksToTheNoteCollection() throws Exception {
        // Logged in, so the share screen shows its title button and the preview saves the note
        // first.
        AccountFlow.loginSeedUser();
        NotepaperShareActivity share = openShareScreen();

        View collection = share.findViewById(R.id.title_right_rl);
        assertEquals(View.VISIBLE, collection.getVisibility());
        collection.performClick();

        Intent user = shadowOf(share).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // The user screen is told to restart the main screen, and it gets the saved article, which
        // must carry a server URL.
        assertTrue(user.getBooleanExtra("is_restart_main_activity", false));
        Article article = (Article) user.getSerializableExtra("article");
        assertTrue(article.getNoteUrl() != null || article.getNoteListUrl() != null);
    }

    // ---- helpers ----

    /** Writes a note in the editor, previews it and generates its picture (continuing without login when logged out). */
    private NotepaperShareActivity openShareScreen() throws Exception {
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        addText(editor, "分享这一页");
        NotepaperPreviewActivity preview = openPreview(editor);
        preview.findViewById(R.id.title_right_rl).performClick();
        // The login check decides whether the not-logged-in dialog appears. Here button1 goes on
        // without logging in, while in the preview test button2 leads to the login screen.
        if (!NoteApplication.getInstance().getCurrentUser().isLogin()) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.button1).performClick(); // go on without logging in
        }
        Intent intent = waitForStart(preview);
        assertEquals(NotepaperShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NotepaperShareActivity.class, intent).setup().get();
    }

    private void assertToastAfterClick(NotepaperShareActivity share, int button, int message) {
        // Resetting first makes the latest toast surely come from this click, not from an earlier
        // button.
        ShadowToast.reset();
        share.findViewById(button).performClick();
        idle();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private Intent lastBroadcast(String action) {
        // Walks from the newest broadcast back and returns the first match. With no match it
        // throws AssertionError.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static int countLogs(String tag, String message) {
        // Counts log items under the tag whose message matches exactly; other lines from the same
        // SDK are not counted.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (message.equals(item.msg)) {
                count++;
            }
        }
        return count;
    }
}
