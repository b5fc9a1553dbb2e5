/*
 * Shows the user's loans from the local TransactionRepository and keeps them in step with the
 * server. Each server call first goes through AuthenticationManager with a request code, and
 * onAuthenticationComplete routes the reply: 1126 and 1146 log in and then re-authenticate as 1125
 * and 1145. Code 1125 fetches the loan list, deletes closed or vanished loans and calls
 * fetchLoanDetail for each active loan. Each detail reply saves the Loan and its installment
 * events and then redraws from storage. Code 1145 opens the detail of the loan held in the
 * loanNumber field. The loading helpers use refreshButton's enabled flag as a shared busy marker.
 */
package unnamed;

import com.lannedor.mbank.network.service.LoanService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.enums.LoanStatus;
import com.lannedor.mbank.enums.LoanType;
import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.enums.UserStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.LoanDetailRequest;
import com.lannedor.mbank.network.request.LoanListRequest;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.LoanListResponse;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements AuthenticationListener so AuthenticationManager can call back into
 * onAuthenticationComplete and onRegisterNotComplete with the request code it was given.
 */
public class LoanFragment extends BaseFragment implements AuthenticationListener {

    public CustomRecycleView loanRecyclerView;
    public CustomTextView emptyTextView;
    public CustomTextView lastUpdatedTextView;
    public View lastUpdatedContainer;
    public View refreshButton;
    public View vamkadeView;
    public View payOtherLoanView;

    public View disableLayout;
    public View progressView;


    /**
     * Loan number from the last pay click; it is set in onPayLoanClick and read after
     * authentication by refreshSelectedLoanDetail and all of its callbacks.
     */
    public String loanNumber;
    /**
     * Latest snapshot of stored loans, refilled by showLocalLoans and handed to the adapter by
     * updateContent; showLocalLoans allows for it being null.
     */
    public ArrayList<Loan> loans;
    public LoanAdapter loanAdapter;
    /**
     * Created in setupListeners and passed to LoanAdapter in setupAdapter, which receives whatever
     * this field holds at that time.
     */
    public LoanItemListener loanItemListener;

    @Override
    public CharSequence getPageTitle() {
        // A boolean resource picks between the two title strings.
        if (getResources().getBoolean(R.bool.use_tashilat_title)) {
            return getString(R.string.loan_fragment_title_tashilat);
        } else {
            return getString(R.string.loan_fragment_title);
        }
    }

    @Override
    public int getPageId() {
        return 1025;
    }

    @Override
    public CharSequence getPageSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // Shows stored loans as soon as the views are set up, before any server reply arrives.
        showLocalLoans();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server refresh starts from onCreate, before the view exists, which is why
        // startProgress and the loading helpers check isAdded and a null refreshButton.
        if (SettingManager.getInstance().isRegistrationComplete()) {
            refreshLoansWithAuth();
        }
    }

    @Override
    public void setupViews() {

        LinearLayoutManager loanRecyclerLayoutManager = new LinearLayoutManager(baseActivity);
        loanRecyclerView.setLayoutManager(loanRecyclerLayoutManager);
        loanRecyclerView.setItemAnimator(null);
        loanRecyclerView.setEmptyView(emptyTextView);
        // setupAdapter reads loanItemListener at this moment, so it must already be assigned in
        // setupListeners for item clicks to reach the fragment.
        setupAdapter();
    }


    @Override
    public void updateContent() {
        super.updateContent();
        // Skips the refresh when the fragment is not attached to an activity.
        if (!isAdded())
            return;
        updateLastUpdatedText();
        // Hands over the whole loans list and redraws every row; there is no per-item diff.
        loanAdapter.setItems(loans);
        loanAdapter.notifyDataSetChanged();
    }

    @Override
    public void findViews() {
        loanRecyclerView = (CustomRecycleView) findView(R.id.loan_recycler_view);
        emptyTextView = (CustomTextView) findView(R.id.loan_empty_text_view);
        lastUpdatedTextView = (CustomTextView) findView(R.id.loan_last_updated_text_view);
        lastUpdatedContainer = findView(R.id.loan_last_updated_container);
        refreshButton = findView(R.id.refresh_btn);
        payOtherLoanView = findView(R.id.pay_other_loan);

        disableLayout = findView(R.id.viewDisableLayout);
        progressView = findView(R.id.recyclerProgress);
        vamkadeView = findView(R.id.vamkade);
        // A boolean resource decides whether vamkadeView is shown at all; while it is GONE, the
        // click listener set in setupListeners cannot fire.
        if (getResources().getBoolean(R.bool.vamkade)) {
            vamkadeView.setVisibility(View.VISIBLE);
        } else {
            vamkadeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        payOtherLoanView.setOnClickListener(this::onPayOtherLoanClick);
        vamkadeView.setOnClickListener(this::onNewLoanClick);
        loanItemListener = new LoanItemListener() {
            @Override
            public void onLoanDetailsClick(Loan loan) {
                // Opens page 1037 through resultBus with the loan number and its end date as
                // arguments.
                Bundle args = new Bundle();
                args.putString("loan_number", loan.getLoanNumber());
                args.putLong("loan_end_date_key", loan.getLoanEndDate());
                resultBus.navigateTo(1037, args);
            }

            @Override
            public void onPayLoanClick(Loan loan) {
                // The number is kept in a field because the request that uses it runs only after
                // authentication calls back into onAuthenticationComplete.
                loanNumber = loan.getLoanNumber();
                authenticateLoanPayment();
            }
        };
        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    private void onPayOtherLoanClick(View view) {
        Bundle args = new Bundle();
        // The transfer screen gets the enum name LOAN as a string, not the enum value itself.
        args.putString("Money_Transfer_Type", MoneyTransferType.LOAN.name());
        baseActivity.navigateTo(1003, args);
    }

    private void onNewLoanClick(View view) {
        openNewLoanIfLoggedIn();
    }

    private void onRefreshClick(View view) {
        refreshLoansWithAuth();
    }

    public final void showLocalLoans() {
        // Reloads from the repository on every call, so saves and deletes made by the fetch
        // callbacks appear here.
        loans = TransactionRepository.getInstance().getAllLoans();
        updateLastUpdatedText();
        // On a null or empty list only the empty view is shown; updateContent is not called, so
        // the adapter keeps the items it last received.
        if (loans != null && !loans.isEmpty()) {
            loanRecyclerView.setEmptyViewVisibility(View.GONE);
            updateContent();
        } else {
            loanRecyclerView.setEmptyViewVisibility(View.VISIBLE);
        }
    }

    public final void openNewLoanIfLoggedIn() {
        // Any status other than Guest opens the new loan flow; guests get the deposit prompt
        // instead.
        if (SettingManager.getInstance().getUserStatus() != UserStatus.Guest) {
            RouteLauncher.launchWithDefaults(baseActivity);
        } else {
            SnackbarHelper.showDepositPromptFor(this);
        }
    }

    public final void openLoanDetails(String loanNumber) {
        if (!isAdded())
            return;
        Bundle args = new Bundle();
        args.putString("loan_number", loanNumber);
        // openLoanDetails and openLoanPayment both navigate to page 1025 through resultBus; they
        // differ only in their arguments, with payment adding amount_amount.
        resultBus.navigateTo(1025, args);
    }

    public final void openLoanPayment(String loanNumber, long amount) {
        if (!isAdded())
            return;
        Bundle args = new Bundle();
        args.putString("loan_number", loanNumber);
        args.putLong("amount_amount", amount);
        resultBus.navigateTo(1025, args);
    }

    public final void updateLastUpdatedText() {
        if (!isAdded())
            return;
        lastUpdatedContainer.setVisibility(View.VISIBLE);
        String text = getString(R.string.last_update_date);
        // A stored time of 0 means no update has happened yet, so the label is followed by " - "
        // instead of a formatted date and time.
        if (PreferenceStore.getLastUpdateTime() == 0) {
            text += " - ";
        } else {
            text += " " + DateUtils.formatTime(PreferenceStore.getLastUpdateTime(), TimeShowType.LONG_DATE_TIME);
        }
        lastUpdatedTextView.setText(text);
    }


    public void refreshLoansWithAuth() {
        // Stops here whenever checkConnection returns false.
        if (!NetworkUtils.checkConnection(getFragmentContext(), rootView))
            return;

        // If registration is not COMPLETE, the user gets the deposit prompt and no request is
        // sent.
        if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.COMPLETE)) {
            SnackbarHelper.showDepositPrompt(getFragmentContext(), rootView, resultBus);
            return;
        }
        // With a session, code 1125 leads straight to fetchLoanList; without one, 1126 leads to
        // loginWithCredentials, which then authenticates again with 1125.
        if (SessionIdManager.getInstance().hasSession()) {
            AuthenticationManager.getInstance().authenticate(this, 1125, true);
        } else {
            AuthenticationManager.getInstance().authenticate(this, 1126, true);
        }
    }

    public void authenticateLoanPayment() {
        if (!NetworkUtils.checkConnection(getFragmentContext(), rootView))
            return;

        // Same split as refreshLoansWithAuth: 1145 goes straight to refreshSelectedLoanDetail,
        // while 1146 logs in first and then authenticates again with 1145.
        if (SessionIdManager.getInstance().hasSession()) {
            AuthenticationManager.getInstance().authenticate(this, 1145, true);
        } else {
            AuthenticationManager.getInstance().authenticate(this, 1146, true);
        }
    }

    public final void loginWithCredentials(BaseRequest.Builder baseRequest, boolean isFetchLoanList) {
        startProgress();

        final LoginRequest.Builder loginBuilder = new LoginRequest.Builder();

        // Username and password come from the builder passed in by authentication; the mobile
        // number and cif come from the settings and authentication singletons.
        loginBuilder.username(baseRequest.getUsername())
                .password(baseRequest.getPassword())
                .mobileNumber(SettingManager.getInstance().getPinNumber())
                .cif(AuthenticationManager.getInstance().getCif());

        final LoginRequest loginRequest = loginBuilder.build();

        ApiClient3.getInstance().create(ApiService.class).login(loginRequest).enqueue(new ApiResponseCallback<LoginResponse>(getHostActivity(), "login") {

            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (!isAdded())
                    return;
                // Re-enables refreshButton before the follow-up request; otherwise that request's
                // startProgress would return early on the still disabled button.
                hideLoadingState();

                // Stores the login reply, then re-authenticates with the direct code: 1125 fetches
                // the list when isFetchLoanList is true, and 1145 fetches the selected loan's
                // detail otherwise.
                RegisterAccountContactFragment.saveLoginResponse(response.body());
                if (isFetchLoanList) {
                    AuthenticationManager.getInstance().authenticate(LoanFragment.this, 1125, true);
                } else {
                    AuthenticationManager.getInstance().authenticate(LoanFragment.this, 1145, true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish also hides the loading state, so failure paths release the screen too;
                // after onSuccess it just repeats the same view settings.
                hideLoadingState();
            }

        });
    }

    public final void fetchLoanList(BaseRequest.Builder baseRequest) {

        startProgress();

        LoanListRequest.Builder requestBuilder = new LoanListRequest.Builder(baseRequest);
        requestBuilder.length(1000);

        final LoanListRequest request = requestBuilder.build();

        ApiClient3.getInstance().create(LoanService.class).getLoanList(request).enqueue(new ApiResponseCallback<LoanListResponse>(getHostActivity(), "get_loan_list") {

            @Override
            public void onSessionExpired(Call<LoanListResponse> call, Response<LoanListResponse> response) {
                // An expired session calls reauthenticate with request code 1125, the code that
                // onAuthenticationComplete routes to fetchLoanList.
                AuthenticationManager.getInstance().reauthenticate(LoanFragment.this, 1125);
            }


            @Override
            public void onSuccess(Call<LoanListResponse> call, Response<LoanListResponse> response) {
                if (!isAdded())
                    return;

                // Re-enables refreshButton here so that the startProgress call in each
                // fetchLoanDetail below can show the spinner again.
                hideLoadingState();
                LoanListResponse loanListResponse = response.body();

                //there isn't any loans
                if (loanListResponse.getLoanBeans() == null || loanListResponse.getLoanBeans().isEmpty()) {
                    // An empty server list removes every stored loan together with its installment
                    // events, deleting events first, so storage matches the server; then the
                    // update time is stamped and the view is redrawn from storage.
                    emptyTextView.setText(R.string.no_loan_exist);
                    for (Loan loan : TransactionRepository.getInstance().getAllLoans()) {
                        for (Event event : TransactionRepository.getInstance().getInstallmentEvents(loan.getId())) {
                            event.delete();
                        }
                        TransactionRepository.getInstance().deleteLoan(loan);
                    }
                    PreferenceStore.setLastUpdateTimeNow();
                    showLocalLoans();
                    return;
                }

                // Stays true only when no loan in the reply is ACTIVE; in that case this callback
                // stamps the time and redraws, and otherwise each fetchLoanDetail reply does it.
                boolean fetchAllLoanDetails = true;
                for (LoanListResponse.LoanBean loanBean : loanListResponse.getLoanBeans()) {
                    // A loan whose status is not ACTIVE loses its stored detail and, if it exists
                    // locally, its events and row. For example, with beans A ACTIVE and B in any
                    // other status, B is removed and only A gets a detail request.
                    if (!LoanStatus.getLoanStatusByName(loanBean.getStatus()).equals(LoanStatus.ACTIVE)) {
                        PreferenceStore.setLoanDetail(null, loanBean.getLoanNumber());
                        Loan loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.getLoanNumber());
                        if (loan != null) {
                            ArrayList<Event> loanEvents = TransactionRepository.getInstance().getInstallmentEvents(loan.getId());
                            for (Event event : loanEvents) {
                                event.delete();
                            }
                            TransactionRepository.getInstance().deleteLoan(loan);
                        }
                    } else {
                        fetchLoanDetail(baseRequest, loanBean);
                        fetchAllLoanDetails = false;
                    }
                }


                // Second pass: a stored loan whose number appears nowhere in the reply is deleted
                // with its events, whatever its status. Every stored loan is compared with every
                // bean, so the work grows with stored loans times returned loans.
                for (Loan loan : TransactionRepository.getInstance().getAllLoans()) {
                    boolean isExistLoan = false;
                    for (LoanListResponse.LoanBean loanBean : loanListResponse.getLoanBeans()) {
                        if (loan.getLoanNumber().equals(loanBean.getLoanNumber())) {
                            isExistLoan = true;
                            break;
                        }
                    }
                    if (!isExistLoan) {
                        ArrayList<Event> loanEvents = TransactionRepository.getInstance().getInstallmentEvents(loan.getId());
                        for (Event event : loanEvents) {
                            event.delete();
                        }
                        TransactionRepository.getInstance().deleteLoan(loan);
                    }
                }

                if (fetchAllLoanDetails) {
                    PreferenceStore.setLastUpdateTimeNow();
                    showLocalLoans();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingState();
            }

        });
    }

    /**
     * Called once per ACTIVE bean from fetchLoanList; the bean supplies the list fields, and the
     * detail reply supplies the totals and installment rows.
     */
    public final void fetchLoanDetail(BaseRequest.Builder baseRequest, final LoanListResponse.LoanBean loanBean) {
        startProgress();

        // The threshold is now plus 7 days from DateUtils; unpaid installments due before it are
        // marked READY_TO_EXECUTE further down.
        final long twoDaysLaterTime = DateUtils.addDaysMillis(DateUtils.nowMillis(), 7); // in this fragment we included 7 day

        LoanDetailRequest.Builder builder = new LoanDetailRequest.Builder(baseRequest);
        // The reply's getLoanRows list feeds the installment events built further down.
        builder.loanNumber(loanBean.getLoanNumber())
                .hasDetail(1)
                .length(1000);

        LoanDetailRequest loanDetailRequest = builder.build();

        ApiClient3.getInstance().create(LoanService.class).getLoanDetail(loanDetailRequest).enqueue(new ApiResponseCallback<LoanDetailResponse>(getHostActivity(), "get_loan_detail") {


            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingState();
            }

            @Override
            public void onSuccess(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                if (!isAdded())
                    return;
                hideLoadingState();

                LoanDetailResponse loanDetailResponse = response.body();

                // Looking the loan up by number decides between updating an existing Loan and
                // building a new one.
                Loan loan = TransactionRepository.getInstance().findLoanByNumber(loanBean.getLoanNumber());

                // The raw detail reply is stored under the loan number, and the update time is
                // stamped, before the Loan row is saved.
                PreferenceStore.setLoanDetail(loanDetailResponse, loanBean.getLoanNumber());
                PreferenceStore.setLastUpdateTimeNow();

                // An existing row gets every field overwritten from the list bean and the detail
                // reply; in this branch the amount comes from the bean, while a new Loan takes it
                // from the detail reply.
                if (loan != null) {
                    loan.setLoanNumber(loanBean.getLoanNumber());
                    loan.setAutomaticPaymentAccountNumber(loanDetailResponse.getAutomaticPaymentAccountNumber());
                    loan.setLoanAmount(loanBean.getAmount());
                    loan.setLoanRemainAmount(loanBean.getLoanRemainder());
                    loan.setLoanDiscountAmount(loanDetailResponse.getDiscount());
                    loan.setLoanPenaltyAmount(loanDetailResponse.getPenalty());
                    loan.setLoanTotalPaidAmount(loanDetailResponse.getTotalPaidAmount());
                    loan.setLoanUnPaidCount(loanDetailResponse.getCountOfUnpaid());
                    loan.setLoanMaturedUnpaidAmount(loanDetailResponse.getTotalMaturedUnpaidAmount());
                    loan.setLoanUnpaidAmount(loanDetailResponse.getTotalUnpaidAmount());
                    loan.setLoanBranchCode(loanBean.getBranchCode());
                    loan.setLoanBranchName(loanBean.getBranchName());
                    // Begin and end dates arrive as strings, and Long.parseLong throws
                    // NumberFormatException if either is not a plain number, which stops this
                    // callback before the Loan is saved.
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
                            .loanRemainAmount(loanBean.getLoanRemainder())
                            .loanDiscountAmount(loanDetailResponse.getDiscount())
                            .loanPenaltyAmount(loanDetailResponse.getPenalty())
                            .loanTotalPaidAmount(loanDetailResponse.getTotalPaidAmount())
                            .loanUnpaidAmount(loanDetailResponse.getTotalUnpaidAmount())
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
                // The Loan is saved before its events are looked up or built, because both use
                // loan.getId().
                TransactionRepository.getInstance().saveLoan(loan);

                ArrayList<Event> loanEvents = TransactionRepository.getInstance().getInstallmentEvents(loan.getId());

                // With no stored events, one event is created per installment row; with events
                // present, only the matching ones are updated.
                if (loanEvents == null || loanEvents.isEmpty()) {
                    ArrayList<LoanDetailResponse.LoanRow> loanRows = loanDetailResponse.getLoanRows();
                    // Rows are sorted in place by their natural order, so loanOrder follows that
                    // order from 1: the first sorted row gets 1, the next gets 2.
                    Collections.sort(loanRows);
                    int i = 1;

                    for (LoanDetailResponse.LoanRow loanRow : loanRows) {
                        Event.LoanEventBuilder regularEventBuilder = new Event.LoanEventBuilder();
                        TransactionStatus transactionStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.getPayStatus());
                        // Amount rule: a LOAN_PAID row uses the paid amount, and any other status
                        // uses the unpaid amount plus the penalty; for example, unpaid 500 and
                        // penalty 20 give 520.
                        regularEventBuilder.amount(transactionStatus.equals(TransactionStatus.LOAN_PAID) ? loanRow.getPayedAmount() : loanRow.getUnpaidAmount() + loanRow.getPenaltyAmount())
                                .loanPenalty(loanRow.getPenaltyAmount())
                                .regularEventId(loan.getId())
                                .executeDate(loanRow.getPayDate())
                                .notificationDate(1)
                                .loanType(loan.getLoanType())
                                .transactionStatus(transactionStatus)
                                .title(getString(R.string.loan_title, loan.getLoanNumber()))
                                .loanOrder(i++);

                        Event event = regularEventBuilder.build();
                        // Unpaid installments that are overdue or due within the next 7 days
                        // become READY_TO_EXECUTE; paid ones keep LOAN_PAID.
                        if (event.getExecuteDate() < twoDaysLaterTime && !event.getTransactionStatus().equals(TransactionStatus.LOAN_PAID))
                            event.setTransactionStatus(TransactionStatus.READY_TO_EXECUTE);

                        TransactionRepository.getInstance().saveEvent(event);
                    }
                } else {
                    // Existing events are matched to rows by exact equality of execute date and
                    // pay date; a row with no matching event creates nothing, and an unmatched
                    // event stays as it is. This branch does not apply the READY_TO_EXECUTE rule.
                    for (final Event event : loanEvents) {
                        for (LoanDetailResponse.LoanRow loanRow : loanDetailResponse.getLoanRows()) {
                            if (event.getExecuteDate() == loanRow.getPayDate()) {
                                TransactionStatus transactionStatus = TransactionStatus.getTransactionStatusByLoanStatus(loanRow.getPayStatus());
                                event.setAmount(transactionStatus.equals(TransactionStatus.LOAN_PAID) ? loanRow.getPayedAmount() : loanRow.getUnpaidAmount() + loanRow.getPenaltyAmount());
                                event.setTransactionStatus(transactionStatus);
                                TransactionRepository.getInstance().saveEvent(event);
                            }
                        }
                    }
                }
                // Each detail reply redraws from storage, so with several active loans the list
                // fills in as the replies arrive.
                showLocalLoans();
            }
        });
    }

    /**
     * Called for request code 1145, with the loanNumber field set by the last pay click.
     */
    public final void refreshSelectedLoanDetail(BaseRequest.Builder baseRequest) {
        // Uses showLoadingState, which shows the progress view without the rotating refresh icon
        // that startProgress uses.
        showLoadingState();
        LoanDetailRequest.Builder builder = new LoanDetailRequest.Builder(baseRequest);
        builder.loanNumber(loanNumber)
                .hasDetail(1)
                .length(1000);
        LoanDetailRequest loanDetailRequest = builder.build();
        ApiClient3.getInstance().create(LoanService.class).getLoanDetail(loanDetailRequest).enqueue(new ApiResponseCallback<LoanDetailResponse>(getHostActivity(), "get_loan_detail") {

            @Override
            public void onSuccess(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                if (!isAdded())
                    return;

                hideLoadingState();
                LoanDetailResponse loanDetailResponse = response.body();

                // Stores the fresh detail under the number from the pay click and opens the
                // details page for that loan.
                PreferenceStore.setLoanDetail(loanDetailResponse, loanNumber);
                openLoanDetails(loanNumber);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingState();
            }

            // Every failure path, including an expired session, still opens the payment page for
            // the selected loan with amount 0.
            @Override
            public void onServerError(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                openLoanPayment(loanNumber, 0);
            }

            @Override
            public void onErrorMessage(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response, String message) {
                openLoanPayment(loanNumber, 0);
            }

            @Override
            public void onCallCanceled(Call<LoanDetailResponse> call) {
                openLoanPayment(loanNumber, 0);
            }

            @Override
            public void onBadResponse(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                openLoanPayment(loanNumber, 0);
            }

            @Override
            public void onFailure(Call<LoanDetailResponse> call, Throwable t) {
                openLoanPayment(loanNumber, 0);
            }

            @Override
            public void onSessionExpired(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                openLoanPayment(loanNumber, 0);
            }
        });

    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder baseRequest, long autoProcessEndTime) {
        // Routes by the request code given to authenticate: 1126 and 1146 log in first, 1125
        // fetches the list and 1145 fetches the selected loan's detail; other codes do nothing.
        switch (requestCode) {
            case 1126:
                loginWithCredentials(baseRequest, true);
                break;
            case 1125:
                fetchLoanList(baseRequest);
                break;
            case 1146:
                loginWithCredentials(baseRequest, false);
                break;
            case 1145:
                refreshSelectedLoanDetail(baseRequest);
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long autoProcessEndTime) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long autoProcessEndTime) {
        // An incomplete registration reported by authentication shows the same deposit prompt that
        // guest users get.
        SnackbarHelper.showDepositPromptFor(LoanFragment.this);
    }

    /**
     * Needs loanRecyclerView found and loanItemListener already set; each call replaces the
     * adapter.
     */
    public void setupAdapter() {
        loanAdapter = new LoanAdapter(getFragmentContext(), loanItemListener);
        loanRecyclerView.setAdapter(loanAdapter);
    }

    @Override
    public void startProgress() {
        // Runs only while attached and after the views exist. A disabled refreshButton means a
        // load is already showing, so repeated calls, such as one per fetchLoanDetail, return here
        // without restarting the animation.
        if (!isAdded())
            return;
        if (refreshButton == null)
            return;

        if (!refreshButton.isEnabled()) {
            return;
        }
        disableLayout.setVisibility(View.VISIBLE);
        lastUpdatedTextView.setText(getString(R.string.refreshing));
        refreshButton.setEnabled(false);
        // Spins the refresh icon around its own centre, one full turn per 700 ms, linearly and
        // endlessly until hideLoadingState clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        refreshButton.startAnimation(rotate);
    }

    public void showLoadingState() {
        if (!isAdded())
            return;
        if (refreshButton == null)
            return;
        // Uses the same disabled-button check as startProgress, so whichever runs first owns the
        // loading state until hideLoadingState.
        if (!refreshButton.isEnabled()) {
            return;
        }
        disableLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
    }

    public void hideLoadingState() {
        if (!isAdded())
            return;
        if (refreshButton == null)
            return;
        disableLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        // Restores the last update line, which startProgress replaced with the refreshing text,
        // before re-enabling the button.
        updateLastUpdatedText();
        refreshButton.setEnabled(true);
        // Stops the endless rotation started by startProgress; without this the icon would keep
        // spinning.
        refreshButton.clearAnimation();
    }


}
