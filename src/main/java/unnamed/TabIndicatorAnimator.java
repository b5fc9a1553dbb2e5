package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

public class TabIndicatorAnimator extends TabIndicatorUtils {

  /**
   * Quarter-cosine curve: 0 gives 0, 0.5 gives about 0.29, and 1 gives 1. It starts slow and ends
   * fast.
   */
  public static float easeIn(@FloatRange(from = 0.0, to = 1.0) float input) {
    return (float) (1 - Math.cos((input * Math.PI) / 2));
  }

  /**
   * Quarter-sine curve: 0 gives 0, 0.5 gives about 0.71, and 1 gives 1. It starts fast and ends
   * slow.
   */
  public static float easeOut(@FloatRange(from = 0.0, to = 1.0) float input) {
    return (float) Math.sin((input * Math.PI) / 2);
  }

  @Override
  public void interpolateIndicatorBounds(
      TabLayout tabLayout,
      View startTitle,
      View endTitle,
      float percentComplete,
      @NonNull Drawable indicator) {
    RectF start = TabIndicatorUtils.getTabBounds(tabLayout, startTitle);
    RectF end = TabIndicatorUtils.getTabBounds(tabLayout, endTitle);
    float startInput;
    float startOutput;
    float endInput;
    float endOutput;
    if (start.left < end.left) {
      // Moving right. Indicator left edge "catches up" to the right edge. Indicator right edge
      // moves right right away.
      startInput = percentComplete;
      endInput = percentComplete;
      startOutput = easeIn(startInput);
      endOutput = easeOut(endInput);
    } else {
      // Moving left. Indicator left edge "slips" off of the left edge. Indicator right edge lags.
      startInput = percentComplete;
      endInput = percentComplete;
      startOutput = easeOut(startInput);
      endOutput = easeIn(endInput);
    }
    // Only left and right move; top and bottom are kept. Tab bounds are truncated to int. At 0.5
    // moving right, the left edge has covered about 29% of its distance and the right edge about
    // 71%, so the indicator stretches mid-way.
    indicator.setBounds(
        MathUtils.lerp((int) start.left, (int) end.left, startOutput),
        indicator.getBounds().top,
        MathUtils.lerp((int) start.right, (int) end.right, endOutput),
        indicator.getBounds().bottom);
  }
}
