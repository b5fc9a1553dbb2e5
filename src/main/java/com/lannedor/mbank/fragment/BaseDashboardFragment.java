/*
 * Builds the bank app's dashboard page. It inflates the layout, binds the balance, password,
 * event, last-transaction, tip, recommendation and hot-shortcut views, and connects their clicks
 * to navigation or to payment flows. When the view is created it requests single-sign-on tokens,
 * may start a data sync, and registers or refreshes push notifications; onStart and onResume then
 * show the shortcuts, balances, transactions and tips. Top-up shortcuts and ready payment events
 * build a transaction with an extras map and hand it to a pushed PaymentFragment, while ready
 * installments go to loan payment instead. Card transfers can answer through a Retrofit Call or an
 * RxJava Single, and both paths record the reference and balance, mark the same Event record DONE
 * or GENERAL_ERROR, and push a receipt or an error page.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.checkversion.R;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.BaseFragmentNavigator;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommendation;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.HotShortcut;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.Tip;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.HotShortcutType;
import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.enums.TileItemType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.firebase.model.CustomEvent.ErrorType;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.network.bamboo.base.BambooStatus;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.AchNormalTransferResponse;
import com.lannedor.mbank.network.response.CardTransferResponse;
import com.lannedor.mbank.network.response.InstitutionalTransferResponse;
import com.lannedor.mbank.network.response.NormalTransferResponse;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.network.response.RtgsTransferResponse;
import com.lannedor.mbank.network.response.TopUpResponse;
import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.lannedor.mbank.view.BalancePreviewView;
import com.lannedor.mbank.view.ClubView;
import com.lannedor.mbank.view.EventSummaryView;
import com.lannedor.mbank.view.Last3TransactionView;
import com.lannedor.mbank.view.MigrationView;
import com.lannedor.mbank.view.PersonalAccountantSuggestionView;
import com.lannedor.mbank.view.PushIntroView;
import com.lannedor.mbank.view.RecommendationView;
import com.lannedor.mbank.view.SetAppPasswordView;
import com.lannedor.mbank.view.TipOfDayView;
import com.lannedor.mbank.view.recommend.RecommendHotView;
import com.lannedor.notification.model.AdaNotification;
import com.lannedor.notification.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.RxDisposer;
import unnamed.DeviceConfig;
import unnamed.ApiServiceProvider;
import unnamed.DataSyncManager;
import unnamed.PaymentErrorHandler;
import unnamed.BambooBaseResponse;
import unnamed.BambooCardTransferResponse;
import unnamed.BambooMessage;
import unnamed.BambooResponseCallback;
import unnamed.RequestHandler;
import unnamed.TopupTransaction;
import unnamed.KeyboardUtil;
import unnamed.PreferenceStore;
import unnamed.ContactPermissionHelper;
import unnamed.DeviceUtil;
import unnamed.NetworkUtils;
import unnamed.ChargeUtil;
import unnamed.PreferenceStore2;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.EventManager;
import unnamed.SabzpardazSsoHelper;
import unnamed.GiftCardSsoHelper;
import unnamed.ConfirmDialog;
import unnamed.DialogManager;
import unnamed.TransactionRepository;
import unnamed.AccountManager;
import unnamed.Logger;
import unnamed.AuthenticationManager;
import unnamed.BankRegistry;
import unnamed.OperatorParams;
import unnamed.SettingManager;
import unnamed.TopChargeItem;
import unnamed.ApiCallback3;
import unnamed.ConfirmListener;
import unnamed.TransferSubscriberCallback;
import unnamed.ApiCallback2;
import unnamed.OnCardClickListener;
import io.reactivex.Single;
import unnamed.CallListener;
import unnamed.RecommendationListener;
import unnamed.ShortcutListener;
import unnamed.EventSummaryListener;
import unnamed.BanketteSsoHelper;
import unnamed.HotShortcutDialog;
import unnamed.ApiService;
import unnamed.LoanPayment;
import unnamed.CardTransaction;

/**
 * Uses inherited members such as activity, presenterHolder, contentView, findViewById,
 * pushFragment, logEvent and startProgress, which are not declared in this class.
 */
public class BaseDashboardFragment extends AppPageFragment {

    /**
     * Read once by the field initializer when the instance is built, from whatever activity holds
     * at that moment. The SSO token requests use it, and so does the secondary key;
     * initNotifications reads its own copy from getContext() into a local of the same name.
     */
    String deviceId = AppUtils.getDeviceId(activity);
    protected BalancePreviewView balancePreviewView;
    protected SetAppPasswordView setAppPasswordView;
    protected EventSummaryView eventSummaryView;
    protected Last3TransactionView last3TransactionView;
    protected TipOfDayView tipOfDayView;
    /**
     * Assigned in setupListeners and applied only in onResume, where it is handed to the balance
     * pager; if onResume ran before setupListeners, the pager would receive null.
     */
    protected OnCardClickListener balanceItemListener;
    /**
     * Looked up in setupListeners rather than bindViews, because that method also renders it and
     * sets its listener.
     */
    private RecommendationView recommendationView;
    private NestedScrollView scrollView;
    /**
     * Bound in bindViews; onStart loads and shows it, EventManager is attached to it, and
     * onScrollChanged toggles its visibility.
     */
    private RecommendHotView hotShortcutView;

    /**
     * Empty sink for the second callback of requestPayment in payEventWithLoan, so the value that
     * callback receives is dropped.
     */
    private static void ignore(String s) {
    }

    @Override
    public int getTitleResId() {
        // Returns the fixed number 1001 rather than a string resource; the visible title comes
        // from getTitleText.
        return 1001;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_dashboard);
    }

    @Override
    public CharSequence getFooterText() {
        // The dashboard shows no footer.
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves back handling to the host.
        return false;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container supplies only layout parameters and the caller
        // attaches the returned view.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These token requests, the weekly sync check and notification setup all run on every view
        // creation, so returning to the page after its view was destroyed repeats them.
        getSabzpardazSsoToken();
        getBanketteSsoToken();
        getGiftCardSsoToken();
        refreshWeeklyData();
        // The password prompt is shown only when three things hold: the resource flag enables a
        // custom password view, app lock is off, and the stored G_I_K flag is false (an unset flag
        // reads as false). onStart may hide the prompt again.
        if (getActivityResources().getBoolean(R.bool.has_custom_password_view) &&
                !SettingManager.getInstance().isAppLockEnabled() && !PreferenceStore2.getBoolean("G_I_K", false))
            setAppPasswordView.setVisibility(View.VISIBLE);
        // Notification setup runs after the prompt decision and returns early when offline or when
        // no phone number is stored.
        initNotifications();
        // Initialises DialogManager with the host activity; onPause later dismisses its shared
        // progressDialog.
        DialogManager.init(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The device config is read through the application's resources, not the fragment's.
        DeviceConfig deviceConfig = PreferenceStore.getDeviceConfig(MBankApplication.application.getResources());
        // This overrides the visibility set in onViewCreated: when app lock is on or the layout is
        // a tablet one, the prompt is hidden on each start.
        if (SettingManager.getInstance().isAppLockEnabled() || deviceConfig.isTabletLayout()) {
            setAppPasswordView.setVisibility(View.GONE);
        }

        // The handler uses the main looper because onStart runs on the main thread. loadShortcuts(true)
        // runs immediately, the view is shown after 50 ms, and the manager attaches and refreshes
        // after 300 ms, so the view is visible before the manager is attached to it.
        Handler handler = new Handler();
        handler.postDelayed(() -> showHotShortcuts(), 50);
        handler.postDelayed(() -> initHotShortcuts(), 300);
        // The same loadShortcuts(true) call is used to reload the list after the long-press dialog
        // returns.
        hotShortcutView.loadShortcuts(true);
    }

    private void showHotShortcuts() {
        // Runs 50 ms after onStart through the handler posted there.
        hotShortcutView.setVisibility(View.VISIBLE);
    }

    private void initHotShortcuts() {
        // Runs 300 ms after onStart. It attaches this shortcut view to the EventManager instance
        // and calls start, and it does so again on every later onStart.
        EventManager.getInstance().attach(activity, hotShortcutView);
        EventManager.getInstance().start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host is not busy while the dashboard is in front.
        activity.setBusy(false);
        // Rebuilds the balance pager with the child fragment manager on each resume; onPause
        // clears those pages when the balance is visible.
        balancePreviewView.setBalanceViewPager(getChildFragmentManager(), balanceItemListener);
        // Gives the password view the fragment's presenterHolder, so its actions can navigate.
        setAppPasswordView.setFragmentCommandListener(presenterHolder);

        // Both views reload on every resume. Data saved while the page was paused therefore shows
        // up, for example an event marked DONE by a payment callback.
        last3TransactionView.setTransactionData();
        eventSummaryView.inflateView();

        // Tips come from a static list held by MainActivity. A non-empty list is handed to the tip
        // view and shown; an empty list hides the view.
        ArrayList<Tip> tips = MainActivity.tips;
        if (tips.size() > 0) {
            tipOfDayView.showTips(tips);
            tipOfDayView.setVisibility(View.VISIBLE);
        } else
            tipOfDayView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {

        // The balance pages are cleared only when the balance is visible, and this happens before
        // super.onPause.
        if (SettingManager.getInstance().isBalanceVisible()) {
            balancePreviewView.clearFragments();
        }
        // Any progress dialog still open is dismissed, so it does not stay on screen after the
        // page is paused.
        if (DialogManager.progressDialog != null)
            DialogManager.progressDialog.dismiss();

        super.onPause();
    }

    @Override
    protected void bindViews() {
        // Each cast assumes the layout declares that id with that view class; a mismatch throws
        // ClassCastException when the views are bound.
        balancePreviewView = (BalancePreviewView) findViewById(R.id.balance_preview_view);
        setAppPasswordView = (SetAppPasswordView) findViewById(R.id.set_app_password_view);
        eventSummaryView = (EventSummaryView) findViewById(R.id.event_summary);
        last3TransactionView = (Last3TransactionView) findViewById(R.id.three_last_transaction_view);
        tipOfDayView = (TipOfDayView) findViewById(R.id.tip_view);
        hotShortcutView = (RecommendHotView) findViewById(R.id.hot_Shortcuts);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);

    }

    public void getSabzpardazSsoToken() {
        // Logged at LOW level. The request passes the international phone number and the secondary
        // key built from deviceId.
        logEvent(EventLoggingLevel.LOW, new CustomEvent.CustomEvent("get_sabzpardaz_sso_token", "dashboard", null));
        SabzpardazSsoHelper.requestToken(activity, SettingManager.getInstance().getInternationalPhone(), SettingManager.getInstance().buildSecondaryKey(deviceId));
    }

    public void getBanketteSsoToken() {
        // This token is requested only when the has_banka_fetaure resource flag is set. It passes
        // the raw deviceId, not the secondary key.
        if (getResources().getBoolean(R.bool.has_banka_fetaure)) {
            logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("get_bankette_sso_token", "dashboard", null));
            BanketteSsoHelper.requestToken(getContext(), SettingManager.getInstance().getInternationalPhone(), deviceId);
        }
    }

    public void getGiftCardSsoToken() {
        // Requested on every call, with the raw deviceId like the previous request.
        logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("get_GiftCard_sso_token", "dashboard", null));
        GiftCardSsoHelper.requestGiftCardToken(getContext(), SettingManager.getInstance().getInternationalPhone(), deviceId);
    }

    // refreshes cached data once it is older than a week
    private void refreshWeeklyData() {
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int, and the subtraction
        // is done in long because currentTimeMillis returns long. The stored value subtracted here
        // comes from getActivityId().
        if (System.currentTimeMillis() - getActivityId() > 7 * 24 * 3600 * 1000)
            DataSyncManager.getInstance().startSync();
    }

    /**
     * Turns a tapped charge item into a TopupTransaction. It builds the extras map, a positive
     * amount, a description and operator params, attaches a callback that handles the server
     * reply, and pushes a PaymentFragment holding the transaction.
     */
    private void startTopUp(TopChargeItem item) {
        String operator = item.getOperator();
        String phoneNumber = item.getPhoneNumber();
        boolean amazing = item.isAmazing();
        // The contact name may be empty; destName then falls back to the phone number.
        String name = ContactPermissionHelper.getContactName(phoneNumber, MBankApplication.application);
        String typeId = String.valueOf(item.getType());

        HashMap<String, String> hashMap = new HashMap<>();
        // ref_num starts as a locally generated reference. After a TopUpResponse arrives, the
        // server's tracker id is passed to updateReferenceNumber.
        hashMap.put("ref_num", AppUtils.generateRefNumber(getActivity()));
        hashMap.put("dest_phone_number", phoneNumber);
        hashMap.put("name", name);
        hashMap.put("operator", operator);
        hashMap.put("sim_type", item.getSimType());
        // is_amazing is stored only for type 2 items. The same type is the only one that gets the
        // operator-based description below.
        if (item.getType() == 2)
            hashMap.put("is_amazing", String.valueOf(amazing));
        hashMap.put("date", String.valueOf(DateUtil.getTodayDate()));
        hashMap.put("type_id", typeId);
        hashMap.put("product_id", item.getProductId());
        hashMap.put("service_type", item.getVendorId());
        // people_id is added only when the item is tied to a contact; otherwise the key is absent
        // from the map.
        if (item.getPeople() != null) {
            hashMap.put("people_id", String.valueOf(TransactionRepository.getInstance().getPeopleIdByContact(item.getPeople())));
        }

        long rawAmount = item.getAmount();
        // The amount is made non-negative, so an item amount of -50,000 is charged and logged as
        // 50,000.
        long amount = rawAmount < 0 ? -rawAmount : rawAmount;

        String description = "";
        // Type 2 uses a fixed prefix, then the operator label and a space for amazing items, then
        // the operator name. Type 7 uses the item's display name. Any other type keeps the empty
        // description.
        if (item.getType() == 2)
            description = "شارژ " + (amazing ? ChargeUtil.getOperatorLabel(activity, operator) + " " : "") + ChargeUtil.getOperatorName(activity, operator);
        else if (item.getType() == 7)
            description = item.getDisplayName();

        // Analytics only. Any exception while building or logging the add-to-cart event is
        // swallowed, so the top-up goes ahead either way.
        try {
            String productId = item.getProductId();
            long quantity = 1;
            double priceValue = (double) amount;
            double rowTotal = (double) amount;
            String currencyCode = "USD";
            String coupon = null;
            String time = DateUtil.getServerTime();
            int storeType = 2;

            logEvent(new CustomEvent.EcommerceAddToCardEvent(productId, description, typeId, quantity, priceValue, rowTotal, currencyCode, coupon,
                    time, storeType));
        }
        catch (Exception ignored)
        {
        }

        String destName = TextUtils.isEmpty(name) ? phoneNumber : name;
        // The params carry the numeric operator code; startTransfer builds its params from an
        // image instead.
        int operatorCode = ChargeUtil.getOperatorCode(operator);
        OperatorParams params = new OperatorParams(operatorCode);

        TopupTransaction topUpRequest = new TopupTransaction(this, amount, description, destName, hashMap, params);
        // onCall receives the prepared Retrofit call and the local request id. It starts progress
        // and enqueues the call with ApiCallback2, which needs the activity cast to MainActivity.
        topUpRequest.setCallback(new TransferSubscriberCallback() {
            @Override
            public <T> void onCall(Call<T> transaction, long requestId) {
                startProgress();
                transaction.enqueue(new ApiCallback2<T>((MainActivity) activity, topUpRequest) {

                    @Override
                    public void handleResponse(Call<T> call, Response<T> response) {
                        // Only a TopUpResponse body updates the reference and balance. Any other
                        // or null body skips straight to marking the transaction done and showing
                        // the receipt.
                        if (response.body() instanceof TopUpResponse) {
                            TopUpResponse topUpResponse = (TopUpResponse) response.body();
                            logEvent(
                                    new CustomEvent.EcommercePurchaseEvent("USD", (double) amount, topUpResponse.getTrackerId(), null,
                                            null, null, null, 2)
                            );

                            topUpRequest.updateReferenceNumber(topUpResponse.getTrackerId());
                            // The boxed balance can be null when the server sends none; the stored
                            // card balance is then left as it was.
                            Long balance = topUpResponse.getBalance();
                            if (balance != null) {
                                topUpRequest.updateBalance(balance);
                                // The new balance is written to the source card record and
                                // persisted with save().
                                AccountCard accountCard = topUpRequest.getAccountCard();
                                accountCard.setLastBalance(balance);
                                accountCard.save();
                            }
                        }

                        // The transaction is marked done for any successful response, before the
                        // receipt is created by requestId.
                        topUpRequest.markTransactionDone();

                        ReceiptFragment fragment = ReceiptFragment.newInstanceById(requestId);

                        // Loading is hidden before the receipt page is pushed.
                        AppUtils.hideLoading(getActivity());
                        pushFragment(fragment);
                    }

                    @Override
                    public void handleFailure(Call<T> call, Throwable t) {
                        AppUtils.hideLoading(getActivity());
                        Logger.log("failed", "on failure");
                    }
                });
            }
        });

        // The transaction and its callback are handed to a new PaymentFragment, which is pushed on
        // top of the dashboard.
        PaymentFragment fragment = new PaymentFragment();
        fragment.setTransaction(topUpRequest);
        pushFragment(fragment);
    }

    /**
     * The method returns silently when offline or when no phone number is stored. If the current
     * user identifier differs from the last one sent, the token is refreshed; otherwise the
     * notification client is initialised. The accounting token request at the end runs after
     * either branch.
     */
    private void initNotifications() {
        if (!NetworkUtils.isOnline()) {
            return;
        }
        // The instance is used only in the init branch; refreshToken is called statically.
        AdaNotification adaNotification = new AdaNotification(getResources().getBoolean(R.bool.notification_debug_mode));
        String deviceId = AppUtils.getDeviceId(getContext());
        DeviceUtil deviceUtil = DeviceUtil.getInstance(getContext());
        UserData userData = buildUserData(deviceId);
        if (userData == null) {
            return;
        }
        // A first run or a change of user takes the refresh branch, and a match with the stored
        // identifier takes init.
        if (!userData.getUserIdentifierId().equals(PreferenceStore.getSentNotifUserIdentifier())) {
            // Exceptions from the refresh are ignored. The identifier is saved even then, so the
            // next run takes the init branch rather than refreshing again.
            try {
                logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("shared_data_refresh_ada_notification_token", "dashboard", null));
                AdaNotification.refreshToken(
                        getContext(),
                        userData,
                        deviceUtil.getAppVersion(),
                        deviceUtil.getOSVersion(),
                        deviceId,
                        (success, id) -> logRefreshNotificationToken(success, id)
                );
            } catch (Exception ignored) {}
            PreferenceStore.setSentNotifUserIdentifier(userData.getUserIdentifierId());
        } else {
            logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("init_ada_notification", "dashboard", null));
            adaNotification.init(
                    getContext(),
                    userData,
                    deviceUtil.getAppVersion(),
                    deviceUtil.getOSVersion(),
                    deviceId,
                    (success, id) -> logRegisterNotification(success, id)
            );
        }
        // Requested only when the transaction_feature flag is on, with the same secondary key as
        // the first token request.
        if (getResources().getBoolean(R.bool.transaction_feature)) {
            logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("get_transaction_sso_token", "init_ada_notification_and_transaction", null));
            TransactionUtil.requestAccountingToken(getContext(), SettingManager.getInstance().getInternationalPhone(), SettingManager.getInstance().buildSecondaryKey(deviceId));
        }
    }

    /**
     * The success flag and id are not put into the logged event; it records only that the refresh
     * callback ran.
     */
    private void logRefreshNotificationToken(boolean success, Long id) {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("refresh_ada_notification_token", "dashboard", null));
    }

    /**
     * Like the refresh logger, this records only that registration answered, not whether it
     * succeeded.
     */
    private void logRegisterNotification(boolean success, Long id) {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("register_ada_notification", "dashboard", null));
    }

    /**
     * Asks whether this device should become the push receiver. On confirm it registers the
     * device: success stores ACCEPT and hides the intro view, while failure only logs. On cancel
     * it stores NOT_NOW. The final false is passed to ConfirmDialog as given.
     */
    private void showPushIntroDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext(), R.string.push_intro_dialog_message, R.string.yes, R.string.no,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PushIntroAppFragment.registerDefaultDevice(activity, contentView, new PushIntroAppFragment.DeviceRegistrationCallback() {
                            @Override
                            public void onSuccess() {
                                logEvent(
                                        EventLoggingLevel.HIGH,
                                        new CustomEvent.CustomEvent(
                                                "default_push_receiver_device_successfully_changed",
                                                "dashboard",
                                                null
                                        )
                                );
                                PreferenceStore.setPushDecision(PushDecision.ACCEPT);
                                // The registration answer can arrive after the fragment is
                                // detached; isAdded guards the findViewById call.
                                if (isAdded()) {
                                    findViewById(R.id.push_intro_view).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFail() {
                                logEvent(
                                        EventLoggingLevel.HIGH,
                                        new CustomEvent.CustomEvent(
                                                "default_push_receiver_device_change_failed",
                                                "dashboard",
                                                null
                                        )
                                );
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        logEvent(
                                EventLoggingLevel.HIGH,
                                new CustomEvent.CustomEvent(
                                        "not_interest_in_default_push_receiver_device_change",
                                        "dashboard",
                                        null
                                )
                        );
                        PreferenceStore.setPushDecision(PushDecision.NOT_NOW);
                    }
                }, false);
        dialog.show();
    }

    private UserData buildUserData(String deviceId) {
        // The international phone number is used as the first UserData field, even though the
        // local variable is named ssoToken.
        String ssoToken = SettingManager.getInstance().getInternationalPhone();
        // Without a phone number no UserData is built, and the caller returns early.
        if (ssoToken.equalsIgnoreCase("")) {
            return null;
        }
        String clientId = "com.lannedor.mbank.sina";
        // The user name is the same secondary key sent with the token requests. The tags hold the
        // current app version and a fixed tag string.
        String userName = SettingManager.getInstance().buildSecondaryKey(deviceId);
        ArrayList<String> userTags = new ArrayList<>();
        userTags.add(DeviceUtil.getInstance(getContext()).getAppVersion());
        userTags.add("PAYBOOM: V2.4.8");
        return new UserData(ssoToken, clientId, userName, userTags);
    }

    /**
     * Creates each listener and gives it to its view. It also looks up views that bindViews does
     * not bind: the recommendation, push intro, migration, accountant and club views. It uses
     * eventSummaryView, hotShortcutView and scrollView, so bindViews must have filled those fields
     * first.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Stored in the field only; onResume passes it to the balance pager.
        balanceItemListener = position -> openAccountBalance(position);

        EventSummaryListener eventSummaryListener = event -> handleEventClick(event);
        eventSummaryView.setEventSummeryListener(eventSummaryListener);

        RecommendationListener recommendationListener = new RecommendationListener() {
            @Override
            public void onRecommendationClicked(DailyRecommendation dailyRecommendation) {
                try {
                    // Logging is inside the try, so an exception while building the log event also
                    // skips the navigation.
                    logEvent(EventLoggingLevel.HIGH,
                            new CustomEvent.CustomEvent("recommendation_listener",
                                    String.valueOf(dailyRecommendation.getRecommendationId()),
                                    String.valueOf(dailyRecommendation.getRecommendationType())));
                    Uri url = Uri.parse(dailyRecommendation.getUrl());
                    // A URL whose host is "fragment" navigates inside the app. A path such as
                    // "/1021" becomes id 1021 via substring(1), and every query parameter is
                    // copied into the bundle as a string. A non-numeric path throws, and the outer
                    // catch logs it, so the click does nothing more.
                    if ("fragment".equalsIgnoreCase(url.getHost())) {
                        String fragId = url.getPath();
                        if (fragId != null) {
                            Bundle bundle = new Bundle();
                            for (String param : url.getQueryParameterNames()) {
                                bundle.putString(param, url.getQueryParameter(param));
                            }
                            presenterHolder.navigateTo(Integer.parseInt(fragId.substring(1)), bundle);
                        }
                    } else {
                        // Any other host goes through AppUtils.buildIntent with the target
                        // package. When it returns null, nothing is started.
                        Intent recommendationIntent = AppUtils.buildIntent(getContext(),
                                dailyRecommendation.getUrl(), dailyRecommendation.getTargetPackage());
                        if (recommendationIntent != null) {
                            startActivity(recommendationIntent);
                        }
                    }

                } catch (Exception e) {
                    Log.e("BaseDashboardFragment", "Could not open recommendation", e);
                }
            }

            @Override
            public void onRecommendationDismissed(int recommendationId) {
                // Dismissing collapses the view and stores the id as the last shown
                // recommendation.
                KeyboardUtil.collapse(recommendationView);
                PreferenceStore.setLastShownRecommend(recommendationId);
            }
        };

        View.OnClickListener pushIntroListener = view -> onPushIntroClick(view);
        PersonalAccountantSuggestionView.ActionListener personalAccountantListener = (tagId, mobile) -> openPersonalAccountant(tagId, mobile);
        ClubView.OnCreditClickListener clubListener = () -> openClub();

        recommendationView = (RecommendationView) findViewById(R.id.recommendation_view);
        // When the home screen is not 1063, the recommendation is rendered (low elevation). When
        // it is 1063, the view is hidden.
        if (PreferenceStore.getHomeFragmentId() != 1063) {
            recommendationView.render(false);
        } else {
            recommendationView.setVisibility(View.GONE);
        }
        // The listener is set even when the view is hidden.
        recommendationView.setListener(recommendationListener);

        PushIntroView pushIntroView = (PushIntroView) findViewById(R.id.push_intro_view);
        // inflateLayout returns the view, so setListener can be chained on it.
        pushIntroView.inflateLayout().setListener(pushIntroListener);

        MigrationView migrationView = (MigrationView) findViewById(R.id.migration_view);
        // The migration view decides on its own whether to show; no listener is attached.
        migrationView.checkMigration();

        PersonalAccountantSuggestionView accountantSuggestionView = (PersonalAccountantSuggestionView) findViewById(R.id.personalAccountantSuggestionView);
        accountantSuggestionView.inflateLayout().setListener(personalAccountantListener);

        ClubView clubView = (ClubView) findViewById(R.id.club_view);
        clubView.setListener(clubListener);

        // Tapping the recent transactions switches the bottom bar to tab 1 rather than pushing a
        // page.
        last3TransactionView.setOnClickListener(view -> openTransactionHistory(view));

        hotShortcutView.setRecommendViewListener(new ShortcutListener() {
            @Override
            public void onShortcutClick(HotShortcut shortcut) {
                // Null shortcuts and shortcuts with an empty type string are ignored.
                if (shortcut == null || TextUtils.isEmpty(shortcut.getHotShortcutType()))
                    return;

                // matches treats the enum name as a regular expression. An enum name holds only
                // identifier characters, so this is an exact whole-string comparison.
                if (shortcut.getHotShortcutType().matches(HotShortcutType.PAYBOOM.name())) {
                    logEvent(EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("on_payboom_item_click",
                            "dashboard", shortcut.getPromotionId() + ""));

                    // A null or 0 type opens the shortcut URL with ACTION_VIEW. Any other type
                    // pushes the scanner promotion only when the intent key is scannerIntent, and
                    // otherwise does nothing.
                    if (shortcut.getType() == null || shortcut.getType() == 0) {
                        Uri url = Uri.parse(shortcut.getUrl());
                        startActivity(new Intent(Intent.ACTION_VIEW, url));
                    } else {
                        String intentKey = shortcut.getIntentKey();
                        if (intentKey != null && intentKey.equals("scannerIntent")) {
                            pushFragment(PayBoomPromotionFragment.newScannerInstance(true));
                        }
                    }
                }
                else if (shortcut.getHotShortcutType().matches(HotShortcutType.SHORTCUTS.name())) {
                    // The logged label is the fragment for START_FRAGMENT items and the shortcut
                    // id for other items. START_FRAGMENT items therefore need a non-null fragment,
                    // or toString throws.
                    logEvent(EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("dashboard_shortcut_view",
                            "dashboard", shortcut.getItemType() == TileItemType.START_FRAGMENT ? shortcut.getFragment().toString() : String.valueOf(shortcut.getId())));
                    // A shortcut without a fragment id is logged but not opened.
                    if (shortcut.getFragment_id() != null) {
                        switch (shortcut.getItemType()) {
                            case START_FRAGMENT:
                                getBaseActivity().showFragment(shortcut.getFragment());
                                break;
                            case WITH_BUNDLE:
                                // WITH_BUNDLE opens only ids 1014 and 1003. 1014 gets an empty
                                // bundle, 1003 gets Money_Transfer_Type set to TRANSFER, and any
                                // other id does nothing.
                                if (shortcut.getFragment_id() == 1014) {
                                    Bundle bundle = new Bundle();
                                    activity.openScreen(shortcut.getFragment_id(), bundle);
                                } else if (shortcut.getFragment_id() == 1003) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Money_Transfer_Type", MoneyTransferType.TRANSFER.name());
                                    activity.openScreen(shortcut.getFragment_id(), bundle);

                                }
                                break;
                            // OPEN_FRAGMENT opens by id through presenterHolder. Item types not
                            // handled here pass through the switch with no action.
                            case OPEN_FRAGMENT:
                                presenterHolder.openFragmentById(shortcut.getFragment_id());
                                break;
                        }
                    }
                }
            }

            @Override
            public void onChargeClick(final TopChargeItem item) {
                // A charge item starts the top-up flow directly from the dashboard.
                startTopUp(item);
            }

            @Override
            public void onShortcutLongClick(HotShortcut shortcut) {
                // A long press opens the add-shortcut dialog. Its result reloads the whole
                // shortcut list; which shortcut changed is not used.
                HotShortcutDialog dialog = new HotShortcutDialog(getActivity(), R.layout.fragment_add_shortcut, true, shortcut1 -> refreshHotShortcuts(shortcut1), shortcut);
                dialog.show();
            }

            private void refreshHotShortcuts(HotShortcut shortcut) {
                hotShortcutView.loadShortcuts(true);
            }
        });

        // The cast selects NestedScrollView's listener type, and each scroll event is forwarded to
        // onScrollChanged.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));

    }

    private void openAccountBalance(int position) {
        // Logs the tapped position, then opens screen 1002 with that position under
        // current_position.
        logEvent(EventLoggingLevel.HIGH,
                new CustomEvent.CustomEvent("open_account_balance",
                        "dashboard",
                        String.valueOf(position)));
        Bundle args = new Bundle();
        args.putInt("current_position", position);
        presenterHolder.navigateTo(1002, args);
    }

    private void handleEventClick(Event event) {
        // Event types other than CHEQUE, INSTALLMENT and PAYMENT fall through with no action.
        switch (event.getEventType()) {
            case CHEQUE:
                logEvent(EventLoggingLevel.HIGH,
                        new CustomEvent.CustomEvent("open_register_cheque_fragment",
                                "dashboard",
                                event.getEventType().name()));
                // A cheque opens in edit mode on screen 1021, with the event id and source id in
                // the bundle.
                Bundle chequeArgs = new Bundle();
                chequeArgs.putBoolean("CHEQUE_EDIT_MODE", true);
                chequeArgs.putLong("CHEQUE_ID", event.getId());
                chequeArgs.putLong("CHEQUE_SOURCE_ID", event.getSourceId());
                presenterHolder.navigateTo(1021, chequeArgs);
                break;
            case INSTALLMENT:
                // equals is called on the status, so the event must have a non-null status. A
                // READY_TO_EXECUTE installment is paid at once; any other status opens screen 1014
                // at the event's execute date.
                if (event.getTransactionStatus().equals(TransactionStatus.READY_TO_EXECUTE)) {
                    payInstallment(event);
                } else {
                    logEvent(EventLoggingLevel.HIGH,
                            new CustomEvent.CustomEvent("open_calender",
                                    "dashboard",
                                    event.getEventType().name()));
                    Bundle installmentArgs = new Bundle();
                    installmentArgs.putLong("event_time", event.getExecuteDate());
                    presenterHolder.navigateTo(1014, installmentArgs);
                }
                break;
            case PAYMENT:
                if (event.getTransactionStatus().equals(TransactionStatus.READY_TO_EXECUTE)) {
                    // A ready payment takes the loan-based path when the has_banka_fetaure flag is
                    // set. Otherwise it takes the owner lookup and card transfer path.
                    if (getResources().getBoolean(R.bool.has_banka_fetaure)) {
                        payEventWithLoan(event);
                    } else {
                        payEventTransfer(event);
                    }
                } else {
                    logEvent(EventLoggingLevel.HIGH,
                            new CustomEvent.CustomEvent("open_calender",
                                    "dashboard",
                                    event.getEventType().name()));
                    Bundle paymentExtras = new Bundle();
                    paymentExtras.putLong("event_time", event.getExecuteDate());
                    presenterHolder.navigateTo(1014, paymentExtras);
                }
                break;
        }
    }

    private void onPushIntroClick(View view) {
        // With no active push device, the intro page is pushed. When another device is active, the
        // confirm dialog offers to switch. Any other mode is only logged.
        PushActiveDeviceMode activeDeviceMode = PreferenceStore.getPushActiveDeviceMode();
        logEvent(EventLoggingLevel.HIGH,
                new CustomEvent.CustomEvent("push_intro_listener",
                        "dashboard",
                        activeDeviceMode.name()));
        if (activeDeviceMode == PushActiveDeviceMode.NO_ACTIVE) {
            pushFragment(new PushIntroAppFragment());
        } else if (activeDeviceMode == PushActiveDeviceMode.OTHER_ACTIVE) {
            showPushIntroDialog();
        }
    }

    private void openPersonalAccountant(String userTagId, String targetCardNumber) {
        logEvent(EventLoggingLevel.HIGH,
                new CustomEvent.CustomEvent("personalAccountantListener",
                        "dashboard", null));
        // The stored suggestion time is reset to 0 before the suggestion page opens for the given
        // tag and card.
        PreferenceStore.setPerAccountSuggestionTime(0L);
        pushFragment(PersonalAccountantSuggestionFragment.create(userTagId, targetCardNumber));
    }

    private void openClub() {
        logEvent(EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("club", "dashboard", null));
        // The stored club credit time is reset to 0, then screen 1048 is opened.
        PreferenceStore.setClubCreditTime(0L);
        presenterHolder.openFragmentById(1048);
    }

    private void openTransactionHistory(View view) {
        logEvent(EventLoggingLevel.HIGH,
                new CustomEvent.CustomEvent("open_transaction_history",
                        "dashboard",
                        null));
        // Selects bottom bar tab 1 through the static bottomBar on BaseFragmentNavigator.
        BaseFragmentNavigator.bottomBar.selectTabAtPosition(1);
    }

    /**
     * Scrolling down hides the hot shortcuts: scrollY grows, for example from 120 to 180. Any
     * other change, including equal values, shows them. Visibility is set only when it differs,
     * and every scroll event writes an error-level log line.
     */
    private void onScrollChanged(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > oldScrollY) {
            Log.e("scroll-->", "down");
            if (hotShortcutView.getVisibility() == View.VISIBLE)
                hotShortcutView.setVisibility(View.GONE);
        } else {
            Log.e("scroll-->", "up");
            if (hotShortcutView.getVisibility() == View.GONE)
                hotShortcutView.setVisibility(View.VISIBLE);
        }
    }

    private String getBankName(Event event) {
        // The event's target type is mapped to an AccountType, and BankRegistry returns the bank
        // name for that type and target number.
        AccountType accountType = AccountType.getAccountType(event.getTargetType());
        return BankRegistry.getInstance().getAccountBankName(accountType, event.getTarget());
    }

    private void payEventWithLoan(Event event) {
        // The event amount is turned into text, passed through AmountFormatter.toAmount, and
        // turned into text again before it is sent.
        Long loan = (event.getAmount());
        String loanNumber = String.valueOf(AmountFormatter.toAmount(String.valueOf(loan)));

        // The first callback receives the owner name and starts the transfer; the second
        // callback's value is dropped.
        RequestHandler.getInstance().requestPayment(activity, contentView, event.getTarget(), loanNumber, owner -> {
            onOwnerReceived(event, owner);
        }, owner -> {
            ignore(owner);
        });
    }

    private void onOwnerReceived(Event event, String owner) {
        startTransfer(event, owner);
    }

    private void payEventTransfer(final Event event) {
        String eventTitle = event.getTitle();
        try {
            // The add-to-cart log uses the regular event id as the product and store type 1. A
            // failure while logging is swallowed.
            String productId = String.valueOf(event.getRegularEventId());
            long quantity = 1;
            double priceValue = (double) event.getAmount();
            double rowTotal = (double) event.getAmount();
            String currencyCode = "USD";

            String couponCode = null;
            String time = DateUtil.getServerTime();
            int storeType = 1;

            logEvent(new CustomEvent.EcommerceAddToCardEvent(productId, eventTitle, EventType.PAYMENT.name().toLowerCase(),
                    quantity, priceValue, rowTotal, currencyCode, couponCode, time, storeType));
        }
        catch (Exception ignored)
        {
        }

        // A false result from the network check stops the flow before any request is made.
        if (!NetworkUtils.checkNetworkOrShow(getActivity(), contentView))
            return;

        AccountType type = AccountType.getAccountType(event.getTargetType());
        // A CARD_SHETAB target is sent to the owner lookup as CARD; other types go as they are.
        if (type == AccountType.CARD_SHETAB)
            type = AccountType.CARD;

        OwnerRequest ownerRequest = OwnerRequest.newBuilder()
                .number(event.getTarget())
                .type(type.name())
                .pan(AccountManager.getInstance().getPan())
                .build();

        Call<OwnerResponse> ownerCall = ApiServiceProvider.getInstance()
                .create(ApiService.class)
                .getOwner(ownerRequest);

        // Progress starts before the owner call is enqueued.
        startProgress();
        ownerCall.enqueue(new ApiCallback3<OwnerResponse>(getBaseActivity(), "get_owner") {
            @Override
            public void handleResponse(Call<OwnerResponse> call, Response<OwnerResponse> response) {

                // Only a body starts the transfer; a null body ends the flow without one.
                if (response.body() != null)
                    startTransfer(event, response.body().getName());
            }
        });
    }

    /**
     * Builds a CardTransaction for the event and owner, sets both its Retrofit and its Rx
     * callbacks, and pushes a PaymentFragment. On success either callback marks the event DONE
     * with the request id, and on failure GENERAL_ERROR.
     */
    public void startTransfer(Event event, String owner) {
        AccountType accountType = AccountType.getAccountType(event.getTargetType());
        // A present owner is trimmed. A null owner stays null in target_name and appears as the
        // text null in subTitle.
        if (owner != null)
            owner = owner.trim();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("bank_name", getBankName(event));
        hashMap.put("target_name", owner);
        hashMap.put("target_num", event.getTarget());
        hashMap.put("target_type", accountType.toString());
        hashMap.put("target_type_destination_transfer", AmountFormatter.getTransferTypeName(accountType));
        hashMap.put("people_id", String.valueOf(event.getPeopleIdWithSearchInPeople()));
        // ref_num is the event's track id. showErrorFragment later shows it as the tracker id.
        hashMap.put("ref_num", event.getTrackId());
        hashMap.put("date", String.valueOf(DateUtil.getTodayDate()));

        OperatorParams params;
        // A known contact uses the stored People image. findById must return a row for that id, or
        // getImage is called on null. A new contact uses the default operator drawable.
        if (!event.isNewPeople()) {
            People people = People.findById(People.class, Long.valueOf(event.getPeopleIdWithSearchInPeople()));
            params = new OperatorParams(people.getImage());
        } else {
            int operatorResId = R.drawable.default_operator;
            params = new OperatorParams(operatorResId);
        }

        // An owner "Owner" with the title "Rent" gives "Owner - Rent"; an empty title leaves just
        // "Owner".
        String subTitle = owner + (TextUtils.isEmpty(event.getTitle()) ? "" : " - " + event.getTitle());

        // The description is the bank name, two colons and the event title. getBankName is looked
        // up a second time for it.
        CardTransaction transferRequest = new CardTransaction(this, event.getAmount(), owner, getBankName(event) + " :: " + event.getTitle(), hashMap, params, subTitle);
        transferRequest.setCallbacks(new TransferSubscriberCallback() {
            @Override
            public <T> void onCall(Call<T> transaction, long requestId) {
                startProgress();
                transaction.enqueue(new ApiCallback2<T>((MainActivity) activity, transferRequest) {

                    @Override
                    public void handleResponse(Call<T> call, Response<T> response) {

                        // The event is marked DONE first, for any body type, before the reference
                        // and balance are read.
                        markEventDone(event, requestId);
                        try {
                            logEvent( new CustomEvent.EcommercePurchaseEvent("USD", (double) event.getAmount(), String.valueOf(event.getRegularEventId()), null,
                                    null, null, null, 1));

                        }
                        catch (Exception ignored)
                        {
                        }

                        // Each known response type supplies its own reference and balance fields.
                        // An unknown body type is saved to history without them.
                        if (response.body() instanceof AchNormalTransferResponse) {
                            //Ach
                            AchNormalTransferResponse ach = (AchNormalTransferResponse) response.body();
                            transferRequest.setReferenceNumber(ach.getFactorNumber());
                            transferRequest.setBalance(ach.getBalance());
                        } else if (response.body() instanceof RtgsTransferResponse) {
                            //Rtgs
                            RtgsTransferResponse rtgsTransferResponse = (RtgsTransferResponse) response.body();
                            transferRequest.setReferenceNumber(String.valueOf(rtgsTransferResponse.getId()));
                            transferRequest.setBalance(rtgsTransferResponse.getBalance());
                        } else if (response.body() instanceof CardTransferResponse) {
                            //card to card
                            CardTransferResponse cardTransferResponse = (CardTransferResponse) response.body();
                            transferRequest.setReferenceNumber(String.valueOf(cardTransferResponse.getSwitchResponseRpn()));
                            transferRequest.setBalance(cardTransferResponse.getLedgerBalance());
                        } else if (response.body() instanceof NormalTransferResponse) {
                            //normal
                            NormalTransferResponse normalTransferResponse = (NormalTransferResponse) response.body();
                            transferRequest.setReferenceNumber(normalTransferResponse.getSerialNumber());
                            transferRequest.setBalance(normalTransferResponse.getBalance());
                        } else if (response.body() instanceof InstitutionalTransferResponse) {
                            //Institutional transfer
                            InstitutionalTransferResponse institutionalTransferResponse = (InstitutionalTransferResponse) response.body();
                            transferRequest.setReferenceNumber(institutionalTransferResponse.getReferenceNumber());
                            transferRequest.setBalance(institutionalTransferResponse.getSourceDepositBalance());
                        }
                        // History is saved, and a data sync is started, before the receipt page is
                        // pushed.
                        transferRequest.saveToHistory();

                        DataSyncManager.getInstance().startSync();

                        ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(requestId, false);

                        pushFragment(fragment);
                    }

                    @Override
                    public void handleFailure(Call call, Throwable t) {
                        // A Retrofit failure marks the event GENERAL_ERROR and pushes no error
                        // page from here.
                        markEventFailed(event);
                    }
                });
            }
        }, createTransferCallback(transferRequest, event));

        PaymentFragment fragment = new PaymentFragment();
        fragment.setTransaction(transferRequest);
        // The activity state is reset before the payment page is pushed, and again in each Rx
        // result handler.
        resetActivityState();
        pushFragment(fragment);

    }

    @NonNull
    private CallListener createTransferCallback(CardTransaction transferRequest, Event event) {
        return new CallListener() {
            @Override
            public <T> void onCallStarted(@NotNull Single<T> transaction, long requestId) {
                RxDisposer.add(transaction
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BambooResponseCallback<T>(getContext(), new PaymentErrorHandler(transferRequest, BaseDashboardFragment.this)) {
                            @Override
                            public void handleSuccess(T response) {
                                resetActivityState();
                                // The event is marked DONE as soon as any success arrives, before
                                // the response type is checked.
                                markEventDone(event, requestId);

                                // The event is marked DONE for any success. A receipt is pushed
                                // only when the response is a BambooBaseResponse with non-null
                                // data.
                                if (response instanceof BambooBaseResponse) {
                                    BambooBaseResponse result = (BambooBaseResponse) response;
                                    // The cast assumes a card-transfer payload; any other payload
                                    // type throws ClassCastException here.
                                    BambooCardTransferResponse data = (BambooCardTransferResponse) result.getData();
                                    if (data != null) {
                                        try {
                                            logEvent( new CustomEvent.EcommercePurchaseEvent("USD",
                                                    (double) event.getAmount(), data.getPaymentRef(), null, null, null, null, 1));
                                        }
                                        catch (Exception ignored)
                                        {
                                        }

                                        transferRequest.setReferenceNumber(data.getPaymentRef());
                                        if (data.getBalance() != null) {
                                            AccountCard card = transferRequest.getAccountCard();
                                            card.setLastBalance(data.getBalance());
                                            // A card with any blocked amount gets -1 stored, and
                                            // one with 0 keeps 0; for example, 25,000 blocked
                                            // becomes -1.
                                            card.setLastBlockedAmount(card.getLastBlockedAmount() != 0L ? -1L : 0L);
                                            card.save();
                                        }

                                        transferRequest.saveToHistory();

                                        ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(requestId, false);
                                        pushFragment(fragment);
                                    }
                                }
                            }

                            @Override
                            public void handleFailure(T response) {
                                resetActivityState();
                                markEventFailed(event);
                                // Status and message are handled separately. A FAIL status marks
                                // the request failed, and a message leads to the error page only
                                // while an activity is attached.
                                if (response instanceof BambooBaseResponse) {
                                    BambooBaseResponse result = (BambooBaseResponse) response;
                                    BambooMessage error = result.getMessage();
                                    Byte bambooStatus = result.getStatus();
                                    if (bambooStatus != null) {
                                        handleBambooStatus(bambooStatus, transferRequest);
                                    }
                                    if (error != null && getActivity() != null) {
                                        logEvent(
                                                EventLoggingLevel.HIGH,
                                                new CustomEvent.CustomError("bamboo",
                                                        ErrorType.FAIL.name(),
                                                        error.getDisplayMessage(),
                                                        error.getCode()
                                                )
                                        );
                                        handleBambooError(error, transferRequest);
                                    }
                                }
                            }
                        }));
            }
        };
    }

    private void handleBambooStatus(Byte bambooStatus, CardTransaction transferRequest) {
        // The boxed Byte is compared by value with the FAIL code; any other status leaves the
        // request as it is.
        if (bambooStatus.byteValue() == BambooStatus.FAIL.getCode())
            transferRequest.markFailed();
    }

    /**
     * Called only with a non-null message while the fragment has an activity, as checked by its
     * caller.
     */
    private void handleBambooError(BambooMessage error, CardTransaction transferRequest) {
        try {
            // A non-numeric error code falls back to code 9999 with the generic message. Any
            // exception inside the try, including one thrown by showErrorFragment, also takes this
            // fallback. The sign-in is dropped only when parsing and the first page push
            // succeed.
            int code = Integer.parseInt(error.getCode());
            showErrorFragment(code, error.getDisplayMessage(), transferRequest);
            AuthenticationManager.getInstance().clearAuthentication();
        } catch (Exception e) {
            showErrorFragment(9999, getString(R.string.unknown_error), transferRequest);
        }
    }

    /**
     * Puts the api type, code and message in the arguments, then sets the title, subtitle and
     * image from the request. The image is taken from a URL first, then from a resource id, then
     * from the default operator drawable.
     */
    private void showErrorFragment(int code, String msg, CardTransaction transferRequest) {
        ErrorFragment fragment = new ErrorFragment();

        Bundle bundle = new Bundle();
        bundle.putString("error_api_type", "bamboo");
        bundle.putInt("error_code", code);
        bundle.putString("error_msg", msg);
        fragment.setArguments(bundle);

        if (transferRequest.getImage().hasUrl()) {

            fragment.setDataWithImageUrl(transferRequest.getTitle(), transferRequest.getSubtitle(), transferRequest.getImage().getUrl());
        } else if (transferRequest.getImage().hasResourceId()) {

            fragment.setDataWithImageResource(transferRequest.getTitle(), transferRequest.getSubtitle(), transferRequest.getImage().getResourceId());
        } else {

            fragment.setDataWithImageResource(transferRequest.getTitle(), transferRequest.getSubtitle(), R.drawable.default_operator);
        }
        // The amount and the ref_num extra are shown as the tracker details of the failed payment.
        fragment.setAmount(transferRequest.getAmount());
        fragment.setTrackerId(transferRequest.getExtras().get("ref_num"));
        pushFragment(fragment);
    }

    /**
     * Stores DONE together with the local transaction id through TransactionRepository.saveEvent.
     */
    private void markEventDone(Event event, long transactionId) {
        event.setTransactionStatus(TransactionStatus.DONE);
        event.setTransactionId(transactionId);
        TransactionRepository.getInstance().saveEvent(event);
    }

    /**
     * Only the status changes; any transaction id already on the event is kept.
     */
    private void markEventFailed(Event event) {
        event.setTransactionStatus(TransactionStatus.GENERAL_ERROR);
        TransactionRepository.getInstance().saveEvent(event);
    }

    /**
     * Logs add-to-cart with store type 5, then starts loan payment for the loan linked to the
     * event's regular event id, with the event amount and this fragment.
     */
    private void payInstallment(Event event) {
        try {
            String productId = String.valueOf(event.getRegularEventId());
            long quantity = 1;
            double priceValue = (double) event.getAmount();
            double rowTotal = (double) event.getAmount();
            String currencyCode = "USD";

            String couponCode = null;
            String time = DateUtil.getServerTime();
            int storeType = 5;

            logEvent(new CustomEvent.EcommerceAddToCardEvent(productId, event.getTitle(), EventType.INSTALLMENT.name().toLowerCase(),
                    quantity, priceValue, rowTotal, currencyCode, couponCode, time, storeType));
        }
        catch (Exception ignored)
        {
        }

        PayLoanFragment.PaymentCallback paymentCallback = new PayLoanFragment.PaymentCallback() {
            @Override
            public void onPaymentSuccess(LoanPayment result) {
                // The purchase log uses the amount actually paid, which can differ from the event
                // amount.
                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", (double) result.getAmount(), String.valueOf(event.getRegularEventId()), null,
                        null, null, null, 5));
                // The event becomes LOAN_PAID only when the paid amount covers the event amount.
                // Paying 600,000 on a 1,000,000 event leaves the status unchanged. This path saves
                // through event.save(), not through TransactionRepository.updateEvent.
                if (result.getAmount() >= event.getAmount()) {
                    event.setTransactionStatus(TransactionStatus.LOAN_PAID);
                    event.save();
                }
            }

            @Override
            public void onFail() {
                // A failure is logged under the get_owner label with no message or code, and the
                // event status is not changed.
                logEvent(EventLoggingLevel.HIGH, new CustomEvent.CustomError("get_owner", ErrorType.ERROR.name(), null, null));
            }
        };

        // getLoan must return a loan for the regular event id, because getLoanNumber is called on
        // the result directly.
        PayLoanFragment.startLoanPayment(TransactionRepository.getInstance().getLoan(event.getRegularEventId()).getLoanNumber(), event.getAmount(), this, paymentCallback);
    }
}
