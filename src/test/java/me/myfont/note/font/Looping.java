package me.myfont.note.font;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Main-looper helpers for the store and settings tests. The pull-to-refresh header of the lists
 * animates by posting itself again until the clock moves, so a plain idle() never ends once it
 * scrolls: these run the due tasks a bounded number of times and let the clock move on.
 */
public final class Looping {

    private Looping() {
    }

    /** Runs the tasks due now (at most 1000). */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Polls the condition for up to 10 s, running the main looper and moving its clock by 20 ms a turn. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
