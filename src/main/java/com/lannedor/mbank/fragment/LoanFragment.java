/*
 * Shows the user's loans from the local TransactionRepository and refreshes them from the loan
 * service after an authentication step. A refresh or a pay tap asks AuthenticationManager for an
 * action id, and onAuthenticationComplete routes that id to a fetch, or to a login that asks again
 * with the direct id. The list fetch deletes stored loans that are not active. For each active
 * loan it saves the loan and its installment events, then reloads the list from storage. The pay
 * flow stores the tapped loan number in a field, fetches that loan's detail, and then opens the
 * payment page whether the fetch succeeded or failed. A flag set during event sync makes the back
 * press notify EventNotifier.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.enums.LoanStatus;
import com.lannedor.mbank.enums.LoanType;
import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.LoanDetailRequest;
import com.lannedor.mbank.network.request.LoanListRequest;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.LoanListResponse;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import com.lannedor.mbank.network.service.LoanService;
import unnamed.ApiService;
import unnamed.EventNotifier;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.DateUtil;
import unnamed.TransactionRepository;
import unnamed.LoanAdapter;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.AppLockManager;
import unnamed.SettingManager;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.LoanItemListener;

public class LoanFragment extends AppPageFragment implements AuthenticationListener {
    private CustomRecycleView loanRecycleView;
    private View addLoanButton;
    private CustomTextView emptyTextView;
    private LoanAdapter loanAdapter;
    /**
     * The list last read from the repository by loadLoans. onDataEmpty hands it to the adapter, so
     * it must be loaded before that call.
     */
    private ArrayList<Loan> loans;
    private CustomTextView headerTextView;
    private View headerView;
    /**
     * Built in setupListeners. onDataError passes the value this field holds at that moment into
     * the new adapter.
     */
    private LoanItemListener loanListener;
    /**
     * Written by the pay click and read by fetchSelectedLoanDetail and all its callbacks. Those
     * callbacks read the field when they run, not when the request was built.
     */
    private String selectedLoanNumber;
    private View refreshButton;
    /**
     * Set to true whenever a synced or created installment event is not LOAN_PAID. Nothing in this
     * class sets it back to false, so it stays true for the fragment's life.
     */
    private boolean hasUnpaidEvents = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(2131493093, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDataLoaded sets up the recycler and, through onDataError, creates the adapter. It must
        // run before loadLoans, because loadLoans can reach onDataEmpty, which calls methods on
        // loanAdapter.
        onDataLoaded();
        loadLoans();
    }

    @Override
    protected void bindViews() {
        // setupListeners and onDataLoaded dereference these views, so this lookup has to happen
        // before either of them runs.
        loanRecycleView = (CustomRecycleView) findViewById(R.id.recycler_view_loan_list);
        addLoanButton = findViewById(R.id.fragment_operation_result_button_logout);
        emptyTextView = (CustomTextView) findViewById(R.id.recycler_view_credit_list_text_view_empty);
        headerTextView = (CustomTextView) findViewById(R.id.fragment_loan_last_update_text_view);
        headerView = findViewById(R.id.fragment_loan_header);
        refreshButton = findViewById(R.id.include_header_base_btn_action);
    }

    /**
     * Opens page 1025 with only the loan number. It is used after a successful detail fetch for
     * the selected loan.
     */
    private void sendLoanNumber(String loanNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("loan_number", loanNumber);
        presenterHolder.openFragment(1025, bundle);
    }

    /**
     * Opens the same page as sendLoanNumber but also puts an amount. Every failure callback of
     * fetchSelectedLoanDetail calls it with 0.
     */
    private void sendLoanNumberAndAmount(String loanNumber, long amount) {
        Bundle bundle = new Bundle();
        bundle.putString("loan_number", loanNumber);
        bundle.putLong("amount_amount", amount);
        presenterHolder.openFragment(1025, bundle);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The add button is hidden while the list moves and shown again once scrolling reaches
        // SCROLL_STATE_IDLE, so it never covers rows mid-scroll.
        addLoanButton.setOnClickListener(this::onAddLoanClick);
        loanListener = new LoanItemListener() {
            @Override
            public void onLoanDetailsClick(Loan loan) {
                Bundle bundle = new Bundle();
                bundle.putString("loan_number", loan.getLoanNumber());
                bundle.putLong("loan_end_date_key", loan.getLoanEndDate());
                presenterHolder.openFragment(1037, bundle);
            }

            @Override
            public void onPayLoanClick(Loan loan) {
                selectedLoanNumber = loan.getLoanNumber();
                checkAndFetchSelectedDetail();
            }
        };
        loanRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    addLoanButton.setVisibility(View.VISIBLE);
                else
                    addLoanButton.setVisibility(View.GONE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    /**
     * Opens page 1003 with the LOAN transfer type passed by enum name, so the receiving page must
     * parse it with the same name.
     */
    private void onAddLoanClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("Money_Transfer_Type", MoneyTransferType.LOAN.name());
        activity.openFragment(1003, bundle);
    }

    private void onRefreshClick(View view) {
        checkAndFetchLoanList();
    }

    /**
     * Null item animator plus the full notifyDataSetChanged in onDataEmpty means each reload
     * redraws rows without change animations. The empty view is registered here before any data
     * arrives.
     */
    @Override
    protected void onDataLoaded() {
        LinearLayoutManager entityLinearLayoutManager = new LinearLayoutManager(activity);
        loanRecycleView.setLayoutManager(entityLinearLayoutManager);
        loanRecycleView.setItemAnimator(null);
        loanRecycleView.setEmptyView(emptyTextView);
        onDataError();
    }

    /**
     * With a non-empty list, the empty view is hidden and onDataEmpty pushes the list to the
     * adapter. With a null or empty list, only the empty view is made visible and the adapter is
     * left as it was.
     */
    private void loadLoans() {
        loans = TransactionRepository.getInstance().getAllLoans();
        updateHeader();
        if (loans != null && !loans.isEmpty()) {
            loanRecycleView.setEmptyViewVisibility(View.GONE);
            onDataEmpty();
        } else {
            loanRecycleView.setEmptyViewVisibility(View.VISIBLE);
        }
    }

    /**
     * getActivityId() is formatted as a LONG_DATE_TIME timestamp after the header string. A value
     * of 0 appends " - " instead of a date.
     */
    private void updateHeader() {
        headerView.setVisibility(View.VISIBLE);
        String headerText = getString(2131690225);
        if (getActivityId() != 0) {
            headerText += " " + DateUtil.formatDate(getActivityId(), TimeShowType.LONG_DATE_TIME);
        } else {
            headerText += " - ";
        }
        headerTextView.setText(headerText);
    }

    /**
     * Each check that fails returns early, so nothing is fetched. A valid session asks for 1125,
     * which fetches at once. Otherwise it asks for 1126, which logs in first and then asks again
     * for 1125.
     */
    public void checkAndFetchLoanList() {
        if (!NetworkUtils.isNetworkAvailable(getActivity(), contentView))
            return;
        if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.COMPLETE)) {
            SnackUtil.showRegistrationRequired(getActivity(), contentView, presenterHolder);
            return;
        }
        if (AppLockManager.getInstance().isSessionValid())
            AuthenticationManager.getInstance().generalAuthentication(this, 1125, true);
        else
            AuthenticationManager.getInstance().generalAuthentication(this, 1126, true);
    }

    /**
     * Unlike the list refresh, there is no registration-status check here. A valid session maps to
     * 1145, otherwise to 1146, which logs in and then asks for 1145.
     */
    public void checkAndFetchSelectedDetail() {
        if (!NetworkUtils.isNetworkAvailable(getActivity(), contentView))
            return;
        if (AppLockManager.getInstance().isSessionValid())
            AuthenticationManager.getInstance().generalAuthentication(this, 1145, true);
        else
            AuthenticationManager.getInstance().generalAuthentication(this, 1146, true);
    }

    @Override
    public void onAuthenticationComplete(int actionId, BaseRequest.Builder baseRequest, long amount) {
        // Ids other than these four are ignored. The amount argument is not used by any branch.
        switch (actionId) {
            case 1125:
                fetchLoanList(baseRequest);
                break;
            case 1126:
                loginAndContinue(baseRequest, true);
                break;
            case 1145:
                fetchSelectedLoanDetail(baseRequest);
                break;
            case 1146:
                loginAndContinue(baseRequest, false);
                break;
        }

    }

    @Override
    public void onRegisterNotComplete(int actionId, long notUsed, AppPageFragment fragment) {
        SnackUtil.showAuthenticationError(this);
    }

    @Override
    protected void onDataError() {
        // A new adapter is created on every call, replacing any previous one and its data. The
        // list stays empty until onDataEmpty supplies loans.
        loanAdapter = new LoanAdapter(getActivity(), loanListener);
        loanRecycleView.setAdapter(loanAdapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        // the fragment may no longer be attached here
        if (!isAdded())
            return;

        updateHeader();
        // Hands the shared loans list to the adapter and rebinds every row. It relies on loadLoans
        // having filled the field just before.
        loanAdapter.setLoans(loans);
        loanAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCardInformationNotComplete(int actionId, long notUsed) {
    }

    private void fetchLoanList(BaseRequest.Builder baseRequest) {
        startProgress();
        LoanListRequest.Builder builder = new LoanListRequest.Builder(baseRequest);
        // Asks for up to 1000 entries, so the server list is treated as complete. A loan missing
        // from the response is then deleted from local storage.
        builder.length(1000);
        final LoanListRequest loanListRequest = builder.build();

        ApiClient.getInstance()
                .createService(LoanService.class)
                .getLoanList(loanListRequest)
                .enqueue(new ApiCallback3<LoanListResponse>(getBaseActivity(), "get_loan_list") {
                    @Override
                    public void onSuccess(Call<LoanListResponse> call, Response<LoanListResponse> response) {
                        LoanListResponse loanListResponse = response.body();
                        // A null or empty server list shows the empty text and resets progress.
                        // Stored loans and their events are deleted and the list reloaded in this
                        // branch.
                        if (loanListResponse.getLoanBeans() != null && !loanListResponse.getLoanBeans().isEmpty()) {
                            // Stays true only if no entry is ACTIVE. For example, three entries
                            // with two active start two detail calls, and each of those calls
                            // resetState and loadLoans when it finishes. With zero active entries,
                            // the reload happens right here instead.
                            boolean allPaidLoan = true;
                            for (LoanListResponse.LoanBean loanBean : loanListResponse.getLoanBeans()) {
                                if (LoanStatus.getLoanStatusByName(loanBean.getStatus()).equals(LoanStatus.ACTIVE)) {
                                    // Each active loan gets its own asynchronous detail request.
                                    // Their callbacks finish in any order and each one reloads the
                                    // list.
                                    fetchLoanDetail(baseRequest, loanBean);
                                    allPaidLoan = false;
                                } else {
                                    // For a loan that is no longer active, the stored detail is
                                    // cleared, and its installment events are deleted before the
                                    // loan itself. The events are looked up by the loan's id, so
                                    // deleting the loan first would lose that key.
                                    setLoanDetail(null, loanBean.getLoanNumber());
                                    Loan loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.getLoanNumber());
                                    if (loan != null) {
                                        ArrayList<Event> events = TransactionRepository.getInstance().getInstallmentEvents(loan.getId());
                                        for (Event event : events)
                                            event.delete();
                                        TransactionRepository.getInstance().deleteLoan(loan);
                                    }
                                }
                            }
                            if (allPaidLoan) {
                                resetState();
                                loadLoans();
                            }
                        } else {
                            // This text is shown through the empty view that loadLoans makes
                            // visible after every stored loan is removed below.
                            emptyTextView.setText(2131690357);
                            for (Loan loan : TransactionRepository.getInstance().getAllLoans()) {
                                for (Event event : TransactionRepository.getInstance().getInstallmentEvents(loan.getId()))
                                    event.delete();
                                TransactionRepository.getInstance().deleteLoan(loan);
                            }
                            resetState();
                            loadLoans();
                        }
                    }

                    @Override
                    public void onUnauthorized(Call<LoanListResponse> call, Response<LoanListResponse> response) {
                        // An expired session on the list call is handed back with 1126, the
                        // login-first list fetch id.
                        AuthenticationManager.getInstance().generalAuthentication(LoanFragment.this, 1126);
                    }
                });
    }

    private void fetchLoanDetail(BaseRequest.Builder baseRequest, final LoanListResponse.LoanBean loanBean) {
        startProgress();
        // Installments due before now plus 7 days that are not paid are later marked
        // READY_TO_EXECUTE. This includes overdue ones.
        long threshold = DateUtil.addDays(DateUtil.now(), 7);
        LoanDetailRequest.Builder builder = new LoanDetailRequest.Builder(baseRequest);
        builder.loanNumber(loanBean.getLoanNumber()).hasDetail(1).length(1000);
        final LoanDetailRequest loanDetailRequest = builder.build();

        ApiClient.getInstance()
                .createService(LoanService.class)
                .getLoanDetail(loanDetailRequest)
                .enqueue(new ApiCallback3<LoanDetailResponse>(getBaseActivity(), "get_loan_detail") {

                    @Override
                    public void onSuccess(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                        final LoanDetailResponse loanDetailResponse = response.body();
                        // The stored loan is looked up before setLoanDetail runs. An existing row
                        // is then updated in place rather than duplicated.
                        Loan currentLoan = TransactionRepository.getInstance().findLoanByNumber(loanBean.getLoanNumber());
                        setLoanDetail(loanDetailResponse, loanBean.getLoanNumber());

                        resetState();
                        Loan loan;
                        if (currentLoan != null) {
                            loan = currentLoan;
                            loan.setLoanNumber(loanBean.getLoanNumber());
                            loan.setAutomaticPaymentAccountNumber(loanDetailResponse.getAutomaticPaymentAccountNumber());
                            loan.setLoanAmount(loanBean.getAmount());
                            loan.setLoanRemainAmount(loanBean.getLoanRemainder().longValue());
                            loan.setLoanDiscountAmount(loanDetailResponse.getDiscount().longValue());
                            loan.setLoanPenaltyAmount(loanDetailResponse.getPenalty().longValue());
                            loan.setLoanTotalPaidAmount(loanDetailResponse.getTotalPaidAmount());
                            loan.setLoanUnPaidCount(loanDetailResponse.getCountOfUnpaid());
                            loan.setLoanMaturedUnpaidAmount(loanDetailResponse.getTotalMaturedUnpaidAmount());
                            loan.setLoanUnpaidAmount(loanDetailResponse.getTotalUnpaidAmount().longValue());
                            loan.setLoanBranchCode(loanBean.getBranchCode());
                            loan.setLoanBranchName(loanBean.getBranchName());
                            // Begin and end dates arrive as strings and are parsed as longs. A
                            // non-numeric value throws NumberFormatException inside this callback.
                            loan.setLoanStartDate(Long.parseLong(loanBean.getBeginDate()));
                            loan.setLoanEndDate(Long.parseLong(loanBean.getEndDate()));
                            loan.setLoanPaymentCount(loanBean.getPayNumber());
                            loan.setLoanPaidCount(loanDetailResponse.getCountOfPaid());
                            loan.setLoanMaturedUnpaidCount(loanDetailResponse.getCountOfMaturedUnpaid());
                            loan.setLoanStatus(LoanStatus.getLoanStatusByName(loanBean.getStatus()));
                            loan.setLoanType(LoanType.getLoanTypeByName(loanBean.getType()));
                        } else {
                            loan = new Loan.Builder()
                                    .loanNumber(loanBean.getLoanNumber())
                                    .automaticPaymentAccountNumber(loanDetailResponse.getAutomaticPaymentAccountNumber())
                                    .loanAmount(loanDetailResponse.getAmount())
                                    .loanRemainAmount(loanBean.getLoanRemainder().longValue())
                                    .loanDiscountAmount(loanDetailResponse.getDiscount().longValue())
                                    .loanPenaltyAmount(loanDetailResponse.getPenalty().longValue())
                                    .loanTotalPaidAmount(loanDetailResponse.getTotalPaidAmount())
                                    .loanUnpaidAmount(loanDetailResponse.getTotalUnpaidAmount().longValue())
                                    .loanMaturedUnpaidAmount(loanDetailResponse.getTotalMaturedUnpaidAmount())
                                    .loanBranchCode(loanBean.getBranchCode())
                                    .loanBranchName(loanBean.getBranchName())
                                    .loanStartDate(Long.parseLong(loanBean.getBeginDate()))
                                    .loanEndDate(Long.parseLong(loanBean.getEndDate()))
                                    .loanPaymentCount(loanBean.getPayNumber())
                                    .loanPaidCount(loanDetailResponse.getCountOfPaid())
                                    .loanUnPaidCount(loanDetailResponse.getCountOfUnpaid())
                                    .loanMaturedUnpaidCount(loanDetailResponse.getCountOfMaturedUnpaid())
                                    .loanStatus(LoanStatus.getLoanStatusByName(loanBean.getStatus()))
                                    .loanType(LoanType.getLoanTypeByName(loanBean.getType()))
                                    .build();
                        }
                        // The loan is saved before its id is read. That id is used both to find
                        // its existing events and as regularEventId on any new ones.
                        TransactionRepository.getInstance().saveLoan(loan);
                        ArrayList<Event> events = TransactionRepository.getInstance().getInstallmentEvents(loan.getId());
                        if (events != null && !events.isEmpty()) {
                            for (Event event : events) {
                                for (LoanDetailResponse.LoanRow row : loanDetailResponse.getLoanRows()) {
                                    // An event is updated only when its execute date exactly
                                    // equals a row's pay date. Events with no matching row keep
                                    // their old values, and if several rows match, the last one
                                    // applied wins.
                                    if (event.getExecuteDate() == row.getPayDate()) {
                                        TransactionStatus transactionStatus = TransactionStatus.getTransactionStatusByLoanStatus(row.getPayStatus());
                                        // A paid row stores the amount actually paid. Any other
                                        // status stores what is still owed plus penalty. For
                                        // example, an unpaid amount of 500000 with a penalty of
                                        // 20000 gives 520000.
                                        event.setAmount(transactionStatus.equals(TransactionStatus.LOAN_PAID) ?
                                                row.getPayedAmount() : (row.getUnpaidAmount() + row.getPenaltyAmount()));
                                        event.setTransactionStatus(transactionStatus);
                                        TransactionRepository.getInstance().saveEvent(event);
                                        if (!TransactionStatus.LOAN_PAID.equals(event.getTransactionStatus()))
                                            hasUnpaidEvents = true;
                                    }
                                }
                            }
                        } else {
                            ArrayList<LoanDetailResponse.LoanRow> loanRows = loanDetailResponse.getLoanRows();
                            // Rows are sorted before numbering, so loanOrder follows the LoanRow
                            // ordering, starting at 1 for the first row after sorting.
                            Collections.sort(loanRows);
                            int loanOrder = 1;
                            for (LoanDetailResponse.LoanRow loanRow : loanRows) {
                                Event.LoanEventBuilder loanEventBuilder = new Event.LoanEventBuilder();
                                TransactionStatus transactionStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.getPayStatus());
                                loanEventBuilder
                                        .amount(transactionStatus.equals(TransactionStatus.LOAN_PAID) ?
                                                loanRow.getPayedAmount() : (loanRow.getUnpaidAmount() + loanRow.getPenaltyAmount()))
                                        .loanPenalty(loanRow.getPenaltyAmount())
                                        .regularEventId(loan.getId())
                                        .executeDate(loanRow.getPayDate())
                                        .notificationDate(1)
                                        .loanType(loan.getLoanType())
                                        .transactionStatus(transactionStatus)
                                        .title(getString(2131690263, loan.getLoanNumber()))
                                        .loanOrder(loanOrder);
                                Event loanEvent = loanEventBuilder.build();
                                // Applied only to newly created events, not to events updated
                                // above. For example, an unpaid installment due in 3 days becomes
                                // READY_TO_EXECUTE, while one due in 10 days keeps its mapped
                                // status.
                                if (loanEvent.getExecuteDate() < threshold && !loanEvent.getTransactionStatus().equals(TransactionStatus.LOAN_PAID))
                                    loanEvent.setTransactionStatus(TransactionStatus.READY_TO_EXECUTE);
                                TransactionRepository.getInstance().saveEvent(loanEvent);
                                if (!TransactionStatus.LOAN_PAID.equals(loanEvent.getTransactionStatus()))
                                    hasUnpaidEvents = true;
                                loanOrder++;
                            }
                        }
                        // Each detail callback reloads from storage. The list therefore fills in
                        // step by step as each active loan's detail arrives.
                        loadLoans();
                    }
                });
    }

    private void fetchSelectedLoanDetail(BaseRequest.Builder baseRequest) {
        startProgress();
        LoanDetailRequest.Builder builder = new LoanDetailRequest.Builder(baseRequest);
        // Uses the field set by the pay click, with detail rows requested up to 1000, the same as
        // the per-loan sync.
        builder.loanNumber(selectedLoanNumber).hasDetail(1).length(1000);
        LoanDetailRequest loanDetailRequest = builder.build();

        ApiClient.getInstance()
                .createService(LoanService.class)
                .getLoanDetail(loanDetailRequest)
                .enqueue(new ApiCallback3<LoanDetailResponse>(getBaseActivity(), "get_loan_detail") {

                    @Override
                    public void onSuccess(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                        LoanDetailResponse loanDetailResponse = response.body();
                        // On success the fresh detail is stored before the payment page opens, so
                        // that page can read it by loan number.
                        setLoanDetail(loanDetailResponse, selectedLoanNumber);
                        sendLoanNumber(selectedLoanNumber);
                    }

                    @Override
                    public void onServerError(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                        // Every failure path below opens the payment page with amount 0 instead of
                        // retrying or re-authenticating, so a pay tap always leads to that page.
                        sendLoanNumberAndAmount(selectedLoanNumber, 0);
                    }

                    @Override
                    public void onUnauthorized(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                        sendLoanNumberAndAmount(selectedLoanNumber, 0);
                    }

                    @Override
                    public void onInvalidResponse(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                        sendLoanNumberAndAmount(selectedLoanNumber, 0);
                    }

                    @Override
                    public void onErrorMessage(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response, String errorType) {
                        sendLoanNumberAndAmount(selectedLoanNumber, 0);
                    }

                    @Override
                    public void onNetworkError(Call<LoanDetailResponse> call, Throwable t) {
                        sendLoanNumberAndAmount(selectedLoanNumber, 0);
                    }

                    @Override
                    public void onCancelled(Call<LoanDetailResponse> call) {
                        sendLoanNumberAndAmount(selectedLoanNumber, 0);
                    }
                });
    }



    /**
     * The credentials come from the builder produced by authentication. They are combined with the
     * stored pin number as mobileNumber and the current cif.
     */
    private void loginAndContinue(BaseRequest.Builder baseRequest, boolean fetchList) {
        startProgress();
        LoginRequest.Builder builder = new LoginRequest.Builder();
        builder.username(baseRequest.getUsername())
                .password(baseRequest.getPassword())
                .mobileNumber(SettingManager.getInstance().getPinNumber())
                .cif(AuthenticationManager.getInstance().getCif());
        LoginRequest loginRequest = builder.build();
        ApiClient.getInstance()
                .createService(ApiService.class)
                .login(loginRequest)
                .enqueue(new ApiCallback3<LoginResponse>(getBaseActivity(), "login") {

                    @Override
                    public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // After a successful login, authentication is requested again with the
                        // direct ids 1125 or 1145, so onAuthenticationComplete now starts the
                        // actual fetch instead of logging in again.
                        if (fetchList)
                            AuthenticationManager.getInstance().generalAuthentication(LoanFragment.this, 1125, true);
                        else
                            AuthenticationManager.getInstance().generalAuthentication(LoanFragment.this, 1145, true);
                    }
                });
    }

    @Override
    public boolean handleBackPress() {
        // The notification is sent only if some sync in this fragment's life left an installment
        // event not LOAN_PAID. Otherwise the back press goes straight to the base class.
        if (hasUnpaidEvents)
            EventNotifier.getInstance().notifyChanged();
        return super.handleBackPress();
    }

    @Override
    public CharSequence getTitleText() {
        return getString(2131690242);
    }

    @Override
    public int getTitleResId() {
        // Returns the same number that sendLoanNumber passes to openFragment.
        return 1025;
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }
}
