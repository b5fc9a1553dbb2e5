package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.sina.R;
import com.roughike.bottombar.BottomBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of MainActivity (screen 1001) and the root of its back stack: the bottom bar
 * (tabLayout) over five tab pages (pagerAdapter), as BaseFragmentNavigator does for the
 * AppPageFragment pages. Tabs: pay boom 0, history 1, dashboard 2, contacts 3, tiles 4; the tab
 * codes 1001 (dashboard), 1011 (contacts) and 1063 (tiles) are the screen ids that can be set as
 * home (PreferenceStore.getHomeFragmentId), which picks the first tab.
 */
public class HomeFragment extends BaseFragment implements RootFragment {

    /**
     * Static, so MainActivity reads the shown page's bar and pages without a reference to it.
     */
    public static BottomBar tabLayout;
    public static TabPages pagerAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_navigator, container, false);
    }

    @Override
    public void bindViews() {
        tabLayout = findView(R.id.bottom_bar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerAdapter = new TabPages(getChildFragmentManager());
        int first = getTabIndexForCode(PreferenceStore.getHomeFragmentId());
        pagerAdapter.switchTab(first);
        tabLayout.selectTabAtPosition(first);
        tabLayout.setOnTabSelectListener(this::onTabSelected);
    }

    private void onTabSelected(@IdRes int tabId) {
        int index = getTabIndex(tabId);
        if (index < 0) {
            return;
        }
        pagerAdapter.switchTab(index);
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("tabSelect_" + getTabLogName(index), "FragmentNavigator", null));
    }

    @Override
    public void onResume() {
        super.onResume();
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On a tab other than the home tab, back moves to the home tab and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        int home = getTabIndexForCode(PreferenceStore.getHomeFragmentId());
        if (tabLayout == null || tabLayout.getCurrentTabPosition() == home) {
            return false;
        }
        tabLayout.selectTabAtPosition(home);
        return true;
    }

    /**
     * Action 8 of the action bar, passed on to the shown tab page when it is the notification list
     * (as MainActivity does when that list is the shown page).
     */
    public void onActionClicked() {
        if (pagerAdapter == null) {
            return;
        }
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (!fragments.isEmpty() && fragments.get(0) instanceof MainNotificationsFragment) {
            ((MainNotificationsFragment) fragments.get(0)).onActionClicked();
        }
    }

    public int getSelectedPosition() {
        return tabLayout == null ? getTabIndexForCode(PreferenceStore.getHomeFragmentId()) : tabLayout.getCurrentTabPosition();
    }

    /**
     * The screen id of a tab, or -1 for the tabs that cannot be home (0 and 1).
     */
    public int getScreenId(int position) {
        switch (position) {
            case 4:
                return 1063;
            case 3:
                return 1011;
            case 2:
                return 1001;
        }
        return -1;
    }

    /**
     * Unknown codes give the dashboard's name.
     */
    public String getScreenName(int screenId) {
        switch (screenId) {
            case 1063:
                return "INDEX_TILE";
            case 1011:
                return "INDEX_CONTACTS";
            case 1001:
                return "INDEX_DASHBOARD";
        }
        return "INDEX_DASHBOARD";
    }

    @Override
    public int getFragmentId() {
        return getScreenId(getSelectedPosition());
    }

    private static int getTabIndexForCode(int screenId) {
        switch (screenId) {
            case 1011:
                return 3;
            case 1063:
                return 4;
            default:
                return 2;
        }
    }

    private static int getTabIndex(@IdRes int tabId) {
        if (tabId == R.id.tab_pay_boom) return 0;
        if (tabId == R.id.tab_history) return 1;
        if (tabId == R.id.tab_dashboard) return 2;
        if (tabId == R.id.tab_contacts) return 3;
        if (tabId == R.id.tab_tile) return 4;
        return -1;
    }

    private static String getTabLogName(int index) {
        switch (index) {
            case 0:
                return "INDEX_PAYBOOM";
            case 1:
                return "INDEX_TRANSACTION";
            case 3:
                return "INDEX_CONTACTS";
            case 4:
                return "INDEX_TILE";
            default:
                return "INDEX_DASHBOARD";
        }
    }

    /**
     * The page of each tab, made on its first visit and kept (detached while another tab shows)
     * in the child fragment manager's R.id.tabs_container.
     */
    public static class TabPages {
        private final FragmentManager fragmentManager;
        private final Fragment[] pages = new Fragment[5];
        private int current = -1;

        TabPages(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * The pages of the shown tab (one: its root), empty before a tab is shown.
         */
        public List<Fragment> getFragments() {
            List<Fragment> fragments = new ArrayList<>();
            if (current >= 0 && pages[current] != null) {
                fragments.add(pages[current]);
            }
            return fragments;
        }

        void switchTab(int index) {
            if (index == current) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (current >= 0 && pages[current] != null) {
                transaction.detach(pages[current]);
            }
            // After the view is made again (back from a screen), the child manager still holds the pages.
            if (pages[index] == null)
                pages[index] = fragmentManager.findFragmentByTag("tab" + index);
            if (pages[index] == null) {
                pages[index] = createPage(index);
                if (pages[index] != null) {
                    transaction.add(R.id.tabs_container, pages[index], "tab" + index);
                }
            } else {
                transaction.attach(pages[index]);
            }
            current = index;
            transaction.commitAllowingStateLoss();
        }

        /**
         * The tab roots of this page family.
         */
        private static Fragment createPage(int index) {
            switch (index) {
                case 0:
                    return new PayBoomFragment();
                case 1:
                    return new MainNotificationsFragment();
                case 2:
                    return new DashboardFragment();
                case 3:
                    return new ContactsFragment();
                case 4:
                    return new TileFragment();
                default:
                    return null;
            }
        }
    }
}
