/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the base popup,
 * shown in a Dialog window over the current activity. */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A popup: the layout of {@link #getImplLayoutId()} inflated into this view on the first
 * {@link #show()}, then {@link #onCreate()}; the view is shown in its own Dialog window, so it sits
 * on top of the activity, and {@link #dismiss()} closes that window.
 */
public abstract class BasePopupView extends FrameLayout {

    /** Back key closes the popup; set by XPopup.Builder. */
    public boolean dismissOnBackPressed = true;
    /** A tap outside the content closes the popup; set by XPopup.Builder. */
    public boolean dismissOnTouchOutside = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private boolean created;
    private boolean showing;
    private Runnable delayedDismiss;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    /** The layout inflated into the popup; 0 when the subclass builds its content in code. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout is inflated, before the popup first shows. */
    protected void onCreate() {
    }

    /** True for a popup that sits at the bottom of the screen across its full width. */
    boolean isBottom() {
        return false;
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            dialog.setOnKeyListener((d, keyCode, event) ->
                    keyCode == KeyEvent.KEYCODE_BACK && !dismissOnBackPressed);
            dialog.setOnDismissListener(d -> onDismissed());
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isBottom()) {
                window.setGravity(android.view.Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                int width = getResources().getDisplayMetrics().widthPixels * 85 / 100;
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        showing = true;
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        onDismissed();
    }

    /**
     * Dismisses after {@code delay} ms and then runs {@code runnable}; a popup dismissed earlier
     * drops both.
     */
    public void delayDismissWith(long delay, Runnable runnable) {
        if (delayedDismiss != null) {
            handler.removeCallbacks(delayedDismiss);
        }
        delayedDismiss = () -> {
            delayedDismiss = null;
            if (showing) {
                dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
        handler.postDelayed(delayedDismiss, delay);
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    private void onDismissed() {
        showing = false;
        if (delayedDismiss != null) {
            handler.removeCallbacks(delayedDismiss);
            delayedDismiss = null;
        }
    }
}
