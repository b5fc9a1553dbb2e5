/*
 * Shows the user's cards in a horizontal pager with a statement list under it, and fetches
 * balances and statements from the bank API after authentication. setupCardPager builds one child
 * page per card and records a flag per position in cardAvailability. refreshStatements fills
 * statementItems from the TransactionRepository cache for selectedCard. refresh validates the date
 * range and asks AuthenticationManager to authenticate; onAuthenticationComplete routes the
 * request code to a deposit or card request. Responses rebuild statementItems, which keeps a
 * header row at index 0 and may end with one progress row, and are written back to the cache only
 * when no date filter is set. When offline, balance requests can go by SMS if a boolean resource
 * allows it.
 */
package com.lannedor.mbank.fragment;

import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CardBalanceRequest;
import com.lannedor.mbank.network.request.CardStatementRequest;
import com.lannedor.mbank.network.request.DepositBalanceRequest;
import com.lannedor.mbank.network.request.DepositStatementRequest;
import com.lannedor.mbank.network.request.GroupDepositStatementRequest;
import com.lannedor.mbank.network.response.CardBalanceResponse;
import com.lannedor.mbank.network.response.CardStatementResponse;
import com.lannedor.mbank.network.response.DepositBalanceResponse;
import com.lannedor.mbank.network.response.DepositBalanceWithNumberResponse;
import com.lannedor.mbank.network.response.DepositStatementResponse;
import com.lannedor.mbank.network.response.DepositStatementWithNumberResponse;
import com.lannedor.mbank.network.response.GroupDepositStatementResponse;
import com.lannedor.mbank.network.response.StatementBeanClient;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;
import com.veldetor.payboom.R;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.CancelCallback;
import unnamed.ClickListenerWrapper;
import com.lannedor.mbank.interfaces.SmsRequest;
import unnamed.SmsCallback;
import unnamed.StatementItem;
import unnamed.ApiClient;
import unnamed.BankApi;
import unnamed.EventNotifier;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.DateUtil;
import unnamed.DialogButtonListener;
import unnamed.ConfirmDialog2;
import unnamed.TransactionRepository;
import unnamed.CardPagerAdapter;
import unnamed.BaseStatementAdapter;
import unnamed.AccountManager;
import unnamed.Logger;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.PersianDate;
import unnamed.AppLockManager;
import unnamed.SettingManager;
import unnamed.SmsManager;
import unnamed.ListFragmentListener;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.CalendarDayListener;

/**
 * Registers itself as the card state listener of every page fragment it creates and as the
 * listener that receives AuthenticationManager results.
 */
public class BalanceFragment extends AppPageFragment implements ListFragmentListener, AuthenticationListener {
    private CustomRecycleView statementList;
    private CardPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private BaseStatementAdapter statementAdapter;
    private CustomTextView emptyText;
    private View fragmentContainer;
    private View loadingView;
    private View addCardButton;

    /**
     * Row type 2 marks the "load more" row; canLoadMore checks for this type. The one instance is
     * added to and removed from statementItems, and ArrayList.remove(Object) drops only its first
     * match.
     */
    private StatementItem progressItem = new StatementItem(2);
    /**
     * Row type 3 is the header. addHeader inserts this instance at index 0, so a list holding only
     * the header counts as empty.
     */
    private StatementItem headerItem = new StatementItem(3);
    /**
     * Layout is the header at index 0, then statement rows, then at most one progress row. Network
     * responses and the repository cache both rebuild it.
     */
    private ArrayList<StatementItem> statementItems = new ArrayList<>();
    /**
     * Has one entry per pager position, in the same order as the pages. setupCardPager stores the
     * negation of isBankCardAvailable(). A true entry selects the deposit path, shows the overlay
     * and allows the progress row; a false entry selects the card path.
     */
    private ArrayList<Boolean> cardAvailability = new ArrayList<>();

    private CancelCallback cancelCallback;
    private SmsCallback smsCallback;
    private AccountCard selectedCard;
    /**
     * -1 means nothing is chosen yet; setupCardPager then picks the last card.
     */
    private int selectedPosition = -1;
    /**
     * Zero-based page of deposit statements, sent as offset pageNumber * 10. It is reset to 0 on
     * refresh and page change, and raised by the adapter's onLoadMore.
     */
    private int pageNumber = 0;

    private PageIndicatorView pageIndicator;

    /**
     * 0 means "no lower bound". Otherwise it is the start of the picked day in milliseconds.
     */
    private long fromDateMillis = 0;
    /**
     * 0 means "no upper bound". Otherwise it is the end of the picked day in milliseconds.
     */
    private long toDateMillis = 0;
    /**
     * Tells dateSelectListener which bound the next calendar tap fills.
     */
    private boolean pickingFromDate = false;
    /**
     * While true, responses are shown but neither delete nor save cached statements, so the
     * repository holds only unfiltered results.
     */
    private boolean dateFilterActive = false;

    // calendar stuff
    private ImageButton clearToDateButton;
    private ImageButton clearFromDateButton;
    private PersianCalendarView calendarView;
    private CustomTextView toDateText;

    private boolean calendarVisible = false;
    /**
     * Set when a slide animation starts and cleared 500 ms later by the handler. handleBackPress
     * consumes the back key during that window.
     */
    private boolean calendarAnimating = false;
    private FloatingActionButton calendarFab;
    private CustomTextView fromDateText;
    private View fromDateButton;
    private View toDateButton;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Handler handler;
    private CalendarDayListener dateSelectListener;
    private View headerView;
    private View overlayView;
    private View stickyView;
    /**
     * Height of the overlay view. It is the part of the header that stays on screen once the list
     * has scrolled.
     */
    private int pinnedHeight;
    /**
     * Full height of the header view, measured 200 ms after binding.
     */
    private int headerHeight;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492918, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the layout manager and the adapter (through onDataError) first, because
        // refreshStatements calls statementAdapter.setItems and fails if the adapter is missing.
        onDataLoaded();

        // The pager must be built before refreshStatements, because it sets selectedCard and fills
        // cardAvailability, which refreshStatements reads.
        setupCardPager();
        refreshStatements();
        setupCalendar();

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);

        // showCalendar and hideCalendar post their end callbacks to this handler, so it must exist
        // before the calendar is first toggled.
        handler = new Handler();
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        if (getArguments() == null)
            return;

        // In filter mode the card list is reloaded and a stored card id is mapped to its position.
        // Otherwise a plain position index is read, defaulting to 0.
        boolean enabled = getArguments().getBoolean("filter_mode", false);
        if (enabled) {
            AccountManager.getInstance().loadCards(true, true, false);
            selectedPosition = AccountManager.getInstance().getPositionById(getArguments().getLong("current_position_id", 0));
        } else
            selectedPosition = getArguments().getInt("current_position", 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the calendar so it is not left open or half animated when the fragment comes
        // back.
        if (calendarVisible)
            hideCalendar();
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_cards);
        pageIndicator = (PageIndicatorView) findViewById(R.id.piv_indicator);

        statementList = (CustomRecycleView) findViewById(R.id.statement_list);

        emptyText = (CustomTextView) findViewById(R.id.empty);

        loadingView = findViewById(R.id.loadingPanel);
        fragmentContainer = findViewById(R.id.fragment_container);
        addCardButton = findViewById(R.id.btn_add_card);

        overlayView = findViewById(R.id.v_overlay);
        toDateButton = findViewById(R.id.btn_todate);
        fromDateButton = findViewById(R.id.btn_fromdate);
        clearFromDateButton = (ImageButton) findViewById(R.id.btn_clearfromdate);
        clearToDateButton = (ImageButton) findViewById(R.id.btn_cleartodate);
        toDateText = (CustomTextView) findViewById(R.id.text_todate);
        fromDateText = (CustomTextView) findViewById(R.id.text_fromdate);
        calendarView = (PersianCalendarView) findViewById(R.id.calendarview);

        calendarFab = (FloatingActionButton) findViewById(R.id.floatingbutton_calendar);

        headerView = findViewById(R.id.layoutheader);

        // Runs after the lookups above, because the sticky header logic needs statementList,
        // headerView and overlayView.
        initStickyHeader();
    }

    /**
     * Keeps the header view in step with the first list row as the list scrolls. Nothing is set up
     * when the repository holds no cards.
     */
    private void initStickyHeader() {
        if (TransactionRepository.getInstance().getAccountCards().size() == 0)
            return;
        try {
            // Waits 200 ms so layout has run and getHeight returns real sizes instead of 0.
            new Handler().postDelayed(() -> {
                        onHeaderMeasured();
                    },
                    200);

            statementList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (stickyView != null) {
                        // Follows the top of the sticky row but never moves further up than
                        // -headerHeight + pinnedHeight. For example, with a header of 300 and a
                        // pinned part of 80 the limit is -220: a row top of -50 gives -50, and a
                        // row top of -400 gives -220, leaving 80 px of header visible.
                        int tempTranslate = stickyView.getTop();
                        int optimalTop = -headerHeight + pinnedHeight;
                        headerView.setTranslationY(Math.max(tempTranslate,optimalTop));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores both heights for the scroll listener and passes the header height to the header row.
     * onDataEmpty then redraws the list with that value.
     */
    private void onHeaderMeasured() {
        headerHeight = headerView.getHeight();
        pinnedHeight = overlayView.getHeight();
        headerItem.setHeaderHeight(headerHeight);
        onDataEmpty();
    }

    /**
     * After each list change, schedules a lookup of the top row once the RecyclerView has laid it
     * out. An empty list clears stickyView, so the scroll listener stops moving the header.
     */
    private void updateStickyView() {
        if (statementItems.size() > 0) {
            new Handler().postDelayed(
                    () -> {
                        findStickyChild();
                    },
                    200);
        } else {
            stickyView = null;
        }
    }
    /**
     * getChildAt(0) is the top attached child view, not adapter position 0. It is kept only if its
     * id is linearlayoutitem; otherwise stickyView keeps its earlier value.
     */
    private void findStickyChild() {
        View tempView = statementList.getChildAt(0);
        if (tempView != null && tempView.getId() == R.id.linearlayoutitem)
            stickyView = tempView;
    }

    /**
     * Rebuilds the pager from scratch: a new adapter, fresh page fragments and a cleared
     * availability list. With no cards it only swaps the loading view for the container and
     * returns, so selectedCard and the pager adapter are left as they were.
     */
    private void setupCardPager() {
        fragmentContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        pagerAdapter = new CardPagerAdapter(getChildFragmentManager());
        cardAvailability.clear();

        AccountManager.getInstance().loadCards(true, true, false);
        if (AccountManager.getInstance().isEmpty()) {
            fragmentContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < AccountManager.getInstance().getCount(); i++) {
            // Each page fragment receives its index under "position", reports availability changes
            // back to this fragment and sends navigation commands to presenterHolder.
            DepositCardPaymentFragment fragment = new DepositCardPaymentFragment();
            fragment.setCardStateListener(this);
            fragment.setFragmentCommandListener(presenterHolder);

            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            cardAvailability.add(!AccountManager.getInstance().getCardAt(i).isBankCardAvailable());
            pagerAdapter.addFragment(fragment);
        }

        viewPager.setAdapter(pagerAdapter);

        // With no position from the arguments or an earlier selection, the last card in the list
        // is shown.
        if (selectedPosition == -1)
            selectedPosition = AccountManager.getInstance().getCount() - 1;
        selectedCard = AccountManager.getInstance().getAccountCardAt(selectedPosition);

        viewPager.setCurrentItem(selectedPosition);

        // Side padding of 9 half margins lets the neighbouring cards peek in, and the page gap is
        // 2 half margins. With a half margin of 8 px that gives 72 px of padding on each side and
        // a 16 px gap. Up to 3 pages on each side of the current one stay alive.
        int halfMargin = getResources().getDimensionPixelSize(2131166176);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(9 * halfMargin, 0, 9 * halfMargin, 0);
        viewPager.setPageMargin(2 * halfMargin);
        viewPager.setOffscreenPageLimit(3);

        pageIndicator.setViewPager(viewPager);
        FragmentActivity activity = getActivity();
            // Indicator colours are set only while the fragment is attached to an activity.
            if(activity!=null) {
                pageIndicator.setSelectedColor(activity.getResources().getColor(com.lannedor.checkversion.R.color.colorPrimary));
                pageIndicator.setUnselectedColor(activity.getResources().getColor(2131099912));
            }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        calendarFab.setOnClickListener(new ClickListenerWrapper(this::onRefreshClick));

        fromDateButton.setOnClickListener(this::onFromDateClick);
        toDateButton.setOnClickListener(this::onToDateClick);

        clearFromDateButton.setOnClickListener(this::onClearFromDateClick);
        clearToDateButton.setOnClickListener(this::onClearToDateClick);

        // Closes the calendar, then stores the tapped day. The from bound is moved to the start of
        // that day and the to bound to the end of it, so picking the same day for both gives a
        // range covering that whole day with from < to. Each bound's clear button is shown once it
        // is set.
        dateSelectListener = new CalendarDayListener() {
            @Override
            public void onDaySelected(PersianDate clickedDay) {
                hideCalendar();

                if (pickingFromDate) {
                    clickedDay.setTimeInMillis(DateUtil.startOfDay(clickedDay.getTimeInMillis()));
                    fromDateText.setText(clickedDay.getDateString());
                    fromDateMillis = clickedDay.getTimeInMillis();

                    clearFromDateButton.setVisibility(View.VISIBLE);
                }
                else {
                    clickedDay.setTimeInMillis(DateUtil.endOfDay(clickedDay.getTimeInMillis()));
                    toDateText.setText(clickedDay.getDateString());
                    toDateMillis = clickedDay.getTimeInMillis();

                    clearToDateButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMonthChanged(int year, int month) {
            }
        };

        ViewPager.OnPageChangeListener pageChanged = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching cards resets paging, takes the new card, updates the overlay, shows
                // its cached statements and drops any date range, so a filter never carries over
                // to another card.
                pageNumber = 0;
                selectedPosition = position;
                selectedCard = AccountManager.getInstance().getAccountCardAt(selectedPosition);
                updateOverlay();
                refreshStatements();
                clearDateRange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChanged);

        // Hides the calendar button while the list moves and shows it again once scrolling stops.
        statementList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    calendarFab.show(true);
                else
                    calendarFab.hide(true);
            }
        });

        // Receives the outcome of SMS requests sent through SmsManager. A waiting state opens a
        // progress prompt with 10L and cancelCallback. Send, reject, failure and error outcomes
        // each show their own snackbar. onSmsError shows the request code as its error code.
        smsCallback = new SmsCallback() {
            @Override
            public void onSmsWaiting(int resultCode, int requestCode) {
                startPaymentRequest(getString(2131690957),
                        getString(2131690955),
                        getString(2131690954),
                        10L, cancelCallback);
            }

            @Override
            public void onSmsSent(int resultCode) {
                SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.NORMAL,
                        getResources().getString(2131690502));
            }

            @Override
            public void onSmsRejected(int requestCode) {
                SnackUtil.showErrorCode(getActivity(), contentView, 3);
            }

            @Override
            public void onSmsFailed(int requestCode) {
                SnackUtil.showSmsFailed(getActivity(), contentView);
            }

            @Override
            public void onSmsError(int resultCode, int requestCode) {
                SnackUtil.showErrorCode(getActivity(), contentView, requestCode);
            }

            @Override
            public void onSmsOperationNotSupported(int resultCode, String errorMessage) {
                Logger.log("onSmsOperationNotSupported", String.valueOf(resultCode));
                SnackUtil.showSnack(MBankApplication.appContext, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        errorMessage);
            }
        };

        // Passed to every progress prompt started here; it takes no action when the prompt is
        // canceled.
        cancelCallback = new CancelCallback() {
            @Override
            public void onCanceled() {
            }
        };

        addCardButton.setOnClickListener(this::onAddCardClick);
    }

    private void onRefreshClick(View v) {
        refresh();
    }

    private void onFromDateClick(View v) {
        // Records which bound the next calendar tap fills, then opens the calendar.
        pickingFromDate = true;
        showCalendar();
    }

    private void onToDateClick(View v) {
        pickingFromDate = false;
        showCalendar();
    }

    private void onClearFromDateClick(View v) {
        // Resetting to 0 removes the lower bound. The placeholder text comes back and the clear
        // button is hidden.
        hideCalendar();
        fromDateMillis = 0;
        fromDateText.setText(getString(2131690149));
        clearFromDateButton.setVisibility(View.GONE);
    }

    private void onClearToDateClick(View v) {
        // Resetting to 0 removes the upper bound. The placeholder text comes back and the clear
        // button is hidden.
        hideCalendar();
        toDateMillis = 0;
        toDateText.setText(getString(2131690149));
        clearToDateButton.setVisibility(View.GONE);
    }

    private void onAddCardClick(View v) {
        pushFragment(new CardManagementFragment());
    }

    /**
     * Opens the e-mail statement screen only after registration is complete. Each date bound is
     * passed only when it is set (non-zero), together with the current card position.
     */
    public void openEmailBalance() {
        if (!SettingManager.getInstance().isRegistrationComplete()) {
            SnackUtil.showRegistrationRequired(this);
        }
        else {
            Bundle bundle = new Bundle();

            if (fromDateMillis != 0)
                bundle.putLong("date_range_from", fromDateMillis);
            if (toDateMillis != 0)
                bundle.putLong("date_range_to", toDateMillis);
            bundle.putInt("current_position", selectedPosition);

            EmailBalanceFragment fragment = new EmailBalanceFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment);
        }
    }

    private void setupCalendar() {
        PersianDate today = new PersianDate();
        // Adding 0 days to now gives the current time, which the calendar uses as today.
        today.setTimeInMillis(DateUtil.addDays(DateUtil.now(), 0));
        calendarView.initToday(getChildFragmentManager(), dateSelectListener, null, today);
        calendarView.setBackgroundColor(ContextCompat.getColor(getContext(), 2131099842));
        calendarView.setControllerVisible(true);
    }

    /**
     * Drops both bounds and restores both placeholders. The clear buttons keep their current
     * visibility.
     */
    private void clearDateRange() {
        hideCalendar();
        fromDateMillis = 0;
        toDateMillis = 0;
        toDateText.setText(getString(2131690149));
        fromDateText.setText(getString(2131690149));
    }

    /**
     * Rebuilds the visible list from the cache of the selected card, without any network call. The
     * progress row is added only when there are statement rows and the card's entry is true, so
     * only those cards offer "load more". Returns early before any card is chosen.
     */
    private void refreshStatements() {
        if (selectedCard == null)
            return;

        // Copies the cached statements into a new list and wraps each one as a row, replacing the
        // previous statementItems object.
        statementItems = wrapStatements(new ArrayList<>(TransactionRepository.getInstance().getStatements(selectedCard.getId())));
        addHeader();

        if (!isStatementsEmpty() && cardAvailability.get(selectedPosition))
            statementItems.add(progressItem);
        else
            statementItems.remove(progressItem);

        statementAdapter.setItems(statementItems);
        onDataEmpty();
    }

    /**
     * The header always takes index 0, so a list of one or fewer items has no statement rows.
     * [header] counts as empty; [header, row] does not.
     */
    private boolean isStatementsEmpty() {
        return statementItems.size() <= 1;
    }

    private void saveNotifications(List<StatementBeanClient> statementBeans) {
        // Queues each statement's notification model with EventNotifier, one entry per statement.
        for (StatementBeanClient temp : statementBeans)
            EventNotifier.getInstance().addNotification(temp.getNotificationModel());
    }

    private void saveCardNotifications(List<CardStatementResponse.StatementBeanClient> statementBeans) {
        for (CardStatementResponse.StatementBeanClient temp : statementBeans)
            EventNotifier.getInstance().addNotification(temp.getNotificationModel());
    }

    /**
     * Merges one page of deposit statements into the list. An empty first page clears everything,
     * header included, and shows an error. An empty later page only removes the progress row, so
     * the rows already loaded stay. A non-empty page replaces the list on page 0 and is appended
     * on later pages.
     */
    private void updateDepositStatements(List<StatementBeanClient> statements) {
        if (statements.isEmpty()) {
            statementItems.remove(progressItem);
            if (pageNumber == 0) {
                statementItems.clear();
                SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(2131690738));
            }
            onDataEmpty();
            return;
        }

        // Without a date filter the card's cached rows are dropped first, so the save below
        // replaces them instead of adding duplicates.
        if (!dateFilterActive)
            TransactionRepository.getInstance().deleteStatementsByAccount(selectedCard.getId());

        if (pageNumber == 0) {
            statementItems.clear();
            addHeader();
        }

        // The old progress row must leave before new rows are appended, or it would sit between
        // two pages.
        statementItems.remove(progressItem);

        for (StatementBeanClient temp : statements)
            statementItems.add(new StatementItem(new Statement(selectedCard.getId(), temp)));

        // The progress row was just removed, so the last item is a statement row and canLoadMore
        // is true. A non-empty page is therefore always followed by a new progress row.
        if (canLoadMore())
            statementItems.add(progressItem);

        statementAdapter.setItems(statementItems);
        onDataEmpty();

        // Saves every statement row now shown, including earlier pages, since the cache for this
        // card was cleared above.
        if (!dateFilterActive)
            TransactionRepository.getInstance().saveStatements(collectStatements());
    }

    /**
     * Handles one account's statements from a group response. The visible list changes only when
     * the account's deposit number matches the selected card, ignoring case. Without a date
     * filter, statements are saved for any account. For other accounts, nothing deletes their
     * cached rows first.
     */
    private void updateAccountStatements(AccountCard account, List<StatementBeanClient> statements) {
        if (selectedCard.getDepositNumber().equalsIgnoreCase(account.getDepositNumber())) {
            if (statements.isEmpty()) {
                statementItems.remove(progressItem);
                if (pageNumber == 0) {
                    statementItems.clear();
                    SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(2131690738));
                }
                onDataEmpty();
                return;
            }

            if (!dateFilterActive)
                TransactionRepository.getInstance().deleteStatementsByAccount(account.getId());

            if (pageNumber == 0) {
                statementItems.clear();
                addHeader();
            }

            statementItems.remove(progressItem);

            for (StatementBeanClient temp : statements)
                statementItems.add(new StatementItem(new Statement(selectedCard.getId(), temp)));

            if (canLoadMore())
                statementItems.add(progressItem);

            statementAdapter.setItems(statementItems);
            onDataEmpty();
        }

        // An empty list for the selected account returns above and skips this save. For other
        // accounts this runs even when the list is empty.
        if (!dateFilterActive)
            TransactionRepository.getInstance().saveStatements(toStatements(account, statements));
    }

    /**
     * The shared header instance always goes to index 0, in front of the statement rows.
     */
    private void addHeader() {
        statementItems.add(0, headerItem);
    }

    /**
     * Tells whether a progress row may be added: true for an empty list or when the last item is
     * not type 2, so at most one progress row ends the list. [header, row] gives true; [header,
     * row, progress] gives false.
     */
    private boolean canLoadMore() {
        return (statementItems.size() <= 0) || (statementItems.get(statementItems.size() - 1).getType() != 2);
    }

    /**
     * Collects the Statement of every row where getStatement is non-null, in list order; rows with
     * no statement, such as the header and progress rows built from a type, drop out.
     */
    public ArrayList<Statement> collectStatements() {
        ArrayList<Statement> temp = new ArrayList<>();

        for (StatementItem item : statementItems) {
            if (item.getStatement() != null)
                temp.add(item.getStatement());
        }

        return temp;
    }

    /**
     * Wraps each response bean as a Statement tagged with the given account's id, keeping their
     * order.
     */
    public ArrayList<Statement> toStatements(AccountCard account, List<StatementBeanClient> statements) {
        ArrayList<Statement> temp = new ArrayList<>();

        for (StatementBeanClient statementBeanClient : statements) {
            temp.add(new Statement(account.getId(), statementBeanClient));
        }

        return temp;
    }

    /**
     * Wraps each Statement as a list row in the same order; rows built this way carry a statement,
     * unlike the header and progress rows.
     */
    public ArrayList<StatementItem> wrapStatements(ArrayList<Statement> statements) {
        ArrayList<StatementItem> temp = new ArrayList<>();
        for (Statement statement : statements)
            temp.add(new StatementItem(statement));
        return temp;
    }

    /**
     * Handles card statements, which come as a single block with no paging. The list is always
     * cleared and rebuilt with the header, and no progress row is added back. An empty response
     * clears the list, header included, and shows a different error message from the deposit path.
     */
    private void updateCardStatements(List<CardStatementResponse.StatementBeanClient> statements) {
        statementItems.remove(progressItem);

        if (statements.isEmpty()) {
            statementItems.clear();
            onDataEmpty();
            SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(2131690739));
            return;
        }

        if (!dateFilterActive)
            TransactionRepository.getInstance().deleteStatementsByAccount(selectedCard.getId());
        statementItems.clear();
        addHeader();

        for (CardStatementResponse.StatementBeanClient temp : statements)
            statementItems.add(new StatementItem(new Statement(selectedCard.getId(), temp)));

        statementAdapter.setItems(statementItems);
        onDataEmpty();

        if (!dateFilterActive)
            TransactionRepository.getInstance().saveStatements(collectStatements());
    }

    /**
     * Does nothing once the fragment is detached from its activity. With no cards, no availability
     * flags, or a true entry while registration is incomplete, a dialog is shown instead, and its
     * confirm button opens fragment 1005 through presenterHolder.
     */
    public void refresh() {
        if (!isAdded())
            return;

        if (TransactionRepository.getInstance().getAccountCards().size() == 0
                || cardAvailability.size() == 0
                || (cardAvailability.get(selectedPosition) && !SettingManager.getInstance().isRegistrationComplete())) {
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(getContext(), 2131492913, false,
                    new DialogButtonListener() {
                @Override
                public void onClick() {
                    presenterHolder.openFragment(1005);
                }

                @Override
                public void onCancelClick() {
                }
            }, getString(2131690542));
            confirmDialog2.setCanceledOnTouchOutside(true);
            confirmDialog2.show();
            return;
        }

        // Also sets dateFilterActive; a from bound not earlier than the to bound stops the refresh
        // here.
        if (!validateDateRange())
            return;

        pageNumber = 0;

        // When offline, stored passwords are removed and the lock session is reset before
        // authentication starts, so the user is prompted again.
        if (!NetworkUtils.isConnected()) {
            AuthenticationManager.getInstance().removeAllPasswords();
            AppLockManager.getInstance().resetSession();
        }

        // True entries go through general authentication with code 1002. False entries go through
        // card authentication for the selected card with code 1003.
        if (cardAvailability.get(selectedPosition))
            AuthenticationManager.getInstance().generalAuthentication(BalanceFragment.this, 1002, true);
        else {
            AuthenticationManager.getInstance().cardAuthentication(BalanceFragment.this, selectedCard,
                    1003, null);
        }
    }

    /**
     * Returns false when there are no cards. It sets dateFilterActive when either bound is set.
     * The order check applies only to true entries: from == to or from > to shows an error, resets
     * the activity state and returns false. Bounds where only one side is set pass.
     */
    private boolean validateDateRange() {
        if (cardAvailability.size() == 0)
            return false;

        dateFilterActive = fromDateMillis > 0 || toDateMillis > 0;

        if (cardAvailability.get(selectedPosition) && fromDateMillis > 0 && toDateMillis > 0)
            if (fromDateMillis >= toDateMillis) {
                SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(2131690209));
                resetActivityState();
                return false;
            }
        return true;
    }

    /**
     * Routes each authentication result to its request. 1001 fetches the next deposit page. 1002
     * fetches balance then statement when a filter or paging is active, and otherwise sends one
     * group request. 1003 fetches the card statement, and 1004 the card balance first.
     */
    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder baseRequest, long sessionId) {
        switch (requestCode) {
            case 1001:
                requestDepositStatement(baseRequest);
                break;
            case 1002:
                if (hasFilterOrPaging())
                    requestDepositBalance(baseRequest);
                else
                    requestGroupDepositStatement(baseRequest);
                break;
            case 1003:
                requestCardStatement(baseRequest);
                break;
            case 1004:
                requestCardBalanceDirect(baseRequest);
                break;
        }
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long sessionId, AppPageFragment fragment) {
        SnackUtil.showRegistrationRequired(this);
    }

    // view card
    @Override
    public void onCardInformationNotComplete(int requestCode, long sessionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
        bundle.putString("pan_number", selectedCard.getPan());
        presenterHolder.openFragmentWithArgs(1010, bundle);
    }

    @Override
    protected void onDataLoaded() {
        // The item animator is turned off, so the frequent full notifyDataSetChanged calls redraw
        // without change animations.
        statementList.setLayoutManager(new LinearLayoutManager(activity));
        statementList.setItemAnimator(null);

        statementList.setEmptyView(emptyText);
        // The adapter is created here through onDataError, after the layout manager and empty view
        // are set.
        onDataError();
    }

    /**
     * Replaces the adapter with a new one. Each "load more" request from the list raises
     * pageNumber and starts authentication 1001, which leads to requestDepositStatement with
     * offset pageNumber * 10.
     */
    @Override
    protected void onDataError() {
        statementAdapter = (new BaseStatementAdapter(getActivity()) {
            @Override
            public void onLoadMore() {
                pageNumber++;
                AuthenticationManager.getInstance().generalAuthentication(BalanceFragment.this, 1001, true);
            }
        });

        statementList.setAdapter(statementAdapter);
    }

    /**
     * Redraws the list and the empty view after each change. It returns when there are no cards.
     * When no card is selected or the entry is false, the progress row is removed; the -1 check
     * comes first so get(-1) is never reached. It then schedules the sticky row lookup.
     */
    @Override
    protected void onDataEmpty() {
        if (cardAvailability.size() == 0)
            return;

        if (selectedPosition == -1 || !cardAvailability.get(selectedPosition))
            statementItems.remove(progressItem);

        if (!isStatementsEmpty())
            statementList.setEmptyViewVisibility(View.GONE);
        else
            statementList.setEmptyViewVisibility(View.VISIBLE);
        super.onDataEmpty();

        statementAdapter.notifyDataSetChanged();
        updateStickyView();
    }

    /**
     * A page fragment reports a new availability value, which is stored as given at that position.
     * The overlay is updated, and the progress row is added or removed for the selected card, but
     * only while statement rows exist.
     */
    @Override
    public void onCardStateChanged(int position, boolean cardAvailable) {
        cardAvailability.set(position, cardAvailable);

        updateOverlay();

        if (!isStatementsEmpty()) {
            statementList.setEmptyViewVisibility(View.GONE);
            if (!cardAvailability.get(selectedPosition))
                statementItems.remove(progressItem);
            else if (canLoadMore())
                statementItems.add(progressItem);
        }
        else {
            statementItems.remove(progressItem);
            statementList.setEmptyViewVisibility(View.VISIBLE);
        }
        statementAdapter.notifyDataSetChanged();
    }

    private void updateOverlay() {
        // INVISIBLE rather than GONE keeps the overlay's layout space, so the heights measured for
        // the sticky header stay valid.
        overlayView.setVisibility(cardAvailability.get(selectedPosition) ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean hasFilterOrPaging() {
        // True when either date bound is set or a page after the first is wanted. Any of these
        // needs the single-deposit statement request instead of the group request.
        return fromDateMillis > 0 || toDateMillis > 0 || pageNumber > 0;
    }

    /**
     * Fetches one deposit's balance, then its statement. When offline, only a dialog is shown
     * unless the boolean resource allows SMS. In that case, if SMS is not yet the connection mode,
     * the dialog's confirm switches to SMS and sends the request; otherwise it is sent at once.
     * Both routes open a progress prompt first.
     */
    private void requestDepositBalance(BaseRequest.Builder baseRequest) {
        DepositBalanceRequest.Builder builder = new DepositBalanceRequest.Builder(baseRequest);
        builder.depositNumber(selectedCard.getDepositNumber());

        DepositBalanceRequest request = builder.build();

        if (!NetworkUtils.isConnected()) {
            if (getResources().getBoolean(2131034171)) {
                if (!SettingManager.getInstance().isSmsConnection())
                    showDefaultConfirmDialog(getString(2131689880), getString(2131690611), null,
                            new ClickListenerWrapper(view -> {
                                SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
                                startPaymentRequest(MBankApplication.appContext.getString(2131690956),
                                        MBankApplication.appContext.getString(2131690955),
                                        MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel),
                                        10L, cancelCallback);
                                requestSmsOtpNoWait(request);
                            }), null
                    );
                else {
                    startPaymentRequest(MBankApplication.appContext.getString(2131690956),
                            MBankApplication.appContext.getString(2131690955),
                            MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel),
                            10L, cancelCallback);
                    requestSmsOtpNoWait(request);
                }
            } else {
                showDefaultConfirmDialog(getString(2131689880), getString(2131690611), null, null, null);
            }
            return;
        }

        startProgress();
        ApiClient.getInstance().create(BankApi.class)
                .getDepositBalance(request).enqueue(new ApiCallback3<DepositBalanceResponse>(getBaseActivity(), "get_deposit_balance") {
            @Override
            public void onSuccess(Call<DepositBalanceResponse> call, Response<DepositBalanceResponse> response) {
                DepositBalanceResponse result = response.body();
                // Currency and blocked amount are overwritten only when the server sends them. The
                // balance is always overwritten.
                if (result.getCurrency() != null)
                    selectedCard.setCurrency(result.getCurrency());
                selectedCard.setLastBalance(result.getBalance());
                if (result.getBlockedAmount() != null)
                    selectedCard.setLastBlockedAmount(result.getBlockedAmount());
                AccountManager.getInstance().updateCard(selectedCard);
                AccountManager.getInstance().refreshCard(selectedCard);

                ((DepositCardPaymentFragment) pagerAdapter.getItem(selectedPosition)).refreshCards();

                // The statement request reuses the same authenticated base request, so no second
                // authentication prompt is needed.
                requestDepositStatement(baseRequest);

                selectedCard.save();
            }

            @Override
            public void onAuthError(Call<DepositBalanceResponse> call, Response<DepositBalanceResponse> response) {
                AuthenticationManager.getInstance().removeGeneralPassword();
            }

            @Override
            public void onRetry(Call<DepositBalanceResponse> call, Response<DepositBalanceResponse> response) {
                // A retry restarts authentication with 1002, which goes through the filter and
                // paging check again.
                AuthenticationManager.getInstance().generalAuthentication(BalanceFragment.this, 1002);
            }
        });
    }

    /**
     * Asks in one call for the selected deposit's statement and the balances of every deposit.
     * Offline, it shows a dialog and sends nothing.
     */
    private void requestGroupDepositStatement(BaseRequest.Builder baseRequest) {
        if (!NetworkUtils.isConnected()) {
            showConfirmDialog(getString(2131689880), getString(2131690611), null, null, null, false, "");
            return;
        }

        GroupDepositStatementRequest.Builder builder = new GroupDepositStatementRequest.Builder(baseRequest);

        ArrayList<String> statementCardNumbers = new ArrayList<>();
        statementCardNumbers.add(selectedCard.getDepositNumber());
        builder.statementDeposits(statementCardNumbers);
        builder.balanceDeposits(collectCardNumbers());

        startProgress();
        ApiClient.getInstance().create(BankApi.class)
                .getDepositStatement(builder.build()).enqueue(new ApiCallback3<GroupDepositStatementResponse>(getBaseActivity(), "get_deposit_statement") {
            @Override
            public void onSuccess(Call<GroupDepositStatementResponse> call, Response<GroupDepositStatementResponse> response) {
                GroupDepositStatementResponse result = response.body();
                List<DepositBalanceWithNumberResponse> balances = result.getBalanceList();
                List<DepositStatementWithNumberResponse> statements = result.getStatementList();


                // Applies each returned balance to the card with the same deposit number, setting
                // only non-null fields. It then refreshes that card's page. Balances for unknown
                // deposit numbers are skipped.
                for (int i = 0; balances != null && i < balances.size(); i++) {
                    DepositBalanceWithNumberResponse tempBalance = balances.get(i);
                    AccountCard tempCard = AccountManager.getInstance().findByDepositNumber(tempBalance.getDepositNumber());
                    if (tempCard != null) {
                        if (tempBalance.getBalance() != null)
                            tempCard.setLastBalance(tempBalance.getBalance());
                        if (tempBalance.getBlockedAmount() != null)
                            tempCard.setLastBlockedAmount(tempBalance.getBlockedAmount());
                        if (tempBalance.getCurrency() != null)
                            tempCard.setCurrency(tempBalance.getCurrency());
                        AccountManager.getInstance().updateCard(tempCard);
                        AccountManager.getInstance().refreshCard(tempCard);

                        // Searches the child fragments for the page holding this card, matched by
                        // id, and refreshes only the first match. longValue is compared because ==
                        // on two Long objects compares references.
                        int count = pagerAdapter.getFragmentManager().getFragments().size();
                        for (int i2 = 0; i2 < count; i2++) {
                            Fragment fragment = pagerAdapter.getFragmentManager().getFragments().get(i2);
                            if (fragment instanceof DepositCardPaymentFragment
                                    && ((DepositCardPaymentFragment) fragment).getAccountCard() != null
                                    && ((DepositCardPaymentFragment) fragment).getAccountCard().getId().longValue() == tempCard.getId().longValue()) {
                                ((DepositCardPaymentFragment) fragment).refreshCards();
                                break;
                            }
                        }
                        // Reads the selected card again so later statement handling uses the
                        // object AccountManager holds after the update.
                        selectedCard = AccountManager.getInstance().getAccountCardAt(selectedPosition);
                    }
                }

                // Each statement list is applied to its card when the deposit number is known.
                // Notifications are saved even for unknown numbers.
                for (int i = 0; statements != null && i < statements.size(); i++) {
                    DepositStatementWithNumberResponse tempStatements = statements.get(i);
                    AccountCard tempCard = AccountManager.getInstance().findByDepositNumber(tempStatements.getDepositNumber());
                    if (tempCard != null)
                        updateAccountStatements(tempCard, tempStatements.getBeanClients());
                    saveNotifications(tempStatements.getBeanClients());
                }
            }

            @Override
            public void onAuthError(Call<GroupDepositStatementResponse> call, Response<GroupDepositStatementResponse> response) {
                AuthenticationManager.getInstance().removeGeneralPassword();
            }

            @Override
            public void onRetry(Call<GroupDepositStatementResponse> call, Response<GroupDepositStatementResponse> response) {
                AuthenticationManager.getInstance().generalAuthentication(BalanceFragment.this, 1002);
            }
        });
    }

    /**
     * Collects the deposit number of every card, skipping null or empty numbers, since
     * TextUtils.isEmpty is true for both.
     */
    private ArrayList<String> collectCardNumbers() {
        ArrayList<String> temp = new ArrayList<>();

        for (AccountCard card : AccountManager.getInstance().getCards())
            if (!TextUtils.isEmpty(card.getDepositNumber()))
                temp.add(card.getDepositNumber());
        return temp;
    }

    /**
     * Fetches one page of 10 deposit statements. It returns early if checkConnection reports no
     * connection. The range is checked again here, after startProgress, so an invalid range also
     * resets the activity state.
     */
    private void requestDepositStatement(BaseRequest.Builder baseRequest) {
        if (!NetworkUtils.checkConnection(getActivity(), contentView))
            return;

        startProgress();
        dateFilterActive = fromDateMillis > 0 || toDateMillis > 0;
        if (fromDateMillis > 0 && toDateMillis > 0)
            if (fromDateMillis >= toDateMillis) {
                SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(2131690209));
                resetActivityState();
                return;
            }

        // The offset skips earlier pages: page 0 asks for rows 1–10 and page 2 uses offset 20,
        // asking for rows 21–30.
        DepositStatementRequest.Builder builder = new DepositStatementRequest.Builder(baseRequest).length(10)
                .offset( pageNumber * 10).depositNumber(selectedCard.getDepositNumber());

        // Only bounds that are set are sent, so a filter with one side still works.
        if (dateFilterActive) {
            if (fromDateMillis > 0)
                builder.fromDate(fromDateMillis);

            if (toDateMillis > 0)
                builder.toDate(toDateMillis);
        }
        ApiClient.getInstance().create(BankApi.class)
                .getDepositStatement(builder.build()).enqueue(new ApiCallback3<DepositStatementResponse>(getBaseActivity(), "get_deposit_statement") {
            @Override
            public void onSuccess(Call<DepositStatementResponse> call, Response<DepositStatementResponse> response) {
                DepositStatementResponse result = response.body();
                updateDepositStatements(result.getBeanClients());
                saveNotifications(result.getBeanClients());
            }

            @Override
            public void onAuthError(Call<DepositStatementResponse> call, Response<DepositStatementResponse> response) {
                AuthenticationManager.getInstance().removeGeneralPassword();
            }

            @Override
            public void onRetry(Call<DepositStatementResponse> call, Response<DepositStatementResponse> response) {
                AuthenticationManager.getInstance().generalAuthentication(BalanceFragment.this, 1001);
            }
        });
    }

    /**
     * Only the offline branch acts. It goes by SMS under the same rules as the deposit balance,
     * but with request code 2002, or shows the offline dialog. When connected, the request is
     * built and the method returns without sending it.
     */
    public void requestCardBalance(BaseRequest.Builder baseRequest) {
        CardBalanceRequest.Builder builder = new CardBalanceRequest.Builder(baseRequest);
        builder.pan(selectedCard.getPan());

        CardBalanceRequest request = builder.build();

        if (!NetworkUtils.isConnected()) {
            if(getResources().getBoolean(2131034171)) {
                if (!SettingManager.getInstance().isSmsConnection())
                    showDefaultConfirmDialog(getString(2131689880), getString(2131690611), null,
                            new ClickListenerWrapper(view -> {
                                SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
                                startPaymentRequest(MBankApplication.appContext.getString(2131690956),
                                        MBankApplication.appContext.getString(2131690955),
                                        MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel),
                                        10L, cancelCallback);
                                requestSmsOtp(request);
                            }), null
                            );
                else {
                    startPaymentRequest(MBankApplication.appContext.getString(2131690956),
                            MBankApplication.appContext.getString(2131690955),
                            MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel),
                            10L, cancelCallback);
                    requestSmsOtp(request);
                }
            }
            else
                 showDefaultConfirmDialog(getString(2131689880), getString(2131690611), null, null, null);
            return;
        }
    }

    /**
     * Fetches the ledger balance for the card, updates and refreshes its page, and then fetches
     * the card statement with the same base request.
     */
    private void requestCardBalanceDirect(BaseRequest.Builder baseRequest) {
        CardBalanceRequest.Builder builder = new CardBalanceRequest.Builder(baseRequest);
        builder.pan(selectedCard.getPan());

        CardBalanceRequest request = builder.build();
        startProgress();
        ApiClient.getInstance().create(BankApi.class)
                .getCardBalance(request).enqueue(new ApiCallback3<CardBalanceResponse>(getBaseActivity(), "get_card_balance") {
            @Override
            public void onSuccess(Call<CardBalanceResponse> call, Response<CardBalanceResponse> response) {
                CardBalanceResponse result = response.body();
                selectedCard.setLastBalance(result.getLedgerBalance());
                AccountManager.getInstance().updateCard(selectedCard);
                AccountManager.getInstance().refreshCard(selectedCard);
                ((DepositCardPaymentFragment) pagerAdapter.getItem(selectedPosition)).refreshCards();
                requestCardStatement(baseRequest);
            }

            @Override
            public void onAuthError(Call<CardBalanceResponse> call, Response<CardBalanceResponse> response) {
                // An auth error removes only this card's stored password, so only the next card
                // prompt asks for it again.
                AuthenticationManager.getInstance().removeCardPassword(selectedCard.getPan());
            }
        });
    }

    /**
     * Stores a new balance on the selected card, persists it through AccountManager and redraws
     * the current page. It casts the page to DepositCardPaymentFragment.
     */
    public void updateLastBalance(Long balance) {
        selectedCard.setLastBalance(balance);
        AccountManager.getInstance().updateCard(selectedCard);
        AccountManager.getInstance().refreshCard(selectedCard);

        ((DepositCardPaymentFragment) pagerAdapter.getItem(selectedPosition)).refreshCards();
    }

    /**
     * Builds the statement request and calls requestCardBalance first, which acts only when
     * offline. It then returns if there is no connection; otherwise it fetches the statement.
     */
    private void requestCardStatement(BaseRequest.Builder baseRequest) {
        CardStatementRequest.Builder builder = new CardStatementRequest.Builder(baseRequest);
        builder.pan(selectedCard.getPan());

        CardStatementRequest request = builder.build();

        requestCardBalance(baseRequest);

        if (!NetworkUtils.checkConnection(getActivity(), contentView))
            return;

        startProgress();
        ApiClient.getInstance().create(BankApi.class)
                .getCardStatement(request).enqueue(new ApiCallback3<CardStatementResponse>(getBaseActivity(), "get_card_statement") {
            @Override
            public void onSuccess(Call<CardStatementResponse> call, Response<CardStatementResponse> response) {
                CardStatementResponse result = response.body();
                // A null body is ignored. Otherwise the returned session id is stored in
                // AppLockManager before the list is rebuilt.
                if (result != null) {
                    AppLockManager.getInstance().setSessionId(result.getSessionId());
                    updateCardStatements(result.getStatementBeanClients());
                    // The balance of the first statement row is taken as the card's current
                    // balance. It is skipped when there are no rows.
                    if (!result.getStatementBeanClients().isEmpty())
                        updateLastBalance(result.getStatementBeanClients().get(0).getBalance());
                    saveCardNotifications(result.getStatementBeanClients());
                }
            }

            @Override
            public void onAuthError(Call<CardStatementResponse> call, Response<CardStatementResponse> response) {
                AuthenticationManager.getInstance().removeCardPassword(selectedCard.getPan());
            }
        });
    }

    private void requestSmsOtp(SmsRequest smsRequest) {
        // Sends the request through SmsManager with request code 2002; the result comes back
        // through smsCallback.
        SmsManager.getInstance().sendRequest(smsRequest, 2002, smsCallback);
    }


    private void requestSmsOtpNoWait(SmsRequest smsRequest) {
        // Sends the request through SmsManager with request code 2001; the result comes back
        // through smsCallback.
        SmsManager.getInstance().sendRequest(smsRequest, 2001, smsCallback);
    }

    /**
     * Slides the calendar in and hides the calendar button. Opening it again while it is visible
     * does nothing. calendarAnimating stays true for 500 ms.
     */
    private void showCalendar() {
        if (calendarVisible)
            return;

        calendarAnimating = true;
        calendarView.startAnimation(slideInAnimation);
        calendarView.setVisibility(View.VISIBLE);
        calendarFab.hide(true);
        calendarVisible = true;
        handler.postDelayed(() -> onShowCalendarEnd(), 500);
    }

    private void onShowCalendarEnd() {
        calendarAnimating = false;
    }

    /**
     * Slides the calendar out and shows the calendar button again. It does nothing when the
     * calendar is already hidden. calendarAnimating stays true for 500 ms.
     */
    private void hideCalendar() {
        if (!calendarVisible)
            return;

        calendarAnimating = true;
        calendarView.startAnimation(slideOutAnimation);
        calendarView.setVisibility(View.GONE);
        calendarFab.show(true);
        calendarVisible = false;
        handler.postDelayed(() -> onHideCalendarEnd(), 500);
    }

    private void onHideCalendarEnd() {
        calendarAnimating = false;
    }

    @Override
    public int getTitleResId() {
        return 1005;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    /**
     * Back closes the calendar instead of leaving the screen while it is open or animating. Back
     * is also consumed in the 500 ms after it closes, when hideCalendar has nothing to do.
     */
    @Override
    public boolean handleBackPress() {
        if (!calendarVisible && !calendarAnimating)
            return super.handleBackPress();
        else
            hideCalendar();

        return true;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(2131689619);
    }

    /**
     * Marks a stored notification as inactive and saves it, then rebuilds the pager and the cached
     * list without the progress row. An unknown id does nothing.
     */
    public void dismissNotification(long id) {
        Notification n = Notification.findById(Notification.class, id);
        if (n == null)
            return;

        n.setStatus(false);
        n.save();

        setupCardPager();
        refreshStatements();
        statementItems.remove(progressItem);
        clearPendingState();
    }
}
