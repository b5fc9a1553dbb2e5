/*
 * Moves every item's rect to the right in place, each by one more share of the parent's horizontal
 * space than the item before it.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * Shifts each item rectangle to the right by a growing horizontal offset
 */
public class RowOffsetAdjuster implements RectOffsetModifier {

    @Override
    public void applyOffsets(ParentLayoutInfo parentLayoutInfo, List<ItemBounds> rectOffsets) {
        int oneItemDeltaX = ChipsLayoutHelper.getHorizontalSpace(parentLayoutInfo);
        int rowsCount = parentLayoutInfo.getLastRowIndex() + 1;
        // Integer division: a horizontal space of 300 with last row index 2 gives 100 per item, so
        // items shift by 100, 200 and 300.
        oneItemDeltaX/= rowsCount;
        int currentOffset = 0;
        for (ItemBounds itemBounds : rectOffsets) {
            Rect rect = itemBounds.getRect();
            currentOffset+= oneItemDeltaX;
            rect.left+= currentOffset;
            rect.right+= currentOffset;
        }
    }
}
