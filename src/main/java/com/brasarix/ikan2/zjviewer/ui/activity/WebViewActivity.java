/*
 * Hosts a device's cloud-service web page and turns purchase messages that the page writes to the
 * console into server orders and in-app payment. initView builds the page URL from the user id, a
 * fixed app version, the device id and the SDK version, then loads it with JavaScript and DOM
 * storage on. One kind of console message sets methodId. A later message that parses as JSON into
 * an HYTPayBean starts sendRequestOrder on a new thread with that id. After payment is confirmed
 * through PayHelper, JSBridge reports success back to the page under the same id. Back presses
 * walk web history before closing.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.app.AppApplication;
import com.brasarix.ikan2.zjviewer.JSBridge;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.bean.HYTPayBean;
import com.brasarix.ikan2.zjviewer.utils.PayHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WebViewActivity extends AppActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * The same key is used by start to put the device in and by initView to read it out.
     */
    private static final String DEVICE = "device";
    private WebView webView;
    private Handler mHandler;
    private static final int SDK_PAY_FLAG = 200;
    /**
     * Set from console messages and read when an order starts, so the id message must arrive
     * before the JSON order message for it to apply.
     */
    private String methodId;
    private String userId;
    private String appVersion;
    private String deviceId;
    private String deviceSDKVersion;
    private Device device;
    private IWXAPI api;

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(DEVICE, device);
        // 给 Intent 设置标记
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        methodId = null;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG:
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_activity;
    }

    @Override
    protected void initView() {
        setTitle("云服务");
        Bundle bundle = getIntent().getExtras();
        // The device is read here rather than in initData because the URL below needs its id.
        device = (Device) bundle.get(DEVICE);
        userId = ZJViewerSdk.getInstance().getUserInstance().getUserId();
        appVersion = "1.0.0";
        deviceId = device.getDeviceId();
        deviceSDKVersion = ZJViewerSdk.getInstance().getSDKVersion();
        webView = findViewById(R.id.webview2);
        // 设置webview加载内容
        webView.setWebViewClient(new WebViewClient());
        WebSettings ws = webView.getSettings(); // 得到当前浏览器设置对象
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // For user u1, device d1 and SDK version v this gives base +
        // "/careProcloud/#/cloudService?language=1&uid=u1&appver=1.0.0&did=d1&devver=v&proType=0".
        // The parameters sit after #, so the page script reads them and they are not sent to the
        // server.
        String url = System.getProperty("ikan2.websvr", "https://websvr.vendor.example") + "/careProcloud/#/cloudService?language=1&uid=" + userId + "&appver=" +
                appVersion + "&did="  + deviceId + "&devver=" + deviceSDKVersion + "&proType=0";
        Timber.tag("webview url").e(url);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {

            //重写控制台信息
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                // Example: "x/jsbridge/buyCloudServiceByMoney/abc" splits into x, jsbridge,
                // buyCloudServiceByMoney and abc, and index 3 gives "abc".
                if(message.contains("buyCloudServiceByMoney") && message.contains("jsbridge")){
                    String[] split = message.split("/");
                    methodId = split[3];
                }
                // Every console message is also tried as JSON, independently of the check above.
                if(isJSONObjectString(message)){
                    try {
                        JSONObject jsonObject=new JSONObject(message);
                        HYTPayBean payBean = HYTPayBean.fromJson(jsonObject);
                        // 生成订单
                        if(payBean != null){
                            // The current id is copied so that a later console message changing
                            // methodId does not affect an order already started.
                            String finalMethodId = methodId;
                            new Thread(()->sendRequestOrder(payBean,finalMethodId)).start();
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Returning true marks the message handled, so WebView does not also log it.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alert, confirm and prompt are all cancelled and reported handled, so the page
                // never shows a dialog and confirm and prompt get the cancel result.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Runs on a worker thread because the HTTP call blocks. It posts the order to base +
     * "/order/suborder" and reads the payment fields from the reply's "data" object. It then
     * branches on the bean's platform string; any other value does nothing after the order is
     * created.
     */
    private void sendRequestOrder(HYTPayBean payBean,String methodId){
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", "YOUR_APP_ID");
            json.put("company_id", "YOUR_COMPANY_ID");
            json.put("did", payBean.getDid());
            json.put("language", "1");
            json.put("platform", payBean.getPlatform());
            json.put("poid", payBean.getPoid());
            json.put("trade_type", "APP");
            json.put("uid", userId);
            String url = System.getProperty("ikan2.websvr", "https://" + "websvr.vendor.example") + "/order/suborder";
            RequestBody body = RequestBody.create(mediaType, json.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            JSONObject jsonObject = new JSONObject(response.body().string());
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // The appid comes from the reply, and the app is registered with it before the install
            // check and the payment call that uses it.
            if(payBean.getPlatform().equals("weixin")){
                String appid = dataObject.getString("appid");
                api = AppApplication.getWXapi(this,appid);
                api.registerApp(appid);
                if(api.isWXAppInstalled()){
                    toast("暂未开通！");
                    String partnerid = dataObject.getString("partnerid");
                    String prepayid = dataObject.getString("prepayid");
                    String noncestr = dataObject.getString("noncestr");
                    String timeStamp = dataObject.getString("timestamp");
                    String sign = dataObject.getString("sign");
                    PayHelper.wechatPay(api,appid,partnerid,prepayid,noncestr,timeStamp,sign);
                }else{
                    toast("请先安装微信！");
                }

            }

            if(payBean.getPlatform().equals("alipay")){
                // packageValue is the string handed to PayHelper.alipay; orderno is kept to
                // confirm the payment afterwards.
                String orderString = dataObject.getString("packageValue");
                String orderNo = dataObject.getString("orderno");
                PayHelper.alipay(this, orderString, new PayHelper.OnPayResultListener() {
                    @Override
                    public void onSuccess() {
                        Timber.tag(TAG).e("alipay onSuccess");

                        // The page is told of success only after this second confirmation
                        // succeeds; a failure here is only logged.
                        PayHelper.paidOrder(orderNo, "", "alipay", new PayHelper.OnPayResultListener() {
                            @Override
                            public void onSuccess() {
                                Timber.tag(TAG).e("paidOrder onSuccess");
                                // A new bridge on the same WebView reports success under the
                                // methodId captured when the order began.
                                new JSBridge(webView, userId).postPaySuccess(methodId);
                            }

                            @Override
                            public void onFailure(Map<String, String> result) {
                                Timber.tag(TAG).e("paidOrder onFailure");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Map<String, String> memo) {
                        Timber.tag(TAG).e("alipay onFailure");
                        // On failure the user sees the "memo" entry of the result map.
                        toast(memo.get("memo"));
                    }
                });


            }

        } catch (JSONException | IOException e) {
            // This runs on its own thread: a failed order is told, not thrown.
            Timber.tag(TAG).e(e);
            toast("下单失败");
        }

    }

    /**
     * True only when the text parses as a JSON object: "{}" gives true, while "[1]" and "hello"
     * give false.
     */
    public static boolean isJSONObjectString(String content){
        try{
            new JSONObject(content);
        }catch(JSONException e){
            return false;
        }
        return true;
    }

    public static boolean isUrl(String url) {
        boolean isUrl;
        try {
            new URL(url);
            isUrl = true;
        } catch (MalformedURLException malformedURLException) {
            isUrl = false;
        }
        return isUrl;
    }

    @Override
    public void onLeftClick(View v) {
        // The title-bar back button steps back through web history first and closes the screen
        // only when none is left.
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history, the key is consumed after going back; otherwise the activity is
        // finished and the key still reaches super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
