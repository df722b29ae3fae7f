/*
 * Sets up process-wide state when the app starts. It first applies the language stored in
 * preferences, then runs the superclass start-up, then configures the shared image loader. Image
 * requests show a stub drawable while loading, on failure and for empty URIs, are cached in memory
 * and on disk, and fade in. The disk cache is placed in the external cache directory when one is
 * available; otherwise the loader is left to choose its own.
 */
package com.telrinia.android;

import com.activeandroid.app.Application;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

/**
 * Singleton. Instantiate one time in lifecycle of application, before any other
 * initialization of app components.
 */
public class GVRApplication extends Application {

    @Override
    public void onCreate() {
        // Only EN and FR change the language; any other stored value matches no case and the
        // locale is left as it was. This runs before super.onCreate().
        switch (DefaultPreferenceManager.get(this).getLanguage()) {
        case EN:
            Utils.updateLanguage(this, "en");
            break;
        case FR:
            Utils.updateLanguage(this, "fr");
            
        }

        super.onCreate();

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loader_stub)
                .showImageOnFail(R.drawable.image_loader_stub)
                .showImageOnLoading(R.drawable.image_loader_stub)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(750))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // getExternalCacheDir() returns null when external storage is not available. Any exception
        // is swallowed, so start-up continues with null.
        File cacheDir = null;
        try {
            cacheDir = getExternalCacheDir();
        } catch (Exception e) {
        }

        // Initialize ImageLoader
        ImageLoaderConfiguration config;
        // Without a directory no disk cache object is passed, so the loader builds its own. The
        // requested limits are 50 * 1024 * 1024 = 52,428,800 bytes and 100 files.
        if (cacheDir == null) {
            config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).threadPriority(Thread.MAX_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(defaultOptions).diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100).build();
        } else {
            config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).threadPriority(Thread.MAX_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(defaultOptions)
                    .diskCache(new UnlimitedDiscCache(getExternalCacheDir())).diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100).build();
        }
        // Configures the ImageLoader singleton; image loads made elsewhere in the app rely on this
        // call having run first.
        ImageLoader.getInstance().init(config);
    }
}
