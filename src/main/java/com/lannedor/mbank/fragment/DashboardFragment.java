package com.lannedor.mbank.fragment;

/**
 * The dashboard tab of the bottom bar (BaseFragmentNavigator, tab 2); the page itself is
 * BaseDashboardFragment.
 */
public class DashboardFragment extends BaseDashboardFragment {
}
