/*
 * RequestOptions subclass whose overrides only narrow the return type, so fluent chains started on
 * it stay ImageRequestOptions. Each method delegates to RequestOptions and casts the result. The
 * cast holds because Glide's base methods return either this object or a clone of it, and a clone
 * keeps the runtime class.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide系统的，用于RequestBuilder<?>设置一些参数
 */


public final class ImageRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Applies the given {@link RequestOptions} to the current options.
   */


  @Override
  public ImageRequestOptions apply(
      RequestOptions other) {
    // Copies over the options that other has set, and keeps values set here that other leaves
    // unset.
    return (ImageRequestOptions) super.apply(other);
  }


  @Override
  public ImageRequestOptions autoClone() {
    // After autoClone, a change made to the locked instance goes to a copy instead of failing.
    return (ImageRequestOptions) super.autoClone();
  }


  @Override
  @SuppressWarnings("CheckResult")
  public ImageRequestOptions centerCrop() {
    return (ImageRequestOptions) super.centerCrop();
  }


  @Override
  @SuppressWarnings("CheckResult")
  public ImageRequestOptions centerInside() {
    return (ImageRequestOptions) super.centerInside();
  }


  @SuppressWarnings("CheckResult")
  @Override
  public ImageRequestOptions clone() {
    // Gives an independent copy that can be changed without touching this instance.
    return (ImageRequestOptions) super.clone();
  }


  @Override
  public ImageRequestOptions decode(Class<?> resourceClass) {
    return (ImageRequestOptions) super.decode(resourceClass);
  }


  @Override
  public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (ImageRequestOptions) super.diskCacheStrategy(strategy);
  }


  @Override
  public ImageRequestOptions downsample(DownsampleStrategy strategy) {
    return (ImageRequestOptions) super.downsample(strategy);
  }


  @Override
  @SuppressWarnings("CheckResult")
  public ImageRequestOptions lock() {
    // Locks the options, so later changes throw unless autoClone was used.
    return (ImageRequestOptions) super.lock();
  }


  @Override
  @SuppressWarnings("CheckResult")
  public ImageRequestOptions optionalCenterCrop() {
    // The optional variants apply the crop only to resource types that have a matching
    // transformation instead of failing for the others.
    return (ImageRequestOptions) super.optionalCenterCrop();
  }


  @Override
  @SuppressWarnings("CheckResult")
  public ImageRequestOptions optionalCenterInside() {
    return (ImageRequestOptions) super.optionalCenterInside();
  }


  @Override
  @SuppressWarnings("CheckResult")
  public ImageRequestOptions optionalFitCenter() {
    return (ImageRequestOptions) super.optionalFitCenter();
  }


  @Override
  public ImageRequestOptions override(int width, int height) {
    // Width and height are the target size in pixels used for loading.
    return (ImageRequestOptions) super.override(width, height);
  }


  @Override
  public ImageRequestOptions placeholder(int resourceId) {
    return (ImageRequestOptions) super.placeholder(resourceId);
  }


  @Override
  public ImageRequestOptions priority(Priority priority) {
    return (ImageRequestOptions) super.priority(priority);
  }


  @Override
  public <Y> ImageRequestOptions set(Option<Y> option, Y value) {
    return (ImageRequestOptions) super.set(option, value);
  }


  @Override
  public ImageRequestOptions signature(Key signature) {
    return (ImageRequestOptions) super.signature(signature);
  }


  @Override
  public ImageRequestOptions sizeMultiplier(
      float sizeMultiplier) {
    // The multiplier must lie between 0 and 1. The target size is scaled by that fraction.
    return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }


  @Override
  public ImageRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
  }


  @Override
  public ImageRequestOptions transform(Transformation<Bitmap> transformation) {
    return (ImageRequestOptions) super.transform(transformation);
  }

  @Override
  public ImageRequestOptions useAnimationPool(boolean useAnimationPool) {
    return (ImageRequestOptions) super.useAnimationPool(useAnimationPool);
  }

}
