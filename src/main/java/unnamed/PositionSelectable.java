package unnamed;

/**
 * A list adapter with a selected row that can ask for the next page of rows.
 */
public interface PositionSelectable {

    void setSelectedPosition(int position);

    void onLoadMore();
}
