package unnamed;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.anchor.AnchorViewState;

public class ChipsAnchorRectProvider implements TypeLayoutInfo {
    public RecyclerView.LayoutManager layoutManager;

    public ChipsAnchorRectProvider(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public ChildLayoutInfo.Alignment getStartAlignment() {
        return StartAlignmentFactory.create();
    }

    /**
     * When anchorState.getAnchorViewRect() is null, every coordinate is 0. The right edge is always 0.
     */
    @Override
    public Rect getLeftPlacementRect(AnchorViewState anchorState) {
        Rect aRect = anchorState.getAnchorViewRect();
        return new Rect(aRect == null ? 0 : aRect.right, aRect == null ? 0 : aRect.top, 0, aRect == null ? 0 : aRect.bottom);
    }

    @Override
    public ChildLayoutInfo.Alignment getEndAlignment() {
        return EndAlignmentFactory.create();
    }

    /**
     * When anchorState.getAnchorViewRect() is null, the right edge is the right padding. Top and
     * bottom are the padding only when anchorState.getPosition() is 0, and 0 otherwise.
     */
    @Override
    public Rect getRightPlacementRect(AnchorViewState anchorState) {
        Rect aRect = anchorState.getAnchorViewRect();
        return new Rect(0,
                aRect == null ? anchorState.getPosition() == 0 ? layoutManager.getPaddingTop() : 0 : aRect.top,
                aRect == null ? layoutManager.getPaddingRight() : aRect.right,
                aRect == null ? anchorState.getPosition() == 0 ? layoutManager.getPaddingBottom() : 0 : aRect.bottom);
    }
}
