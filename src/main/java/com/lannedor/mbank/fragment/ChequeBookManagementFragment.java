/*
 * Shows the cheque books as swipeable cards in a ViewPager and lists the sheets of the selected
 * book in a recycler below them. loadChequeBooks fills the book list from TransactionRepository.
 * setupPager builds one card per book, may append an extra card with number -1, selects the last
 * card and loads its sheets, and each page change reloads sheets for the new index. The shared
 * selectedIndex ties the pager position, the chequeBooks index and the sheet queries together.
 * Outside callers drive filtering, reloads, pager rebuilds and sheet registration through
 * createListener, and a registration may set a notification that handleBackPress fires.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.checkversion.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.ChequeBookList;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.rd.PageIndicatorView;

import java.util.ArrayList;

import unnamed.EventNotifier;
import unnamed.SnackUtil;
import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.TransactionRepository;
import unnamed.CardPagerAdapter;
import com.lannedor.mbank.adapter.ChequeRecyclerAdapter;
import unnamed.AccountManager;
import unnamed.ChequeBookManagementListener;
import com.lannedor.mbank.interfaces.ChequeSheetListener;

public class ChequeBookManagementFragment extends AppPageFragment {
    /**
     * Books in pager order, so pager position i maps to chequeBooks.get(i); setupPager may append
     * an entry numbered -1 that loadChequeBooks later clears away.
     */
    protected ArrayList<ChequeBookList> chequeBooks = new ArrayList();
    /**
     * Index of the selected book, or -1 while none is selected; every sheet query indexes
     * chequeBooks with it, so it must be 0 or more before loadSheets or reloadSheets runs.
     */
    protected int selectedIndex = -1;
    /**
     * Single list instance that is refilled in place on every load and handed to the adapter by
     * onDataEmpty.
     */
    private ArrayList<ChequeSheet> sheets = new ArrayList();
    private ViewPager viewPager;
    private CustomTextView emptyView;
    private PageIndicatorView pageIndicator;
    private CustomRecycleView sheetRecycler;
    private ChequeRecyclerAdapter sheetAdapter;
    private ChequeSheetListener sheetListener;
    /**
     * Last filter and sort passed to filterSheets, kept so that reloadSheets after a page change
     * applies the same query; both start empty.
     */
    private String filterCondition = "";
    private String sortOrder = "";
    /*
        Set when a new cheque event is registered whose notification date is later than now.
        The event notifier is triggered when leaving this page if set.
     */
    private boolean notificationPending = false;


    public ChequeBookManagementFragment() {
    }

    /**
     * No title, title text or footer is supplied for this page.
     */
    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cheque_main_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        suppressResumeActions();
        onDataLoaded();
        loadChequeBooks();
        setupPager();
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.cheque_book_pager);
        pageIndicator = (PageIndicatorView) findViewById(R.id.card_page_indicator);
        sheetRecycler = (CustomRecycleView) findViewById(R.id.sheets_list);
        emptyView = (CustomTextView) findViewById(R.id.sheets_empty_view);
    }

    public void loadChequeBooks() {
        // Clears in place rather than replacing, so the -1 entry appended by setupPager is dropped
        // on each reload.
        if (this.chequeBooks == null) this.chequeBooks = new ArrayList<>();
        else this.chequeBooks.clear();
        this.chequeBooks.addAll(TransactionRepository.getInstance().getChequeBooks());
    }

    private void loadSheets() {
        this.sheets.clear();
        ArrayList<ChequeSheet> found = TransactionRepository.getInstance().findChequeSheetsByBook(chequeBooks.get(selectedIndex).getNumber());
        if (found != null) this.sheets.addAll(found);
        // The null check never matches because sheets is assigned once at construction; only the
        // empty test decides between the empty view and binding the list through onDataEmpty.
        if (this.sheets == null || this.sheets.isEmpty())
            sheetRecycler.setEmptyViewVisibility(View.VISIBLE);
        else onDataEmpty();
    }

    protected void filterSheets(String filterCondition, String sortOrder) {
        this.filterCondition = filterCondition;
        this.sortOrder = sortOrder;
        sheets.clear();
        // With no selected book the list stays empty, so the branch below shows the empty view
        // instead of throwing on chequeBooks.get(-1).
        if (selectedIndex >= 0)
            sheets.addAll(TransactionRepository.getInstance().searchChequeSheets(chequeBooks.get(selectedIndex).getNumber(),
                    chequeBooks.get(selectedIndex).getNumber() == -1L ?
                            " STATUS <> 'USED' AND " + filterCondition : filterCondition, sortOrder));
        if (sheets.isEmpty()) {
            sheetRecycler.setEmptyViewVisibility(View.VISIBLE);
            sheetAdapter.notifyDataSetChanged();
        } else {
            sheetRecycler.setEmptyViewVisibility(View.GONE);
            onDataEmpty();
        }
    }

    private void reloadSheets() {
        sheets.clear();
        // Same query as filterSheets but with the stored filter and sort and no index guard, so
        // callers must make sure selectedIndex is valid.
        sheets.addAll(TransactionRepository.getInstance().searchChequeSheets(chequeBooks.get(selectedIndex).getNumber(),
                chequeBooks.get(selectedIndex).getNumber() == -1L ?
                        " STATUS <> 'USED' AND " + filterCondition : filterCondition, sortOrder));
        if (sheets.isEmpty()) {
            sheetRecycler.setEmptyViewVisibility(View.VISIBLE);
            sheetAdapter.notifyDataSetChanged();
        } else {
            sheetRecycler.setEmptyViewVisibility(View.GONE);
            onDataEmpty();
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The adapter receives this listener when onDataError constructs it, so it must be set
        // before that adapter is built to route clicks to onSheetSelected.
        sheetListener = ChequeBookManagementFragment.this::onSheetSelected;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions match chequeBooks indexes because setupPager adds one card per
                // book in list order.
                selectedIndex = position;
                loadSheets();
                reloadSheets();
            }
        });
    }

    /**
     * Handles sheet clicks. For a used sheet it passes the source account id and the sheet id on,
     * otherwise it passes the time of the event registered for the sheet, or shows a warning if there is none.
     */
    private void onSheetSelected(ChequeSheet sheet) {
        // A used sheet dispatches code 1021 with the book's account id; otherwise a sheet with a
        // saved event dispatches code 1014 with the sheet's status change date, and anything else
        // shows a warning snack.
        if (ChequeStatus.USED.equals(ChequeStatus.getChequeStatusByName(sheet.getStatus()))) {
            Bundle bundle = new Bundle();
            bundle.putLong("CHEQUE_SOURCE_ID", chequeBooks.get(selectedIndex).getAccountId());
            bundle.putLong("CHEQUE_SHEET_ID", sheet.getId());
            presenterHolder.dispatch(1021, bundle);
        } else if (TransactionRepository.getInstance().hasEventForCheque(sheet.getNumber())) {
            Bundle bundle = new Bundle();
            bundle.putLong("event_time", sheet.getChangeStatusDate());
            presenterHolder.dispatch(1014, bundle);
        } else
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG,
                    SnackType.WARNING, getString(R.string.no_action));
    }

    @Override
    protected void onDataLoaded() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        sheetRecycler.setLayoutManager(mLayoutManager);
        sheetRecycler.setEmptyView(emptyView);
        sheetRecycler.setItemAnimator(null);
        onDataError();
    }

    @Override
    protected void onDataError() {
        sheetAdapter = new ChequeRecyclerAdapter(getActivity(), sheetListener);
        sheetRecycler.setAdapter(sheetAdapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        sheetRecycler.setEmptyViewVisibility(View.GONE);
        sheetAdapter.setChequeSheetArrayList(sheets);
        sheetAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the view pager pages for the cheque books and selects the last one.
     */
    public void setupPager() {
        // Returns early when the fragment is detached, since the child fragment manager and
        // resources below require attachment.
        if (!isAdded()) return;
        CardPagerAdapter adapter = new CardPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < chequeBooks.size(); i++) {
            ChequeBookListFragment card = new ChequeBookListFragment();
            card.setChequeBook(chequeBooks.get(i));
            adapter.addFragment(card);
        }

        // With three or more books, one card numbered -1 is appended; checking that the last entry
        // is not already -1 stops repeated calls from adding a second one. Example: with 3 books
        // there are 4 cards, selectedIndex becomes 3, and that card's query leaves out used
        // sheets.
        if (chequeBooks.size() >= 3 && chequeBooks.get(chequeBooks.size() - 1).getNumber() != -1L) {
            ChequeBookList addNewOrderTab = new ChequeBookList();
            addNewOrderTab.setNumber(-1L);
            chequeBooks.add(addNewOrderTab);
            ChequeBookListFragment card = new ChequeBookListFragment();
            card.setChequeBook(addNewOrderTab);
            adapter.addFragment(card);
        }

        viewPager.setAdapter(adapter);
        selectedIndex = adapter.getCount() - 1;
        viewPager.setCurrentItem(selectedIndex);
        int SEP_WIDTH = getResources().getDimensionPixelSize(R.dimen.width_sep);

        // Side padding of nine separator widths lets neighbouring cards show at the edges; if
        // width_sep were 4 px, the padding would be 36 px on each side and the page margin 8 px.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(SEP_WIDTH * 9, 0, SEP_WIDTH * 9, 0);
        viewPager.setPageMargin(SEP_WIDTH * 2);
        viewPager.setOffscreenPageLimit(3);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSelectedColor(getResources().getColor(R.color.colorPrimary));
        pageIndicator.setUnselectedColor(getResources().getColor(R.color.indicatorColor));
        // An empty adapter gives count 0 and so a selectedIndex of -1, which skips the sheet load
        // that would otherwise index an empty list.
        if (selectedIndex >= 0) {
            loadSheets();
            reloadSheets();
        }
    }

    /**
     * <p>
     * Handles a registered cheque sheet. For a sheet with REGISTER status it updates the corresponding {@link Event},
     * or inserts a new one. If the new event's notification date is later than now, a notification is
     * triggered when leaving this page. For any other status the sheet's event is removed.
     *
     * @param sourceAccountTag tag of the account the cheque sheet belongs to.
     * @param sheet            the cheque sheet.
     */
    public void registerSheet(String sourceAccountTag, ChequeSheet sheet) {
        // Any status other than REGISTER removes the cheque's events; REGISTER updates the
        // existing event in place or builds a new CHEQUE event with that status.
        if (!ChequeStatus.REGISTER.equals(ChequeStatus.getChequeStatusByName(sheet.getStatus())))
            TransactionRepository.getInstance().deleteEventsByCheque(sheet.getNumber());
        else {
            Event event = TransactionRepository.getInstance().findEventByChequeNumber(sheet.getNumber());
            if (event != null) {
                event.setAmount(sheet.getBalance());
                event.setExecuteDate(sheet.getChangeStatusDate());
                event.setChequeStatus(ChequeStatus.getChequeStatusByName(sheet.getStatus()));
                TransactionRepository.getInstance().saveEvent(event);
            } else {
                Event newEvent = new Event.Builder().title("")
                        .eventType(EventType.CHEQUE).amount(sheet.getBalance()).executeDate(sheet.getChangeStatusDate())
                        .notificationDate(1).sourceId(AccountManager.getInstance().findAccount(sourceAccountTag).getId())
                        .targetName("").chequeNumber(sheet.getNumber()).chequeStatus(ChequeStatus.REGISTER).trackId(AppUtils.generateTrackId(getActivity()))
                        .regularEvent(false).autoExecute(false).build();
                TransactionRepository.getInstance().saveEvent(newEvent);
                // The flag is set only when the new event's notification date is later than
                // DateUtil.getCurrentTime(), and it is never reset here.
                if (newEvent.getNotificationDate() > DateUtil.getCurrentTime()) {
                    notificationPending = true;
                }
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Fires the notifier before super decides the back press result, which is returned
        // unchanged.
        if (notificationPending)
            EventNotifier.getInstance().notifyEvents();
        return super.handleBackPress();
    }

    public ChequeBookManagementListener createListener() {
        return new ChequeBookManagementListener() {
            @Override
            public void onFilterChanged(String filterCondition, String sortOrder) {
                filterSheets(filterCondition, sortOrder);
            }

            @Override
            public void reloadChequeBooks() {
                loadChequeBooks();
            }

            @Override
            public void onSheetRegistered(String sourceAccountTag, ChequeSheet sheet) {
                registerSheet(sourceAccountTag, sheet);
            }

            @Override
            public void refreshPager() {
                setupPager();
            }
        };
    }


}
