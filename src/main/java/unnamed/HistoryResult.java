package unnamed;

import com.lannedor.mbank.databaseModel.TransactionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * What a history page shows: its rows (transactions with day and month headers), the months of
 * the pager, the transactions themselves, the row to scroll to (-1 for none), whether the hint
 * shows instead of the load button, and an error to show, if any.
 */
public class HistoryResult {
    private final List<SearchItem> items;
    private final ArrayList<HistoryMonth> months;
    private final List<TransactionHistory> transactions;
    private final int scrollPosition;
    private final boolean hintShown;
    private final String errorMessage;

    public HistoryResult(List<SearchItem> items, ArrayList<HistoryMonth> months, List<TransactionHistory> transactions,
                         int scrollPosition, boolean hintShown, String errorMessage) {
        this.items = items;
        this.months = months;
        this.transactions = transactions;
        this.scrollPosition = scrollPosition;
        this.hintShown = hintShown;
        this.errorMessage = errorMessage;
    }

    public List<SearchItem> getItems() {
        return items;
    }

    public ArrayList<HistoryMonth> getMonths() {
        return months;
    }

    public List<TransactionHistory> getTransactions() {
        return transactions;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public boolean isHintShown() {
        return hintShown;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
