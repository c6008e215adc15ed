/*
 * Adds typed option methods to Glide's RequestBuilder so that a chain such as
 * load(url).placeholder(id).fitCenter() stays a GlideRequest. Each option method applies its
 * option to getMutableOptions(), stores the result back into requestOptions and returns this. The
 * same builder is therefore changed in place rather than copied. The load overloads cast what the
 * superclass returns. The constructor is package-private, so instances are made only inside this
 * package.
 */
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

/**
 * The {@link RequestBuilder} of the Generated API: the methods and options the app chains on it,
 * each returning this GlideRequest so that chains keep the type.
 */
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager manager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, manager, transcodeClass, context);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    this.requestOptions = getMutableOptions().skipMemoryCache(skip);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // The strategy decides what goes to Glide's disk cache for this load, such as the source data,
    // the decoded resource, both or neither.
    this.requestOptions = getMutableOptions().diskCacheStrategy(strategy);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    // Orders this load against other loads waiting in Glide's queue.
    this.requestOptions = getMutableOptions().priority(priority);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // The drawable is shown in the target while the load is still running.
    this.requestOptions = getMutableOptions().placeholder(resourceId);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Loads at width by height pixels instead of the target view's measured size.
    this.requestOptions = getMutableOptions().override(width, height);
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fitCenter() {
    // Scales the image to fit inside the target size while keeping its aspect ratio.
    this.requestOptions = getMutableOptions().fitCenter();
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontTransform() {
    // Order matters: this clears any transformation set earlier in the chain, such as fitCenter,
    // so the image is shown as decoded.
    this.requestOptions = getMutableOptions().dontTransform();
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontAnimate() {
    // Turns off the transition animation when the resource is shown.
    this.requestOptions = getMutableOptions().dontAnimate();
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // RequestBuilder.load returns the builder itself typed as RequestBuilder, so the cast only
    // restores the subclass type for further chaining.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // Same cast as the Object overload. A null string is accepted and goes on to Glide as a null
    // model.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }
}
