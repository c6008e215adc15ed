/*
 * Gallery media loader that fetches one image URL as a bitmap through Glide, either at full screen
 * width or as a fixed-size thumbnail. Both paths send the target width as a query parameter and
 * show a placeholder while loading. They call the gallery's callback only when a bitmap arrives. A
 * null or empty URL leaves the view untouched and never calls back.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class GlideImageLoader implements MediaLoader {

	private final String url;

	private static final int THUMBNAIL_SIZE = 100;

	public GlideImageLoader(String url) {
		this.url = url;
	}

	@Override
	public void loadMedia(Context context, ImageView imageView, final SuccessCallback callback) {
		// Returns before any request is made, so the callback never fires.
		if (StringUtils.isNullOrEmpty(this.url)) {
			return;
		}
		GlideApp.with(context)
				.asBitmap()
				.load(new GlideUrlWithQueryParameter(this.url, "width", String.valueOf(DisplayUtils.getScreenWidth())))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.placeholder_image)
				.dontAnimate()
				.priority(Priority.IMMEDIATE)
				.listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						// Returning false lets Glide carry on with its default failure handling,
						// and the callback is not called.
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						// Returning false after the callback lets Glide still put the bitmap into
						// the view.
						callback.onSuccess();
						return false;
					}
				})
				.into(imageView);
	}

	@Override
	public void loadThumbnail(Context context, ImageView thumbnailView, final SuccessCallback callback) {
		if (StringUtils.isNullOrEmpty(this.url)) {
			return;
		}
		GlideApp.with(context)
				.asBitmap()
                .load(new GlideUrlWithQueryParameter(this.url, "width", String.valueOf(THUMBNAIL_SIZE)))
				.override(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                .placeholder(R.drawable.placeholder_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter()
                .dontAnimate()
				.priority(Priority.IMMEDIATE)
				.listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						callback.onSuccess();
						return false;
					}
				})
				.into(thumbnailView);
	}

	@Override
	public boolean isImage() {
		return true;
	}
}
