/*
 * Shows a web page in an embedded BrowserView with a status overlay, a progress bar and
 * pull-to-refresh. initData shows the loading state and loads the URL given to newInstance. When a
 * page finishes, the view client hides the progress bar, ends any refresh and clears the overlay.
 * On failure it shows an error with a retry, and it hands http and https links to BrowserActivity.
 * Each reload, whether from pull-to-refresh or the error retry, goes through reload, which runs
 * the CheckNet connectivity check first and reloads the page only when a network is connected.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.action.StatusAction;
import com.brasarix.ikan2.aop.CheckNet;
import com.brasarix.ikan2.aop.CheckNetAspect;
import com.brasarix.ikan2.app.TitleBarFragment;
import com.brasarix.ikan2.manager.ActivityManager;
import com.brasarix.ikan2.ui.activity.BrowserActivity;
import com.brasarix.ikan2.widget.BrowserView;
import com.brasarix.ikan2.widget.StatusLayout;
import com.brasarix.ikan2.zjviewer.ui.activity.HomeActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DiscoverFragment extends TitleBarFragment<HomeActivity>
        implements StatusAction, OnRefreshListener {

    private static final String INTENT_KEY_IN_URL = "url";

    public static DiscoverFragment newInstance(String url) {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_IN_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    private StatusLayout mStatusLayout;
    private SmartRefreshLayout mRefreshLayout;
    private BrowserView mBrowserView;
    private ProgressBar mProgressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mProgressBar = findViewById(R.id.pb_browser_progress);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        mBrowserView = findViewById(R.id.wv_browser_view);

        mBrowserView.setLifecycleOwner(this);

        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // The loading state stays until onPageFinished calls showComplete or an error replaces it.
        showLoading();

        mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
        mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));
        mBrowserView.loadUrl(getString(INTENT_KEY_IN_URL));
    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    /**
     * Refresh goes through reload. When offline, the advice ends the refresh itself; otherwise
     * onPageFinished ends it.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reload();
    }

    /**
     * 加载状态
     */
    private class AppBrowserViewClient extends BrowserView.BrowserViewClient {

        /**
         * The error view is queued with post, and its retry calls reload, so a retry is also
         * checked for a network first.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 注意：调用 Error(onError) 就不要调用 Empty(onEmpty)
            post(() -> showError(v -> reload()));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.finishRefresh();
            showComplete();
        }

        /**
         * Always returns true, so the embedded view never follows a link by itself. http and https
         * links open in BrowserActivity, while any other scheme, such as mailto, or a URL with no
         * scheme is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null) {
                return true;
            }
            // Lowercasing lets schemes written as HTTP or Https match as well.
            switch (scheme.toLowerCase()) {
                case "http":
                case "https":
                    // 加载网页
                    BrowserActivity.start(getAttachActivity(), url);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * 标题和图标
     */
    private class AppBrowserChromeClient extends BrowserView.BrowserChromeClient {

        private AppBrowserChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title leaves the current title bar text in place.
            if (title == null) {
                return;
            }
            setTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // The page favicon, when there is one, becomes the title bar's right icon.
            if (icon == null) {
                return;
            }
            setRightIcon(new BitmapDrawable(getResources(), icon));
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
        }
    }

    //-----------------------------------------------------------------------------------------------

    private static JoinPoint.StaticPart reloadJoinPoint = null;
    /**
     * Cached CheckNet annotation of reload; it stays null until the first call looks it up by
     * reflection and stores it.
     */
    private static Annotation reloadAnnotation = null;

    static {
        // Builds the static join point for reload when the class loads, so it is ready before any
        // reload call.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DiscoverFragment.java", DiscoverFragment.class);
        reloadJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "reload", "com.brasarix.ikan2.zjviewer.ui.fragment.DiscoverFragment", "", "", "", "void"), 83);
    }

    /**
     * Every reload passes through the CheckNet advice. When the device is offline, it shows a
     * toast, the page is not reloaded and a pull-to-refresh ends there.
     */
    @CheckNet
    private void reload() {
        try {
            // A new join point is made on every call, with this fragment as both the executing
            // object and the target.
            JoinPoint joinPoint = Factory.makeJP(reloadJoinPoint, this, this);
            CheckNetAspect aspect = CheckNetAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = reloadAnnotation;
            if (annotation == null) {
                annotation = DiscoverFragment.class.getDeclaredMethod("reload", new Class[0]).getAnnotation(CheckNet.class);
                reloadAnnotation = annotation;
            }
            // The advice, not reload itself, decides whether the page is reloaded.
            reloadAdvice(this, joinPoint, aspect, proceedingJoinPoint, (CheckNet) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Blocks the reload only when connectivity can be checked and shows no connected network. If
     * the application or the ConnectivityManager is missing, it goes on to reload.
     */
    private static final void reloadAdvice(DiscoverFragment discoverFragment, JoinPoint joinPoint, CheckNetAspect checkNetAspect, ProceedingJoinPoint proceedingJoinPoint, CheckNet checkNet) {
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is not connected yet, counts as offline.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    ToastUtils.show(R.string.common_network_hint);
                    // Ending the refresh here stops the pull-to-refresh spinner, since no page
                    // load will follow to reach onPageFinished.
                    discoverFragment.mRefreshLayout.finishRefresh();
                    return;
                }
            }
        }
        reloadBody(discoverFragment, proceedingJoinPoint);
    }

    private static final void reloadBody(DiscoverFragment discoverFragment, JoinPoint joinPoint) {
        // Reloads whatever page the BrowserView currently shows, not the URL passed to
        // newInstance.
        discoverFragment.mBrowserView.reload();
    }

    // Rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    //-----------------------------------------------------------------------------------------------
}
