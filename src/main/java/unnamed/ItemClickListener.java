package unnamed;

/**
 * A tap on a transaction row: its position and the transaction id.
 */
public interface ItemClickListener {
    void onItemClick(int position, long id);
}
