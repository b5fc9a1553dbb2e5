/*
 * Base for the app's page fragments, tying each page to its host BaseActivity. onAttach caches the
 * host both as BaseActivity and as ParentCallback. Most helpers below forward progress, dialog,
 * navigation and cache calls to the host or to PreferenceStore. onResume pushes the page's title,
 * accent colour and footer into the host's toolbar unless resume work is suppressed or blocked,
 * and onStart shows any notification whose id came in the arguments. One confirmation dialog is
 * built lazily and reused; its buttons lead to the SMS path, Wi-Fi or data-usage settings, or the
 * onPrimaryAction and onSecondaryAction hooks.
 */
package com.lannedor.mbank.component;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.fragment.BaseFragment;
import com.lannedor.mbank.fragment.InternetPackageFilterFragment;
import com.lannedor.mbank.fragment.chargeInternet.SimChargeInternetFragment;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.view.CustomTextView;

import com.lannedor.mbank.interfaces.ShowDialogWithTimerListener;
import unnamed.AccountInfo;
import unnamed.PreferenceStore;
import unnamed.AppUtils;
import unnamed.CancelCallback;
import unnamed.ContentDialog;
import unnamed.DeviceConfig;
import unnamed.NotificationDialog;
import unnamed.OperatorConfig;
import unnamed.ParentCallback;
import unnamed.SettingManager;
import unnamed.TaskRunner;
import unnamed.ToastMessage;
import unnamed.Analytics;

public abstract class AppPageFragment extends BaseFragment {
    /**
     * Set by suppressResumeActions and never cleared here, so once set, every later onResume
     * leaves the host's toolbar untouched.
     */
    private boolean resumeSuppressed = false;
    /**
     * Built on first use by showConfirmDialog and reused afterwards; onDetach dismisses and clears
     * it so the next attach builds it against the new context.
     */
    private ContentDialog contentDialog;
    /**
     * Assigned in onAttach and not cleared on detach, unlike getBaseActivity(), which returns null
     * once getActivity() does.
     */
    public BaseActivity activity;
    /** The same host under the second name that the kartabl page reads. */
    public BaseActivity baseActivity;
    /**
     * When true, onResume hides the toolbar instead of filling it; set through setResumeBlocked.
     */
    boolean resumeBlocked = false;

    public Resources getActivityResources() {
        return activity.getResources();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setSoftInputAdjust(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host is a BaseActivity that also
        // implements ParentCallback, so every page must be attached to such an activity.
        activity = baseActivity = (BaseActivity) context;
        fragmentCommandListener = presenterHolder = (ParentCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing here keeps the reused dialog from outliving the page's activity, and clearing
        // the reference makes showConfirmDialog inflate a fresh one next time.
        if (contentDialog != null) {
            contentDialog.dismiss();
            contentDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the page returns to the foreground, which is why
        // handleMsgIdArgument removes the id after first use.
        handleMsgIdArgument();
    }

    public void onResume() {
        super.onResume();

        // Three outcomes: with neither flag set the toolbar is filled and shown; with
        // resumeBlocked it is hidden; with only resumeSuppressed nothing on the host changes.
        if (!resumeSuppressed && !resumeBlocked) {
            activity.setTitleResId(getTitleResId());

            activity.setAccentColor(getAccentColor());

            // Non-empty secondary text wins over the icon; getSecondaryText defaults to "" and
            // getIconRes to 0, so pages get the icon layout unless they override.
            if (!getSecondaryText().isEmpty()) {
                activity.setTitleWithSecondaryText(getTitleText(), getSecondaryText());
            } else {
                activity.setTitleWithIcon(getTitleText(), getIconRes());
            }

            activity.setFooterText(getFooterText());
            activity.setToolbarVisible(true);

        } else if (resumeBlocked) {
            activity.setToolbarVisible(false);
        }
    }

    /**
     * Shows the message dialog for a notification id passed in the arguments.
     */
    public void handleMsgIdArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An id of 0 or less, including a missing key (default 0), is ignored.
            long msgId = bundle.getLong("MsgId", 0);
            if (msgId > 0) {
                Notification notification = Notification.findById(Notification.class, msgId);
                if (notification != null)
                    showNotification(notification);

                // The key is removed even when no stored notification matches, so each id is
                // looked up at most once.
                bundle.remove("MsgId");
            }
        }
    }

    /**
     * Show message Dialog.
     *
     * @param notification Model for message dialog
     */
    private void showNotification(Notification notification) {
        // The notification's status is set to false and saved before the dialog opens, so the
        // stored change holds even if the dialog is closed at once.
        notification.setStatus(false);
        notification.save();
        NotificationDialog dialog = new NotificationDialog(getActivity(), 2131493190, true);
        dialog.setNotification(notification);
        dialog.show();
        // The host is then asked to close through onCloseRequested, skipped when the page is no
        // longer attached.
        if (getBaseActivity() != null)
            getBaseActivity().onCloseRequested();
    }


    /**
     * Block resume
     *
     * @param resumeBlocked is Block or not
     */
    public void setResumeBlocked(boolean resumeBlocked) {
        this.resumeBlocked = resumeBlocked;
    }

    public void onPause() {
        super.onPause();

        // The keyboard is hidden on every pause so it does not stay open over the next page.
        activity.onFragmentPaused();
        AppUtils.hideKeyboard(activity);

    }

    public BaseActivity getBaseActivity() {
        // Returns null when detached; use this rather than the activity field when attachment
        // matters.
        return (BaseActivity) (Activity) getActivity();
    }

    public abstract int getTitleResId();

    @DrawableRes
    protected int getIconRes() {
        return 0;
    }

    public abstract CharSequence getTitleText();

    /**
     * Returning non-empty text switches onResume to the title-with-secondary-text layout.
     */
    protected String getSecondaryText() {
        return "";
    }

    /**
     * get Footer Text.
     *
     * @return Footer Text
     */
    public abstract CharSequence getFooterText();

    public void startProgress() {
        activity.startProgress();
    }

    public void finishProgress() {
        activity.finishProgress();
    }

    public void showDialogWithTimer(String title, String desc, String btnText, long time, ShowDialogWithTimerListener listener) {
        activity.showDialogWithTimer(title, desc, btnText, time, listener);
    }

    public void dismissDialogWithTimer() {
        activity.dismissDialogWithTimer();
    }

    public void startFragment(androidx.fragment.app.Fragment fragment) {
        activity.startFragment(fragment);
    }

    public void showConnectionChooseDialog(String title, String message, View.OnClickListener h, View.OnClickListener smsClickListener, View.OnClickListener p) {
        // The save button's visibility then comes from the boolean resource read in
        // showDefaultConfirmDialog.
        showDefaultConfirmDialog(title, message, h, smsClickListener, p);
    }

    public void resetActivityState() {
        // Stops the host's progress first, then clears its progress state.
        activity.stopProgress();
        activity.clearProgressState();
    }

    public void showConfirmDialog(String title, String message, View.OnClickListener h, View.OnClickListener smsClickListener, View.OnClickListener p,
                                  boolean isSavePinView, String pinType) {
        // Without an attached fragment getContext() would return null and requestPermissions would
        // throw, so nothing is shown.
        if (!isAdded()) {
            return;

        }

        // Only the first call inflates the layout; later calls reuse the dialog and rebind the
        // views and listeners below, so every listener is replaced and captures the current call's
        // arguments.
        if (contentDialog == null) {
            contentDialog = new ContentDialog(getContext());

            View view = LayoutInflater.from(getContext()).inflate(2131493016, null);
            contentDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            contentDialog.setCancelable(true);
        }

        CustomTextView titleTv = (CustomTextView) contentDialog.findViewById(R.id.title_tv);
        CustomTextView contentTv = (CustomTextView) contentDialog.findViewById(R.id.content_tv);
        Button save = (Button) contentDialog.findViewById(R.id.saveBtn);
        Button cancel = (Button) contentDialog.findViewById(R.id.wifi_cancel_button);
        Button dialog_wifi_confirm_button = (Button) contentDialog.findViewById(R.id.dialog_wifi_confirm_button);
        Button directShopBtn = (Button) contentDialog.findViewById(R.id.direct_shop_button);
        View directShopSubTextView = contentDialog.findViewById(R.id.direct_shop_sub_text_layout);
        TextView directShopDialogTxt = (TextView) contentDialog.findViewById(R.id.direct_shop_dialog_txt);
        // The permission request fires when the dialog opens, on API 23 and up, if SMS
        // transactions are enabled and any of the three SMS permissions is missing; request code
        // 210 is shared with handleSmsPermissionClick.
        if (activity.getResources().getBoolean(R.bool.sms_transaction_enable) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
                        activity.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
                        activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(
                    new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                    210);
        }

        DeviceConfig config = PreferenceStore.getDeviceConfig(MBankApplication.appContext.getResources());
        // isDirectShopEnabled returns a Boolean that may be null; null counts as disabled.
        boolean showDirectShopBtn = config.isDirectShopEnabled() != null && config.isDirectShopEnabled();
        // The direct-shop button appears only on the two charge and internet pages, and only
        // when a direct-shop code is stored.
        if (showDirectShopBtn && (this instanceof InternetPackageFilterFragment
                || this instanceof SimChargeInternetFragment) && !TextUtils.isEmpty(PreferenceStore.getDirectShopCode())) {
            directShopBtn.setVisibility(View.VISIBLE);
            directShopBtn.setText(getString(2131690466) + PreferenceStore.getDirectShopPrice() + getString(2131690465));
            directShopBtn.setOnClickListener(v -> onPrimaryClick(v));
        } else {
            directShopBtn.setVisibility(View.GONE);
        }
        // Runs after the block above and can override it: with a stored charge config the sub-text
        // view replaces the button, and the button returns when no products are cached under
        // pinType. Example: a SimChargeInternetFragment with no cached product for pinType "" ends
        // with the sub-text hidden, the button visible and the dialog text replaced, even when no
        // direct-shop code is stored.
        if (showDirectShopBtn && (this instanceof InternetPackageFilterFragment
                || this instanceof SimChargeInternetFragment) && PreferenceStore.getChargeConfig() != null) {
            directShopSubTextView.setVisibility(View.VISIBLE);
            directShopBtn.setVisibility(View.GONE);
            ChargeProductResponse chargeProduct = getChargeProduct(pinType);
            if (chargeProduct == null || chargeProduct.getProducts() == null || chargeProduct.getProducts().size() == 0) {
                directShopSubTextView.setVisibility(View.GONE);
                directShopBtn.setVisibility(View.VISIBLE);
            }
            if (this instanceof SimChargeInternetFragment && chargeProduct == null) {
                directShopBtn.setVisibility(View.VISIBLE);
                directShopDialogTxt.setText(getString(2131690554));
            }
            directShopSubTextView.setOnClickListener(v -> onSecondaryClick(v));
        } else {
            directShopSubTextView.setVisibility(View.GONE);
        }

        if (title != null) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else
            titleTv.setVisibility(View.GONE);

        // A null message keeps whatever text the reused dialog showed last time.
        if (message != null) {
            contentTv.setText(message);
        }

        // smsClickListener runs only when SMS is enabled and all three SMS permissions are held.
        // Otherwise the click just dismisses the dialog, or dismisses it and requests the permissions.
        save.setOnClickListener(v -> handleSmsPermissionClick(smsClickListener, save, v));

        // This only sets visibility; the save listener above is attached either way.
        if (isSavePinView) {

            save.setVisibility(View.VISIBLE);
        } else {

            save.setVisibility(View.GONE);
        }

        // Cancel opens Wi-Fi settings and confirm opens the data-usage screen; each dismisses the
        // dialog first.
        cancel.setOnClickListener(v -> openWifiSettings(v));

        dialog_wifi_confirm_button.setOnClickListener(v -> openDataUsageSettings(v));
        contentDialog.show();
    }

    // Returns the code paired with the given amount in the operator's charge table, or 0.
    public int findOperatorCode(String type, int amount) {
        // Each operator key has parallel amount and code lists, and the code at the index of the
        // first equal amount is returned. Example: amounts [10000, 20000] with codes [1, 2] and
        // amount 20000 give 2. An unknown type, no match or a missing config give 0, and any
        // exception, such as a null type, a null operator entry or a code list shorter than the
        // amount list, is caught and also gives 0.
        try {
            if (PreferenceStore.getChargeConfig() == null) {
                return 0;
            }
            if (PreferenceStore.getChargeConfig().getOperatorConfig() == null) {
                return 0;
            }
            OperatorConfig operatorConfig = PreferenceStore.getChargeConfig().getOperatorConfig();
            switch (type) {
                case "hamrah_aval":
                    for (int i = 0; i < operatorConfig.getHamrahAval().getAmounts().size(); i++) {
                        if (operatorConfig.getHamrahAval().getAmounts().get(i) == amount) {
                            return operatorConfig.getHamrahAval().getCodes().get(i);
                        }
                    }
                    break;
                case "irancell":
                    for (int i = 0; i < operatorConfig.getIrancell().getAmounts().size(); i++) {
                        if (operatorConfig.getIrancell().getAmounts().get(i) == amount) {
                            return operatorConfig.getIrancell().getCodes().get(i);
                        }
                    }
                    break;
                case "rightel":
                    for (int i = 0; i < operatorConfig.getRightel().getAmounts().size(); i++) {
                        if (operatorConfig.getRightel().getAmounts().get(i) == amount) {
                            return operatorConfig.getRightel().getCodes().get(i);
                        }
                    }
                    break;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }

    }

    // Fills the dial template and opens the dialer with it.
    public void dialChargeCode(boolean isHotCharge, int chargeAmount, String mobileNum) {
        // Both branches read the same dial template; hot and normal charges differ only in the
        // charge type number chosen below.
        String dialCode = null;
        if (isHotCharge) {
            if (PreferenceStore.getChargeConfig() != null && PreferenceStore.getChargeConfig().getDialTemplate() != null)
                dialCode = PreferenceStore.getChargeConfig().getDialTemplate();
        } else {
            if (PreferenceStore.getChargeConfig() != null && PreferenceStore.getChargeConfig().getDialTemplate() != null)
                dialCode = PreferenceStore.getChargeConfig().getDialTemplate();
        }
        // Requires a stored charge config with charge types, even when the dial template is
        // absent.
        int amount = isHotCharge ? PreferenceStore.getChargeConfig().getChargeTypes().getHotChargeType()
                : PreferenceStore.getChargeConfig().getChargeTypes().getNormalChargeType();
        // Placeholders are replaced in order [chargeTypeNum], [mobileNum], [amount], trimming
        // between steps; a null mobileNum becomes the text "null". Example: template
        // "*1*[amount]#" with chargeAmount 500 becomes "*1*500#".
        if (dialCode != null)
            dialCode = dialCode.trim()
                    .replace("[chargeTypeNum]", String.valueOf(amount))
                    .trim()
                    .replace("[mobileNum]", String.valueOf(mobileNum))
                    .trim()
                    .replace("[amount]", String.valueOf(chargeAmount));
        if (dialCode == null)
            return;
        // In a tel: URI a raw '#' would start a fragment and cut the code short, so it is
        // percent-encoded; the example above becomes "tel:*1*500%23".
        dialCode = dialCode.replace("#", Uri.encode("#"));
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("tel:" + dialCode)));
    }

    public void showDefaultConfirmDialog(String title, String message, View.OnClickListener h, View.OnClickListener smsClickListener, View.OnClickListener p) {
        // The save button's visibility comes from a boolean resource, and the empty pinType is the
        // tag used for the charge-product lookup in showConfirmDialog.
        showConfirmDialog(title, message, h, smsClickListener, p,
                getResources().getBoolean(2131034171), "");
    }

    public void showConfirmDialogWithText(String title, String message, View.OnClickListener h, View.OnClickListener smsClickListener, View.OnClickListener p, String pinType) {
        showConfirmDialog(title, message, h, smsClickListener, p,
                getResources().getBoolean(2131034171), pinType);
    }

    public void showOptionsDialog(String message, View.OnClickListener confirm, View.OnClickListener cancel) {
        activity.showOptionsDialog(message, confirm, cancel);

    }

    public void startPaymentRequest(String title, String desc, String btnText, long time, CancelCallback cancelCallback) {
        activity.showTimerDialog(title, desc, btnText, time, cancelCallback);

    }

    public void dismissPending() {
        activity.hideDetailDialog();
    }

    public void showErrorMessage(String title, String message) {
        activity.showDetailDialog(title, message);

    }

    public void clearPendingState() {
        activity.dismissTimerDialog();

    }

    /**
     * Values must be read back through the matching getter: setChargeProduct pairs with
     * getChargeProduct, storeChargeProduct with getChargeProductByKey, and setChargeProductWithKey
     * with getChargeProductForPair, each on its own host store.
     */
    public void setChargeProduct(ChargeProductResponse chargeProduct, String tag) {
        activity.cacheAmazingProduct(chargeProduct, tag);
    }

    public void storeChargeProduct(ChargeProductResponse chargeProduct, String tag) {
        activity.cacheChargeProduct(chargeProduct, tag);
    }

    public void setChargeProductWithKey(ChargeProductResponse chargeProduct, String key, String tag) {
        activity.cacheAmazingInternetProduct(chargeProduct, key, tag);
    }

    public ChargeProductResponse getChargeProduct(String tag) {
        return activity.loadAmazingProduct(tag);
    }

    public ChargeProductResponse getChargeProductByKey(String key) {
        return activity.loadChargeProduct(key);
    }

    public void saveChargeProductsToSharedPref(ChargeProductResponse chargeProduct, String operator) {
        // Alias of storeChargeProduct; read back with getChargeProductsFromSharedPref.
        storeChargeProduct(chargeProduct, operator);
    }

    public ChargeProductResponse getChargeProductsFromSharedPref(String operator) {
        return getChargeProductByKey(operator);
    }

    public ChargeProductResponse getChargeProductForPair(String operator, String simType) {
        return activity.loadAmazingInternetProduct(operator, simType);
    }

    public void setLoanDetail(LoanDetailResponse loanDetail, String tag) {
        // Loan details are kept in PreferenceStore under the tag, not on the host activity.
        PreferenceStore.setLoanDetail(loanDetail, tag);
    }

    public LoanDetailResponse getLoanDetail(String tag) {
        return PreferenceStore.getLoanDetail(tag);
    }

    public void resetState() {
        activity.stopProgress();
    }

    public Long getActivityId() {
        return PreferenceStore.getLastUpdateTime();
    }


    public void setAccountInfo(AccountInfo accountInfo, String tag) {
        activity.setAccountInfo(accountInfo, tag);
    }

    public AccountInfo getAccountInfo(String tag) {
        return activity.getAccountInfo(tag);
    }

    /**
     * Called after the direct-shop button (primary) or sub-text view (secondary) dismisses the
     * dialog; empty by default.
     */
    protected void onPrimaryAction() {
    }

    protected void onSecondaryAction() {
    }

    public void suppressResumeActions() {
        this.resumeSuppressed = true;
    }

    public void setSoftInputAdjust(boolean resizeScreen) {
        // onViewCreated resets this to pan on every view creation, so a page that needs resize
        // must call it with true after super.onViewCreated.
        if (resizeScreen) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public int getAccentColor() {
        // Pages override this to change the accent colour that onResume pushes to the host.
        return getResources().getColor(2131099684);
    }

    public void pushFragment(AppPageFragment fragment) {
        activity.onFragmentAdded(fragment);
    }

    public void pushFragmentWithFlag(AppPageFragment fragment, boolean forward) {
        activity.onFragmentVisibilityChanged(fragment, forward);
    }

    public void onFragmentSelected(int index) {
    }

    public void onDrawerOpen() {
    }

    private void postWarningToast() {
        // Uses the activity field, which stays set after detach, rather than getActivity().
        activity.runOnUiThread(this::showWarningToast);
    }

    public void restartToMainScreen() {
        // Order matters: the toast is posted from a background task, analytics are reset, then
        // AgreementActivity is chosen while its agreement is still required, MainActivity
        // otherwise.
        TaskRunner.runAsync(this::postWarningToast);
        Analytics.reset();
        Class<?> parentActivityClass = AgreementActivity.isAgreementRequired() ? AgreementActivity.class : MainActivity.class;

        FragmentActivity activity = getActivity();
        // Once detached there is no activity to start from or finish, so the home and splash
        // launches are skipped as well.
        if (activity == null) {
            return;
        }
        Intent homeIntent = new Intent(activity, parentActivityClass);
        // CLEAR_TOP with NEW_TASK brings the home activity to the front and drops activities above
        // it; the current activity is finished right after.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        activity.finish();
        // finish() takes effect later, so getContext() is still valid here.
        SplashActivity.loadPromotions(getContext());
    }

    private void showWarningToast() {
        ToastMessage toastMessage = new ToastMessage(getString(2131690031));
        toastMessage.show(Toast.LENGTH_LONG);
    }

    public boolean handleBackPress() {
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With tile animation turned off, every fragment transition gets an empty zero-duration
        // animation instead of the default one.
        if (!SettingManager.getInstance().isTileAnimationEnabled()) {
            Animation emptyAnimation = new Animation() {
            };
            emptyAnimation.setDuration(0);
            return emptyAnimation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void onPrimaryClick(View view) {
        contentDialog.dismiss();
        onPrimaryAction();
    }

    private void onSecondaryClick(View view) {
        contentDialog.dismiss();
        onSecondaryAction();
    }

    private void handleSmsPermissionClick(View.OnClickListener smsClickListener, Button directShopBtn, View view) {
        // The dialog closes on every click; with SMS transactions disabled nothing else happens.
        contentDialog.dismiss();
        if (activity.getResources().getBoolean(R.bool.sms_transaction_enable)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    (activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
                            MBankApplication.appContext.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
                            MBankApplication.appContext.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {

                // smsClickListener is not called on this path, and the click ends after the request.
                requestPermissions(
                        new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                        210);

            } else {
                if (smsClickListener != null) {
                    // The listener receives the save button as its view, not the view passed to
                    // this click handler.
                    smsClickListener.onClick(directShopBtn);
                }
            }
        }
    }

    private void openWifiSettings(View view) {
        contentDialog.dismiss();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void openDataUsageSettings(View view) {
        contentDialog.dismiss();
        Intent intent = new Intent();
        // Opens the system settings app's data-usage screen by explicit component name.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        startActivity(intent);
    }

}
