/*
 * Exposes three methods to JavaScript in a WebView, each answering a page request identified by
 * seq by running a huiyun.success call back in the page. Every value is escaped before it is
 * placed inside a single-quoted JS literal. The script is posted to the WebView because
 * JavascriptInterface methods run off the UI thread.
 */
package com.brasarix.ikan2.zjviewer;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JSBridge {

    private final String TAG = "JSBridge";

    private WebView mWebView;

    private String userId;

    public JSBridge(WebView webView, String userId) {
        this.mWebView = webView;
        this.userId = userId;
    }

    @JavascriptInterface
    public void getUserLoginInfo(String seq) {
        final String result = String.format("huiyun.success('%s', {uid: '%s'})", escapeJsString(seq), escapeJsString(userId));
        mWebView.post(() -> mWebView.loadUrl("javascript:" + result));
    }

    @JavascriptInterface
    public void postPaySuccess(String seq) {
        final String result = String.format("huiyun.success('%s', {})", escapeJsString(seq));
        mWebView.post(() -> mWebView.loadUrl("javascript:" + result));
    }

    @JavascriptInterface
    public void postPayFail(String seq, String outTradeNo) {
        final String result = String.format("huiyun.success('%s', {orderNo: '%s'})", escapeJsString(seq), escapeJsString(outTradeNo));
        mWebView.post(() -> mWebView.loadUrl("javascript:" + result));
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
