/*
 * Entry screen that decides where the app goes first. On first run it waits 500 ms, then shows a
 * privacy popup that back and outside taps cannot dismiss. Accepting opens login, records the flag
 * and closes the splash; declining only closes it. Later runs read the SDK login state and, after
 * 1500 ms, open the home screen or login, then finish. Back is ignored, so the delayed navigation
 * cannot be skipped.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.content.Intent;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.SpUtils;
import com.brasarix.ikan2.zjviewer.ui.popup.PrivacyPolicyPopup;
import com.lxj.xpopup.XPopup;

public final class SplashActivity extends AppActivity {

    private boolean mIsLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The popup path runs until the "hasShowedPolicy" flag has been stored as true.
        if (!SpUtils.decodeBoolean("hasShowedPolicy")) {
            postDelayed(() -> {
                new XPopup.Builder(getContext())
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(new PrivacyPolicyPopup(getContext(), new PrivacyPolicyPopup.OnBtnClickListener() {
                            @Override
                            public void onYesClick() {
                                gotoLogin();
                                // The flag is written only on acceptance, so declining shows the
                                // popup again on the next launch.
                                SpUtils.encode("hasShowedPolicy", true);
                                finish();
                            }

                            @Override
                            public void onNoClick() {
                                finish();
                            }
                        }))
                        .show();
            }, 500);
        } else {
            // The login state is read now, before the delay, and the delayed task uses that stored
            // value.
            mIsLogin = ZJViewerSdk.getInstance().getUserInstance().isLogin();
            postDelayed(() -> {
                if (mIsLogin) {
                    HomeActivity.start(getContext());
                } else {
                    gotoLogin();
                }
                finish();
            }, 1500);
        }
    }

    final void gotoLogin() {
        // Login is prefilled with the values stored under "name" and "password".
        LoginActivity.start(this, SpUtils.decodeString("name"), SpUtils.decodeString("password"));
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    protected void initActivity() {
        // 如果当前 Activity 不是任务的根 Activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // 如果当前 Activity 是通过桌面图标启动进入的
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(intent.getAction())) {
                // 结束当前重复的 Activity 实例
                finish();
                return;
            }
        }
        // The early return above means a duplicate launcher instance finishes without running the
        // base class initActivity.
        super.initActivity();
    }

    @Override
    @Deprecated
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽 back 键
    }
}
