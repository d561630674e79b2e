/*
 * Wraps WebView so a screen only needs to hand over its lifecycle owner. The constructor turns on
 * JavaScript, DOM storage and file access. setLifecycleOwner registers the view as an observer,
 * and onStateChanged maps resume, pause and destroy onto the matching WebView calls. The nested
 * client types let screens attach page and chrome callbacks through typed setters.
 */
package com.brasarix.ikan2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A WebView with JavaScript and DOM storage on, that pauses, resumes and destroys itself with the
 * lifecycle owner given to {@link #setLifecycleOwner}.
 */
public class BrowserView extends WebView implements LifecycleEventObserver {

    public BrowserView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    /**
     * The view stays registered with this owner until it reaches ON_DESTROY.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                // WebView timers are process-wide, so resuming or pausing them here affects every
                // WebView in the app, not only this one.
                resumeTimers();
                break;
            case ON_PAUSE:
                onPause();
                pauseTimers();
                break;
            case ON_DESTROY:
                // Unregistered before destroy so that no further events reach a destroyed view;
                // the view must not be used after this.
                source.getLifecycle().removeObserver(this);
                stopLoading();
                destroy();
                break;
            default:
                break;
        }
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    /** The page-loading callbacks a screen overrides. */
    public static class BrowserViewClient extends WebViewClient {
    }

    /** The title/icon/progress callbacks a screen overrides, bound to its BrowserView. */
    public static class BrowserChromeClient extends WebChromeClient {

        /**
         * Kept so that overriding callbacks can reach the view they serve.
         */
        private final BrowserView mBrowserView;

        public BrowserChromeClient(BrowserView view) {
            mBrowserView = view;
        }

        public BrowserView getBrowserView() {
            return mBrowserView;
        }
    }
}
