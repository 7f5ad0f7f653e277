/*
 * Shows one of two agreement texts, user rights or privacy, chosen by an intent extra, and reports
 * the page to the Umeng analytics SDK while it is in front. The text is set once in onCreate, and
 * back only finishes the screen.
 */
package me.myfont.note.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.R;
import me.myfont.note.ui.BaseActivity;

public class AgreementActivity extends BaseActivity {
    /**
     * These are the values expected in the "agreement_type" extra, and only TYPE_PRIVACY changes
     * what is shown.
     */
    public static final int TYPE_USER_RIGHT = 1;
    public static final int TYPE_PRIVACY = 2;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_agreement);
        loadAgreementText();
    }

    /**
     * With no extras the type defaults to 1, and with extras but no "agreement_type" key getInt
     * returns 0. In both cases, and for any value other than 2, the user-right title and content
     * are shown.
     */
    private void loadAgreementText() {
        Bundle bundle = getIntent().getExtras();
        int type;
        if (bundle != null) {
            type = bundle.getInt("agreement_type");
        } else {
            type = 1;
        }
        TextView txtView1 = (TextView) findViewById(R.id.tv_agreement_title);
        TextView txtView2 = (TextView) findViewById(R.id.tv_agreement_content);
        if (type == TYPE_PRIVACY) {
            txtView1.setText(getResources().getString(R.string.privacy_agreement_title));
            txtView2.setText(getResources().getString(R.string.privacy_agreement_content));
        } else {
            txtView1.setText(getResources().getString(R.string.user_right_title));
            txtView2.setText(getResources().getString(R.string.user_right_content));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause below so the analytics SDK can time how long this page
        // stays in front.
        MobclickAgent.onPageStart("AgreementActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AgreementActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 点击返回键
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }
}
