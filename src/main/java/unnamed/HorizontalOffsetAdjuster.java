/*
 * Shifts every rect in the current row right by half of the parent's total width, moving left and
 * right together so widths stay the same.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public class HorizontalOffsetAdjuster implements RectOffsetModifier {

    @Override
    public void offsetRects(ParentLayoutInfo parentInfo, List<ChildRect> currentRowRects) {
        int totalWidth = LayoutUtils.getTotalWidth(parentInfo);

        //offset all the row rects
        int dx = totalWidth / 2;
        for (ChildRect childRect : currentRowRects) {
            Rect rect = childRect.getRect();
            rect.left += dx;
            rect.right += dx;
        }
    }
}
