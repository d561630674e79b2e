/*
 * Gives a fragment its own title bar and, when a subclass opts in, its own status bar setup.
 * onViewCreated finds the bar in the fragment's view and keeps it until onDestroyView. The title
 * setters do nothing while it is null. The status bar config is built on first resume and applied
 * again on every resume.
 */
package com.brasarix.ikan2.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * A fragment with its own {@link TitleBar} (the first one in its layout): wires its clicks, and
 * when {@link #isStatusBarEnabled()} applies the immersive status bar on each resume.
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> implements OnTitleBarListener {

    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Searches only this fragment's view, so a bar belonging to the host activity is never
        // picked up.
        mTitleBar = AppActivity.findTitleBar(view);
        if (mTitleBar != null) {
            mTitleBar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled() && mTitleBar != null) {
            ImmersionBar.setTitleBar(this, mTitleBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    /** Whether this fragment sets the status bar itself (off unless a subclass turns it on). */
    public boolean isStatusBarEnabled() {
        return false;
    }

    public boolean isStatusBarDarkFont() {
        // Takes the host activity's choice unless a subclass overrides it; needs the fragment to
        // be attached.
        return getAttachActivity().isStatusBarDarkFont();
    }

    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont())
                .autoDarkModeEnable(true, 0.2f);
    }

    @Nullable
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public void setTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    public void setRightIcon(Drawable drawable) {
        if (mTitleBar != null) {
            mTitleBar.setRightIcon(drawable);
        }
    }

    /**
     * Unlike the activity, a left click does nothing by default.
     */
    @Override
    public void onLeftClick(View view) {
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are cleared with the view: the config is rebuilt for the next view, and the setters
        // stop reaching a destroyed bar.
        mTitleBar = null;
        mImmersionBar = null;
    }
}
