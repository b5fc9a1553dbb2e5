package unnamed;

/**
 * Told when the card page at a position of a card list switches between its card and its
 * deposit side.
 */
public interface ListFragmentListener {

    void onCardStateChanged(int position, boolean depositShown);
}
