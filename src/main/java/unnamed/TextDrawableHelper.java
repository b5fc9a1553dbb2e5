/*
 * Keeps a TextPaint in step with the current TextAppearance and caches the measured text width.
 * setTextAppearance pushes the appearance's measure and draw state into the paint, marks the width
 * stale, and notifies the owner through a weakly held StateChangeCallback. The font callback does
 * the same when a font arrives later or fails to load. getTextWidth measures only while the width
 * is marked dirty, so owners must call setTextWidthDirty(true) whenever their text changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;

/** Measures text and keeps the paint of a text drawable in line with its text appearance. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextDrawableHelper {
  /** Interface for classes that need to have their state changed based on this helper. */
  public interface StateChangeCallback {
    void onTextAppearanceChanged();
    @NonNull
    int[] getState();
    boolean onStateChange(int[] state);
  }

  public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  /**
   * A synchronously resolved font returns early, because setTextAppearance already marks the width
   * dirty and notifies the owner itself. Late fonts and failures both mark the width stale and
   * tell the owner.
   */
  public final FontRequestCallback callback =
      new FontRequestCallback() {
        @Override
        public void onFontRetrieved(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
          if (fontResolvedSynchronously) {
            return;
          }
          textWidthDirty = true;
          StateChangeCallback callback = callbackRef.get();
          if (callback != null) {
            callback.onTextAppearanceChanged();
          }
        }

        @Override
        public void onFontRequestFailed(int reason) {
          textWidthDirty = true;
          StateChangeCallback callback = callbackRef.get();
          if (callback != null) {
            callback.onTextAppearanceChanged();
          }
        }
      };

  @Nullable public TextAppearance textAppearance;
  public float textWidth;
  /**
   * Starts dirty, so the first getTextWidth call always measures.
   */
  public boolean textWidthDirty = true;
  /**
   * Weak, so the helper does not keep its owner alive. It may hold null, and every use checks for
   * that.
   */
  @Nullable public WeakReference<StateChangeCallback> callbackRef = new WeakReference<>(null);

  public TextDrawableHelper(@Nullable StateChangeCallback stateChangeCallback) {
    setCallback(stateChangeCallback);
  }

  @NonNull
  public TextPaint getTextPaint() {
    return textPaint;
  }

  public void setTextWidthDirty(boolean textWidthDirty) {
    this.textWidthDirty = textWidthDirty;
  }

  public void setCallback(@Nullable StateChangeCallback callback) {
    this.callbackRef = new WeakReference(callback);
  }

  public void setTextAppearance(@Nullable TextAppearance textAppearance, Context context) {
    // Compares by reference. Passing the same instance again does nothing: the paint is not
    // refreshed and no notification is sent.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, textPaint, callback);
        StateChangeCallback callback = callbackRef.get();
        if (callback != null) {
          // The owner's drawable state is copied in before updateDrawState, so state-dependent
          // colours in the appearance resolve against it.
          textPaint.drawableState = callback.getState();
        }
        textAppearance.updateDrawState(context, textPaint, this.callback);
        textWidthDirty = true;
      }

      // Runs even when the appearance is cleared to null, so the owner still hears about the
      // change.
      StateChangeCallback callback = callbackRef.get();
      if (callback != null) {
        callback.onTextAppearanceChanged();
        callback.onStateChange(callback.getState());
      }
    }
  }

  public void updateDrawState(Context context) {
    // Requires a non-null textAppearance. Unlike setTextAppearance, this does not mark the width
    // dirty.
    textAppearance.updateDrawState(context, textPaint, callback);
  }


  public float getTextWidth(String text) {
    // The cached width ignores the text argument. getTextWidth("a") followed by
    // getTextWidth("abc") returns the width of "a" unless the width was marked dirty in between.
    if (!textWidthDirty) {
      return textWidth;
    }

    textWidth = measureTextWidth(text);
    textWidthDirty = false;
    return textWidth;
  }

  public final float measureTextWidth(@Nullable CharSequence text) {
    if (text == null) {
      // Null text measures as 0.
      return 0;
    }

    return textPaint.measureText(text, 0, text.length());
  }

  @Nullable
  public TextAppearance getTextAppearance() {
    return this.textAppearance;
  }
}
