package unnamed;

import com.lannedor.mbank.databaseModel.ChequeSheet;

/**
 * Lets the cheque screen drive its cheque-book page: filter the sheets, reload the books after a
 * download, add a downloaded sheet and rebuild the pages once every download has finished.
 */
public interface ChequeBookManagementListener {

    void onFilterChanged(String filterCondition, String sortOrder);

    void reloadChequeBooks();

    void onSheetRegistered(String sourceAccountTag, ChequeSheet sheet);

    void refreshPager();
}
