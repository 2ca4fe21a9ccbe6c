/*
 * Holds a second lazily created, process-wide ImageLoader, built with double-checked locking on
 * first use. Its settings match ImageLoaderAS except for the loading, empty-URI and failure
 * drawables, and it uses 10 loader threads instead of 3. Being a separate instance, it has its own
 * memory cache, while its disk cache uses the same app cache directory.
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

public class ImageLoaderSmallAS extends ImageLoader {

    /**
     * volatile is what makes the double-checked locking below publish a fully initialised loader.
     */
    private static volatile ImageLoader instance;

    /**
     * The context passed on the first call configures the loader for good; later arguments are
     * ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoaderSmallAS.class) {
                if (instance == null) {
                    ImageLoader loader = new ImageLoaderSmallAS();
                    loader.init(setConfigurations(context));
                    // Assigned only after init(), so concurrent callers never get an unconfigured
                    // loader.
                    instance = loader;
                }
            }
        }
        return instance;
    }

    /**
     * Returns the configuration without applying it. The empty-URI and failure cases share one
     * placeholder, and resetViewBeforeLoading clears the view before the loading drawable shows.
     */
    public static ImageLoaderConfiguration setConfigurations(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.loading_pequeno_animation)
                .showImageForEmptyUri(R.drawable.img_placeholder_profile)
                .showImageOnFail(R.drawable.img_placeholder_profile)
                .resetViewBeforeLoading(true)
                .build();

        // 2,097,152-byte memory cache and a 300-second age limit on both caches. The disk
        // directory is the same one ImageLoaderAS uses, since both call
        // getIndividualCacheDirectory with an app context. The pool has 10 threads against
        // ImageLoaderAS's 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LimitedAgeMemoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024), 5 * 60))
                .diskCache(new LimitedAgeDiskCache(StorageUtils.getIndividualCacheDirectory(context), 5 * 60))
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheExtraOptions(480, 320, null)
                .threadPoolSize(10)
                .build();
        return config;
    }

}
