/*
 * Opens the live video screen for one device when the play button is clicked. The click itself
 * does not start the screen. onClick builds a join point for itself, gets the Permissions
 * annotation on onClick by reflection and hands both to PermissionsAspect.aroundJoinPoint. The
 * actual work lives in onClickBody, which takes the listener's adapter context and device.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.view.View;

import com.brasarix.ikan2.aop.Permissions;
import com.brasarix.ikan2.aop.PermissionsAspect;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.ui.activity.LiveVideoActivity;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PlayClickListener implements View.OnClickListener {

    /**
     * Caches the annotation after the first lookup. It is static, so every listener shares a
     * single reflective lookup.
     */
    private static Annotation permissionsAnnotation;
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final MainAdapter adapter;
    final Device item;

    static {
        // Runs once when the class loads, so the static part exists before any onClick uses it.
        initJoinPoints();
    }

    private static void initJoinPoints(){
        Factory factory = new Factory("PlayClickListener.java", PlayClickListener.class);
        // Describes onClick's signature: public, one View parameter named v, returning void.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.brasarix.ikan2.zjviewer.ui.adapter.PlayClickListener",
                        "android.view.View", "v", "", "void"), 78);
    }

    PlayClickListener(MainAdapter adapter, Device item) {
        this.adapter = adapter;
        this.item = item;

    }

    /**
     * Uses only the listener's adapter, for its context, and its device. The view and join point
     * are accepted but not read.
     */
    static final void onClickBody(PlayClickListener listener, View view, JoinPoint joinPoint) {
        LiveVideoActivity.start(listener.adapter.getContext(),listener.item);
    }

    // The click runs through the permission aspect, which requests the permissions before proceeding
    @Override
    @Permissions({"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"})
    public void onClick(View v){
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            // The listener, the view and the join point are packed into one array for the closure
            // to hold.
            Object[] state = {this, v, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new PlayClickClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = permissionsAnnotation;
            if (annotation == null) {
                annotation = PlayClickListener.class.getDeclaredMethod("onClick", View.class)
                        .getAnnotation(Permissions.class);
                permissionsAnnotation = annotation;
            }
            // The aspect receives the proceeding join point together with the annotation, and so
            // the permission list declared on onClick.
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permissions) annotation);
        }catch (Throwable th){
            // Any throwable, checked or not, leaves the method unchanged instead of being wrapped.
            throw rethrow(th);
        }

    }

    /**
     * The unchecked cast to T lets the compiler accept throwing a checked throwable from a method
     * that declares none. The RuntimeException return type exists only so callers can write throw
     * before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
