package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a balance pager (accounts first, then kala cards), which can be emptied and
 * filled again.
 */
public class BalancePagerAdapter extends TabPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public BalancePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Forgets every page; the caller removes the fragments from the FragmentManager.
     */
    public void removeAllFragments() {
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
