/*
 * Declares four hooks for a RecyclerView layout: scroll offset, reset, recycled state and vertical
 * scrolling.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollCallback {
    int getScrollOffset();
    
    void onReset();
    
    ScrollLayoutHelper.RecycledState createRecycledState(RecyclerView.Recycler recycler);
    
    int scrollVerticallyBy(RecyclerView.Recycler recycler);
}
