/*
 * A Robolectric test of WeChat login up to the point where the app exchanges WeChat's sign-in
 * code. It marks the WeChat package as installed, opens the login screen from the editor and taps
 * the WeChat button, then builds WXEntryActivity from an intent shaped like the WeChat app's
 * answer, made by answerOfWeChat from a SendAuth.Resp. Because the token service cannot be
 * reached, the expected outcome is the "网络异常" toast, no login, and a login screen that stays open
 * with its loading dialog gone.
 */
package me.myfont.note.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.ui.login.AccountFlow;
import me.myfont.note.ui.login.LoginActivity;

/**
 * Log in with WeChat. The WeChat app's sign-in answer comes back through WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Used as the installed app, as the answering package in the intent and in the value stored
     * under _mmessage_checksum, so all three agree.
     */
    private static final String WECHAT = "com.tencent.mm";

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void theWeChatSignInAnswerIsTakenUpToTheWeChatTokenService() {
        AccountFlow.installApp(WECHAT);
        ActivityController<LoginActivity> controller = AccountFlow.openLoginControllerFromEditor();
        LoginActivity login = controller.get();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        // With the check box ticked, this click is expected to show the loading dialog asserted
        // below.
        login.findViewById(R.id.lweixin).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // WeChat answers with a sign-in code for the request's state
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK marks the answer as a successful sign-in, so the app goes on to exchange the code
        // rather than stopping at an error.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-22";
        resp.state = "wechat_sdk_demo";
        // setup() runs the activity's creation with the answer intent, which starts the code
        // exchange; the test then waits until the activity finishes.
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answerOfWeChat(resp)).setup().get();
        // the code goes to WeChat's HTTPS token service, which cannot be reached here
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return entry.isFinishing();
            }
        });
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // modeNormal staying 0 and the current user not being logged in together show the failed
        // exchange left no session behind.
        assertEquals(0, NoteApplication.modeNormal);
        assertFalse(NoteApplication.getInstance().getCurrentUser().isLogin());

        // back on the login screen, which stays open
        controller.pause().resume();
        // After the login screen resumes the loading dialog must be gone, while the screen itself
        // is not finishing, so the user can try again.
        assertFalse(loading.isShowing());
        assertFalse(login.isFinishing());
    }

    /** The intent the WeChat app sends to this app's entry activity with an answer. */
    private static Intent answerOfWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields (error code, code, state) as extras, which is how
        // the answer reaches WXEntryActivity.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D00;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", WECHAT);
        // a.a.a is called with the same content, version and package as the extras above, and its
        // result is stored under _mmessage_checksum; changing any of the three extras without
        // changing this call makes the two disagree.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, WECHAT));
        return intent;
    }
}
