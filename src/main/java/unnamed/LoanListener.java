package unnamed;

/**
 * Taps in the loan summary list: an instalment checked or unchecked, or the summary itself.
 */
public interface LoanListener {

    void onItemCheckedChanged(int position, boolean isChecked);

    void onItemClicked();
}
