/*
 * Offers four rows that each open a list screen: videos stored on the camera, cloud videos, local
 * recordings and local captures. A click does not run its body directly. onClick builds an AspectJ
 * join point and an AlbumClickClosure, then passes both, with the method's SingleClick annotation,
 * to SingleClickAspect. onClickBody runs only if the aspect proceeds, and it compares the clicked
 * view with the four stored rows. The static initializer must set tjp before any click, because
 * every click passes it to Factory.makeJP.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.aop.SingleClick;
import com.brasarix.ikan2.aop.SingleClickAspect;
import com.brasarix.ikan2.app.AppActivity;
import com.hjq.widget.layout.SettingBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;

/**
 * The album: entries to the downloaded camera videos, the downloaded cloud videos, the local
 * recordings and the local captures. Its onClick is woven by hand, as ajc would, so the
 * single-click aspect runs the body through AlbumClickClosure.
 */
public class AlbumActivity extends AppActivity {
    /**
     * Holds the SingleClick annotation of onClick. It is looked up by reflection on the first
     * click and reused for later clicks.
     */
    private static Annotation annotationCache;
    /**
     * Static description of onClick's execution, built once in the static block.
     */
    private static JoinPoint.StaticPart tjp = null;
    private SettingBar sbSdVideo;
    private SettingBar sbCloudVideo;
    private SettingBar sbLocalRecord;
    private SettingBar sbLocalCapture;

    static {
        initJoinPoints();
    }

    /**
     * The signature built here matches onClick(View) with a void return, and the modifier string
     * "1" is the public flag of java.lang.reflect.Modifier.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AlbumActivity.java", AlbumActivity.class);
        tjp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.brasarix.ikan2.zjviewer.ui.activity.AlbumActivity",
                        "android.view.View", "view", "", "void"), 60);
    }

    /**
     * Uses the same launch rule as the other screens, adding NEW_TASK only for a context that is
     * not an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AlbumActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_activity;
    }

    @Override
    protected void initView() {
        sbSdVideo = findViewById(R.id.sb_sd_video);
        sbCloudVideo = findViewById(R.id.sb_cloud_video);
        sbLocalRecord = findViewById(R.id.sb_local_record);
        sbLocalCapture = findViewById(R.id.sb_local_capture);
        // Makes this activity the listener of all four rows, so every tap reaches onClick below.
        setOnClickListener(sbSdVideo, sbCloudVideo, sbLocalRecord, sbLocalCapture);
    }

    @Override
    protected void initData() {
    }

    // Woven entry point: the single-click aspect runs the body through the closure
    @SingleClick
    @Override
    public void onClick(View view) {
        try {
            // The join point records this activity as both this and target, and the view as its
            // only argument.
            JoinPoint joinPoint = Factory.makeJP(tjp, this, this, view);
            ProceedingJoinPoint proceedingJoinPoint = new AlbumClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648);
            // Copies the static cache into a local, so the null check and the later use see the
            // same value.
            Annotation annotation = annotationCache;
            if (annotation == null) {
                annotation = AlbumActivity.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                annotationCache = annotation;
            }
            SingleClickAspect.aspectOf().aroundJoinPoint(proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, including the checked ones from getDeclaredMethod or the aspect,
            // leaves unchanged through rethrow and is not wrapped.
            throw rethrow(throwable);
        }
    }

    /** The click body, reached through AlbumClickClosure once the aspect proceeds. */
    static final void onClickBody(AlbumActivity albumActivity, View view, JoinPoint joinPoint) {
        // Compares by identity with the stored rows, so a view that is none of them does nothing.
        if (view == albumActivity.sbSdVideo) {
            SDRecordListActivity.start(albumActivity);
        } else if (view == albumActivity.sbCloudVideo) {
            CloudRecordListActivity.start(albumActivity);
        } else if (view == albumActivity.sbLocalRecord) {
            LocalRecordListActivity.start(albumActivity);
        } else if (view == albumActivity.sbLocalCapture) {
            LocalCaptureListActivity.start(albumActivity);
        }
    }

    /** Throws any Throwable unchecked, as the woven code does. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is and callers need no
        // throws clause. The RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
