/* Stand-in for the Toaster library (com.hjq.toast), which no registry serves: shows plain Android toasts. */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread (posted to the main thread when called elsewhere).
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Application sApplication;

    private ToastUtils() {}

    /** Must be called once, from {@code Application.onCreate}. */
    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(int id) {
        show(application().getText(id));
    }

    public static void show(CharSequence text) {
        application();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            HANDLER.post(() -> Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show());
        }
    }

    private static Application application() {
        if (sApplication == null) {
            throw new IllegalStateException("ToastUtils.init was not called");
        }
        return sApplication;
    }
}
