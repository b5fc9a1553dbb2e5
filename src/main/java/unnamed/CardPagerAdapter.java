package unnamed;

import androidx.fragment.app.FragmentManager;

import com.lannedor.mbank.adapter.ViewPagerAdapter;

/**
 * One page per account card, in the order added. Keeps the FragmentManager so callers can reach
 * the pages it holds.
 */
public class CardPagerAdapter extends ViewPagerAdapter {

    private final FragmentManager fragmentManager;

    public CardPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
