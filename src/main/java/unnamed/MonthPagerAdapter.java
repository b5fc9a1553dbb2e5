/*
 * Supplies a ViewPager2 with one SingleMonthHistoryFragment per month. setData stores the months
 * and the history listener, then rebuild fills fragments so that index i holds the page for
 * months.get(i). createFragment and getItemCount read that list. When a page's view detaches, the
 * fragment at that position is swapped for a fresh one with the same year and month. The next
 * createFragment call for that position therefore returns a new instance.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import com.lannedor.mbank.fragment.HistoryFragment;
import com.lannedor.mbank.fragment.SingleMonthHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class MonthPagerAdapter extends FragmentStateAdapter {
    /**
     * Holds pages by position; it must be rebuilt whenever months changes so the indexes still
     * match.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public ArrayList<MonthItem> months;
    /**
     * Passed to every fragment created afterwards; fragments built earlier keep the listener they
     * were given.
     */
    public HistoryFragment.HistoryCallbacks listener;

    public MonthPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than constructing one, so position must be below
        // fragments.size().
        return fragments.get(position);
    }

    public void setData(ArrayList<MonthItem> months, HistoryFragment.HistoryCallbacks listener) {
        this.months = months;
        this.listener = listener;
        // setData must run before rebuild or onViewDetachedFromWindow, because both read months.
        rebuild();
    }

    public void addFragment(MonthItem month, int position) {
        // Appends to the end of fragments, so calls must come in position order for the POSITION
        // argument to match the list index.
        fragments.add(createMonthFragment(month, position));
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Builds the same arguments as createMonthFragment from raw month and year values taken from
     * an existing fragment.
     */
    public final Fragment newMonthFragment(int month, int year, int position) {
        SingleMonthHistoryFragment mFragment = new SingleMonthHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MONTH", month);
        bundle.putInt("YEAR", year);
        bundle.putInt("POSITION", position);
        mFragment.setArguments(bundle);
        mFragment.setHistoryListener(listener);
        return mFragment;
    }

    public final Fragment createMonthFragment(MonthItem monthItem, int position) {
        SingleMonthHistoryFragment mFragment = new SingleMonthHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MONTH", monthItem.getMonth());
        bundle.putInt("YEAR", monthItem.getYear());
        bundle.putInt("POSITION", position);
        mFragment.setArguments(bundle);
        mFragment.setHistoryListener(listener);
        return mFragment;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FragmentViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        final int pos = holder.getLayoutPosition();
        // Positions beyond the current months count are left untouched.
        if (months.size() > holder.getLayoutPosition()) {
            SingleMonthHistoryFragment fragment = (SingleMonthHistoryFragment) fragments.get(pos);
            // getYearMonth gives the year in first and the month in second, so they are passed to
            // newMonthFragment as (month, year).
            int year = fragment.getYearMonth().first;
            int month = fragment.getYearMonth().second;
            Fragment newFragment = newMonthFragment(month, year, pos);
            fragments.set(pos, newFragment);
            Logger.log("singleMonthFragment > ", " set in " + pos + " > " + year + "/" + month);
        }
    }

    public final void rebuild() {
        // Clearing first keeps indexes aligned: three months produce fragments at 0, 1 and 2 with
        // POSITION arguments 0, 1 and 2.
        fragments.clear();
        for (int i = 0; i < months.size(); i++) {
            addFragment(months.get(i), i);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Logger.log("singleMonthFragment > ", " DetachedFromRecyclerView ");
    }
}
