/*
 * Shows a QR code for sharing one device. The code is built from a link that a web service
 * returns. Both initData and the refresh button call refresh, which reads the user token on the
 * calling thread. On a worker thread it posts group id, device id and token through getQrString,
 * which blocks until the reply arrives. It then encodes the link into a 500x500 bitmap with ZXing
 * and hands it to Glide on the UI thread. The device comes from the "device" extra that start puts
 * in, and refresh needs it already read.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.util.ZJUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TransferDeviceActivity extends AppActivity {

    private static final String TAG = "TransferDeviceActivity";
    private Button btnRefresh;
    private ImageView ivQrImg;
    private String imgPath;
    private String deviceId;
    private Device device;

    /**
     * The Device travels as a serializable extra under "device", which initData reads back.
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so it is
     * added only in that case.
     */
    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, TransferDeviceActivity.class);
        intent.putExtra("device", device);
        // 给 Intent 设置标记
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        ivQrImg = findViewById(R.id.iv_change_qr_code);
        btnRefresh = findViewById(R.id.btn_refresh_qr_code);
        // Each tap repeats the whole request and encode, producing a fresh link from the server.
        btnRefresh.setOnClickListener(v->refresh());
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_device;
    }

    @Override
    protected void initData() {
        // refresh dereferences this at once, so the activity must be started with the extra
        // present.
        device = (Device) getIntent().getSerializableExtra("device");
        refresh();
    }

    private void refresh() {
        deviceId = device.getDeviceId();
        String groupId = device.getGroupId();
        // The token is read again on every refresh rather than cached, so each request carries the
        // current one.
        String userToken = ZJViewerSdk.getInstance().getUserInstance().getUserToken();
        // The link is fetched off the UI thread; the code shows once it arrives.
        new Thread(() -> {
            String qrCodeUrl = getQrString(groupId, deviceId, userToken);
            Timber.tag(TAG).e("https:%s", qrCodeUrl);
            // Null comes from a refused or failed request; the previous image, if any, stays on
            // screen.
            if (qrCodeUrl == null) {
                return;
            }
            // The suffix begins with & rather than ?, so it is appended as one more query
            // parameter after the returned link. No logo is passed, so addLogo is skipped.
            Bitmap srcQrCodeBmp = createQRCode(qrCodeUrl + "&flag=30", 500, 500, null);
            saveBitmap(srcQrCodeBmp);
            runOnUiThread(() -> {
                // The network round trip can outlast the activity, and Glide.with on a destroyed
                // activity throws, hence the check.
                if (!isDestroyed()) {
                    Glide.with(this).load(srcQrCodeBmp).into(ivQrImg);
                }
            });
        }).start();
    }

    private void saveBitmap(Bitmap bitmap){
    }

    /**
     * The callable runs on a new single-thread executor while futureTask.get() blocks the caller,
     * so this must not be called on the UI thread. It returns the link, or null after a toast.
     */
    private String getQrString(String groupId, String deviceId, String userToken) {
        Callable<String> callable = () -> {
            String result;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            JSONObject json = new JSONObject();
            JSONObject dataJson = new JSONObject();
            String shareType = "temp";
            // The system property ikan2.websvr overrides the base address; otherwise the default
            // is used. The full target is base + "/temp/group?language=<current language>".
            String domain = System.getProperty("ikan2.websvr", "https://websvr.vendor.example");
            String shareUrl = "/" + shareType + "/group?language=" + ZJUtil.getCurLanguage();
            Request request;
            try {
                dataJson.put("gid", groupId);
                dataJson.put("did", deviceId);
                dataJson.put("uToken", userToken);
                Timber.e("deviceId222：%s, groupId:%s", deviceId, groupId);
                RequestBody body = RequestBody.create(mediaType, dataJson.toString());
                request = new Request.Builder()
                        .url(domain + shareUrl)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .build();
                Response response = client.newCall(request).execute();
                JSONObject jsonObject = new JSONObject(response.body().string());
                String code = jsonObject.getString("code");
                // Only the code "1000" counts as success. The link is the "https" field of the
                // first element of "data"; an empty array throws JSONException, which ends in the
                // catch below.
                if (code.equals("1000")) {
                    JSONArray qrJsonArray = jsonObject.getJSONArray("data");
                    JSONObject qrJsonObj = qrJsonArray.getJSONObject(0);
                    result = qrJsonObj.getString("https");
                } else {
                    // The description and code are joined with no separator, so desc "busy" with
                    // code "2001" shows "busy2001".
                    String desc = jsonObject.getString("desc");
                    // A refusal is told, not turned into a code.
                    toast(desc + code);
                    result = null;
                }
            } catch (JSONException | IOException e) {
                toast(e.toString());
                result = null;
            }
            return result;
        };
        FutureTask<String> futureTask = new FutureTask<>(callable);
        String result;
        try {
            // A new executor is made on each call and shut down after the result arrives, which
            // lets its thread end.
            ExecutorService exeService = Executors.newSingleThreadExecutor();
            exeService.execute(futureTask);
            result = futureTask.get();
            exeService.shutdown();
        } catch (ExecutionException | InterruptedException e) {
            // Execution or interruption errors surface as an unchecked exception on the caller's
            // thread.
            throw new RuntimeException(e);
        }
        Timber.tag(TAG).e(result);
        return result;
    }

    /**
     * 创建二维码位图 (支持自定义配置和自定义样式)
     *
     * @param content 字符串内容
     * @param width 位图宽度, 要求 >=0 (单位:px)
     * @param height 位图高度, 要求 >=0 (单位:px)
     * @param logo 二维码中心的Logo图标(可以为null)
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
        try {
            if (null == content || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 生成二维码矩阵信息
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                bitmap = addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 向二维码添加Logo
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap addBitmap){
        if (qrBitmap == null) {
            return null;
        }
        if (addBitmap == null) {
            return qrBitmap;
        }
        int qrBmpWidth = qrBitmap.getWidth();
        int qrBmpHeight = qrBitmap.getHeight();
        int addBmpWidth = addBitmap.getWidth();
        int addBmpHeight = addBitmap.getHeight();
        if (qrBmpWidth == 0 ||qrBmpHeight == 0) {
            return null;
        }
        if (addBmpWidth == 0 ||addBmpHeight == 0) {
            return qrBitmap;
        }
        //缩放比例
        float scaleFactor = qrBmpWidth * 1.0f / 5 / addBmpWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrBmpWidth, qrBmpHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Scaling pivots on the centre, so a logo drawn at the centred offset in unscaled
            // units stays centred after scaling.
            canvas.scale(scaleFactor, scaleFactor, qrBmpWidth/2, qrBmpHeight/2);
            canvas.drawBitmap(addBitmap, (qrBmpWidth - addBmpWidth)/2, (qrBmpHeight - addBmpHeight)/2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

}
