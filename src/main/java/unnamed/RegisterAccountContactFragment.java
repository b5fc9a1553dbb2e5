/*
 * Screen that lets a user with pending registration finish it by logging in, and shows their
 * accounts in a tab. setupListeners builds the dialog listener and the button handler.
 * onViewCreated builds the pager and decides whether the complete button shows and with which
 * label. In login mode, pressing the button creates a register dialog whose login click sends the
 * login request. Each overridden callback of that request dismisses the dialog, and the success
 * paths also mark registration complete, store the credentials and reload the tab's accounts.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.Gender;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.interfaces.RegisterViewListener;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.dialogs.RegisterDialog;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterAccountContactFragment extends BaseFragment {

    public ViewPager viewPager;
    /**
     * Created anew on each complete click in login mode and null before that, which onViewCreated
     * checks. The login callbacks dismiss it, so login needs a dialog to exist first.
     */
    public RegisterDialog registerDialog;
    public TabLayout tabLayout;
    public CustomButton completeButton;
    /**
     * Set in setupListeners and passed to the tab fragment in setupViewPager; if setupListeners
     * has not run by then, the fragment receives null.
     */
    public AccountListListener completeAction;
    /**
     * The pager's only tab, created in setupViewPager. navigateToHome and the password request
     * both go through it, so they need the pager built first.
     */
    public CardManagementFragment myselfFragment;
    public RegisterViewListener registerListener;

    @Override
    public int getScreenId() {
        return 1004;
    }


    /**
     * The delayed post can fire while this dialog is already visible; this check keeps it from
     * being shown twice.
     */
    private void showRegisterDialog() {
        if (registerDialog.isShowing()) {
            return;
        }
        registerDialog.show();
    }

    /**
     * Branches on whether deposit opening is enabled, logging a different event label for each
     * mode.
     */
    private void onCompleteClick(View view) {
        if (UserSessionHelper.isOpenDepositEnabled()) {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("complete_register", "account_contact", "open_deposit"));
            UserSessionHelper.openSession(transactionHelper);
            throw null;
        } else {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("complete_register", "account_contact", "login_mode"));
            // The listener is attached before the dialog is shown, so its login clicks reach
            // login.
            registerDialog = new RegisterDialog(getBaseActivity(), R.layout.register_view, true);
            registerDialog.setRegisterViewListener(registerListener);
            // Posted through a handler on the calling thread's looper and shown 750 ms after the
            // click.
            new Handler().postDelayed(() -> {
                showRegisterDialog();
            }, 750);
        }
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return getString(R.string.people_with_hint);
    }

    @Nullable
    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    /**
     * myselfFragment is null until setupViewPager runs, and calling this before then would fail.
     */
    public void navigateToHome() {
        myselfFragment.reloadAccounts();
    }


    /**
     * Sends the entered username and password together with the stored pin number and cif.
     */
    public final void login(String username, String password) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("send_login_request", "account_contact", null));
        // With no network this returns before progress starts, and nothing else changes.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity(), rootView)) return;
        startProgress();
        LoginRequest.Builder builder = new LoginRequest.Builder();
        builder.username(username).password(password).mobileNumber(SettingManager.getInstance().getPinNumber()).cif(AuthenticationManager.getInstance().getCif());
        LoginRequest request = builder.build();
        ApiClient3.getInstance().createService(ApiService.class).login(request).enqueue(new ApiCallback3<LoginResponse>(getHostActivity(), "login") {
            @Override
            public void onPartialSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A partial success still marks registration complete. It stores only the returned
                // name under a preference key, and only when a body exists. It skips
                // saveLoginResponse, the button hiding and the snackbar that a full success
                // performs.
                LoginResponse loginResponse = response.body();
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
                if (loginResponse != null) {
                    PreferenceStore2.putString("U_N_K", loginResponse.getName());
                }
                AuthenticationManager.getInstance().setUsername(username);
                AuthenticationManager.getInstance().setPassword(password);
                navigateToHome();
                registerDialog.dismiss();
            }

            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A full success also hides the complete button and stores the name and gender
                // through saveLoginResponse, which ignores a null body.
                logEcommerceEvent(new LoginEvent("account_contact"));
                LoginResponse loginResponse = response.body();
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
                saveLoginResponse(loginResponse);
                AuthenticationManager.getInstance().setUsername(username);
                AuthenticationManager.getInstance().setPassword(password);
                navigateToHome();
                completeButton.setVisibility(View.INVISIBLE);
                registerDialog.dismiss();
                SnackbarHelper.showSnackbar(baseContext, getView(), 0, SnackType.INFO, getResources().getString(R.string.register_complete_successfully));
            }

            @Override
            public void onError(Call<LoginResponse> call, Response<LoginResponse> response, String errorMessage) {
                registerDialog.dismiss();
            }

            @Override
            public void onRequestCancelled(Call<LoginResponse> call) {
                registerDialog.dismiss();
            }

            @Override
            public void onAuthenticationFailed(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Unlike the other failure paths, wrong credentials also clear the stored
                // credentials and show a dedicated message.
                registerDialog.dismiss();
                AuthenticationManager.getInstance().clearCredentials();
                SnackbarHelper.showIncorrectCredentials(getBaseActivity(), rootView);
            }

            @Override
            public void onServerError(Call<LoginResponse> call, Response<LoginResponse> response) {
                registerDialog.dismiss();
            }

            @Override
            public void onNetworkFailure(Call<LoginResponse> call, Throwable t) {
                registerDialog.dismiss();
            }
        });
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // A no-op listener that setupViewPager hands to the tab fragment.
        completeAction = () -> {
        };
        // Connects the dialog to this screen. A login click runs login, a cancel logs an event and
        // dismisses the dialog, and a password request is forwarded to the tab fragment.
        registerListener = new RegisterViewListener() {
            @Override
            public void onLoginClicked(String username, String password) {
                login(username, password);
            }

            @Override
            public void onCancel() {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("register_view_listener_on_cancel", "account_contact", null));
                registerDialog.dismiss();
            }

            @Override
            public void onPasswordRequested() {
                myselfFragment.openEnterPassword();
            }
        };
        // completeButton must already be bound by bindViews, or this call fails.
        completeButton.setOnClickListener((v) -> {
            this.onCompleteClick(v);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // more than seven days since the stored time
        if (System.currentTimeMillis() - PreferenceStore.getLastUpdateTime() > 604800000 && SettingManager.getInstance().isRegistrationComplete()) {

            // This is posted rather than called directly. myselfFragment is only created in
            // setupViewPager during onViewCreated, which runs after onCreate, so a direct call
            // here would find it null.
            new Handler().postDelayed((Runnable) this::navigateToHome, 500);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_and_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager();
        // The button is shown in two cases: the status is waiting for a username, or it is
        // verified while no transaction is busy and no dialog has been made yet. In any other case
        // its visibility is left as the layout sets it.
        if (SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.WAIT_FOR_USERNAME) ||
                ((SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.VERIFIED) &&
                !transactionHelper.isBusy()) && registerDialog == null)) {
            completeButton.setVisibility(View.VISIBLE);
            if (UserSessionHelper.isOpenDepositEnabled()) {
                completeButton.setText(R.string.open_online_deposit);
                if (baseContext != null) {
                    UserSessionHelper.startSession(baseContext);
                    throw null;
                }
            } else if (AccountNavigator.isRegistrationDisabled()) {
                // Disabled registration hides the button entirely, overriding the VISIBLE just
                // set.
                completeButton.setVisibility(View.GONE);
            } else {
                // In the default login mode the label asks the user to complete registration.
                completeButton.setText(R.string.complete_registration);
            }
        }
    }

    public final void setupViewPager() {

        TabPagerAdapter mTabsAdapter = new TabPagerAdapter(getChildFragmentManager());
        myselfFragment = new CardManagementFragment();
        // completeAction is read here, so setupListeners must assign it before this runs.
        myselfFragment.setAccountListListener(completeAction);
        mTabsAdapter.addFragment(myselfFragment, getString(R.string.myself));
        viewPager.setAdapter(mTabsAdapter);
        // Tabs take their titles from the adapter, here the single "myself" title.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem((1));
        // Runs after setupWithViewPager, because the tab views it styles only exist once the tabs
        // are created.
        setTabFonts();
    }

    @Override
    public void bindViews() {
        viewPager = findView(R.id.account_contact_view_pager);
        tabLayout = findView(R.id.account_contact_tabs);
        completeButton = findView(R.id.complete_registration_button);
    }

    /**
     * Walks two levels of the TabLayout's child views: the tab strip that is its first child, then
     * each tab's children. It applies the normal typeface to every TextView it finds and relies on
     * that internal view layout.
     */
    public final void setTabFonts() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
                }
            }
        }
    }

    public static void saveLoginResponse(@Nullable LoginResponse loginResponse) {
        // A null body leaves both the stored name and the gender untouched.
        if (loginResponse == null) return;
        SettingManager.getInstance().setUsername(loginResponse.getName());
        Gender gender = null;
        try {
            // valueOf only accepts an exact constant name. A null or unmatched string throws, the
            // exception is swallowed, and the stored gender stays unchanged.
            gender = Gender.valueOf(loginResponse.getGender());
        } catch (Exception e) {
        }
        if (gender != null) SettingManager.getInstance().setGender(gender);
    }

}
