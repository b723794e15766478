package com.calrolio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Replies from the server stand-in arrive on an io thread and are handed to the main looper, which
 * Robolectric keeps paused: this idles it until the condition holds.
 */
public final class Await {
    public static void until(Callable<Boolean> condition) throws Exception {
        if (!until(condition, 10000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Idles the main looper until the condition holds or the time is up; tells which. */
    public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
