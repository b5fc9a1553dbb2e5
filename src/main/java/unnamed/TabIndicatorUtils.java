/*
 * Computes where a TabLayout's selection indicator should sit. getTabBounds returns the whole tab
 * view's rectangle, or, when the indicator is not full width, a rectangle around the tab's content
 * centred in the tab and at least 24 dp wide. setIndicatorBounds places the indicator on one tab,
 * and interpolateIndicatorBounds blends between two tabs by progress; both change only left and
 * right and keep the drawable's current top and bottom.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Dimension;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

public class TabIndicatorUtils {

    public static RectF getTabBounds(TabLayout tabLayout, @Nullable View tabView) {
        // A missing tab yields an empty rectangle with all four edges at 0.
        if (tabView == null) {
            return new RectF();
        }

        // 24 is the minimum indicator width in dp
        if (!tabLayout.isTabIndicatorFullWidth()
                && tabView instanceof TabLayout.TabView) {
            return getTabContentBounds((TabLayout.TabView) tabView, 24);
        }

        return new RectF(tabView.getLeft(), tabView.getTop(),
                tabView.getRight(), tabView.getBottom());
    }

    public static RectF getTabContentBounds(@NonNull TabLayout.TabView tabView, @Dimension(unit = 0) int minWidth) {
        // Respect the width and height of the content, assuming it will be wrapped at the center
        int contentWidth = tabView.getContentWidth();
        int contentHeight = tabView.getContentHeight();

        // The minimum is converted from dp to pixels; for example, at density 2.0, 24 dp becomes
        // 48 px, so content 30 px wide is widened to 48.
        int minWidthPx = (int) DisplayUtils.dpToPx(tabView.getContext(), minWidth);
        if (contentWidth < minWidthPx) {
            contentWidth = minWidthPx;
        }

        int tabViewCenterX = (tabView.getLeft() + tabView.getRight()) / 2;
        int tabViewCenterY = (tabView.getTop() + tabView.getBottom()) / 2;

        // Halving uses integer division, so odd widths lose a pixel: with centre 100 and width 49,
        // left is 76 and right is 124, which is 48 wide.
        int contentLeft = tabViewCenterX - contentWidth / 2;
        int contentTop = tabViewCenterY - contentHeight / 2;
        int contentRight = tabViewCenterX + contentWidth / 2;
        int contentBottom = tabViewCenterY + contentHeight / 2;

        return new RectF(contentLeft, contentTop, contentRight, contentBottom);
    }


    public void interpolateIndicatorBounds(
            TabLayout tabLayout,
            View startView,
            View endView,
            @FloatRange(from = 0.0, to = 1.0) float progress,
            @NonNull Drawable indicator) {
        RectF startBounds = getTabBounds(tabLayout, startView);
        RectF endBounds = getTabBounds(tabLayout, endView);
        // Only the horizontal edges follow progress, with 0 giving the start tab and 1 the end
        // tab; the float bounds are truncated to int before blending.
        indicator.setBounds(
                InterpolationUtils.lerp(
                        (int) startBounds.left, (int) endBounds.left, progress),
                indicator.getBounds().top,
                InterpolationUtils.lerp((int) startBounds.right, (int) endBounds.right, progress),
                indicator.getBounds().bottom);
    }


    public void setIndicatorBounds(TabLayout tabLayout, View tabView, @NonNull Drawable indicator) {
        RectF bounds = getTabBounds(tabLayout, tabView);
        indicator.setBounds(
                (int) bounds.left, indicator.getBounds().top, (int) bounds.right, indicator.getBounds().bottom);
    }
}
