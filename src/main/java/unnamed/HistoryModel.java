package unnamed;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.fragment.HistoryFragment;
import com.lannedor.mbank.fragment.SingleMonthHistoryFragment;

import java.util.ArrayList;

/**
 * What the month pager's presenter works on: its months, newest first (the same list the pager's
 * adapter shows). The host, the pager's callbacks, the month pages, the SQL condition and the
 * search text the pager passes along are not needed by the presenter: each month page loads its
 * own rows.
 */
public class HistoryModel {
    private final ArrayList<HistoryMonth> months;

    public HistoryModel(BaseActivity activity, HistoryFragment.HistoryCallbacks callbacks,
                        ArrayList<SingleMonthHistoryFragment> pages, ArrayList<HistoryMonth> months,
                        String condition, String searchQuery) {
        this.months = months;
    }

    public ArrayList<HistoryMonth> getMonths() {
        return months;
    }
}
