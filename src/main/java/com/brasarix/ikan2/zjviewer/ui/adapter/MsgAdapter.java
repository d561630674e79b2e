/*
 * Binds each cloud event to a message row showing the device name, the event time and an event
 * picture thumbnail. The thumbnail is requested through the SDK's Glide image manager, which is
 * given a default background drawable.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.glide.GlideImageManager;
import com.brasarix.ikan2.R;

public class MsgAdapter extends BaseQuickAdapter<EventBean, BaseViewHolder> {
    public MsgAdapter() {
        super(R.layout.fragment_msg_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, EventBean item) {
        String deviceId = item.getDeviceId();
        String imageFileId = item.getPicFileID();
        // The device name comes from the SDK's device info for the event's device id, not from the
        // event itself.
        holder.setText(R.id.tv_device_name, ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getDeviceName());
        // The separator line above a row is hidden only for the first item in the list.
        holder.setVisible(R.id.view_top_line, getItemPosition(item) != 0);
        // The creation time string is parsed to milliseconds and then formatted as hours, minutes
        // and seconds, so the date part is dropped from the row.
        holder.setText(R.id.tv_time, TimeUtils.millis2String(TimeUtils.string2Millis(item.getCreateTime()), "HH:mm:ss"));
        ImageView imageView = holder.getView(R.id.iv_image);
        GlideImageManager.getInstance().requestCloudEventImage(getContext(), deviceId, imageFileId, item.getCreateTime(), imageView, R.drawable.video_default_bg);
    }
}
