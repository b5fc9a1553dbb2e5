/*
 * Shows one month's transaction history as a Mosby MVI view, reading YEAR, MONTH and POSITION from
 * the fragment arguments. The view sends intents to the HistoryPresenter built in createPresenter
 * through four BehaviorSubjects. refresh and onResume push a query. The filter button and
 * selectPosition push a loading flag and hand refreshSubject to the parent's HistoryCallbacks,
 * while the badge pushes the first visible row. Results come back through showHistory, which fills
 * the adapter and sets the empty view, chart button, hint, filter button and unread badge; tapping
 * a row, or resuming with a pending transaction id, cancels that transaction's notification and
 * opens its receipt.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.fragment.chart.PieChartFragment;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.TransactionRepository;
import unnamed.TransactionSearchAdapter;
import unnamed.ItemClickListener;
import unnamed.HistoryPresenter;
import unnamed.DepositStatementLoader;
import unnamed.HistoryResult;
import unnamed.HistoryView;
import com.hannesdorfmann.mosby3.mvi.MviPresenter;

public class SingleMonthHistoryFragment extends BaseFragment implements HistoryView {

    private TransactionSearchAdapter adapter;
    private CustomRecycleView recyclerView;
    private CustomTextView emptyView;
    private HistoryFragment.HistoryCallbacks historyListener;
    private ItemClickListener itemListener;
    private View chartButton;
    private View hintView;
    private int cachedYearMonth;
    private View filterButton;
    private View badgeContainer;
    private TextView badgeText;

    /**
     * A BehaviorSubject keeps its latest value and replays it to a new subscriber, so a query
     * emitted by refresh before the presenter subscribes is still delivered.
     */
    private BehaviorSubject<Pair<String, String>> querySubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> refreshSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> scrollSubject = BehaviorSubject.create();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_page_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onDataLoaded();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a positive transaction id from the parent opens a receipt, and it opens after 300
        // ms on this thread's Handler; refresh below runs on every resume either way.
        if (historyListener != null && historyListener.getTransactionId() > 0) {
            new Handler().postDelayed(() -> {
                logCurrentScreen();
            }, 300);
        }
        refresh();
    }

    /**
     * Reads the transaction id again when the delay ends, so if it is no longer positive by then
     * no receipt opens; any exception while opening is printed and swallowed.
     */
    private void logCurrentScreen() {
        try {
            if (historyListener.getTransactionId() > 0)
                openReceipt(historyListener.getTransactionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) findViewById(R.id.history_page_list_recycler_view);
        emptyView = (CustomTextView) findViewById(R.id.history_page_list_empty_view);
        chartButton = findViewById(R.id.history_chart_button);
        filterButton = findViewById(R.id.history_filter_button);
        hintView = findViewById(R.id.history_hint_container);
        badgeContainer = findViewById(R.id.history_badge_container);
        badgeText = (TextView) findViewById(R.id.history_badge_count);
        // Needs chartButton, so it has to stay after the lookups above.
        updateChartVisibility();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // onDataError passes itemListener to each new adapter, so it has to be assigned before
        // that call or the adapter receives null.
        itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, long transactionId) {
                openReceipt(transactionId);
            }
        };

        chartButton.setOnClickListener(this::onChartClick);
        filterButton.setOnClickListener(this::onFilterClick);
        View.OnClickListener onTopClick = this::onScrollClick;
        // The badge container and its count text share one handler, so a tap on either pushes the
        // scroll position.
        badgeContainer.setOnClickListener(onTopClick);
        badgeText.setOnClickListener(onTopClick);
    }

    private void onChartClick(View v) {
        // Opens the chart for this page's own year and month; getContext is cast to MainActivity,
        // so the fragment has to be hosted there.
        Pair<Integer, Integer> yearMonth = getYearMonth();
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.onFragmentAdded(PieChartFragment.newInstance(
                yearMonth.first,
                yearMonth.second
        ));
    }

    private void onFilterClick(View v) {
        // Loading is signalled even with no listener set; the month load itself needs
        // historyListener, and position falls back to 0 without arguments.
        loadingSubject.onNext(true);
        if (historyListener != null) {
            int position = getArguments() != null ? getArguments().getInt("POSITION") : 0;
            historyListener.requestMonthLoad(refreshSubject, position);
        }
    }

    private void onScrollClick(View v) {
        // The cast relies on the LinearLayoutManager installed in onDataLoaded;
        // findFirstVisibleItemPosition returns -1 when no row is visible.
        int curr = ((androidx.recyclerview.widget.LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        scrollSubject.onNext(curr);
    }

    private void hideChart() {
        chartButton.setVisibility(View.GONE);
    }

    private void updateChartVisibility() {
        // The chart button shows only when the isTablet resource is true; showHistory also hides
        // it for an empty month.
        boolean isTablet = MBankApplication.appContext.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            chartButton.setVisibility(View.VISIBLE);
        } else {
            hideChart();
        }
    }

    private void openReceipt(long transactionId) {
        // The notification is cancelled before the receipt opens, and the parent's search is reset
        // afterwards when a listener is set.
        cancelNotification(transactionId);
        ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(transactionId, true);
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.onFragmentAdded(fragment);
        if (historyListener != null)
            historyListener.resetSearch();
    }

    private void cancelNotification(Long transactionId) {
        try {
            // Any exception here, including the IllegalArgumentException from toIntExact, is
            // printed and swallowed, so openReceipt still goes on to show the receipt.
            TransactionHistory transactionHistory = TransactionHistory.findById(TransactionHistory.class, transactionId);

            NotificationManager mNotificationManager =
                    (NotificationManager) MBankApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != mNotificationManager) {
                mNotificationManager.cancel(toIntExact(transactionHistory.getNotificationId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Narrows a long to int only when the value fits: 42 returns 42, while 3000000000 casts to a
     * different int and throws IllegalArgumentException.
     */
    public static int toIntExact(long value) {
        if ((int) value != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }

    @Override
    protected void onDataLoaded() {
        // Lays rows out vertically with no item animator and lets the list swap in emptyView when
        // it has no rows, then installs an empty adapter through onDataError.
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(emptyView);
        onDataError();
    }

    @Override
    protected void onDataError() {
        // Starts from an empty list that showHistory later fills through setItems; each call
        // replaces the previous adapter.
        adapter = new TransactionSearchAdapter(getActivity(), new ArrayList<>(), itemListener);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        adapter.notifyDataSetChanged();
    }

    public void setHistoryListener(HistoryFragment.HistoryCallbacks historyListener) {
        this.historyListener = historyListener;
    }


    /**
     * Missing arguments give year and month 0, as Bundle.getInt also does for a missing key;
     * cachedYearMonth becomes year*1000+month, so year 5 and month 7 give 5007.
     */
    public Pair<Integer, Integer> getYearMonth() {
        int year = 0, month = 0;
        Bundle arg = getArguments();
        if (arg != null) {
            year = arg.getInt("YEAR");
            month = arg.getInt("MONTH");
        }
        cachedYearMonth = year * 1000 + month;
        return Pair.create(year, month);
    }

    @NonNull
    @Override
    public MviPresenter createPresenter() {
        Pair<Integer, Integer> yearMonth = getYearMonth();
        // The loader is bound to this page's year and month with the strings "1=1" and ""; refresh
        // sends "1=1" again, as the second value of its query pair.
        return new HistoryPresenter(
                new DepositStatementLoader(
                        yearMonth.first,
                        yearMonth.second,
                        "1=1",
                        ""
                )
        );
    }

    @NonNull
    @Override
    public Observable<Pair<String, String>> getQuerySubject() {
        return querySubject;
    }

    @NonNull
    @Override
    public Observable<Boolean> getRefreshSubject() {
        return refreshSubject;
    }

    @NonNull
    @Override
    public Observable<Boolean> getLoadingStream() {
        return loadingSubject;
    }

    @NotNull
    @Override
    public Observable<Integer> getScrollSubject() {
        return scrollSubject;
    }

    private void updateBadge() {
        Pair<Integer, Integer> yearMonth = getYearMonth();
        // The count comes from TransactionRepository for this page's month; zero hides both badge
        // views, and any higher count is shown as text.
        int badgeCount = TransactionRepository.getInstance().countUnreadInMonth(yearMonth.first, yearMonth.second);
        if (badgeCount > 0) {
            badgeText.setVisibility(View.VISIBLE);
            badgeContainer.setVisibility(View.VISIBLE);
            badgeText.setText(String.valueOf(badgeCount));
        } else {
            badgeText.setVisibility(View.GONE);
            badgeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHistory(@NonNull HistoryResult result) {
        // Results that arrive while the fragment is not added are dropped.
        if (isAdded()) {
            List history = result.getItems();
            adapter.setItems(history);
            // An empty month shows the empty view and hides the chart button; otherwise the chart
            // follows the tablet rule in updateChartVisibility, and onDataEmpty then redraws the
            // rows.
            if (history.isEmpty()) {
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                hideChart();
            } else {
                recyclerView.setEmptyViewVisibility(View.GONE);
                updateChartVisibility();
            }
            onDataEmpty();

            // The hint and the filter button take turns: one is visible while the other is
            // INVISIBLE, which keeps its layout space.
            if (result.isHintShown()) {
                hintView.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.INVISIBLE);
            } else {
                hintView.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            }
            updateBadge();
            // A negative scroll position in the result means no scroll.
            if (result.getScrollPosition() >= 0) {
                recyclerView.smoothScrollToPosition(result.getScrollPosition());
            }
        }
    }

    public void refresh() {
        // Emits the default query: an empty first value with "1=1" as the second.
        querySubject.onNext(Pair.create("", "1=1"));
    }

    public void selectPosition(int position) {
        // Same steps as onFilterClick, but with the caller's position instead of the POSITION
        // argument.
        if (loadingSubject != null) {
            loadingSubject.onNext(true);
        }
        if (historyListener != null && refreshSubject != null) {
            historyListener.requestMonthLoad(refreshSubject, position);
        }
    }

    /**
     * Hands out the subject itself, so callers push loading values into the same stream that
     * getLoadingStream exposes.
     */
    public BehaviorSubject<Boolean> getLoadingSubject() {
        return loadingSubject;
    }
}
