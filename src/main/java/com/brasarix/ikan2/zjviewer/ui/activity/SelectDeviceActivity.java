/*
 * Lets the user tick devices from a list and previews the first four selections before moving on
 * to naming a group. initData fills the adapter from DeviceList. The adapter's own listener
 * toggles each tapped device's ID in deviceIdList, and after every toggle updateUi redraws the
 * title count and the four preview images. The right title button passes the selected IDs to
 * SetGroupNameActivity.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.DeviceList;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.ui.adapter.DeviceGroupAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectDeviceActivity extends AppActivity {
    private static final String TAG = "SelectDeviceActivity";

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private DeviceGroupAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Selected IDs in tap order; it is created as an ArrayList so onRightClick can cast and pass
     * it, and it has no upper bound even though only four previews exist.
     */
    private List<String> deviceIdList;

    public static void start(Context context) {
        Intent intent = new Intent(context, SelectDeviceActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_device;
    }

    @Override
    protected void initView() {
        imageView1 = findViewById(R.id.img_1);
        imageView2 = findViewById(R.id.img_2);
        imageView3 = findViewById(R.id.img_3);
        imageView4 = findViewById(R.id.img_4);
        deviceIdList = new ArrayList<>(4);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceGroupAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.local_list_empty);
        // The row click listener does nothing; selection is handled through the adapter's
        // setListener callback below.
        adapter.setOnItemClickListener((adapter, view, position) -> {

        });
        adapter.setListener((adapter, view, position) -> {
            String deviceId = this.adapter.getItem(position).getDeviceId();
            // Tapping an already selected device removes it, so a second tap undoes the first.
            if (!deviceIdList.contains(deviceId)) {
                deviceIdList.add(deviceId);
            } else {
                deviceIdList.remove(deviceId);
            }
            Timber.tag(TAG).e("setListener %s....", deviceIdList);
            updateUi();

        });

    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // Nothing happens with an empty selection; SetGroupNameActivity keeps only the first four
        // IDs.
        if (deviceIdList.size() > 0) {
            SetGroupNameActivity.start(getContext(), (ArrayList<String>) deviceIdList);

        }
    }

    /**
     * With 2 selected, slots 3 and 4 are cleared and slots 1 and 2 load snapshots; with 6
     * selected, all four slots load the first four IDs while the title shows 6.
     */
    private void updateUi() {
        int size = this.deviceIdList.size();
        setRightTitle("下一步(" + size + ")");
        ImageView[] imageViews = {imageView1, imageView2, imageView3, imageView4};
        int count = 4;

        for (int i = 0; i < count; i++) {
            if (i >= size) {
                clearImage(imageViews[i]);
            }

        }
        for (int i = 0; i < size && i < count; i++) {
            loadImage((String) deviceIdList.toArray()[i], imageViews[i]);
        }
    }

    private void loadImage(String deviceId, ImageView img) {
        // The snapshot arrives asynchronously; Glide decodes the returned bytes into the slot, and
        // an error leaves the slot as it was.
        ZJViewerSdk.getInstance().newImageInstance(deviceId).getLiveStreamImage(PictureTypeEnum.NORMAL, new ILiveImageCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                Glide.with(getContext()).load(bytes).into(img);
            }

            @Override
            public void onError(int errorCode) {

            }
        });

    }

    private void clearImage(ImageView img) {
        Glide.with(getContext()).clear(img);

    }

    @Override
    protected void initData() {
        DeviceList deviceList = new DeviceList();
        List<Device> devices = deviceList.getDeviceList();
        Timber.tag(TAG).e("%s", devices);
        // setNewInstance is used on the first fill and setList when rows already exist.
        if (adapter.getItemCount() == 0) {
            adapter.setNewInstance(devices);
        } else {
            adapter.setList(devices);
        }


    }
}
