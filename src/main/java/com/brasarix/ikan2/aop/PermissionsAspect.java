package com.brasarix.ikan2.aop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasarix.ikan2.manager.ActivityManager;
import com.hjq.toast.ToastUtils;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The around advice for {@link Permissions}: runs the method at once when every listed permission
 * is granted; otherwise asks the user for the missing ones and runs it only if all are granted.
 */
public final class PermissionsAspect {

    private static final PermissionsAspect INSTANCE = new PermissionsAspect();

    public static PermissionsAspect aspectOf() {
        return INSTANCE;
    }

    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) throws Throwable {
        FragmentActivity activity = findActivity(joinPoint);
        if (activity == null) {
            Timber.w("No activity to ask for %s", java.util.Arrays.toString(permissions.value()));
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
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = missing.toArray(new String[0]);
        fragment.mJoinPoint = joinPoint;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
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
    private static FragmentActivity findActivity(ProceedingJoinPoint joinPoint) {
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
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
        }
        Activity top = ActivityManager.getInstance().getTopActivity();
        return top instanceof FragmentActivity ? (FragmentActivity) top : null;
    }

    /** A view-less fragment that asks for the permissions and proceeds when all are granted. */
    public static final class RequestFragment extends Fragment {

        private String[] mPermissions;
        private ProceedingJoinPoint mJoinPoint;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // Recreated by the system without its join point: nothing to resume.
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            requestPermissions(mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                ToastUtils.show("授权失败，请允许相关权限");
                return;
            }
            try {
                mJoinPoint.proceed();
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            }
        }
    }
}
