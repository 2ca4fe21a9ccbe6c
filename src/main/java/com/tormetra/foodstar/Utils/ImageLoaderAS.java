/*
 * Keeps one process-wide ImageLoader, created lazily with double-checked locking and set up by
 * setConfigurations on the first call. It differs from ImageLoaderSmallAS only in its placeholder
 * drawables and a pool of 3 threads. Each class keeps its own instance and its own memory cache.
 */
package com.tormetra.foodstar.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tormetra.foodstar.R;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoaderAS extends ImageLoader {

    /**
     * volatile makes the double-checked locking work: a thread that reads a non-null value sees a
     * loader whose init has finished.
     */
    private static volatile ImageLoader instance;

    /**
     * Only the context from the first call is used; later calls ignore their argument and return
     * the same loader.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoaderAS.class) {
                if (instance == null) {
                    ImageLoader loader = new ImageLoaderAS();
                    loader.init(setConfigurations(context));
                    // Published only after init(), so no other thread can get an unconfigured
                    // loader.
                    instance = loader;
                }
            }
        }
        return instance;
    }


    /**
     * Builds the configuration and returns it without applying it. RGB_565 uses 2 bytes per pixel,
     * so a 480 x 320 bitmap takes 307,200 bytes, half of what ARGB_8888 needs.
     */
    public static ImageLoaderConfiguration setConfigurations(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.loading_circle_pictures)
                .showImageForEmptyUri(R.drawable.img_white_item_photo)
                .showImageOnFail(R.drawable.img_white_item_photo)
                .resetViewBeforeLoading(true)
                .build();

        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. Memory and disk entries
        // older than 5 * 60 = 300 seconds are reloaded. Disk copies are resized to fit 480 x 320
        // before saving, with no extra processor.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LimitedAgeMemoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024), 5 * 60))
                .diskCache(new LimitedAgeDiskCache(StorageUtils.getIndividualCacheDirectory(context), 5 * 60))
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheExtraOptions(480, 320, null)
                .threadPoolSize(3)
                .build();
        return config;
    }

}
