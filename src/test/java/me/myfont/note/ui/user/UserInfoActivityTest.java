/*
 * Robolectric tests that walk from the note editor through my page to the user-info screen, change
 * the avatar, nickname and signature there, and check the result both at the server, through
 * AccountFlow.userAtServer, and in NoteApplication's current user. Robolectric does not launch
 * started activities itself, so each step takes the intent the previous screen started with
 * nextStarted and builds the next activity from it, and results are handed back with
 * receiveResult. Saving is awaited with waitWithClock until the saving screen finishes. Each test
 * logs in a new user before openUserInfo, which also stores my page's controller in myPage for the
 * first test to pause and resume.
 */
package me.myfont.note.ui.user;

import static me.myfont.note.ui.login.AccountFlow.nextStarted;
import static me.myfont.note.TestApp.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.User;
import me.myfont.note.ui.common.AlbumsActivity;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * Change avatar and nickname, and the signature, from my page's header.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** The signature typed below, cut to ChangeSignatureActivity's limit of 20 characters. */
    private static final String SIGNED = "今天也要认真写字，把每一天都记在纸上，留";

    /**
     * Set by openUserInfo and null before it runs; the controller is kept, not just the activity,
     * so a test can pause and resume my page after the info screen has saved.
     */
    private ActivityController<UserActivity> myPage;

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void avatarAndNicknameAreChangedAtTheServer() throws Exception {
        // Kept for its user id, from which the expected upload path of the avatar is built below.
        final User before = AccountFlow.loginNewUser();
        final UserInfoActivity info = openUserInfo();
        info.findViewById(R.id.activity_userinfo_portrait).performClick();
        // The portrait click must start AlbumsActivity with "from" set to "portrait"; that same
        // intent is then answered as if an image had been picked.
        Intent toAlbums = nextStarted(info, AlbumsActivity.class);
        assertEquals("portrait", toAlbums.getStringExtra("from"));
        // writePng puts a real file in the cache directory, so the path handed back as imagePath
        // points at image bytes the screen can upload.
        shadowOf(info).receiveResult(toAlbums, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", writePng("avatar30.png").getAbsolutePath()));

        // at most 10 characters, and no emoji
        EditText nick = (EditText) info.findViewById(R.id.activity_userinfo_nickname_tv);
        nick.setText("小明");
        // "小明" has 2 characters, so appending these 9 would make 11, one over the limit; the check
        // below shows the whole append is refused rather than cut to 10.
        nick.getText().append("一二三四五六七八九");
        assertEquals("小明", nick.getText().toString());
        nick.getText().append("\uD83D\uDE00");
        assertEquals("小明", nick.getText().toString());
        // also pasted over a selected character; pasted newlines are dropped
        nick.getText().replace(1, 2, "\uD83D\uDE00");
        assertEquals("小明", nick.getText().toString());
        nick.getText().append("\n\n");
        assertEquals("小明", nick.getText().toString());
        // 2 + 2 = 4 characters, within the limit, so this append is kept and gives the name
        // checked at the server.
        nick.getText().append("同学");

        info.findViewById(R.id.title_right_rl).performClick();
        // The checks below read the account, which is only expected to hold the new values once
        // the info screen has finished.
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return info.isFinishing();
            }
        });
        User user = AccountFlow.userAtServer();
        assertEquals("小明同学", user.getNick());
        // The picture is passed as the failure message, so a failing run shows the actual url.
        assertTrue(user.getPicture(), user.getPicture().contains("/uploads/avatar_" + before.getUserId()));
        assertEquals(user.getPicture(), NoteApplication.getInstance().getCurrentUser().getPicture());

        // my page shows the new name when it comes back
        myPage.pause().resume();
        // Pausing and resuming my page is what makes it show the saved nickname; without it the
        // header would not be expected to change.
        assertEquals("小明同学", ((TextView) myPage.get().findViewById(R.id.activity_mine_user_nick_tv)).getText().toString());
    }

    @Test
    public void theSignatureIsChangedOnItsOwnScreenAndAtTheServer() {
        AccountFlow.loginNewUser();
        UserInfoActivity info = openUserInfo();
        info.findViewById(R.id.activity_userinfo_signature_tv).performClick();
        Intent toSignature = nextStarted(info, ChangeSignatureActivity.class);
        // ChangeSignatureActivity is built from the intent the info screen started, so it gets
        // whatever extras that screen passed.
        final ChangeSignatureActivity signature = Robolectric.buildActivity(ChangeSignatureActivity.class, toSignature).setup().get();

        EditText text = (EditText) signature.findViewById(R.id.edit_settings_change_signature);
        // This text has 29 characters; the field keeps only the first 20, which are exactly
        // SIGNED.
        text.setText("今天也要认真写字，把每一天都记在纸上，留给以后的自己慢慢看");
        assertEquals(SIGNED, text.getText().toString());
        signature.findViewById(R.id.title_right_rl).performClick();
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return signature.isFinishing();
            }
        });
        // The result of the signature screen is handed back by hand, since Robolectric does not
        // pass results between activities it built separately.
        shadowOf(info).receiveResult(toSignature, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        final EditText shown = (EditText) info.findViewById(R.id.activity_userinfo_signature_tv);
        // The info screen shows the new signature only after handling that result, so the test
        // waits for the text instead of asserting at once.
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return SIGNED.equals(shown.getText().toString());
            }
        });
        assertEquals(SIGNED, NoteApplication.getInstance().getCurrentUser().getSignature());
        assertEquals(SIGNED, AccountFlow.userAtServer().getSignature());
    }

    /** My page from the editor's avatar, then its header. */
    private UserInfoActivity openUserInfo() {
        // The editor's title back button is the way into my page here; its started intent builds
        // UserActivity.
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.activity_make_notepaper_title_back_rl).performClick();
        myPage = Robolectric.buildActivity(UserActivity.class, nextStarted(editor, UserActivity.class)).setup();
        UserActivity user = myPage.get();
        // Called after my page is set up and before its header is clicked, so the click happens on
        // a settled screen.
        AccountFlow.idle();
        user.findViewById(R.id.fragment_main_user_info_rl).performClick();
        return Robolectric.buildActivity(UserInfoActivity.class, nextStarted(user, UserInfoActivity.class)).setup().get();
    }

    private static File writePng(String name) throws Exception {
        // A 64 by 64 PNG filled with green and saved at quality 100; the caller chooses the name
        // inside the app's cache directory.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
