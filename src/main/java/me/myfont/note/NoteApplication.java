package me.myfont.note;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qsmaxmin.qsbase.QsApplication;

import java.util.ArrayList;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.api.AppPaths;
import me.myfont.note.database.NoteDatabase;
import me.myfont.note.model.User;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * The application object: the activity stack, the current user and the font list of the font SDK.
 * SDKs are initialised by InitUtils once the privacy protocol is accepted, not here.
 */
public class NoteApplication extends QsApplication {

    /**
     * Fonts that the font SDK has on this device (set by DataUpdateService).
     */
    public static ArrayList<Font> fonts = new ArrayList<>();

    /**
     * Where LoginActivity goes on resume (1000..1004), reset to 0 there.
     */
    public static int modeNormal;

    /**
     * The screen that asked for login (LoginActivity's fromActivity).
     */
    public static int modeAlternate;

    private static NoteApplication instance;

    public NoteDatabase userRepository;

    private final ArrayList<Activity> activities = new ArrayList<>();

    private User currentUser;

    public static NoteApplication getInstance() {
        return instance;
    }

    public static ArrayList<Font> getFonts() {
        return fonts;
    }

    public static void setFonts(ArrayList<Font> fonts) {
        NoteApplication.fonts = fonts == null ? new ArrayList<Font>() : fonts;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPaths.init(this);
    }

    /**
     * The font store's host, which the QsBase HTTP requests of HomepageApi go to.
     */
    @Override
    public String getHttpBaseUrl() {
        return "http://api.fontstore.example";
    }

    public synchronized User getCurrentUser() {
        if (currentUser == null) {
            currentUser = userRepository.loadUser();
        }
        return currentUser;
    }

    public synchronized void saveUser(User user) {
        userRepository.saveUser(user);
        currentUser = user;
    }

    public synchronized void logout() {
        userRepository.deleteUser(getCurrentUser());
        currentUser = userRepository.loadUser();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public MakeNotepaperActivity findMakeNotepaperActivity() {
        for (Activity activity : activities) {
            if (activity instanceof MakeNotepaperActivity && !activity.isFinishing()) {
                return (MakeNotepaperActivity) activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity started after the editor, so that the editor is on top again.
     */
    public void finishActivitiesAboveMakeNote() {
        MakeNotepaperActivity makeNote = findMakeNotepaperActivity();
        if (makeNote == null) {
            return;
        }
        for (int i = activities.size() - 1; i > activities.indexOf(makeNote); i--) {
            activities.get(i).finish();
        }
    }

    /**
     * Finishes every activity; the process stays, so a caller may start the app again.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
