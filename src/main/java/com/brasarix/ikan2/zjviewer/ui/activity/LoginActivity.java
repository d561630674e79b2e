/*
 * Takes an account name and password, pre-filled from the values passed to start, and logs in with
 * them through the camera SDK's user instance. Both fields are registered with InputTextManager,
 * with the submit button as its main view. On success the two values are stored with SpUtils under
 * the same keys, home opens and this screen finishes. On failure a toast shows the SDK's error
 * code.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.InputTextManager;
import com.brasarix.ikan2.manager.SpUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.hjq.widget.view.SubmitButton;

/**
 * Log-in screen: prefilled with the saved account, logs in through the camera SDK, then saves the
 * account under the SpUtils keys "name" and "password" that the other screens read and opens home.
 */
public final class LoginActivity extends AppActivity {

    /**
     * These strings serve both as intent extra keys and as SpUtils keys.
     */
    private static final String INTENT_KEY_IN_NAME = "name";
    private static final String INTENT_KEY_IN_PASSWORD = "password";

    private EditText mNameView;
    private EditText mPasswordView;
    private SubmitButton mCommitView;

    public static void start(Context context, String name, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(INTENT_KEY_IN_NAME, name);
        intent.putExtra(INTENT_KEY_IN_PASSWORD, password);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initView() {
        mNameView = findViewById(R.id.et_login_name);
        mPasswordView = findViewById(R.id.et_login_password);
        mCommitView = findViewById(R.id.btn_login_commit);
        // The submit button is the only view given a click listener, so onClick acts on it alone.
        setOnClickListener(mCommitView);
        InputTextManager.with(this)
                .addView(mNameView)
                .addView(mPasswordView)
                .setMain(mCommitView)
                .build();
    }

    @Override
    protected void initData() {
        // getString(String) reads back the extras that start put under these keys. A null value
        // leaves the field empty.
        mNameView.setText(getString(INTENT_KEY_IN_NAME));
        mPasswordView.setText(getString(INTENT_KEY_IN_PASSWORD));
    }

    @Override
    public void onClick(View view) {
        if (view == mCommitView) {
            // The name is trimmed but the password is not, so spaces in a password are kept and
            // stored exactly as they were used to log in.
            String name = mNameView.getText().toString().trim();
            String password = mPasswordView.getText().toString();
            ZJViewerSdk.getInstance().getUserInstance().login(name, password, new IResultCallback() {
                @Override
                public void onSuccess() {
                    // The values are saved only after a successful login, so a failed attempt
                    // never overwrites the stored account.
                    SpUtils.encode(INTENT_KEY_IN_NAME, name);
                    SpUtils.encode(INTENT_KEY_IN_PASSWORD, password);
                    HomeActivity.start(getContext());
                    // finish runs after home is started, so back from home does not return to this
                    // screen.
                    finish();
                }

                @Override
                public void onError(int code) {
                    toast("登录失败，错误码=" + code);
                }
            });
        }
    }
}
