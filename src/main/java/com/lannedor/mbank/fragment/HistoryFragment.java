/*
 * Hosts a month-by-month transaction history in a ViewPager with tabs, one single-month child page
 * per entry of monthList, and feeds an MVI presenter through BehaviorSubjects. createPresenter
 * builds the month list, the pager adapter and the HistoryModel. The view then emits transaction
 * ids, selected month indexes, older-month requests, back presses and locally stored month
 * transactions, and onHistoryLoaded pushes results back into the adapter. Child pages reach back
 * through the HistoryCallbacks instance to read the target transaction id, clear the search or
 * request a month load. Local month data is loaded on page selection, and on view creation only
 * when the last sync is over an hour old.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.SyncTransaction;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.view.CustomTabLayout;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.TransactionRepository;
import unnamed.PreferenceStore;
import unnamed.DateUtil;
import unnamed.HistoryModel;
import unnamed.HistoryMonth;
import unnamed.HistoryPagerAdapter;
import unnamed.HistoryPresenter;
import unnamed.HistoryResult;
import unnamed.HistoryView;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import com.hannesdorfmann.mosby3.mvi.MviPresenter;

/**
 * This fragment holds different Transaction History Fragments
 */
public class HistoryFragment extends AppPageFragment implements HistoryView {
    private CustomTabLayout tabLayout;
    private ViewPager viewPager;

    // data
    private long transactionId = 0;
    boolean isLoaded = false;
    boolean isLoadingMore = false;
    private HistoryPagerAdapter historyAdapter;
    ArrayList<HistoryMonth> monthList;

    /**
     * A BehaviorSubject keeps its latest value and replays it to a new subscriber, so values
     * emitted before the presenter subscribes still reach it.
     */
    private BehaviorSubject<Long> transactionIdSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> monthIndexSubject = BehaviorSubject.create();
    private BehaviorSubject<Long> monthStartSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> backSubject = BehaviorSubject.create();
    /**
     * Each result carries a month's transactions plus two optional completion subjects: the
     * caller's onMonthLoaded and, when the caller gave none, the shown page's loading subject.
     */
    private BehaviorSubject<Pair<List<SyncTransaction>,
            Pair<BehaviorSubject<Boolean>, BehaviorSubject<Boolean>>>> resultSubject = BehaviorSubject.create();

    /**
     * Handed to the adapter and the model; it reads and clears this fragment's state directly.
     */
    private HistoryCallbacks callbacks = new HistoryCallbacks() {

        @Override
        public long getTransactionId() {
            return transactionId;
        }

        @Override
        public void resetSearch() {
            // Removing both keys stops onResume from reopening the search. Zeroing transactionId
            // stops the stored id from being emitted again.
            Bundle args = HistoryFragment.this.getArguments();
            if (args != null) {
                args.remove("id");
                args.remove("extra_search_query");
            }
            HistoryFragment.this.transactionId = 0;
        }

        @Override
        public void requestMonthLoad(BehaviorSubject<Boolean> onMonthLoaded, int pos) {
            loadMonth(onMonthLoaded, pos);
        }
    };

    public interface HistoryCallbacks {
        long getTransactionId();
        void resetSearch();
        void requestMonthLoad(BehaviorSubject<Boolean> onMonthLoaded, int pos);
    }

    public static HistoryFragment newInstance(long transactionId) {
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle args = new Bundle();
        // Read back by readArguments. Bundle.getLong gives 0 when the key is absent, and 0 means
        // there is no transaction to jump to.
        args.putLong("id", transactionId);
        historyFragment.setArguments(args);
        return historyFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // historyAdapter is only assigned in createPresenter, so that method must have run before
        // this point.
        viewPager.setAdapter(historyAdapter);
        tabLayout.setupWithViewPager(viewPager, true);
        refreshIfStale();
    }

    private void refreshIfStale() {
        // 60 * 60 * 1000 ms is one hour; for example, a last sync 90 minutes ago schedules a
        // current-month load after one second. The time is stored when the load is scheduled, not
        // after it runs, so another view creation within the hour skips the load even if that load
        // returned early.
        if (DateUtil.now() - PreferenceStore.getLastHistorySyncTime() > 60 * 60 * 1000) {
            new Handler().postDelayed(this::loadCurrentMonth, 1000);
            PreferenceStore.setLastHistorySyncTime(DateUtil.now());
        }
    }

    private void loadCurrentMonth() {
        loadMonth(null, 0);
    }

    private void loadMonth(@Nullable BehaviorSubject<Boolean> onMonthLoaded, int pos) {
        // Offline or detached calls return without touching onMonthLoaded, so a waiting caller
        // gets no signal.
        if (!isAdded() || !NetworkUtils.isConnected()) {
            return;
        }

        // pos must be a valid index into monthList, which onHistoryLoaded may replace.
        HistoryMonth month = monthList.get(pos);
        List<SyncTransaction> monthTransactions = TransactionRepository.getInstance().getSyncTransactionsForMonth(month.getMonthName());
        // An empty month is not sent to the presenter; only the caller's subject, if there is one,
        // is given true so the caller stops waiting.
        if (monthTransactions.size() > 0) {
            BehaviorSubject<Boolean> loadingDoneSubject = null;
            if (onMonthLoaded == null) {
                // With no caller subject, completion is reported to the loading subject of the
                // page currently shown, cast to SingleMonthHistoryFragment.
                loadingDoneSubject = ((SingleMonthHistoryFragment) historyAdapter.getCurrentFragment()).getLoadingSubject();
            }
            resultSubject.onNext(Pair.create(monthTransactions, Pair.create(onMonthLoaded, loadingDoneSubject)));
        } else {
            if (onMonthLoaded != null) {
                onMonthLoaded.onNext(true);
            }
        }
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        Bundle args = getArguments();
        if (args == null) return;

        transactionId = args.getLong("id");
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();
        String extra_search_query = null;
        if (args != null) {
            extra_search_query = args.getString("extra_search_query");
            // The query is removed once read, so it opens the search page once and not on every
            // resume.
            args.remove("extra_search_query");
        }

        String searchText = extra_search_query;
        if (searchText != null && !searchText.isEmpty()) {
            pushFragment(AllHistoryFragment.createWithSearchText(searchText));
        }

        if (transactionId > 0) {
            // After 100 ms the id goes to transactionIdSubject, which replays it to the presenter.
            new Handler().postDelayed(this::emitTransactionId, 100);
        }
    }

    private void emitTransactionId() {
        try {
            transactionIdSubject.onNext(transactionId);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoaded = false;
    }

    @Override
    public boolean handleBackPress() {
        // The back press is reported to the presenter before the base class handles it.
        backSubject.onNext(true);
        return super.handleBackPress();
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerHistory);
        tabLayout = (CustomTabLayout) findViewById(R.id.tabLayoutHistory);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                monthIndexSubject.onNext(position);
                // Loads month data for the newly selected page whenever its index lies within
                // monthList.
                if (position < monthList.size()) {
                    loadMonth(null, position);
                }
                // Reaching the last tab asks for older months. The value DateUtil.getMonthStart
                // gives for the last month's start time goes to monthStartSubject, the page is
                // refreshed 500 ms later, and isLoadingMore blocks repeats for 3 s. For example,
                // with 12 months, selecting index 11 twice within 3 s emits only once.
                if (monthList.size() - 1 == position) {
                    if (isLoadingMore) return;

                    isLoadingMore = true;
                    monthStartSubject.onNext(DateUtil.getMonthStart(monthList.get(monthList.size() - 1).getStartDate().getTimeInMillis()));
                    viewPager.postDelayed(() -> selectMonth(position), 500);
                    new Handler().postDelayed(this::resetLoadingMore, 3000);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            private void selectMonth(int position) {
                historyAdapter.refreshPage(position);
            }

            private void resetLoadingMore() {
                isLoadingMore = false;
            }
        });
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.history_page_title);
    }

    public void openScreen() {
        getBaseActivity().openPage(1040);
    }

    @NonNull
    @Override
    public MviPresenter createPresenter() {
        // monthList and historyAdapter are first assigned here. Every child page is fetched from
        // the adapter up front so the model receives all of them.
        monthList = DateUtil.getMonthList(DateUtil.getCurrentDate());
        historyAdapter = new HistoryPagerAdapter(getChildFragmentManager(), monthList, callbacks);

        ArrayList<SingleMonthHistoryFragment> singleMonthFragmentList = new ArrayList<>();
        for (int i=0;i<monthList.size();i++) {
            singleMonthFragmentList.add((SingleMonthHistoryFragment) historyAdapter.getFragmentAt(i));
        }

        String extra_search_query = null;
        Bundle args = getArguments();
        if (args != null) {
            // The search query is read but not removed here, leaving onResume to consume it.
            extra_search_query = args.getString("extra_search_query");
        }

        return new HistoryPresenter(new HistoryModel(activity, callbacks, singleMonthFragmentList, monthList, "1=1", extra_search_query));
    }

    @Override
    @NonNull
    public Observable<Long> getTransactionIdObservable() {
        return transactionIdSubject;
    }

    @Override
    @NonNull
    public Observable<Integer> getMonthIndexObservable() {
        return monthIndexSubject;
    }

    @Override
    @NonNull
    public Observable<Long> getMonthStartObservable() {
        return monthStartSubject;
    }

    @Override
    @NotNull
    public Observable<Boolean> getBackObservable() {
        return backSubject;
    }

    @Override
    @NonNull
    public Observable<Pair<List<SyncTransaction>, Pair<BehaviorSubject<Boolean>, BehaviorSubject<Boolean>>>>
    getResultObservable() {
        return resultSubject;
    }


    @Override
    public void onHistoryLoaded(@NonNull HistoryResult result) {
        // Replacing monthList makes later loadMonth and page-selection calls index the months of
        // this result.
        this.monthList = result.getMonths();
        historyAdapter.setResult(result);
        historyAdapter.notifyDataSetChanged();

        // The empty state shows when the result has no transactions, hiding the content view.
        if (result.getTransactions().size() == 0) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }

        if (result.getErrorMessage() != null) {
            // An error message is shown even when the result also carries transactions.
            SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, result.getErrorMessage());
        }
    }

    private void showEmptyState(boolean show) {
        findViewById(R.id.content).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.empty).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getTitleResId() {
        return 1010;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
