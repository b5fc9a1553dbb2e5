/*
 * Shows a tabbed pager with the current-accounts page, plus a register button when registration
 * still needs finishing. Tapping the button builds a RegisterDialog wired to loginListener and
 * shows it after a short delay. Credentials entered in that dialog go to login, which sends a
 * LoginRequest that also carries the stored pin number and cif. On success or partial success the
 * registration status becomes COMPLETE, the credentials are kept in AuthenticationManager and the
 * accounts page reloads. Every response callback dismisses the dialog.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.view.CustomButton;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.NetworkUtils;
import unnamed.PreferenceStore2;
import unnamed.SnackUtil;
import unnamed.AuthenticationManager;
import unnamed.AppLockManager;
import unnamed.SettingManager;
import unnamed.RefreshCompleteListener;
import unnamed.ApiCallback3;
import unnamed.ApiClient;
import unnamed.ApiService;
import com.lannedor.mbank.view.dialogs.RegisterDialog;
import unnamed.ViewPagerAdapter;
import com.lannedor.mbank.interfaces.RegisterViewListener;

/**
 * Show account list.
 */

public class AccountAndContactFragment extends AppPageFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CustomButton registerButton;
    /**
     * A new one is created on each register tap, so it stays null until the first tap;
     * onViewCreated checks that as part of its visibility test.
     */
    private RegisterDialog progressDialog;
    /**
     * Assigned in setupViewPager, which refreshAccounts depends on to reload the list after a
     * login.
     */
    private AccountManagementFragment accountManagementFragment;

    private RefreshCompleteListener refreshListener;
    private RegisterViewListener loginListener;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_account_and_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViewPager();

        // The button is shown in two cases: status WAIT_FOR_USERNAME whatever the login state, or
        // status VERIFIED while AppLockManager reports no login and no dialog exists yet. For
        // example, VERIFIED with a logged-in user matches neither case, so the visibility is left
        // unchanged here.
        if (SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.WAIT_FOR_USERNAME) || ((SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.VERIFIED) && !AppLockManager.getInstance().isLoggedIn() && progressDialog == null)))
            registerButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        if (getArguments() == null) return;
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        registerButton = (CustomButton) findViewById(R.id.buttonRegister);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // A no-op listener that setupViewPager hands to the accounts page.
        refreshListener = () -> doNothing();

        loginListener = new RegisterViewListener() {
            @Override
            public void onLoginClicked(String username, String password) {
                login(username, password);
            }

            @Override
            public void onCancel() {
                // Cancelling only logs and closes the dialog; no request is sent.
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("register_view_listener_on_cancel", "account_contact", null));
                progressDialog.dismiss();
            }
        };

        registerButton.setOnClickListener(this::onCompleteClick);
    }

    private void onCompleteClick(View view) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("complete_register", "account_contact", "login_mode"));
        // The listener is attached before the dialog is shown, so credentials typed into it reach
        // login through loginListener.
        progressDialog = new RegisterDialog(getActivity(), R.layout.dialog_progress_loading, true);
        progressDialog.setRegisterViewListener(loginListener);
        // The Handler is built on the clicking thread, which is the UI thread, so the show runs
        // there 750 ms later.
        new Handler().postDelayed(this::showProgressDialog, 750L);
    }

    private void showProgressDialog() {
        // Skips show when the dialog is already visible by the time the delayed call runs.
        if (progressDialog.isShowing())
            return;

        progressDialog.show();
    }

    public void refreshAccounts() {
        accountManagementFragment.refresh();
    }

    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        accountManagementFragment = new AccountManagementFragment();
        accountManagementFragment.setRefreshListener(refreshListener);
        ContactFragment contactFragment = new ContactFragment();

        // Only the accounts page is added; its tab title comes from the current_accounts string.
        adapter.addFragment(accountManagementFragment, getString(R.string.current_accounts));

        viewPager.setAdapter(adapter);
        // The tabs are created from the adapter's titles here, so applyTabFonts must run
        // afterwards to find their text views.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(1);
        applyTabFonts();
    }

    private void applyTabFonts() {
        // Treats the first child as the container of tab views, as the casts require, then gives
        // the NORMAL typeface to every TextView directly inside each tab; other child views keep
        // their own styling.
        ViewGroup vg1 = (ViewGroup) tabLayout.getChildAt(0);
        for (int i1 = 0, j1 = vg1.getChildCount(); i1 < j1; i1++) {
            ViewGroup vgTabCustom = (ViewGroup) vg1.getChildAt(i1);
            for (int i2 = 0, j2 = vgTabCustom.getChildCount(); i2 < j2; i2++) {
                View tabViewChild = vgTabCustom.getChildAt(i2);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
                }
            }
        }
    }

    private static void doNothing() {

    }

    private void login(String username, String password) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("send_login_request", "account_contact", null));
        // With no network it returns before startProgress and without sending a request, and the
        // dialog stays open.
        if (!NetworkUtils.isNetworkAvailable(getActivity(), contentView))
            return;

        startProgress();

        LoginRequest.Builder requestBuilder = new LoginRequest.Builder();

        // The typed credentials are joined with the pin number from SettingManager and the cif
        // from AuthenticationManager.
        requestBuilder.username(username)
                .password(password)
                .mobileNumber(SettingManager.getInstance().getPinNumber())
                .cif(AuthenticationManager.getInstance().getCif());

        final LoginRequest loginRequest = requestBuilder.build();
        // Every outcome dismisses progressDialog. Only success and partial success mark
        // registration COMPLETE and store the credentials in AuthenticationManager.
        ApiClient.getInstance().createService(ApiService.class).login(loginRequest).enqueue(new ApiCallback3<LoginResponse>(getBaseActivity(), "login") {
            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                logEvent(new CustomEvent.LoginEvent("account_contact"));
                final LoginResponse loginResponse = response.body();
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
                PreferenceStore2.putString("U_N_K", loginResponse.getName());
                AuthenticationManager.getInstance().setUsername(username);
                AuthenticationManager.getInstance().setPassword(password);
                refreshAccounts();
                // INVISIBLE hides the button but keeps its layout space. The partial-success path
                // leaves the button alone and shows no greeting.
                registerButton.setVisibility(View.INVISIBLE);
                progressDialog.dismiss();
                SnackUtil.showSnack(getContext(), getView(), Snackbar.LENGTH_LONG, SnackType.INFO, getResources().getString(R.string.hi_dear_user));
            }

            @Override
            public void onSessionExpired(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressDialog.dismiss();
                // No credentials are stored; the session is reset and the session-expired snack is
                // shown over contentView.
                AuthenticationManager.getInstance().resetSession();
                SnackUtil.showSessionExpired(getActivity(), contentView);
            }

            // Failure, error, connection failure and timeout only close the dialog, so the
            // registration status and stored credentials stay unchanged.
            @Override
            public void onFailure(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressDialog.dismiss();
            }

            @Override
            public void onPartialSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                final LoginResponse loginResponse = response.body();
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
                // Here the body may be null, so the name is saved only if it is present; the
                // status and credentials are saved in either case.
                if (loginResponse != null)
                    PreferenceStore2.putString("U_N_K", loginResponse.getName());
                AuthenticationManager.getInstance().setUsername(username);
                AuthenticationManager.getInstance().setPassword(password);
                refreshAccounts();
                progressDialog.dismiss();
            }

            @Override
            public void onError(Call<LoginResponse> call, Response<LoginResponse> response, String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onConnectionFailure(Call<LoginResponse> call, Throwable t) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeout(Call<LoginResponse> call) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return 1004;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.my_account);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // Back presses are never consumed by this page.
        return false;
    }
}
