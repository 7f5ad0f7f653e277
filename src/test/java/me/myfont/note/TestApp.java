package me.myfont.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import me.myfont.note.api.ApiUrls;
import me.myfont.note.common.utils.InitUtils;
import me.myfont.note.util.AppPreferences;
import standin.server.NoteServer;

/**
 * The shared test setup: starts the stand-in server of stubs/ (once), points the app at it through
 * its settings (the current_server preference, and the JVM's http proxy for the fixed *.example hosts),
 * and does what SplashActivity does once the privacy protocol is accepted.
 */
public final class TestApp {

    private static NoteServer server;

    private TestApp() {
    }

    public static synchronized NoteServer start() {
        if (server == null) {
            server = NoteServer.start();
        }
        // another sandbox (another Robolectric configuration) has a server of its own
        server.installAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(app);
        preferences.setMainProtocolDialogShown(true);
        preferences.setCurrentServer(server.baseUrl());
        // each test has a new application object: run the start-up sequence again for it
        InitUtils.mainProcessInited = false;
        InitUtils.init(InitUtils.ProcessName.MainProcess);
        ApiUrls.setBaseUrl(preferences.getCurrentServer());
        // the database outlives the test that logged in: every test starts logged out
        logOut();
        // the file provider keeps the first test's storage folders as its roots
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return server;
    }

    public static void logOut() {
        NoteApplication.getInstance().logout();
        NoteApplication.modeNormal = 0;
    }

    public interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper's due tasks until the check holds (background work answers); fails after 10 s. */
    public static void waitFor(Check check) {
        waitFor(check, null);
    }

    /** The same, letting the main looper's clock run on 50 ms a turn, for steps the screens post with a delay. */
    public static void waitWithClock(Check check) {
        waitFor(check, Duration.ofMillis(50));
    }

    private static void waitFor(Check check, Duration step) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!check.done()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                if (step == null) {
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    shadowOf(Looper.getMainLooper()).idleFor(step);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
