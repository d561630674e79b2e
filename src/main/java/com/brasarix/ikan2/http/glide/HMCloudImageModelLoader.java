/*
 * Lets Glide load HMCloudImageModel values as an InputStream. The factory builds a loader; the
 * loader keys each load by the model's toString and wraps model.open in a StreamFetcher. The
 * fetcher opens the stream when Glide asks for data and closes it in cleanup. StreamFetcher is
 * package-visible so the local-recording loader reuses it.
 */
package com.brasarix.ikan2.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.evlevio.smarthome.viewer.glide.cloudImage.HMCloudImageModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Glide loader of an alarm event's cloud picture: the JPEG stream comes from the camera SDK.
 */
public final class HMCloudImageModelLoader implements ModelLoader<HMCloudImageModel, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull HMCloudImageModel model, int width, int height, @NonNull Options options) {
        // The cache key is model.toString, so two models with equal strings share cached pictures;
        // model::open runs only later, in loadData.
        return new LoadData<>(new ObjectKey(model.toString()), new StreamFetcher(model::open, DataSource.REMOTE));
    }

    @Override
    public boolean handles(@NonNull HMCloudImageModel model) {
        // Every model of this type is accepted.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<HMCloudImageModel, InputStream> {

        @NonNull
        @Override
        public ModelLoader<HMCloudImageModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The loader has no fields, so each build returns a fresh stateless instance.
            return new HMCloudImageModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Opens a model's stream on Glide's worker thread and closes it after decoding.
     */
    static final class StreamFetcher implements DataFetcher<InputStream> {

        private final Callable<InputStream> opener;
        private final DataSource source;
        /**
         * Set by loadData and closed by cleanup; stays null when the opener throws.
         */
        private InputStream stream;

        StreamFetcher(Callable<InputStream> opener, DataSource source) {
            this.opener = opener;
            this.source = source;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // Any exception from the opener, including a checked one allowed by Callable, is
                // passed on as onLoadFailed.
                stream = opener.call();
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // A null stream means nothing was opened, so there is nothing to close.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // nothing left to release
                }
            }
        }

        /**
         * Nothing to cancel here: once started, the opener call runs to completion.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Glide uses this value to decide how the data is disk-cached.
            return source;
        }
    }
}
