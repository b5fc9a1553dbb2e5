/*
 * Displays a possibly remote image in an ImageView through the Universal Image Loader singleton,
 * cached in memory and on disk. The public method turns the animate flag into a fade duration. The
 * private method builds the display options, picking a rounded, fading or rounded-and-fading
 * displayer and an optional placeholder. It initialises the loader with defaults on first use,
 * then displays the image.
 */
package com.lannedor.map.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {

    public static void configureCacheAbleImage(Context context, ImageView imageView, String imageTag, Integer placeHolderImageResourceId,
                                               ImageLoadingListener imageLoadingListener, boolean circular, boolean animate) {
        // animate true maps to a 1000 ms fade; false passes null, which means no fade.
        configureCacheAbleImage(context, imageView, imageTag, placeHolderImageResourceId, imageLoadingListener,
                circular, animate ? 1000 : null);
    }

    private static void configureCacheAbleImage(Context context, ImageView icon, String imageTag, Integer placeHolderImageResourceId,
                                                ImageLoadingListener imageLoadingListener, boolean circular, Integer fadeInMilliSeconds) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // RGB_565 halves memory per pixel compared with ARGB_8888 at the cost of alpha, and
        // IN_SAMPLE_INT downsamples by integer factors towards the view size.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (circular) {
            options.displayer(new RoundedBitmapDisplayer(300));
        }
        // When both circular and a fade are wanted, this displayer replaces the plain rounded one
        // set above, since the builder keeps only the last displayer set.
        if (fadeInMilliSeconds != null && circular) {
            final int fadeIn = fadeInMilliSeconds;
            options.displayer(new RoundedBitmapDisplayer(300) {
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    super.display(bitmap, imageAware, loadedFrom);
                    // Images served from the memory cache appear without fading, so scrolling back
                    // to an image already shown does not animate it again.
                    if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
                        FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), fadeIn);
                    }
                }
            });
        } else if (fadeInMilliSeconds != null) {
            options.displayer(new FadeInBitmapDisplayer(fadeInMilliSeconds));
        }
        // One placeholder covers the loading, failure and empty-URI states.
        if (placeHolderImageResourceId != null) {
            options
                    .showImageOnLoading(placeHolderImageResourceId)
                    .showImageOnFail(placeHolderImageResourceId)
                    .showImageForEmptyUri(placeHolderImageResourceId);
        }
        // init runs only once, so a configuration already set elsewhere is kept.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageLoader.displayImage(imageTag, icon, options.build(), imageLoadingListener);
    }

}
