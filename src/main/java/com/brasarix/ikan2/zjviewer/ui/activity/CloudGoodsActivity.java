/*
 * Lists the cloud storage plans on offer for one device and sends the chosen one to payment. The
 * Data from the intent holds the categories. The two category buttons pick entry 0 or 1 of that
 * list, and the three duration buttons pick that category's 3-, 7- or 30-day list. Each change
 * sets commodityItemList and then posts a message to a main-thread handler, which resets the
 * selection and gives the list to the adapter. Confirm opens CloudPayActivity with the selected
 * plan and the device id.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.cloud.Classify;
import com.brasarix.ikan2.zjviewer.bean.cloud.CommodityItem;
import com.brasarix.ikan2.zjviewer.bean.cloud.Data;
import com.brasarix.ikan2.zjviewer.ui.adapter.CloudGoodsAdapter;

import java.util.ArrayList;
import java.util.List;

public class CloudGoodsActivity extends AppActivity {

    private Button btnAllDay;
    private Button btnEvent;
    private Button btn3Day;
    private Button btn7Day;
    private Button btn30Day;
    private Button btnConfirm;

    /**
     * Categories from the intent's Data: index 0 backs btnAllDay and index 1 backs btnEvent.
     */
    private List<Classify> classifyList = new ArrayList<>();
    /**
     * Plan list now on display; each button sets it first and then posts message 2 so the handler
     * pushes it into the adapter.
     */
    private List<CommodityItem> commodityItemList = new ArrayList<>();
    private CloudGoodsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Category whose 3-, 7- or 30-day list the duration buttons pick from; getCloudItem sets it to
     * the first category.
     */
    private Classify currentClassify;

    public static void start(Context context, Data data, String deviceId) {
        Intent intent = new Intent(context, CloudGoodsActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_goods_activity;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CloudGoodsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
        });

        btnAllDay = findViewById(R.id.btn_all_day);
        btnEvent = findViewById(R.id.btn_event);
        btn3Day = findViewById(R.id.btn_3_day);
        btn7Day = findViewById(R.id.btn_7_day);
        btn30Day = findViewById(R.id.btn_30_day);
        btnConfirm = findViewById(R.id.btn_confirm);

        setOnClickListener(btnAllDay, btnEvent, btn3Day, btn7Day, btn30Day, btnConfirm);
    }

    @Override
    protected void initData() {
        getCloudItem();
    }

    @Override
    public void onClick(View view) {

        if (view == btnConfirm) {
            // The handler resets selectPosition to 0 on each list change, so the first plan is
            // passed on unless another was picked since.
            CommodityItem item = adapter.getItem(adapter.selectPosition);
            CloudPayActivity.start(this, item, (String) getSerializable("deviceId"));
        } else if (view == btnAllDay) {
            btnAllDay.setBackgroundResource(R.drawable.yello_shape_radiu);
            btnEvent.setBackgroundResource(R.drawable.white_shape_radiu);
            // Switching category goes back to the new category's 3-day list; btnEvent requires at
            // least two categories.
            currentClassify = classifyList.get(0);
            click3Day();
            handler.sendEmptyMessage(2);
        } else if (view == btnEvent) {
            btnEvent.setBackgroundResource(R.drawable.yello_shape_radiu);
            btnAllDay.setBackgroundResource(R.drawable.white_shape_radiu);
            currentClassify = classifyList.get(1);
            click3Day();
            handler.sendEmptyMessage(2);
        } else if (view == btn3Day) {
            click3Day();
            handler.sendEmptyMessage(2);
        } else if (view == btn7Day) {
            btn7Day.setBackgroundResource(R.drawable.yello_shape_radiu);
            btn3Day.setBackgroundResource(R.drawable.white_shape_radiu);
            btn30Day.setBackgroundResource(R.drawable.white_shape_radiu);
            // Keeps the current category and swaps only the duration list, moving the
            // yello_shape_radiu highlight to this button.
            commodityItemList = currentClassify.getCommodityItem7();
            handler.sendEmptyMessage(2);
        } else if (view == btn30Day) {
            commodityItemList = currentClassify.getCommodityItem30();
            btn30Day.setBackgroundResource(R.drawable.yello_shape_radiu);
            btn7Day.setBackgroundResource(R.drawable.white_shape_radiu);
            btn3Day.setBackgroundResource(R.drawable.white_shape_radiu);
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Highlights the 3-day button and loads that list but posts nothing, so each caller sends
     * message 2 itself.
     */
    private void click3Day() {
        btn3Day.setBackgroundResource(R.drawable.yello_shape_radiu);
        btn7Day.setBackgroundResource(R.drawable.white_shape_radiu);
        btn30Day.setBackgroundResource(R.drawable.white_shape_radiu);
        commodityItemList = currentClassify.getCommodityItem3();
    }

    /**
     * Runs once from initData: picks the first category and its 3-day list, then sends that list
     * as message 1 in obj.
     */
    private void getCloudItem() {
        Data data = (Data) getSerializable("data");
        classifyList = data.getClassify();
        currentClassify = classifyList.get(0);
        commodityItemList = currentClassify.getCommodityItem3();
        Message message = Message.obtain();
        message.what = 1;
        message.obj = commodityItemList;
        handler.sendMessage(message);
    }

    /**
     * Bound to the main looper, so adapter updates run on the UI thread. Message 1 carries its
     * list in obj, while message 2 uses commodityItemList as already set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // A replaced list starts with its first plan selected.
            adapter.selectPosition = 0;
            if (what == 1) {
                commodityItemList = (List<CommodityItem>) msg.obj;
                // Message 1 uses setList when the adapter already holds items and setNewInstance
                // when it is empty, while message 2 always takes setNewInstance.
                if (adapter.getItemCount() != 0) {
                    adapter.setList(commodityItemList);
                } else {
                    adapter.setNewInstance(commodityItemList);
                }
            } else if (what == 2) {
                adapter.setNewInstance(commodityItemList);
            }

        }
    };
}
