package unnamed;

/**
 * A tap on the page at a position of the balance preview.
 */
public interface OnCardClickListener {

    void onClick(int position);
}
