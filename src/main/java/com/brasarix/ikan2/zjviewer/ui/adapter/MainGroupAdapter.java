/*
 * Binds each device group to a list row that shows the group name, four snapshot slots and a more
 * button. For each slot, convert looks at the device id. A non-null id tags the ImageView with
 * that id and asks the viewer SDK for a live still image, which Glide then draws. A null id clears
 * the tag and any Glide load. The tag, shared by the request and its callback, keeps a recycled
 * row from showing another group's snapshot.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;

public class MainGroupAdapter extends BaseQuickAdapter<DeviceGroupBean, BaseViewHolder> {
    private static final String TAG = "MainGroupAdapter";
    /**
     * Optional. When it is null the more button still gets a click listener, but a click does
     * nothing.
     */
    private OnMoreClickListener moreClickListener;

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public MainGroupAdapter() {
        super(R.layout.item_main_group);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceGroupBean item) {
        TextView tvGroupName = holder.getView(R.id.tv_group_name);
        tvGroupName.setText(item.groupName);
        ImageView img1 = holder.getView(R.id.img_1);
        ImageView img2 = holder.getView(R.id.img_2);
        ImageView img3 = holder.getView(R.id.img_3);
        ImageView img4 = holder.getView(R.id.img_4);
        // The two arrays are read by the same index, so slot i shows device id i+1. For example, a
        // group with only deviceId1 and deviceId2 set loads img_1 and img_2 and clears img_3 and
        // img_4.
        ImageView[] images = {img1, img2, img3, img4};
        String[] deviceIds = {item.deviceId1, item.deviceId2, item.deviceId3, item.deviceId4};
        for (int i = 0; i < images.length; i++) {
            ImageView imgV = images[i];
            String deviceId = deviceIds[i];
            if (deviceId == null) {
                loadImage(imgV);
            } else {
                loadImage(deviceId, imgV);
            }
        }
        // The listener is set again on every bind, so the lambda captures the current item and not
        // the one the recycled holder showed before.
        holder.getView(R.id.im_group_more).setOnClickListener(v -> {
            if (moreClickListener != null) {
                moreClickListener.onMoreClick(item);
            }
        });
    }

    public interface OnMoreClickListener {
        void onMoreClick(DeviceGroupBean bean);
    }

    private void loadImage(String deviceId, ImageView imageView) {
        // A new snapshot request is made on every bind; it lands only while the slot still shows
        // this device. Errors are ignored, which leaves the view showing whatever it already had.
        imageView.setTag(deviceId);
        ZJViewerSdk.getInstance().newImageInstance(deviceId).getLiveStreamImage(PictureTypeEnum.NORMAL, new ILiveImageCallback() {
            @Override
            public void onSuccess(byte[] imageBytes) {
                if (!deviceId.equals(imageView.getTag())) {
                    return;
                }
                Glide.with(getContext())
                        .load(imageBytes)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    private void loadImage(ImageView imageView) {
        // Clearing the tag makes a snapshot still in flight for this slot's earlier device fail
        // the tag check in onSuccess, and the Glide clear drops an image already drawn.
        imageView.setTag(null);
        Glide.with(getContext())
                .clear(imageView);
    }
}
