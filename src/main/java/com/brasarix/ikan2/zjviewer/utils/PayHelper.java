package com.brasarix.ikan2.zjviewer.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paying a cloud-storage order: Alipay with the server's order string, WeChat pay with the
 * server's prepay fields, and the check with the server that an order was paid. Results reach the
 * listener on the main thread.
 */
public final class PayHelper {

    /** Alipay's code for a paid order. */
    private static final String ALIPAY_PAID = "9000";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PayHelper() {
    }

    public interface OnPayResultListener {
        void onSuccess();

        /** result holds at least "memo", the reason shown to the user. */
        void onFailure(Map<String, String> result);
    }

    /** Pays the order string with Alipay, off the main thread; "9000" counts as paid. */
    public static void alipay(Activity activity, String orderInfo, OnPayResultListener listener) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            MAIN.post(() -> {
                if (ALIPAY_PAID.equals(result.get("resultStatus"))) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(result);
                }
            });
        }).start();
    }

    /**
     * Asks the server whether the order was paid on this platform (receipt: the store's proof,
     * empty for Alipay); only its code "1000" counts as paid.
     */
    public static void paidOrder(String orderNo, String receipt, String platform, OnPayResultListener listener) {
        new Thread(() -> {
            Map<String, String> result = new HashMap<>();
            try {
                JSONObject json = new JSONObject();
                json.put("orderno", orderNo);
                json.put("receipt", receipt);
                json.put("platform", platform);
                Request request = new Request.Builder()
                        .url(System.getProperty("ikan2.websvr", "https://websvr.smartcloudcon.com") + "/order/paidorder")
                        .post(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                        .build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    JSONObject reply = new JSONObject(response.body().string());
                    result.put("code", reply.optString("code"));
                    result.put("memo", reply.optString("desc"));
                }
            } catch (JSONException | IOException e) {
                result.put("memo", e.toString());
            }
            MAIN.post(() -> {
                if ("1000".equals(result.get("code"))) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(result);
                }
            });
        }).start();
    }

    /** Hands the prepay order to the WeChat app, which answers through WXPayEntryActivity. */
    public static void wechatPay(IWXAPI api, String appId, String partnerId, String prepayId,
                                 String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }
}
