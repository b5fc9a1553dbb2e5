package unnamed;

/**
 * Taps on a fine of the fines list: an unpaid fine is to be paid, a paid one shows its receipt.
 * <p>
 * The list reports onFineClick and onFineDetailsClick; the bill screen handles them as onPayClick
 * and onReceiptClick, which they default to.
 */
public interface FinesViewHolderListener {

    default void onFineClick(Fine fine) {
        onPayClick(fine);
    }

    default void onFineDetailsClick(Fine fine) {
        onReceiptClick(fine);
    }

    default void onPayClick(FineItem fineItem) {
    }

    default void onReceiptClick(FineItem fineItem) {
    }
}
