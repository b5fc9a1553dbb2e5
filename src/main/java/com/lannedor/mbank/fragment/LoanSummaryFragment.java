/*
 * Shows one loan, taken from the "loan_number" and "loan_end_date_key" arguments, in a list with
 * an empty-view fallback, and opens the loan page after requesting fresh loan detail. A check or
 * click in the adapter sets openLoanPageAfterLoad and calls requestAuthentication, which asks
 * AuthenticationManager for credentials under code 1145 when logged in and 1146 otherwise.
 * onAuthenticationComplete sends 1146 to performLogin, whose success restarts authentication as
 * 1145, and sends 1145 to loadLoanDetail. While the flag is set, every outcome of the detail call
 * opens page 1025, with an amount of 0 on each non-success path, and both navigation helpers clear
 * the flag first.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.LoanDetailRequest;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.LoanListener;
import unnamed.LoanModel;
import com.lannedor.mbank.network.service.LoanService;
import unnamed.LoanSummaryAdapter;
import unnamed.ApiService;
import unnamed.NetworkUtils;
import unnamed.SettingManager;
import unnamed.AppLockManager;
import unnamed.SnackUtil;

public class LoanSummaryFragment extends AppPageFragment implements AuthenticationListener {

    private LoanSummaryAdapter adapter;
    private CustomRecycleView recyclerView;
    private CustomTextView emptyView;
    /**
     * Built in setupListeners and handed to each new adapter in onDataError, so the adapter gets
     * whatever this holds at that moment, which is null until setupListeners has run.
     */
    private LoanListener listener;
    /**
     * Set by both listener callbacks before authentication and cleared by both navigation helpers;
     * each callback of the detail request opens the loan page only while it is true.
     */
    private boolean openLoanPageAfterLoad = false;
    /**
     * Created eagerly so readArguments can fill it and onDataError can pass it to the adapter even
     * when no arguments were supplied.
     */
    private LoanModel loan = new LoanModel();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_loan_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onDataLoaded();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        if (getArguments() != null) {
            // Missing keys fall back to an empty loan number and an end date of 0.
            loan.setLoanNumber(getArguments().getString("loan_number", ""));
            loan.setEndDate(getArguments().getLong("loan_end_date_key", 0));
            // The detail found for this number decides, in onDataError, whether the empty view is
            // shown.
            loan.setLoanDetail(getLoanDetail(loan.getLoanNumber()));
        }
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) findViewById(R.id.lecycleview_allloan);
        emptyView = (CustomTextView) findViewById(R.id.recyclerview_emptyview);
    }


    @Override
    public CharSequence getFooterText() {
        return "";
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        listener = new LoanListener() {
            @Override
            public void onItemCheckedChanged(int loanIndex, boolean isChecked) {
                // Unchecking an item starts nothing; only a check leads to authentication.
                if (!isChecked) {
                    return;
                }
                openLoanPageAfterLoad = true;
                requestAuthentication();
            }

            @Override
            public void onItemClicked() {
                openLoanPageAfterLoad = true;
                requestAuthentication();
            }
        };
    }

    @Override
    protected void onDataLoaded() {
        // Layout manager, empty view and a null item animator are set before onDataError attaches
        // the adapter, and the null animator makes adapter refreshes redraw rows without change
        // animations.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setItemAnimator(null);
        // Empty-view choice and adapter creation are shared with onDataError, so a normal load and
        // an error build the same adapter.
        onDataError();
    }

    @Override
    protected void onDataError() {
        // Only a null detail shows the empty view; any non-null detail hides it.
        if (loan.getLoanDetail() == null)
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        else {
            recyclerView.setEmptyViewVisibility(View.GONE);
        }
        // A fresh adapter is built on every call rather than reused, so it takes the current loan
        // and listener at that moment.
        adapter = new LoanSummaryAdapter(getContext(), loan, listener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        // Depends on onDataError having run first, since it reuses that adapter and only swaps in
        // the loan before refreshing.
        recyclerView.setEmptyViewVisibility(View.GONE);
        adapter.setLoan(loan);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return 1045;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.all_receptions_of_loan_report);
    }

    public void requestAuthentication() {
        // With no network nothing happens and openLoanPageAfterLoad stays set, so a later
        // successful detail load still navigates.
        if (!NetworkUtils.isNetworkAvailable(getActivity(),contentView))
            return;
        // 1145 loads the loan detail directly, 1146 logs in first
        if(AppLockManager.getInstance().isLoggedIn())
            AuthenticationManager.getInstance().generalAuthentication(this, 1145, true);
        else
            AuthenticationManager.getInstance().generalAuthentication(this, 1146, true);

    }

    /**
     * Empty: an incomplete-card result shows nothing and leaves openLoanPageAfterLoad set.
     */
    @Override
    public void onCardInformationNotComplete(int requestCode, long amount) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long amount, AppPageFragment fragment) {
        SnackUtil.showError(this);
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder auth, long amount) {
        // Request codes other than 1145 and 1146 fall through with no action.
        switch (requestCode) {
            case 1146:
                performLogin(auth);
                break;
            case 1145:
                loadLoanDetail(auth);
                break;
        }
    }

    /**
     * Logs in with the username and password from the authentication builder plus the stored pin
     * number and CIF; nothing from the login response is kept, and success only restarts
     * authentication as 1145 so the flow continues into loadLoanDetail.
     */
    private void performLogin(BaseRequest.Builder auth) {
        startProgress();
        LoginRequest.Builder builderLogin = new LoginRequest.Builder();
        builderLogin.username(auth.getUsername())
                .password(auth.getPassword())
                .mobileNumber(SettingManager.getInstance().getPinNumber())
                .cif(AuthenticationManager.getInstance().getCif());

        LoginRequest loginRequest = builderLogin.build();
        ApiClient.getInstance().getService(ApiService.class).login(loginRequest).enqueue(new ApiCallback3<LoginResponse>(getBaseActivity(), "login") {
            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                AuthenticationManager.getInstance().generalAuthentication(LoanSummaryFragment.this, 1145, true);
            }
        });
    }

    private void loadLoanDetail(BaseRequest.Builder auth) {
        startProgress();
        // The builder starts from the authentication result, then asks for this loan's detail with
        // hasDetail 1 and a length of 1000.
        LoanDetailRequest.Builder builderDetail = new LoanDetailRequest.Builder(auth);
        builderDetail
                .loanNumber(loan.getLoanNumber())
                .hasDetail(1)
                .length(1000);
        LoanDetailRequest loanDetailRequest = builderDetail.build();

        ApiClient.getInstance().getService(LoanService.class).getLoanDetail(loanDetailRequest).enqueue(new ApiCallback3<LoanDetailResponse>(getBaseActivity(), "get_loan_detail") {
            @Override
            public void onSuccess(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                LoanDetailResponse loanDetailResponse = response.body();
                setLoanDetail(loanDetailResponse, loan.getLoanNumber());
                // Success opens the loan page with no amount, while each failure path below passes
                // an amount of 0.
                if (openLoanPageAfterLoad) goToLoanPage(loan.getLoanNumber());
            }

            @Override
            public void onError(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response, String errorCode) {
                // Error, password-change, transport failure, cancel, server error and failure
                // response all take this same route to the loan page.
                if (openLoanPageAfterLoad) goToLoanPageWithAmount(loan.getLoanNumber(),0);
            }

            @Override
            public void onPasswordChangeRequired(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                if (openLoanPageAfterLoad) goToLoanPageWithAmount(loan.getLoanNumber(),0);
            }

            @Override
            public void onFailure(Call<LoanDetailResponse> call, Throwable t) {
                if (openLoanPageAfterLoad) goToLoanPageWithAmount(loan.getLoanNumber(),0);
            }

            @Override
            public void onCancel(Call<LoanDetailResponse> call) {
                if (openLoanPageAfterLoad) goToLoanPageWithAmount(loan.getLoanNumber(),0);
            }

            @Override
            public void onServerError(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                if (openLoanPageAfterLoad) goToLoanPageWithAmount(loan.getLoanNumber(),0);
            }

            @Override
            public void onFailureResponse(Call<LoanDetailResponse> call, Response<LoanDetailResponse> response) {
                if (openLoanPageAfterLoad) goToLoanPageWithAmount(loan.getLoanNumber(),0);
            }
        });
    }
    
    /**
     * Clearing the flag before opening page 1025 means a later callback for the same request finds
     * it false and does not navigate again.
     */
    private void goToLoanPage(String loanNumber) {
        openLoanPageAfterLoad = false;
        Bundle bundle = new Bundle();
        bundle.putString("loan_number", loanNumber);
        presenterHolder.openFragment(1025,bundle);
    }

    /**
     * Like goToLoanPage but also stores the amount under "amount_amount"; every caller here passes
     * 0.
     */
    private void goToLoanPageWithAmount(String loanNumber,long amount) {
        openLoanPageAfterLoad = false;
        Bundle bundle = new Bundle();
        bundle.putString("loan_number", loanNumber);
        bundle.putLong("amount_amount", amount);
        presenterHolder.openFragment(1025, bundle);
    }
}
