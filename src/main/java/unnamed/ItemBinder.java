/*
 * Callback that binds an ItemViewHolder for a given item view type.
 */
package unnamed;

public interface ItemBinder {

    void bind(ItemViewHolder itemViewHolder, int itemViewType);

}
