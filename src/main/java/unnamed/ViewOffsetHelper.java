/*
 * Keeps a view shifted by chosen offsets from the position it had at layout. captureLayoutOffsets
 * records that position and must be called again after each layout. The setters store a new offset
 * and move the view so that its displacement from the recorded position equals that offset.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewOffsetHelper {
    
    public final View view;
    public int layoutTop;
    public int layoutLeft;
    public int topAndBottomOffset;
    public int leftAndRightOffset;

    public boolean verticalOffsetEnabled = true;
    public boolean horizontalOffsetEnabled = true;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Moves the view by the difference between the wanted and the current displacement. Example:
     * layoutTop 100, current top 110 and offset 25 give a shift of 15, to top 125.
     */
    public void applyOffsets() {
        final View view = this.view;
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.getLeft() - layoutLeft));
    }

    public int getLayoutTop() {
        return this.layoutTop;
    }

    public int getTopAndBottomOffset() {
        return this.topAndBottomOffset;
    }

    public void captureLayoutOffsets() {
        this.layoutTop = this.view.getTop();
        this.layoutLeft = this.view.getLeft();
    }

    /**
     * Returns true only when the axis is enabled and the value changed; otherwise both the stored
     * offset and the view stay as they are.
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (this.horizontalOffsetEnabled && this.leftAndRightOffset != offset) {
            this.leftAndRightOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public boolean setTopAndBottomOffset(int offset) {
        if (!this.verticalOffsetEnabled || this.topAndBottomOffset == offset) {
            return false;
        }
        this.topAndBottomOffset = offset;
        applyOffsets();
        return true;
    }

}
