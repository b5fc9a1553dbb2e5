/*
 * Lets child rects through to the base filter only for checked items when skipUnchecked is set;
 * otherwise every item passes through to BaseChildFilter.onFilter as usual.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public class ChipsFilterAdapter extends BaseChildFilter {

    public boolean skipUnchecked;

    public ChipsFilterAdapter(@NonNull RectOffsetModifier rectOffsetModifier, boolean skipUnchecked) {
        super(rectOffsetModifier);
        this.skipUnchecked = skipUnchecked;
    }

    @Override
    public void onFilter(ChildLayoutInfo layoutInfo, List<ChildRect> childRects) {
        if (skipUnchecked && !layoutInfo.isChecked())
            return;

        super.onFilter(layoutInfo, childRects);
    }
}
