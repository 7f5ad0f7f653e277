/*
 * Hosts the font section in one activity: initData chooses which fragment to show from the launch
 * extras, and a custom action bar supplies the title, back and search controls. The activity
 * registers itself with NoteApplication during setup and unregisters in onDestroy, so those two
 * calls must stay paired.
 */
package me.myfont.note.font;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.common.viewbind.annotation.OnClick;
import com.qsmaxmin.qsbase.mvp.QsABActivity;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.font.fragment.FontGroupDetailFragment;
import me.myfont.note.font.fragment.FontGroupListFragment;
import me.myfont.note.searcher.SearcherActivity;

public class FontActivity extends QsABActivity {
    @Bind(R.id.tv_title) TextView     titleView;
    @Bind(R.id.view_for_translate) View viewForTranslate;

    @Override public int actionbarLayoutId() {
        return R.layout.actionbar_title_back_search;
    }

    @Override public boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * The search icon opens SearcherActivity with a shared-element transition from
     * viewForTranslate. The transition name comes from a string resource, so the target screen
     * must use the same name for the animation to match.
     */
    @Override @OnClick({R.id.iv_search, R.id.view_back}) public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(FontActivity.this, viewForTranslate, QsHelper.getInstance().getString(R.string.shared_element_name_search));
                intent2Activity(SearcherActivity.class, null, options);
                break;
            case R.id.view_back:
                onBackPressed();
                break;
        }
    }

    @Override public void setActivityTitle(Object activityTitle, int backResId) {
        super.setActivityTitle(activityTitle, backResId);
        // Mirrors the title into the custom action bar's text view; because of String.valueOf, a
        // null title shows as the text null.
        titleView.setText(String.valueOf(activityTitle));
    }

    @Override public void initData(Bundle savedInstanceState) {
        NoteApplication.getInstance().addActivity(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only request_code 4 opens a single group's detail, and that fragment receives the
            // whole extras bundle as its arguments. Any other code, a missing key (default 0) or
            // no extras at all falls back to the group list.
            int requestCode = bundle.getInt("request_code", 0);
            if (requestCode == 4) {
                FontGroupDetailFragment fragment = new FontGroupDetailFragment();
                fragment.setArguments(bundle);
                commitFragment(fragment);
            } else {
                commitFragment(new FontGroupListFragment());
            }
        } else {
            commitFragment(new FontGroupListFragment());
        }
    }

    @Override protected void onDestroy() {
        NoteApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
