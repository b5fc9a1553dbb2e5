/*
 * Extends ViewPagerAdapter for card management pages, keeping its count and items but reporting
 * where existing fragments now belong. The add-card page sits first, and each deposit card page
 * sits one past its account's index in AccountManager.
 */
package com.lannedor.mbank.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannedor.mbank.common.AccountManager;
import com.lannedor.mbank.fragment.AddCardFragment;
import com.lannedor.mbank.fragment.DepositCardFragment;

public class CardManagementViewPagerAdapter extends ViewPagerAdapter {

    /**
     * Constructor
     *
     * @param fragmentManager fragment manager
     */
    public CardManagementViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int position;
        if (object instanceof AddCardFragment) {
            position = 0;
        } else if (object instanceof DepositCardFragment) {
            // The +1 skips the add-card page at 0, so account index 2 maps to page 3.
            position = AccountManager.getInstance().getAccountPositionById(((DepositCardFragment) object).getAccountId()) + 1;
        } else {
            // Any other fragment is reported as gone and gets recreated.
            position = POSITION_NONE;
        }
        return position;
    }

    /**
     * Get last item position
     *
     * @return last item position
     */
    public int getLastItemPosition() {
        // On an empty adapter this returns -1.
        return getCount() - 1;
    }
}
