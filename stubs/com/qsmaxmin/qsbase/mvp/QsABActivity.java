// Stand-in for the QsBase library (not served by any registry): an activity made of an optional
// action bar layout over a content layout (or a fragment container), with @Bind/@OnClick binding,
// fragment helpers and the QsApplication life-cycle hooks.
package com.qsmaxmin.qsbase.mvp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.common.aspect.Permission;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.viewbind.ViewBindHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class QsABActivity extends AppCompatActivity implements QsIView {
    private static final int PERMISSION_REQUEST_CODE = 0x7150;

    private int containerId = View.NO_ID;

    /**
     * Layout shown at the top in place of an action bar; 0 for none.
     */
    public int actionbarLayoutId() {
        return 0;
    }

    /**
     * Content layout; 0 gives an empty fragment container for commitFragment.
     */
    public int layoutId() {
        return 0;
    }

    public boolean isTransparentStatusBar() {
        return false;
    }

    public abstract void initData(Bundle savedInstanceState);

    /**
     * Target of the @OnClick annotations of subclasses.
     */
    public void onViewClick(View v) {
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        QsHelper.getInstance().getScreenHelper().pushActivity(this);
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null) application.onActivityCreate(this);
        if (isTransparentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(createView(LayoutInflater.from(this)));
        ViewBindHelper.bind(this, getWindow().getDecorView());
        requestMissingPermissions();
        initData(savedInstanceState);
    }

    private View createView(LayoutInflater inflater) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // under a transparent status bar the screen takes the top inset, so its action bar is not hidden
        root.setFitsSystemWindows(isTransparentStatusBar());
        if (actionbarLayoutId() != 0) {
            inflater.inflate(actionbarLayoutId(), root, true);
        }
        View content;
        if (layoutId() != 0) {
            content = inflater.inflate(layoutId(), root, false);
        } else {
            content = new FrameLayout(this);
            containerId = View.generateViewId();
            content.setId(containerId);
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Asks for the permissions named by @Permission on initData that are not granted yet; initData
     * runs without waiting for the answer.
     */
    private void requestMissingPermissions() {
        Permission permission;
        try {
            permission = getClass().getMethod("initData", Bundle.class).getAnnotation(Permission.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        if (permission == null) return;
        List<String> missing = new ArrayList<>();
        for (String name : permission.value()) {
            if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) missing.add(name);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * The view that commitFragment puts fragments into.
     */
    protected int fragmentContainerId() {
        return containerId != View.NO_ID ? containerId : android.R.id.content;
    }

    public void commitFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainerId(), fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void commitBackStackFragment(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void setActivityTitle(Object title, int backResId) {
        setTitle(String.valueOf(title));
    }

    public void setActivityTitle(Object title) {
        setActivityTitle(title, 0);
    }

    public void intent2Activity(Class<?> clazz) {
        intent2Activity(clazz, null, null);
    }

    public void intent2Activity(Class<?> clazz, Bundle bundle) {
        intent2Activity(clazz, bundle, null);
    }

    public void intent2Activity(Class<?> clazz, Bundle bundle, ActivityOptionsCompat options) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) intent.putExtras(bundle);
        ActivityCompat.startActivity(this, intent, options == null ? null : options.toBundle());
    }

    public void activityFinish() {
        finish();
    }

    public String initTag() {
        return getClass().getSimpleName();
    }

    @Override protected void onStart() {
        super.onStart();
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null) application.onActivityStart(this);
    }

    @Override protected void onResume() {
        super.onResume();
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null) application.onActivityResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null) application.onActivityPause(this);
    }

    @Override protected void onStop() {
        super.onStop();
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null) application.onActivityStop(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null) application.onActivityDestroy(this);
        QsHelper.getInstance().getScreenHelper().popActivity(this);
    }
}
