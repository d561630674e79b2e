/*
 * Shows the cloud storage plans for one device together with that device's current service expiry,
 * and leads the user on to a full plan list or to payment. initData starts two background requests
 * on the thread pool: getCloudItem loads the plans and getDeviceInfo loads the device name and
 * service info. Each posts its parsed reply to the main-looper handler, with what 1 for the first
 * plan category and what 2 for device info, so every view update happens on the main thread. The
 * replies can arrive in either order. serviceDuration and the adapter's selected position are the
 * shared state that lets whichever reply arrives second redraw the selected plan's period.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.ThreadPoolManager;
import com.brasarix.ikan2.zjviewer.bean.cloud.Classify;
import com.brasarix.ikan2.zjviewer.bean.cloud.CloudGoodBean;
import com.brasarix.ikan2.zjviewer.bean.cloud.CommodityItem;
import com.brasarix.ikan2.zjviewer.bean.cloud.Data;
import com.brasarix.ikan2.zjviewer.ui.adapter.CloudGoodsAdapter;
import com.brasarix.ikan2.zjviewer.utils.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudServiceActivity extends AppActivity {

    private RecyclerView recyclerView;
    /**
     * Stays null until a device info reply lists an active service. setServiceInfo reads it at
     * call time, and that reply shows the selected plan's period again.
     */
    private String serviceDuration; // 当前服务到期日期
    private TextView tvServiceTime, tvSymbol, tvPrice, tvType3, tvDeviceName, tvDeviceInfo;
    private CloudGoodsAdapter adapter;
    /**
     * Holds the whole plan payload from the last plans reply with code "1000". It is written on
     * the pool thread and passed on by the btn_more click, and it stays null until such a reply
     * arrives.
     */
    private Data data;

    private String deviceId;
    private String uid;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever pool thread sent
     * the message.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Classify classify = (Classify) msg.obj;
                List<CommodityItem> commodityItem3 = classify.getCommodityItem3();
                // 默认选择第一个
                setServiceInfo(commodityItem3.get(0));
                // Checked before setNewInstance fills the list, so the two buttons are made
                // visible only when the list held no plans, as on the first reply.
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
                }
                adapter.setNewInstance(commodityItem3);
            } else if (msg.what == 2) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                // In the device info reply, BODY carries DeviceName and an Info array whose first
                // entry, if any, holds the active service's Overtime.
                JSONObject body = jsonObject.getJSONObject("BODY");
                tvDeviceName.setText(body.getString("DeviceName"));
                // 获取服务到期时间
                JSONArray infoList = body.getJSONArray("Info");
                if (infoList.isEmpty()) {
                    tvDeviceInfo.setText(getString(R.string.un_activate_service));
                } else {
                    TextView tvSuccess = findViewById(R.id.tv_success);
                    tvSuccess.setVisibility(View.VISIBLE);
                    tvSuccess.setText(getString(R.string.in_user));
                    JSONObject serviceInfo = infoList.getJSONObject(0);
                    String overtime = serviceInfo.getString("Overtime");
                    // Only the text before the first space is kept as the expiry. setServiceInfo
                    // later parses it back with DateUtil.strToDate, so both must agree on that
                    // format.
                    String[] split = overtime.split(" ");
                    serviceDuration = split[0];
                    tvDeviceInfo.setText(String.format(getString(R.string.expire_time), split[0]));
                    // The plans may have answered first: their period then started from today.
                    if (adapter.getItemCount() != 0) {
                        setServiceInfo(adapter.getItem(adapter.selectPosition));
                    }
                }
            }
        }
    };

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, CloudServiceActivity.class);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_service_activity;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        tvServiceTime = findViewById(R.id.tv_service_time);
        tvSymbol = findViewById(R.id.current_symbol);
        tvPrice = findViewById(R.id.price);
        tvType3 = findViewById(R.id.type3);
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvDeviceInfo = findViewById(R.id.tv_device_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CloudGoodsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The lambda's adapter parameter shadows the field, and the clicked plan is shown in
            // the summary views.
            setServiceInfo((CommodityItem) adapter.getData().get(position));
        });
        setOnClickListener(R.id.btn_more, R.id.btn_confirm);
    }

    /**
     * 设置服务信息
     *
     * @param item Item
     */
    private void setServiceInfo(CommodityItem item) {
        tvPrice.setText(item.getPrice());
        tvSymbol.setText(item.getCurrency_symbol());
        // 服务到期时间
        String serviceDate;
        // With no known expiry the period runs from today; otherwise it continues from the current
        // expiry. In both cases the end is the start plus item.getNumber() months, so a plan whose
        // number is 12 ends twelve months after its start.
        if (serviceDuration == null) {
            serviceDate = DateUtil.getDay() + " - " + DateUtil.dateToStr(DateUtil.calculateByMonth(new Date(), item.getNumber()));
        } else {
            Date date = DateUtil.strToDate(serviceDuration);
            serviceDate = serviceDuration + " - " + DateUtil.dateToStr(DateUtil.calculateByMonth(date, item.getNumber()));
        }
        tvServiceTime.setText(String.format(getString(R.string.service_time), serviceDate));
        tvType3.setText(item.getTag().getType3());
    }

    @Override
    protected void initData() {
        // Read from the deviceId extra put by start. Both requests send it, so it is set before
        // they are launched.
        deviceId = (String) getSerializable("deviceId");
        // The signed-in user's id from the SDK, sent with both requests as uid or UID.
        uid = ZJViewerSdk.getInstance().getUserInstance().getUserId();
        // 获取云存储商品信息
        getCloudItem();
        // 获取服务到期时间
        getDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_more) {
            CloudGoodsActivity.start(this, data, deviceId);
        } else if (viewId == R.id.btn_confirm) {
            // Pays for the plan at the adapter's selectPosition and passes the device id on.
            CloudPayActivity.start(this, adapter.getItem(adapter.selectPosition), deviceId);
        }
    }


    private void getCloudItem() {
        // A new OkHttpClient is built for each call, and the GET blocks the pool thread until the
        // server answers.
        ThreadPoolManager.getInstance().execute(() -> {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            // The ikan2.websvr system property can override the base address. The language and
            // code query values are fixed.
            Request request = new Request.Builder()
                    .url(System.getProperty("ikan2.websvr", "https://websvr.smartcloudcon.com") + "/store/cloudgoods?language=" + 1 + "&did=" + deviceId + "&uid=" + uid + "&code=" + "ProCN")
                    .addHeader("Content-Type", "application/json")
                    .get()
                    .build();
            try {
                Response response = client.newCall(request).execute();
                String string = response.body().string();
                CloudGoodBean bean = JSONObject.parseObject(string, CloudGoodBean.class);
                // Any other code leaves data and the list untouched, and an IOException is only
                // printed, so the screen keeps its initial state.
                if (bean.getCode().equals("1000")) {
                    data = bean.getData();
                    // Only the first category is shown here, and its commodityItem3 list becomes
                    // the plan list.
                    Classify classify = bean.getData().getClassify().get(0);
                    Message message = Message.obtain();
                    message.obj = classify;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void getDeviceInfo() {
        ThreadPoolManager.getInstance().execute(() -> {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            // The request JSON is {"SEQID": "", "BODY": {Language, UID, DID, Region}}, with
            // Language and Region fixed at "1".
            JSONObject requestMsg = new JSONObject();
            requestMsg.put("SEQID", "");
            JSONObject body = new JSONObject();
            body.put("Language", "1");
            body.put("UID", uid);
            body.put("DID", deviceId);
            body.put("Region", "1");
            requestMsg.put("BODY", body);
            try {
                RequestBody requestBody = RequestBody.create(mediaType, requestMsg.toString());
                // Uses the same ikan2.websvr property key as getCloudItem, but with a different
                // default host.
                Request request = new Request.Builder()
                        .url(System.getProperty("ikan2.websvr", "https://svr.smartcloudcon.com") + "/carewebin/getdeviceinfo")
                        .method("POST", requestBody)
                        .addHeader("Content-Type", "application/json")
                        .build();
                Response response = client.newCall(request).execute();
                // The reply is posted whatever its content. Unlike getCloudItem, an IOException
                // here is rethrown unchecked on the pool thread.
                JSONObject responseMsg = JSONObject.parseObject(response.body().string());
                Message message = Message.obtain();
                message.what = 2;
                message.obj = responseMsg;
                handler.sendMessage(message);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
