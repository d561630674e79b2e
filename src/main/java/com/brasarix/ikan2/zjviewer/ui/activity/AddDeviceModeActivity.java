/*
 * Screen that offers the ways to add a device and returns a scanned QR text to whoever opened it.
 * Tapping the QR bar goes through startQrcode, whose body only runs if PermissionsAspect lets the
 * join point proceed with the CAMERA permission; the capture screen's result is parsed in
 * onActivityResult. A non-empty scan becomes a RESULT_OK result with a "text" extra, which the
 * static start method hands to its listener. The LAN and group bars start other activities and
 * return nothing.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.base.BaseActivity;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.aop.Permissions;
import com.brasarix.ikan2.aop.PermissionsAspect;
import com.brasarix.ikan2.app.AppActivity;
import com.king.zxing.CameraScan;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AddDeviceModeActivity extends AppActivity {
    /**
     * Filled on the first startQrcode call so later calls skip the reflective annotation lookup;
     * static, so shared by every instance.
     */
    private static Annotation annotationCache;
    /**
     * Static description of the execution of startQrcode, needed by makeJP on every call.
     */
    private static JoinPoint.StaticPart tjp = null;
    private SettingBar sbAddGroup;
    private SettingBar sbAp;
    private SettingBar sbLine;
    private SettingBar sbQrcode;

    static {
        // Runs at class load, so tjp is set before any instance can call startQrcode.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AddDeviceModeActivity.java", AddDeviceModeActivity.class);
        // The "1" is the modifier bit set for public in java.lang.reflect.Modifier.
        tjp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "startQrcode", "com.brasarix.ikan2.zjviewer.ui.activity.AddDeviceModeActivity",
                        "", "", "", "void"), 70);
    }

    public interface OnResultListener {
        void onResult(String text);
    }

    /**
     * The listener fires only when it is non-null, the result is RESULT_OK and an intent came
     * back; the "text" extra it gets can still be null if absent.
     */
    public static void start(BaseActivity baseActivity, final OnResultListener onResultListener) {
        baseActivity.startActivityForResult(new Intent(baseActivity, AddDeviceModeActivity.class), new BaseActivity.OnActivityCallback() {
            public void onActivityResult(int resultCode, Intent intent) {
                if (onResultListener != null && intent != null && resultCode == RESULT_OK) {
                    onResultListener.onResult(intent.getStringExtra("text"));
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.activity_add_device_mode;
    }

    protected void initView() {
        this.sbQrcode = findViewById(R.id.sb_qrcode);
        this.sbAddGroup = findViewById(R.id.sb_add_group);
        this.sbAp = findViewById(R.id.sb_ap);
        this.sbLine = findViewById(R.id.sb_line);
        setOnClickListener(this.sbQrcode, this.sbLine, this.sbAddGroup);
    }

    protected void initData() {
    }

    public void onClick(View view) {
        super.onClick(view);
        if (view == this.sbQrcode) {
            startQrcode();
        } else if (view == this.sbLine) {
            AreaNetworkAddDeviceActivity.start(this);
        } else if (view == this.sbAddGroup) {
            SelectDeviceActivity.start(this);
        }
    }

    // Woven entry point: the camera permission aspect runs the body through the closure
    @Permissions({"android.permission.CAMERA"})
    public void startQrcode() {
        try {
            // Built on each call, with the activity as both this and target.
            JoinPoint joinPoint = Factory.makeJP(tjp, this, this);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            // The closure carries the activity and join point so that proceeding it runs
            // startQrcodeAroundBody.
            ProceedingJoinPoint proceedingJoinPoint = new StartQrcodeClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = annotationCache;
            if (annotation == null) {
                annotation = AddDeviceModeActivity.class.getDeclaredMethod("startQrcode", new Class[0]).getAnnotation(Permissions.class);
                annotationCache = annotation;
            }
            // Whether and when the capture screen opens is decided by aroundJoinPoint; the body
            // runs only if the aspect proceeds.
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permissions) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, checked ones included, escapes unchanged rather than wrapped.
            throw rethrow(throwable);
        }
    }

    static final void startQrcodeAroundBody(AddDeviceModeActivity addDeviceModeActivity, JoinPoint joinPoint) {
        // Request code 100 is sent, but onActivityResult acts on resultCode and data alone.
        addDeviceModeActivity.startActivityForResult(new Intent(addDeviceModeActivity, CustomCaptureActivity.class), 100);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Pulls the decoded text out of the capture result; an empty value shows a toast and
            // keeps this screen open for another scan.
            String scanResult = CameraScan.parseScanResult(data);
            if (StringUtils.isEmpty(scanResult)) {
                toast("二维码内容为空");
                return;
            }
            // This "text" extra is what the callback in start reads.
            setResult(RESULT_OK, new Intent().putExtra("text", scanResult));
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown as is; the method never returns, and its return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
