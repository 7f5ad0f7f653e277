/*
 * Drives the note editor through its real views with Robolectric. It covers adding, moving,
 * editing and deleting text blocks, styling a block from the text tab, and picking bundled and
 * server backgrounds. It also covers the signature bar, the first-use guide with double back to
 * exit, and the confirm before leaving a re-edited note. openEditor builds the editor with the
 * Intent the start screens send. Text reaches it only through TextEditActivity, which
 * runTextEditor builds from the editor's pending for-result Intent and whose result it hands back.
 * Other helpers find background pages by category id, send seek-bar touches and back presses, and
 * idle the main looper.
 */
package me.myfont.note.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import me.myfont.note.EmptyServer;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.Article;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.util.AppPreferences;

/**
 * The editor (home screen), driven through its real views and the text
 * editor it starts for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeNotepaperActivityTest {

    /**
     * Rebuilt before each test. The re-edit test replaces it with an editor opened on a saved
     * note, so helpers such as pressBack act on that one.
     */
    private MakeNotepaperActivity editor;

    @Before
    public void openEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted the storage permission the editor panels ask for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server is started after the permission grant and before the editor is built, so the
        // editor's first loads reach it.
        TestApp.start();
        // the Intent SplashActivity and GalleryActivity send
        editor = Robolectric.buildActivity(MakeNotepaperActivity.class,
                new Intent(app, MakeNotepaperActivity.class)).setup().get();
        // One second of clock is idled so delayed work posted during setup runs before any view is
        // checked.
        idle(1);
    }

    @Test
    public void textBlocksAreWrittenMovedAndDeleted() {
        LinearLayout content = editor.findViewById(R.id.activity_make_notepaper_content_ll);
        assertEquals(1, content.getChildCount()); // the "please type" template

        addText("第一段");
        addText("第二段");
        // The template plus the two added blocks. Each new block is appended after the template.
        assertEquals(3, content.getChildCount());
        // blockText is trimmed, so only the typed words are compared.
        assertEquals("第二段", blockText(2).trim());

        // the new block is selected: move it up twice, to the top
        content.getChildAt(2).findViewById(R.id.make_notepaper_content_item_up_iv).performClick();
        // drawn again in the middle, the moved block keeps both arrows
        assertEquals(View.VISIBLE, content.getChildAt(1).findViewById(R.id.make_notepaper_content_item_up_iv).getVisibility());
        assertEquals(View.VISIBLE, content.getChildAt(1).findViewById(R.id.make_notepaper_content_item_down_iv).getVisibility());
        // A second move up puts the block at index 0, the top, which the toast confirms.
        content.getChildAt(1).findViewById(R.id.make_notepaper_content_item_up_iv).performClick();
        assertEquals("第二段", blockText(0).trim());
        assertEquals("已移动到正文首位", ShadowToast.getTextOfLatestToast());

        // a tap on the selected block edits it in place
        content.getChildAt(0).findViewById(R.id.make_notepaper_content_item_root).performClick();
        // runTextEditor picks up the TextEditActivity the tap started. The count staying at 3
        // shows the edit replaced the block instead of adding one.
        runTextEditor("第二段改");
        assertEquals(3, content.getChildCount());
        assertEquals("第二段改", blockText(0).trim());
        // so does the edit stub on the block below it
        content.getChildAt(1).findViewById(R.id.make_notepaper_content_item_edit_stub_iv).performClick();
        runTextEditor("第二段再改");
        assertEquals("第二段再改", blockText(0).trim());

        // a delete asks first; cancel keeps the block, confirm removes it
        content.getChildAt(0).findViewById(R.id.make_notepaper_content_item_delete_iv).performClick();
        // The delete shows a dialog instead of removing the block at once.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // In this dialog button2 cancels and button1 confirms.
        ask.findViewById(R.id.button2).performClick();
        assertEquals(3, content.getChildCount());
        content.getChildAt(0).findViewById(R.id.make_notepaper_content_item_delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(2, content.getChildCount());
        // The order before the delete was the edited block, then the template, then the first
        // block. Removing index 0 leaves the first block at 1.
        assertEquals("第一段", blockText(1).trim());
    }

    @Test
    public void aSelectedBlockIsStyledFromTheTextTab() {
        // nothing selected yet: the text tab refuses
        editor.findViewById(R.id.activity_make_single_bottom_option_text).performClick();
        assertEquals(editor.getString(R.string.please_select_textview), ShadowToast.getTextOfLatestToast());
        View panel = editor.findViewById(R.id.activity_make_single_bottom_option_text_layout);
        assertEquals(View.GONE, panel.getVisibility());

        addText("你好");
        editor.findViewById(R.id.activity_make_single_bottom_option_text).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // colour: drag the colour bar to its end
        editor.findViewById(R.id.fragment_text_option_color).performClick();
        // idle(0) drains queued work without moving the clock, so the colour panel is laid out
        // before the bar's width is read.
        idle(0);
        View colorBar = editor.findViewById(R.id.fragment_text_option_color_seek_bar);
        // A press and release at width - 1 lands on the bar's last stop, the last entry of
        // seekbarcolors.
        touch(colorBar, colorBar.getWidth() - 1, MotionEvent.ACTION_DOWN);
        touch(colorBar, colorBar.getWidth() - 1, MotionEvent.ACTION_UP);
        String[] colors = editor.getResources().getStringArray(R.array.seekbarcolors);
        TextView block = blockView(1);
        assertEquals(Color.parseColor(colors[colors.length - 1]), block.getCurrentTextColor());

        // size: the last stop of the size bar is the default size + 6
        editor.findViewById(R.id.fragment_text_option_size).performClick();
        idle(0);
        View sizeBar = editor.findViewById(R.id.fragment_text_option_size_SeekBar);
        touch(sizeBar, sizeBar.getWidth() - 1, MotionEvent.ACTION_UP);
        float density = editor.getResources().getDisplayMetrics().scaledDensity;
        // getTextSize is in pixels, so the sp size is scaled. For example, at a scaledDensity of 2
        // the last stop expects 2 * (DEFAULT_FONT_SIZE + 6) pixels, within 0.5.
        assertEquals((MakeNotepaperActivity.DEFAULT_FONT_SIZE + 6) * density, block.getTextSize(), 0.5f);
        // a release past the bar's start takes the first stop, the default size - 6
        touch(sizeBar, -sizeBar.getWidth(), MotionEvent.ACTION_UP);
        // An x of minus the width is clamped to the first stop.
        assertEquals((MakeNotepaperActivity.DEFAULT_FONT_SIZE - 6) * density, block.getTextSize(), 0.5f);

        // bold
        // (the fake-bold paint flag is not kept by Robolectric's legacy Paint; the block's style and
        // the lit bold button are what is checked)
        TextView boldButton = editor.findViewById(R.id.fragment_text_option_bold);
        boldButton.performClick();
        assertEquals(1, ((EssayCopy) block.getTag()).getIsBold());
        // The lit state of the bold button is its yellow_f6d11b text colour.
        assertEquals(editor.getResources().getColor(R.color.yellow_f6d11b), boldButton.getCurrentTextColor());
    }

    @Test
    public void twoBundledBackgroundsArePicked() {
        editor.findViewById(R.id.activity_make_single_bottom_option_bg).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.activity_make_single_bottom_option_bg_layout).getVisibility());
        // the first tab is the bundled "plain colour" papers
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return bgList(-99) != null && bgList(-99).getView() != null
                        && ((RecyclerView) bgList(-99).getView().findViewById(R.id.fragment_bg_list_xlv)).getChildCount() > 2;
            }
        });
        RecyclerView list = bgList(-99).getView().findViewById(R.id.fragment_bg_list_xlv);
        assertEquals(45, list.getAdapter().getItemCount());
        String[] colors = editor.getResources().getStringArray(R.array.notepaper_bg);
        View paper = editor.findViewById(R.id.activity_make_notepaper_root);

        list.getChildAt(1).performClick();
        // Row 1 gives id 60000002 and paints the root with entry 1 of notepaper_bg. Row 2 gives
        // 60000003 and entry 2.
        assertEquals("60000002", MakeNotepaperActivity.notepaperBgId);
        assertEquals(Color.parseColor(colors[1]), ((ColorDrawable) paper.getBackground()).getColor());
        list.getChildAt(2).performClick();
        assertEquals("60000003", MakeNotepaperActivity.notepaperBgId);
        assertEquals(Color.parseColor(colors[2]), ((ColorDrawable) paper.getBackground()).getColor());
        // The two picks must differ, or the second colour check could pass on the first pick's
        // paint.
        assertFalse(colors[1].equalsIgnoreCase(colors[2]));
    }

    @Test
    public void aServerBackgroundOfALabelGroupIsPicked() {
        editor.findViewById(R.id.activity_make_single_bottom_option_bg).performClick();
        final TabLayout tabs = editor.findViewById(R.id.fragment_bg_select_tl);
        // the label groups come from the server: the bundled "plain colour" tab and the seed's three groups
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                // The groups arrive from the server after setup, so the tab count is polled.
                return tabs.getTabCount() == 4;
            }
        });
        tabs.getTabAt(1).select(); // label group 1
        // Waits until group 1's page holds two rows and the first row's image carries TRUE under
        // the expression_pendant_ready tag, then taps that row.
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                if (bgList(1) == null || bgList(1).getView() == null) {
                    return false;
                }
                RecyclerView list = bgList(1).getView().findViewById(R.id.fragment_bg_list_xlv);
                return list.getChildCount() == 2 && Boolean.TRUE.equals(list.getChildAt(0)
                        .findViewById(R.id.fragment_bg_list_item_iv).getTag(R.id.expression_pendant_ready));
            }
        });
        RecyclerView list = bgList(1).getView().findViewById(R.id.fragment_bg_list_xlv);
        list.getChildAt(0).performClick();
        idle(0);
        assertEquals("1101", MakeNotepaperActivity.notepaperBgId);
        // A server background is set as a BitmapDrawable, while the bundled ones above are
        // ColorDrawables.
        assertTrue(editor.findViewById(R.id.activity_make_notepaper_root).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void withNoLabelGroupsEachDefaultTabShowsItsOwnPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A second editor is built while the EmptyServer is open, and the server is closed when
        // the try block ends.
        try (EmptyServer empty = new EmptyServer()) {
            MakeNotepaperActivity fresh = Robolectric.buildActivity(MakeNotepaperActivity.class,
                    new Intent(app, MakeNotepaperActivity.class)).setup().get();
            final TabLayout tabs = fresh.findViewById(R.id.fragment_bg_select_tl);
            // Tabs appear asynchronously, so the count is polled before the adapter is read.
            TestApp.waitWithClock(() -> tabs.getTabCount() > 0);
            // the bundled "plain colour" tab, photography, then the local categories
            FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) fresh.findViewById(R.id.fragment_bg_select_vp)).getAdapter();
            assertEquals(11, pages.getCount());
            assertEquals(-99, channel(pages.getItem(0)).getCategoryId());
            for (int i = 0; i < pages.getCount(); i++) {
                // Each page's fragment must carry the channel whose name is its tab title, so no
                // tab shows another tab's page.
                assertEquals(pages.getPageTitle(i), channel(pages.getItem(i)).getCategoryName());
            }
        }
    }

    private static CategoryChannel channel(Fragment page) {
        // Reads the CategoryChannel a background page was created with from its fragment
        // arguments.
        return (CategoryChannel) page.getArguments().getSerializable(BgSelectFragment.ARG_CATEGORY_CHANNEL);
    }

    @Test
    public void theSignatureIsAddedAndEditedButNotEmptyOrEmoji() {
        View signRoot = editor.findViewById(R.id.make_notepaper_sign_root);
        View sendBar = editor.findViewById(R.id.activity_make_notepaper_sign_send_root_rl);
        EditText signInput = editor.findViewById(R.id.activity_make_notepaper_sign_et);
        TextView signText = editor.findViewById(R.id.make_notepaper_sign_text_tv);
        // No signature is shown until one is sent.
        assertEquals(View.GONE, signRoot.getVisibility());

        editor.findViewById(R.id.make_notepaper_add_sign).performClick();
        assertEquals(View.VISIBLE, sendBar.getVisibility());
        // empty: refused
        editor.findViewById(R.id.activity_make_notepaper_sign_send_tv).performClick();
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signRoot.getVisibility());
        // an emoji is taken out again
        signInput.getText().append("小明");
        // A surrogate pair (one emoji) appended to the input is rejected with a toast and removed,
        // leaving the text typed before it.
        signInput.getText().append("\uD83D\uDE00");
        assertEquals("不支持输入Emoji表情符号", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", signInput.getText().toString());

        editor.findViewById(R.id.activity_make_notepaper_sign_send_tv).performClick();
        assertEquals(View.VISIBLE, signRoot.getVisibility());
        assertEquals("小明", signText.getText().toString());
        // Once a signature exists, the add-signature entry is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.make_notepaper_add_sign).getVisibility());

        // a tap on the selected signature opens it for editing
        signRoot.performClick();
        // Tapping the signature loads its current text back into the input for editing.
        assertEquals("小明", signInput.getText().toString());
        signInput.setText("小明敬上");
        editor.findViewById(R.id.activity_make_notepaper_sign_send_tv).performClick();
        assertEquals("小明敬上", signText.getText().toString());

        // a delete asks first
        editor.findViewById(R.id.make_notepaper_sign_delete_iv).performClick();
        // button1 confirms the delete, which hides the signature and brings the add entry back.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, signRoot.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.make_notepaper_add_sign).getVisibility());
    }

    @Test
    public void theFirstUseGuideIsTappedAwayAndBackTwiceLeaves() {
        View guide = editor.findViewById(R.id.activity_main_guide_iv);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        guide.performClick();
        // The guide-seen preference is saved after the second tap, and a third tap hides the
        // guide.
        assertTrue(new AppPreferences(editor).isMainGuideStatus());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        pressBack();
        // The first back only shows the press-again toast. The second back follows with no clock
        // advance and finishes the editor.
        assertEquals(editor.getString(R.string.click_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        pressBack();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingAReEditedNotepaperWithChangesAsksFirst() throws Exception {
        // a saved notepaper opened again, as UserActivity sends it (the intent is parcelled, so
        // "article" and "article_clone" arrive as two copies)
        Article saved = MakeNotepaperActivity.createDefaultArticle();
        saved.setUnId("note-1");
        // Two separately deserialized copies go under article and ARTICLE_CLONE_KEY, so they are
        // distinct objects, as after parcelling.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeNotepaperActivity.class)
                .putExtra("article", copyOf(saved)).putExtra(MakeNotepaperActivity.ARTICLE_CLONE_KEY, copyOf(saved));
        editor = Robolectric.buildActivity(MakeNotepaperActivity.class, intent).setup().get();
        idle(1);
        // The added block is the change that makes leaving ask first.
        addText("新的一段");

        pressBack();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // button2 stays in the editor. The button1 below confirms leaving.
        ask.findViewById(R.id.button2).performClick();
        assertFalse(editor.isFinishing());
        pressBack();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(editor.isFinishing());
    }

    // ---- helpers

    /** "add text" -> TextEditActivity -> type -> finish -> result back to the editor. */
    private void addText(String text) {
        editor.findViewById(R.id.make_notepaper_item_button_add_text).performClick();
        runTextEditor(text);
    }

    /** Runs the TextEditActivity the editor has just started for a result, types text and finishes. */
    private void runTextEditor(String text) {
        // Pops the pending for-result Intent. It must be a TextEditActivity start, or the asserts
        // fail here.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(TextEditActivity.class.getName(), started.intent.getComponent().getClassName());
        TextEditActivity textEdit = Robolectric.buildActivity(TextEditActivity.class, started.intent).setup().get();
        EditText input = textEdit.findViewById(R.id.notepaper_text_edit_et);
        input.setText(text);
        // The title's right button finishes the text editor with its result.
        textEdit.findViewById(R.id.title_right_rl).performClick();
        assertTrue(textEdit.isFinishing());
        // The result is delivered against the same Intent, which is how Robolectric pairs it with
        // the pending request.
        shadowOf(editor).receiveResult(started.intent, shadowOf(textEdit).getResultCode(),
                shadowOf(textEdit).getResultIntent());
        idle(0);
    }

    private BgListFragment bgList(int categoryId) {
        // Searches the child fragments of the fragment tagged activity_make_notepaper for the
        // BgListFragment of categoryId. It returns null while that page does not yet exist, which
        // the waits above poll for.
        Fragment bgSelect = editor.getSupportFragmentManager().findFragmentByTag("activity_make_notepaper");
        for (Fragment fragment : bgSelect.getChildFragmentManager().getFragments()) {
            if (fragment instanceof BgListFragment && ((CategoryChannel) fragment.getArguments()
                    .getSerializable(BgSelectFragment.ARG_CATEGORY_CHANNEL)).getCategoryId() == categoryId) {
                return (BgListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Round-trips the Article through Java serialization to get a separate, deep copy.
     */
    private static Article copyOf(Article article) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(article);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (Article) in.readObject();
        }
    }

    private TextView blockView(int index) {
        LinearLayout content = editor.findViewById(R.id.activity_make_notepaper_content_ll);
        return ((ViewGroup) content.getChildAt(index)).findViewById(R.id.make_notepaper_content_item_text_tv);
    }

    private String blockText(int index) {
        return blockView(index).getText().toString();
    }

    private void pressBack() {
        // Both DOWN and UP are sent, as a real key press would send them.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(View view, float x, int action) {
        // Builds a MotionEvent at x, centred vertically, and recycles it after dispatch. x may lie
        // outside the view, as the negative release shows.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds, running what falls due, then runs
        // anything still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
