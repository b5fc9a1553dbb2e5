/*
 * Shows images shrunk to the view's laid-out size rather than at full resolution. Setting a
 * drawable, directly or by resource id, only stores a runnable. The next onLayout runs that
 * runnable, which rasterizes the drawable, scales it down toward the current width and height, and
 * hands the result to ImageView. The pending runnable is the only state that the setters and
 * onLayout share.
 */
package com.veldetor.payboom.ux.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

public class EfficientImageView extends ImageView {

    // No "= null": it would run after ImageView's constructor and drop the layout's src set there.
    private Runnable imageSetter;

    public EfficientImageView(@NotNull final Context context) {
        super(context);
    }

    public EfficientImageView(@NotNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public EfficientImageView(@NotNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one. Otherwise it
     * renders the drawable at its intrinsic size into a new ARGB_8888 bitmap, or into a 1x1 bitmap
     * when either intrinsic dimension is not positive. Drawing resets the drawable's bounds to the
     * bitmap's size.
     */
    public static Bitmap drawableToBitmap(@NotNull final Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the smaller of the two size ratios as a float divisor. For example, a 1000x500
     * bitmap requested at 250x250 gives min(4, 2) = 2, so both sides are halved and the height
     * just reaches the request. Requested sizes must be nonzero.
     */
    public static float calculateInSampleSize(final int width, final int height, final int reqWidth, final int reqHeight) {
        final float ratioWidth = (float) width / (float) reqWidth;
        final float ratioHeight = (float) height / (float) reqHeight;
        return Math.min(ratioWidth, ratioHeight);
    }

    public Bitmap decodeSampledBitmapFromResource(@NotNull final Drawable drawable, final int requestedWidth, final int requestedHeight) {
        final Bitmap bitmap = drawableToBitmap(drawable);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Before the first layout the view size is zero, so the bitmap is returned unscaled
        // instead of being divided by zero.
        if (requestedWidth == 0 || requestedHeight == 0) {
            return bitmap;
        }

        // Calculate inSampleSize
        final float inSampleSize = calculateInSampleSize(width, height, requestedWidth, requestedHeight);
        // A divisor of 1 or less leaves the bitmap as it is, so images are only shrunk and never
        // enlarged, and scaling uses no filtering.
        return inSampleSize > 1.0f ? Bitmap.createScaledBitmap(bitmap, Math.round(width / inSampleSize), Math.round(height / inSampleSize), false) : bitmap;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after super.onLayout so getWidth and getHeight inside the runnable see the new
        // bounds. Clearing it keeps later layouts from decoding again.
        if (null != imageSetter) {
            imageSetter.run();
            imageSetter = null;
        }
    }

    /**
     * Each call replaces any pending runnable, so only the latest drawable is shown. This method
     * requests a layout, so the image appears on the next onLayout; a null drawable clears it there.
     */
    @Override
    public void setImageDrawable(@Nullable final Drawable drawable) {
        // Deferred until the next layout so the view size is known.
        imageSetter = new Runnable() {
            @Override
            public void run() {
                EfficientImageView.super.setImageDrawable(null == drawable ? null : new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(drawable, getWidth(), getHeight())));
            }
        };
        requestLayout();
    }

    @Override
    public void setImageResource(@DrawableRes final int resourceId) {
        // Id 0 goes straight to ImageView without being deferred.
        if (0 == resourceId) {
            super.setImageResource(resourceId);
            return;
        }
        try {
            setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
        } catch (final Exception e) {
            final String message = "Unable to find resource: " + resourceId;
            super.setImageResource(resourceId);
        }
    }
}
