package me.myfont.note;

import android.app.Application;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        NoteApplication.getInstance().logout();
        NoteApplication.modeNormal = 0;
        // the file provider keeps the first test's storage folders as its roots
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return server;
    }
}
