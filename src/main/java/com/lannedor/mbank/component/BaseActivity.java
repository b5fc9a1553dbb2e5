/*
 * Hosts the app's screens as fragments in the R.id.fragmentView container and routes numeric
 * screen ids to them through openScreen. The showFragment family first dismisses the verification
 * dialog, loading dialog and overlay, then replaces the container content with or without a back
 * stack entry. Product responses for each operator are cached as Gson JSON in PreferenceStore2
 * under operator-keyed strings and read back by the matching load methods. onCreate builds an SMS
 * broadcast receiver and a shake detector; onResume registers both and onPause unregisters them,
 * so they act only while the activity is resumed. A shake with an active stored shake-charge
 * builds a top-up transaction, shows its confirmation screen and, on success, a receipt.
 */
package com.lannedor.mbank.component;

import android.Manifest;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.lannedor.mbank.interfaces.ShowDialogWithTimerListener;
import androidx.fragment.app.FragmentTransaction;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.common.AppLockManager;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.fragment.ChargeInternetListFragment;
import com.lannedor.mbank.fragment.ChequeManagementFragment;
import com.lannedor.mbank.fragment.AccountManagementFragment;
import com.lannedor.mbank.fragment.ContactFragment;
import com.lannedor.mbank.fragment.ContactManagementFragment;
import com.lannedor.mbank.fragment.NotificationFragment;
import com.lannedor.mbank.fragment.PaymentFragment;
import com.lannedor.mbank.fragment.RegisterChequeFragment;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.network.response.TopUpResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomTextView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.PreferenceStore;
import unnamed.PaymentConfirmationFragment;
import unnamed.PaymentConfirmationFragment2;
import unnamed.SimChargeFragment;
import unnamed.AccountInfo;
import unnamed.TwoOptionDialog;
import unnamed.TwoOptionListener;
import unnamed.UserSessionHelper;
import com.orm.SugarRecord;
import unnamed.BranchMapFragment;
import unnamed.CalendarFragment;
import unnamed.ProfileFragment;
import unnamed.ChargeFragment;
import unnamed.ShakeDetector;
import com.lannedor.mbank.fragment.PushIntroAppFragment;
import unnamed.ChargeInternetFragment;
import unnamed.ReceiptFragment;
import unnamed.PreferenceStore2;
import unnamed.CarServiceFragment;
import unnamed.InternetProductResponse;
import unnamed.AppUtils;
import unnamed.ContactUtilsKt;
import unnamed.SettingManager;
import com.lannedor.mbank.fragment.CardManagementFragment;
import unnamed.CartableDetailFragment;
import unnamed.ActionListener;
import unnamed.CancelListener;
import unnamed.DateUtils;
import com.lannedor.mbank.fragment.RegularEventWizardFragment;
import unnamed.WebViewFragment;
import unnamed.InquiryBillFragment;
import unnamed.CharityFragment;
import unnamed.SettingsFragment;
import unnamed.GiftCardFragment;
import unnamed.CardPinSetupFragment;
import unnamed.BaseDialog;
import unnamed.SuspendCardFragment;
import unnamed.LoanFragment;
import unnamed.TopupTransaction;
import unnamed.RegisterAccountContactFragment;
import unnamed.ClubFragment;
import unnamed.MoneyTransferFragment;
import unnamed.ConfirmationHeader;
import unnamed.PeopleDetailFragment;
import unnamed.ColorMapper;
import unnamed.TransactionSearchFragment;
import unnamed.VerificationFragment;
import unnamed.BaseFragment;
import unnamed.ShakeChargeModel;
import unnamed.ContactHistoryFragment;
import unnamed.PayBoomFragment;
import unnamed.LoanPaymentFragment;
import unnamed.AboutAppFragment;
import unnamed.AccountBalanceFragment;
import unnamed.TransferSubscriberCallback;
import unnamed.BambooTransferCallback;
import unnamed.OverlayView;
import unnamed.LoadingDialog;
import unnamed.PaymentBillFragment;
import unnamed.TicketFragment;
import com.lannedor.mbank.fragment.RegisterFragment;
import com.lannedor.mbank.fragment.USSDFragment;
import com.lannedor.mbank.fragment.UsefulLinksFragment;
import unnamed.AverageWebFragment;
import unnamed.HomeFragment;
import com.lannedor.mbank.fragment.HelpFragment;
import com.lannedor.mbank.fragment.LoanSummaryFragment;
import unnamed.RootFragment;
import com.lannedor.mbank.fragment.CartableFragment;

public abstract class BaseActivity extends AbstractActivity implements ActionListener {

    /**
     * Created on the first showTimerDialog call and reused afterwards; onDialogCancel and
     * dismissTimerDialog dismiss it without clearing the reference.
     */
    public AppCompatDialog timerDialog;

    /**
     * Built in onCreate, registered for the "action.sms" action in onResume and unregistered in
     * onPause.
     */
    public BroadcastReceiver smsReceiver;
    /**
     * True until the first fragment is shown by showFragment, showFragmentInTransaction or
     * showFragmentNoBackStack. While true, no custom animations are set and the transaction is not
     * added to the back stack, so the first screen sits at the bottom with no entry to pop back
     * to.
     */
    public boolean isFirstFragment = true;
    /**
     * Only written by setBusy and read by isBusy in this class.
     */
    public boolean busy = false;
    /**
     * Each show method dismisses and nulls this before swapping fragments; the SMS receiver
     * forwards codes to it while it is showing.
     */
    public BaseDialog verificationDialog;
    public LoadingDialog loadingDialog;
    public OverlayView overlay;
    public SensorManager sensorManager;
    public ShakeDetector shakeDetector;
    /**
     * Starts true and is overwritten only for request code 210 on API 23 and above, when the first
     * permission result is a denial.
     */
    public boolean showPermissionRationale = true;

    /**
     * Static accessor that the anonymous SMS receiver uses to reach this activity's verification
     * dialog.
     */
    public static BaseDialog getVerificationDialog(BaseActivity baseActivity) {
        return baseActivity.verificationDialog;
    }

    /**
     * Here we are using an implementation of ShakeDetector.OnShakeListener
     * to tell us when a shake is detected.
     */
    public ShakeDetector.OnShakeListener shakeListener = this::onShakeDetected;

    /**
     * Charges only when a shake-charge model is stored and activated. When a
     * PaymentConfirmationFragment is already visible the shake is ignored, so repeated shakes
     * cannot push a second confirmation screen over the first one.
     */
    private void onShakeDetected() {
        ShakeChargeModel shakeCharge = PreferenceStore.getShakeCharge();
        if (shakeCharge != null && shakeCharge.isActivate()) {
            BaseFragment visibleFragment = getVisibleFragment();
            if (!(visibleFragment instanceof PaymentConfirmationFragment)) {
                payInternetCharge(shakeCharge);
            }
        }
    }

    /**
     * Dismisses the dialog before notifying the listener, so the listener runs with the dialog
     * already closed.
     */
    private void onDialogCancel(CancelListener cancelListener, View view) {
        this.timerDialog.dismiss();
        cancelListener.onCanceled();
    }

    /**
     * popBackStack only queues the pop, so the back stack is unchanged when this returns; the
     * result is false whichever way the stack stands.
     */
    public boolean goBack() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
        return false;
    }

    /**
     * Stores the response as JSON under the prefix plus the operator, and the current time under a
     * second key; loadAmazingProduct reads only the JSON key back.
     */
    public void cacheAmazingProduct(ChargeProductResponse chargeProductResponse, String operator) {
        String prodJson = new Gson().toJson(chargeProductResponse);
        PreferenceStore2.putString("A_A_C_P_P_K_" + operator, prodJson);
        PreferenceStore2.putLong("A_C_P_L_U_K_" + operator, DateUtils.nowMillis());
    }

    /**
     * Same pattern as cacheAmazingProduct with its own pair of keys; loadChargeProduct reads the
     * JSON key.
     */
    public void cacheChargeProduct(ChargeProductResponse chargeProductResponse, String operator) {
        String prodJson = new Gson().toJson(chargeProductResponse);
        PreferenceStore2.putString("A_C_P_P_K_" + operator, prodJson);
        PreferenceStore2.putLong("C_P_L_U_K_" + operator, DateUtils.nowMillis());
    }

    /**
     * Unlike the other cache methods, this writes no timestamp key; loadInternetProduct reads the
     * same key.
     */
    public void cacheInternetProduct(InternetProductResponse chargeProductResponse, String operator) {
        String prodJson = new Gson().toJson(chargeProductResponse);
        PreferenceStore2.putString("I_P_F_P_K_" + operator, prodJson);
    }

    /**
     * The SIM type is part of both keys, so each operator and SIM type pair has its own entry; for
     * example, operator "op1" with simType "s2" is stored under "A_I_P_P_K_op1_s2".
     */
    public void cacheAmazingInternetProduct(ChargeProductResponse chargeProductResponse, String operator, String simType) {
        String prodJson = new Gson().toJson(chargeProductResponse);
        PreferenceStore2.putString("A_I_P_P_K_" + operator + "_" + simType, prodJson);
        PreferenceStore2.putLong("A_I_P_L_U_K_" + operator + "_" + simType, DateUtils.nowMillis());
    }

    /**
     * The internet package filter of an operator, kept like the product caches. Null when none is
     * stored.
     */
    public void setAccountInfo(AccountInfo accountInfo, String operator) {
        PreferenceStore2.putObject("I_P_F_S_K_" + operator, accountInfo);
    }

    /**
     * Reads the key written by setAccountInfo and returns the null default when nothing is stored
     * for that operator.
     */
    public AccountInfo getAccountInfo(String operator) {
        return PreferenceStore2.getObject(AccountInfo.class, "I_P_F_S_K_" + operator, null);
    }

    /**
     * Builds the request parameter map and a TopupTransaction from the stored shake-charge model,
     * attaches a callback that runs the network call, and shows the confirmation screen. The two
     * branches differ in type_id ("2" for a direct charge, "7" for a package), in the extra map
     * entries and in how the description is composed. The transaction amount is always
     * getFinalPrice.
     */
    public final void payInternetCharge(ShakeChargeModel shakeChargeModel) {
        boolean isDirectCharge = shakeChargeModel.isDirectCharge();
        String phoneNumber = shakeChargeModel.getSimNumber();
        String contactname = ContactUtilsKt.getContactNameByNumber(phoneNumber, MBankApplication.appContext);
        String targetName;
        // The displayed target falls back to the phone number when no contact name is found, but
        // the "name" map entry still gets the raw lookup result.
        if (TextUtils.isEmpty(contactname)) {
            targetName = phoneNumber;
        } else {
            targetName = contactname;
        }
        String operator = shakeChargeModel.getOperator();
        int price = shakeChargeModel.getFinalPrice();
        // The same colour index feeds the ConfirmationHeader in both branches.
        int currentColor = ColorMapper.getColorIndex(operator);
        HashMap<String, String> mMap = new HashMap<>();
        // The reference number is generated here once and sent with the request parameters.
        mMap.put("ref_num", AppUtils.getReferenceNumber(BaseActivity.this));
        mMap.put("dest_phone_number", phoneNumber);
        mMap.put("name", contactname);
        mMap.put("operator", operator);
        mMap.put("sim_type", shakeChargeModel.getOperatorSimType());
        // The current time in milliseconds, written as a decimal string.
        mMap.put("date", String.valueOf(DateUtils.nowMillis()));
        mMap.put("product_id", shakeChargeModel.getProductId());
        mMap.put("service_type", shakeChargeModel.getVendorId());
        final TopupTransaction pending;
        if (isDirectCharge) {
            boolean isAmazing = shakeChargeModel.isAmazing();
            mMap.put("is_amazing", String.valueOf(isAmazing));
            mMap.put("type_id", String.valueOf(2));
            String possessive = "\u0634\u0627\u0631\u0698";
            // With isAmazing false the description is the fixed prefix, a space and the operator
            // name; with isAmazing true the operator's colour name and a space are inserted before
            // the operator name.
            String description = possessive + " " + (isAmazing ? ColorMapper.getColorName(operator) + " " : "") + ColorMapper.getOperatorName(operator);
            pending = new TopupTransaction(BaseActivity.this.getVisibleFragment(), price, description, targetName, mMap, new ConfirmationHeader(currentColor));
        } else {
            // The package name is trimmed both here and in the description below.
            mMap.put("internet_package_name", shakeChargeModel.getProductName().trim());
            mMap.put("internet_traffic", shakeChargeModel.getTraffic());
            mMap.put("type_id", String.valueOf(7));
            // display_price comes from getPrice, while the amount passed to the transaction is
            // getFinalPrice, so the two can differ.
            mMap.put("display_price", String.valueOf(shakeChargeModel.getPrice()));
            String description = shakeChargeModel.getProductName().trim() + " " + ColorMapper.getOperatorName(operator);
            pending = new TopupTransaction(BaseActivity.this.getVisibleFragment(), price, description, targetName, mMap, new ConfirmationHeader(currentColor));
        }
        pending.setCallback(new TransferSubscriberCallback() {
            @Override
            public <T> void onTransferStart(Call<T> topUpCall, final long requestId) {
                BaseActivity.this.showProgressDialog();
                topUpCall.enqueue(new BambooTransferCallback<T>(BaseActivity.this, pending) {

                    @Override
                    public void onFailure(Call<T> call, Throwable t) {
                        // On failure, only the loading indicator is hidden; the confirmation
                        // screen stays in place.
                        BaseActivity.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(Call<T> call, Response<T> response) {
                        T cardToTransaction = response.body();
                        // Only a TopUpResponse body updates the tracker id and balance; other body
                        // types skip straight to marking the transaction done.
                        if (cardToTransaction instanceof TopUpResponse) {
                            TopUpResponse topUpTransaction = (TopUpResponse) cardToTransaction;
                            pending.updateReferenceNumber(topUpTransaction.getTrackerId());
                            Long balance = topUpTransaction.getBalance();
                            // A null or zero balance is treated as absent, so the card's stored
                            // last balance is left unchanged; any other value updates the
                            // transaction and is persisted to the account card through save().
                            if (balance != null && balance != 0) {
                                pending.updateBalance(balance);
                                AccountCard accountCard = pending.getAccountCard();
                                accountCard.setLastBalance(balance);
                                accountCard.save();
                            }
                        }
                        // The transaction is marked done before the receipt for this requestId is
                        // built and shown.
                        pending.markTransactionDone();
                        Fragment receiptFragment = ReceiptFragment.newInstance(requestId);
                        BaseActivity.this.hideLoading();
                        FragmentManager supportFragmentManager = BaseActivity.this.getFragmentManager();
                        // One entry is popped from getFragmentManager() when it is non-null,
                        // before the receipt is shown through showFragment.
                        if (supportFragmentManager != null) {
                            supportFragmentManager.popBackStack();
                        }
                        BaseActivity.this.showFragment(receiptFragment);
                    }
                });
            }
        });
        PaymentConfirmationFragment paymentConfirmationFragment = new PaymentConfirmationFragment();
        paymentConfirmationFragment.setTransaction(pending);
        // showFragment dismisses any open dialogs and pushes the confirmation screen onto the back
        // stack.
        BaseActivity.this.showFragment(paymentConfirmationFragment);
    }

    public void setVerificationDialog(BaseDialog pinDialog) {
        this.verificationDialog = pinDialog;
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void setOverlay(OverlayView overlay) {
        this.overlay = overlay;
    }

    public void setBusy(boolean b) {
        this.busy = b;
    }

    /**
     * Does nothing while the activity is finishing. The dialog is built once and then reused, so
     * view state carries over between calls. A null desc hides the description view, and a later
     * non-null desc shows it again.
     */
    public void showTimerDialog(String title, String desc, String btnText, long time, CancelListener cancelListener) {
        if (isFinishing())
            return;
        if (this.timerDialog == null) {
            this.timerDialog = new AppCompatDialog(this);
            // Inflated with a null root, so the explicit MATCH_PARENT layout parameters passed to
            // setContentView define its size.
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_with_timer, null);
            this.timerDialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Back presses and outside touches do not close the dialog; it closes only through the
            // cancel button or dismissTimerDialog.
            this.timerDialog.setCancelable(false);
        }

        // Each view lookup is null-checked, so a layout missing a view skips that part instead of
        // failing.
        CustomTextView titleTextView = this.timerDialog.findViewById(R.id.dialog_with_timer_title);
        CustomTextView desTextView = this.timerDialog.findViewById(R.id.dialog_with_timer_desc);
        CustomButton btnCancel = this.timerDialog.findViewById(R.id.dialog_with_timer_btn_cancel);

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (desTextView != null) {
            if (desc != null) {
                desTextView.setText(desc);
                desTextView.setVisibility(View.VISIBLE);
            } else
                desTextView.setVisibility(View.GONE);
        }

        if (btnCancel != null) {
            btnCancel.setText(btnText);
            // The click listener is replaced on every call, so only the most recent cancelListener
            // is notified.
            btnCancel.setOnClickListener(v -> onDialogCancel(cancelListener, v));
        }
        this.timerDialog.show();
    }

    /**
     * Dismisses and clears the verification dialog, the loading dialog and the overlay so none of
     * them stays over the new screen, then replaces the container. The fragment is tagged with its
     * Class.toString(), for example "class unnamed.HomeFragment", and the back stack entry is
     * named from getId(), which is 0 for a fragment that has not been added yet.
     */
    public void showFragment(Fragment bambooFragment) {

        if (verificationDialog != null) {
            verificationDialog.dismiss();
            verificationDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (overlay != null) {
            overlay.hide();
            overlay = null;
        }

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!isFirstFragment) {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_from_right, R.anim.enter_from_right, R.anim.exit_from_left);
        }
        transaction.replace(R.id.fragmentView, bambooFragment, bambooFragment.getClass().toString());
        if (isFirstFragment) {
            isFirstFragment = false;
        } else {
            transaction.addToBackStack(String.valueOf(bambooFragment.getId()));
        }

        try {
            // Runs transactions that are already queued, such as the pops from
            // showFragmentPopping, before this one is committed. Exceptions, for example from a
            // call made while the manager is already executing, are ignored.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }
        try {
            // commitAllowingStateLoss lets the replace go through even after onSaveInstanceState,
            // at the cost of the change being missing from the saved state; any exception is
            // ignored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }

    /**
     * Uses a transaction the caller has already begun, so the caller's own settings on it are kept
     * and no animations are added here. Unlike showFragment, the tag is the fragment's id as a
     * string rather than its class name.
     */
    public void showFragmentInTransaction(Fragment bambooFragment, FragmentTransaction transaction) {

        if (this.verificationDialog != null) {
            this.verificationDialog.dismiss();
            this.verificationDialog = null;
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if (this.overlay != null) {
            this.overlay.hide();
            this.overlay = null;
        }
        androidx.fragment.app.FragmentManager f = getSupportFragmentManager();
        transaction.replace(R.id.fragmentView, bambooFragment, String.valueOf(bambooFragment.getId()));
        if (this.isFirstFragment) {
            this.isFirstFragment = false;
        } else {
            transaction.addToBackStack(String.valueOf(bambooFragment.getId()));
        }
        try {
            f.executePendingTransactions();
        } catch (Exception e) {
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * With popBack true, two pops are queued, and showFragment's executePendingTransactions runs
     * them before the new fragment is committed. For example, a back stack of A, B, C loses C and
     * B, and the new fragment is pushed above A.
     */
    public void showFragmentPopping(Fragment bambooFragment, boolean popBack) {
        if (popBack) {
            this.getSupportFragmentManager().popBackStack();
            this.getSupportFragmentManager().popBackStack();
        }
        showFragment(bambooFragment);
    }

    /**
     * Same cleanup and animation rules as showFragment, but the replace is never added to the back
     * stack, so Back does not return to the fragment it replaced.
     */
    public void showFragmentNoBackStack(Fragment bambooFragment) {

        if (this.verificationDialog != null) {
            this.verificationDialog.dismiss();
            this.verificationDialog = null;
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if (this.overlay != null) {
            this.overlay.hide();
            this.overlay = null;
        }
        androidx.fragment.app.FragmentManager f = getSupportFragmentManager();
        FragmentTransaction transaction = f.beginTransaction();

        if (!isFirstFragment) {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_from_right, R.anim.enter_from_right, R.anim.exit_from_left);
        }
        transaction.replace(R.id.fragmentView, bambooFragment, String.valueOf(bambooFragment.getId()));
        if (isFirstFragment) {
            isFirstFragment = false;
        }
        try {
            f.executePendingTransactions();
        } catch (Exception e) {
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void openScreen(int id, Bundle data) {

        // maps a screen id to the fragment that shows it
        Fragment fragmentToShow = null;
        switch (id) {
            case 1:
            case 1000:
                startActivityForResult(new Intent(this, EnterPasswordActivity.class), 101);
                return;
            case 1001:
                fragmentToShow = new HomeFragment();
                break;
            case 1002:
                fragmentToShow = new AccountBalanceFragment();
                break;
            case 1003:
                fragmentToShow = new MoneyTransferFragment();
                break;
            case 1004:
                // Application resources are passed here before PaymentBillFragment is created; the
                // return value is not used.
                PreferenceStore.getResourceConfig(MBankApplication.appContext.getResources());
                fragmentToShow = new PaymentBillFragment();
                break;
            case 1005:
                fragmentToShow = new RegisterAccountContactFragment();
                break;
            case 1006:
                // The first branch needs both resource flags true and no data. For example, with
                // both flags true and non-null data, ChargeInternetFragment is chosen; with only
                // charge_pin_available true, ChargeFragment is chosen; with neither flag, nothing
                // is shown.
                if (getResources().getBoolean(R.bool.charge_available) && getResources().getBoolean(R.bool.charge_pin_available) && data == null) {
                    fragmentToShow = new SimChargeFragment();
                } else if (getResources().getBoolean(R.bool.charge_available)) {
                    fragmentToShow = new ChargeInternetFragment();
                } else if (getResources().getBoolean(R.bool.charge_pin_available)) {
                    fragmentToShow = new ChargeFragment();
                }
                break;
            case 1009:
                fragmentToShow = new ContactManagementFragment();
                break;
            case 1010:
                fragmentToShow = new CardManagementFragment();
                break;
            case 1011:
                fragmentToShow = new PeopleDetailFragment();
                // The fragment currently in the container becomes the target, with request code
                // 3168; findFragmentById returns null when the container is empty.
                fragmentToShow.setTargetFragment(getSupportFragmentManager().findFragmentById(R.id.fragmentView), 3168);
                break;
            case 1012:
                fragmentToShow = new SettingsFragment();
                break;
            case 1014:
                fragmentToShow = new CalendarFragment();
                break;
            case 1015:
                fragmentToShow = new ChargeInternetListFragment();
                break;
            case 1017:
                fragmentToShow = new RegularEventWizardFragment();
                break;
            case 1018:
                fragmentToShow = new LoanFragment();
                break;
            case 1019:
                fragmentToShow = new VerificationFragment();
                break;
            case 1020:
                fragmentToShow = new RegisterFragment();
                break;
            case 1021:
                fragmentToShow = new RegisterChequeFragment();
                break;
            case 1022:
                fragmentToShow = new ChargeFragment();
                break;
            case 1023:
                fragmentToShow = new AboutAppFragment();
                break;
            case 1025:
                fragmentToShow = new LoanPaymentFragment();
                break;
            case 1026:
                fragmentToShow = new HelpFragment();
                break;
            case 1027:
                fragmentToShow = new ProfileFragment();
                break;
            case 1028:
                fragmentToShow = new ChequeManagementFragment();
                break;
            case 1029:
                fragmentToShow = new BranchMapFragment();
                break;
            case 1030:
                fragmentToShow = new NotificationFragment();
                break;
            case 1031:
                fragmentToShow = new CartableFragment();
                break;
            case 1032:
                fragmentToShow = new USSDFragment();
                break;
            case 1033:
                fragmentToShow = new CartableDetailFragment();
                break;
            case 1034:
                fragmentToShow = new PayBoomFragment();
                break;
            case 1036:
                fragmentToShow = new SuspendCardFragment();
                break;
            case 1037:
                fragmentToShow = new LoanSummaryFragment();
                break;
            case 1038:
                fragmentToShow = new CharityFragment();
                break;
            case 1039:
                fragmentToShow = new PushIntroAppFragment();
                break;
            case 1040:
                fragmentToShow = new TransactionSearchFragment();
                break;
            case 1042:
                fragmentToShow = new WebViewFragment();
                break;
            case 1043:
                fragmentToShow = new AverageWebFragment();
                break;
            case 1046:
                fragmentToShow = new RegisterAccountContactFragment();
                break;
            case 1044:
                fragmentToShow = new ContactHistoryFragment();
                break;
            case 1045:
                fragmentToShow = new UsefulLinksFragment();
                break;
            case 1047:
                fragmentToShow = new InquiryBillFragment();
                break;
            case 1048:
                fragmentToShow = new ClubFragment();
                break;
            case 1049:
                fragmentToShow = new CarServiceFragment();
                break;
            case 1050:
                fragmentToShow = new TicketFragment();
                break;
            case 1051:
                fragmentToShow = new ContactFragment();
                break;
            case 1053:
                fragmentToShow = new LoanFragment();
                break;
            case 1054:
                if (UserSessionHelper.isOpenDepositEnabled()) {
                    UserSessionHelper.startSession(MBankApplication.appContext);
                    throw null;
                }
                break;
            case 1066:
                fragmentToShow = new GiftCardFragment();
                break;
            case 1067:
                fragmentToShow = new CardPinSetupFragment();
                break;
            case 1068:
                fragmentToShow = new CartableFragment();
                break;
            case 1076:
                fragmentToShow = new PaymentFragment();
                break;
        }
        if (fragmentToShow != null) {
            // The arguments may be null, as they are when openScreenById is used.
            fragmentToShow.setArguments(data);
            showFragment(fragmentToShow);
        }
    }

    /**
     * Called from onResume with the launch intent and from onActivityResult with the password
     * result. The extra is removed before ProfileFragment is opened, so later onResume calls on
     * the same intent do not open it again.
     */
    public final void handleSetPasswordIntent(@Nullable Intent intent) {
        if (intent == null) return;

        if (intent.getBooleanExtra("set_password", false)) {
            intent.removeExtra("set_password");
            Bundle data = new Bundle();
            data.putBoolean("set_password", true);
            openScreen(1027, data);
        }
    }

    /**
     * Pops back stack in a loop until {@link RootFragment} is reached
     *
     * @param immediate whether using {@link androidx.fragment.app.FragmentManager#popBackStackImmediate()} or {@link androidx.fragment.app.FragmentManager#popBackStack()}
     * @return {@code true} if {@link RootFragment} is reached, otherwise {@code false}
     */
    public boolean popBackStackUntilRoot(boolean immediate) {
        // Walks the back stack from the top index down. At index 0, it returns true if the first
        // fragment in the manager's list is a RootFragment; otherwise it pops that entry as well
        // and ends with false. For example, with three entries it pops at i=2 and i=1, then checks
        // at i=0. An empty back stack skips the loop and returns false. In the non-immediate path
        // the pops are only queued, so the fragment list seen at i=0 is still unchanged.
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getFragments() == null)
            return false;

        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (i == 0 && fragments.size() > 0 && fragments.get(0) instanceof RootFragment)
                return true;

            if (immediate) {
                if (fragmentManager.getBackStackEntryAt(i) != null) {
                    // The pending-sync flag is held true only around the synchronous pop and reset
                    // right after it.
                    SettingManager.getInstance().setHasPendingSync(true);
                    fragmentManager.popBackStackImmediate();
                    SettingManager.getInstance().setHasPendingSync(false);
                }
            } else {
                if (fragmentManager.getBackStackEntryAt(i) != null) {
                    fragmentManager.popBackStack();
                }
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {//prompt for password
            // Closing the password screen (RESULT_CANCELED) finishes this activity. RESULT_OK
            // resets the lock and then checks the result intent for set_password.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                // The lock is reset before the onAppUnlocked hook runs, and before any
                // set_password request is handled.
                AppLockManager.getInstance().reset();
                onAppUnlocked();

                handleSetPasswordIntent(data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the fragment in the main container is forwarded the new configuration.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentView);

        if (fragment != null) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FrameLayout) findViewById(R.id.fragmentView)).removeAllViews();

        // Called only to obtain the singleton early; the returned instance is not kept.
        SettingManager.getInstance();

        // Dispatches by the visible fragment's type. A VerificationFragment gets the code. If
        // new_sms_notification is set and NOTIFICATION_ID is present (-1 means absent), the
        // matching fragment handles the notification and onSmsReceived runs afterwards; otherwise
        // a PaymentConfirmationFragment2 gets the code as a ticket. Finally, a showing
        // verification dialog also receives the code.
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                BaseFragment fragment = getVisibleFragment();

                if (fragment instanceof VerificationFragment) {
                    ((VerificationFragment) fragment).onVerificationCodeReceived(intent.getStringExtra("verification_Code"));
                }

                if (intent.getBooleanExtra("new_sms_notification", false) && intent.getLongExtra("NOTIFICATION_ID", -1) != -1) {
                    if (fragment instanceof PaymentConfirmationFragment2) {
                        ((PaymentConfirmationFragment2) fragment).onNotificationClick(intent.getLongExtra("NOTIFICATION_ID", -1));
                    } else if (fragment instanceof MoneyTransferFragment) {
                        String OWNER_NAME = intent.getStringExtra("OWNER_NAME");
                        // The owner name is trimmed when present; a missing extra is passed on as
                        // null.
                        if (OWNER_NAME != null) OWNER_NAME = OWNER_NAME.trim();

                        ((MoneyTransferFragment) fragment).startTransfer(OWNER_NAME, "base");

                    } else if (fragment instanceof LoanPaymentFragment) {
                        String OWNER_NAME = intent.getStringExtra("OWNER_NAME");
                        if (OWNER_NAME != null) {
                            OWNER_NAME = OWNER_NAME.trim();
                        }

                        ((LoanPaymentFragment) fragment).payWithName(OWNER_NAME);
                    } else if (fragment instanceof AccountBalanceFragment) {
                        ((AccountBalanceFragment) fragment).deactivateNotification(intent.getLongExtra("NOTIFICATION_ID", -1));
                    }
                    onSmsReceived();

                } else if (fragment instanceof PaymentConfirmationFragment2) {
                    ((PaymentConfirmationFragment2) fragment).onTicketReceived(intent.getStringExtra("verification_Code"));
                }

                if (BaseActivity.getVerificationDialog(BaseActivity.this) != null && BaseActivity.getVerificationDialog(BaseActivity.this).isShowing()) {
                    BaseActivity.getVerificationDialog(BaseActivity.this).onCodeReceived(intent.getStringExtra("verification_Code"));
                }
            }
        };

        /*
         * ShakeDetector initialization
         */
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The detector is only created here; it starts receiving accelerometer events once
        // onResume registers it.
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(shakeListener);
    }

    /**
     * Subclass hook run by the SMS receiver after a notification broadcast has been handed to the
     * visible fragment.
     */
    public abstract void onSmsReceived();

    @Override
    public void onPause() {
        /*
         * Stop ShakeDetector
         */
        if (null != shakeDetector && null != sensorManager) {
            // Unregisters for the same accelerometer sensor that onResume registered.
            sensorManager.unregisterListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        super.onPause();
        // Assumes onResume registered the receiver first; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 210:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below API 23 the field keeps its previous value, which starts as true.
                        showPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    }

                    if (showPermissionRationale) {
                        Manifest.permission.CAMERA.equals(permissions[0]);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the launch intent on every resume; the extra is removed once it has been handled.
        handleSetPasswordIntent(getIntent());

        /*
         * Register ShakeDetector (implements SensorEventListener)
         */
        sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, smsReceiver, new IntentFilter("action.sms"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Counts Notification rows whose STATUS column equals "1" through Sugar ORM and narrows the
     * long result to int.
     */
    public int countUnreadNotifications() {
        String notificationWhere = "STATUS= ?";
        String[] notificationArgs = {"1"};

        return (int) SugarRecord.count(Notification.class, notificationWhere, notificationArgs);
    }

    @Override
    public void openScreenById(int screenId) {
        // Passing null data means that id 1006 can choose SimChargeFragment when both charge flags
        // are true.
        openScreen(screenId, null);
    }

    public void dismissTimerDialog() {
        if (timerDialog != null)
            timerDialog.dismiss();
    }

    /** The support-line pages' names for the timer dialog, the progress and showFragment. */
    public void showDialogWithTimer(String title, String desc, String btnText, long time, ShowDialogWithTimerListener listener) {
        // The method reference adapts the listener to the CancelListener that showTimerDialog
        // expects.
        showTimerDialog(title, desc, btnText, time, listener::onCanceled);
    }

    public void dismissDialogWithTimer() {
        dismissTimerDialog();
    }

    public void finishProgress() {
        stopProgress();
    }

    public void startFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Both callbacks are invoked with a null View, so confirm and cancel must not use their
     * argument.
     */
    public void showOptionsDialog(String message, View.OnClickListener confirm, View.OnClickListener cancel) {
        new TwoOptionDialog(this, message, getString(R.string.confirm), getString(R.string.cancel), new TwoOptionListener() {
            @Override
            public void onFirstOptionSelected() {
                confirm.onClick(null);
            }

            @Override
            public void onSecondOptionSelected() {
                cancel.onClick(null);
            }
        }, true).showDialog();
    }

    @Override
    public void recreate() {
        // When the intent carries CHANGE_THEME, is_authorized is added to the same intent, so the
        // recreated activity receives it.
        if (getIntent().getBooleanExtra("CHANGE_THEME", false))
            getIntent().putExtra("is_authorized", true);
        super.recreate();
    }

    /**
     * Empty default, called after a successful password result; subclasses override it.
     */
    public void onAppUnlocked() {
    }

    /**
     * Empty default that subclasses can override.
     */
    public void onViewReady() {
    }

    /**
     * Returns null when nothing is cached under the operator and SIM type key; otherwise it parses
     * the stored JSON with Gson.
     */
    public ChargeProductResponse loadAmazingInternetProduct(String operator, String simType) {
        String amazingChargeProductResponseJson = PreferenceStore2.getString("A_I_P_P_K_" + operator + "_" + simType, null);

        if (amazingChargeProductResponseJson == null) {
            return null;
        }
        return new Gson().fromJson(amazingChargeProductResponseJson, ChargeProductResponse.class);
    }

    /**
     * Reads the key written by cacheAmazingProduct and ignores the stored timestamp.
     */
    public ChargeProductResponse loadAmazingProduct(String operator) {
        String amazingChargeProductResponseJson = PreferenceStore2.getString("A_A_C_P_P_K_" + operator, null);

        if (amazingChargeProductResponseJson == null) {
            return null;
        }
        return new Gson().fromJson(amazingChargeProductResponseJson, ChargeProductResponse.class);
    }

    /**
     * Reads the key written by cacheChargeProduct; null when the operator has no cached entry.
     */
    public ChargeProductResponse loadChargeProduct(String operator) {
        String amazingChargeProductResponseJson = PreferenceStore2.getString("A_C_P_P_K_" + operator, null);

        if (amazingChargeProductResponseJson == null) {
            return null;
        }
        return new Gson().fromJson(amazingChargeProductResponseJson, ChargeProductResponse.class);
    }

    /**
     * Reads the key written by cacheInternetProduct; null when nothing is stored.
     */
    public InternetProductResponse loadInternetProduct(String operator) {
        String amazingChargeProductResponseJson = PreferenceStore2.getString("I_P_F_P_K_" + operator, null);

        if (amazingChargeProductResponseJson != null) {
            return new Gson().fromJson(amazingChargeProductResponseJson, InternetProductResponse.class);
        }
        return null;
    }

    public boolean isBusy() {
        return busy;
    }
}
