/*
 * Base fragment that reports each page to Umeng analytics under its simple class name, from
 * onResume to onPause, and offers a handler for delayed work.
 */
package me.myfont.note.ui;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    private Handler handler = new Handler();

    public final String getPageName() {
        return this.getClass().getSimpleName();
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * A null token removes every pending runnable and message on this handler, including those
     * from postDelayed.
     */
    public void removeCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}
