/*
 * Covers the user page opened from the editor's avatar while logged in. The tests log out through
 * settings, page through notepapers loaded from the server, open a saved notepaper in the editor
 * and delete one. One test checks that a re-edit which cannot load leaves the editor's draft
 * alone. openMyPage opens the page and stores the editor in a shared field, so tests must call it
 * before they touch that field. MyNotes stores notepapers on the server and counts the list's
 * rows.
 */
package me.myfont.note.ui.user;

import static me.myfont.note.ui.login.AccountFlow.nextStarted;
import static me.myfont.note.TestApp.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.login.LoginActivity;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.ui.main.TextEditActivity;

/**
 * Log out, and my notepapers (browse, re-edit, delete), from the editor's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * Set by openMyPage; null until it runs in each test.
     */
    private MakeNotepaperActivity editor;

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void loggingOutInTheSettingsClosesMyPageAndTheAvatarAsksForLoginAgain() {
        AccountFlow.loginNewUser();
        UserActivity user = openMyPage();
        // The title's right button on the user page opens settings.
        user.findViewById(R.id.title_right_rl).performClick();
        Intent toSettings = nextStarted(user, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();

        settings.findViewById(R.id.activity_settings_logout_tv).performClick();
        // button1 confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(NoteApplication.getInstance().getCurrentUser().isLogin());
        // The settings result is passed back by hand; on it the user page finishes itself.
        shadowOf(user).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
        assertTrue(user.isFinishing());

        editor.findViewById(R.id.activity_make_notepaper_title_back_rl).performClick();
        Intent toLogin = nextStarted(editor, LoginActivity.class);
        // Logged out, the avatar leads to login, and the intent is marked as coming from the user
        // page.
        assertEquals(LoginActivity.SOURCE_USER, toLogin.getIntExtra(LoginActivity.FROM_ACTIVITY_KEY, 0));
    }

    @Test
    public void myNotepapersComeFromTheServerTwentyAPageAndPullToRefreshReloadsThem() {
        AccountFlow.loginNewUser();
        UserActivity user = openMyPage();
        final RecyclerView list = (RecyclerView) user.findViewById(R.id.user_note_xrv);
        // no notepaper yet: the empty row
        assertEquals(1, MyNotes.rows(list));

        for (int i = 1; i <= 25; i++) {
            // 25 notepapers, more than one page of 20.
            MyNotes.save("第" + i + "张");
        }
        // After the pull, the list reloads from the server; the first page gives 20 rows.
        pullToRefresh(list);
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return MyNotes.rows(list) == 20;
            }
        });

        // the refresh header closes (half a second) before the list is scrolled to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling to the last adapter position brings the next page, so the rows reach 25.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return MyNotes.rows(list) == 25;
            }
        });
    }

    @Test
    public void aSavedNotepaperOpensInTheEditorWithItsSections() {
        AccountFlow.loginNewUser();
        MyNotes.save("旧的一页");
        UserActivity user = openMyPage();
        RecyclerView list = (RecyclerView) user.findViewById(R.id.user_note_xrv);

        firstRow(list).findViewById(R.id.fragment_notepaper_list_item_image).performClick();
        Intent toEditor = nextStarted(user, MakeNotepaperActivity.class);
        // The re-edit passes the whole notepaper to the editor under the "article" key.
        Article article = (Article) toEditor.getSerializableExtra("article");
        // The opened notepaper is the first one on the server.
        assertEquals(MyNotes.onServer().get(0).getUnId(), article.getUnId());
        ArrayList<EssayCopy> sections = article.getEssayCopyList();
        assertEquals(1, sections.size());
        assertEquals("旧的一页", sections.get(0).getCopyInfo());

        // The editor built from that intent shows the saved text in its first content row.
        MakeNotepaperActivity again = Robolectric.buildActivity(MakeNotepaperActivity.class, toEditor).setup().get();
        TextView shown = (TextView) ((android.view.ViewGroup) again.findViewById(R.id.activity_make_notepaper_content_ll))
                .getChildAt(0).findViewById(R.id.make_notepaper_content_item_text_tv);
        assertEquals("旧的一页", shown.getText().toString());
    }

    @Test
    public void aReEditThatCannotLoadKeepsTheDraftInTheEditor() {
        AccountFlow.loginNewUser();
        MyNotes.save("旧的一页");
        UserActivity user = openMyPage();
        // an unsaved draft in the editor
        editor.findViewById(R.id.make_notepaper_item_button_add_text).performClick();
        Intent toText = shadowOf(editor).getNextStartedActivityForResult().intent;
        TextEditActivity text = Robolectric.buildActivity(TextEditActivity.class, toText).setup().get();
        ((EditText) text.findViewById(R.id.notepaper_text_edit_et)).setText("没写完");
        // The block is confirmed and its result fed back, so the editor now holds a draft and no
        // longer reports the default article.
        text.findViewById(R.id.title_right_rl).performClick();
        shadowOf(editor).receiveResult(toText, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertFalse(editor.isDefaultArticle());

        // offline, the re-edit the user confirms cannot load the notepaper
        ConnectivityManager cm = (ConnectivityManager) user.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, loading the notepaper fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        firstRow((RecyclerView) user.findViewById(R.id.user_note_xrv))
                .findViewById(R.id.fragment_notepaper_list_item_image).performClick();
        // button1 confirms the re-edit.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // After the failed load the editor still holds the draft, not the default article.
        assertFalse(editor.isDefaultArticle());
    }

    @Test
    public void aDeletedNotepaperIsGoneFromTheServerAndTheList() {
        AccountFlow.loginNewUser();
        MyNotes.save("留下");
        MyNotes.save("删掉");
        UserActivity user = openMyPage();
        final RecyclerView list = (RecyclerView) user.findViewById(R.id.user_note_xrv);
        assertEquals(2, MyNotes.rows(list));

        // On this row the edit view starts the delete, which asks for confirmation first.
        firstRow(list).findViewById(R.id.fragment_notepaper_list_item_edit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.button1).performClick();
        // The row disappears once the server delete and the reload finish, so the test waits for
        // one row.
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return MyNotes.rows(list) == 1;
            }
        });
        ArrayList<Article> left = MyNotes.onServer();
        assertEquals(1, left.size());
    }

    /** Opens my page the way the user does: the editor's avatar while logged in. */
    private UserActivity openMyPage() {
        // Stores the editor in the shared field so that later steps in the tests can use it.
        editor = Robolectric.buildActivity(MakeNotepaperActivity.class).setup().get();
        editor.findViewById(R.id.activity_make_notepaper_title_back_rl).performClick();
        Intent toUser = nextStarted(editor, UserActivity.class);
        final UserActivity user = Robolectric.buildActivity(UserActivity.class, toUser).setup().get();
        final RecyclerView list = (RecyclerView) user.findViewById(R.id.user_note_xrv);
        // Waits until the list has rows and the latest dialog exists but has been closed.
        waitWithClock(new TestApp.Check() {
            public boolean done() {
                return MyNotes.rows(list) > 0 && ShadowDialog.getLatestDialog() != null
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return user;
    }

    private static View firstRow(RecyclerView list) {
        // Adapter positions 0 and 1 are the refresh header and the profile header, so 2 is the
        // first notepaper. Returns null if that row has not been laid out.
        return list.findViewHolderForAdapterPosition(2).itemView;
    }

    /** A finger drags the top of the list down and lets go. */
    private static void pullToRefresh(RecyclerView list) {
        // Touches down at y 10, then makes 12 moves of 60 px each, 16 ms apart, reaching y 730 at
        // 192 ms, and lifts at 730 at 220 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 730, 0));
    }
}
