/*
 * Opens a screen that shows the agreement page bundled in the app's assets inside a BrowserView.
 * start adds FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts. The view is looked up in
 * initView, and initData then loads the page into it, so that order is needed.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.widget.BrowserView;

public class UserAgreementActivity extends AppActivity{

    private BrowserView browserView;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        if (context instanceof Activity) {
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        browserView = findViewById(R.id.browser_view);
    }

    @Override
    protected void initData() {
        // The path is fixed, so the same asset page loads whatever the device language.
        browserView.loadUrl("file:///android_asset/agree-zh.htm");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_agreement_activity;
    }
}
