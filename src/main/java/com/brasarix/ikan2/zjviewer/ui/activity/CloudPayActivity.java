/*
 * Shows the order summary for one cloud plan and runs its payment. initData fills in the plan
 * name, the service period, the price with its currency symbol and no discount. Confirm starts a
 * thread that posts an order with the device id, user id and plan poid to the ikan2.websvr host.
 * It then passes the returned order string to PayHelper.alipay. A successful payment is reported
 * through PayHelper.paidOrder, and every outcome opens CloudPayResultActivity with the success
 * flag, order number and price.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.cloud.CommodityItem;
import com.brasarix.ikan2.zjviewer.utils.DateUtil;
import com.brasarix.ikan2.zjviewer.utils.PayHelper;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CloudPayActivity extends AppActivity {

    private static final String TAG = CloudPayActivity.class.getSimpleName();
    private SettingBar sbOrder;
    private SettingBar sbServiceTime;
    private SettingBar sbPrice;
    private SettingBar sbDiscount;
    private Button btnConfirm;
    private TextView tvPrice;
    private TextView tvType3;
    /**
     * Plan read from the intent in initData; the confirm thread takes its poid from here.
     */
    private CommodityItem item;

    public static void start(Context context, CommodityItem item, String deviceId) {
        Intent intent = new Intent(context, CloudPayActivity.class);
        intent.putExtra("commodityItem", item);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_pay_activity;
    }

    @Override
    protected void initView() {
        sbOrder = findViewById(R.id.sb_order);
        sbServiceTime = findViewById(R.id.sb_service_time);
        sbPrice = findViewById(R.id.sb_price);
        sbDiscount = findViewById(R.id.sb_discount);
        tvPrice = findViewById(R.id.current_symbol);
        tvType3 = findViewById(R.id.type3);
        btnConfirm = findViewById(R.id.btn_confirm);

        setOnClickListener(btnConfirm);
    }

    @Override
    protected void initData() {
        item = (CommodityItem) getSerializable("commodityItem");
        sbOrder.setRightText(item.getName());
        // The period runs from DateUtil.getDay() to the date that DateUtil.calculateByMonth gives
        // for now and the plan's getNumber().
        sbServiceTime.setRightText(DateUtil.getDay() + " - " + DateUtil.dateToStr(DateUtil.calculateByMonth(new Date(), item.getNumber())));
        sbPrice.setRightText(item.getCurrency_symbol() + item.getPrice());
        sbDiscount.setRightText(getString(R.string.nothing));
        tvPrice.setText(item.getCurrency_symbol() + item.getPrice());
        tvType3.setText(item.getTag().getType3());
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            // OkHttp's execute blocks, and Android forbids network calls on the main thread, so
            // the order runs on a new thread. The device id comes from the extras that start
            // filled.
            new Thread(() -> sendRequestOrder(item, ZJViewerSdk.getInstance().getUserInstance().getUserId(), (String) getSerializable("deviceId"))).start();
        }
    }

    private void sendRequestOrder(CommodityItem item, String userId, String did) {
        MediaType jsonType = MediaType.parse("application/json");
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // Body fields are the device id, the signed-in user id, the plan's poid, alipay as the
        // platform and APP as the trade type.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("app_id", "YOUR_APP_ID");
            paramsJson.put("company_id", "YOUR_COMPANY_ID");
            paramsJson.put("did", did);
            paramsJson.put("language", "1");
            paramsJson.put("platform", "alipay");

            paramsJson.put("poid", item.getPoid());
            paramsJson.put("trade_type", "APP");
            paramsJson.put("uid", userId);
            RequestBody body = RequestBody.create(jsonType, paramsJson.toString());
            Request request = new Request.Builder()
                    .url(System.getProperty("ikan2.websvr", "https://websvr.smartcloudcon.com") + "/order/suborder")
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // Blocks until the server answers. A body that is not JSON, or lacks data or any of
            // its three fields, throws JSONException, which the catch below handles.
            Response response = client.newCall(request).execute();
            String responseData = response.body().string();
            JSONObject json1 = new JSONObject(responseData);
            JSONObject json2 = json1.getJSONObject("data");
            // packageValue is the order string for PayHelper.alipay. orderno and ofmoney go on to
            // the result page, which divides ofmoney by 100 for display, so 1990 shows as 19.90.
            String orderInfo = json2.getString("packageValue");
            String orderNo = json2.getString("orderno");
            String price = json2.getString("ofmoney");
            PayHelper.alipay(this, orderInfo, new PayHelper.OnPayResultListener() {
                @Override
                public void onSuccess() {
                    // After a successful payment the order is reported with paidOrder. Either
                    // outcome opens the result page, whose start also finishes this activity.
                    PayHelper.paidOrder(orderNo, "", "alipay", new PayHelper.OnPayResultListener() {
                        @Override
                        public void onSuccess() {
                            Timber.tag(TAG).e("paidOrder onSuccess");
                            CloudPayResultActivity.start(CloudPayActivity.this, true, orderNo, price);
                        }

                        @Override
                        public void onFailure(Map<String, String> result) {
                            Timber.tag(TAG).e("paidOrder onFailure");
                            CloudPayResultActivity.start(CloudPayActivity.this, false, orderNo, price);
                        }
                    });
                }

                @Override
                public void onFailure(Map<String, String> result) {
                    // The failure opens the result page first, then the memo entry of the result
                    // map is shown as a toast.
                    CloudPayResultActivity.start(CloudPayActivity.this, false, orderNo, price);

                    Timber.tag(TAG).e("alipay onFailure");
                    toast(result.get("memo"));
                }
            });
        } catch (JSONException | IOException e) {
            // JSON and network errors end the order with a toast; the worker thread must not throw.
            Timber.tag(TAG).e(e);
            toast("下单失败");
        }
    }

}
