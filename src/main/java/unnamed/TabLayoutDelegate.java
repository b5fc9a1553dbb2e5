/*
 * Lets callers query a tab host's tab, strip, indicator and content views and its per-tab bounds
 * without depending on a concrete layout class; the selected index and tab count come back as
 * boxed Integers.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public interface TabLayoutDelegate
        extends ViewHost
{
    boolean isTabView(View view);
    
    boolean isBoundsValid(Rect rect);
    
    View getSelectedTab();
    
    Integer getSelectedIndex();
    
    View getTabStrip();
    
    View getIndicatorView();
    
    View getContentView();
    
    Rect getTabBounds(View view);
    
    void reset();
    
    Integer getTabCount();
}
