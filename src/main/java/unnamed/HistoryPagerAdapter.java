package unnamed;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lannedor.mbank.fragment.HistoryFragment;
import com.lannedor.mbank.fragment.SingleMonthHistoryFragment;

import java.util.ArrayList;

/**
 * The month pages of the history, one SingleMonthHistoryFragment a month (YEAR, MONTH and POSITION
 * arguments), made when the months are given, so page i exists before it is shown.
 */
public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<HistoryMonth> months;
    private final HistoryFragment.HistoryCallbacks callbacks;
    private final ArrayList<SingleMonthHistoryFragment> pages = new ArrayList<>();
    private Fragment currentFragment;

    public HistoryPagerAdapter(FragmentManager fragmentManager, ArrayList<HistoryMonth> months,
                               HistoryFragment.HistoryCallbacks callbacks) {
        super(fragmentManager);
        this.months = months;
        this.callbacks = callbacks;
        addPages();
    }

    // Pages of months added since the last call; earlier pages are kept.
    private void addPages() {
        for (int i = pages.size(); i < months.size(); i++) {
            HistoryMonth month = months.get(i);
            SingleMonthHistoryFragment page = new SingleMonthHistoryFragment();
            Bundle args = new Bundle();
            args.putInt("YEAR", month.getYear());
            args.putInt("MONTH", month.getMonth());
            args.putInt("POSITION", i);
            page.setArguments(args);
            page.setHistoryListener(callbacks);
            pages.add(page);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return months.get(position).getMonthName();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    // Until the pager first lays out and sets its primary page, the page it shows is its first.
    public Fragment getCurrentFragment() {
        return currentFragment != null ? currentFragment : pages.get(0);
    }

    public Fragment getFragmentAt(int position) {
        return pages.get(position);
    }

    public void refreshPage(int position) {
        pages.get(position).refresh();
    }

    /**
     * Takes the months of the result; pages are added for new months.
     */
    public void setResult(HistoryResult result) {
        months = result.getMonths();
        addPages();
    }
}
