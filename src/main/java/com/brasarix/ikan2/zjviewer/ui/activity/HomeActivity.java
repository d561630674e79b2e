/*
 * Hosts three fragments in a ViewPager, with a RecyclerView bottom navigation to switch between
 * them. start stores the fragment class to show. initData and onNewIntent turn that class into a
 * page index through the pager adapter, and switchFragment moves both the pager and the navigation
 * highlight. The current index is saved with the instance state and restored the same way. Two
 * back presses in a row close every activity.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.FragmentPagerAdapter;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.app.AppFragment;
import com.brasarix.ikan2.manager.ActivityManager;
import com.brasarix.ikan2.other.DoubleClickHelper;
import com.brasarix.ikan2.zjviewer.ui.adapter.NavigationAdapter;
import com.brasarix.ikan2.zjviewer.ui.fragment.MainFragment;
import com.brasarix.ikan2.zjviewer.ui.fragment.MsgFragment;
import com.brasarix.ikan2.zjviewer.ui.fragment.MyFragment;

public final class HomeActivity extends AppActivity
        implements NavigationAdapter.OnNavigationListener {

    private static final String INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex";
    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";

    /**
     * Opens on MainFragment by default.
     */
    public static void start(Context context) {
        start(context, MainFragment.class);
    }

    /**
     * The fragment class is passed rather than a position, and onNewIntent maps it to its page
     * index. The new-task flag is needed when the context is not an Activity.
     */
    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ViewPager mViewPager;
    private RecyclerView mNavigationView;

    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    private NavigationAdapter mNavigationAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.vp_home_pager);
        mNavigationView = findViewById(R.id.rv_home_navigation);
        mNavigationAdapter = new NavigationAdapter(this);
        // Navigation items are added in the same order as the fragments in initData, so each
        // position means the same page in both.
        mNavigationAdapter.addItem(new NavigationAdapter.MenuItem(getString(R.string.home_nav_index), ContextCompat.getDrawable(this, R.drawable.home_home_selector2)));
        mNavigationAdapter.addItem(new NavigationAdapter.MenuItem(getString(R.string.home_nav_message), ContextCompat.getDrawable(this, R.drawable.home_message_selector2)));
        mNavigationAdapter.addItem(new NavigationAdapter.MenuItem(getString(R.string.home_nav_me), ContextCompat.getDrawable(this, R.drawable.home_me_selector2)));
        mNavigationAdapter.setOnNavigationListener(this);
        mNavigationView.setAdapter(mNavigationAdapter);
    }

    @Override
    protected void initData() {
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.addFragment(MainFragment.newInstance());
        mPagerAdapter.addFragment(MsgFragment.newInstance());
        mPagerAdapter.addFragment(MyFragment.newInstance());
        mViewPager.setAdapter(mPagerAdapter);
        // Keep all three pages alive, so a tab keeps its content while another shows.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        // 按启动参数选中页面
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The index comes from the adapter's fragment list. switchFragment ignores -1 and any
        // index above 2, which leaves the current page.
        int fragmentIndex = mPagerAdapter.getFragmentIndex((Class<? extends AppFragment<?>>) getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS));
        switchFragment(fragmentIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page so onRestoreInstanceState can select it again, together with the
        // navigation highlight, after recreation.
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, mViewPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX));
    }

    /**
     * Only 0 to 2 are real pages. This path also sets the adapter's selected position, because the
     * change did not come from a tap on the navigation list.
     */
    private void switchFragment(int fragmentIndex) {
        if (fragmentIndex == -1) {
            return;
        }
        switch (fragmentIndex) {
            case 0:
            case 1:
            case 2:
                mViewPager.setCurrentItem(fragmentIndex);
                mNavigationAdapter.setSelectedPosition(fragmentIndex);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
                mViewPager.setCurrentItem(position);
                return true;
        }
        return false;
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.white);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the exit hint. A press that DoubleClickHelper reports as a
        // double click moves the task to the back and finishes all activities 300 ms later.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint);
            return;
        }

        moveTaskToBack(false);
        postDelayed(() -> ActivityManager.getInstance().finishAllActivities(), 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapters and the listener that initView set, so the views and
        // NavigationAdapter drop their links to this activity.
        mViewPager.setAdapter(null);
        mNavigationView.setAdapter(null);
        mNavigationAdapter.setOnNavigationListener(null);
    }
}
