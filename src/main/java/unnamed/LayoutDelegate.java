/*
 * Supplies the view holder factory, layout provider and component factory for a RecyclerView
 * layout.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public interface LayoutDelegate {
	ViewHolderFactory2 createViewHolderFactory();
	LayoutProvider createLayoutProvider(RecyclerView.LayoutManager layoutManager);
	ComponentFactory createComponentFactory();
}
