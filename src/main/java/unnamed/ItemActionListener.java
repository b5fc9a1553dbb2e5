package unnamed;

/**
 * A click on a list row, by its position.
 */
public interface ItemActionListener {
    void onItemClick(int position);
}
