/*
 * Shows the user's account cards as a horizontally paging carousel and reports which card sits in
 * view and whether its card or deposit side is chosen. configure stores the display options and
 * builds the item list, then creates the adapter, binds the items, creates the smooth scroller,
 * scrolls to a start position and adds the scroll listener; each step reads fields the earlier
 * ones set. When scrolling settles, the listener takes the first completely visible item, settles
 * the mode through applySelection and reports to the AccountScrollListener. In circular mode with
 * more than four accounts, edge items are duplicated and rotated during scrolling.
 */
package com.lannedor.mbank.fragment.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.fragment.payment.adapter.SpeedyLinearLayoutManager;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ListFragmentListener;
import unnamed.AccountCardAdapter;
import unnamed.AccountListItem;
import unnamed.AccountManager;
import unnamed.AddCardItem;
import com.orm.SugarRecord;
import unnamed.ScrollLogListener;

public class AccountViewWidget extends LinearLayout {
    public RecyclerView recyclerView;
    public AccountCardAdapter adapter;
    public Activity activity;
    public AccountScrollListener scrollListener;
    /**
     * circular is set from the needsAddCard argument of configure and only takes effect with more
     * than four accounts.
     */
    public boolean showCardFirst = true, circular = false, preselectAccount = false;
    public String preselectedPan = null;
    public ListFragmentListener accountListener;
    public LinearSmoothScroller smoothScroller;
    public LinearLayoutManager layoutManager;
    /**
     * Adapter data in display order; it is replaced on each loadAccounts call and changed in place
     * by circular scrolling.
     */
    public ArrayList<AccountListItem> items = new ArrayList<>();
    public List<AccountCard> accountCards = null;
    /**
     * Number of account cards from AccountManager; the threshold of four used throughout compares
     * against this, not items.size().
     */
    public int accountCount = 1;
    public boolean swapVisible = false, clickable = false, onlyDeposit = false, depositSelected = false;
    /**
     * Adapter index of the first completely visible item, or of the first partly visible one when
     * none is complete; -1 until a scroll callback finds an item.
     */
    public int firstCompletelyVisible = -1, layoutResId = R.layout.fragment_payment_deposit_card_rv;
    public View swapCardDepositContainer;
    public RadioButton cardRadio, depositRadio;

    public boolean showAccountByDefault = true;

    /**
     * Radio listeners are wired here, but the list stays empty until configure runs.
     */
    public AccountViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_account_view, this);
        findViews();
        setupRadioListeners();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Forwards an add-card tap from the adapter when an AddCardListener is registered; the item
     * itself is not used.
     */
    private void notifyAddCard(AddCardItem item) {
        if (addCardListener != null)
            addCardListener.onAddCardClick();
    }

    /**
     * Throws NullPointerException if the item at index has no bound view holder when this runs,
     * for example after it has scrolled out of layout.
     */
    private void clickItemAt(int index) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
        Objects.requireNonNull(vh).itemView.performClick();
    }

    private void scrollToTarget() {
        recyclerView.smoothScrollToPosition(smoothScroller.getTargetPosition());
    }

    /**
     * Checking the card radio while deposit mode is active re-clicks the item in view after 100
     * ms; checking it while card mode is already active does nothing.
     */
    private void onCardRadioChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (depositSelected && firstCompletelyVisible != -1) {
                clickItemDelayed(firstCompletelyVisible);
            }
        }
    }

    private void onDepositRadioChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!depositSelected && firstCompletelyVisible != -1) {
                clickItemDelayed(firstCompletelyVisible);
            }
        }
    }

    /**
     * Receives item state changes from the adapter; depositSelected is only updated when an
     * accountListener is registered.
     */
    private void notifySelection(int pos, boolean isDeposit) {
        if (accountListener != null) {
            accountListener.onCardStateChanged(pos, isDeposit);
            depositSelected = isDeposit;
        }
    }

    public void clickItemDelayed(final int i) {
        // The Handler is bound to the calling thread's looper, so the click runs on that thread
        // about 100 ms later.
        new Handler().postDelayed(() -> clickItemAt(i), 100);
    }

    private RecyclerView.OnScrollListener accountScrollLogListener;

    public final void setupScrollListener() {
        // Removing the previous listener keeps repeated configure calls from stacking scroll
        // callbacks.
        if (accountScrollLogListener != null) {
            recyclerView.removeOnScrollListener(accountScrollLogListener);
        }
        accountScrollLogListener = new ScrollLogListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With fewer than four accounts every state change is handled, not only the settle
                // to idle.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) || (accountCount < 4)) {
                    firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyVisible == -1) {
                        firstCompletelyVisible = layoutManager.findFirstVisibleItemPosition();
                    }
                    if (firstCompletelyVisible != -1) {
                        AccountCard card = null;
                        KalaCard kalaCard = null;
                        boolean rightSelected = false;
                        // Type 0 sets rightSelected and carries no card; the casts below require
                        // type 1 items to be AccountCard instances and other types KalaCard
                        // instances.
                        int viewType = adapter.getItemViewType(firstCompletelyVisible);
                        if (viewType == 0) {
                            setVisibilitySwapCardDepositContainer(false);
                            rightSelected = true;
                        } else if (viewType == 1) {
                            card = (AccountCard) items.get(firstCompletelyVisible);
                            setVisibilitySwapCardDepositContainer(true);
                        } else {
                            kalaCard = (KalaCard) items.get(firstCompletelyVisible);
                            setVisibilitySwapCardDepositContainer(false);
                        }
                        int pos = -1;
                        if (kalaCard == null) {
                            // pos is the card's index in accountCards found by matching PANs;
                            // String.matches uses the visible card's PAN as a regex, so a plain
                            // digit string matches only an equal one. It stays -1 for type 0
                            // items.
                            for (int i = 0; i < AccountManager.getInstance().getAccountCount(); i++) {
                                if (card != null && accountCards.get(i).getPan().matches(card.getPan())) {
                                    pos = i;
                                    break;
                                }
                            }
                        } else {
                            // A KalaCard reports the last index of items as its position.
                            pos = items.size() - 1;
                        }
                        String positionStr = " position : " + firstCompletelyVisible;

                        // depositSelected is read back from whether the visible item shows its
                        // deposit view; any exception leaves the previous value.
                        try {
                            View v = layoutManager.findViewByPosition(firstCompletelyVisible);
                            if (v != null) {
                                View depositView = v.findViewById(R.id.payment_fragment_deposit_view);
                                if (depositView != null) {
                                    depositSelected = depositView.getVisibility() == View.VISIBLE;
                                }
                            }
                        } catch (Exception e) {
                        }
                        boolean selectDeposit = false;
                        if (card != null) {
                            // applySelection may hide the swap row again and returns the deposit
                            // flag that is then reported to the scroll listener.
                            selectDeposit = applySelection(card, pos, depositSelected);
                        }
                        if (scrollListener != null) {
                            scrollListener.onAccountSelected(rightSelected, card, pos, selectDeposit, kalaCard);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int fullAnimCount = 4;

                // Rotation only runs for more than four accounts in circular mode and never during
                // a smooth scroll.
                if (accountCount > fullAnimCount && circular) {
                    if (!layoutManager.isSmoothScrolling()) {
                        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                            if (dx < 0) {
                                // Rotates one item and keeps the list size: from [A, Add, E, D, C,
                                // B, A, Add], removing index 0 and appending the new index 1 gives
                                // [Add, E, D, C, B, A, Add, E].
                                items.remove(0);
                                items.add(items.get(1));
                                adapter.notifyItemRemoved(0);
                                adapter.notifyItemInserted(items.size() - 1);
                            }
                        } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            if (dx > 0) {
                                // Mirror case: from [A, Add, E, D, C, B, A, Add], removing the
                                // last item and inserting the new second-to-last at 0 gives [B, A,
                                // Add, E, D, C, B, A].
                                items.remove(items.size() - 1);
                                items.add(0, items.get(items.size()-2));
                                adapter.notifyItemRemoved(items.size()-1);
                                adapter.notifyItemInserted(0);
                            }
                        }
                    }

                    firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyVisible == -1) {
                        firstCompletelyVisible = layoutManager.findFirstVisibleItemPosition();
                    }

                    if (firstCompletelyVisible != -1) {
                        // Only after scrolling has stopped is the swap row refreshed, shown just
                        // for a card whose isDepositAndCardAvailable is true.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            AccountCard card = null;
                            int viewType = adapter.getItemViewType(firstCompletelyVisible);
                            if (viewType == 0) {
                                setVisibilitySwapCardDepositContainer(false);
                            } else if (viewType == 1) {
                                card = (AccountCard) items.get(firstCompletelyVisible);
                                if (card.isDepositAndCardAvailable())
                                    setVisibilitySwapCardDepositContainer(true);
                                else
                                    setVisibilitySwapCardDepositContainer(false);
                            } else {
                                setVisibilitySwapCardDepositContainer(false);
                            }
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(accountScrollLogListener);
    }

    public final void findViews() {
        recyclerView = findViewById(R.id.rv_accounts);
        swapCardDepositContainer = findViewById(R.id.accountViewWidget_swapCardDeposit);
        cardRadio = findViewById(R.id.accountViewWidget_radioCard);
        depositRadio = findViewById(R.id.accountViewWidget_radioDeposit);
    }

    public final void restoreScrollPosition() {
        // Requires setupAdapter for the layout manager and setupSmoothScroller for the scroller,
        // which here only stores the target index read by smoothScrollToPosition.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Index 2 is the first card after the add-card item in the circular list built by
        // loadAccounts.
        smoothScroller.setTargetPosition(2);
        int fullAnimCount = 4;

        if (accountCount > fullAnimCount) {
            if (circular) {
                if (preselectAccount) {
                    // Each non-matching card resets the target to 2, and a match at index 0, which
                    // duplicates a later card, does not stop the search. For [A, Add, E, D, C, B,
                    // A, Add] and preselected A the target ends at 6; for C it ends at 4; with no
                    // match it stays 2.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof AccountCard && preselectedPan != null) {
                            if (((AccountCard) items.get(i)).getPan().matches(preselectedPan)) {
                                smoothScroller.setTargetPosition(i);
                                if (i != 0)
                                    break;
                            } else {
                                smoothScroller.setTargetPosition(2);
                            }
                        }
                    }
                } else {
                    smoothScroller.setTargetPosition(2);
                }
            } else {
                // A non-circular long list starts at its first item.
                smoothScroller.setTargetPosition(0);
            }
        }

        if (accountCount > fullAnimCount) {
            new Handler().postDelayed(this::scrollToTarget, 10);
        } else {
            smoothScroller.setTargetPosition(0);
            if (preselectAccount) {
                // Defaults to the last item; later matches overwrite earlier ones because the loop
                // does not break.
                smoothScroller.setTargetPosition(adapter.getItemCount() - 1);
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof AccountCard && preselectedPan != null) {
                        if (((AccountCard) items.get(i)).getPan().matches(preselectedPan)) {
                            smoothScroller.setTargetPosition(i);
                        }
                    }
                }
            } else {
                if (showCardFirst) {
                    // Index 1 skips the add-card item that loadAccounts places first.
                    smoothScroller.setTargetPosition(1);
                }
            }
            new Handler().postDelayed(this::scrollToTargetLater, 150);
            // Only short lists get side padding from padding_recycler_account.
            int pad = Math.round(getResources().getDimension(R.dimen.padding_recycler_account));
            recyclerView.setPadding(pad, 0, pad, 0);
        }
    }

    private void scrollToTargetLater() {
        recyclerView.smoothScrollToPosition(smoothScroller.getTargetPosition());
    }

    public final void setupAdapter() {
        adapter = new AccountCardAdapter(activity);
        adapter.setShowAccountByDefault(showAccountByDefault);
        recyclerView.setAdapter(adapter);
        // A new adapter and layout manager are created on every configure call.
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener
        // is already set, so any earlier one is cleared first.
        recyclerView.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    public final void setupRadioListeners() {
        cardRadio.setOnCheckedChangeListener(this::onCardRadioChecked);
        depositRadio.setOnCheckedChangeListener(this::onDepositRadioChecked);
    }

    public final void bindAdapterListeners() {
        // notifySelection and notifyAddCard are the adapter's callbacks for item state changes and
        // add-card clicks.
        adapter.setItems(items, layoutResId, this::notifySelection, this::notifyAddCard, clickable);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public AccountCardAdapter getAdapter() {
        return adapter;
    }

    public int getFirstCompletelyVisibleItem() {
        return firstCompletelyVisible;
    }

    public boolean getShowAccountByDefault() {
        return showAccountByDefault;
    }

    public void selectDepositMode(boolean selected) {
        // Acts only while the swap row is shown and swapping is enabled; checking a radio fires
        // its listener, which may re-click the visible item.
        if (swapCardDepositContainer.getVisibility() == View.VISIBLE && swapVisible) {
            if (selected && !depositRadio.isChecked()) {
                depositRadio.setChecked(true);
            } else if (!selected && !cardRadio.isChecked()) {
                cardRadio.setChecked(true);
            }
        }
    }

    /**
     * The swap row is hidden first and shown again only when both services exist. A connected card
     * with only the deposit service reports deposit mode; with neither service it reports card mode
     * and refreshes the services. A connected card with only the card service reports deposit. An
     * unconnected card reports deposit exactly when it is deposit-only.
     */
    public final boolean applySelection(AccountCard card, int pos, boolean doUpdateRadio) {
        boolean selectDeposit = false;
        setVisibilitySwapCardDepositContainer(false);
        if (card.isAccountCardConnected()) {
            if (AccountManager.getInstance().hasCardService() && AccountManager.getInstance().hasDepositService()) {
                // With both services the caller's flag decides; the scroll listener passes the
                // deposit visibility it read from the item view.
                selectDeposit = doUpdateRadio;
                setVisibilitySwapCardDepositContainer(true);
            } else if (!AccountManager.getInstance().hasCardService()) {
                selectDeposit = AccountManager.getInstance().hasDepositService();
                if (!AccountManager.getInstance().hasDepositService()) {
                    AccountManager.getInstance().updateServices();
                }
            } else {
                //noinspection ConstantConditions,PointlessBooleanExpression
                selectDeposit = true && true;
            }
        } else {
            selectDeposit = card.isOnlyDepositAvailable();
            if (card.isOnlyDepositAvailable()) {
                selectDeposit = true;
            }
        }
        // The listener hears the result on every call, even when the mode is unchanged.
        if (accountListener != null) {
            accountListener.onCardStateChanged(pos, selectDeposit);
        }
        return selectDeposit;
    }

    public final void loadAccounts(boolean showCardFirst, Long accountId) {
        // A fresh list replaces the old one, so the adapter must be given it again, as configure
        // does through bindAdapterListeners.
        items = new ArrayList<>();
        accountCards = AccountManager.getInstance().getAccountCards();
        accountCount = accountCards.size();
        if (onlyDeposit) {
            // Deposit-only mode shows just the first stored KalaCard from SugarRecord, or nothing
            // when none exists.
            KalaCard kalaCard = SugarRecord.first(KalaCard.class);
            if (kalaCard != null) {
                items.add(kalaCard);
            }
        } else if (showCardFirst) {
            AddCardItem addCardItem = new AddCardItem();
            addCardItem.setTitle(activity.getResources().getString(R.string.add_card));

            int fullAnimCount = 4;

            if (accountCount > fullAnimCount) {
                items.add(addCardItem);
                // i only counts iterations while j walks accountCards from its last index down to
                // 0, so cards appear in reverse order after the add-card item.
                for (int i = accountCount, j = accountCount - 1; i >= 1; i--, j--) {
                    AccountListItem item = accountCards.get(j);
                    items.add(item);
                }
                // duplicate the edge items so the list can scroll around in a circle
                items.add(items.get(0));
                // With cards A to E this turns [Add, E, D, C, B, A, Add] into [A, Add, E, D, C, B,
                // A, Add].
                items.add(0, items.get(items.size() - 2));
            } else {
                items.add(addCardItem);
                for (int i = accountCount, j = accountCount - 1; i >= 1; i--, j--) {
                    AccountListItem item = accountCards.get(j);
                    items.add(item);
                }
            }
        } else {
            if (accountId == null) {
                accountCards = AccountManager.getInstance().getAccountCards();
                accountCount = accountCards.size();
                for (int i = accountCount, j = accountCount - 1; i >= 1; i--, j--) {
                    AccountListItem item = accountCards.get(j);
                    items.add(item);
                }
            } else {
                // With an account id, only that one card is shown.
                AccountCard accountCard = AccountManager.getInstance().getAccountCard(accountId);
                items.add(accountCard);
            }
        }
    }

    /**
     * Always passes onlyDeposit false, and showAccountsWithLayout always makes items clickable.
     */
    public void showAccounts(Activity act, boolean useCache, boolean useDefaultAccount,
                             boolean isSwapVisible, int layoutResId, boolean needsAddCard,
                             boolean needsPreselect, String preselectPan, Long accountId) {
        showAccountsWithLayout(act, useCache, useDefaultAccount, isSwapVisible, layoutResId,
                needsAddCard, needsPreselect, preselectPan, accountId, false);
    }

    public void showAccountsWithLayout(Activity act, boolean useCache, boolean useDefaultAccount,
                                       boolean isSwapVisible, int layoutResId, boolean needsAddCard,
                                       boolean needsPreselect, String preselectPan, Long accountId,
                                       boolean onlyDepositAccount) {
        configure(act, useCache, useDefaultAccount, isSwapVisible, layoutResId, needsAddCard,
                needsPreselect, preselectPan, accountId, true, onlyDepositAccount);
    }

    public void configure(Activity act, boolean useCache, boolean useDefaultAccount,
                          boolean isSwapVisible, int customLayoutResId, boolean needsAddCard,
                          boolean needsPreselect, String preselectPan, Long accountId,
                          boolean isClickable, boolean showOnlyDeposit) {

        activity = act;
        this.showCardFirst = useDefaultAccount;
        this.swapVisible = isSwapVisible;
        this.circular = needsAddCard;
        this.layoutResId = customLayoutResId;
        this.preselectAccount = needsPreselect;
        this.preselectedPan = preselectPan;
        this.clickable = isClickable;
        this.onlyDeposit = showOnlyDeposit;

        // With useCache false, accounts are refreshed through AccountManager before the list is
        // built.
        if (!useCache) {
            AccountManager.getInstance().refreshAccounts(true, true, true);
        }

        if (swapVisible) {
            // INVISIBLE keeps the row's space reserved until a card with both services shows it;
            // GONE removes it when swapping is disabled.
            swapCardDepositContainer.setVisibility(View.INVISIBLE);
        } else {
            swapCardDepositContainer.setVisibility(View.GONE);
        }
        loadAccounts(useDefaultAccount, accountId);
        setupAdapter();
        bindAdapterListeners();
        setupSmoothScroller();
        restoreScrollPosition();
        setupScrollListener();
    }

    public final void setupSmoothScroller() {
        if (smoothScroller == null) {
            // Created once and reused across configure calls.
            smoothScroller = new LinearSmoothScroller(activity) {
                @Override
                public int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }
    }

    public void setAccountViewListener(ListFragmentListener selectionListener, AddCardListener cardListener, AccountScrollListener scrollListener) {
        this.accountListener = selectionListener;
        this.addCardListener = cardListener;
        this.scrollListener = scrollListener;
    }

    public void setAccountViewScrollListener(AccountScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setShowAccountByDefault(boolean b) {
        this.showAccountByDefault = b;
    }

    public AddCardListener addCardListener;

    /**
     * With swapping disabled the row is always GONE, whatever visible asks; otherwise hiding uses
     * INVISIBLE, which keeps its space in the layout.
     */
    public void setVisibilitySwapCardDepositContainer(boolean visible) {
        if (swapVisible) {
            if (visible) {
                swapCardDepositContainer.setVisibility(View.VISIBLE);
            } else {
                swapCardDepositContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            swapCardDepositContainer.setVisibility(View.GONE);
        }
    }

    public interface AddCardListener {
        void onAddCardClick();
    }

    public interface AccountScrollListener {
        void onAccountSelected(boolean rightSelected, AccountCard accountCard, int index, boolean selectDeposit, KalaCard kalaCard);
    }
}
