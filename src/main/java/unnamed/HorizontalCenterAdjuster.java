/*
 * Moves every child rectangle left by half the horizontal space that ChipsLayoutHelper reports for
 * the layout, shifting both edges so widths stay the same.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * An offset modifier that centers items horizontally
 */
public class HorizontalCenterAdjuster implements RectOffsetModifier {
    @Override
    public void applyOffset(ChildLayoutInfo layoutInfo, List<ChildRect> childRects) {
        final int horizontalSpace = ChipsLayoutHelper.getHorizontalSpace(layoutInfo);
        // Integer division drops an odd pixel: a space of 11 gives an offset of 5.
        final int horizontalOffset = horizontalSpace / 2;
        for (ChildRect childRect : childRects) {
            Rect rect = childRect.getRect();
            rect.left -= horizontalOffset;
            rect.right -= horizontalOffset;
        }
    }
}
