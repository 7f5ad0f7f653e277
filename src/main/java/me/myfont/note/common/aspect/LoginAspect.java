/*
 * Is an AspectJ around advice for every method annotated with Login. It checks the current user
 * and either runs the method or applies the annotation's NotLoginStyle. With GO_LOGIN_VIEW the
 * intercepted call is parked in pendingJoinPoints under a millisecond timestamp. The same
 * timestamp is put in the login screen's Bundle as "fromActivity". onLoginComplete, given that
 * value, resumes the matching call after a successful login and clears every parked call either
 * way. One aspect instance is made in the static initializer, and getInstance reports a failure
 * there as NoAspectBoundException.
 */
package me.myfont.note.common.aspect;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;

import com.qsmaxmin.qsbase.common.log.L;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.widget.toast.QsToast;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.User;
import me.myfont.note.ui.login.LoginActivity;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class LoginAspect {

    /**
     * Matches the execution of any method carrying Login and binds that annotation to the advice's
     * login parameter, so its noLoginStyle can be read.
     */
    private static final String                   POINTCUT_EXPRESSION = "execution(@me.myfont.note.common.aspect.Login * *(..)) && @annotation(login)";
    /** Join points held while the login screen is open, keyed by the time the login was requested. */
    private static final LongSparseArray<ProceedingJoinPoint> pendingJoinPoints   = new LongSparseArray<>();
    public static LoginAspect instance = null;
    /**
     * Keeps the error from static initialisation so getInstance can attach it as the cause.
     */
    private static Throwable initError;


    static {
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    public static void invokeGoLoginView(LoginAspect __instance, ProceedingJoinPoint joinPoint) {
        __instance.goLoginView(joinPoint);
    }

    public static boolean isLoggedIn(LoginAspect __instance) {
        return __instance.checkUserLogin();
    }

    public static LoginAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("me.myfont.note.common.aspect.LoginAspect", initError);
        } else {
            return instance;
        }
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    private static void createInstance() {
        instance = new LoginAspect();
    }

    /**
     * When no user is logged in, the original method does not run now and the advice returns null.
     * Callers of an annotated method then see null in place of its result.
     */
    @Around(POINTCUT_EXPRESSION)
    public Object checkLoginState(ProceedingJoinPoint joinPoint, Login login) throws Throwable {
        boolean isLogin = isLoggedIn(this);
        if (isLogin) {
            L.i("LoginAspect", "checkLoginState.... user is login");
            return joinPoint.proceed();
        } else {
            NotLoginStyle style = login.noLoginStyle();

            switch (style) {
                case GO_LOGIN_VIEW:
                    invokeGoLoginView(this, joinPoint);
                    break;
                case SHOW_TOAST:
                    L.i("LoginAspect", "checkLoginState.... user never login so show toast !");
                    QsToast.show(QsHelper.getInstance().getApplication().getString(R.string.no_login_tips));
                    break;
                case DO_NOTHING:
                    L.i("LoginAspect", "checkLoginState.... user never login so do nothing !");
                    break;
            }
            // Reached for all three styles; only GO_LOGIN_VIEW keeps a way to run the call later.
            return null;
        }
    }

    /**
     * A user counts as logged in only when a current user exists and its isLogin() is true.
     */
    private boolean checkUserLogin() {
        User user = NoteApplication.getInstance().getCurrentUser();
        return user != null && user.isLogin();
    }

    private void goLoginView(final ProceedingJoinPoint joinPoint) {
        L.i("LoginAspect", "goLoginView.... user never login so intent to login view !  source method:" + joinPoint.toString());
        // Runs on a worker thread, under a lock on the aspect. When several guarded calls fire
        // together, the first opens LoginActivity and sleeps one second so that screen can become
        // current. Queued tasks then see it on top and skip, so only the first call is parked.
        QsHelper.getInstance().getThreadHelper().getWorkThreadPoll().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LoginAspect.this) {
                    if (!(QsHelper.getInstance().getScreenHelper()
                            .currentActivity() instanceof LoginActivity)) {
                        Long fromActivity = System.currentTimeMillis();
                        Bundle bundle = new Bundle();
                        bundle.putLong("fromActivity", fromActivity);
                        synchronized (pendingJoinPoints) {
                            pendingJoinPoints.put(fromActivity, joinPoint);
                        }
                        QsHelper.getInstance().intent2Activity(LoginActivity.class, bundle);
                        SystemClock.sleep(1000);
                    }
                }
            }
        });
    }

    /**
     * Resumes the join point held for the given request after a successful login, then drops all held ones.
     */
    public static void onLoginComplete(long requestCode, boolean isSuccess) {
        synchronized (pendingJoinPoints) {
            L.i("LoginAspect", "onLoginComplete.....  requestCode:" + requestCode + "  isSuccess:" + isSuccess + "   holdSize:" + pendingJoinPoints.size());
            // After a failed login, or when no call is parked under requestCode, nothing resumes,
            // but the map is still cleared. proceed runs on the caller's thread, and its
            // exceptions are logged rather than rethrown.
            if (pendingJoinPoints.size() > 0) {
                if (isSuccess) {
                    ProceedingJoinPoint joinPoint = pendingJoinPoints.get(requestCode);
                    if (joinPoint != null) {
                        try {
                            joinPoint.proceed();
                        } catch (Throwable e) {
                            L.e("LoginAspect", "go target view error:" + e.getMessage());
                        }
                    }
                }
                pendingJoinPoints.clear();
            }
        }
    }
}
