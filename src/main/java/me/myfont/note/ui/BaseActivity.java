/*
 * Common base for the app's activities. It wraps the context with Calligraphy and, in onCreate,
 * registers the activity with QsHelper's screen stack and lifecycle callbacks and with
 * NoteApplication's activity list; onDestroy undoes all three. onCreate also sets a translucent,
 * tinted status bar, hides the action bar and, on Huawei devices with a navigation bar, watches a
 * global setting that calls onNavigationBarChange. onDestroy then clears framework fields that may
 * still reference the activity, via reflection. customStatusBar, statusBarEnabled, statusBarColor
 * and setFullScreen only affect onCreate if set before super.onCreate.
 */
package me.myfont.note.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.qsmaxmin.qsbase.common.utils.QsHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.util.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * A color resource id, not a color value; it is passed to SystemBarTintManager as a resource.
     */
    protected int statusBarColor = R.color.black_2e2e2e;
    private   boolean    fullScreen = false;
    protected boolean statusBarEnabled = true;
    protected boolean customStatusBar = false;
    private   Handler         handler    = new Handler();
    private ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            onNavigationBarChange();
        }
    };
    private NoteApplication noteApplication;

    /**
     * Posts to the handler created with the activity, so the runnable runs on the main thread
     * after the delay.
     */
    protected void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QsHelper.getInstance().getScreenHelper().pushActivity(this);
        QsHelper.getInstance().getApplication().onActivityCreate(this);
        noteApplication = NoteApplication.getInstance();
        noteApplication.addActivity(this);
        // customStatusBar uses the library's translucent status bar and skips the tint. Otherwise
        // the window is made translucent and tinted with statusBarColor, unless statusBarEnabled
        // is false.
        if (customStatusBar) {
            qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        } else {
            setTranslucentStatusBar(true);
            if (statusBarEnabled) {
                setStatusBarColor(statusBarColor);
            }
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }

        // Only Huawei devices that report a navigation bar watch the navigationbar_is_min global
        // setting, and any change to it calls onNavigationBarChange.
        if (isHuawei() && hasNavigationBar(this)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                Uri uri = Settings.Global.getUriFor("navigationbar_is_min");
                getContentResolver().registerContentObserver(uri, true, navigationBarObserver);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        QsHelper.getInstance().getApplication().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QsHelper.getInstance().getApplication().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QsHelper.getInstance().getApplication().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QsHelper.getInstance().getApplication().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy is guarded so an exception from it is only logged and the unregistering
        // and leak clean-ups below still run.
        try {
            super.onDestroy();
        } catch (Exception ex) {
            Logger.error("cyl", "BaseActivity onDestroy e:" + ex.getMessage());
        }
        QsHelper.getInstance().getApplication().onActivityDestroy(this);
        QsHelper.getInstance().getScreenHelper().popActivity(this);
        noteApplication.removeActivity(this);

        fixHuaweiMemoryLeak();
        fixInputMethodLeak(this);
    }

    /**
     * Empty hook for subclasses, called only from the observer registered in onCreate.
     */
    protected void onNavigationBarChange() {
        //* 底部虚拟菜单栏改变监听
    }

    /**
     * Exact, case-sensitive match on the manufacturer string.
     */
    public static boolean isHuawei() {
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar resource. The qemu.hw.mainkeys system
     * property, read by reflection on the hidden SystemProperties class, can then override it: "1"
     * clears the result, "0" sets it, and anything else keeps the resource value. If reflection
     * fails, the resource value is returned.
     */
    public static boolean hasNavigationBar(Context c) {
        boolean hasNavigationBar = false;
        try {
            Resources rs = c.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Logger.error("cyl", e.getMessage());
        }
        return hasNavigationBar;

    }

    protected void setCustomStatusBar(boolean customStatusBar) {
        this.customStatusBar = customStatusBar;
    }

    /*
     * 1.此方法可多次调用，方便不同内容跟Actionbar颜色匹配
     * 2.全屏情况下无需设置
     */
    protected void setStatusBarColor(int color) {
        // Does nothing in full-screen mode. Otherwise a new SystemBarTintManager tints the status
        // bar with the given resource and keeps the navigation bar tint transparent, so each call
        // replaces the previous color.
        if (fullScreen) {
            return;
        }
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);
        tintManager.setNavigationBarTintResource(android.R.color.transparent);
    }

    /*
     * default: no
     */
    protected void setFullScreen() {
        // requestWindowFeature must come before the content view is set. Setting fullScreen also
        // makes later setStatusBarColor calls return early, including the one in onCreate if this
        // runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = true;
    }

    @TargetApi(19)
    private void setTranslucentStatusBar(boolean on) {
        // Before KitKat the window is left as is. Otherwise only the FLAG_TRANSLUCENT_STATUS bit
        // is set or cleared, and other window flags keep their values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * Huawei only. Each block reads a static singleton by reflection and clears its mContext
     * field. The blocks are separate, so a missing class or field in the first still lets the
     * second run; every Throwable is logged, never thrown.
     */
    public void fixHuaweiMemoryLeak() {
        if (!"HUAWEI".equals(Build.MANUFACTURER)) {
            return;
        }
        try {
            Class gestureBoostManager = Class.forName("android.gestureboost.GestureBoostManager");
            Field field = gestureBoostManager.getDeclaredField("sGestureBoostManager");
            field.setAccessible(true);
            // The field is static, so the object passed to get is ignored.
            Object gestureBoostManagerInstance = field.get(gestureBoostManager);
            Field contextField = gestureBoostManager.getDeclaredField("mContext");
            contextField.setAccessible(true);
            Object global = contextField.get(gestureBoostManagerInstance);
            if (global != null) {
                contextField.set(gestureBoostManagerInstance, null);
                Logger.error("cyl", "fixHuaWeiMemoryLeak gestureBoostManager true");
            }
        } catch (Throwable e) {
            Logger.error("cyl", "fixHuaWeiMemoryLeak gestureBoostManager Throwable:" + e.getMessage());
        }
        try {
            Class fastgrabConfigReader = Class.forName("android.rms.iaware.FastgrabConfigReader");
            Field gestureField = fastgrabConfigReader.getDeclaredField("mFastgrabConfigReader");
            gestureField.setAccessible(true);
            Object fastgrabReaderInstance = gestureField.get(fastgrabConfigReader);
            Field ctField = fastgrabConfigReader.getDeclaredField("mContext");
            ctField.setAccessible(true);
            Object global = ctField.get(fastgrabReaderInstance);
            if (global != null) {
                ctField.set(fastgrabReaderInstance, null);
                Logger.error("cyl", "fixHuaWeiMemoryLeak FastgrabConfigReader true");
            }
        } catch (Throwable e) {
            Logger.error("cyl", "fixHuaWeiMemoryLeak FastgrabConfigReader Throwable:" + e.getMessage());
        }
    }

    /**
     * Prevent InputMethodManager leaks Activity
     */
    public static void fixInputMethodLeak(Context destContext) {
        // Checks three InputMethodManager fields in order. A field that can't be found is skipped,
        // as is a null or non-View value, and a View whose context is destContext is cleared. A
        // View from another context ends the loop, e.g. if mServedView belongs to another
        // activity, mNextServedView is not examined.
        if (destContext == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field fieldContext;
        for (String param : arr) {
            try {
                fieldContext = inputMethodManager.getClass().getDeclaredField(param);
                if (!fieldContext.isAccessible()) {
                    fieldContext.setAccessible(true);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                continue;
            }

            try {
                Object get_context = fieldContext.get(inputMethodManager);
                if (get_context == null) {
                    continue;
                }
                if (get_context instanceof View) {
                    View v = (View) get_context;
                    if (v.getContext() == destContext) { // check context if leaked
                        fieldContext.set(inputMethodManager, null);
                    } else {
                        Logger.info(BaseActivity.class.getSimpleName(), "fixInputMethodManagerLeak break, context is not suitable, get_context=" + v.getContext() + " dest_context=" + destContext);
                        break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Huawei only: clears the mContext field declared by View on the given VideoView, so it
     * belongs at the point the view is no longer used.
     */
    public void fixVideoViewLeak(VideoView vv) {
        if (!"HUAWEI".equals(Build.MANUFACTURER)) {
            return;
        }
        try {
            Class view = Class.forName("android.view.View");
            Field contextField = view.getDeclaredField("mContext");
            contextField.setAccessible(true);
            Object global = contextField.get(vv);
            if (global != null) {
                contextField.set(vv, null);
                Logger.error("cyl", "fixHuaWeiMemoryLeak VideoView true");
            }
        } catch (Throwable e) {
            Logger.error("cyl", "fixHuaWeiMemoryLeak VideoView Throwable:" + e.getMessage());
        }
    }

    /**
     * Same clearing as fixVideoViewLeak, applied to a WebView, and only when the manufacturer is
     * exactly "LeMobile".
     */
    public void fixWebViewLeak(WebView wv) {
        if (!"LeMobile".equals(Build.MANUFACTURER)) {
            return;
        }
        try {
            Class view = Class.forName("android.view.View");
            Field contextField = view.getDeclaredField("mContext");
            contextField.setAccessible(true);
            Object global = contextField.get(wv);
            if (global != null) {
                contextField.set(wv, null);
                Logger.error("cyl", "fixLeMemoryLeak WebView true");
            }
        } catch (Throwable e) {
            Logger.error("cyl", "fixLeMemoryLeak WebView Throwable:" + e.getMessage());
        }
    }
}
