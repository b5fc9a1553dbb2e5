/*
 * Snapshots what one image load needs: source URI, cache key, target, scale types, downloader and
 * its extra, the sync flag, and a private copy of the decoding options taken from
 * ImageDisplayOptions at construction. All fields are final and the getters return them directly,
 * so the decoding options handed out are the request's own copy, which callers can still mutate.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Contains necessary information for image loading.
 */
public class ImageLoadRequest {

  public final ImageScaleType scaleType;

  public final String uri;
  public final String cacheKey;
  public final ImageTarget imageAware;
  public final ViewScaleType viewScaleType;
  public final ImageDownloader downloader;
  public final BitmapFactory.Options decodingOptions;
  public final Object extraForDownloader;
  public final boolean syncLoading;

  public ImageLoadRequest(
      String uri,
      String cacheKey,
      String memoryCacheKey,
      ImageTarget imageAware,
      ViewScaleType viewScaleType,
      ImageDownloader downloader,
      ImageDisplayOptions options) {
    this.uri = uri;
    this.cacheKey = cacheKey;
    this.imageAware = imageAware;
    this.scaleType = options.getImageScaleType();
    this.viewScaleType = viewScaleType;
    this.downloader = downloader;
    this.extraForDownloader = options.getExtraForDownloader();
    this.syncLoading = options.isSyncLoading();
    // A fresh Options object is filled field by field, so later changes to the display options'
    // decoding settings do not reach this request.
    decodingOptions = new BitmapFactory.Options();
    copyOptions(options.getDecodingOptions(), decodingOptions);
  }

  /**
   * Copies eleven fields on every API level, then the newer ones only where the running platform
   * has them. References such as inTempStorage and inBitmap are shared rather than duplicated, so
   * both Options point at the same buffer or bitmap.
   */
  public final void copyOptions(BitmapFactory.Options original, BitmapFactory.Options clone) {
    clone.inDensity = original.inDensity;
    clone.inDither = original.inDither;
    clone.inInputShareable = original.inInputShareable;
    clone.inJustDecodeBounds = original.inJustDecodeBounds;
    clone.inPreferredConfig = original.inPreferredConfig;
    clone.inPurgeable = original.inPurgeable;
    clone.inSampleSize = original.inSampleSize;
    clone.inScaled = original.inScaled;
    clone.inScreenDensity = original.inScreenDensity;
    clone.inTargetDensity = original.inTargetDensity;
    clone.inTempStorage = original.inTempStorage;
    // These copies are gated by SDK level because the fields exist only from the given API onward;
    // the @TargetApi helpers keep the newer field accesses out of this method body.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
      copyPreferQualityOverSpeed(original, clone);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      copyBitmapOptions(original, clone);
    }
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public final void copyPreferQualityOverSpeed(
      BitmapFactory.Options original, BitmapFactory.Options clone) {
    clone.inPreferQualityOverSpeed = original.inPreferQualityOverSpeed;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final void copyBitmapOptions(BitmapFactory.Options original, BitmapFactory.Options clone) {
    clone.inBitmap = original.inBitmap;
    clone.inMutable = original.inMutable;
  }

  /**
   * Returns the request's copy, not the ImageDisplayOptions object it was copied from.
   */
  public BitmapFactory.Options getDecodingOptions() {
    return decodingOptions;
  }

  public ImageDownloader getDownloader() {
    return downloader;
  }

  public Object getExtraForDownloader() {
    return extraForDownloader;
  }

  public String getUri() {
    return uri;
  }

  public ImageScaleType getScaleType() {
    return scaleType;
  }

  public String getCacheKey() {
    return cacheKey;
  }

  public ImageTarget getImageAware() {
    return imageAware;
  }

  public ViewScaleType getViewScaleType() {
    return viewScaleType;
  }

  public boolean isSyncLoading() {
    return syncLoading;
  }
}
