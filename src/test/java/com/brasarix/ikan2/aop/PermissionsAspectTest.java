/*
 * Tests that the Permissions aspect runs an annotated method at once when the permission is held,
 * and otherwise asks for it and runs the method only after a grant. callWoven builds by hand the
 * AspectJ join point and around-closure that woven code would create, passes them to the aspect's
 * around advice, then drains the main looper. The closure's run stands for the method body and
 * counts calls in runs, which each test checks. answer plays the system dialog's reply to the last
 * request recorded on the activity's shadow.
 */
package com.brasarix.ikan2.aop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAspectTest {

    /**
     * Host screen used as the join point's this and target; the second test replaces it before its
     * second request.
     */
    private FragmentActivity activity;
    /**
     * Proceed count. JUnit makes a new instance for each test, so it starts at zero every time.
     */
    private int runs;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can issue permission
        // requests.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Answers the activity's last permission request, as the system dialog would. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails if the last request was for any permission other than the camera.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // Runs whatever the result posted to the main looper, including a proceed, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Permissions(Manifest.permission.CAMERA)
    private void openCamera() {
    }

    /** Runs openCamera through the aspect as the woven code does (closure holding target and join point). */
    private void callWoven() throws Throwable {
        Factory factory = new Factory("PermissionsAspectTest.java", PermissionsAspectTest.class);
        JoinPoint.StaticPart part = factory.makeSJP("method-execution", factory.makeMethodSig("2", "openCamera",
                PermissionsAspectTest.class.getName(), "", "", "", "void"), 1);
        JoinPoint joinPoint = Factory.makeJP(part, activity, activity);
        // The closure's state holds the target and then the join point, in the order woven code
        // stores them.
        ProceedingJoinPoint proceeding = new AroundClosure(new Object[]{activity, joinPoint}) {
            @Override
            public Object run(Object[] args) {
                runs++;
                return null;
            }
        }.linkClosureAndJoinPoint(69648);
        // The advice receives the annotation read from openCamera by reflection, just as woven
        // code passes it.
        Permissions permissions = getClass().getDeclaredMethod("openCamera").getAnnotation(Permissions.class);
        PermissionsAspect.aspectOf().aroundJoinPoint(proceeding, permissions);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionProceedsAtOnce() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        callWoven();
        assertEquals(1, runs);
    }

    @Test
    public void missingPermissionIsAskedAndProceedsOnlyWhenGranted() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        callWoven();
        assertEquals(0, runs);
        // A refusal must leave the method unrun.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(0, runs);

        // A fresh screen: the activity takes one permission request at a time.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        callWoven();
        assertEquals(0, runs);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, runs);
    }
}
