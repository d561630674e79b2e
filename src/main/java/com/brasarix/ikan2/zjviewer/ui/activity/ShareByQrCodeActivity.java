/*
 * Shows a QR code that another user can scan to join the device's share group. The SDK builds the
 * share content from the group id and group token of the device passed in the intent. That content
 * is encoded into a bitmap and shown in the image view. A code is requested once when data loads,
 * and the change button requests a new one; each result replaces the image, while a failure leaves
 * the old one and shows the error code.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IDeviceShareQRCallback;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.king.zxing.util.CodeUtils;

import timber.log.Timber;

public class ShareByQrCodeActivity extends AppActivity {

    /**
     * Intent extra key for the serialized Device, shared by start and initData.
     */
    private static final String DEVICE = "device";

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, ShareByQrCodeActivity.class);
        intent.putExtra(DEVICE, device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ImageView ivQrcode;
    private AppCompatButton btnChange;
    private Device mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.share_by_qr_code_activity;
    }

    @Override
    protected void initView() {
        ivQrcode = findViewById(R.id.iv_qrcode);
        btnChange = findViewById(R.id.btn_change);
        btnChange.setOnClickListener(v -> {
            //创建二维码
            createQRCode();
        });
    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
        // Runs only after mDevice is set, because createQRCode reads the group id and token from
        // it.
        createQRCode();
    }

    /**
     * 创建二维码
     */
    private void createQRCode() {
        ZJViewerSdk.getInstance().getUserInstance().createDeviceShareQR(
                mDevice.getGroupId(), mDevice.getGroupToken(), new IDeviceShareQRCallback() {
                    @Override
                    public void onError(int errorCode) {
                        toast("生成二维码失败，错误码=" + errorCode);
                    }

                    @Override
                    public void onSuccess(String qrContent) {
                        //SDK返回二维码值的接口
                        Timber.tag("QRCode").e(qrContent);

                        // Side length in pixels for the generated QR bitmap. It is a fixed pixel
                        // count, so the image view's scaling decides how large it looks on screen.
                        final int heightPix = 220;
                        Bitmap bitmap = CodeUtils.createQRCode(qrContent, heightPix);
                        ivQrcode.setImageBitmap(bitmap);
                    }
                }
        );
    }
}
