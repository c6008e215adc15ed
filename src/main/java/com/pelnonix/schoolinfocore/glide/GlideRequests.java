/*
 * Narrows Glide's request manager so every request-starting call hands back the project's
 * GlideRequest type instead of the plain builder. The as() factory sits at the centre: the base
 * class's asBitmap, asDrawable, asGif, asFile, load and download paths build their builders
 * through it, which is why each override can safely downcast what super returns. Default options
 * passed in from outside are wrapped into GlideOptions before being stored.
 */
package com.pelnonix.schoolinfocore.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The {@link com.bumptech.glide.RequestManager} for {@link Glide} applications that use the
 * Generated API.
 */
public class GlideRequests extends RequestManager {
  /**
   * Adds no state of its own; all four arguments go straight to RequestManager, which uses the
   * lifecycle and tree node to pause, resume and clear requests.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Every typed entry point below relies on this factory, so changing the returned class here
    // breaks the casts in all of them.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Returns the same manager, cast back to this subclass so chained calls keep the project type;
    // the options are merged into the current defaults.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Unlike apply, this replaces the defaults outright; the stored value still passes through
    // setRequestOptions below.
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // The cast holds only because super builds its builder through the overridden as() above.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load overload starts a Drawable request and then sets the given value as the model, so
    // all of them share the same cast reasoning.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> downloadOnly() {
    // Yields the local File of the downloaded data rather than a decoded image, typed through as()
    // like the others.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> download(@Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Keeps the stored options a GlideOptions so later typed calls see the project options class.
    // For example, a plain RequestOptions carrying a placeholder is copied onto a fresh
    // GlideOptions via apply, and that copy is stored instead.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      GlideOptions newRequestOptions = new GlideOptions();
      super.setRequestOptions(newRequestOptions.apply(toSet));
    }
  }
}
