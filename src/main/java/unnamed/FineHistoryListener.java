package unnamed;

import com.lannedor.mbank.databaseModel.InquiryBillHistory;

/**
 * Taps on a row of the fines inquiry history: inquire that number again, or delete the row.
 * <p>
 * The history list reports onHistoryClick and onHistoryDelete; the bill screen handles them as
 * onItemClick and onDeleteClick, which they default to.
 */
public interface FineHistoryListener {

    default void onHistoryClick(InquiryBillHistory history) {
        onItemClick(history);
    }

    default void onHistoryDelete(InquiryBillHistory history) {
        onDeleteClick(history);
    }

    default void onItemClick(InquiryBillHistory history) {
    }

    default void onDeleteClick(InquiryBillHistory history) {
    }
}
