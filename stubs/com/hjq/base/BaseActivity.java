/* Stand-in for the base module of the hjq Android template (com.hjq.base), which was never published: the activity base the app's screens build on. */
package com.hjq.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

/**
 * Activity base: sets the layout from {@link #getLayoutId()} and then runs {@link #initView()} and
 * {@link #initData()} in onCreate; offers click wiring, intent-extra getters, posting on the main
 * thread (dropped when the activity is destroyed) and startActivityForResult with a callback.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Receives the result of an activity started with {@link #startActivityForResult(Intent, OnActivityCallback)}. */
    public interface OnActivityCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Request codes handed to callbacks: kept within the 16 bits FragmentActivity accepts. */
    private static int sNextRequestCode = 0x4000;

    private final SparseArray<OnActivityCallback> mActivityCallbacks = new SparseArray<>(1);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    /** Sets the content view when {@link #getLayoutId()} names a layout (0: none). */
    protected void initLayout() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    public BaseActivity getActivity() {
        return this;
    }

    /** Makes this activity the click listener of each view. */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** Makes this activity the click listener of each view found by id. */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Nullable
    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    public String getString(String name) {
        return getIntent().getStringExtra(name);
    }

    public int getInt(String name) {
        return getIntent().getIntExtra(name, 0);
    }

    public boolean getBoolean(String name) {
        return getIntent().getBooleanExtra(name, false);
    }

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String name) {
        return (S) getIntent().getSerializableExtra(name);
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    /** Starts the activity; its result goes to the callback instead of {@link #onActivityResult}. */
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        int requestCode = sNextRequestCode;
        sNextRequestCode = sNextRequestCode == 0xFFFF ? 0x4000 : sNextRequestCode + 1;
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        OnActivityCallback callback = mActivityCallbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        mActivityCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HANDLER.removeCallbacksAndMessages(this);
    }
}
