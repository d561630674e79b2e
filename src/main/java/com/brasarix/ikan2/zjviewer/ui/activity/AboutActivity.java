/*
 * Shows the installed app's version name and the camera SDK's reported version in two text views,
 * which initView looks up and initData fills once.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

/**
 * About page: the app's name, its version and the camera SDK's version.
 */
public final class AboutActivity extends AppActivity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the context is not an Activity, because Android needs
     * a new task to start an activity from a context such as an Application or Service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TextView tvVersion;
    private TextView tvSdkVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void initView() {
        tvVersion = findViewById(R.id.tv_version);
        tvSdkVersion = findViewById(R.id.tv_sdk_version);
    }

    @Override
    protected void initData() {
        String version;
        try {
            // Looks up this package's own info. On NameNotFoundException the version becomes null
            // and then shows as an empty string, so the label still appears with a blank version.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        tvVersion.setText(getString(R.string.about_version, version == null ? "" : version));
        tvSdkVersion.setText(getString(R.string.about_sdk_version, ZJViewerSdk.getInstance().getSDKVersion()));
    }
}
