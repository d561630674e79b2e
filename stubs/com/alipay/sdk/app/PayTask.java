/* Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves: billing is not rebuilt, so every payment answers unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay's pay step for an order string handed out by the server. No Alipay app or account is
 * reachable here, so the answer is always "not paid" (resultStatus other than "9000") with the
 * reason in "memo". Called off the main thread, as the real one must be.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order: here it never is; an empty order string is refused as malformed. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        result.put("resultStatus", empty ? "4001" : "4000");
        result.put("memo", empty ? "订单参数错误" : "未能连接支付宝，订单未支付");
        result.put("result", "");
        return result;
    }
}
