package unnamed;

/**
 * Delete button of a row of the bill inquiry history, with the row's inquiry number.
 */
public interface InquiryHistoryButtonListener {

    void onDelete(String inquiryNumber);
}
