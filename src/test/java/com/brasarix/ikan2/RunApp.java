package com.brasarix.ikan2;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the Android host would, outside any test report:
 * {@code mvn -B -q test-compile exec:exec@run-app}. Robolectric boots only inside its JUnit runner,
 * so main() hands one Robolectric-run method to JUnitCore. The Application is created first, then the
 * launcher activity; the main looper runs until the screen settles, activities that a screen starts
 * are started in turn, and the top window is saved as a PNG with its visible texts printed.
 */
public final class RunApp {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("runapp.png", args[0]);
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The one Robolectric-run "session" of the app. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            Activity activity = Screens.launchLauncherActivity(RuntimeEnvironment.getApplication());
            Screens.settle(5000);
            Activity next;
            for (int i = 0; i < 10 && (next = Screens.followStarted(activity)) != null; i++) {
                activity = next;
                Screens.settle(5000);
            }
            View top = Screens.topWindow(activity);
            File png = Screens.screenshot(top,
                new File(System.getProperty("runapp.png", "target/run-app/screen.png")));
            System.out.println("Activity: " + activity.getClass().getName());
            System.out.println("Screenshot: " + png.getAbsolutePath());
            for (String t : Screens.visibleTexts(top)) {
                System.out.println("Text: " + t);
            }
        }
    }
}
