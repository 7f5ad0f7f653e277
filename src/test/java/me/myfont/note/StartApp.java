package me.myfont.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import me.myfont.note.ui.main.GalleryActivity;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.ui.main.SplashActivity;
import standin.server.NoteServer;

/**
 * The start command (README): starts the stand-in server, launches SplashActivity the way a launcher
 * does, accepts the privacy protocol, follows the screens it starts and writes a PNG of each one to
 * target/screens/. Not part of the test run (its name is no test name); run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        NoteServer server = NoteServer.start();
        server.installAsProxy();
        new me.myfont.note.util.AppPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .setCurrentServer(server.baseUrl());
        screens.mkdirs();
        // a phone's status bar, which Robolectric leaves out unless asked (its SystemUi is not public)
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"),
                "setStatusBarBehavior", ReflectionHelpers.ClassParameter.from(
                        Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, "STANDARD_STATUS_BAR")));

        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Dialog protocol = ShadowDialog.getLatestDialog();
        if (protocol != null && protocol.isShowing()) {
            save("protocol", protocol.getWindow().getDecorView());
            protocol.findViewById(R.id.tv_main_protocol_positive).performClick();
        }
        // follow the chain of started screens
        for (int i = 0; i < 5 && activity != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            save(type.getSimpleName(), activity.getWindow().getDecorView());
            if (activity instanceof GalleryActivity) {
                // page to the last intro page and press its "go home" button
                ViewPager pager = activity.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                save("GalleryActivity-last", activity.getWindow().getDecorView());
                activity.findViewById(R.id.go_home).performClick();
            }
            if (activity instanceof MakeNotepaperActivity) {
                // the first-use guide: tap through its three steps, then the plain home screen
                View guide = activity.findViewById(R.id.activity_main_guide_iv);
                for (int step = 0; step < 3 && guide.getVisibility() == View.VISIBLE; step++) {
                    guide.performClick();
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                save("MakeNotepaperActivity-home", activity.getWindow().getDecorView());
            }
        }
        server.stop();
    }

    private void save(String name, View view) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
