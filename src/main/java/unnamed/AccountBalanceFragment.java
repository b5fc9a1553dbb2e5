/*
 * Shows a pager of the user's account cards followed by their kala cards, and below it either a
 * statement list for the account card on screen or a statement view for a kala card. Selecting an
 * account page first shows the statements held in storage. fetchStatements then asks
 * AuthenticationManager to authenticate with a request code, and onAuthenticationComplete sends
 * that code to the matching load method. Those callbacks merge network results into statementItems
 * and, when no date range is set, replace the stored statements. Each page keeps its own date
 * bounds and loading flag in pageStates, in pager order like positionEnabled, while fromDate,
 * toDate and pageOffset hold the state of the page on screen. When the network is down, balance
 * requests can be sent by SMS through SmsRequestSender.
 */
package unnamed;

import com.lannedor.mbank.fragment.DepositCardPaymentFragment;
import com.lannedor.mbank.fragment.CardManagementFragment;

import com.orm.SugarRecord;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.balanceStatement.KalaCardStatementView;
import com.lannedor.mbank.interfaces.SmsRequest;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CardBalanceRequest;
import com.lannedor.mbank.network.request.CardStatementRequest;
import com.lannedor.mbank.network.request.DepositBalanceRequest;
import com.lannedor.mbank.network.request.DepositStatementRequest;
import com.lannedor.mbank.network.request.GroupDepositStatementRequest;
import com.lannedor.mbank.network.request.OTPRequest;
import com.lannedor.mbank.network.response.CardStatementResponse;
import com.lannedor.mbank.network.response.DepositBalanceResponse;
import com.lannedor.mbank.network.response.DepositBalanceWithNumberResponse;
import com.lannedor.mbank.network.response.DepositStatementResponse;
import com.lannedor.mbank.network.response.DepositStatementWithNumberResponse;
import com.lannedor.mbank.network.response.GroupDepositStatementResponse;
import com.lannedor.mbank.network.response.StatementBeanClient;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Gets enable and disable events from each account card page through onCardStateChanged and
 * authentication results through the AuthenticationCallback methods. currentPosition is the index
 * shared by the pager, positionEnabled and pageStates.
 */
public class AccountBalanceFragment extends BaseFragment implements ListFragmentListener, AuthenticationCallback {

    // item types: 2 is the loading row at the end, 3 is the header row at the top
    public final StatementItem loadingItem = new StatementItem(2);
    /**
     * The same header and loading instances are inserted and removed on every rebuild. Keeping a
     * single instance lets statementItems.remove(loadingItem) find the row, and lets canLoadMore
     * detect the loading row by its type at the end of the list.
     */
    public final StatementItem headerItem = new StatementItem(3);
    /**
     * Rows given to statementAdapter: headerItem at index 0, then statement rows, and loadingItem
     * last while more pages may exist. onRefreshStatements replaces this list with a new one, so
     * every rebuild passes it to the adapter again through setItems.
     */
    public ArrayList<StatementItem> statementItems = new ArrayList<>();
    public BaseStatementAdapter statementAdapter;
    /**
     * One flag per pager page, in page order. Account card pages take isOnlyDepositAvailable from
     * their card and kala pages are always true. An empty list means setupPager has built no
     * pages, and refreshList and validateDateRange return early in that case.
     */
    public final ArrayList<Boolean> positionEnabled = new ArrayList<>();
    public CustomTextView fromDateTextView;
    public CustomTextView toDateTextView;
    public ImageButton deleteToDateButton;
    public ImageButton deleteFromDateButton;
    public FrameLayout progressBar;
    public View statementToDateLayout;
    public View statementFromDateLayout;
    public View statementDateRangeView;
    public BalancePagerAdapter pagerAdapter;
    /**
     * One BalanceFilter per page holds that page's start date, end date and loading flag.
     * onPageSelected and updateDateLabels restore them when the user swipes back. Entries are
     * filled only when at least one account card exists.
     */
    public BalanceFilter[] pageStates;
    public PersianCalendarView persianCalendarView;
    public ViewPager accountViewPager;
    public CustomRecycleView turnoverRecyclerView;
    public View emptyView;
    public View parallaxListView;
    /**
     * Measured in measureHeights after layout. Together with dateRangeHeight it limits how far the
     * scroll listener may shift the parallax view upward.
     */
    public int parallaxHeight;
    public KalaCardStatementView kalaCardStatementView;
    public int dateRangeHeight;
    public CustomTextView balanceEmptyTextView;
    public View addCardButton;
    public DateSelectListener dateSelectListener;
    public SmsCallback smsListener;
    public CancelListener cancelListener;
    /**
     * Read from the arguments in onCreate. onResume fetches from the network on its own only while
     * this is true.
     */
    public boolean isAccountCardMode = true;
    public View balanceContainer;
    public View addCardContainer;
    public AccountCard selectedAccountCard;
    public KalaCard selectedKalaCard;
    /**
     * Zero-based page of the deposit statement paging, sent as offset 10 * pageOffset, so page 2
     * asks for rows from offset 20. onLoadMore raises it, a failed load lowers it again, and
     * fetchStatements and a page change reset it to 0.
     */
    public int pageOffset = 0;
    /**
     * Epoch milliseconds of the start bound for the page on screen; 0 means no start bound. toDate
     * below works the same way for the end bound.
     */
    public long fromDate = 0L;
    public long toDate = 0L;
    /**
     * Chooses which bound the next calendar pick sets and how showCalendarRange limits the picker.
     */
    public boolean isFromDateMode = false;
    /**
     * Recomputed before each statement request. While it is true, results are shown but the stored
     * statements are neither deleted nor rewritten.
     */
    public boolean hasDateRange = false;
    public boolean isRangeVisible = false;
    /**
     * Stays true for 500 ms after the picker opens or closes, so onBackPressed also consumes Back
     * during the animation.
     */
    public boolean isAnimating = false;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Handler handler;
    /**
     * Index of the page on screen. Before setupPager runs, -1 stands for the last account card and
     * -2 for the first kala card.
     */
    public int currentPosition = -1;
    public FloatingActionButton refreshFab;
    /**
     * Set to false by showStatementFilter, so the next onResume skips the automatic fetch and
     * setupAdapter keeps the existing adapter. onResume sets it back to true, so only one resume
     * is skipped.
     */
    public boolean autoRefresh = true;

    /**
     * Chooses the starting page. In filter mode the cards are reloaded and the page is found from
     * a card id; otherwise the argument is used as a page index. With no arguments,
     * currentPosition stays -1, which setupPager turns into the last account card.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (getArguments() == null) {
            return;
        }
        if (getArguments().getBoolean("filter_mode", false)) {
            AccountManager.getInstance().loadCards(true, true, false);
            currentPosition = AccountManager.getInstance().getPositionById(getArguments().getLong("current_position_id", 0L));
        } else {
            currentPosition = getArguments().getInt("current_position", 0);
        }
        isAccountCardMode = getArguments().getBoolean("is_accountcard_or_kalacard", true);
    }

    @Override
    public int getFragmentId() {
        return 1005;
    }

    /**
     * Retry action of the offline error dialog in sendCardBalanceRequest. It records SMS as the
     * connection status, shows a cancellable wait dialog and sends the card balance request as SMS
     * type 2002.
     */
    private void sendBalanceSms(CardBalanceRequest request, View v) {
        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
        showWaitDialog(MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_title_sending_sms),
                MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_desc_hold_for_sms_response),
                MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10L, cancelListener);
        sendSmsRequest(request);
    }

    /**
     * Retry action of the offline error dialog in loadDepositBalance. It works like sendBalanceSms
     * but sends the deposit balance request as SMS type 2001.
     */
    private void sendDepositBalanceSmsRequest(DepositBalanceRequest request, View v) {
        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
        showWaitDialog(MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_title_sending_sms),
                MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_desc_hold_for_sms_response),
                MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10L, cancelListener);
        sendDepositSms(request);
    }

    /**
     * Turns item animations off because every change here ends in notifyDataSetChanged on the
     * whole list. balanceEmptyTextView serves as the list's empty view.
     */
    @Override
    public void setupRecyclerView() {
        turnoverRecyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
        turnoverRecyclerView.setItemAnimator(null);
        turnoverRecyclerView.setEmptyView(balanceEmptyTextView);
        setupAdapter();
    }

    /**
     * Posted 200 ms after bindViews, when the views have been laid out and report real heights.
     * The header row gets the parallax view's height, and the list is then redrawn with that
     * height.
     */
    private void measureHeights() {
        parallaxHeight = parallaxListView.getHeight();
        dateRangeHeight = statementDateRangeView.getHeight();
        headerItem.setHeight(parallaxHeight);
        refreshList();
    }

    /**
     * Posted 500 ms after hideDateRange starts the slide-out animation.
     */
    private void clearAnimatingAfterHide() {
        isAnimating = false;
    }

    /**
     * The recycler's first child counts as the empty view only when its id is emptyView. In any
     * other case the field keeps its earlier value, and the scroll listener keeps using it.
     */
    private void findEmptyView() {
        View firstChild = turnoverRecyclerView.getChildAt(0);
        if (firstChild != null && firstChild.getId() == com.lannedor.mbank.sina.R.id.emptyView) {
            emptyView = firstChild;
        }
    }

    /**
     * Refreshes the page on screen through the same path as an automatic refresh.
     */
    private void onRefreshClicked(View view) {
        fetchStatements();
    }

    /**
     * Sets the mode before the picker opens, because showDateRangePicker shapes the calendar range
     * from it and dateSelectListener writes the start bound while it is true.
     */
    private void onFromDateLayoutClicked(View v) {
        isFromDateMode = true;
        showDateRangePicker();
    }

    /**
     * Same as the start-bound click, but the next pick sets the end bound.
     */
    private void onToDateLayoutClicked(View v) {
        isFromDateMode = false;
        showDateRangePicker();
    }

    /**
     * Clears the start bound both in fromDate and in the page's pageStates entry, so the page does
     * not bring the bound back when it is selected again. The list is not reloaded here; the next
     * fetch or page change uses the cleared bound.
     */
    private void onFromDateClearClicked(View v) {
        hideDateRange();
        fromDate = 0L;
        pageStates[currentPosition].setStartDate(null);
        fromDateTextView.setText(getString(com.lannedor.mbank.sina.R.string.history));
        deleteFromDateButton.setVisibility(View.GONE);
    }

    /**
     * The end-bound counterpart of onFromDateClearClicked.
     */
    private void onToDateClearClicked(View v) {
        hideDateRange();
        toDate = 0L;
        pageStates[currentPosition].setEndDate(null);
        toDateTextView.setText(getString(com.lannedor.mbank.sina.R.string.history));
        deleteToDateButton.setVisibility(View.GONE);
    }

    private void onAddCardClicked(View view) {
        showFragment(new CardManagementFragment());
    }

    private void clearAnimatingAfterShow() {
        isAnimating = false;
    }

    /**
     * Builds a balance request for the selected card's PAN, but does something only when the
     * network is unavailable. If SMS transactions are enabled in resources and the connection
     * status is SMS, it sends the request by SMS at once. If SMS is enabled but the status is not
     * SMS, it shows an error dialog whose action sends by SMS. If SMS is disabled, it shows a
     * plain error dialog. With the network up, nothing is sent from here.
     */
    public final void sendCardBalanceRequest(BaseRequest.Builder loginRequestBuilder) {
        CardBalanceRequest.Builder cardBalanceBuilder = new CardBalanceRequest.Builder(loginRequestBuilder);
        cardBalanceBuilder.pan(selectedAccountCard.getPan());
        CardBalanceRequest request = cardBalanceBuilder.build();

        if (!NetworkUtils.isNetworkAvailable()) {
            if (getResources().getBoolean(com.lannedor.mbank.sina.R.bool.sms_transaction_enable)) {
                if (SettingManager.getInstance().isSmsConnection()) {
                    showWaitDialog(MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_title_sending_sms),
                            MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_desc_hold_for_sms_response),
                            MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10L, cancelListener);
                    sendSmsRequest(request);
                } else {
                    showErrorDialog(getString(com.lannedor.mbank.sina.R.string.connection_error),
                            getString(com.lannedor.mbank.sina.R.string.send_request_error), null,
                            new ClickListenerWrapper(view -> sendBalanceSms(request, view)), null);
                }
            } else {
                showErrorDialog(getString(com.lannedor.mbank.sina.R.string.connection_error),
                        getString(com.lannedor.mbank.sina.R.string.send_request_error), null, null, null);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.lannedor.mbank.sina.R.layout.balance_fragment, container, false);
    }

    /**
     * The slide animations and the handler are created only after setupRecyclerView, setupPager
     * and setupCalendar. hideDateRange and showDateRangePicker use them, so the picker must not be
     * shown or hidden before this point.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        setupPager();
        setupCalendar();
        slideInAnimation = AnimationUtils.loadAnimation(getHostActivity(), com.lannedor.mbank.sina.R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getHostActivity(), com.lannedor.mbank.sina.R.anim.slide_out_down);
        handler = new Handler();
    }

    /**
     * The fetch is delayed by 500 ms and runs only while registration is complete and the fragment
     * is in account card mode. In any other case the kala statement view is shown instead.
     * autoRefresh is set back to true afterwards, so a skip set by showStatementFilter lasts for
     * one resume only.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh) {
            if (SettingManager.getInstance().isRegistrationComplete() && isAccountCardMode) {
                new Handler().postDelayed(this::fetchStatements, 500L);
            } else {
                showStatementOrList(true);
            }
        }
        autoRefresh = true;
    }

    /**
     * Closes an open date picker so it is not still showing when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isRangeVisible) {
            hideDateRange();
        }
    }

    /**
     * Builds the pages in a fixed order: account cards at 0..n-1, then kala cards at n..n+k-1.
     * positionEnabled and pageStates are filled in that same order. For example, 3 accounts and 2
     * kala cards give pageStates a length of 5, with the kala cards at indexes 3 and 4. With no
     * account cards, only the add-card container is shown, no adapter is set, and the pageStates
     * entries stay null.
     */
    public final void setupPager() {
        addCardContainer.setVisibility(View.GONE);
        balanceContainer.setVisibility(View.VISIBLE);
        pagerAdapter = new BalancePagerAdapter(getChildFragmentManager());
        positionEnabled.clear();
        DepositCardPaymentFragment fragment;
        // Cards are reloaded before the counts below are read, so the array size and the page
        // loops use the same card list.
        AccountManager.getInstance().loadCards(true, true, false);

        List<KalaCard> kalaCardList = TransactionRepository.getInstance().getAllKalaCards();
        pageStates = new BalanceFilter[AccountManager.getInstance().getCount() + kalaCardList.size()];

        if (AccountManager.getInstance().isEmpty()) {
            addCardContainer.setVisibility(View.VISIBLE);
            balanceContainer.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < AccountManager.getInstance().getCount(); i++) {
                fragment = new DepositCardPaymentFragment();
                fragment.setCardStateListener(this);
                fragment.setFragmentCommandListener(fragmentNavigator);
                Bundle b = new Bundle();
                b.putInt("position", i);
                fragment.setArguments(b);
                pagerAdapter.addFragment(fragment);
                positionEnabled.add(AccountManager.getInstance().getCardAt(i).isOnlyDepositAvailable());
                pageStates[i] = new BalanceFilter(false, null, null);
            }
            KalaCardFragment kalaCardFragment;
            for (int j = 0; j < kalaCardList.size(); j++) {
                kalaCardFragment = new KalaCardFragment();
                kalaCardFragment.setKalaCard(kalaCardList.get(j));
                Bundle b = new Bundle();
                b.putInt("position", AccountManager.getInstance().getCount() + j);
                kalaCardFragment.setArguments(b);
                pagerAdapter.addFragment(kalaCardFragment);
                positionEnabled.add(true);
                pageStates[AccountManager.getInstance().getCount() + j] = new BalanceFilter(false, null, null);
            }
            accountViewPager.setAdapter(pagerAdapter);

            // -1 selects the last card, -2 the first kala card
            if (currentPosition == -1) {
                // With 3 account cards, -1 becomes 2, the last account card, and -2 becomes 3, the
                // first kala card.
                currentPosition = AccountManager.getInstance().getCount() - 1;
            } else if (currentPosition == -2) {
                currentPosition = AccountManager.getInstance().getCount();
            }

            // selectedAccountCard changes only for account pages. Opening on a kala page leaves it
            // as it was.
            if (isAccountCardPosition(currentPosition)) {
                selectedAccountCard = AccountManager.getInstance().getAccountCard(currentPosition);
            }
            accountViewPager.setCurrentItem(currentPosition);
            // With clipping off, a horizontal padding of 9 margins lets the sides of neighbouring
            // cards show. The page margin is 2 margins, and up to 3 pages on each side stay alive
            // off screen.
            int margin = getResources().getDimensionPixelSize(com.lannedor.mbank.sina.R.dimen.micro_padding);
            accountViewPager.setClipToPadding(false);
            accountViewPager.setPadding(9 * margin, 0, 9 * margin, 0);
            accountViewPager.setPageMargin(2 * margin);
            accountViewPager.setOffscreenPageLimit(3);
            PageIndicatorView indicator = (PageIndicatorView) findView(com.lannedor.mbank.sina.R.id.account_position_indicator);
            indicator.setViewPager(accountViewPager);
        }
    }

    /**
     * Acts only on account card pages, and only after pages exist. The loading row is dropped when
     * currentPosition is -1 or the page is disabled. The empty view is shown when the list holds
     * at most one row, which is the header alone. After the redraw, the empty-view lookup is
     * scheduled again.
     */
    @Override
    public void refreshList() {
        if (isAccountCardPosition(currentPosition)) {
            if (positionEnabled.size() == 0) {
                return;
            }
            if (currentPosition == -1 || !isCurrentPositionEnabled()) {
                statementItems.remove(loadingItem);
            }
            if (hasAtMostOneStatement()) {
                turnoverRecyclerView.setEmptyViewVisibility(View.VISIBLE);
            } else {
                turnoverRecyclerView.setEmptyViewVisibility(View.GONE);
            }
            super.refreshList();
            statementAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * The lookup is posted 200 ms later so the recycler has laid out its new first child. With no
     * rows, emptyView is cleared and the parallax view no longer follows any view.
     */
    public final void updateEmptyView() {
        if (statementItems.size() > 0) {
            new Handler().postDelayed(this::findEmptyView, 200L);
        } else {
            emptyView = null;
        }
    }

    /**
     * Does nothing when no notification record has this id. Otherwise it saves the notification
     * with status false, rebuilds every page, reloads the current card's statements from storage
     * without a loading row, and closes the timer dialog.
     */
    public void deactivateNotification(long notificationId) {
        Notification notification = SugarRecord.findById(Notification.class, Long.valueOf(notificationId));
        if (notification == null) {
            return;
        }
        notification.setStatus(false);
        notification.save();
        setupPager();
        onRefreshStatements();
        statementItems.remove(loadingItem);
        getBaseActivity().dismissTimerDialog();
    }

    /**
     * setupScrollListener runs only after turnoverRecyclerView and parallaxListView are bound,
     * because the listener it adds and the measurement it posts use both views.
     */
    @Override
    public void bindViews() {
        accountViewPager = (ViewPager) findView(com.lannedor.mbank.sina.R.id.account_view_pager);
        turnoverRecyclerView = (CustomRecycleView) findView(com.lannedor.mbank.sina.R.id.turnover_recycler_view);
        balanceEmptyTextView = (CustomTextView) findView(com.lannedor.mbank.sina.R.id.balance_empty_text_view);
        balanceContainer = findView(com.lannedor.mbank.sina.R.id.balance_continer);
        addCardContainer = findView(com.lannedor.mbank.sina.R.id.add_card_continer);
        addCardButton = findView(com.lannedor.mbank.sina.R.id.add_card_button);
        statementDateRangeView = findView(com.lannedor.mbank.sina.R.id.statement_date_range_view);
        statementToDateLayout = findView(com.lannedor.mbank.sina.R.id.statement_to_date_layout);
        statementFromDateLayout = findView(com.lannedor.mbank.sina.R.id.statement_from_date_layout);
        deleteFromDateButton = (ImageButton) findView(com.lannedor.mbank.sina.R.id.delete_from_date_button);
        deleteToDateButton = (ImageButton) findView(com.lannedor.mbank.sina.R.id.delete_to_date_button);
        toDateTextView = (CustomTextView) findView(com.lannedor.mbank.sina.R.id.to_date_text_view);
        fromDateTextView = (CustomTextView) findView(com.lannedor.mbank.sina.R.id.from_date_text_view);
        persianCalendarView = (PersianCalendarView) findView(com.lannedor.mbank.sina.R.id.persian_calender_view);
        refreshFab = (FloatingActionButton) findView(com.lannedor.mbank.sina.R.id.refresh_fab);
        parallaxListView = findView(com.lannedor.mbank.sina.R.id.parallax_able_listview);
        setupScrollListener();
        kalaCardStatementView = (KalaCardStatementView) findView(com.lannedor.mbank.sina.R.id.kalaCard_statement_view);
        progressBar = (FrameLayout) findView(com.lannedor.mbank.sina.R.id.progressBar);
    }

    /**
     * Wires the clicks, the calendar pick handler, page changes, the refresh button's hide and
     * show during scrolling, SMS results and the add-card button.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        refreshFab.setOnClickListener(new ClickListenerWrapper(view -> onRefreshClicked(view)));
        statementFromDateLayout.setOnClickListener(v -> onFromDateLayoutClicked(v));
        statementToDateLayout.setOnClickListener(v -> onToDateLayoutClicked(v));
        deleteFromDateButton.setOnClickListener(v -> onFromDateClearClicked(v));
        deleteToDateButton.setOnClickListener(v -> onToDateClearClicked(v));
        // A start pick is moved to the start of its day and an end pick to the end of its day, so
        // both whole days are included. Picking the same day for both therefore still gives
        // fromDate < toDate and passes the order check. Each bound is stored both in its field and
        // in the page's BalanceFilter.
        dateSelectListener = new DateSelectListener() {
            @Override
            public void onDateSelected(CalendarDate calendarDate) {
                hideDateRange();
                if (isFromDateMode) {
                    calendarDate.setTimeInMillis(DateUtils.startOfDay(calendarDate.getTimeInMillis()));
                    fromDateTextView.setText(calendarDate.getFormattedDate());
                    fromDate = calendarDate.getTimeInMillis();
                    pageStates[currentPosition].setStartDate(calendarDate.getTimeInMillis());
                    deleteFromDateButton.setVisibility(View.VISIBLE);
                } else {
                    calendarDate.setTimeInMillis(DateUtils.endOfDay(calendarDate.getTimeInMillis()));
                    toDateTextView.setText(calendarDate.getFormattedDate());
                    toDate = calendarDate.getTimeInMillis();
                    pageStates[currentPosition].setEndDate(calendarDate.getTimeInMillis());
                    deleteToDateButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMonthChanged(int year, int month) {
            }
        };

        accountViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // currentPosition is set first because showProgress, hideProgress and updateDateLabels
            // all index or compare against it. The spinner is restored from the page's own loading
            // flag, so a request still running for this page shows again.
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (pageStates[position].getShowLoading()) {
                    showProgress(position);
                } else {
                    hideProgress(position);
                }
                updateDateLabels();

                // An account page restarts paging and shows its stored statements at once without
                // a network call. A kala page switches to the kala statement view and takes the
                // first KalaCard record in storage as selectedKalaCard.
                if (isAccountCardPosition(currentPosition)) {
                    pageOffset = 0;
                    selectedAccountCard = AccountManager.getInstance().getAccountCard(currentPosition);
                    setStatementVisibility(isCurrentPositionEnabled());
                    onRefreshStatements();
                } else {
                    setStatementVisibility(Boolean.TRUE);
                    showStatementOrList(true);
                    selectedKalaCard = SugarRecord.first(KalaCard.class);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        turnoverRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshFab.show(true);
                } else {
                    refreshFab.hide(true);
                }
            }
        });
        // Each SMS outcome becomes a snackbar, except onSmsSent, which replaces the sending dialog
        // with a second wait dialog while the reply is pending.
        smsListener = new SmsCallback() {

            @Override
            public void onSmsNoResponse(int type) {
                SnackUtil.showSmsFailed(getHostActivity(), rootView);
            }

            @Override
            public void onSmsErrorReceived(int type, int title) {
                SnackUtil.showErrorCode(getHostActivity(), rootView, title);
            }

            @Override
            public void onSmsSendFailed(int type) {
                SnackUtil.showErrorCode(getHostActivity(), rootView, 3);
            }

            @Override
            public void onSmsSent(int type, int title) {
                showWaitDialog(getString(com.lannedor.mbank.sina.R.string.wait_dialog_title_sms_sent),
                        getString(com.lannedor.mbank.sina.R.string.wait_dialog_desc_hold_for_sms_response),
                        getString(com.lannedor.mbank.sina.R.string.wait_dialog_btn_title), 10L, cancelListener);
            }

            @Override
            public void onSmsPermissionDenied(int type) {
                SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.NORMAL,
                        getResources().getString(com.lannedor.mbank.sina.R.string.please_grant_sms_access));
            }

            @Override
            public void onSmsOperationNotSupported(int type, String title) {
                Logger.d("onSmsOperationNotSupported", String.valueOf(type));
                SnackUtil.showSnack(MBankApplication.appContext, rootView, Snackbar.LENGTH_LONG, SnackType.ERROR, title);
            }
        };
        // Cancelling a wait dialog takes no further action in this fragment.
        cancelListener = new CancelListener() {

            @Override
            public void onCanceled() {
            }
        };
        addCardButton.setOnClickListener(view -> onAddCardClicked(view));
    }

    /**
     * Without complete registration it shows the deposit prompt and returns. Dates are added to
     * the bundle only when set, so a 0 bound is left out rather than passed as 0. autoRefresh is
     * turned off so that coming back from the next screen does not refetch.
     */
    public void showStatementFilter() {
        if (!SettingManager.getInstance().isRegistrationComplete()) {
            SnackbarHelper.showDepositPromptFor(this);
            return;
        }
        Bundle bundle = new Bundle();
        if (fromDate != 0L) {
            bundle.putLong("date_range_from", fromDate);
        }
        if (toDate != 0L) {
            bundle.putLong("date_range_to", toDate);
        }

        bundle.putInt("current_position", currentPosition);

        autoRefresh = false;
        EmailStatementFragment fragment = new EmailStatementFragment();
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * A new adapter is created only while autoRefresh is true. If the view is rebuilt while it is
     * still false after showStatementFilter, the old adapter with its rows is attached again.
     * onLoadMore raises pageOffset before authenticating with 1001, so loadDepositStatement asks
     * for the next block of 10.
     */
    public void setupAdapter() {
        if (autoRefresh) {
            statementAdapter = new BaseStatementAdapter(getHostActivity()) {
                @Override
                public void onLoadMore() {
                    pageOffset++;
                    AuthenticationManager.getInstance().authenticate(AccountBalanceFragment.this, 1001, true);
                }
            };
        }
        turnoverRecyclerView.setAdapter(statementAdapter);
    }

    /**
     * Runs only while an account page is on screen. It stores the flag for the reported position,
     * which may not be the current one, and then updates the current page's view. canLoadMore
     * keeps the loading row from being added twice. With at most the header row, the loading row
     * is removed and the empty view is shown.
     */
    @Override
    public void onCardStateChanged(int position, boolean enabled) {
        if (isAccountCardPosition(currentPosition)) {
            positionEnabled.set(position, enabled);
            setStatementVisibility(isCurrentPositionEnabled());
            if (!hasAtMostOneStatement()) {
                turnoverRecyclerView.setEmptyViewVisibility(View.GONE);
                if (!isCurrentPositionEnabled()) {
                    statementItems.remove(loadingItem);
                } else if (canLoadMore()) {
                    statementItems.add(loadingItem);
                }
            } else {
                statementItems.remove(loadingItem);
                turnoverRecyclerView.setEmptyViewVisibility(View.VISIBLE);
            }
            statementAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when there are no accounts. Otherwise the parallax view follows the empty
     * view's top, but never moves above the point where only the date bar plus 8dp stays visible.
     * With parallaxHeight 600, dateRangeHeight 120 and 8dp equal to 24px, the limit is -456, so an
     * empty view top of -700 gives a translation of -456.
     */
    public final void setupScrollListener() {
        if (AccountManager.getInstance().getAccounts().size() == 0) {
            return;
        }
        try {
            new Handler().postDelayed(this::measureHeights, 200L);
            turnoverRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (emptyView != null) {
                        int emptyViewTop = emptyView.getTop();
                        parallaxListView.setTranslationY(Math.max(emptyViewTop,
                                -parallaxHeight + dateRangeHeight + DisplayUtils.Companion.dpToPx(8)));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips rows whose statement is null, so only statement rows, and not the header or loading
     * row, go to storage.
     */
    public final ArrayList<Statement> collectStatements() {
        ArrayList<Statement> statements = new ArrayList<>();
        for (StatementItem statementItem : statementItems) {
            if (statementItem.getStatement() != null) {
                statements.add(statementItem.getStatement());
            }
        }
        return statements;
    }

    /**
     * True when the list is empty or holds the header alone.
     */
    public final boolean hasAtMostOneStatement() {
        return statementItems.size() <= 1;
    }

    /**
     * pageOffset counts as a filter, but fetchStatements resets it to 0 before requesting code
     * 1002. On that path, only the date bounds decide between the single-deposit balance path and
     * the group statement request.
     */
    public final boolean hasDateFilter() {
        return fromDate > 0L || toDate > 0L || pageOffset > 0;
    }

    // more pages can be requested unless the last item already is the loading row
    public final boolean canLoadMore() {
        // An empty list reports true, so the first page always gets a loading row when rows
        // arrive.
        boolean canLoad = true;
        if (statementItems.size() > 0) {
            if (statementItems.get(statementItems.size() - 1).getType() == 2) {
                canLoad = false;
            }
        }
        return canLoad;
    }

    /**
     * currentPosition must index an existing page; at -1 or past the end, ArrayList.get throws.
     */
    public final boolean isCurrentPositionEnabled() {
        return positionEnabled.get(currentPosition);
    }

    /**
     * Decides by the type of fragment the pager adapter returns for the page, not by comparing the
     * index with the card count.
     */
    public final boolean isAccountCardPosition(int position) {
        return pagerAdapter.getItem(position) instanceof DepositCardPaymentFragment;
    }

    /**
     * Each code leads to one loader: 1001 loads the next deposit statement page, 1002 uses the
     * balance path with a filter and the group statement otherwise, 1003 loads the card statement
     * and 3001 loads the kala card balance. Every loader uses the page on screen when
     * authentication finishes, not when it was requested. Unknown codes are ignored.
     */
    @Override
    public void onAuthenticationComplete(int authenticationType, BaseRequest.Builder loginRequestBuilder, long sessionId) {
        switch (authenticationType) {
            case 1001:
                loadDepositStatement(loginRequestBuilder, currentPosition);
                break;
            case 1002:
                if (hasDateFilter()) {
                    loadDepositBalance(loginRequestBuilder, currentPosition);
                } else {
                    loadDepositStatements(loginRequestBuilder, currentPosition);
                }
                break;
            case 1003:
                loadCardStatement(loginRequestBuilder, currentPosition);
                break;
            case 3001:
                loadKalaCardBalance(loginRequestBuilder, currentPosition);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the card editor in edit mode for the selected card's PAN so the missing details can be
     * entered.
     */
    @Override
    public void onCardInformationNotComplete(int authenticationType, long sessionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
        bundle.putString("pan_number", selectedAccountCard.getPan());
        fragmentNavigator.openFragment(1010, bundle);
    }

    @Override
    public void onRegisterNotComplete(int registerErrorCode, long loginTimeInMillis) {
        SnackbarHelper.showDepositPromptFor(this);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return getString(com.lannedor.mbank.sina.R.string.balance_title);
    }

    /**
     * Does nothing when the picker is already hidden. isAnimating stays true until the posted
     * reset 500 ms later.
     */
    public final void hideDateRange() {
        if (!isRangeVisible) {
            return;
        }

        isAnimating = true;
        persianCalendarView.startAnimation(slideOutAnimation);
        persianCalendarView.setVisibility(View.GONE);
        refreshFab.show(true);
        isRangeVisible = false;
        handler.postDelayed(this::clearAnimatingAfterHide, 500L);
    }

    /**
     * Called once per deposit in a group statement response. The visible list changes only when
     * the deposit matches the selected card, ignoring case. An empty result removes the loading
     * row; on the first page it also clears the list and shows a not-found snackbar. It then
     * returns before the storage step, so stored rows are kept. Otherwise the first page starts
     * again with the header, new rows are appended and the loading row is put back at the end.
     * Storage is replaced for the given card whenever no date range is set, whether or not that
     * card is on screen.
     */
    public final void applyCardBalanceStatements(AccountCard accountCard, List<StatementBeanClient> statements) {
        if (selectedAccountCard.getDepositNumber().equalsIgnoreCase(accountCard.getDepositNumber())) {
            if (statements.isEmpty()) {
                statementItems.remove(loadingItem);
                if (pageOffset == 0) {
                    statementItems.clear();
                    SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                            getString(com.lannedor.mbank.sina.R.string.statement_in_date_range_not_found));
                }
                refreshList();
                return;
            }
            if (pageOffset == 0) {
                statementItems.clear();
                addHeaderItem();
            }
            statementItems.remove(loadingItem);
            for (StatementBeanClient bc : statements) {
                statementItems.add(new StatementItem(new Statement(selectedAccountCard.getId(), bc)));
            }
            if (canLoadMore()) {
                statementItems.add(loadingItem);
            }
            statementAdapter.setItems(statementItems);
            refreshList();
        }
        if (!hasDateRange) {
            TransactionRepository.getInstance().deleteStatementsByAccount(accountCard.getId());
        }

        if (!hasDateRange) {
            TransactionRepository.getInstance().saveStatements(toStatements(accountCard, statements));
        }
    }

    /**
     * Wraps each bean in a Statement tied to the given card id for storage.
     */
    public final ArrayList<Statement> toStatements(AccountCard accountCard, List<StatementBeanClient> statements) {
        ArrayList<Statement> toBeSaved = new ArrayList<>();
        for (StatementBeanClient statementBeanClient : statements) {
            toBeSaved.add(new Statement(accountCard.getId(), statementBeanClient));
        }
        return toBeSaved;
    }

    /**
     * Builds a transaction from each statement bean and the deposit number with TransactionUtil
     * and calls completed() on it.
     */
    public final void completeTransactions(List<StatementBeanClient> statements, String number) {
        for (StatementBeanClient statementBeanClient : statements) {
            TransactionUtil.fromStatementBean(statementBeanClient, number).completed();
        }
    }

    /**
     * Card counterpart of completeTransactions, keyed by PAN.
     */
    public final void completeCardTransactions(List<CardStatementResponse.StatementBeanClient> statements, String pan) {
        for (CardStatementResponse.StatementBeanClient statementBeanClient : statements) {
            TransactionUtil.fromCardStatement(statementBeanClient, pan).completed();
        }
    }

    /**
     * The flag is stored for any page, so a request finishing or starting off screen is reflected
     * when that page is selected. The spinner itself changes only for the current page. When the
     * fragment is detached or the spinner is unbound, the flag is not set either.
     */
    public void showProgress(int position) {
        if (!isAdded())
            return;
        if (progressBar == null)
            return;
        pageStates[position].setShowLoading(true);
        if (position == currentPosition) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the spinner keeps its layout space.
     */
    public final void hideProgress(int position) {
        if (!isAdded())
            return;
        if (progressBar == null) {
            return;
        }
        pageStates[position].setShowLoading(false);
        if (position == currentPosition) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends one group request: statements for the selected card's deposit only, and balances for
     * all deposits. Without a network it shows the no-network message and sends nothing. The
     * response first updates balances, then applies statements, so stored balances are current
     * before the list is rebuilt.
     */
    public final void loadDepositStatements(BaseRequest.Builder loginRequestBuilder, int position) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork(getString(com.lannedor.mbank.sina.R.string.connection_error),
                    getString(com.lannedor.mbank.sina.R.string.send_request_error), null, null, null, false, "");
            return;
        }
        GroupDepositStatementRequest.Builder requestBuilder = new GroupDepositStatementRequest.Builder(loginRequestBuilder);
        ArrayList<String> statementDeposits = new ArrayList<>();
        statementDeposits.add(selectedAccountCard.getDepositNumber());
        requestBuilder.statementDeposits(statementDeposits);
        requestBuilder.balanceDeposits(AccountManager.getInstance().getDepositNumbers());
        showProgress(position);
        ApiClient3.getInstance().createService(EmailStatementService.class)
                .getDepositStatement(requestBuilder.build())
                .enqueue(new ApiCallback3<GroupDepositStatementResponse>(getCallbackOwner(), "get_deposit_statement") {
                    @Override
                    public void onAuthenticationError(Call<GroupDepositStatementResponse> call, Response<GroupDepositStatementResponse> response) {
                        AuthenticationManager.getInstance().handleAuthenticationError();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        hideProgress(position);
                    }

                    @Override
                    public void onSuccess(Call<GroupDepositStatementResponse> call, Response<GroupDepositStatementResponse> response) {
                        hideProgress(position);
                        List<DepositBalanceWithNumberResponse> balanceList = response.body().getBalanceList();
                        List<DepositStatementWithNumberResponse> statementList = response.body().getStatementList();

                        // A null balance list skips this loop. A balance whose deposit matches no
                        // card is ignored, and null fields keep the card's previous values.
                        for (int i = 0; balanceList != null && i < balanceList.size(); i++) {
                            DepositBalanceWithNumberResponse depositBalance = balanceList.get(i);
                            AccountCard accountCard = AccountManager.getInstance().findByDepositNumber(depositBalance.getDepositNumber());
                            if (accountCard != null) {
                                if (depositBalance.getBalance() != null) {
                                    accountCard.setLastBalance(depositBalance.getBalance());
                                }
                                if (depositBalance.getBlockedAmount() != null) {
                                    accountCard.setLastBlockedAmount(depositBalance.getBlockedAmount());
                                }
                                if (depositBalance.getCurrency() != null) {
                                    accountCard.setCurrency(depositBalance.getCurrency());
                                }
                                // update list
                                AccountManager.getInstance().updateCard(accountCard);
                                AccountManager.getInstance().notifyCardUpdated(accountCard);
                                // update UI
                                int depositCount = pagerAdapter.getCount();
                                // Refreshes only the first page whose fragment shows this card id;
                                // kala pages are skipped by the type check.
                                for (int j = 0; j < depositCount; j++) {
                                    Fragment accountFragment = pagerAdapter.getItem(j);
                                    if (accountFragment instanceof DepositCardPaymentFragment) {
                                        DepositCardPaymentFragment fragment = (DepositCardPaymentFragment) accountFragment;
                                        if (fragment.getAccountCard() != null
                                                && fragment.getAccountCard().getId().longValue() == accountCard.getId().longValue()) {
                                            fragment.refreshCards();
                                            break;
                                        }
                                    }
                                }
                                // Read again from AccountManager for the current page, so later
                                // steps use the card as AccountManager now returns it.
                                selectedAccountCard = AccountManager.getInstance().getAccountCard(currentPosition);
                            }

                        }

                        // Statements are applied only for deposits that match a card, but their
                        // transactions are completed for every deposit in the response.
                        for (int i = 0; statementList != null && i < statementList.size(); i++) {
                            DepositStatementWithNumberResponse depositStatement = statementList.get(i);
                            AccountCard accountCard = AccountManager.getInstance().findByDepositNumber(depositStatement.getDepositNumber());
                            if (accountCard != null) {
                                applyCardBalanceStatements(accountCard, depositStatement.getBeanClients());
                            }
                            completeTransactions(depositStatement.getBeanClients(), depositStatement.getDepositNumber());
                        }

                        if (positionEnabled.size() == 1) {
                            // has only one deposit
                            PreferenceStore.setLastUpdateTime(System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onSessionExpired(Call<GroupDepositStatementResponse> call, Response<GroupDepositStatementResponse> response) {
                        AuthenticationManager.getInstance().requestReauthentication(AccountBalanceFragment.this, 1002);
                    }
                });
    }

    /**
     * Asks for the selected card's deposit balance and then chains loadDepositStatement. Offline,
     * it follows the same three SMS and error-dialog cases as sendCardBalanceRequest and returns
     * without a network call. An expired session asks for code 1002 again, which repeats this
     * whole path.
     */
    public final void loadDepositBalance(BaseRequest.Builder loginRequestBuilder, final int position) {
        DepositBalanceRequest request = new DepositBalanceRequest.Builder(loginRequestBuilder)
                .depositNumber(selectedAccountCard.getDepositNumber())
                .build();

        if (!NetworkUtils.isNetworkAvailable()) {
            if (getResources().getBoolean(com.lannedor.mbank.sina.R.bool.sms_transaction_enable)) {
                if (SettingManager.getInstance().isSmsConnection()) {
                    showWaitDialog(MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_title_sending_sms),
                            MBankApplication.appContext.getString(com.lannedor.mbank.sina.R.string.wait_dialog_desc_hold_for_sms_response),
                            MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10L, cancelListener);
                    sendDepositSms(request);
                } else {
                    showErrorDialog(getString(com.lannedor.mbank.sina.R.string.connection_error),
                            getString(com.lannedor.mbank.sina.R.string.send_request_error), null,
                            new ClickListenerWrapper(view -> sendDepositBalanceSmsRequest(request, view)), null);
                }
            } else {
                showErrorDialog(getString(com.lannedor.mbank.sina.R.string.connection_error),
                        getString(com.lannedor.mbank.sina.R.string.send_request_error), null, null, null);
            }
            return;
        }

        showProgress(position);
        ApiClient3.getInstance().createService(EmailStatementService.class).getDepositBalance(request)
                .enqueue(new ApiCallback3<DepositBalanceResponse>(getCallbackOwner(), "get_deposit_balance") {
                    @Override
                    public void onAuthenticationError(Call<DepositBalanceResponse> call, Response<DepositBalanceResponse> response) {
                        AuthenticationManager.getInstance().handleAuthenticationError();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        hideProgress(position);
                    }

                    @Override
                    public void onSuccess(Call<DepositBalanceResponse> call, Response<DepositBalanceResponse> response) {
                        hideProgress(position);
                        // The card is taken by the position captured when the request was sent, so
                        // the correct page is updated even if the user has swiped away. The
                        // balance is always written, while currency and blocked amount are written
                        // only when present.
                        AccountCard accountCard = AccountManager.getInstance().getAccountCard(position);
                        DepositBalanceResponse depositBalance = response.body();
                        if (depositBalance.getCurrency() != null) {
                            accountCard.setCurrency(depositBalance.getCurrency());
                        }
                        accountCard.setLastBalance(depositBalance.getBalance());
                        if (depositBalance.getBlockedAmount() != null) {
                            accountCard.setLastBlockedAmount(depositBalance.getBlockedAmount());
                        }
                        AccountManager.getInstance().updateCard(accountCard);
                        AccountManager.getInstance().notifyCardUpdated(accountCard);
                        DepositCardPaymentFragment accountCardFragment = (DepositCardPaymentFragment) pagerAdapter.getItem(position);
                        accountCardFragment.refreshCards();
                        // The statement request is sent before the card is saved, with the same
                        // login builder.
                        loadDepositStatement(loginRequestBuilder, position);
                        accountCard.save();
                    }

                    @Override
                    public void onSessionExpired(Call<DepositBalanceResponse> call, Response<DepositBalanceResponse> response) {
                        AuthenticationManager.getInstance().requestReauthentication(AccountBalanceFragment.this, 1002);
                    }
                });
    }

    /**
     * position must be an account card page, because the page fragment is cast to
     * DepositCardPaymentFragment.
     */
    public final void updateCardBalance(Long balance, int position) {
        AccountCard accountCard = AccountManager.getInstance().getAccountCard(position);
        accountCard.setLastBalance(balance);
        AccountManager.getInstance().updateCard(accountCard);
        AccountManager.getInstance().notifyCardUpdated(accountCard);
        ((DepositCardPaymentFragment) pagerAdapter.getItem(position)).refreshCards();
    }

    /**
     * sendCardBalanceRequest runs first and handles only the offline SMS case. The statement
     * request goes out only when the network check passes. On success the session id is stored,
     * and the list is rebuilt only if the user is still on the same page. The card balance is
     * taken from the first returned row, and an authentication error refreshes the card by PAN.
     */
    public final void loadCardStatement(BaseRequest.Builder loginRequestBuilder, int position) {
        final CardStatementRequest request = new CardStatementRequest.Builder(loginRequestBuilder)
                .pan(selectedAccountCard.getPan())
                .build();
        sendCardBalanceRequest(loginRequestBuilder);

        if (!NetworkUtils.checkNetworkAvailable(getHostActivity(), rootView)) {
            return;
        }

        showProgress(position);
        ApiClient3.getInstance().createService(EmailStatementService.class)
                .getCardStatement(request)
                .enqueue(new ApiCallback3<CardStatementResponse>(getCallbackOwner(), "get_card_statement") {

                    @Override
                    public void onAuthenticationError(Call<CardStatementResponse> call, Response<CardStatementResponse> response) {
                        AuthenticationManager.getInstance().refreshCard(selectedAccountCard.getPan());
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        hideProgress(position);
                    }

                    @Override
                    public void onSuccess(Call<CardStatementResponse> call, Response<CardStatementResponse> response) {
                        hideProgress(position);
                        CardStatementResponse statementResponse = response.body();
                        if (statementResponse != null) {
                            SessionIdManager.getInstance().setGeneralSessionId(statementResponse.getSessionId());
                            if (position == currentPosition) {
                                applyCardStatementResponse(statementResponse.getStatementBeanClients());
                            }
                            if (!statementResponse.getStatementBeanClients().isEmpty()) {
                                updateCardBalance(statementResponse.getStatementBeanClients().get(0)
                                        .getBalance(), position);
                            }
                            completeCardTransactions(statementResponse.getStatementBeanClients(), request.getPan());
                            if (positionEnabled.size() == 1) {
                                // has only one account
                                PreferenceStore.setLastUpdateTime(System.currentTimeMillis());
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the whole list, with no paging and no loading row. An empty result clears the list
     * and shows a snackbar, and storage stays untouched. Otherwise, with no date range, the card's
     * stored rows are deleted, and the rows now in the list are saved back after they are rebuilt.
     */
    public final void applyCardStatementResponse(List<CardStatementResponse.StatementBeanClient> statementBeanClients) {
        statementItems.remove(loadingItem);
        if (statementBeanClients.isEmpty()) {
            statementItems.clear();
            refreshList();
            SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                    getString(com.lannedor.mbank.sina.R.string.statement_not_found));
            return;
        }
        if (!hasDateRange) {
            TransactionRepository.getInstance().deleteStatementsByAccount(selectedAccountCard.getId());
        }

        statementItems.clear();
        addHeaderItem();
        for (CardStatementResponse.StatementBeanClient bc : statementBeanClients) {
            statementItems.add(new StatementItem(new Statement(selectedAccountCard.getId(), bc)));
        }
        statementAdapter.setItems(statementItems);
        refreshList();

        if (!hasDateRange) {
            TransactionRepository.getInstance().saveStatements(collectStatements());
        }
    }

    /**
     * Callers use it only on a cleared or newly built list, so the header appears once, at index
     * 0.
     */
    public final void addHeaderItem() {
        statementItems.add(0, headerItem);
    }

    /**
     * Used by updateDateLabels when the page has no end bound. It also hides the picker and resets
     * the label and the delete button.
     */
    public final void clearToDateRange() {
        hideDateRange();
        toDate = 0L;
        pageStates[currentPosition].setEndDate(null);
        toDateTextView.setText(getString(com.lannedor.mbank.sina.R.string.history));
        deleteToDateButton.setVisibility(View.GONE);
    }

    /**
     * Start-bound counterpart of clearToDateRange, also used by updateDateLabels.
     */
    public final void clearFromDateRange() {
        hideDateRange();
        fromDate = 0L;
        pageStates[currentPosition].setStartDate(null);
        fromDateTextView.setText(getString(com.lannedor.mbank.sina.R.string.history));
        deleteFromDateButton.setVisibility(View.GONE);
    }

    /**
     * Limits the picker to about one year next to whichever bound is already set. The span is 364
     * days when a new CalendarDate reports a leap year and 365 otherwise. Case one: the other
     * bound is missing. The picker opens at the edited bound, or at today when both are 0, with
     * only today as the upper limit. Editing the start while an end is set allows from the end
     * minus one span up to the end. Editing the end while a start is set allows from the start up
     * to the earlier of start plus one span and today.
     */
    public final void showCalendarRange() {
        CalendarDate today = new CalendarDate();
        today.setTimeInMillis(DateUtils.addDaysMillis(DateUtils.nowMillis(), 0));

        // With no start and the end being edited, toDate is 0, so both are 0 and the picker opens
        // at today. With a start 100 days ago and the end being edited, the upper limit is today,
        // because start plus 365 days lies in the future.
        if (fromDate == 0L && !isFromDateMode || toDate == 0L && isFromDateMode) {
            long currentMillis = isFromDateMode ? fromDate : toDate;
            if (toDate == 0L && fromDate == 0L) {
                currentMillis = today.getTimeInMillis();
            }
            persianCalendarView.initAtTime(getChildFragmentManager(), dateSelectListener,
                    currentMillis, null, today);
        } else if (fromDate == 0L) {
            CalendarDate endDate = new CalendarDate();
            endDate.setTimeInMillis(toDate);
            CalendarDate startDate = new CalendarDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(toDate);
            calendar.add(Calendar.DAY_OF_YEAR, -1 * ((startDate.isLeapYear() ? 364 : 365)));
            startDate.setTimeInMillis(calendar.getTimeInMillis());
            persianCalendarView.initAtTime(getChildFragmentManager(), dateSelectListener, endDate.getTimeInMillis(),
                    startDate, endDate);
        } else if (toDate == 0L) {
            CalendarDate startDate = new CalendarDate();
            startDate.setTimeInMillis(fromDate);

            CalendarDate endDate = new CalendarDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fromDate);
            calendar.add(Calendar.DAY_OF_YEAR, (endDate.isLeapYear() ? 364 : 365));
            endDate.setTimeInMillis(Math.min(calendar.getTimeInMillis(), today.getTimeInMillis()));

            persianCalendarView.initAtTime(getChildFragmentManager(), dateSelectListener, startDate.getTimeInMillis(),
                    startDate, endDate);
        } else if (isFromDateMode) {
            CalendarDate endDate = new CalendarDate();
            endDate.setTimeInMillis(toDate);
            CalendarDate startDate = new CalendarDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(toDate);
            calendar.add(Calendar.DAY_OF_YEAR, -1 * ((startDate.isLeapYear() ? 364 : 365)));
            startDate.setTimeInMillis(calendar.getTimeInMillis());

            persianCalendarView.initAtTime(getChildFragmentManager(), dateSelectListener, fromDate,
                    startDate, endDate);
        } else {
            CalendarDate startDate = new CalendarDate();
            startDate.setTimeInMillis(fromDate);

            CalendarDate endDate = new CalendarDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fromDate);
            calendar.add(Calendar.DAY_OF_YEAR, (endDate.isLeapYear() ? 364 : 365));
            endDate.setTimeInMillis(Math.min(calendar.getTimeInMillis(), today.getTimeInMillis()));

            persianCalendarView.initAtTime(getChildFragmentManager(), dateSelectListener, toDate,
                    startDate, endDate);
        }
    }

    /**
     * A resource flag chooses between the one-year limited picker and an open picker capped at
     * today. showDateRangePicker calls this again on every opening, so the limits always use the
     * current bounds and mode.
     */
    public final void setupCalendar() {
        CalendarDate today = new CalendarDate();
        today.setTimeInMillis(DateUtils.addDaysMillis(DateUtils.nowMillis(), 0));

        if (getAppResources().getBoolean(com.lannedor.mbank.sina.R.bool.restrict_transactions_history_to_1_year)) {
            showCalendarRange();
        } else {
            persianCalendarView.initToday(getChildFragmentManager(), dateSelectListener, null, today);
        }
        persianCalendarView.setBackgroundColor(ContextCompat.getColor(context, com.lannedor.mbank.sina.R.color.colorSplashBackground));
        persianCalendarView.setControllerVisible(true);
    }

    /**
     * Back first closes the picker, or ends its animation, before the usual back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        if (isRangeVisible || isAnimating) {
            hideDateRange();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Requests one page of 10 rows at offset 10 * pageOffset for the deposit of the page at
     * position. Offline, it undoes the increment from onLoadMore, so pageOffset 2 falls back to 1
     * and the next load-more asks for the same page. A start bound that is not before the end
     * bound shows an error and hides the spinner. The last update time is recorded only when the
     * request had no end bound and there is exactly one page.
     */
    public final void loadDepositStatement(final BaseRequest.Builder loginRequestBuilder, final int position) {
        if (!NetworkUtils.checkNetworkAvailable(getHostActivity(), rootView)) {
            if (pageOffset > 0) {
                pageOffset--;
            }
            return;
        }

        showProgress(position);
        // Set before the request is sent. applyDepositStatements reads it when the response
        // arrives to decide whether storage is replaced.
        hasDateRange = fromDate > 0L || toDate > 0L;

        if (fromDate > 0L && toDate > 0L && fromDate >= toDate) {
            SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                    getString(com.lannedor.mbank.sina.R.string.invalid_time_range_error));
            hideProgress(position);
            return;
        }

        DepositStatementRequest.Builder requestBuilder = new DepositStatementRequest.Builder(loginRequestBuilder)
                .length(10)
                .offset(10 * pageOffset)
                .depositNumber(AccountManager.getInstance().getAccountCard(position).getDepositNumber());
        if (hasDateRange) {
            if (fromDate > 0L) {
                requestBuilder.fromDate(fromDate);
            }
            if (toDate > 0L) {
                requestBuilder.toDate(toDate);
            }
        }
        final DepositStatementRequest request = requestBuilder.build();

        ApiClient3.getInstance().createService(EmailStatementService.class)
                .getDepositStatement(request)
                .enqueue(new ApiCallback3<DepositStatementResponse>(getCallbackOwner(), "get_deposit_statement") {

                    @Override
                    public void onAuthenticationError(Call<DepositStatementResponse> call, Response<DepositStatementResponse> response) {
                        AuthenticationManager.getInstance().handleAuthenticationError();
                    }

                    // Lowers pageOffset after a failed call so the failed page is asked for again.
                    @Override
                    public void onError() {
                        super.onError();
                        hideProgress(position);
                        if (pageOffset > 0) {
                            pageOffset--;
                        }
                    }

                    @Override
                    public void onSuccess(Call<DepositStatementResponse> call, Response<DepositStatementResponse> response) {
                        hideProgress(position);
                        DepositStatementResponse depositStatementResponse = response.body();
                        applyDepositStatements(depositStatementResponse.getBeanClients(), position);
                        completeTransactions(depositStatementResponse.getBeanClients(), request.getDepositNumber());
                        if (request.getToDate() == null && positionEnabled.size() == 1) {
                            // has only one account
                            PreferenceStore.setLastUpdateTime(System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onSessionExpired(Call<DepositStatementResponse> call, Response<DepositStatementResponse> response) {
                        AuthenticationManager.getInstance().requestReauthentication(AccountBalanceFragment.this, 1001);
                    }
                });
    }

    /**
     * Copies the current page's stored bounds back into fromDate, toDate and the date labels after
     * a page change. A missing bound goes through the clear methods, which also close the picker
     * and hide the delete button.
     */
    public final void updateDateLabels() {
        if (pageStates[currentPosition].getStartDate() != null) {
            CalendarDate instance = new CalendarDate();
            instance.setTimeInMillis(pageStates[currentPosition].getStartDate());
            fromDateTextView.setText(instance.getFormattedDate());
            fromDate = instance.getTimeInMillis();
            pageStates[currentPosition].setStartDate(instance.getTimeInMillis());
            deleteFromDateButton.setVisibility(View.VISIBLE);
        } else {
            clearFromDateRange();
        }
        if (pageStates[currentPosition].getEndDate() != null) {
            CalendarDate instance = new CalendarDate();
            instance.setTimeInMillis(pageStates[currentPosition].getEndDate());
            toDateTextView.setText(instance.getFormattedDate());
            toDate = instance.getTimeInMillis();
            pageStates[currentPosition].setEndDate(instance.getTimeInMillis());
            deleteToDateButton.setVisibility(View.VISIBLE);
        } else {
            clearToDateRange();
        }
    }

    /**
     * Identifies the kala card by the national code in settings; there is no network check before
     * the call. On success the currency falls back to "IRR" when absent, and Long.parseLong throws
     * if the balance text is not a whole number. The page is refreshed and the statement request
     * is chained before selectedKalaCard is saved.
     */
    public final void loadKalaCardBalance(BaseRequest.Builder requestBuilder, final int position) {
        KalaCardBalanceRequest.Builder balanceBuilder = new KalaCardBalanceRequest.Builder(requestBuilder);
        balanceBuilder.identifier(SettingManager.getInstance().getNationalCode());
        final KalaCardBalanceRequest request = balanceBuilder.build();
        showProgress(position);
        MicroserviceApi.getInstance()
                .createService(EmailStatementService.class)
                .getKalaCardBalance(request)
                .enqueue(new ApiCallback3<KalaCardBalanceResponse>(getCallbackOwner(), "get_kalacard_balance") {

                    @Override
                    public void onAuthenticationError(Call<KalaCardBalanceResponse> call, Response<KalaCardBalanceResponse> response) {
                        AuthenticationManager.getInstance().handleAuthenticationError();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        hideProgress(position);
                    }

                    @Override
                    public void onSuccess(Call<KalaCardBalanceResponse> call, Response<KalaCardBalanceResponse> response) {
                        hideProgress(position);
                        KalaCardBalanceResponse kalaCardBalanceResponse = response.body();
                        if (kalaCardBalanceResponse != null && kalaCardBalanceResponse.getBalance() != null) {
                            selectedKalaCard.setCurrency(kalaCardBalanceResponse.getCurrency() == null ? "IRR" : kalaCardBalanceResponse.getCurrency());
                            selectedKalaCard.setLastBalance(Long.parseLong(kalaCardBalanceResponse.getBalance()));
                        }
                        KalaCardFragment kalaCardFragment = (KalaCardFragment) pagerAdapter.getItem(position);
                        kalaCardFragment.refreshBalance();
                        loadKalaCardStatement(requestBuilder, position);
                        selectedKalaCard.save();
                    }

                    @Override
                    public void onSessionExpired(Call<KalaCardBalanceResponse> call, Response<KalaCardBalanceResponse> response) {
                        AuthenticationManager.getInstance().requestReauthentication(AccountBalanceFragment.this, 3001);
                    }
                });
    }

    /**
     * Applies the same online check, date-order check and optional bounds as the deposit
     * statement, but without paging. An empty response body leaves the view as it was.
     */
    public final void loadKalaCardStatement(BaseRequest.Builder requestBuilder, final int position) {
        if (!NetworkUtils.checkNetworkAvailable(getHostActivity(), rootView)) {
            return;
        }
        showProgress(position);
        hasDateRange = fromDate > 0L || toDate > 0L;
        if (fromDate > 0L && toDate > 0L && fromDate >= toDate) {
            SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                    getString(com.lannedor.mbank.sina.R.string.invalid_time_range_error));
            hideProgress(position);
            return;
        }
        KalaCardStatementRequest.Builder statementBuilder = new KalaCardStatementRequest.Builder(requestBuilder);
        statementBuilder.identifier(SettingManager.getInstance().getNationalCode());
        if (hasDateRange) {
            if (fromDate > 0L) {
                statementBuilder.fromDate(fromDate);
            }
            if (toDate > 0L) {
                statementBuilder.toDate(toDate);
            }
        }
        KalaCardStatementRequest request = statementBuilder.build();
        MicroserviceApi.getInstance()
                .createService(EmailStatementService.class)
                .getKalaCardStatement(request)
                .enqueue(new ApiCallback3<KalaCardStatementResponse>(getCallbackOwner(), "get_kalacard_statement") {

                    @Override
                    public void onAuthenticationError(Call<KalaCardStatementResponse> call, Response<KalaCardStatementResponse> response) {
                        AuthenticationManager.getInstance().handleAuthenticationError();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        hideProgress(position);
                    }

                    @Override
                    public void onSuccess(Call<KalaCardStatementResponse> call, Response<KalaCardStatementResponse> response) {
                        hideProgress(position);
                        KalaCardStatementResponse statementResponse = response.body();
                        if (statementResponse != null) {
                            applyKalaCardStatement(statementResponse.getItems());
                        }
                    }

                    @Override
                    public void onSessionExpired(Call<KalaCardStatementResponse> call, Response<KalaCardStatementResponse> response) {
                        AuthenticationManager.getInstance().requestReauthentication(AccountBalanceFragment.this, 3001);
                    }
                });
    }

    /**
     * Hands the items and the refresh button to the kala statement view, then makes that view
     * visible in place of the list.
     */
    public final void applyKalaCardStatement(List<KalaStatementItem> items) {
        kalaCardStatementView.setItems(items, refreshFab);
        showStatementOrList(true);
    }

    /**
     * Sends the request with type 2002, the card balance path; sendDepositSms below uses 2001.
     * Both report results to smsListener.
     */
    public final void sendSmsRequest(SmsRequest request) {
        SmsRequestSender.getInstance().send(request, 2002, smsListener);
    }

    public final void sendDepositSms(SmsRequest request) {
        SmsRequestSender.getInstance().send(request, 2001, smsListener);
    }

    /**
     * Shows the selected card's stored statements at once, filtered by the page's own bounds with
     * both ends included. For example, with only a start bound S, rows dated S or later are kept.
     * It does nothing before any account card is selected.
     */
    public final void onRefreshStatements() {
        if (selectedAccountCard == null) {
            return;
        }

        showStatementOrList(false);

        ArrayList<Statement> statementsFromDb = new ArrayList<>(TransactionRepository.getInstance().getStatements(selectedAccountCard.getId()));
        ArrayList<Statement> dateRangedStatements = new ArrayList<>();
        for (int i = 0; i < statementsFromDb.size(); i++) {
            if (pageStates[currentPosition].getStartDate() != null && pageStates[currentPosition].getEndDate() != null) {
                if (statementsFromDb.get(i).getTransactionDate() <= pageStates[currentPosition].getEndDate()
                        && statementsFromDb.get(i).getTransactionDate() >= pageStates[currentPosition].getStartDate()) {
                    dateRangedStatements.add(statementsFromDb.get(i));
                }
            } else if (pageStates[currentPosition].getStartDate() != null) {
                if (statementsFromDb.get(i).getTransactionDate() >= pageStates[currentPosition].getStartDate()) {
                    dateRangedStatements.add(statementsFromDb.get(i));
                }
            } else if (pageStates[currentPosition].getEndDate() != null) {
                if (statementsFromDb.get(i).getTransactionDate() <= pageStates[currentPosition].getEndDate()) {
                    dateRangedStatements.add(statementsFromDb.get(i));
                }
            } else {
                dateRangedStatements.add(statementsFromDb.get(i));
            }
        }

        statementItems = toStatementItems(dateRangedStatements);
        addHeaderItem();
        // After the header is added, a list of at most one row holds no statements, so no loading
        // row is added. A disabled page never gets one.
        if (hasAtMostOneStatement() || !isCurrentPositionEnabled()) {
            statementItems.remove(loadingItem);
        } else {
            statementItems.add(loadingItem);
        }
        statementAdapter.setItems(statementItems);
        // The extra display is turned on only when a pattern is stored and the deposit number
        // matches it as a whole-string regular expression.
        boolean showExtra = false;
        if (PreferenceStore.getSpecialDepositPattern() != null && selectedAccountCard.getDepositNumber() != null)
            showExtra = selectedAccountCard.getDepositNumber().matches(PreferenceStore.getSpecialDepositPattern());
        statementAdapter.setShowExtra(showExtra);
        refreshList();
    }

    /**
     * Wraps each stored statement in a list row, keeping their order.
     */
    public final ArrayList<StatementItem> toStatementItems(ArrayList<Statement> statements) {
        ArrayList<StatementItem> statementItems = new ArrayList<>();
        for (Statement statement : statements) {
            statementItems.add(new StatementItem(statement));
        }
        return statementItems;
    }

    /**
     * Merges one page of deposit statements, but only when the card at the requested position is
     * still the selected one. For example, a first page of 10 rows gives [header, 10 rows,
     * loading]. A second page of 10 removes the loading row, appends the rows and adds it back,
     * giving 22 items. An empty third page only removes the loading row, leaving 21. An empty
     * first page clears the list instead.
     */
    public final void applyDepositStatements(List<StatementBeanClient> statementBeanClients, int position) {
        AccountCard accountCard = AccountManager.getInstance().getAccountCard(position);
        if (accountCard.getDepositNumber().equalsIgnoreCase(selectedAccountCard.getDepositNumber())) {
            if (statementBeanClients.isEmpty()) {
                statementItems.remove(loadingItem);
                if (pageOffset == 0) {
                    statementItems.clear();
                    SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                            getString(com.lannedor.mbank.sina.R.string.statement_in_date_range_not_found));
                }
                refreshList();
                return;
            }
            if (pageOffset == 0) {
                statementItems.clear();
                addHeaderItem();
            }
            statementItems.remove(loadingItem);
            for (StatementBeanClient bc : statementBeanClients) {
                statementItems.add(new StatementItem(new Statement(accountCard.getId(), bc)));
            }
            if (canLoadMore()) {
                statementItems.add(loadingItem);
            }
            statementAdapter.setItems(statementItems);
            refreshList();
        }
        // Only unfiltered results for the card on screen replace the stored statements. A
        // date-filtered list is shown but not written, so storage keeps the plain history that
        // onRefreshStatements filters locally.
        boolean isSelectedCard = accountCard.getDepositNumber().equalsIgnoreCase(selectedAccountCard.getDepositNumber());
        // collectStatements takes every row now loaded, so after several pages all of them are
        // written back.
        if (!hasDateRange && isSelectedCard) {
            TransactionRepository.getInstance().deleteStatementsByAccount(accountCard.getId());
        }

        if (!hasDateRange && isSelectedCard) {
            TransactionRepository.getInstance().saveStatements(collectStatements());
        }
    }

    /**
     * The calendar is set up again before each opening, so its limits use the current bounds and
     * the mode the click handler has just set.
     */
    public final void showDateRangePicker() {
        if (isRangeVisible) {
            return;
        }
        setupCalendar();

        isAnimating = true;
        persianCalendarView.startAnimation(slideInAnimation);
        persianCalendarView.setVisibility(View.VISIBLE);
        refreshFab.hide(true);
        isRangeVisible = true;
        handler.postDelayed(this::clearAnimatingAfterShow, 500L);
    }

    /**
     * On an account page, the date bar is INVISIBLE rather than GONE when disabled, so the layout
     * below it keeps its place. A kala page shows both the date bar and the kala statement view.
     */
    public final void setStatementVisibility(Boolean visibility) {
        if (isAccountCardPosition(currentPosition)) {
            statementDateRangeView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        } else {
            kalaCardStatementView.setVisibility(View.VISIBLE);
            statementDateRangeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the kala statement view and hides the list and its empty text; false shows the
     * list and hides the kala view.
     */
    public final void showStatementOrList(boolean isStatement) {
        if (isStatement) {
            kalaCardStatementView.setVisibility(View.VISIBLE);
            turnoverRecyclerView.setVisibility(View.GONE);
            balanceEmptyTextView.setVisibility(View.GONE);
        } else {
            kalaCardStatementView.setVisibility(View.GONE);
            turnoverRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for every refresh. It stops when the fragment is detached or validateDateRange
     * fails, and always restarts at page 0. Offline, it clears the stored authentication and
     * session before asking again. Enabled account pages use 1002. Disabled account pages use an
     * OTP request with 1003 when card OTP is enabled, or show the deposit prompt otherwise. Kala
     * pages use 3001.
     */
    public void fetchStatements() {
        if (!isAdded()) {
            return;
        }
        if (!validateDateRange()) {
            return;
        }
        pageOffset = 0;

        if (!NetworkUtils.isNetworkAvailable()) {
            AuthenticationManager.getInstance().clearAuthentication();
            SessionIdManager.getInstance().clearSession();
        }

        if (isAccountCardPosition(currentPosition)) {
            if (isCurrentPositionEnabled()) {
                AuthenticationManager.getInstance().authenticate(this, 1002, true);
            } else {
                if (OtpButtonHelper.isCardOtpEnabled()) {
                    AuthenticationManager.getInstance().authenticateWithOtp(this, selectedAccountCard,
                            1003,
                            getString(com.lannedor.mbank.sina.R.string.get_card_otp_for_balance), null,
                            OTPRequest.ClientTransactionType.CardStatement);
                } else {
                    SnackbarHelper.showDepositPromptFor(this);
                }
            }
        } else {
            AuthenticationManager.getInstance().authenticate(this, 3001, true);
        }
    }

    /**
     * Returns false before any pages exist. On enabled pages, a start bound not before the end
     * bound is rejected. Kala pages, which are always enabled, also need both bounds, so a kala
     * refresh with either date missing shows an error and sends nothing.
     */
    public final boolean validateDateRange() {
        if (positionEnabled.size() == 0) {
            return false;
        }
        hasDateRange = fromDate > 0L || toDate > 0L;

        if (isCurrentPositionEnabled() && fromDate > 0L && toDate > 0L && fromDate >= toDate) {
            SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                    getString(com.lannedor.mbank.sina.R.string.invalid_time_range_error));

            hideProgress(currentPosition);
            return false;
        }
        if (!isAccountCardPosition(currentPosition) && isCurrentPositionEnabled()) {
            if (fromDate == 0L) {
                SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        getString(com.lannedor.mbank.sina.R.string.invalid_start_time_error));

                hideProgress(currentPosition);
                return false;
            }
            if (toDate == 0L) {
                SnackUtil.showSnack(getHostActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        getString(com.lannedor.mbank.sina.R.string.invalid_end_time_error));

                hideProgress(currentPosition);
                return false;
            }
        }
        return true;
    }
}
