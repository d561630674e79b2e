/*
 * Binds each device to a home screen card. The card's look follows the cached online state, and
 * every button on it starts a screen for that device. The play button is the exception: its click
 * goes through PlayClickListener, which passes through the permission aspect before the live view
 * opens.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.view.DrawableTextView;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.ui.activity.DeviceSettingActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.HomeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LookHelpActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.PlaybackActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.ShareDeviceActivity;
import com.brasarix.ikan2.zjviewer.ui.fragment.MsgFragment;

public class MainAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {
    public MainAdapter() {
        super(R.layout.item_main);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Device item) {
        TextView tvDeviceName = holder.getView(R.id.tv_device_name);
        ImageView ivImage = holder.getView(R.id.iv_image);
        ShapeButton btnLookHelp = holder.getView(R.id.btn_look_help);
        ImageView ivPlay = holder.getView(R.id.iv_play);
        DrawableTextView tvLookBack = holder.getView(R.id.tv_look_back);
        DrawableTextView tvMsg = holder.getView(R.id.tv_msg);
        FrameLayout flShare = holder.getView(R.id.fl_share);
        DrawableTextView tvShare = holder.getView(R.id.tv_share);
        DrawableTextView tvMore = holder.getView(R.id.tv_more);
        TextView tvOnline = holder.getView(R.id.tv_online);
        LinearLayout llOffline = holder.getView(R.id.ll_offline);
        // The share area is shown only when the user owns the device; GONE also removes its space
        // from the layout.
        flShare.setVisibility(item.isOwner() ? View.VISIBLE : View.GONE);
        // An empty name falls back to the device id. getDeviceName is expected to be non-null
        // here, since isEmpty is called on it directly.
        tvDeviceName.setText(item.getDeviceName().isEmpty() ? item.getDeviceId() : item.getDeviceName());
        // A cached state of 1 counts as online. Any other value, including unknown, shows the
        // offline panel, hides play and dims the image.
        if(item.getCacheDevState() == 1){
            tvOnline.setVisibility(View.VISIBLE);
            llOffline.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            ivImage.setImageResource(R.drawable.video_default_bg);
        }
        else {
            tvOnline.setVisibility(View.GONE);
            llOffline.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
            ivImage.setImageResource(R.color.black30);
        }
        // Live view goes through PlayClickListener, so the permission aspect runs before the
        // activity opens.
        ivPlay.setOnClickListener(new PlayClickListener(this, item));
        btnLookHelp.setOnClickListener(v -> {
            LookHelpActivity.start(getContext());
        });
        tvLookBack.setOnClickListener(v -> {
            // Playback starts with the device id and an empty second argument.
            PlaybackActivity.start(getContext(),item.getDeviceId(),"");
        });
        tvMsg.setOnClickListener(v -> {
            // Messages open inside the home screen as a fragment, not for the chosen device.
            HomeActivity.start(getContext(),MsgFragment.class);
        });
        tvShare.setOnClickListener(v -> {
            ShareDeviceActivity.start(getContext(),item);
        });
        tvMore.setOnClickListener(v -> {
            DeviceSettingActivity.start(getContext(), item);
        });
    }
}
