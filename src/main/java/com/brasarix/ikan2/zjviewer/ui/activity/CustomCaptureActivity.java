/*
 * A QR code scanning screen built on the zxing CaptureActivity, with its own layout, an immersive
 * status bar with dark icons, a white navigation bar, and a title bar whose left button closes the
 * screen.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.brasarix.ikan2.R;
import com.king.zxing.CaptureActivity;

public class CustomCaptureActivity extends CaptureActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .autoDarkModeEnable(true, 0.2f)
                .init();
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Pads the title bar so it sits below the status bar drawn over the content.
        ImmersionBar.setTitleBar(this,titleBar);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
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
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_capture_activity;
    }

}
