/*
 * Drives the text-block editor that the notepaper editor opens for a new block. One test types,
 * inserts a catch-phrase, clears the text and leaves with unsaved text. It then hands the
 * cancelled result back to the notepaper editor. The other test starts from an existing block,
 * toggles bold, underline, alignment and size, and reads the styled block from the result intent.
 */
package me.myfont.note.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.model.EssayCopy;

/**
 * The text editor the home screen opens for a new block: counter, catch-phrases, clear, leaving
 * with unsaved text asks first, and the style buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {

    @Test
    public void typingCountsACatchPhraseIsInsertedAndLeavingUnsavedTextAsks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.start();
        MakeNotepaperActivity editor = Robolectric.buildActivity(MakeNotepaperActivity.class,
                new Intent(app, MakeNotepaperActivity.class)).setup().get();
        // The add-text button starts the text editor for a result; the test builds that activity
        // from the same intent, as the system would.
        editor.findViewById(R.id.make_notepaper_item_button_add_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        TextEditActivity textEdit = Robolectric.buildActivity(TextEditActivity.class, started.intent).setup().get();
        // Lets the editor's posted setup work run before its views are read.
        idle();

        EditText input = textEdit.findViewById(R.id.notepaper_text_edit_et);
        TextView counter = textEdit.findViewById(R.id.notepaper_text_edit_iv);
        View done = textEdit.findViewById(R.id.title_right_rl);
        assertFalse(done.isEnabled()); // nothing typed yet
        input.getText().append("你好"); // typed: the cursor follows the text
        // Two characters typed against a limit of 5000; startsWith allows more text after the
        // count.
        assertTrue(counter.getText().toString().startsWith("2/5000"));
        assertTrue(done.isEnabled());

        // the catch-phrase tab lists R.array.catchwords; a tap inserts the phrase at the cursor
        String phrase = textEdit.getResources().getStringArray(R.array.catchwords)[0];
        // Switching to the catch-phrase tab fills the list, and the idle lets its rows be laid out
        // before findItem scans them.
        textEdit.findViewById(R.id.activity_make_textedit_catchwords_ll).performClick();
        idle();
        View item = findItem((ViewGroup) textEdit.findViewById(R.id.activity_make_textedit_xlv), phrase);
        assertNotNull(item);
        item.performClick();
        // The phrase lands after "你好" because the cursor moved to the end when the text was
        // appended.
        assertEquals("你好" + phrase, input.getText().toString());

        // a short text is cleared at once
        textEdit.findViewById(R.id.activity_make_clear_tv).performClick();
        assertEquals("", input.getText().toString());
        // With the text empty again, the done button turns off, as it was before typing.
        assertFalse(done.isEnabled());

        // leaving with typed text asks; "cancel" stays, "confirm" leaves without a block
        input.setText("草稿");
        textEdit.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // button2 is the dialog's cancel: the editor stays open with its text.
        ask.findViewById(R.id.button2).performClick();
        assertFalse(textEdit.isFinishing());
        textEdit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(textEdit.isFinishing());
        // Confirming the leave finishes with RESULT_CANCELED, so no block comes back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(textEdit).getResultCode());
        // Robolectric does not route results between activities, so the text editor's result is
        // fed to the notepaper editor by hand.
        shadowOf(editor).receiveResult(started.intent, shadowOf(textEdit).getResultCode(), shadowOf(textEdit).getResultIntent());
        idle();
        // The content layout still holds a single child, so the cancelled edit added no block.
        assertEquals(1, ((LinearLayout) editor.findViewById(R.id.activity_make_notepaper_content_ll)).getChildCount());
    }

    @Test
    public void theStyleButtonsStyleTheBlockAndShowWhichIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.start();
        EssayCopy essay = new EssayCopy();
        essay.setCopyInfo("你好");
        // The block travels in the EXTRA_ARTICLE_SECTION extra, so the editor starts with its
        // text.
        TextEditActivity textEdit = Robolectric.buildActivity(TextEditActivity.class,
                new Intent(app, TextEditActivity.class).putExtra(TextEditActivity.EXTRA_ARTICLE_SECTION, essay)).setup().get();

        // Each style group's panel is opened by its own tab before its buttons are tapped.
        textEdit.findViewById(R.id.activity_make_textedit_style_ll).performClick();
        textEdit.findViewById(R.id.activity_make_bold_ll).performClick();
        textEdit.findViewById(R.id.activity_make_underline_ll).performClick();
        // A second tap turns underline off again, so bold is left as the only style that is on.
        textEdit.findViewById(R.id.activity_make_underline_ll).performClick(); // off again
        assertTrue(textEdit.findViewById(R.id.activity_make_bold_tv).isSelected());
        assertFalse(textEdit.findViewById(R.id.activity_make_underline_tv).isSelected());
        textEdit.findViewById(R.id.activity_make_textedit_align_ll).performClick();
        textEdit.findViewById(R.id.activity_make_center_ll).performClick();
        assertTrue(textEdit.findViewById(R.id.activity_make_center_tv).isSelected());
        assertFalse(textEdit.findViewById(R.id.activity_make_left_tv).isSelected());
        textEdit.findViewById(R.id.activity_make_textedit_textsize_ll).performClick();
        textEdit.findViewById(R.id.activity_make_big_ll).performClick();
        assertTrue(textEdit.findViewById(R.id.activity_make_big_tv).isSelected());

        // Done writes the edited block back into the result intent under the same extra key it
        // arrived with.
        textEdit.findViewById(R.id.title_right_rl).performClick();
        EssayCopy styled = (EssayCopy) shadowOf(textEdit).getResultIntent()
                .getSerializableExtra(TextEditActivity.EXTRA_ARTICLE_SECTION);
        // The tapped buttons map onto stored values: bold on gives 1, underline off gives 0,
        // centre gives align type 2, and big gives font size 22.
        assertEquals(1, styled.getIsBold());
        assertEquals(0, styled.getIsUnderline());
        assertEquals(2, styled.getAlignType());
        assertEquals(22f, styled.getFontSize(), 0f);
    }

    /**
     * Returns the first laid-out row whose catch-phrase text equals the given text, or null when
     * none does. Rows that have not been laid out are never seen.
     */
    private static View findItem(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView word = list.getChildAt(i).findViewById(R.id.catchwords_item_tv);
            if (word != null && text.equals(word.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void idle() {
        // Moves the main looper's clock one second ahead and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
