/*
 * Shows the cloud storage web page for the signed-in user in a WebView. initView takes the user id
 * from ZJViewerSdk, enables JavaScript and DOM storage, and loads a page on the host from the
 * ikan2.websvr system property, or a default host when that property is unset. The back action
 * walks the page history before it closes the screen.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

import timber.log.Timber;

public class CloudActivity extends AppActivity {

    private static final String TAG = CloudActivity.class.getSimpleName();
    private WebView webView;
    private String userId;

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_activity;
    }

    @Override
    protected void initView() {
        setTitle("云存储");
        userId = ZJViewerSdk.getInstance().getUserInstance().getUserId();
        webView = findViewById(R.id.webview2);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The %s in the query is filled with the user id.
        String url = String.format(System.getProperty("ikan2.websvr", "https://websvr.smartcloudcon.com") + "/careProcloud/#/index?language=1&uid=%s&proType=11", userId);
        Timber.tag(TAG).e("url:%s", url);
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLeftClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
