/*
 * Hosts DiscoverFragment on the home screen reached through MeFlow, adding it over the activity's
 * content view. Tests check its browser view: the first load, the loading hint until the page
 * finishes, where links open, and pull to refresh with and without a network. The WebView is
 * driven through Robolectric's ShadowWebView, so the client callbacks are called by hand with the
 * fragment's own browser instance.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.ui.activity.BrowserActivity;
import com.brasarix.ikan2.widget.BrowserView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * K1/K2: the discover page (no tab hosts it in the first commit, so the test adds it to home)
 * and its links opening in the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /**
     * The address passed to newInstance; the first load must be exactly this.
     */
    private static final String URL = "https://discover.example.com/index.html";

    private Activity home;
    private DiscoverFragment fragment;
    private BrowserView browser;

    @Before
    public void openDiscover() throws Exception {
        // Reseeding before MeFlow keeps the logged-in account and its data the same for every
        // test.
        Screens.reseed();
        home = MeFlow.homeFromStart();
        fragment = DiscoverFragment.newInstance(URL);
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // settle lets the fragment create its view and start the load before the browser view is
        // looked up.
        Screens.settle(100);
        browser = fragment.getView().findViewById(R.id.wv_browser_view);
    }

    /**
     * BrowserView is cast to WebView so its shadow's recorded loads, clients and reload count can
     * be read.
     */
    private ShadowWebView web() {
        return shadowOf((android.webkit.WebView) browser);
    }

    @Test
    public void pageLoadsWithItsTitleAndLoadingHint() {
        assertEquals(URL, web().getLastLoadedUrl());
        View status = fragment.getView().findViewById(R.id.hl_browser_hint);
        // The hint is visible until onPageFinished. The title passed to onReceivedTitle must then
        // show among the fragment's visible texts.
        assertEquals(View.VISIBLE, status.getVisibility());
        web().getWebChromeClient().onReceivedTitle(browser, "发现");
        web().getWebViewClient().onPageFinished(browser, URL);
        assertEquals(View.GONE, status.getVisibility());
        assertTrue(Screens.visibleTexts(fragment.getView()).contains("发现"));
    }

    @Test
    public void webLinksOpenInTheBrowserAndOtherSchemesStay() throws Exception {
        // A tel: link is consumed (true) and starts no screen.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(browser, "tel:10086"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // An http link starts BrowserActivity carrying the address rather than loading it in
        // place.
        web().getWebViewClient().shouldOverrideUrlLoading(browser, "http://example.com/a");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Screens.launch(next);
        // The browser screen's view is located by type, so findBrowser walks its decor tree.
        BrowserView view = findBrowser(page.getWindow().getDecorView());
        assertEquals("http://example.com/a", shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
    }

    /**
     * Depth-first over the tree; returns the first BrowserView met, or null when there is none.
     */
    private static BrowserView findBrowser(View v) {
        if (v instanceof BrowserView) {
            return (BrowserView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                BrowserView found = findBrowser(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pullToRefreshReloadsOnlyWhenOnline() {
        SmartRefreshLayout refresh = fragment.getView().findViewById(R.id.sl_browser_refresh);
        // Online by default, so one refresh call gives exactly one reload.
        fragment.onRefresh(refresh);
        assertEquals(1, web().getReloadInvocations());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the refresh skip the reload: the count stays 1 and the
        // network hint is toasted.
        shadowOf(cm).setActiveNetworkInfo(null);
        fragment.onRefresh(refresh);
        Screens.settle(10);
        assertEquals(1, web().getReloadInvocations());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_network_hint), ShadowToast.getTextOfLatestToast());
        // A pull made offline ends without a page load.
        refresh.autoRefresh();
        // After 2000 the layout is back at None, so an offline pull does not leave the refresh
        // running.
        Screens.settle(2000);
        assertEquals(RefreshState.None, refresh.getState());
    }
}
