/*
 * Fetches the current user's orders from a web service on a ThreadPoolManager worker and shows
 * them through the nested OrderAdapter. The base URL comes from the system property ikan2.websvr,
 * with a default, and the user id comes from the SDK. The worker parses the reply with fastjson2.
 * It keeps the objects in the data array when the code is "1000" and otherwise takes the desc text
 * as the error, and network or parse failures also become the error text. post then hands the
 * results to the UI thread, which replaces the rows, shows the no-order label when the list is
 * empty and toasts any error.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.ThreadPoolManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The account's cloud-storage orders, newest first, as the web server lists them: plan, order
 * number, price, paid or not, time.
 */
public class OrderActivity extends AppActivity {

    private OrderAdapter adapter;
    private TextView tvNoOrder;

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.order_activity;
    }

    @Override
    protected void initView() {
        tvNoOrder = findViewById(R.id.tv_no_order);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The user id is read on the calling thread before the task is queued, and the lambda
        // captures it.
        String uid = ZJViewerSdk.getInstance().getUserInstance().getUserId();
        ThreadPoolManager.getInstance().execute(() -> {
            Request request = new Request.Builder()
                    .url(System.getProperty("ikan2.websvr", "https://websvr.smartcloudcon.com") + "/order/orderlist?uid=" + uid)
                    .get()
                    .build();
            List<JSONObject> orders = new ArrayList<>();
            String error = null;
            // try-with-resources closes the response on every path, including a parse failure.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A missing body or text that is not JSON throws a RuntimeException, which the
                // catch below turns into the error text.
                JSONObject reply = JSONObject.parseObject(response.body().string());
                JSONArray data = reply.getJSONArray("data");
                // Success needs both code "1000" and a data array. Any other reply reports desc,
                // and when desc is absent the error stays null and no toast appears.
                if ("1000".equals(reply.getString("code")) && data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        orders.add(data.getJSONObject(i));
                    }
                } else {
                    error = reply.getString("desc");
                }
            } catch (IOException | RuntimeException e) {
                // The exception's toString becomes the toast text. orders stays empty, so the
                // no-order label shows.
                error = e.toString();
            }
            // error is assigned more than once, so the lambda needs this copy that is never
            // reassigned.
            String message = error;
            post(() -> {
                // setNewInstance replaces the rows with this list.
                adapter.setNewInstance(orders);
                tvNoOrder.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                if (message != null) {
                    toast(message);
                }
            });
        });
    }

    /** One row per order. */
    private static class OrderAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        OrderAdapter() {
            super(R.layout.order_item);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, JSONObject order) {
            holder.setText(R.id.tv_order_name, order.getString("name"));
            holder.setText(R.id.tv_order_no, order.getString("orderno"));
            // ofmoney is read as hundredths, so "1999" / 100f gives 19.99. Locale.US always prints
            // a dot as the decimal mark. A missing or non-numeric ofmoney makes Long.parseLong
            // throw.
            holder.setText(R.id.tv_order_price, String.valueOf(order.getString("currency_symbol"))
                    + String.format(Locale.US, "%.2f", Long.parseLong(order.getString("ofmoney")) / 100f));
            // getBooleanValue gives false when paid is absent, so such an order shows as unpaid.
            holder.setText(R.id.tv_order_state, order.getBooleanValue("paid") ? R.string.order_paid : R.string.order_unpaid);
            holder.setText(R.id.tv_order_time, order.getString("createtime"));
        }
    }
}
