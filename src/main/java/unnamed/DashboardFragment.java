/*
 * Runs the home dashboard screen. It binds the widget views, wires their click and status
 * listeners, and on view creation requests several SSO tokens, syncs stale transactions and
 * registers the notification token. Tapping a ready PAYMENT event either runs an owner lookup that
 * feeds startTransfer, or goes through RequestHandler when the services flag is set. A ready
 * INSTALLMENT event is handed to LoanPaymentFragment. startTransfer builds a CardTransaction and
 * attaches two result paths, a Retrofit Call callback and an RxJava Single listener, which mark
 * the Event done or failed and, on success, save history and open a receipt. View fields are set
 * in bindViews and setupListeners and nulled in onDestroyView.
 */
package unnamed;

import com.lannedor.mbank.firebase.model.CustomEvent.EcommerceAddToCardEvent;
import com.orm.SugarRecord;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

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
import com.lannedor.mbank.enums.OpenDepositStatus;
import com.lannedor.mbank.enums.TileItemType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.firebase.model.CustomEvent.ErrorType;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.network.bamboo.base.BambooStatus;
import com.lannedor.mbank.network.openDeposit.setupMobileBank.SetupMobileBank;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.AchNormalTransferResponse;
import com.lannedor.mbank.network.response.CardTransferResponse;
import com.lannedor.mbank.network.response.InstitutionalTransferResponse;
import com.lannedor.mbank.network.response.NormalTransferResponse;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.network.response.RtgsTransferResponse;
import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.lannedor.mbank.fragment.PersonalAccountantSuggestionFragment;
import com.lannedor.mbank.fragment.PushIntroAppFragment;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.lannedor.mbank.view.BalancePreviewView;
import com.lannedor.mbank.view.ClubView;
import com.lannedor.mbank.view.EventSummaryView;
import com.lannedor.mbank.view.Last3TransactionView;
import com.lannedor.mbank.view.MigrationView;
import com.lannedor.mbank.view.PersonalAccountantSuggestionView;
import com.lannedor.mbank.view.PushIntroView;
import com.lannedor.mbank.view.RecommendationView;
import com.lannedor.mbank.view.TipOfDayView;
import com.lannedor.mbank.view.openDepositView.OpenDepositView;
import com.lannedor.mbank.view.recommend.RecommendHotView;
import com.lannedor.mbank.view.topChargeNetView.TopChargeInternetView;
import com.lannedor.notification.model.AdaNotification;
import com.lannedor.notification.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class DashboardFragment extends BaseFragment {

    /**
     * Input to SettingManager.buildSecondaryKey in the three SSO token requests; a null key from
     * that call makes each request skip silently.
     */
    public final String deviceId = DeviceIdProvider.getDeviceId(getContext());
    /**
     * One-shot guard for the continue-open-deposit dialog: onStatusChange sets it false the first
     * time it shows the dialog, and nothing in this class sets it back, so the dialog appears at
     * most once per fragment instance.
     */
    public boolean canShowContinueDialog = true;
    public BalancePreviewView balancePreviewView;
    public EventSummaryView eventSummaryView;
    public Last3TransactionView last3TransactionView;
    public TipOfDayView tipOfDayView;
    /**
     * Created in setupListeners and handed to the balance pager on every onResume; it receives the
     * page position that was tapped.
     */
    public OnCardClickListener balancePositionListener;
    public RecommendationView recommendationView;
    public RecommendHotView recommendHotView;
    public NestedScrollView nestedScrollView;
    public OpenDepositView openDepositView;
    /**
     * Assigned only in onStart when the hot-shortcut guide preference is on, and read only by
     * showRecommendHotDelayed, which runs after that assignment.
     */
    public EventManager eventManager;
    public TopChargeInternetView topChargeInternetView;

    /**
     * Success bookkeeping shared by both transfer paths. The Event gets DONE and the transaction
     * id that the caller received as regularEventId, then it is persisted through the repository.
     */
    public final void markEventDone(final Event event, long transactionId) {
        event.setTransactionStatus(TransactionStatus.DONE);
        event.setTransactionId(transactionId);
        TransactionRepository.getInstance().saveEvent(event);
    }

    /**
     * Failure counterpart of markEventDone. GENERAL_ERROR is stored without a transaction id, so
     * any id saved earlier stays on the record.
     */
    public final void markEventFailed(final Event event) {
        event.setTransactionStatus(TransactionStatus.GENERAL_ERROR);
        TransactionRepository.getInstance().saveEvent(event);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.dashboard);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    /**
     * Converts the event's stored target type code to an AccountType and asks the registry for the
     * bank name of that target number. Its result is used both in the confirmation map and in the
     * transaction description.
     */
    public final String getBankNameForEvent(Event event) {
        final AccountType accountType = AccountType.getAccountType(event.getTargetType());
        return BankRegistry.getInstance().getAccountBankName(accountType, event.getTarget());
    }

    /**
     * Does nothing unless the is_asr24_services resource flag is true and a secondary key can be
     * built from deviceId. Both conditions must hold before the token request is logged and sent.
     */
    public final void requestBankSsoToken() {
        if (getResources().getBoolean(R.bool.is_asr24_services)) {
            String secondKey = SettingManager.getInstance().buildSecondaryKey(deviceId);
            if (secondKey != null) {
                logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("get_bankette_sso_token", "dashboard", null));
                BanketteSsoHelper.requestToken(context, SettingManager.getInstance().getInternationalPhone(), secondKey);
            }
        }
    }
    /**
     * Unlike requestBankSsoToken, no resource flag gates this request; only a null secondary key
     * stops it.
     */
    public final void requestGiftCardSsoToken() {
        String secondKey = SettingManager.getInstance().buildSecondaryKey(deviceId);
        if (secondKey != null) {
            logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("get_GiftCard_sso_token", "dashboard", null));
            GiftCardSsoHelper.requestGiftCardToken(context,SettingManager.getInstance().getInternationalPhone(),secondKey);
        }
    }



    /**
     * Builds the RxJava path for a transfer. When the transaction starts a Single, it is
     * subscribed on the io scheduler with results delivered on the main thread. The callback
     * closes the progress indicator, updates the Event, and on success stores the reference and
     * balance, writes history and opens the receipt.
     */
    @NonNull
    public final CallListener createRequestSubscriberFactory(CardTransaction transaction, Event event) {
        return new CallListener() {
            @Override
            public <T> void onCallStarted(@NotNull Single<T> call, long regularEventId) {
                Single<T> observer = call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                // The error handler receives the transaction and this fragment, so the base
                // callback can report errors against the same transfer.
                BambooResponseCallback disposableObserver = new BambooResponseCallback(context, new TransactionErrorHandler(transaction, DashboardFragment.this)) {
                    @Override
                    public void handleFailure(Object response) {
                        stopProgress();
                        // The event is marked failed before the response type is checked, so a
                        // failure that is not a BambooBaseResponse still records GENERAL_ERROR.
                        markEventFailed(event);
                        if (response instanceof BambooBaseResponse) {
                            BambooBaseResponse bambooBaseResponse = (BambooBaseResponse) response;
                            BambooMessage message = bambooBaseResponse.getMessage();
                            Byte status = bambooBaseResponse.getStatus();
                            // The status is handled before the message, so a FAIL status marks the
                            // transaction failed before the error fragment is opened.
                            if (status != null)
                                handleByteStatus(status, transaction);
                            // The message is logged and shown only while an activity is attached,
                            // which avoids opening a fragment after the screen has gone.
                            if (message != null && getBaseActivity() != null) {
                                logEvent(EventLoggingLevel.HIGH, new CustomError("bamboo", ErrorType.FAIL.name(), message.getDisplayMessage(), message.getCode()));
                                handleBambooError(message, transaction);
                            }
                        }
                    }

                    @Override
                    public void handleSuccess(Object response) {
                        stopProgress();
                        // The event is marked done before the payload is inspected, so a success
                        // with null data records DONE but saves no history and opens no receipt.
                        markEventDone(event, regularEventId);
                        if (response instanceof BambooBaseResponse) {
                            BambooCardTransferResponse data = (BambooCardTransferResponse) ((BambooBaseResponse) response).getData();
                            if (data != null) {
                                try {
                                    // Analytics logging is wrapped so that a failure there cannot
                                    // stop the balance update and receipt that follow.
                                    logEcommerceEvent(new EcommercePurchaseEvent("USD", (double) event.getAmount(), data.getPaymentRef(), null, null, null, null, 1));
                                } catch (Exception ignore) {
                                }

                                transaction.setReferenceNumber(data.getPaymentRef());

                                Long balance = data.getBalance();
                                // A null or zero balance leaves the source card untouched. For
                                // example, a balance of 0 skips the update, while 150000 is
                                // written as the card's last balance.
                                if (balance != null && balance != 0L) {
                                    AccountCard card = transaction.getSourceCard();
                                    card.setLastBalance(balance);
                                    // A nonzero blocked amount becomes -1 and a zero stays 0. For
                                    // example, a blocked amount of 5000 is stored as -1.
                                    card.setLastBlockedAmount(card.getLastBlockedAmount() != 0L ? -1L : 0L);
                                    card.save();
                                }
                                // History must be saved before the receipt opens, because
                                // ReceiptFragment loads the entry by regularEventId from history.
                                transaction.saveToHistory();

                                ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(regularEventId, false);
                                openFragment(fragment);
                            }
                        }
                    }
                };
                // Subscribing starts the request. The cast below requires the callback to
                // implement Disposable so that DisposableManager can cancel it later.
                observer.subscribe(disposableObserver);
                DisposableManager.addDisposable((Disposable) disposableObserver);
            }
        };
    }

    /**
     * Used instead of startPaymentTransfer when the services flag is on. The target number and
     * amount go to RequestHandler, and the name it returns feeds the same startTransfer flow.
     */
    public final void openAsrTransfer(final Event event) {
        // The amount is normalised before being passed as text to the owner lookup. A lookup
        // error does nothing.
        String amount = String.valueOf(MoneyFormatter.normalize(String.valueOf(event.getAmount())));
        RequestHandler.getInstance().requestPayment(activity, rootView,
                event.getTarget(), amount,
                item -> startTransferFromEvent(event, item),
                item -> {
                }
        );

    }

    /**
     * Same pattern as the other token requests, but it passes the activity rather than the context
     * and logs at LOW level.
     */
    public final void requestSabzpardazSsoToken() {
        String secondKey = SettingManager.getInstance().buildSecondaryKey(deviceId);
        if (secondKey != null) {
            logEvent(EventLoggingLevel.LOW, new CustomEventData("get_sabzpardaz_sso_token", "dashboard", null));
            SabzpardazSsoHelper.requestToken(activity, SettingManager.getInstance().getInternationalPhone(), secondKey);
        }
    }

    /**
     * Builds the notification registration payload. It returns null when the stored phone is empty
     * or when no signature can be derived from secretKey, and initAdaNotification then stops.
     */
    public final UserData buildUserData(String secretKey) {
        String phone = SettingManager.getInstance().getInternationalPhone();
        if (phone.equalsIgnoreCase("")) return null;
        String userIdentifierSign = SettingManager.getInstance().buildSecondaryKey(secretKey);
        if (userIdentifierSign == null) return null;
        String applicationId = "com.lannedor.mbank.sina";
        ArrayList<String> userInfos = new ArrayList<>();
        // userInfos holds exactly two entries, the device name followed by a fixed client label.
        userInfos.add(DeviceUtil.getInstance(context).getDeviceName());
        userInfos.add("PAYBOOM: V2.6.0");
        return new UserData(phone, applicationId, userIdentifierSign, userInfos);
    }

    /**
     * The display code must parse as an int. A non-numeric code such as "E12" throws, and the
     * catch shows code 9999 with the generic unknown message instead. Authentication is cleared
     * only when parsing and the first showErrorFragment call both succeed.
     */
    public final void handleBambooError(BambooMessage bambooMessage, CardTransaction transaction) {
        try {
            showErrorFragment(Integer.parseInt(bambooMessage.getCode()), bambooMessage.getDisplayMessage(), transaction);
            AuthenticationManager.getInstance().clearAuthentication();
        } catch (Exception ex) {
            showErrorFragment(9999, getString(R.string.unknown_message), transaction);
        }
    }

    /**
     * Only a status equal to the FAIL code marks the transaction failed; any other status leaves
     * it unchanged.
     */
    public final void handleByteStatus(Byte status, CardTransaction transaction) {
        if (status == BambooStatus.FAIL.getCode()) {
            transaction.markFailed();
        }
    }

    /**
     * Runs only when the device is online and the notification feature flag is set. The device id
     * is the secret key both for signing the user data and for the token calls.
     */
    public final void initAdaNotification() {
        if (NetworkUtils.isConnected() && getAppResources().getBoolean(R.bool.is_payamad_enabled)) {
            final AdaNotification adaNotification = new AdaNotification(getResources().getBoolean(R.bool.certificate_pinning));
            String secretKey = DeviceIdProvider.getDeviceId(context);
            UserData rewardData = buildUserData(secretKey);
            if (rewardData == null) return;

            DeviceUtil deviceUtil = DeviceUtil.getInstance(context);
            // When the signed identifier differs from the one last sent, the token is refreshed
            // and the new identifier is stored; otherwise the client is initialised with the same
            // data. The identifier is stored even when refreshToken throws, because the catch only
            // swallows the error.
            if (!rewardData.getUserIdentifierId().equals(PreferenceStore.getSentNotifUserIdentifier())) {
                try {
                    logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("shared_data_refresh_ada_notification_token", "dashboard", null));
                    AdaNotification.refreshToken(context, rewardData, deviceUtil.getDeviceName(), deviceUtil.getOsVersion(), secretKey,
                            (success, result) -> onRefreshTokenResult(success, result));
                } catch (Exception ignore) {
                }
                PreferenceStore.setSentNotifUserIdentifier(rewardData.getUserIdentifierId());
            } else {
                logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("init_ada_notification", "dashboard", null));
                adaNotification.init(context, rewardData, deviceUtil.getDeviceName(), deviceUtil.getOsVersion(), secretKey,
                        (success, result) -> onRegisterTokenResult(success, result));
            }
            // The accounting token request is independent of which notification branch ran, but it
            // still needs a non-null secondary key.
            if (getResources().getBoolean(R.bool.personal_accountant)) {
                logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("get_transaction_sso_token", "init_ada_notification_and_transaction", null));
                String mDeviceId = SettingManager.getInstance().buildSecondaryKey(secretKey);
                if (mDeviceId != null)
                    TransactionUtil.requestAccountingToken(context, SettingManager.getInstance().getInternationalPhone(), mDeviceId);
            }
        }
    }

    /**
     * Both token callbacks only log; the success flag and result are ignored.
     */
    private void onRegisterTokenResult(boolean success, Long result) {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("register_ada_notification", "dashboard", null));
    }

    private void onRefreshTokenResult(boolean success, Long result) {
        logEvent(EventLoggingLevel.MEDIUM, new CustomEventData("refresh_ada_notification_token", "dashboard", null));
    }

    /**
     * setupListeners and onResume dereference these fields, so this binding must run before either
     * of them.
     */
    @Override
    public void bindViews() {
        balancePreviewView = findView(R.id.balance_container_view);
        eventSummaryView = findView(R.id.event_summary_view);
        last3TransactionView = findView(R.id.transaction_container_view);
        tipOfDayView = findView(R.id.tip_of_day_view);
        recommendHotView = findView(R.id.recommendHotView);
        nestedScrollView= findView(R.id.nestedScrollView);
        topChargeInternetView= findView(R.id.top_charge_net_view);
    }

    /**
     * Creates every dashboard listener and attaches them to their views. Some views, such as the
     * recommendation, push intro, club and open-deposit views, are looked up here rather than in
     * bindViews.
     */
    @Override
    public void setupListeners() {
        super.setupListeners();

        // Opens screen 1002 with the tapped balance page index under "current_position", so the
        // target screen can start on the same account.
        balancePositionListener = (position) -> {
            logEvent(EventLoggingLevel.HIGH, new CustomEventData("open_account_balance", "dashboard", String.valueOf(position)));
            final Bundle bundle = new Bundle();
            bundle.putInt("current_position", position);
            navigator.openScreen(1002, bundle);
        };

        EventSummaryListener eventSummeryListener = event -> onEventClicked(event);

        eventSummaryView.setEventSummeryListener(eventSummeryListener);

        // Dismissal hides the recommendation and stores its category id. A click routes the
        // recommendation URL either to an internal screen or to an external intent.
        RecommendationListener recommendListener = new RecommendationListener() {
            @Override
            public void onRecommendationDismissed(int categoryId) {
                try {
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("recommendation_listener", "dailyRecommend", String.valueOf(categoryId)));
                } catch (Exception ignored) {
                }
                ViewVisibilityUtils.hide(recommendationView);
                PreferenceStore.setLastShownRecommend(categoryId);
            }

            @Override
            public void onRecommendationClicked(DailyRecommendation dailyRecommendation) {
                try {
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("recommendation_listener", String.valueOf(dailyRecommendation.getRecommendationType()), String.valueOf(dailyRecommendation.getId())));
                    Uri uri = Uri.parse(dailyRecommendation.getUrl());

                    if ("fragment".equalsIgnoreCase(uri.getHost())) {
                        String fragmentString = uri.getPath();
                        if (fragmentString != null) {
                            Bundle bundle = new Bundle();
                            // Every query parameter is copied into the bundle as a string. For
                            // example, "?x=1&y=2" gives x="1" and y="2" to the opened screen.
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            for (String queryParameterName : queryParameterNames) {
                                bundle.putString(queryParameterName, uri.getQueryParameter(queryParameterName));
                            }
                            // The path keeps its leading slash, so substring(1) removes it before
                            // parsing. For example, "/1014" opens screen 1014. A non-numeric path
                            // throws NumberFormatException, and the surrounding catch logs it,
                            // so nothing opens.
                            navigator.openScreen(Integer.parseInt(fragmentString.substring(1)), bundle);
                        }
                    } else {
                        // Any host other than "fragment" is handed to buildIntent with the main
                        // and alternative URLs; a null intent means nothing opens.
                        Intent webIntent = DeviceIdProvider.buildIntent(context, dailyRecommendation.getUrl(), dailyRecommendation.getAlternativeUrl());
                        if (webIntent != null) {
                            startActivity(webIntent);
                        }
                    }
                } catch (Exception e) {
                    // Bad URLs, non-numeric screen paths and failed starts all end here, so a
                    // broken recommendation is logged and ignored.
                    Log.e("DashboardFragment", "Could not open recommendation", e);
                }
            }
        };

        View.OnClickListener pushIntroListener = view -> onPushIntroClicked(view);

        PersonalAccountantSuggestionView.ActionListener personalAccountantActionListener = (frag1, frag2) -> onPersonalAccountantClicked(frag1, frag2);

        ClubView.OnCreditClickListener onCreditClickListener = () -> onClubClicked();

        // The action handler has three outcomes. MOBILE_DONE with a mobile-bank token opens the
        // contact registration screen, MOBILE_DONE without a token starts mobile bank setup, and
        // any other action opens a user session.
        OpenDepositView.StatusListener openDepositListener = new OpenDepositView.StatusListener() {
            @Override
            public void onActionClick(@NotNull String actionName) {
                logEvent(EventLoggingLevel.HIGH, new CustomEventData("openDepositView", "dashboard", actionName));
                if (actionName.equals(OpenDepositStatus.MOBILE_DONE.name()) &&
                        !TextUtils.isEmpty(AuthenticationManager.getInstance().getMobileBankToken())) {
                    RegisterAccountContactFragment registerAccountContactFragment = new RegisterAccountContactFragment();
                    openFragment(registerAccountContactFragment);
                } else if (actionName.equals(OpenDepositStatus.MOBILE_DONE.name()) &&
                        TextUtils.isEmpty(AuthenticationManager.getInstance().getMobileBankToken())) {
                    MetrixEventsKt.trackSetupMobileBank();
                    new SetupMobileBank(activity);
                }else {
                    MetrixEventsKt.trackOpenDeposit();
                    UserSessionHelper.openSession(getBaseActivity());
                }
            }
            @Override
            public void onStatusChange(@NotNull String status) {
                // The isAdded check keeps the dialog from being built while the fragment is
                // detached.
                if (canShowContinueDialog && isAdded()) {
                    canShowContinueDialog = false;
                    ConfirmDialog confirmDialog = new ConfirmDialog(context,
                            getAppResources().getString(R.string.continues_open_deposit_desc),
                            false, new ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            logEvent(EventLoggingLevel.HIGH, new CustomEventData("openDepositView_from_continues_dialog", "dashboard", status));
                            MetrixEventsKt.trackOpenDeposit();
                            UserSessionHelper.openSession(getBaseActivity());
                        }

                        @Override
                        public void onCancel() {
                            // Declining turns off the continue-open-deposit preference.
                            PreferenceStore.setContinueOpenDepositEnabled(false);
                        }
                    });
                    confirmDialog.show();
                }
            }

        };

        recommendationView = findView(R.id.recommend_container_view);
        // Rendered with false before the listener is attached.
        recommendationView.render(false);
        recommendationView.setListener(recommendListener);
        PushIntroView pushIntroView = findView(R.id.push_intro_container_view);
        pushIntroView.inflateLayout();
        pushIntroView.setListener(pushIntroListener);

        // The migration view is shown only for the services flavour that also gates
        // requestBankSsoToken.
        if (context.getResources().getBoolean(R.bool.is_asr24_services)) {
            final MigrationView migrationView = findView(R.id.migration_view);
            migrationView.show();
        }

        PersonalAccountantSuggestionView personalAccountantContainerView = findView(R.id.personal_accountant_container_view);
        personalAccountantContainerView.inflateLayout();
        personalAccountantContainerView.setListener(personalAccountantActionListener);

        ClubView clubContainerView = findView(R.id.club_container_view);
        clubContainerView.setListener(onCreditClickListener);

        openDepositView = findView(R.id.open_deposit_view);
        openDepositView.setListener(openDepositListener);
        // This cast requires the host activity to be a MainActivity; any other host would throw
        // ClassCastException.
        openDepositView.setActivity((MainActivity) activity);
        last3TransactionView.setOnClickListener(view -> onTransactionHistoryClicked(view));

        // Handles charge taps, shortcut taps and long presses on the hot shortcut bar.
        recommendHotView.setRecommendViewListener(new ShortcutListener() {
            @Override
            public void onChargeClick(final TopChargeItem item) {
                ChargeTransactionManager.submitTopCharge(item, DashboardFragment.this);
            }

            @Override
            public void onShortcutClick(HotShortcut hotShortcut) {
                // A null shortcut or an empty type string is ignored.
                if (hotShortcut == null || TextUtils.isEmpty(hotShortcut.getHotShortcutType()))
                    return;
                // matches() treats the enum name as a regex, which here amounts to an exact match.
                // A type of null or 0 opens the URL with ACTION_VIEW; any other type acts only
                // when the intent key is "scannerIntent".
                if (hotShortcut.getHotShortcutType().matches(HotShortcutType.PAYBOOM.name())) {
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("on_payboom_item_click", "dashboard", hotShortcut.getPromotionId() + ""));
                    if (hotShortcut.getType() == null || hotShortcut.getType() == 0) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(hotShortcut.getUrl())));
                    } else {
                        String intentKey = hotShortcut.getIntentKey();
                        if (intentKey != null) {
                            if (intentKey.equals("scannerIntent")) {
                                openFragment(PayBoomFragment.newScannerFragment(true));
                            }
                        }
                    }
                } else if (hotShortcut.getHotShortcutType().matches(HotShortcutType.SHORTCUTS.name())) {
                    // For START_FRAGMENT the logged value is the fragment's toString, and
                    // requireNonNull throws if that fragment is null; every other item type logs
                    // the shortcut id.
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("dashboard_shortcut_view", "dashboard", hotShortcut.getItemType() == TileItemType.START_FRAGMENT ? Objects.requireNonNull(hotShortcut.getFragment()).toString() : String.valueOf(hotShortcut.getId())));
                    // A null fragment id means the shortcut is only logged and nothing opens.
                    if (hotShortcut.getFragment_id() != null) {
                        switch (hotShortcut.getItemType()) {
                            case OPEN_FRAGMENT:
                                navigator.showScreen(hotShortcut.getFragment_id());
                                break;
                            case START_FRAGMENT:
                                openFragment(hotShortcut.getFragment());
                                break;
                            case WITH_BUNDLE:
                                // WITH_BUNDLE handles only ids 1014 and 1003, and 1003 also
                                // receives the TRANSFER money transfer type. Any other id does
                                // nothing.
                                if (hotShortcut.getFragment_id() == 1014) {
                                    final Bundle bundle = new Bundle();
                                    activity.openScreen(hotShortcut.getFragment_id(), bundle);
                                } else if (hotShortcut.getFragment_id() == 1003) {
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("Money_Transfer_Type", MoneyTransferType.TRANSFER.name());
                                    activity.openScreen(hotShortcut.getFragment_id(), bundle);
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void onShortcutLongClick(HotShortcut hotShortcut) {
                // The dialog's callback is refreshHotShortcuts, so saving an edit reloads the bar.
                HotShortcutDialog updateRecommendHotShortcutData = new HotShortcutDialog(getBaseActivity(), R.layout.hot_shortcut_dialog, true, DashboardFragment.this::refreshHotShortcuts, hotShortcut);
                updateRecommendHotShortcutData.show();
            }


        });

        // The cast selects the NestedScrollView listener interface for the lambda.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, l, t, oldl, oldt) -> onScrollChanged(view, l, t, oldl, oldt));

    }

    /**
     * The edited shortcut argument is ignored; the whole bar reloads.
     */
    private void refreshHotShortcuts(HotShortcut updateHotShortcut) {
        recommendHotView.loadShortcuts(true);
    }

    // Hides the hot shortcut bar while scrolling down and shows it again when scrolling up.
    private void onScrollChanged(NestedScrollView v1, int l, int t, int oldl, int oldt) {
        // Visibility is toggled on the bar's parent container, not on the bar itself. An unchanged
        // position, t equal to oldt, takes the show branch.
        if (t > oldt) {
            if (((View) recommendHotView.getParent()).getVisibility() == View.VISIBLE) {
                ((View) recommendHotView.getParent()).setVisibility(View.GONE);
            }
        } else {
            if (((View) recommendHotView.getParent()).getVisibility() == View.GONE) {
                ((View) recommendHotView.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes tab through the shared bottom bar, selecting index 1, instead of opening a fragment.
     */
    private void onTransactionHistoryClicked(View v) {
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("open_transaction_history", "dashboard", null));
        BaseFragmentNavigator.bottomBar.selectTabAtPosition(1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Every view field and eventManager are cleared before super, so the fragment holds no view
     * references after its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        recommendHotView = null;
        recommendationView = null;
        balancePreviewView = null;
        eventSummaryView = null;
        last3TransactionView =null;
        tipOfDayView =null;
        nestedScrollView = null;
        openDepositView = null;
        eventManager = null;
        topChargeInternetView=null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        // The balance pager's child fragments are cleared only while balances are visible.
        if (SettingManager.getInstance().isBalanceVisible())
            balancePreviewView.clearFragments();

        if (VersionChecker.currentSnackbar != null)
            VersionChecker.currentSnackbar.dismiss();

        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        activity.setBusy(false);
        // The pager is rebuilt on every resume with the child fragment manager, matching the
        // clearFragments call in onPause.
        balancePreviewView.setBalanceViewPager(getChildFragmentManager(), balancePositionListener);
        last3TransactionView.setTransactionData();
        eventSummaryView.inflateView();
        ((ClubView) findView(R.id.club_container_view)).setData();
        // Tips come from a static list on MainActivity; an empty list hides the tip view.
        final ArrayList<Tip> tips = MainActivity.tips;
        if (tips.size() > 0) {
            tipOfDayView.showTips(tips);
            tipOfDayView.setVisibility(View.VISIBLE);
        } else {
            tipOfDayView.setVisibility(View.GONE);
        }
        openDepositView.setData();
        topChargeInternetView.setChargeListener(item -> {
            handleTopChargeItem(item);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A Handler created here posts on the current thread's looper. The bar becomes visible
        // after 50 ms, and the guide attaches after 1000 ms only when the preference is on.
        // loadShortcuts itself runs at once.
        Handler handler=new Handler();
        handler.postDelayed(DashboardFragment.this::showRecommendHotView, 50);
        if (PreferenceStore.isHotShortcutGuideEnabled()) {
            eventManager = EventManager.getInstance();
            handler.postDelayed(DashboardFragment.this::showRecommendHotDelayed, 1000);
        }
        recommendHotView.loadShortcuts(true);
    }

    /**
     * Posted with a delay, so the isAdded check skips work once the fragment has left; exceptions
     * are swallowed.
     */
    private void showRecommendHotView() {
        if (isAdded()) {
            try {
                recommendHotView.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * eventManager is set in onStart before this is posted, so it is non-null here unless
     * onDestroyView ran first. In that case the catch absorbs the failure.
     */
    private void showRecommendHotDelayed() {
        if (isAdded()) {
            try {
                recommendHotView.setVisibility(View.VISIBLE);
                eventManager.attach(context, recommendHotView);
                eventManager.start();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

    @Override
    public int getFragmentId() {
        // onViewCreated compares this id with the stored home fragment id to decide whether to run
        // the version check.
        return 1001;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The token requests, stale-transaction sync and notification setup all run on every view
        // creation, in this order.
        requestSabzpardazSsoToken();
        requestBankSsoToken();
        requestGiftCardSsoToken();
        refreshTransactionsIfStale();
        initAdaNotification();

        // The version check runs only when this dashboard is the configured home screen.
        if (isAdded() && PreferenceStore.getHomeFragmentId() == 1001) {
            VersionChecker.checkVersion(activity, true);
        }
        if (isAdded()) {
            final IssuanceCardManager instance = IssuanceCardManager.getInstance();
            instance.showLoginIfNeeded(activity);
            // On a token, cards are refreshed unless onboarding was shown and there are no stored
            // cards. For example, shown with 2 cards refreshes, not shown refreshes, and shown
            // with 0 cards skips.
            IssuanceCardManager.getInstance().ensureLoggedIn(activity, new IssuanceCardManager.IssuanceCallback() {
                @Override
                public void onTokenReceived(@NotNull String token) {
                    if (TransactionRepository.getInstance().getAllIssuanceCards().size() > 0 && PreferenceStore.isBankClubOnboardingShown()) {
                        IssuanceCardManager.getInstance().refreshIssuanceCards();
                    } else if (!PreferenceStore.isBankClubOnboardingShown()) {
                        IssuanceCardManager.getInstance().refreshIssuanceCards();
                    }
                }

                @Override
                public void onNotLoggedIn() {
                }
            });
        }
    }

    /**
     * Builds and opens the payment confirmation for an event. The confirmation map, the header
     * image and the CardTransaction are assembled first; then both result paths are attached and
     * PaymentConfirmationFragment opens.
     */
    public final void startTransfer(final Event event, String targetName) {
        AccountType destinationType = AccountType.getAccountType(event.getTargetType());
        // A null name stays null, and a non-null name is trimmed before use in the map, the title
        // and the description.
        final String finalTargetName = targetName != null ? targetName.trim() : targetName;
        // The ref_num entry holds the event's track id, which showErrorFragment later reads back
        // as the request id.
        HashMap<String, String> confirmInfo = new HashMap<String, String>() {
            {
                put("bank_name", getBankNameForEvent(event));
                put("target_name", finalTargetName);
                put("target_num", event.getTarget());
                put("target_type", destinationType.toString());
                put("target_type_destination_transfer", MoneyFormatter.getTransferTypeName(destinationType));
                put("people_id", String.valueOf(event.getPeopleIdWithSearchInPeople()));
                put("ref_num", event.getTrackId());
                put("date", String.valueOf(DateUtils.nowMillis()));
            }
        };
        // A known contact gets its stored People image; a new contact gets the default white
        // profile drawable.
        ConfirmationHeader header = !event.isNewPeople() ?
                new ConfirmationHeader(SugarRecord.findById(People.class, event.getPeopleIdWithSearchInPeople()).getImage()) :
                new ConfirmationHeader(R.drawable.profile_bg_white);

        // The description joins the bank name and the event title with " :: ". The final argument
        // appends " - title" only when a title exists, so target "X" with title "Rent" gives "X -
        // Rent", and with no title just "X".
        final CardTransaction transaction = new CardTransaction(this,
                event.getAmount(),
                finalTargetName,
                getBankNameForEvent(event) + " :: " + event.getTitle(),
                confirmInfo,
                header,
                finalTargetName +
                        (!TextUtils.isEmpty(event.getTitle()) ? " - " + event.getTitle() : "")
        );
        // Both a Retrofit Call callback and the Single listener from
        // createRequestSubscriberFactory are attached to the same transaction.
        transaction.setCallbacks(new TransferSubscriberCallback() {
            @Override
            public <T> void onCallPrepared(Call<T> call, long regularEventId) {
                startProgress();
                call.enqueue(new ApiCallback4((MainActivity) getBaseActivity(), transaction) {
                    @Override
                    public void onTransferError(Call call, Throwable t) {
                        // A network or transfer error only marks the event failed here.
                        markEventFailed(event);
                    }

                    @Override
                    public void onTransferSuccess(Call call, Response response) {
                        markEventDone(event, regularEventId);
                        try {
                            logEcommerceEvent(new EcommercePurchaseEvent("USD", (double) event.getAmount(), String.valueOf(event.getRegularEventId())
                                    , null, null, null, null, 1));
                        } catch (Exception ignore) {
                        }

                        // The concrete response type decides which fields become the reference
                        // number and balance. A body of any other type leaves both unset, but
                        // history is still saved and the receipt still opens.
                        if (response.body() instanceof AchNormalTransferResponse) {
                            AchNormalTransferResponse transferResponse = (AchNormalTransferResponse) response.body();
                            transaction.setReferenceNumber(transferResponse.getFactorNumber());
                            transaction.setBalance(transferResponse.getBalance());
                        } else if (response.body() instanceof RtgsTransferResponse) {
                            RtgsTransferResponse transferResponse = (RtgsTransferResponse) response.body();
                            transaction.setReferenceNumber(String.valueOf(transferResponse.getId()));
                            transaction.setBalance(transferResponse.getBalance());
                        } else if (response.body() instanceof CardTransferResponse) {
                            CardTransferResponse transferResponse = (CardTransferResponse) response.body();
                            transaction.setReferenceNumber(String.valueOf(transferResponse.getSwitchResponseRpn()));
                            transaction.setBalance(transferResponse.getLedgerBalance());
                        } else if (response.body() instanceof NormalTransferResponse) {
                            NormalTransferResponse transferResponse = (NormalTransferResponse) response.body();
                            transaction.setReferenceNumber(transferResponse.getSerialNumber());
                            transaction.setBalance(transferResponse.getBalance());
                        } else if (response.body() instanceof InstitutionalTransferResponse) {
                            InstitutionalTransferResponse transferResponse = (InstitutionalTransferResponse) response.body();
                            transaction.setReferenceNumber(transferResponse.getReferenceNumber());
                            transaction.setBalance(transferResponse.getSourceDepositBalance());
                        }
                        transaction.saveToHistory();
                        // A full data sync follows each successful Call-path transfer, after
                        // history has been written.
                        DataSyncManager.getInstance().startSync();
                        ReceiptFragment fragment = ReceiptFragment.newInstanceFromHistory(regularEventId, false);
                        openFragment(fragment);

                    }
                });
            }
        }, createRequestSubscriberFactory(transaction, event));
        PaymentConfirmationFragment f = new PaymentConfirmationFragment();
        f.setTransaction(transaction);

        // Progress is stopped before the confirmation fragment opens, because nothing has been
        // sent yet.
        stopProgress();
        openFragment(f);
    }

    /**
     * Private wrapper used by the lookup callbacks to enter startTransfer.
     */
    private void startTransferFromEvent(final Event event, String targetName) {
        startTransfer(event, targetName);
    }

    /**
     * Logs an add-to-cart event, then pays the loan linked to the event's regular event id through
     * LoanPaymentFragment.
     */
    public final void startInstallmentTransfer(final Event event) {
        try {
            logEcommerceEvent(new EcommerceAddToCardEvent(String.valueOf(event.getRegularEventId()), event.getTitle(), EventType.INSTALLMENT.name().toLowerCase(), 1L, (double) event.getAmount(), (double) event.getAmount(), "USD", null, DateUtils.nowString(), 5));
        } catch (Exception ignore) {
        }

        LoanPaymentFragment.PayLoanListener payLoanListener = new LoanPaymentFragment.PayLoanListener() {
            @Override
            public void onPayFailed() {
                logEvent(EventLoggingLevel.HIGH, new CustomError("get_owner", ErrorType.ERROR.name(), null, null));
            }

            @Override
            public void onPaySuccess(LoanPayment loanPayment) {
                logEcommerceEvent(new EcommercePurchaseEvent("USD", (double) loanPayment.getPaidAmount(), String.valueOf(event.getRegularEventId()), null, null, null, null, 5));
                // The event becomes LOAN_PAID only when the paid amount covers the event amount.
                // For example, 300000 paid against 500000 leaves the status unchanged.
                if (loanPayment.getPaidAmount() >= event.getAmount()) {
                    event.setTransactionStatus(TransactionStatus.LOAN_PAID);
                    event.save();
                }
            }
        };
        String loanNumber = TransactionRepository.getInstance().getLoan(event.getRegularEventId()).getLoanNumber();
        LoanPaymentFragment.requestOwnerAndPay(loanNumber, event.getAmount(), this, payLoanListener);
    }

    /**
     * Looks up the owner of the event's target account, then passes that name into startTransfer.
     */
    public final void startPaymentTransfer(final Event event) {
        try {
            logEcommerceEvent(new EcommerceAddToCardEvent(String.valueOf(event.getRegularEventId()), event.getTitle(), EventType.PAYMENT.name().toLowerCase(), 1L, (double) event.getAmount(), (double) event.getAmount(), "USD", null, DateUtils.nowString(), 1));
        } catch (Exception ignore) {
        }

        // With no connection the method returns after logging, before any request or progress
        // indicator.
        if (!NetworkUtils.checkConnection(getBaseActivity(), rootView)) return;
        AccountType accountType = AccountType.getAccountType(event.getTargetType());
        // CARD_SHETAB is sent to the owner lookup as plain CARD; every other type is sent by its
        // own name.
        if (accountType == AccountType.CARD_SHETAB)
            accountType = AccountType.CARD;
        OwnerRequest ownerRequest =
                OwnerRequest.newBuilder()
                        .number(event.getTarget())
                        .type(accountType.name())
                        .pan(AccountManager.getInstance().getDefaultPan())
                        .build();
        Call<OwnerResponse> call = ApiClient3.getInstance().create(ApiService.class).getOwner(ownerRequest);
        startProgress();
        call.enqueue(new ApiCallback3<OwnerResponse>(getBaseActivity(),
                "get_owner") {
            @Override
            public void onSuccessResponse(Call<OwnerResponse> call,
                                           Response<OwnerResponse> response) {

                // A null body does nothing further, so no confirmation opens.
                if (response.body() != null) {
                    startTransferFromEvent(event, response.body().getName());

                }
            }
        });
    }

    private void handleTopChargeItem(TopChargeItem item) {
        ChargeTransactionManager.submitTopCharge(item,this);
    }

    /**
     * The switch has no default, so event types other than PAYMENT, INSTALLMENT and CHEQUE do
     * nothing when tapped.
     */
    private void onEventClicked(Event event) {
        switch (event.getEventType()) {
            case PAYMENT:
                // Only READY_TO_EXECUTE starts a payment; any other status opens screen 1014 with
                // the event's execute time.
                if (event.getTransactionStatus().equals(TransactionStatus.READY_TO_EXECUTE)) {
                    if (getResources().getBoolean(R.bool.is_asr24_services))
                        openAsrTransfer(event);
                    else
                        startPaymentTransfer(event);
                } else {
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("open_calender", "dashboard", event.getEventType().name()));
                    final Bundle bundle = new Bundle();
                    bundle.putLong("event_time", event.getExecuteDate());
                    navigator.openScreen(1014, bundle);
                }
                break;

            case INSTALLMENT:
                if (event.getTransactionStatus().equals(TransactionStatus.READY_TO_EXECUTE)) {
                    startInstallmentTransfer(event);
                } else {
                    logEvent(EventLoggingLevel.HIGH, new CustomEventData("open_calender", "dashboard", event.getEventType().name()));
                    final Bundle bundle = new Bundle();
                    bundle.putLong("event_time", event.getExecuteDate());
                    navigator.openScreen(1014, bundle);
                }
                break;
            case CHEQUE:
                logEvent(EventLoggingLevel.HIGH, new CustomEventData("open_register_cheque_fragment", "dashboard", event.getEventType().name()));
                final Bundle bundle = new Bundle();
                bundle.putBoolean("CHEQUE_EDIT_MODE", true);
                // The cheque screen opens in edit mode with this event's id and source id.
                bundle.putLong("CHEQUE_ID", event.getId());
                bundle.putLong("CHEQUE_SOURCE_ID", event.getSourceId());
                navigator.openScreen(1021, bundle);
        }
    }

    private void onPushIntroClicked(View view) {
        // Only NO_ACTIVE and OTHER_ACTIVE lead anywhere; any other mode is just logged.
        PushActiveDeviceMode mode = PreferenceStore.getPushActiveDeviceMode();
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("push_intro_listener", "dashboard", mode.name()));
        if (mode == PushActiveDeviceMode.NO_ACTIVE) {
            PushIntroAppFragment dialog = new PushIntroAppFragment();
            openFragment(dialog);
        } else if (mode == PushActiveDeviceMode.OTHER_ACTIVE) {
            showPushActivationDialog();
        }
    }

    private void onPersonalAccountantClicked(String clickedItemTag, String tag) {
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("personalAccountantListener", "dashboard", null));
        // The suggestion time is reset to 0 before the fragment opens.
        PreferenceStore.setPerAccountSuggestionTime(0L);
        openFragment(PersonalAccountantSuggestionFragment.create(clickedItemTag, tag));
    }

    private void onClubClicked() {
        logEvent(EventLoggingLevel.HIGH, new CustomEventData("club", "dashboard", null));
        // The club credit time is reset to 0 before the club screen is shown.
        PreferenceStore.setClubCreditTime(0L);
        navigator.showScreen(1048);
    }

    /**
     * Asks whether this device should receive pushes. Confirming registers it as the default
     * device and, on success, stores ACCEPT; declining stores NOT_NOW.
     */
    public final void showPushActivationDialog() {
        new ConfirmDialog(context, R.string.do_you_want_receive_push_on_current_device, R.string.yes, R.string.no, new ConfirmListener() {
            @Override
            public void onConfirm() {
                PushIntroAppFragment.registerDefaultDevice(activity, rootView, new PushIntroAppFragment.DeviceRegistrationCallback() {
                    @Override
                    public void onFail() {
                        logEvent(EventLoggingLevel.HIGH, new CustomEventData("default_push_receiver_device_change_failed", "dashboard", null));
                    }

                    @Override
                    public void onSuccess() {
                        logEvent(EventLoggingLevel.HIGH, new CustomEventData("default_push_receiver_device_successfully_changed", "dashboard", null));
                        PreferenceStore.setPushDecision(PushDecision.ACCEPT);
                        // Registration completes asynchronously, so the push intro is hidden only
                        // if the fragment is still attached.
                        if (isAdded()) {
                            findView(R.id.push_intro_container_view).setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                logEvent(EventLoggingLevel.HIGH, new CustomEventData("not_interest_in_default_push_receiver_device_change", "dashboard", null));
                PreferenceStore.setPushDecision(PushDecision.NOT_NOW);
            }
        }, false).show();
    }

    /**
     * Opens the error screen for a failed transfer. The code and message go into the arguments
     * under the "bamboo" API type, and the transaction supplies the target name, description,
     * amount and request id.
     */
    public final void showErrorFragment(int errorCode, String errorMsg, CardTransaction transaction) {
        ErrorFragment f = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("error_api_type", "bamboo");
        bundle.putInt("error_code", errorCode);
        bundle.putString("error_msg", errorMsg);
        f.setArguments(bundle);
        // Header precedence is the image URL first, then the resource id, then the default white
        // profile drawable.
        if (transaction.getHeader().hasImageUrl())
            f.setErrorDetailsWithImage(transaction.getTargetName(), transaction.getDescription(), transaction.getHeader().getImageUrl());
        else if (transaction.getHeader().hasResourceId())
            f.setErrorDetails(transaction.getTargetName(), transaction.getDescription(), transaction.getHeader().getResourceId());
        else
            f.setErrorDetails(transaction.getTargetName(), transaction.getDescription(), R.drawable.profile_bg_white);

        f.onRequestDone(transaction.getAmount());
        // The request id is the ref_num entry that startTransfer put into the confirmation map.
        f.setRequestId(transaction.getConfirmInfo().get("ref_num"));
        openFragment(f);
    }

    /**
     * Starts a full sync when the last update is older than one week.
     */
    public final void refreshTransactionsIfStale() {
        final long currentTimeMillis = System.currentTimeMillis();
        long lastSyncTime = PreferenceStore.getLastUpdateTime();
        // one week in milliseconds
        long weekAgoSyncTime = currentTimeMillis - 604800000L;
        // For example, a last update eight days ago is below the cutoff and triggers a sync, while
        // one six days ago does not.
        if (lastSyncTime < weekAgoSyncTime) {
            DataSyncManager.getInstance().startSync();
        }
    }
}
