package com.brasarix.ikan2.aop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.brasarix.ikan2.manager.ActivityManager;
import com.hjq.toast.ToastUtils;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The around advice for {@link Permissions}: runs the method at once when every listed permission
 * is granted; otherwise asks the user for the missing ones and runs it only if all are granted.
 */
public final class PermissionsAspect {

    private static final PermissionsAspect INSTANCE = new PermissionsAspect();

    private static int sRequestCount;

    public static PermissionsAspect aspectOf() {
        return INSTANCE;
    }

    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) throws Throwable {
        ComponentActivity activity = findActivity(joinPoint);
        if (activity == null) {
            Timber.w("No activity to ask for %s", Arrays.toString(permissions.value()));
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.value()) {
            if (isRequired(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            joinPoint.proceed();
            return;
        }
        // The registry delivers the user's answer; each request gets its own key.
        ActivityResultRegistry registry = activity.getActivityResultRegistry();
        List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        launcher.add(registry.register("permissions#" + sRequestCount++,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher.get(0).unregister();
                    if (result.isEmpty() || result.containsValue(false)) {
                        ToastUtils.show("授权失败，请允许相关权限");
                        return;
                    }
                    try {
                        joinPoint.proceed();
                    } catch (Throwable throwable) {
                        throw new RuntimeException(throwable);
                    }
                }));
        launcher.get(0).launch(missing.toArray(new String[0]));
    }

    /**
     * Shared storage has no runtime permission to grant from Android 13 (the system never grants
     * it to apps targeting 33+), so those two are not asked there.
     */
    private static boolean isRequired(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || !(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission));
    }

    /** The activity of the join point's target or arguments (e.g. a clicked view), else the top one. */
    private static ComponentActivity findActivity(ProceedingJoinPoint joinPoint) {
        List<Object> candidates = new ArrayList<>();
        candidates.add(joinPoint.getThis());
        for (Object arg : joinPoint.getArgs()) {
            candidates.add(arg);
        }
        for (Object candidate : candidates) {
            Context context = candidate instanceof View ? ((View) candidate).getContext()
                    : candidate instanceof Context ? (Context) candidate : null;
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof ComponentActivity) {
                return (ComponentActivity) context;
            }
        }
        Activity top = ActivityManager.getInstance().getTopActivity();
        return top instanceof ComponentActivity ? (ComponentActivity) top : null;
    }
}
