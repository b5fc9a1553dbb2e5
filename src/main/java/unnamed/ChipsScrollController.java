/*
 * Provides vertical scrolling for a chips layout manager. canScrollMore decides whether scrolling
 * is allowed, offsetChildren moves all children by a pixel distance, and createSmoothScroller
 * builds a scroller that brings a target item to the top padding edge. anchorState comes from the
 * base class and is refreshed before its first and last views are read. Snapping is turned off.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.anchor.AnchorViewState;

/**
 * Vertical scrolling support for {@link ChipsLayoutManager}.
 */
public class ChipsScrollController extends ChipsLayoutBase implements ChipsScrollProvider {
    public ChipsLayoutManager layoutManager;

    public ChipsScrollController(ChipsLayoutManager layoutManager, LayoutState layoutState, ChipsAnchorListener anchorListener) {
        super(layoutManager, layoutState, anchorListener);
        this.layoutManager = layoutManager;
    }

    @Override
    public boolean canScrollMore() {
        // Refreshed first, so the first and last views and positions describe the current layout
        // and not an earlier pass.
        anchorState.refresh();

        // No attached children means nothing to scroll, so the method returns false.
        if (layoutManager.getChildCount() > 0) {
            int top = layoutManager.getDecoratedTop(anchorState.getFirstView());
            int bottom = layoutManager.getDecoratedBottom(anchorState.getLastView());

            //if top and bottom are visible it doesn't make sense to scroll
            if (anchorState.getFirstPosition() == 0 && anchorState.getLastPosition() == layoutManager.getItemCount() - 1) {
                // For example, with a height of 1000 and a bottom padding of 20, the last item
                // must end at 980 or above, and the first must start at or below the top padding,
                // for scrolling to be refused.
                if (top >= layoutManager.getPaddingTop() && bottom <= layoutManager.getHeight() - layoutManager.getPaddingBottom()) {
                    return false;
                }

            }

            // Once content extends past an edge, the layout manager's own switch decides.
            return layoutManager.isScrollingEnabledContract();
        }

        return false;
    }

    @Override
    public void offsetChildren(int yToMove) {
        // A positive value moves every child down and a negative value moves it up.
        layoutManager.offsetChildrenVertical(yToMove);
    }

    @Override
    public boolean isSnapEnabled() {
        return false;
    }

    @Override
    public RecyclerView.SmoothScroller createSmoothScroller(@NonNull Context contextOfRecyclerView, final int targetPosition, final int duration, final AnchorViewState anchorViewState) {
        return new LinearSmoothScroller(contextOfRecyclerView) {

            // The direction follows the requested target relative to the anchor.
            @Override
            public PointF computeScrollVectorForPosition(int position) {
                int anchorPos = anchorViewState.getPosition();
                // An equal position counts as backwards, so a target at the anchor gets -1.
                int multiplier = (targetPosition > anchorPos) ? 1 : -1;

                return new PointF(0, 1.0F * multiplier);
            }

            @Override
            public void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                super.onTargetFound(targetView, state, action);

                // The target is aligned just under the top padding. For example, a decorated top
                // of 340 with a padding of 16 scrolls 324 pixels.
                int dy = layoutManager.getPaddingTop();
                int top = layoutManager.getDecoratedTop(targetView) - dy;
                // This replaces the action that super.onTargetFound worked out, using the caller's
                // duration and a constant speed.
                action.update(0, top, duration, new LinearInterpolator());
            }


        };
    }

}
