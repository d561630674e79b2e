/*
 * Checks DoubleClickHelper's timing by moving the paused main looper's clock with pass, so no real
 * time passes. As asserted: a press 2000 ms after the first is not a double click, one 1000 ms
 * later is, the next press starts over, and a press after 1600 ms more is not.
 */
package com.brasarix.ikan2.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickHelperTest {

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void secondPressCountsOnlyWithinTheWindow() {
        DoubleClickHelper.isOnDoubleClick();
        pass(2000);
        assertFalse(DoubleClickHelper.isOnDoubleClick());
        pass(1000);
        assertTrue(DoubleClickHelper.isOnDoubleClick());
        // A double click closes the window: the next press starts over.
        assertFalse(DoubleClickHelper.isOnDoubleClick());
        pass(1600);
        assertFalse(DoubleClickHelper.isOnDoubleClick());
    }
}
