/*
 * Gives each screen a title bar and status bar setup once its layout exists, plus a counted
 * waiting dialog. The title bar is found on demand by walking the content view, and the result is
 * cached. setTitle, setRightTitle and setRightIcon reuse that cache and do nothing when no bar
 * exists. The status bar config is also built once and reused. showDialog and hideDialog share a
 * counter, so nested callers keep the dialog up until every show is matched. onDestroy dismisses
 * the dialog whatever the count.
 */
package com.brasarix.ikan2.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;

/**
 * Base of the app's screens: after the layout is set, wires the first {@link TitleBar} of the
 * content view (left click finishes), applies the immersive status bar, and offers toasts, the
 * title bar texts and a waiting dialog.
 */
public abstract class AppActivity extends BaseActivity implements OnTitleBarListener {

    /**
     * Kept once a search finds a bar; while none is found, each getTitleBar call searches the
     * content view again.
     */
    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;
    private BaseDialog mDialog;
    /**
     * Number of showDialog calls not yet matched by hideDialog; never drops below zero.
     */
    private int mDialogCount;

    @Override
    protected void initLayout() {
        super.initLayout();
        // Resolving the bar here also fills the cache used later by the title setters.
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            // init applies the config from createStatusBarConfig; setTitleBar then lets the title
            // bar sit under the immersive status bar.
            getStatusBarConfig().init();
            if (titleBar != null) {
                ImmersionBar.setTitleBar(this, titleBar);
            }
        }
    }

    /** The first TitleBar in the content view, or null. */
    public TitleBar getTitleBar() {
        if (mTitleBar == null) {
            mTitleBar = findTitleBar(findViewById(Window.ID_ANDROID_CONTENT));
        }
        return mTitleBar;
    }

    /** Depth-first search for the first TitleBar under {@code view}. */
    static TitleBar findTitleBar(View view) {
        // Depth-first, children in index order: with one TitleBar nested inside child 0 and
        // another at child 2, the nested one in child 0 wins.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        // Built on first use only, so a later change in isStatusBarDarkFont's answer does not
        // reach the stored config.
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

    /** Sets the activity title and the title bar's title. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(title);
        }
    }

    public void setRightIcon(Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(drawable);
        }
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onRightClick(View view) {
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(@StringRes int id) {
        ToastUtils.show(id);
    }

    /** Shows the waiting dialog; calls nest, the dialog goes with the last {@link #hideDialog()}. */
    public void showDialog() {
        // A finishing or destroyed activity cannot show a window, so the call returns without
        // counting.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Two showDialog calls then one hideDialog leave the count at 1 and the dialog up; the
        // second hideDialog brings it to 0 and dismisses.
        mDialogCount++;
        if (mDialog == null) {
            // Created once per activity and reused; not cancelable, so the user cannot dismiss it
            // while the count is above zero.
            mDialog = new BaseDialog.Builder<>(this)
                    .setContentView(new ProgressBar(this))
                    .setCancelable(false)
                    .create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        // Extra hide calls stop at zero rather than going negative, so the next show still counts
        // from a clean start.
        if (mDialogCount > 0) {
            mDialogCount--;
        }
        if (mDialogCount == 0 && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive its activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
