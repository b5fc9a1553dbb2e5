package unnamed;

/**
 * Actions on a bill row of the bill lists.
 * <p>
 * The rows call onInquiry, onPay, onDelete, onEdit and onShowLastPayment; the screens name their
 * handlers differently. Each default calls the next name of the same action, so a screen overrides
 * whichever it uses.
 */
public interface BillListener {

    default void onInquiry(Bill bill) {
        onInquire(bill);
    }

    default void onInquire(Bill bill) {
        onInquiryClick(bill);
    }

    default void onInquiryClick(Bill bill) {
    }

    default void onPay(Bill bill) {
        onSelect(bill);
    }

    default void onSelect(Bill bill) {
        onPayClick(bill);
    }

    default void onPayClick(Bill bill) {
    }

    default void onDelete(Bill bill) {
        onRemove(bill);
    }

    default void onRemove(Bill bill) {
        onDeleteClick(bill);
    }

    default void onDeleteClick(Bill bill) {
    }

    default void onEdit(Bill bill) {
        onEditClick(bill);
    }

    default void onEditClick(Bill bill) {
    }

    default void onShowLastPayment(Bill bill) {
        onHistory(bill);
    }

    default void onHistory(Bill bill) {
        onHistoryClick(bill);
    }

    default void onHistoryClick(Bill bill) {
        onSearchTransactions(bill);
    }

    default void onSearchTransactions(Bill bill) {
    }

    default void onItemClick(Bill bill) {
    }
}
