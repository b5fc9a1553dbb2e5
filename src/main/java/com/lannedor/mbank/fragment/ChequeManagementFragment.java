/*
 * Shows a two-tab cheque screen: tab 0 searches transfer cheques, and tab 1 filters cheque books
 * with their sheets, both driven by a search field and a status popup. Loading starts with
 * authentication: code 6001 loads the selected tab, while 6002 first logs in again and then asks
 * for 6001. Cheque books fan out into one sheet request per book, and every result is upserted
 * into TransactionRepository by number. Each request sets a key in requestStatus to pending, and
 * onRequestFinished refreshes the pages only when no key is still pending.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.ChequeBookList;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.databaseModel.TransferChequeSheet;
import com.lannedor.mbank.enums.DepositType;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TransferChequeStatus;
import com.lannedor.mbank.enums.TransferChequeType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.ChequeBookListRequest;
import com.lannedor.mbank.network.request.ChequeListRequest;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.request.TransferChequeListRequest;
import com.lannedor.mbank.network.response.ChequeBookListResponse;
import com.lannedor.mbank.network.response.ChequeListResponse;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.network.response.TransferChequeListResponse;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.view_holder.ChequeStatusPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiCallback3;
import unnamed.ApiService;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.ChequeBookManagementListener;
import unnamed.ChequePagerAdapter;
import unnamed.ChequeService;
import unnamed.AccountManager;
import unnamed.AmountFormatter;
import unnamed.TransactionRepository;
import unnamed.AppLockManager;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.ServiceLocator;
import unnamed.SettingManager;
import unnamed.SnackUtil;

/**
 * The fragment is its own AuthenticationListener, so each load begins with a generalAuthentication
 * call that passes this fragment and comes back through onAuthenticationComplete with the same
 * service code.
 */
public class ChequeManagementFragment extends AppPageFragment implements AuthenticationListener {
    private ChequePagerAdapter pagerAdapter;
    /**
     * Static, so it is shared by all instances; onViewCreated reads it once, runs authentication
     * if it is set, and clears it, so later view creations skip authentication until something
     * sets it again.
     */
    public static boolean needsLoginCheck;
    private TabLayout tabLayout;
    private CustomEditText searchEditText;
    private ChequeStatusPopup filterPopup;
    private ImageView filterButton;
    // pending request key -> whether it has finished
    private HashMap<String,Boolean> requestStatus =  new HashMap<>();
    private ViewPager viewPager ;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(2131493074, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is cleared right after the check, so recreating the view does not start a
        // second authentication.
        if (needsLoginCheck) {
            checkAuthentication();
            needsLoginCheck = false;
        }

        // The adapter lives in a field and is only built when missing, so a recreated view reuses
        // the same adapter and its page models.
        if (pagerAdapter == null) {
            pagerAdapter = new ChequePagerAdapter(getChildFragmentManager(), MBankApplication.appContext, 2);
        }
        // The pager needs its adapter before setupWithViewPager builds tabs from it, and
        // applyTabFonts must come after, because it styles the tab views that call creates.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager, true);
        applyTabFonts();
        // Runs the cheque-book filter half a second later on this thread's looper, using the popup
        // selection and search text current at that moment; filterChequeList skips the call if the
        // cheque-book model is not yet available.
        new Handler().postDelayed(this::filterChequeList, 500);
    }

    /**
     * Both branches end in a 6001 completion: with app lock on, 6001 is requested directly with
     * the extra true flag; otherwise 6002 leads to reLogin, whose success requests 6001 with the
     * true flag.
     */
    public void checkAuthentication() {
        if (AppLockManager.getInstance().isAppLockEnabled()) {
            AuthenticationManager.getInstance().generalAuthentication(this, 6001, true);
        } else {
            AuthenticationManager.getInstance().generalAuthentication(this, 6002);
        }
    }

    @Override
    protected void bindViews() {
        // All views and the popup must be bound here before onViewCreated and setupListeners use
        // them, since those methods dereference these fields without checks.
        searchEditText = (CustomEditText) findViewById(R.id.search_edittext);
        filterButton = (ImageView) findViewById(R.id.filter);
        // The popup is built with the search field and given a background, outside touch handling
        // and focus, so it can react to touches outside it and take input while showing.
        filterPopup = new ChequeStatusPopup(getActivity(), searchEditText);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    /**
     * Selecting page 0 and then page 1 leaves page 1 current, so the cheque-book tab is selected
     * when the view opens; that choice decides what a 6001 completion loads and which hint is
     * shown.
     */
    private void setupPager(ViewPager viewPager) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setCurrentItem(1);
    }

    private void applyTabFonts() {
        // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab; only
        // TextViews that are direct children of a tab get the light typeface. A different view
        // structure would throw ClassCastException on these casts.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(MBankApplication.getTypeface(FontType.LIGHT));
                }
            }
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        filterButton.setOnClickListener(v -> onFilterClick(v));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Reads the selected tab from the TabLayout instead of the page index argument;
                // true is passed only for tab 0, the transfer-cheque tab, so the popup switches
                // its adapter to match the tab.
                filterPopup.setChequeAdapter(tabLayout.getSelectedTabPosition() == 0);
                updateSearchHint();
            }
        });
        // Choosing an entry in the popup reruns the search for whichever tab is selected at that
        // moment.
        filterPopup.setChequeStatusPopupListener(ChequeManagementFragment.this::searchCurrentTab);
        // debounce turns a burst of edits into one search 200 ms after the last change; it emits
        // on RxJava's computation scheduler, so observeOn moves the work back to the main thread
        // before views and models are touched.
        RxTextView.afterTextChangeEvents(searchEditText)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchTextChanged);
    }

    /**
     * The filter button toggles the popup: a second tap while it is showing closes it.
     */
    private void onFilterClick(View view) {
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            filterPopup.show();
        }
    }

    /**
     * Tab 1 filters the cheque-book list and tab 0 searches transfer cheques; any other position,
     * such as -1 when no tab is selected, does nothing.
     */
    private void searchCurrentTab() {
        if (tabLayout.getSelectedTabPosition() == 1) {
            filterChequeList();
        } else if (tabLayout.getSelectedTabPosition() == 0) {
            searchTransferCheques();
        }
    }

    /**
     * Same dispatch as searchCurrentTab; the event itself is not read, only the current text of
     * the field.
     */
    private void onSearchTextChanged(TextViewAfterTextChangeEvent event) throws Exception {
        if (tabLayout.getSelectedTabPosition() == 1) {
            filterChequeList();
        } else if (tabLayout.getSelectedTabPosition() == 0) {
            searchTransferCheques();
        }
    }

    /**
     * The popup's selection query and the trimmed, normalized search text go to the
     * transfer-cheque model, which does the actual filtering.
     */
    private void searchTransferCheques() {
        String selectedDeposit = filterPopup.getSelectionQuery();
        String searchText = AmountFormatter.normalize(searchEditText.getText().toString().trim());
        pagerAdapter.getTransferChequeModel().onSearchForTransferCheque(selectedDeposit, searchText);
    }

    /**
     * The cheque-book model can be absent; in that case the filter is skipped rather than applied
     * later.
     */
    private void filterChequeList() {
        String selectedDeposit = filterPopup.getSelectionQuery();
        String searchText = AmountFormatter.normalize(searchEditText.getText().toString().trim());
        ChequeBookManagementListener listener = pagerAdapter.getChequeBookModel();
        if (listener != null) {
            listener.onFilterChanged(selectedDeposit, searchText);
        }
    }

    /**
     * The hint follows the selected tab; with no tab selected the previous hint stays.
     */
    private void updateSearchHint() {
        if (tabLayout.getSelectedTabPosition() == 1) {
            searchEditText.setHint(getString(2131690592));
        } else if (tabLayout.getSelectedTabPosition() == 0) {
            searchEditText.setHint(getString(2131690597));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is closed on pause so it is not left showing over a screen that is no longer
        // active.
        filterPopup.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public int getTitleResId() {
        return 1030;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(2131689824);
    }

    /**
     * Sends one request for the deposit numbers of every deposit card in AccountManager, asking
     * from offset 0 with length 100; no further pages are requested.
     */
    private void loadChequeBooks(BaseRequest.Builder request) {
        startProgress();
        // The key is marked pending before the call, so a request that finishes elsewhere cannot
        // trigger the final refresh while this one is still running.
        requestStatus.put("CHEQUE_BOOKS" , false);
        ChequeBookListRequest.Builder builder = new ChequeBookListRequest.Builder(request);
        List<String> depositNumberList = new ArrayList<>();
        for (AccountCard accountCard : AccountManager.getInstance().getDepositCards()) {
            depositNumberList.add(accountCard.getDepositNumber());
        }
        builder.depositNumbers(depositNumberList)
                .offset(0)
                .length(100);
        ChequeBookListRequest chequeBookListRequest = builder.build();
        Call<ChequeBookListResponse> chequeBookList =
                ServiceLocator.getInstance().getService(ChequeService.class).getChequeBookList(chequeBookListRequest);
        // The callback runs after this method returns. Every outcome other than success only marks
        // CHEQUE_BOOKS finished; success stores the data first.
        chequeBookList.enqueue(new ApiCallback3<ChequeBookListResponse>(getBaseActivity(), "get_cheque_book_list", false) {
            @Override
            public void onSuccess(Call<ChequeBookListResponse> call, Response<ChequeBookListResponse> response) {
                ChequeBookListResponse chequeBookListResponse = response.body();
                // With no list at all, a warning snack is shown, activity state is reset and
                // processing stops; nothing is stored or reloaded.
                if(chequeBookListResponse.getChequeBookList() == null){
                    SnackUtil.showSnack(getContext(),getView() ,Snackbar.LENGTH_LONG, SnackType.WARNING , getString(2131690351));
                    resetActivityState();
                    return;
                }

                for (int i = 0, n = chequeBookListResponse.getChequeBookList().size(); i < n; i++) {
                    ChequeBookListResponse.ChequeBookList chequeBookListBean = chequeBookListResponse.getChequeBookList().get(i);
                    // A deposit entry without books is skipped, so no sheet request is started for
                    // it.
                    if (chequeBookListBean.getChequeBooks() == null) {
                        continue;
                    }

                    for (ChequeBookListResponse.ChequeBook chequeBook : chequeBookListBean.getChequeBooks()) {
                        // Books are matched by their number turned into text. An existing record
                        // has every field overwritten; otherwise a new one is built. Either way it
                        // is saved. The issue date arrives as text, and Long.parseLong throws
                        // NumberFormatException if it is not a whole number.
                        ChequeBookList chequeBookList = TransactionRepository.getInstance().findChequeBookByNumber(chequeBook.getNumber()+"");
                        if (chequeBookList == null) {
                            ChequeBookList.Builder builder = new ChequeBookList.Builder();
                            builder.number(chequeBook.getNumber())
                                    .issueDate(Long.parseLong(chequeBook.getIssueDate()))
                                    .numberOfPartialCashCheque(chequeBook.getNumberOfPartialCashCheque())
                                    .numberOfPermanentBlockedCheque(chequeBook.getNumberOfPermanentBlockedCheque())
                                    .numberOfRejectCheque(chequeBook.getNumberOfRejectCheque())
                                    .numberOfPassCheque(chequeBook.getNumberOfPassCheque())
                                    .numberOfUnusedCheque(chequeBook.getNumberOfUnusedCheque())
                                    .numberOfTemporaryBlockCheque(chequeBook.getNumberOfTemporaryBlockCheque())
                                    .pageCount(chequeBook.getPageCount())
                                    .accountId(getAccountId(chequeBookListBean));
                            chequeBookList = builder.build();
                        } else {
                            chequeBookList.setNumber(chequeBook.getNumber());
                            chequeBookList.setIssueDate(Long.parseLong(chequeBook.getIssueDate()));
                            chequeBookList.setNumberOfPartialCashCheque(chequeBook.getNumberOfPartialCashCheque());
                            chequeBookList.setNumberOfPermanentBlockedCheque(chequeBook.getNumberOfPermanentBlockedCheque());
                            chequeBookList.setNumberOfRejectCheque(chequeBook.getNumberOfRejectCheque());
                            chequeBookList.setNumberOfPassCheque(chequeBook.getNumberOfPassCheque());
                            chequeBookList.setNumberOfUnusedCheque(chequeBook.getNumberOfUnusedCheque());
                            chequeBookList.setNumberOfTemporaryBlockCheque(chequeBook.getNumberOfTemporaryBlockCheque());
                            chequeBookList.setPageCount(chequeBook.getPageCount());
                            chequeBookList.setAccountId(getAccountId(chequeBookListBean));
                        }
                        TransactionRepository.getInstance().saveChequeBookList(chequeBookList);

                        // Each saved book starts its own sheet request, reusing the cheque-book
                        // request builder as the base, and registers its number as a pending key.
                        // Because these keys exist before CHEQUE_BOOKS is marked done below, with
                        // books 12 and 13 the map holds CHEQUE_BOOKS=true, 12=false, 13=false, and
                        // the refresh waits for both sheet lists.
                        ChequeManagementFragment.this.loadCheques(builder, chequeBookListBean.getDepositNumber(), chequeBookList.getNumber());
                    }
                }

                // Reloads the cheque-book page from the books just saved, before any of their
                // sheets have arrived.
                pagerAdapter.getChequeBookModel().reloadChequeBooks();

                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
                resetActivityState();
            }

            // Resolves the local account id for the entry's deposit number. The card is expected
            // to exist locally; a missing card makes accountCard null and throws
            // NullPointerException here.
            private Long getAccountId(ChequeBookListResponse.ChequeBookList chequeBookListBean) {
                AccountCard accountCard = AccountManager.getInstance().findByDepositNumber(chequeBookListBean.getDepositNumber());
                return accountCard.getId();
            }

            @Override
            public void onServerError(Call<ChequeBookListResponse> call, Response<ChequeBookListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
            }

            @Override
            public void onSessionExpired(Call<ChequeBookListResponse> call, Response<ChequeBookListResponse> response) {
                // An expired session starts authentication again with 6001, so completing it
                // reloads whichever tab is selected then.
                AuthenticationManager.getInstance().generalAuthentication(ChequeManagementFragment.this, 6001);
                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
            }

            @Override
            public void onBusinessError(Call<ChequeBookListResponse> call, Response<ChequeBookListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
            }
            @Override
            public void onErrorMessage(Call<ChequeBookListResponse> call, Response<ChequeBookListResponse> response, String errorMessage) {
                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
            }

            @Override
            public void onFailure(Call<ChequeBookListResponse> call, Throwable t) {
                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
            }

            @Override
            public void onCancelled(Call<ChequeBookListResponse> call) {
                ChequeManagementFragment.this.onRequestFinished("CHEQUE_BOOKS");
            }
        });
    }

    /**
     * Collects the deposit numbers of all cards whose deposit type is not UNKNOWN, compared by
     * enum name, and asks for transfer cheques from offset 0 with length 100 under the
     * TRANSFER_CHEQUE pending key.
     */
    private void loadTransferCheques(BaseRequest.Builder request) {
        startProgress();
        requestStatus.put("TRANSFER_CHEQUE" , false);
        TransferChequeListRequest.Builder builder = new TransferChequeListRequest.Builder(request);
        List<String> depositNumberList = new ArrayList<>();
        for (AccountCard accountCard : AccountManager.getInstance().getAllCards()) {
            if (!accountCard.getDepositType().equals(DepositType.UNKNOWN.name())) {
                depositNumberList.add(accountCard.getDepositNumber());
            }
        }

        builder.depositNumberList(depositNumberList)
                .offset(0)
                .length(100);
        TransferChequeListRequest transferChequeListRequest = builder.build();
        Call<TransferChequeListResponse> transferChequeList =
                ServiceLocator.getInstance().getService(ChequeService.class).getTransferChequeList(transferChequeListRequest);
        transferChequeList.enqueue(new ApiCallback3<TransferChequeListResponse>(getBaseActivity(), "get_transfer_cheque_list", false) {
            @Override
            public void onSuccess(Call<TransferChequeListResponse> call, Response<TransferChequeListResponse> response) {
                TransferChequeListResponse transferChequeListResponse = response.body();
                // Each transfer cheque is upserted by number: an existing sheet has all fields
                // replaced, status and type are mapped from the server values through the enum
                // lookups, and the sheet is then saved.
                for (TransferChequeListResponse.TransferChequeBean transferChequeBean : transferChequeListResponse.getTransferChequeBeen()) {
                    TransferChequeSheet transferChequeSheet = TransactionRepository.getInstance().findTransferChequeSheetByNumber(transferChequeBean.getNumber());
                    if (transferChequeSheet == null) {
                        TransferChequeSheet.Builder builder = new TransferChequeSheet.Builder();
                        builder.number(transferChequeBean.getNumber())
                                .amount(transferChequeBean.getAmount())
                                .depositNumber(transferChequeBean.getDepositNumber())
                                .deviseeDepositNumber(transferChequeBean.getDeviseeDepositNumber())
                                .deviseeBankCode(transferChequeBean.getDeviseeBankCode())
                                .deviseeBank(transferChequeBean.getDeviseeBank())
                                .dueDate(transferChequeBean.getDueDate())
                                .registerDate(transferChequeBean.getRegisterDate())
                                .passDate(transferChequeBean.getPassDate())
                                .status(TransferChequeStatus.getTransferChequeStatusByChequeStatus(transferChequeBean.getStatus()))
                                .type(TransferChequeType.getTransferChequeTypeByChequeType(transferChequeBean.getType()));
                        transferChequeSheet = builder.build();
                    } else {
                        transferChequeSheet.setNumber(transferChequeBean.getNumber());
                        transferChequeSheet.setAmount(transferChequeBean.getAmount());
                        transferChequeSheet.setDepositNumber(transferChequeBean.getDepositNumber());
                        transferChequeSheet.setDeviseeDepositNumber(transferChequeBean.getDeviseeDepositNumber());
                        transferChequeSheet.setDeviseeBankCode(transferChequeBean.getDeviseeBankCode());
                        transferChequeSheet.setDeviseeBank(transferChequeBean.getDeviseeBank());
                        transferChequeSheet.setDueDate(transferChequeBean.getDueDate());
                        transferChequeSheet.setRegisterDate(transferChequeBean.getRegisterDate());
                        transferChequeSheet.setPassDate(transferChequeBean.getPassDate());
                        transferChequeSheet.setStatus(TransferChequeStatus.getTransferChequeStatusByChequeStatus(transferChequeBean.getStatus()));
                        transferChequeSheet.setType(TransferChequeType.getTransferChequeTypeByChequeType(transferChequeBean.getType()));
                    }

                    TransactionRepository.getInstance().saveTransferChequeSheet(transferChequeSheet);
                }

                // Only the pending key is updated here; the transfer list is searched again in
                // onRequestFinished once nothing else is pending.
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }

            @Override
            public void onServerError(Call<TransferChequeListResponse> call, Response<TransferChequeListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }

            @Override
            public void onSessionExpired(Call<TransferChequeListResponse> call, Response<TransferChequeListResponse> response) {
                // An expired session here only marks the request finished; unlike the cheque-book
                // request, it does not start authentication again.
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }

            @Override
            public void onBusinessError(Call<TransferChequeListResponse> call, Response<TransferChequeListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }

            @Override
            public void onErrorMessage(Call<TransferChequeListResponse> call, Response<TransferChequeListResponse> response, String errorMessage) {
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }

            @Override
            public void onFailure(Call<TransferChequeListResponse> call, Throwable t) {
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }

            @Override
            public void onCancelled(Call<TransferChequeListResponse> call) {
                ChequeManagementFragment.this.onRequestFinished("TRANSFER_CHEQUE");
            }
        });
    }

    /**
     * Fetches sheets of one cheque book of one deposit, from offset 0 with length 100. The book
     * number as text is the pending key, so every callback below must pass exactly the same string
     * to onRequestFinished.
     */
    private void loadCheques(BaseRequest.Builder request, String depositNumber, long chequeBookListNumber) {
        startProgress();
        requestStatus.put(String.valueOf(chequeBookListNumber) , false);
        ChequeListRequest.Builder builder = new ChequeListRequest.Builder(request);
        builder.depositNumber(depositNumber)
                .chequeBookNumber(chequeBookListNumber+"")
                .offset(0)
                .length(100);
        ChequeListRequest chequeListRequest = builder.build();
        Call<ChequeListResponse> chequeList = ServiceLocator.getInstance().getService(ChequeService.class).getChequeList(chequeListRequest);
        chequeList.enqueue(new ApiCallback3<ChequeListResponse>(getBaseActivity(), "get_cheque_list", false) {
            @Override
            public void onSuccess(Call<ChequeListResponse> call, Response<ChequeListResponse> response) {
                ChequeListResponse chequeListResponse = response.body();
                // Sheets are upserted by number and tied to chequeBookListNumber. Both date
                // strings are parsed with Long.parseLong, so a non-numeric value throws
                // NumberFormatException.
                for (ChequeListResponse.ChequeSheet chequeSheetBean : chequeListResponse.getChequeSheets()) {
                    ChequeSheet model = TransactionRepository.getInstance().findChequeSheetByNumber(chequeSheetBean.getNumber());
                    if (model == null) {
                        ChequeSheet.Builder builder = new ChequeSheet.Builder();
                        builder.balance(chequeSheetBean.getBalance())
                                .chequeBookListNumber(chequeBookListNumber)
                                .changeStatusDate(Long.parseLong(chequeSheetBean.getChangeStatusDate()))
                                .description(chequeSheetBean.getDescription())
                                .number(chequeSheetBean.getNumber())
                                .registerChequeDate(Long.parseLong(chequeSheetBean.getRegisterChequeDate()))
                                .status(chequeSheetBean.getStatus());
                        model = builder.build();
                    } else {
                        model.setBalance(chequeSheetBean.getBalance());
                        model.setChangeStatusDate(Long.parseLong(chequeSheetBean.getChangeStatusDate()));
                        model.setChequeBookListNumber(chequeBookListNumber);
                        model.setDescription(chequeSheetBean.getDescription());
                        model.setNumber(chequeSheetBean.getNumber());
                        model.setRegisterChequeDate(Long.parseLong(chequeSheetBean.getRegisterChequeDate()));
                        model.setStatus(chequeSheetBean.getStatus());
                    }

                    // The cheque-book model hears about each sheet, with its deposit number,
                    // before the sheet is saved.
                    pagerAdapter.getChequeBookModel().onSheetRegistered(depositNumber, model);

                    TransactionRepository.getInstance().saveChequeSheet(model);
                }
                // Marks this book's key done only after every sheet in the response has been
                // handled.
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }

            @Override
            public void onServerError(Call<ChequeListResponse> call, Response<ChequeListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }

            @Override
            public void onSessionExpired(Call<ChequeListResponse> call, Response<ChequeListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }

            @Override
            public void onBusinessError(Call<ChequeListResponse> call, Response<ChequeListResponse> response) {
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }

            @Override
            public void onErrorMessage(Call<ChequeListResponse> call, Response<ChequeListResponse> response, String errorMessage) {
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }

            @Override
            public void onFailure(Call<ChequeListResponse> call, Throwable t) {
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }

            @Override
            public void onCancelled(Call<ChequeListResponse> call) {
                ChequeManagementFragment.this.onRequestFinished(String.valueOf(chequeBookListNumber));
            }
        });
    }

    private void reLogin(BaseRequest.Builder request) {
        startProgress();
        // Builds a login request from the username and password carried by the authentication
        // result, with the stored pin number sent as the mobile number and the CIF from
        // AuthenticationManager.
        LoginRequest.Builder builder = new LoginRequest.Builder();
        builder.username(request.getUsername())
                .password(request.getPassword())
                .mobileNumber(SettingManager.getInstance().getPinNumber())
                .cif(AuthenticationManager.getInstance().getCif());
        LoginRequest loginRequest = builder.build();
        ServiceLocator.getInstance().getService(ApiService.class).login(loginRequest)
                .enqueue(new ApiCallback3<LoginResponse>(getBaseActivity(), "login") {
                    @Override
                    public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                        AuthenticationManager.getInstance().generalAuthentication(ChequeManagementFragment.this, 6001, true);
                    }
                });
    }

    // Marks a request as done; once all pending requests are done, refreshes the lists
    private void onRequestFinished(String id) {
        // Activity state is reset on every call. If any key is still false, the method returns.
        // Every entry is checked, so HashMap order does not matter. Example: TRANSFER_CHEQUE
        // finishing while book 12 is still false stops here; when 12 finishes, the refresh runs.
        requestStatus.put(id , true);
        resetActivityState();
        for(String key : requestStatus.keySet()) {
            if(!requestStatus.get(key))
                return;
        }
        // Both the cheque-book pages refresh and the transfer search reruns, no matter which
        // request finished last.
        pagerAdapter.getChequeBookModel().refreshPager();
        searchTransferCheques();
    }

    @Override
    public void onAuthenticationComplete(int serviceCode, BaseRequest.Builder request, long tag) {
        // Other service codes are ignored; for 6001, a tab position other than 0 or 1 loads
        // nothing.
        switch (serviceCode) {
            case 6001 : {
                if(tabLayout.getSelectedTabPosition() == 1)
                    loadChequeBooks(request);
                else if(tabLayout.getSelectedTabPosition() == 0)
                    loadTransferCheques(request);
                break;
            }
            case 6002: {
                // 6002 comes from checkAuthentication when app lock is off; the login it sends
                // ends in a 6001 request.
                reLogin(request);
                break;
            }
        }
    }

    @Override
    public void onRegisterNotComplete(int serviceCode, long tag, AppPageFragment fragment) {
        // A registration that is not complete shows an error snack and loads nothing.
        SnackUtil.showError(ChequeManagementFragment.this);
    }

    @Override
    public void onCardInformationNotComplete(int serviceCode, long tag) {
        // Incomplete card information is ignored on this screen; no load starts and nothing is
        // shown.
        return;
    }
}
