package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

/**
 * Help page: what to check when a camera shows offline, and how to add one. Opened from an
 * offline camera's card and from the Me tab's help row.
 */
public final class LookHelpActivity extends AppActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LookHelpActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.look_help_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
