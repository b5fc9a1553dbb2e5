/*
 * Hosts a swipeable pager with one balance page per account, followed by one page per stored
 * KalaCard, plus a page indicator. The constructor inflates the layout, finds the ViewPager and
 * registers a listener that records the selected page in currentPosition. setBalanceViewPager then
 * builds the adapter from AccountManager and TransactionRepository data. It hides the whole view
 * instead when balances are turned off in settings or when there is no account. clearFragments
 * removes the adapter's pages from the fragment manager, so it needs setBalanceViewPager to have
 * set both adapter and fragmentManager first.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.fragment.BalancePreviewFragment;
import com.lannedor.mbank.sina.R;
import com.rd.PageIndicatorView;

import java.util.List;

import unnamed.AccountManager;
import unnamed.BalancePagerAdapter;
import unnamed.OnCardClickListener;
import unnamed.CardDetailFragment;
import unnamed.SettingManager;
import unnamed.TransactionRepository;

public class BalancePreviewView extends LinearLayout{

    public final Context context;
    public ViewPager viewPager;
    public BalancePagerAdapter adapter;
    public FragmentManager fragmentManager;
    /**
     * Index of the last selected page; -1 means no page has been selected yet, and
     * setBalanceViewPager then picks a default.
     */
    public int currentPosition = -1;

    public BalancePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateLayout();
    }

    public final void inflateLayout() {
        inflate(context, R.layout.balance_preview, this);

        bindViewPager();
        addPageListener();
    }

    public final void bindViewPager() {
        viewPager = findViewById(R.id.balance_view_pager);
    }

    public void clearFragments() {
        // Each fragment is removed in its own committed transaction, and only after that is the
        // adapter's list emptied.
        for (Fragment fragment : adapter.getFragments())
            fragmentManager.beginTransaction().remove(fragment).commit();
        this.adapter.removeAllFragments();
    }

    public final void addPageListener() {
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembering the page lets a later setBalanceViewPager call reopen the same page
                // instead of the default.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setBalanceViewPager(FragmentManager fragmentManager, OnCardClickListener listener){
        // The fragment manager is stored before the visibility checks, so clearFragments can use
        // it even when the view ends up hidden.
        this.fragmentManager = fragmentManager;

        // With balances hidden in settings, the view leaves the layout and no adapter is created.
        if(!SettingManager.getInstance().isBalanceVisible()) {
            setVisibility(GONE);
            return;
        }

        adapter = new BalancePagerAdapter(fragmentManager);
        // Accounts are loaded before the empty check so that the check and the count below see
        // current data.
        AccountManager.getInstance().loadAccounts(true, true, false);

        if (AccountManager.getInstance().hasNoAccount()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // One balance page per account; page i is given index i.
        for (int i = 0; i < AccountManager.getInstance().getAccountCount(); i++) {
            BalancePreviewFragment balanceFragment = new BalancePreviewFragment();
            balanceFragment.setPosition(i);
            balanceFragment.setClickListener(listener);
            adapter.addFragment(balanceFragment);
        }

        List<KalaCard> kalaCards = TransactionRepository.getInstance().getAllKalaCards();
        for (int i = 0; i < kalaCards.size(); i++) {
            CardDetailFragment cardDetailFragment = new CardDetailFragment();
            cardDetailFragment.setCardListener(listener);
            cardDetailFragment.setKalaCard(kalaCards.get(i));
            Bundle bundle = new Bundle();
            // Card pages are numbered after the account pages; with 3 accounts, the first card
            // becomes page 3 and the second page 4.
            cardDetailFragment.setPagePosition(AccountManager.getInstance().getAccountCount() + i);
            cardDetailFragment.setArguments(bundle);
            adapter.addFragment(cardDetailFragment);
        }

        viewPager.setAdapter(adapter);
        // On the first build the default is the last account page, e.g. 3 accounts give page 2; a
        // previously selected page is restored instead.
        if (currentPosition == -1){
            currentPosition = AccountManager.getInstance().getAccountCount() - 1;
        }
        viewPager.setCurrentItem(currentPosition);

        // The indicator is bound only after the adapter is set, so it sees the full page count.
        PageIndicatorView pageIndicatorView = findViewById(R.id.account_position_indicator);
        pageIndicatorView.setViewPager(viewPager);
    }
}
