/*
 * Loads remote images into ImageViews through Glide with shared request options, a width parameter
 * and a fallback drawable, and posts optional success or error callbacks to the view. Every public
 * overload fills in defaults and ends in the nine-argument load. The defaults are width 320,
 * cropping on, circle crop off, no callbacks and no explicit fallback unless the caller gives one.
 * getFallbackResId picks the drawable shown for missing or failed images. It keeps a static marker
 * so that a portal app without an icon is not looked up again.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;

public class SiaGlide {

    public static final int DEFAULT_IMAGE_SIZE = 320;
    /**
     * Process-wide state shared by all calls. Null means the icon has not been looked up yet, and
     * Integer.MIN_VALUE means no app icon exists.
     */
    private static Integer fallbackResourceId;

    public static void load(Context context, ImageView imageView, String imageUrl) {
        load(context, imageView, imageUrl, true, null);
    }

    public static void load(Context context, ImageView imageView, Integer fallbackResource, String imageUrl) {
        load(context, imageView, imageUrl, null, true, false, null, null, fallbackResource);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, boolean cropImage) {
        load(context, imageView, imageUrl, cropImage, null, null);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, boolean cropImage, boolean circleCrop) {
        load(context, imageView, imageUrl, null, cropImage, circleCrop, null, null, null);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, Runnable successCallback) {
        load(context, imageView, imageUrl, true, successCallback, null);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, Runnable successCallback, Runnable errorCallback) {
        load(context, imageView, imageUrl, true, successCallback, errorCallback);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, int overrideWidth) {
        load(context, imageView, imageUrl, overrideWidth, true, false, null, null, null);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, boolean cropImage, Runnable successCallback) {
        load(context, imageView, imageUrl, null, cropImage, false, successCallback, null, null);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, boolean cropImage, Runnable successCallback, Runnable errorCallback) {
        load(context, imageView, imageUrl, null, cropImage, false, successCallback, errorCallback, null);
    }

    public static void load(Context context, ImageView imageView, String imageUrl, Integer overrideWidth, Runnable successCallback, Runnable errorCallback) {
        load(context, imageView, imageUrl, overrideWidth, true, false, successCallback, errorCallback, null);
    }

    /**
     * A null or empty URL skips the network entirely: the fallback is shown at once and
     * errorCallback is posted as though the load had failed.
     */
    public static void load(final Context context, final ImageView imageView, String imageUrl, Integer overrideWidth, boolean cropImage, boolean circleCrop, final Runnable successCallback, final Runnable errorCallback, Integer fallbackResource) {
        // This sets only the view's scale type; the Glide transformation below (fit center or
        // circle crop) is applied either way.
        if (cropImage) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        int fallbackResId = getFallbackResId(fallbackResource, context);
        if (StringUtils.isNullOrEmpty(imageUrl)) {
            GlideApp.with(context)
                    .load(fallbackResId)
                    .fitCenter()
                    .dontAnimate()
                    .into(imageView);
            if (errorCallback != null) {
                imageView.post(errorCallback);
            }
        } else {
            // The width defaults to DEFAULT_IMAGE_SIZE, so a plain load requests width 320.
            if (overrideWidth == null) {
                overrideWidth = DEFAULT_IMAGE_SIZE;
            }

            // Memory and automatic disk caching stay on. The progress animation shows while
            // loading, and the fallback drawable covers both a null model and a failed request.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .priority(Priority.IMMEDIATE)
                    .dontAnimate()
                    .placeholder(R.drawable.progress_animation)
                    .fallback(fallbackResId)
                    .error(fallbackResId);

            RequestOptions finalRequestOptions = circleCrop ? requestOptions.circleCrop() : requestOptions.fitCenter();

            GlideApp
                    .with(context)
                    .load(new GlideUrlWithQueryParameter(imageUrl, "width", String.valueOf(overrideWidth)))
                    .apply(finalRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("GLIDE", "File load failed. First Resource: " + isFirstResource);
                            // Callbacks go through imageView.post, so they run on the view's UI
                            // queue after Glide finishes this step.
                            if (errorCallback != null && imageView != null) {
                                imageView.post(errorCallback);
                            }
                            // Returning false lets Glide go on to place the error drawable into
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("GLIDE", "File load completed. First Resource: " + isFirstResource);
                            if (successCallback != null && imageView != null) {
                                imageView.post(successCallback);
                            }
                            // Returning false lets Glide set the loaded drawable into the view as
                            // usual.
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * An explicit fallback wins. Otherwise a cached static id above Integer.MIN_VALUE is used.
     * Otherwise, for a PORTAL app not yet looked up, the AppIconService icon is used. Any null or
     * 0 outcome becomes android_device_icon_86, and that includes the MIN_VALUE marker case and
     * non-portal apps.
     */
    private static int getFallbackResId(Integer fallbackResourceId, Context context) {
        Integer appIconResourceId = null;

        if (fallbackResourceId == null) {
            if (SiaGlide.fallbackResourceId != null && SiaGlide.fallbackResourceId > Integer.MIN_VALUE) {
                appIconResourceId = SiaGlide.fallbackResourceId;
            } else if (DeploymentConfiguration_.getInstance_(context).getAppType() == DeploymentConfiguration.AppType.PORTAL && SiaGlide.fallbackResourceId == null) {
                AppIconService appIconService = AppIconService_.getInstance_(context);
                appIconResourceId = appIconService.getCurrentAppIconResourceId();

                // Remember that no app icon is available so it is not looked up again
                if (appIconResourceId == null) {
                    SiaGlide.fallbackResourceId = Integer.MIN_VALUE;
                }
            }
        } else {
            appIconResourceId = fallbackResourceId;
        }

        if (appIconResourceId == null || appIconResourceId == 0) {
            appIconResourceId = R.drawable.android_device_icon_86;
        }

        return appIconResourceId;
    }

}
