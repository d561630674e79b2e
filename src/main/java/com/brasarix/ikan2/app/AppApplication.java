package com.brasarix.ikan2.app;

import android.app.Application;
import android.content.Context;

import com.brasarix.ikan2.manager.ActivityManager;
import com.brasarix.ikan2.manager.SpUtils;
import com.brasarix.ikan2.zjviewer.SDKhelper;
import com.blankj.utilcode.util.Utils;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * The application: at start sets up toasts, logging, the settings store, activity tracking, the
 * Room database and the camera SDK.
 */
public final class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk(this);
    }

    private static void initSdk(Application application) {
        Utils.init(application);
        ToastUtils.init(application);
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        SpUtils.init(application);
        ActivityManager.getInstance().init(application);
        AppDatabase.getInstance(application);
        SDKhelper.getInstance(application);
    }

    /** A WeChat API handle for this app id (the caller registers the app with it). */
    public static IWXAPI getWXapi(Context context, String appId) {
        return WXAPIFactory.createWXAPI(context, appId, true);
    }
}
