package com.calrolio;

/**
 * The app as Robolectric hosts it. Robolectric calls onTerminate when it tears a test down, and
 * MyApplication's onTerminate ends the whole JVM (System.exit), so the host leaves it out.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onTerminate() {
    }
}
