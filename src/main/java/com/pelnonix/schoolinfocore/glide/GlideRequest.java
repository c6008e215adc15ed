package com.pelnonix.schoolinfocore.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Contains all public methods from {@link RequestBuilder<TranscodeType>} and the options the app
 * sets on it, each returning this GlideRequest so that chains keep the type.
 */
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager manager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, manager, transcodeClass, context);
  }

  /**
   * The options this request may change, kept a GlideOptions as GlideRequests keeps its defaults.
   */
  @NonNull
  private GlideOptions mutableOptions() {
    RequestOptions options = getMutableOptions();
    if (options instanceof GlideOptions) {
      return (GlideOptions) options;
    }
    GlideOptions glideOptions = new GlideOptions();
    glideOptions.apply(options);
    this.requestOptions = glideOptions;
    return glideOptions;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    this.requestOptions = mutableOptions().skipMemoryCache(skip);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    this.requestOptions = mutableOptions().diskCacheStrategy(strategy);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    this.requestOptions = mutableOptions().priority(priority);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    this.requestOptions = mutableOptions().placeholder(resourceId);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> override(int width, int height) {
    this.requestOptions = mutableOptions().override(width, height);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fitCenter() {
    this.requestOptions = mutableOptions().fitCenter();
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontTransform() {
    this.requestOptions = mutableOptions().dontTransform();
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontAnimate() {
    this.requestOptions = mutableOptions().dontAnimate();
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.listener(listener);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
