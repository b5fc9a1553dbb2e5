package unnamed;

/**
 * Gets the PAN of a card once its missing information has been completed.
 */
public interface CardCompleteListener {

    void onCardBeenComplted(String pan);
}
