/*
 * Lets Glide load HMRecordImageModel values as an InputStream by reusing the cloud loader's
 * StreamFetcher around model.open, keyed by the model's toString.
 */
package com.brasarix.ikan2.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.evlevio.smarthome.viewer.glide.recordImage.HMRecordImageModel;

import java.io.InputStream;

/**
 * Glide loader of a picture of a camera's local (TF-card) recording: the JPEG stream comes from
 * the camera SDK.
 */
public final class HMLocalImageModelLoader implements ModelLoader<HMRecordImageModel, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull HMRecordImageModel model, int width, int height, @NonNull Options options) {
        // Marked REMOTE like the cloud pictures, so Glide caches both kinds the same way; models
        // with equal toString values share cache entries.
        return new LoadData<>(new ObjectKey(model.toString()),
                new HMCloudImageModelLoader.StreamFetcher(model::open, DataSource.REMOTE));
    }

    @Override
    public boolean handles(@NonNull HMRecordImageModel model) {
        // Every HMRecordImageModel is accepted.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<HMRecordImageModel, InputStream> {

        @NonNull
        @Override
        public ModelLoader<HMRecordImageModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so each build returns a fresh instance.
            return new HMLocalImageModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
