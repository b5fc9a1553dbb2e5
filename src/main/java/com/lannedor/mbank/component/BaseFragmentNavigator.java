/*
 * Hosts the bottom-tab home screen: a BottomBar drives a FragNavController with five root tabs,
 * each built on demand by getRootFragment. Both are held in static fields, shared by every
 * navigator instance. The inflated view is kept and reused, the controller is created only after a
 * fresh inflation, and the tab listener is reattached on every view creation. The home tab comes
 * from a stored page code mapped to a bar position, and back presses return to it before deferring
 * to the base class.
 */
package com.lannedor.mbank.component;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.ContactFragment;
import unnamed.DashboardFragment;
import com.lannedor.mbank.fragment.HistoryFragment;
import com.lannedor.mbank.fragment.PayBoomPromotionFragment;
import com.lannedor.mbank.fragment.TileFragment;
import com.ncapdevi.fragnav.FragNavController;
import com.roughike.bottombar.BottomBar;

import org.jetbrains.annotations.NotNull;

import unnamed.PreferenceStore;
import com.roughike.bottombar.OnTabSelectListener;

public class BaseFragmentNavigator extends AppPageFragment implements FragNavController.RootFragmentListener, FragNavController.TransactionListener {

    /**
     * Assigned in bindViews; onViewCreated, onResume and handleBackPress assume it is already set.
     */
    public static BottomBar bottomBar;
    /**
     * Bar positions, using the same numbers as the controller's tab indexes; history is position 1
     * with no field.
     */
    public final int tabIndexPayBoom = 0;
    public final int tabIndexDashboard = 2;
    public final int tabIndexContacts = 3;
    public final int tabIndexTile = 4;
    /**
     * Static, so onSaveInstanceState and handleHistoryTabReselect see the last controller built by
     * any navigator.
     */
    public static FragNavController fragNavController;
    boolean tabsNeedSetup = false;
    View view;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the same view, keeping the tab container and its child fragments
        // instead of rebuilding them.
        if (view == null) {
            view = inflater.inflate(2131493056, container, false);
            tabsNeedSetup = true;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView never returns null here, so setup runs only after a fresh inflation set
        // tabsNeedSetup.
        if (view == null || tabsNeedSetup) {
            // Unknown or missing home codes select the dashboard position, 2.
            bottomBar.selectTabAtPosition(getTabIndexForCode(PreferenceStore.getHomeFragmentId()));
            fragNavController = new FragNavController(getChildFragmentManager(), R.id.tabs_container);
            fragNavController.setTransactionListener(this);
            fragNavController.setRootFragmentListener(this);
            // The controller opens on index 4 and restores its stacks from savedInstanceState when
            // present.
            fragNavController.initialize(4, savedInstanceState);
            tabsNeedSetup = false;
        }
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Runs on every tab selection, before the switch.
                handleHistoryTabReselect();
                switch (tabId) {
                    case R.id.tab_dashboard:
                        fragNavController.switchTab(2);
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("tabSelect_INDEX_DASHBOARD", "FragmentNavigator", null));
                        break;
                    case R.id.tab_contacts:
                        fragNavController.switchTab(3);
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("tabSelect_INDEX_CONTACTS", "FragmentNavigator", null));
                        break;
                    case R.id.tab_tile:
                        fragNavController.switchTab(4);
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("tabSelect_INDEX_TILE", "FragmentNavigator", null));
                        break;
                    case R.id.tab_history:
                        fragNavController.switchTab(1);
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("tabSelect_INDEX_TRANSACTION", "FragmentNavigator", null));
                        break;
                    case R.id.tab_pay_boom:
                        fragNavController.switchTab(0);
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("tabSelect_INDEX_PAYBOOM", "FragmentNavigator", null));
                        break;
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        bottomBar.setVisibility(View.VISIBLE);
        activity.stopProgress();
    }

    @NotNull
    @Override
    public Fragment getRootFragment(int index) {
        // Indexes match the switchTab calls above; anything outside 0 to 4 throws, in line with
        // getNumberOfRootFragments returning 5.
        switch (index) {
            case 2:
                return new DashboardFragment();
            case 3:
                return new ContactFragment();
            case 4:
                return new TileFragment();
            case 1:
                return new HistoryFragment();
            case 0:
                return new PayBoomPromotionFragment();
            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (fragNavController != null) {
            fragNavController.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Example: with home code 1011 the home position is 3; back from another tab selects
        // position 3, logs "tabSelect_onBackPress3" and consumes the press, while back on position
        // 3 defers to the base class, which returns false.
        if (bottomBar.getCurrentTabPosition() == getTabIndexForCode(PreferenceStore.getHomeFragmentId())) {
            return super.handleBackPress();
        } else {
            bottomBar.selectTabAtPosition(getTabIndexForCode(PreferenceStore.getHomeFragmentId()));
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("tabSelect_onBackPress" + getTabIndexForCode(PreferenceStore.getHomeFragmentId()), "FragmentNavigator", null));
            return true;
        }
    }

    @Override
    public void onTabTransaction(Fragment fragment, int index) {
    }

    @Override
    public void bindViews() {
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
    }

    public void openPaymentScreen() {
        getBaseActivity().onPageSelected(1040);
    }

    public void handleHistoryTabReselect() {
        try {
            // Calls handleBackPress on the root of the history stack, cast to HistoryFragment; any
            // exception, such as a failed cast or an unset controller, is printed and ignored.
            if (bottomBar.getCurrentTabPosition() == 1 && fragNavController.getCurrentStack() != null) {
                if (fragNavController.getCurrentStack().size() > 0)
                    ((HistoryFragment) fragNavController.getCurrentStack().get(0)).handleBackPress();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getTabName(int tabCode) {
        // Unknown codes fall back to the dashboard name.
        switch (tabCode) {
            case 1063:
                return "INDEX_TILE";
            case 1011:
                return "INDEX_CONTACTS";
            case 1001:
                return "INDEX_DASHBOARD";
        }
        return "INDEX_DASHBOARD";

    }

    public int getTabCode(int index) {
        // Inverse of getTabIndexForCode for positions 2 to 4; any other position gives -1.
        switch (index) {
            case 4:
                return 1063;
            case 3:
                return 1011;
            case 2:
                return 1001;
        }
        return -1;

    }

    private int getTabIndexForCode(int tabCode) {
        switch (tabCode) {
            case 1001:
                return tabIndexDashboard;
            case 1011:
                return tabIndexContacts;
            case 1063:
                return tabIndexTile;
            default:
                return tabIndexDashboard;
        }

    }

    @Override
    public int getTitleResId() {
        return 1062;
    }

    @Override
    public CharSequence getTitleText() {
        return "";
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public int getNumberOfRootFragments() {
        // Must match the indexes getRootFragment handles.
        return 5;
    }
}
