package com.brasarix.ikan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.brasarix.ikan2.zjviewer.SDKhelper;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host helpers shared by the tests and by RunApp: launch as Android does, settle, look at the screen;
 * reset the SDK stand-in, log in, wait for background work.
 */
public final class Screens {
    private Screens() {}

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    public static Activity launchLauncherActivity(Context ctx) throws ClassNotFoundException {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in manifest");
        return launch(launch);
    }

    /** Builds and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
            (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the main looper run, clock included, for the given time. */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fresh seeded cloud, its listeners dropped; SDKhelper (process-wide) rebound to this test's
     * Application, as at the app's start (the host makes a new Application per test).
     */
    public static void reseed() {
        SDKhelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
        ZJCloud.load(ZJCloud.class.getResourceAsStream("/com/evlevio/smarthome/viewer/cloud/cloud-seed.json"));
        SDKhelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs in through the SDK (a refusal fails the test) and lets the main looper run. */
    public static void logIn(String email, String password) {
        ZJViewerSdk.getInstance().getUserInstance().login(email, password, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code) {
                throw new AssertionError("login refused: " + code);
            }
        });
        settle(100);
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            settle(50);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** Lets render threads pull frames in real time while the main looper runs its posts. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for last, or returns null. */
    public static Activity followStarted(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : launch(next);
    }

    /** The shown windows' root views, bottom first (a dialog or popup above the activity comes last). */
    public static List<View> windows(Activity activity) {
        List<View> shown = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : (List<?>) views.get(instance)) {
                if (((View) v).isShown() && ((View) v).getWidth() > 0) shown.add((View) v);
            }
        } catch (ReflectiveOperationException ignored) {
            // fall back to the activity's own window
        }
        if (shown.isEmpty()) shown.add(activity.getWindow().getDecorView());
        return shown;
    }

    /** The topmost window's root view. */
    public static View topWindow(Activity activity) {
        List<View> shown = windows(activity);
        return shown.get(shown.size() - 1);
    }

    /** Draws every shown window, bottom first, at its place on the screen, and writes a PNG. */
    public static File screenshot(Activity activity, File out) throws Exception {
        View base = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
            Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        int[] at = new int[2];
        for (View root : windows(activity)) {
            root.getLocationOnScreen(at);
            if (root != base && at[0] == 0 && at[1] == 0) {
                // a dialog window the host did not place: centred, as the window manager would
                at[0] = (base.getWidth() - root.getWidth()) / 2;
                at[1] = (base.getHeight() - root.getHeight()) / 2;
                canvas.drawColor(0x80000000);
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return write(bmp, out);
    }

    /** Draws a view into a software bitmap and writes a PNG (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(View root, File out) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
            Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        root.draw(new Canvas(bmp));
        return write(bmp, out);
    }

    private static File write(Bitmap bmp, File out) throws Exception {
        File dir = out.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Texts of all shown TextViews (buttons, title bar, list rows...), in tree order. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** The first shown TextView under v whose text reads exactly this one, in tree order, or null. */
    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
