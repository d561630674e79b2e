/* Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the activity WeChat calls back
 * into after a share or sign-in. Sign-in and share services are not rebuilt: there is no WeChat app here, so the
 * screen has nothing to hand on and closes at once. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes as soon as WeChat's callback intent arrives.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
