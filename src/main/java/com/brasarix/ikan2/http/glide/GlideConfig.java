/*
 * Configures the app-wide Glide image loader. The disk cache lives in a glide folder under the app
 * cache directory. The memory cache and bitmap pool are 1.2 times the sizes Glide computes for the
 * device, and default requests show loading and error images. registerComponents adds loaders that
 * turn two camera image model types into input streams, and manifest parsing of Glide modules is
 * turned off.
 */
package com.brasarix.ikan2.http.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.evlevio.smarthome.viewer.glide.cloudImage.HMCloudImageModel;
import com.evlevio.smarthome.viewer.glide.recordImage.HMRecordImageModel;
import com.brasarix.ikan2.R;

import java.io.File;
import java.io.InputStream;

@GlideModule
public final class GlideConfig extends AppGlideModule {

    /**
     * Largest size of the disk cache: 524288000 bytes is 500 × 1024 × 1024, which is 500 MiB.
     */
    private static final int IMAGE_DISK_CACHE_MAX_SIZE = 524288000;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //设置磁盘缓存
        //磁盘缓存的最大空间500M，放在应用缓存目录下的 glide 目录
        File cacheFile = new File(context.getCacheDir(), "glide");
        // A plain file with the folder's name would keep mkdirs from creating the directory, so it
        // is deleted first.
        if (cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        // The lambda is a factory, so the cache is only opened when Glide invokes it, using the
        // folder prepared above.
        builder.setDiskCache(() -> DiskLruCacheWrapper.create(cacheFile, IMAGE_DISK_CACHE_MAX_SIZE));
        //设置内存缓存
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        // For example, a computed memory cache of 10,000,000 bytes becomes 12,000,000; the int
        // cast drops any fraction, and the bitmap pool below is scaled the same way.
        builder.setMemoryCache(new LruResourceCache((int) (1.2 * memoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((int) (1.2 * bitmapPoolSize)));
        // 设置加载中的显示和错误的显示
        builder.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.image_loading_ic)
                .error(R.drawable.image_error_ic));
    }


    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Each model type gets its own stream loader; append adds it after any loaders already
        // registered for that type instead of replacing them.
        registry.append(HMCloudImageModel.class, InputStream.class, new HMCloudImageModelLoader.Factory());
        registry.append(HMRecordImageModel.class, InputStream.class, new HMLocalImageModelLoader.Factory());
    }

    /**
     * 是否开启Glide解析Manifest
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
