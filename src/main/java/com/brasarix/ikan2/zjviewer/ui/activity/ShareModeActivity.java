/*
 * Lets the user choose how to share a device. It keeps the device passed in the intent and
 * forwards it unchanged to either the QR-code share screen or the account share screen, depending
 * on which text is tapped. It is not finished when either screen opens, so closing that screen
 * returns here.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;

public class ShareModeActivity extends AppActivity {

    private static final String DEVICE = "device";

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, ShareModeActivity.class);
        intent.putExtra(DEVICE, device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Device mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.share_mode_activity;
    }

    @Override
    protected void initView() {
        TextView tvShareByQrcode = findViewById(R.id.tv_share_by_qrcode);
        TextView tvShareByAccount = findViewById(R.id.tv_share_by_account);
        tvShareByQrcode.setOnClickListener(v -> {
            ShareByQrCodeActivity.start(this, mDevice);
        });
        tvShareByAccount.setOnClickListener(v -> {
            ShareByAccountActivity.start(this, mDevice);
        });
    }

    @Override
    protected void initData() {
        // Both click handlers read mDevice at tap time, so the device stored here is the one they
        // forward.
        mDevice = getSerializable(DEVICE);
    }
}
