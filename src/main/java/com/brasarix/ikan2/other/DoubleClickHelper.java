package com.brasarix.ikan2.other;

import android.os.SystemClock;

/**
 * Tells a second press within {@link #TIME_WINDOW} ms of the previous one (e.g. back twice to exit).
 */
public final class DoubleClickHelper {

    /** Largest gap between two presses that still counts as a double click. */
    static final long TIME_WINDOW = 1500;

    /** Time of the press that opened the window, far in the past when none is open. */
    private static long sLastPress = -TIME_WINDOW;

    private DoubleClickHelper() {}

    /**
     * Returns true when this press comes within the window of the previous press (which closes
     * the window); otherwise records this press and returns false.
     */
    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        if (now - sLastPress < TIME_WINDOW) {
            sLastPress = -TIME_WINDOW;
            return true;
        }
        sLastPress = now;
        return false;
    }
}
