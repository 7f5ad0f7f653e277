package me.myfont.note.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.ui.BaseActivity;

/**
 * About page: the app's name and version. Started with the extra "show_privacy" = "yes" it shows the
 * privacy policy instead (the same text AgreementActivity shows for TYPE_PRIVACY).
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_agreement);
        TextView title = (TextView) findViewById(R.id.tv_agreement_title);
        TextView content = (TextView) findViewById(R.id.tv_agreement_content);
        if ("yes".equals(getIntent().getStringExtra("show_privacy"))) {
            title.setText(R.string.privacy_agreement_title);
            content.setText(R.string.privacy_agreement_content);
        } else {
            title.setText(R.string.about_title);
            content.setText(getString(R.string.about_content, getString(R.string.app_name),
                    NoteApplication.getInstance().getVersionName()));
        }
    }

    /**
     * 点击返回键
     */
    public void back(View v) {
        finish();
    }
}
