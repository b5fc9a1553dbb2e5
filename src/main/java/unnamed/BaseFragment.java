package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AbstractActivity;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.sina.R;

/**
 * Base of the pages that the router (BaseActivity.openScreen) shows in R.id.fragmentView. Once the
 * view exists it binds views, reads arguments, sets listeners and then calls onReady, in that
 * order. Each step is a chain of hooks under several names (bindViews, findViews, initViews,
 * setupViews; ...): the default of each hook calls the next, so a page overrides the one name it
 * uses. On resume the page's id, title and subtitle go to the host's action bar.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The page's view, set in onViewCreated before any hook runs.
     */
    public View rootView;
    /**
     * The host's router under the names the pages use; all are the host activity, set on attach.
     */
    public ParentCallback navigator;
    public ParentCallback fragmentNavigator;
    public ParentCallback screenNavigator;
    public ParentCallback fragmentCommand;
    public ParentCallback globalEventListener;
    public ParentCallback resultHandler;
    public BaseActivity transactionHelper;
    public ParentCallback router;
    public ActionListener resultBus;
    /**
     * The host activity under the names the pages use, set on attach.
     */
    public BaseActivity activity;
    public BaseActivity baseActivity;
    public BaseActivity hostActivity;
    public BaseActivity requestActivity;
    public AbstractActivity abstractActivity;
    public MainActivity mainActivity;
    public Context context;
    public Context contextFragment;
    public Context activityContext;
    public Context appContext;
    public Context hostContext;
    public Context baseContext;
    public Context detailDialog;
    /**
     * The page's view under the names the pages use, set with rootView.
     */
    public View mainView;
    public View fragmentView;
    public View hostView;
    public View anchorView;
    public View fragmentRootView;
    public View snackbarView;
    public View snackbarParent;
    private AppCompatDialog connectionDialog;
    private boolean backEnabled = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            transactionHelper = (BaseActivity) context;
            navigator = fragmentNavigator = screenNavigator = fragmentCommand = globalEventListener = resultHandler = transactionHelper;
            router = resultBus = transactionHelper;
            activity = baseActivity = hostActivity = requestActivity = transactionHelper;
            abstractActivity = transactionHelper;
        }
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
        this.context = contextFragment = activityContext = hostContext = baseContext = detailDialog = context;
        appContext = context.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (connectionDialog != null) {
            connectionDialog.dismiss();
            connectionDialog = null;
        }
        activity = baseActivity = hostActivity = requestActivity = transactionHelper = null;
        abstractActivity = mainActivity = null;
        context = contextFragment = activityContext = hostContext = baseContext = detailDialog = null;
    }

    /**
     * A page's set-up from its arguments, once its views are bound (LoanPaymentFragment and
     * EmailStatementFragment fill their fields here).
     */
    public void onCreate() {
    }

    /**
     * The page's MVI presenter, made once by createPresenter; null for a page without one. It is
     * bound to the page from onStart to onStop and destroyed with the page, as mosby binds its
     * fragments.
     */
    private MviPresenter presenter;

    public MviPresenter createPresenter() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.attachView((MvpView) this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = mainView = fragmentView = hostView = anchorView = fragmentRootView = snackbarView = snackbarParent = view;
        bindViews();
        onCreate();
        readArguments();
        setupListeners();
        onReady();
    }

    public void bindViews() {
        findViews();
    }

    public void findViews() {
        initViews();
    }

    public void initViews() {
        setupViews();
    }

    public void setupViews() {
        initialize();
    }

    public void readArguments() {
        loadArguments();
    }

    public void loadArguments() {
        onInitArguments();
    }

    public void onInitArguments() {
    }

    public void setupListeners() {
        setListeners();
    }

    public void setListeners() {
        bindListeners();
    }

    public void bindListeners() {
        initListeners();
    }

    public void initListeners() {
        setupClickListeners();
    }

    public void setupClickListeners() {
        bindClickListeners();
    }

    public void bindClickListeners() {
        setClickListeners();
    }

    public void setClickListeners() {
    }

    public void onReady() {
        onPageReady();
    }

    public void onPageReady() {
        initData();
    }

    public void initialize() {
    }

    public void initData() {
        initWebViewClient();
    }

    public void initWebViewClient() {
    }

    public void onConfigured() {
    }

    /**
     * onViewCreated has already bound the views and set the listeners; a page that calls this
     * after super.onViewCreated has nothing more to set up.
     */
    public void initFragment() {
    }

    // Hooks that pages call on themselves.

    public void init() {
    }

    public void setupRecyclerView() {
    }

    public void setupRecycler() {
    }

    public void initRecyclerView() {
    }

    public void populateLayout() {
    }

    public void updateContent() {
    }

    public void showContent() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated();
    }

    public void onActivityCreated() {
    }

    /**
     * Set once by setupChargeOptions; later resumes then leave the toolbar as the previous page set it.
     */
    private boolean resumeSuppressed;

    public void setupChargeOptions() {
        this.resumeSuppressed = true;
    }

    /**
     * The charge pages' hooks, twins of AppPageFragment's onPrimaryAction and onSecondaryAction;
     * this class has no charge dialog that calls them. The pages name them differently; each
     * default calls the other name, so a page overrides whichever it uses.
     */
    public void dialEmergencyCharge() {
        dialUssdCharge();
    }

    public void dialUssdCharge() {
    }

    public void chargeByUssd() {
        onUssdModeSelected();
    }

    public void onUssdModeSelected() {
    }

    /**
     * The USSD code paired with the amount in the operator's charge table (by index, the first
     * equal amount wins), as AppPageFragment.findOperatorCode; 0 when there is none or the lookup
     * fails.
     */
    public int getUssdCode(String type, long amount) {
        try {
            ChargeConfig chargeConfig = PreferenceStore.getChargeConfig();
            if (chargeConfig == null || chargeConfig.getOperatorConfig() == null) {
                return 0;
            }
            OperatorConfig operatorConfig = chargeConfig.getOperatorConfig();
            OperatorConfig.OperatorCodes codes;
            switch (type) {
                case "hamrah_aval":
                    codes = operatorConfig.getHamrahAval();
                    break;
                case "irancell":
                    codes = operatorConfig.getIrancell();
                    break;
                case "rightel":
                    codes = operatorConfig.getRightel();
                    break;
                default:
                    return 0;
            }
            for (int i = 0; i < codes.getAmounts().size(); i++) {
                if (codes.getAmounts().get(i) == amount) {
                    return codes.getCodes().get(i);
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Fills the charge config's dial template and opens the dialer with it, as
     * AppPageFragment.dialChargeCode.
     */
    public void chargeUssd(boolean isHotCharge, int chargeAmount, String mobileNum) {
        ChargeConfig chargeConfig = PreferenceStore.getChargeConfig();
        String dialCode = chargeConfig != null ? chargeConfig.getDialTemplate() : null;
        if (dialCode != null) {
            int amount = isHotCharge ? chargeConfig.getChargeTypes().getHotChargeType()
                    : chargeConfig.getChargeTypes().getNormalChargeType();
            dialCode = dialCode.trim()
                    .replace("[chargeTypeNum]", String.valueOf(amount))
                    .trim()
                    .replace("[mobileNum]", String.valueOf(mobileNum))
                    .trim()
                    .replace("[amount]", String.valueOf(chargeAmount));
            // A bare "#" would start the URI fragment and cut the code off.
            dialCode = dialCode.replace("#", android.net.Uri.encode("#"));
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tel:" + dialCode)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity host = getBaseActivity();
        if (host != null && !resumeSuppressed) {
            host.resetActionBar(getFragmentId());
            host.setActionBarTitle(getTitle());
            host.setSubTitle(getSubtitle());
            if (getToolbarColor() != 0) {
                host.setActionBarColor(getToolbarColor());
            }
        }
    }

    /**
     * The screen id of this page (the router's id); 0 when the page has none.
     */
    public int getFragmentId() {
        return getPageId();
    }

    public int getPageId() {
        return getScreenId();
    }

    public int getScreenId() {
        return getContentType();
    }

    public int getContentType() {
        return getPageType();
    }

    public int getPageType() {
        return 0;
    }

    /**
     * The action bar colour of this page; 0 keeps the host's.
     */
    public int getToolbarColor() {
        return 0;
    }

    public int getMenuResId() {
        return 0;
    }

    public CharSequence getTitle() {
        return getToolbarTitle();
    }

    public CharSequence getFragmentTitle() {
        return getTitle();
    }

    public CharSequence getToolbarTitle() {
        return getPageTitle();
    }

    public CharSequence getPageTitle() {
        return getTitleText();
    }

    public CharSequence getTitleText() {
        return null;
    }

    public CharSequence getSubtitle() {
        return getSubtitleText();
    }

    public CharSequence getSubtitleText() {
        return getPageSubtitle();
    }

    public CharSequence getPageSubtitle() {
        return getToolbarSubtitle();
    }

    public CharSequence getToolbarSubtitle() {
        return null;
    }

    public CharSequence getReviewLabel() {
        return null;
    }

    /**
     * Called by the host on back; true when the page handled it.
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return isBackHandled();
    }

    public boolean isBackHandled() {
        return onBackPressed2();
    }

    public boolean onBackPressed2() {
        return false;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * An action-bar item of the host was tapped (AbstractActivity.onActionItemSelected).
     */
    public void onActionItemSelected(int actionId) {
    }

    public void refresh() {
        refreshList();
    }

    public void refreshList() {
    }

    /**
     * Valid only after onViewCreated; before that rootView is null.
     */
    public <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public BaseActivity getHostActivity() {
        return getBaseActivity();
    }

    public BaseActivity getParentActivity() {
        return getBaseActivity();
    }

    public BaseActivity currentActivity() {
        return getBaseActivity();
    }

    public BaseActivity hostActivity() {
        return getBaseActivity();
    }

    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * The activity that network callbacks (ApiCallback3) report to.
     */
    public AbstractActivity getCallbackOwner() {
        return getBaseActivity();
    }

    public AbstractActivity getRequestHost() {
        return getBaseActivity();
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public Context getBaseContext() {
        return getActivity();
    }

    public Context getFragmentContext() {
        return getActivity();
    }

    public Context getActivityContext() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Context getCallbackContext() {
        return getActivity();
    }

    public Resources getAppResources() {
        return getResources();
    }

    public Resources appResources() {
        return getResources();
    }

    // Progress: the host's progress dialog.

    public void startProgress() {
        BaseActivity host = getBaseActivity();
        if (host != null) host.showProgressDialog();
    }

    public void showLoading() {
        startProgress();
    }

    public void showProgressDialog() {
        startProgress();
    }

    public void stopProgress() {
        BaseActivity host = getBaseActivity();
        if (host != null) host.hideLoading();
    }

    public void hideLoading() {
        stopProgress();
    }

    public void hideProgress() {
        stopProgress();
    }

    public void hideProgressView() {
        stopProgress();
    }

    public void finishProgress() {
        stopProgress();
    }

    // Navigation: pages pushed on the host's back stack.

    public void openFragment(Fragment fragment) {
        getBaseActivity().showFragment(fragment);
    }

    /**
     * With popBack the two entries on top of the back stack are popped first
     * (BaseActivity.showFragmentPopping).
     */
    public void openFragment(Fragment fragment, boolean popBack) {
        getBaseActivity().showFragmentPopping(fragment, popBack);
    }

    public void replaceFragment(Fragment fragment, boolean popBack) {
        openFragment(fragment, popBack);
    }

    public void showFragment(Fragment fragment) {
        openFragment(fragment);
    }

    public void navigateTo(Fragment fragment) {
        openFragment(fragment);
    }

    public void insertFragment(Fragment fragment) {
        openFragment(fragment);
    }

    public void addFragment(Fragment fragment) {
        openFragment(fragment);
    }

    public void openScreen(Fragment fragment) {
        openFragment(fragment);
    }

    public void goBack() {
        getBaseActivity().goBack();
    }

    public void finishFragment() {
        goBack();
    }

    /**
     * Hides the soft keyboard of the host window.
     */
    public void hideKeyboard() {
        Activity current = getActivity();
        if (current == null || current.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(current.getCurrentFocus().getWindowToken(), 0);
    }

    // Messages.

    /**
     * Logged through the host (AbstractActivity.logEvent), which drops events below the level limit.
     */
    public void logEvent(CustomEvent.EventLoggingLevel level, AnalyticsEvent event) {
        BaseActivity host = getBaseActivity();
        if (host != null) host.logEvent(level, event);
    }

    public void logCustomEvent(CustomEvent.EventLoggingLevel level, AnalyticsEvent event) {
        logEvent(level, event);
    }

    public void sendEvent(CustomEvent.EventLoggingLevel level, AnalyticsEvent event) {
        logEvent(level, event);
    }

    public void cusEvenLog(CustomEvent.EventLoggingLevel level, AnalyticsEvent event) {
        logEvent(level, event);
    }

    /**
     * A purchase or add-to-cart event, sent to the analytics tracker without a level check.
     */
    public void logEcommerceEvent(Object event) {
        MBankApplication.getAppComponent().getAnalyticsTracker().logEvent(event);
    }

    public void trackEcommerceEvent(Object event) {
        logEcommerceEvent(event);
    }

    public void showSnackbar(Context context, View parent, int length, SnackType type, String message) {
        SnackbarHelper.showSnackbar(context, parent, length, type, message);
    }

    /**
     * A wait dialog with a count-down (BaseActivity.showTimerDialog); its button cancels.
     */
    public void showWaitDialog(String title, String desc, String btnText, long time, CancelListener cancelListener) {
        getBaseActivity().showTimerDialog(title, desc, btnText, time, cancelListener);
    }

    public void showWaitingDialog(String title, String desc, String btnText, long time, CancelListener cancelListener) {
        showWaitDialog(title, desc, btnText, time, cancelListener);
    }

    /**
     * The connection-error dialog (layout dialog_content): title, message, a "send by SMS" button
     * shown when isSavePinView (it runs smsListener once the SMS permissions are held, else asks
     * for them under request code 210), and buttons to the Wi-Fi and the data usage settings. The
     * dialog is built once and reused. internetListener and cancelListener are not used by this
     * layout; pinType is the charge operator of the charge pages.
     */
    public void showNoNetwork(String title, String message, View.OnClickListener internetListener, View.OnClickListener smsListener,
                              View.OnClickListener cancelListener, boolean isSavePinView, String pinType) {
        if (!isAdded()) {
            return;
        }
        if (connectionDialog == null) {
            connectionDialog = new AppCompatDialog(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_content, null);
            connectionDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            connectionDialog.setCancelable(true);
        }
        TextView titleTv = connectionDialog.findViewById(R.id.title_tv);
        TextView contentTv = connectionDialog.findViewById(R.id.content_tv);
        Button save = connectionDialog.findViewById(R.id.saveBtn);
        Button wifi = connectionDialog.findViewById(R.id.wifi_cancel_button);
        Button data = connectionDialog.findViewById(R.id.dialog_wifi_confirm_button);
        if (title != null) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        if (message != null) {
            contentTv.setText(message);
        }
        save.setVisibility(isSavePinView ? View.VISIBLE : View.GONE);
        save.setOnClickListener(v -> onSmsClick(smsListener, v));
        wifi.setOnClickListener(v -> openSettings(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        data.setOnClickListener(v -> openSettings(new Intent().setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"))));
        connectionDialog.show();
    }

    /**
     * The SMS button shows when the build offers SMS transactions (R.bool.sms_transaction_enable).
     */
    public void showDialog(String title, String message, View.OnClickListener internetListener, View.OnClickListener smsListener,
                           View.OnClickListener cancelListener, String pinType) {
        showNoNetwork(title, message, internetListener, smsListener, cancelListener,
                getResources().getBoolean(R.bool.sms_transaction_enable), pinType);
    }

    public void showChoiceDialog(String title, String message, View.OnClickListener internetListener, View.OnClickListener smsListener,
                                 View.OnClickListener cancelListener, String pinType) {
        showDialog(title, message, internetListener, smsListener, cancelListener, pinType);
    }

    public void showMessageDialog(String title, String message, View.OnClickListener internetListener, View.OnClickListener smsListener,
                                  View.OnClickListener cancelListener) {
        showDialog(title, message, internetListener, smsListener, cancelListener, "");
    }

    public void showErrorDialog(String title, String message, View.OnClickListener internetListener, View.OnClickListener smsListener,
                                View.OnClickListener cancelListener) {
        showMessageDialog(title, message, internetListener, smsListener, cancelListener);
    }

    public void showErrorDialog(String title, String message) {
        showMessageDialog(title, message, null, null, null);
    }

    private void onSmsClick(View.OnClickListener smsListener, View view) {
        connectionDialog.dismiss();
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
                && (context.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 210);
        } else if (smsListener != null) {
            smsListener.onClick(view);
        }
    }

    private void openSettings(Intent intent) {
        connectionDialog.dismiss();
        startActivity(intent);
    }

    // Toolbar.

    public void setActionBarVisible(boolean visible) {
        BaseActivity host = getBaseActivity();
        if (host != null) host.setActionBarVisibility(visible);
    }

    public void setToolbarHidden(boolean hidden) {
        setActionBarVisible(!hidden);
    }

    public void setHasToolbar(boolean hasToolbar) {
        setActionBarVisible(hasToolbar);
    }

    public void setShowToolbar(boolean show) {
        setActionBarVisible(show);
    }

    public void setupToolbar() {
        setActionBarVisible(true);
    }

    public void setupToolbar(boolean visible) {
        setActionBarVisible(visible);
    }

    /**
     * Full screen hides the status bar of the host window.
     */
    public void setFullScreen(boolean fullScreen) {
        Activity current = getActivity();
        if (current == null) return;
        if (fullScreen) {
            current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            current.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
