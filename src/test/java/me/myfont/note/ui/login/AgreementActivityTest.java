/*
 * Opens the splash screen, takes the first-run protocol dialog and checks that its message holds
 * exactly two clickable spans, the user agreement and the privacy policy. Each span is clicked
 * directly and the screen it starts is built from the intent, and its title and content TextViews
 * are compared with string resources. The agreement opens AgreementActivity and the privacy policy
 * opens AboutActivity, both using the same tv_agreement_title and tv_agreement_content ids. The
 * dialog must still be showing afterwards.
 */
package me.myfont.note.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.myfont.note.R;
import me.myfont.note.ui.main.SplashActivity;
import me.myfont.note.ui.user.AboutActivity;

/**
 * The user agreement and the privacy policy, read from the links of the first-run protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void theProtocolLinksOpenTheAgreementAndThePrivacyTexts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog protocol = ShadowDialog.getLatestDialog();
        TextView message = protocol.findViewById(R.id.tv_main_protocol_message);
        Spanned text = (Spanned) message.getText();
        // The spans are read from the Spanned text itself, so the test needs no touch position;
        // links[0] is expected to be the agreement and links[1] the privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户服务协议》", link(text, links[0]));
        assertEquals("《隐私政策》", link(text, links[1]));

        // onClick is called with the message view as the span's widget, as a real tap on the text
        // would pass it.
        links[0].onClick(message);
        Intent toAgreement = shadowOf(splash).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
        assertEquals(agreement.getString(R.string.user_right_title), text(agreement, R.id.tv_agreement_title));
        assertEquals(agreement.getString(R.string.user_right_content), text(agreement, R.id.tv_agreement_content));

        links[1].onClick(message);
        Intent toPrivacy = shadowOf(splash).getNextStartedActivity();
        // The privacy link opens AboutActivity, not AgreementActivity, so the target class is
        // checked before the screen is built.
        assertEquals(AboutActivity.class.getName(), toPrivacy.getComponent().getClassName());
        AboutActivity privacy = Robolectric.buildActivity(AboutActivity.class, toPrivacy).setup().get();
        assertEquals(privacy.getString(R.string.privacy_agreement_title), text(privacy, R.id.tv_agreement_title));
        assertEquals(privacy.getString(R.string.privacy_agreement_content), text(privacy, R.id.tv_agreement_content));
        // the protocol stays up until it is answered
        assertTrue(protocol.isShowing());
    }

    /**
     * Returns the characters a span covers, from its start offset to its end offset.
     */
    private static String link(Spanned text, ClickableSpan span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
