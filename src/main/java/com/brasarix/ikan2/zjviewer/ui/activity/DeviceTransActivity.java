/*
 * Given a transfer link from a scanned QR code, moves a device into a new group of the signed-in
 * user. initView starts two alpha animations that restart each other in a loop until the confirm
 * button detaches their listeners and closes the screen. initData checks the link's host, creates
 * an empty group through the SDK, and on success transferDevice posts the group id and user token
 * to the link on a worker thread. The resulting message is shown in tvResult.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DeviceTransActivity extends AppActivity {

    /**
     * The url extra is the only input initData reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DeviceTransActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Button btnConfirm;
    private View vAnim;
    private TextView tvResult;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_trans;
    }

    @Override
    protected void initView() {
        btnConfirm = findViewById(R.id.btn_confirm);
        vAnim = findViewById(R.id.v_anim);
        tvResult = findViewById(R.id.tv_result);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.alpha_anim2);
        vAnim.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each animation starts the other when it ends, giving a continuous loop without a
                // repeat count.
                vAnim.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vAnim.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnConfirm.setOnClickListener(view -> {
            // Clearing both listeners keeps the loop from restarting the view while the screen
            // closes.
            anim.setAnimationListener(null);
            anim2.setAnimationListener(null);
            finish();
        });
    }

    private String url;
    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // The user token goes only to the web server that hands out transfer links.
        if (!Uri.parse(System.getProperty("ikan2.websvr", "https://websvr.vendor.example")).getHost().equals(Uri.parse(url).getHost())) {
            // The expected host comes from the system property ikan2.websvr or its built-in
            // default; on a mismatch the screen shows the invalid-code message before any token is
            // read or group is created.
            tvResult.setText("二维码无效");
            return;
        }
        // Read once on the UI thread and captured for the worker that sends it.
        String token = ZJViewerSdk.getInstance().getUserInstance().getUserToken();
        // 建组后把设备转移到新组
        ZJViewerSdk.getInstance().getGroupManagerInstance().createGroup("", null, new ICreateGroupCallback() {
            @Override
            public void onSuccess(String gid,String gtoken) {
                // Only the new group id is passed on; the group token is not used.
                Timber.e("createGroup： gid:%s", gid);
                transferDevice(url,gid,token);
            }

            @Override
            public void onError(int error) {
                Timber.e("createGroup： onError");
                // The SDK error code is appended to the failure text.
                tvResult.setText("转移失败，请重试" + error);
            }
        });
    }

    private void transferDevice(String url, String gid, String token) {
        // The callable performs the whole request; a JSON or IO failure becomes the message text
        // instead of an exception, so task.get normally yields a string.
        FutureTask<String> task = new FutureTask<>(() -> {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            JSONObject json = new JSONObject();
            try {
                json.put("gid", gid);
                json.put("utoken", token);
                // The body is a JSON object with the keys "gid" and "utoken".
                RequestBody body = RequestBody.create(mediaType, json.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .build();
                // A blocking call, which is why it runs on the worker and not the UI thread; the
                // whole response body is then read as a string.
                Response response = client.newCall(request).execute();
                JSONObject ret = new JSONObject(response.body().string());
                Timber.e("result::::%s", ret);
                String code = ret.getString("code");
                // The code is mapped to a message and then appended, so 2202 gives the
                // expired-code text followed by "2202", while an unlisted code shows the server's
                // desc followed by the code.
                return switch (code) {
                    case "1121" -> "设备不存在";
                    case "2201" -> "分享失败";
                    case "2202" -> "二维码失效，请重试";
                    case "2203", "4002" -> "转移失败，请重试";
                    default -> ret.getString("desc");
                } + code;
            } catch (JSONException | IOException e) {
                return e.toString();
            }
        });
        // The answer is awaited on the worker, not on the UI thread, and shown from there.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.execute(() -> {
            try {
                String msg = task.get();
                // post hands the text back to the UI thread for setText.
                post(() -> tvResult.setText(msg));
            } catch (ExecutionException | InterruptedException e) {
                // Any failure while waiting is rethrown unchecked on the worker thread.
                throw new RuntimeException(e);
            }
        });
        // Lets both queued tasks finish, then ends the thread; no new task can be submitted
        // afterwards.
        executor.shutdown();
    }
}
