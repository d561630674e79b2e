package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.zjviewer.bean.Device;

import java.util.HashSet;
import java.util.Set;

/**
 * Device list with live preview images and a check mark on each row that clicks toggle.
 */
public class DeviceGroupAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    public DeviceGroupAdapter() {
        super(R.layout.device_list_item);
    }

    public OnItemSelectListener listener;
    /** Ids of the checked devices, so a reused row shows its own device's check mark. */
    private final Set<String> checkedIds = new HashSet<>();

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Device device) {
        String deviceId = device.getDeviceId();
        holder.setText(R.id.tv_device_name,
                ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getDeviceName());
        holder.setText(R.id.tv_status,device.getCacheDevState() == 1?"在线":"离线");
        ImageView ivImage = holder.getView(R.id.iv_image);
        ivImage.setTag(deviceId);
        // The preview arrives asynchronously, and only lands while the row still shows this
        // device. On error the image view keeps whatever it showed before.
        ZJViewerSdk.getInstance().newImageInstance(deviceId).getLiveStreamImage(PictureTypeEnum.NORMAL, new ILiveImageCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                if (deviceId.equals(ivImage.getTag())) {
                    Glide.with(getContext()).load(bytes).into(ivImage);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
        ImageView ivSelected = holder.getView(R.id.iv_selected);
        // The tag holds the check state: 0 is unchecked and 1 is checked. Every bind sets it and
        // the mark from this device's state.
        boolean checked = checkedIds.contains(deviceId);
        ivSelected.setTag(checked ? 1 : 0);
        ivSelected.setImageResource(checked ? R.drawable.ic_selete : R.drawable.ic_no_selete);
        // The outside listener is called before the check mark toggles.
        setOnItemClickListener((adapter, view, position) -> {
                if (listener != null) {
                    listener.setOnItemClickListener(adapter, view, position);
                }
                // Toggle the check mark of the item that was actually clicked
                ImageView clickedSelected = view.findViewById(R.id.iv_selected);
                if ((int)clickedSelected.getTag() == 0){
                    clickedSelected.setImageResource(R.drawable.ic_selete);
                    clickedSelected.setTag(1);
                    checkedIds.add(getItem(position).getDeviceId());
                }else {
                    clickedSelected.setImageResource(R.drawable.ic_no_selete);
                    clickedSelected.setTag(0);
                    checkedIds.remove(getItem(position).getDeviceId());
                }
        });
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {

        void setOnItemClickListener(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }
}
