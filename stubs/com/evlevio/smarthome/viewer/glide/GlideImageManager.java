/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: its Glide image requests. */
package com.evlevio.smarthome.viewer.glide;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.evlevio.smarthome.viewer.glide.cloudImage.HMCloudImageModel;

/**
 * Loads the SDK's pictures into image views through Glide; the app registers the loaders of the
 * SDK's image models in its AppGlideModule.
 */
public final class GlideImageManager {
    private static final GlideImageManager INSTANCE = new GlideImageManager();

    private GlideImageManager() {
    }

    public static GlideImageManager getInstance() {
        return INSTANCE;
    }

    /** Shows an alarm event's cloud picture; the placeholder stands until it arrives. */
    public void requestCloudEventImage(Context context, String deviceId, String picFileId, String createTime,
                                       ImageView imageView, @DrawableRes int placeholder) {
        Glide.with(context)
                .load(new HMCloudImageModel(deviceId, picFileId, createTime))
                .placeholder(placeholder)
                .into(imageView);
    }
}
