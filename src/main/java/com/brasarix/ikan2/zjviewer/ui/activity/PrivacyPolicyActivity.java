/*
 * Shows the privacy policy page bundled in the app's assets: start opens the screen, initView
 * finds the BrowserView, and initData then loads the page into it.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.widget.BrowserView;

/**
 * Shows the privacy policy page shipped in the assets, as {@link UserAgreementActivity} does for
 * the user agreement.
 */
public class PrivacyPolicyActivity extends AppActivity {

    private BrowserView browserView;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        // A context that is not an Activity, such as the application, cannot start an activity
        // unless a new task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_policy_activity;
    }

    @Override
    protected void initView() {
        browserView = findViewById(R.id.browser_view);
    }

    @Override
    protected void initData() {
        browserView.loadUrl("file:///android_asset/privacy-zh.htm");
    }
}
