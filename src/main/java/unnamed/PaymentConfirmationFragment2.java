/*
 * Confirms a pending payment or transfer: it shows the amount and payee, lets the user pick a
 * source deposit, bank card or Kala card, collects the password, CVV2, deposit ticket or second
 * transfer password, and then submits. onViewCreated reads flags from the payment's extras and
 * sets the source filter, onResume loads the account list, and each selection rewrites the
 * password and button state. A pay click validates the input, saves the payment and calls its pay
 * method. onAuthenticationComplete then receives a request code, builds the matching request and
 * hands the call to the payment's request handler with the saved transaction id.
 */
package unnamed;

import com.lannedor.mbank.network.service.LoanService;
import com.lannedor.mbank.network.service.PaymentService;
import com.lannedor.mbank.network.service.TransferService;
import com.orm.SugarRecord;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.fragment.CardManagementFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.PayboomTransactionType;
import com.lannedor.mbank.enums.PinInputType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceType;
import com.lannedor.mbank.network.openDeposit.setCardOwner.OpenDepositSetCardOwnerResponce;
import com.lannedor.mbank.network.openDeposit.setCardOwner.SetCardOwnerOpenDeposit;
import com.lannedor.mbank.network.request.AchTransferRequest;
import com.lannedor.mbank.network.request.BillCardPaymentRequest;
import com.lannedor.mbank.network.request.BillDepositPaymentRequest;
import com.lannedor.mbank.network.request.CardPayLoanRequest;
import com.lannedor.mbank.network.request.CardTransferRequest;
import com.lannedor.mbank.network.request.CartableAchNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableRTGSNormalTransferRequest;
import com.lannedor.mbank.network.request.ChargePinRequest;
import com.lannedor.mbank.network.request.CharityPaymentRequest;
import com.lannedor.mbank.network.request.GenerateTicketRequest;
import com.lannedor.mbank.network.request.InstitutionalTransferRequest;
import com.lannedor.mbank.network.request.NormalTransferRequest;
import com.lannedor.mbank.network.request.OTPKalaCardRequest;
import com.lannedor.mbank.network.request.OTPRequest;
import com.lannedor.mbank.network.request.PayLoanRequest;
import com.lannedor.mbank.network.request.RtgsNormalTransferRequest;
import com.lannedor.mbank.network.request.TopUpRequest;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.network.response.CardPayLoanResponse;
import com.lannedor.mbank.network.response.CardTransferResponse;
import com.lannedor.mbank.network.response.ChargePinResponse;
import com.lannedor.mbank.network.response.CharityPaymentResponse;
import com.lannedor.mbank.network.response.GenerateTicketResponse;
import com.lannedor.mbank.network.response.InstitutionalTransferResponse;
import com.lannedor.mbank.network.response.OTPKalaCardResponse;
import com.lannedor.mbank.network.response.OTPResponse;
import com.lannedor.mbank.network.response.PayLoanResponse;
import com.lannedor.mbank.network.response.TopUpResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomCheckBox;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomRadioButton;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PasswordValidationView;
import com.lannedor.mbank.view.issuanceCardView.IssuanceCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.Response;

/**
 * onPayClick registers this fragment as the payment's authentication listener, so
 * onAuthenticationComplete, onCardInformationNotComplete, onRegisterNotComplete and
 * onCardStateChanged arrive for the payment it currently holds. Most public fields are view
 * references bound in initViews. The rest is per-screen state that the pay flow and those
 * callbacks read.
 */
public class PaymentConfirmationFragment2 extends BaseFragment implements ListFragmentListener, RequestSecondPasswordListener {
    /**
     * Static, so it outlives this instance while card management is on screen. authListener sets
     * it when that screen hands back a pan. onResume passes it to loadAccounts as isPayBack, which
     * forces a reload even when the list already has an adapter, and then clears it.
     */
    public static boolean pendingAuthFlag;
    /**
     * Pan handed back by card management through authListener. onResume passes it to loadAccounts
     * as the card to select; it is static for the same reason as pendingAuthFlag.
     */
    public static String pendingAuthData;
    /**
     * Read by the SMS paths: onSmsButtonClick and the offline branch of onPayClick fall back to
     * SMS only when this type reports supportSMS_Transaction. The card-to-card branch of
     * onAuthenticationComplete sets it back to MBANK.
     */
    public ServiceType serviceType = ServiceType.MBANK;
    /**
     * The transaction being confirmed. setPayment must be called before the view is created,
     * because onViewCreated reads its extras outside the try block. Its extras map carries keys
     * such as target_num, target_type, ref_num, TYPE, ticket and transferPassIsNeeded, and these
     * steer the whole flow.
     */
    public BaseTransaction payment;
    /**
     * Retry action that leads to onSmsButtonClick. onPayClick attaches it to the connection error
     * dialog when SMS transactions are enabled but the SMS connection setting is off.
     */
    public ClickListenerWrapper clickListener;
    /**
     * Called by card management with the chosen pan. It only stores the pan in the static pending
     * fields; the list is reloaded from them in onResume.
     */
    public AccountSelectionCallback authListener;
    public CustomButton payButton;
    /**
     * Set from R.bool.isSavedCvv2 in onViewCreated. When true, the CVV2 comes from the selected
     * card record, and updatePayButtonState requires the card to have both a CVV2 and an expiry.
     * When false, the user types the CVV2.
     */
    public boolean savedCvv2;
    /**
     * Copied from the TYPE extra in onViewCreated and empty when that extra is absent. It is
     * compared with PayboomTransactionType names to choose the Kala card path, the open-deposit
     * path and the analytics events.
     */
    public String transactionType;
    public TextView cardOtpButton;
    public TextView ticketOtpButton;
    public TextView openDepositDesc;
    public TextView cardOtpHelp;
    /**
     * Source chosen in the account widget. It also carries the deposit number in deposit mode, so
     * most pay and ticket paths dereference it without a null check.
     */
    public AccountCard selectedCard;
    /**
     * Non-null when a Kala card is selected. onOtpButtonClick then asks for a Kala card OTP
     * instead of a card OTP, and updateBalanceVisibility keeps the OTP button shown.
     */
    public KalaCard selectedKalaCard;
    /**
     * True when the deposit side is selected. It switches the password from the card password to
     * the mobile bank password and sets AccountType.DEPOSIT instead of CARD. It also skips the
     * CVV2 checks and makes getClientTransactionType return null, so no card OTP can be requested.
     */
    public boolean isAccountPassword;
    public CustomCheckBox termsCheckBox;
    public CircularImageView peopleImage;
    public CustomTextView amountText;
    public CustomTextView titleText;
    public CustomTextView subtitleText;
    /**
     * True only when the ticket extra equals the text true. onPayClick then requires a ticket and
     * sets it on the payment, and the ticket field and the ticket OTP timer come into play.
     */
    public boolean hasDepositTicket;
    /**
     * True only when the transferPassIsNeeded extra equals the text true. Together with
     * R.bool.transfer_second_password_enabled, it shows the second-password box in deposit mode
     * and makes onAuthenticationComplete validate and send that password.
     */
    public boolean transferPassRequired;
    public LinearLayout transferPassContainer;
    public CustomEditText transferPassInput;
    public CustomRadioButton normalPassRadio;
    public CustomRadioButton otpPassRadio;
    public PasswordValidationView passwordView;
    public IssuanceCardView issuanceCardView;
    public AccountViewWidget accountView;
    public View banksContainer;
    /**
     * Row id returned by payment.save(-1L). It is passed with every request sent through the
     * request handler, and openTransactionResult uses it to load the receipt. onNotificationClick
     * overwrites it with the receipt's id.
     */
    public long transactionId;
    /**
     * Cleared by updatePayButtonState when the selected card lacks an expiry, or a CVV2 in
     * saved-CVV2 mode. While it is false in card mode, a pay click opens the card editor instead
     * of paying.
     */
    public boolean payEnabled;
    /**
     * Set by configureSources for the payment types that accept cards. Outside the asr24 build,
     * loadAccounts uses it to choose the second linear layout.
     */
    public boolean hasCardSource;
    /**
     * Transaction id returned by the Kala card OTP request. onPayClick refuses a Kala card payment
     * while it is empty, and sends it in the payment body together with the Kala card password.
     */
    public String otpTransactionId;

    /**
     * Android recreates fragments through a public no-argument constructor, so all defaults are
     * set here. payment stays null until setPayment is called.
     */
    public PaymentConfirmationFragment2() {
        this.serviceType = ServiceType.MBANK;
        this.isAccountPassword = false;
        this.selectedCard = null;
        this.selectedKalaCard = null;
        this.hasDepositTicket = false;
        this.transferPassRequired = false;
        this.savedCvv2 = false;
        this.payEnabled = true;
        this.hasCardSource = false;
        this.transactionType = "";
        this.otpTransactionId = "";
    }

    @Override
    public CharSequence getToolbarTitle() {
        return this.getString(R.string.payment_confirmation_title);
    }

    @Override
    public CharSequence getToolbarSubtitle() {
        return null;
    }

    @Override
    public int getFragmentId() {
        return 1013;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void initViews() {
        this.payButton = (CustomButton) this.findView(R.id.fragment_payment_confirmation_pay_button);
        this.cardOtpButton = (TextView) this.findView(R.id.card_otp_generate);
        this.ticketOtpButton = (TextView) this.findView(R.id.ticket_otp_generate);
        this.openDepositDesc = (TextView) this.findView(R.id.add_card_desc_open_deposit);
        this.cardOtpHelp = (TextView) this.findView(R.id.tv_card_otp_help);
        this.passwordView = (PasswordValidationView) this.findView(R.id.password_layout_container);
        this.termsCheckBox = (CustomCheckBox) this.findView(R.id.fragment_payment_confirmation_terms);
        this.peopleImage = (CircularImageView) this.findView(R.id.fragment_payment_confirmation_people_image);
        this.amountText = (CustomTextView) this.findView(R.id.fragment_payment_confirmation_amount);
        this.titleText = (CustomTextView) this.findView(R.id.title_text_view);
        this.subtitleText = (CustomTextView) this.findView(R.id.subtitle_text_view);
        this.banksContainer = this.findView(R.id.available_source_banks);
        this.accountView = (AccountViewWidget) this.findView(R.id.accountView_Widget_paeymentFrg);
        this.transferPassContainer = (LinearLayout) this.findView(R.id.transfer_pass_container);
        this.transferPassInput = (CustomEditText) this.findView(R.id.transfer_pass_input);
        this.normalPassRadio = (CustomRadioButton) this.findView(R.id.transfer_pass_normal);
        this.otpPassRadio = (CustomRadioButton) this.findView(R.id.transfer_pass_otp);
        this.issuanceCardView = (IssuanceCardView) this.findView(R.id.issuanceCardView);
        this.issuanceCardView.setContext(context);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // This does not reload anything itself. It parks the pan in the static fields, and
        // onResume passes them to loadAccounts when this fragment comes back to the foreground.
        this.authListener = pan -> {
            PaymentConfirmationFragment2.pendingAuthFlag = true;
            PaymentConfirmationFragment2.pendingAuthData = pan;
        };
        this.clickListener = new ClickListenerWrapper(v -> this.onSmsButtonClick(v));
        this.cardOtpButton.setOnClickListener(new ClickListenerWrapper(v -> PaymentConfirmationFragment2.this.onOtpButtonClick(v)));
        this.ticketOtpButton.setOnClickListener(new ClickListenerWrapper(v -> PaymentConfirmationFragment2.this.onTicketOtpClick(v)));
        // The ticket OTP button is shown only when the build enables online OTP tickets.
        // updateBalanceVisibility resumes its timer only while it is visible.
        if (this.getAppResources().getBoolean(R.bool.online_otp_ticket_enabled)) {
            this.ticketOtpButton.setVisibility(View.VISIBLE);
        } else {
            this.ticketOtpButton.setVisibility(View.GONE);
        }

        this.cardOtpHelp.setOnClickListener(new ClickListenerWrapper(v -> PaymentConfirmationFragment2.this.onHelpClick(v)));
        // Pay clicks go through DelayedClickListener with a 2000 ms argument, while the other
        // controls use ClickListenerWrapper or a plain listener.
        this.payButton.setOnClickListener(new DelayedClickListener(v -> PaymentConfirmationFragment2.this.onPayClick(v), 2000L));
        this.banksContainer.setOnClickListener(v -> PaymentConfirmationFragment2.this.onBanksClick(v));
        this.passwordView.setListenerQa(() -> PaymentConfirmationFragment2.this.openChangePassword());
        // The two radio buttons are kept exclusive by hand in onNormalPassSelected and
        // onOtpPassSelected. onAuthenticationComplete reads normalPassRadio to choose
        // TRANSFER_SECOND_PASS or OTP as the second password type.
        this.normalPassRadio.setOnClickListener(v -> PaymentConfirmationFragment2.this.onNormalPassSelected(v));
        this.otpPassRadio.setOnClickListener(v -> PaymentConfirmationFragment2.this.onOtpPassSelected(v));
    }

    /**
     * Opens the source-bank list for card payments. EventManager is attached to banksContainer
     * before setBanks and showBanks, so the list is tied to that view. The banks passed are the
     * config plus the shown c2c source banks kept in PreferenceStore.
     */
    private void onBanksClick(View v) {
        MBankConfig mBankConfig = PreferenceStore.getMbankConfig();
        EventManager.getInstance().attach(this.mainActivity, this.banksContainer);
        EventManager.getInstance().setBanks(mBankConfig, PreferenceStore.getShownC2cSourceBanks(), false);
        EventManager.getInstance().showBanks(mBankConfig);
    }

    private void onNormalPassSelected(View v) {
        this.otpPassRadio.setChecked(false);
        this.normalPassRadio.setChecked(true);
    }

    private void onOtpPassSelected(View v) {
        this.otpPassRadio.setChecked(true);
        this.normalPassRadio.setChecked(false);
    }

    /**
     * Wired to the password view's listener. It opens the profile screen with
     * show_alert_change_pass set to true.
     */
    private void openChangePassword() {
        Fragment fragment = new ProfileFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("show_alert_change_pass", true);
        fragment.setArguments(arg);
        this.mainActivity.showFragment(fragment);
    }

    /**
     * A selected Kala card takes priority over a bank card. generateKalaCardOtp needs only the
     * national code and the merchant extras, while generateOtp needs the selected card's pan.
     */
    private void onOtpButtonClick(View v) {
        if (this.getSelectedKalaCard() != null) {
            this.generateKalaCardOtp();
        } else {
            this.generateOtp();
        }

    }

    private void onTicketOtpClick(View v) {
        this.startTicketFlow();
    }

    private void onHelpClick(View v) {
        OtpButtonHelper.showCardOtpView(this.mainActivity, v);
    }


    /**
     * Asks the server for a one-time card password. getClientTransactionType returns null in
     * deposit mode or for an unlisted payment type, and then nothing is sent. The reference value
     * depends on the payment class: target_num for CardTransaction, bill_id for BillPayment,
     * dest_phone_number for TopupTransaction and loan_number for LoanPayment. For the other types
     * it stays null.
     */
    public final void generateOtp() {
        OTPRequest.ClientTransactionType clientTransactionType = this.getClientTransactionType();
        if (clientTransactionType == null) {
            return;
        }
        BaseTransaction baseTransaction = this.getPayment();
        String referalInfo = null;
        if (baseTransaction instanceof CardTransaction) {
            referalInfo = baseTransaction.getExtras().get("target_num");
        } else if (baseTransaction instanceof BillPayment) {
            referalInfo = baseTransaction.getExtras().get("bill_id");
        } else if (baseTransaction instanceof TopupTransaction) {
            referalInfo = baseTransaction.getExtras().get("dest_phone_number");
        } else if (baseTransaction instanceof LoanPayment) {
            referalInfo = baseTransaction.getExtras().get("loan_number");
        }

        // The selected card must be set here, because its pan is read without a null check.
        OTPRequest otpRequest = new OTPRequest.Builder()
                .pan(this.getSelectedCard().getPan())
                .amount(baseTransaction.getAmount())
                .transactionType(clientTransactionType.toString())
                .value(referalInfo)
                .build();

        this.startProgress();
        ApiClient3.getInstance()
                .create(ApiService.class)
                .generateOtp(otpRequest)
                .enqueue(new ApiCallback3<OTPResponse>(this.mainActivity, "generate_otp") {
                    @Override
                    public void onSuccess(@NotNull Call<OTPResponse> call, @NotNull Response<OTPResponse> response) {
                        super.onSuccess(call, response);
                        // The countdown is keyed by the card pan. updateBalanceVisibility calls
                        // resumeOtpTimer with the same pan, so switching back to this card resumes
                        // the matching timer.
                        OtpButtonHelper.startOtpCountdown(PaymentConfirmationFragment2.this.cardOtpButton, true,
                                PaymentConfirmationFragment2.this.getSelectedCard().getPan());
                    }
                });
    }

    /**
     * Kala card variant. It returns without a request under the same null client-type rule as
     * generateOtp. Otherwise it sends the national code, the amount and the terminal_id and
     * merchant_id extras through MicroserviceApi.
     */
    public final void generateKalaCardOtp() {
        if (this.getClientTransactionType() == null) {
            return;
        }
        final OTPKalaCardRequest otpRequest = new OTPKalaCardRequest.Builder()
                .nationalCode(SettingManager.getInstance().getNationalCode())
                .amount(this.payment.getAmount())
                .terminalId(this.payment.getExtras().get("terminal_id"))
                .merchantId(this.payment.getExtras().get("merchant_id"))
                .build();

        this.startProgress();
        MicroserviceApi.getInstance()
                .create(ApiService.class)
                .generateOtpKalaCard(otpRequest)
                .enqueue(new ApiCallback3<OTPKalaCardResponse>(this.mainActivity, "generate_otp_kalaCard") {

                    @Override
                    public void onSuccess(@NotNull Call<OTPKalaCardResponse> call, @NotNull Response<OTPKalaCardResponse> response) {
                        super.onSuccess(call, response);
                        // This countdown is keyed by the national code rather than by a pan.
                        OtpButtonHelper.startOtpCountdown(PaymentConfirmationFragment2.this.cardOtpButton, true,
                                SettingManager.getInstance().getNationalCode());
                        // A null body yields a null id, and TextUtils.isEmpty treats null as
                        // empty. The retry message then shows, and onPayClick refuses the Kala
                        // card payment until a later OTP request succeeds.
                        PaymentConfirmationFragment2.this.otpTransactionId =
                                response.body() != null ? response.body().getTransactionId() : null;
                        if (TextUtils.isEmpty(PaymentConfirmationFragment2.this.otpTransactionId)) {
                            SnackbarHelper.showSnackbar(
                                    PaymentConfirmationFragment2.this.context,
                                    PaymentConfirmationFragment2.this.getView(),
                                    0,
                                    SnackType.ERROR,
                                    PaymentConfirmationFragment2.this.getString(R.string.retry_get_otp)
                            );
                        }
                    }
                });
    }

    /**
     * On the asr24 build, the SMS route is taken only when the current service type supports SMS
     * transactions; otherwise the click is ignored.
     */
    private void onSmsButtonClick(View view) {
        if (this.isAsr24Services() && !this.getServiceType().supportSMS_Transaction()) {
            return;
        }

        this.confirmSmsTransaction();
    }

    public final boolean isAsr24Services() {
        return this.getResources().getBoolean(R.bool.is_asr24_services);
    }

    public final ServiceType getServiceType() {
        return this.serviceType;
    }

    /**
     * Pay action. A Kala card payment is sent directly from here with the OTP transaction id.
     * Every other payment is validated, saved and passed to its own pay method, and its outcome
     * comes back through the authentication callbacks.
     */
    private void onPayClick(View view) {
        // The click may arrive after the fragment is detached, and getString throws when the
        // fragment is not attached to a context.
        if (!this.isAdded()) {
            return;
        }

        // Analytics only. Open deposit and the two gift types fire an extra event and log the pay
        // event. Kala card and VAMKADE log the pay event, and other types log nothing; none of
        // this affects the payment.
        if (PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name().equals(this.transactionType)) {
            MetrixEventsKt.fireEvent18();
            this.logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("onPayButton", "payment", this.transactionType));
        } else if (!PayboomTransactionType.gift.name().equals(this.transactionType) && !PayboomTransactionType.GIFT_FLUTTER.name().equals(this.transactionType)) {
            if (PayboomTransactionType.KALA_CARD.name().equals(this.transactionType)) {
                this.logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("onPayButton", "payment", this.transactionType));
            } else if (PayboomTransactionType.VAMKADE.name().equals(this.transactionType)) {
                this.logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("onPayButton", "payment", this.transactionType));
            }
        } else {
            MetrixEventsKt.fireEvent03();
            this.logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("onPayButton", "payment", this.transactionType));
        }
        // Kala card path. It needs a password of at least 4 characters (the bank paths need 5), a
        // live connection and an OTP transaction id from generateKalaCardOtp. It bypasses pay and
        // onAuthenticationComplete and gives the call straight to the request handler.
        if (PayboomTransactionType.KALA_CARD.name().equals(this.transactionType)) {
            if (this.passwordView.isPasswordTooShort(4)) {
                String title = this.getAppResources().getString(R.string.kala_card_password);
                this.passwordView.showPasswordSection(true, title);
                SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.min_length_password_error));
                return;
            }

            if (!NetworkUtils.isConnected()) {
                this.showErrorDialog(this.getString(R.string.connection_error), this.getString(R.string.send_request_error), null, null, null);
                return;
            }

            if (TextUtils.isEmpty(this.otpTransactionId)) {
                SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.retry_get_otp));
                return;
            }

            // The payment is saved before the body is built, so the returned id can go to the
            // request handler together with the call.
            this.startProgress();
            this.payment.setAuthenticationListener(this);
            this.payment.setAccountType(AccountType.KALA_CARD);
            this.transactionId = this.payment.save(-1L);
            KalaCardPaymentBody body = new KalaCardPaymentBody();
            body.setTransactionId(this.otpTransactionId);
            body.setPassword(new PasswordBody(this.passwordView.getPasswordStr()));
            Call<TransactionErrorInfo> paymentResponse = MicroserviceApi.getInstance().create(PaymentService.class).paymentKalaCard(body);
            this.payment.getRequestHandler().send(paymentResponse, this.transactionId);
        } else {
            // payEnabled is false only after updatePayButtonState found the card missing its
            // expiry or CVV2. Deposit mode is exempt from this detour.
            if (!this.payEnabled && !this.isAccountPassword) {
                this.openEditCard();
                return;
            }

            AccountCard card;
            // A short or empty password is accepted when a stored one can stand in. In deposit
            // mode the saved app password must exist. In card mode the stored card password is
            // copied into the field, unless password saving is off, the pan has none stored or the
            // card is a Shetab card. Example: empty field, saving on, a stored password for this
            // pan, not Shetab — the field is filled from the store.
            if (this.passwordView.isPasswordTooShort(5)) {
                if (this.isAccountPassword) {
                    if (!SettingManager.getInstance().isPasswordSaved() || !AppLockManager.getInstance().hasSavedPassword()) {
                        this.passwordView.setVisibility(View.VISIBLE);
                        this.passwordView.showPasswordSection(true, this.getAppResources().getString(R.string.mobile_bank_password));
                        SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.min_length_password_error));
                        return;
                    }
                } else if (this.getSelectedCard() != null) {
                    card = this.getSelectedCard();
                    AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                    String pan = card.getPan();
                    if (!SettingManager.getInstance().isPasswordSaved() || !authenticationManager.hasCardPassword(pan) || this.getSelectedCard().isShetabCard()) {
                        this.passwordView.setVisibility(View.VISIBLE);
                        SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.min_length_password_error));
                        return;
                    }

                    card = this.getSelectedCard();
                    authenticationManager = AuthenticationManager.getInstance();
                    this.passwordView.setText(authenticationManager.getCardPassword(card.getPan()));
                }
            }
            // The CVV2 gets the same fallback when the user must type it (savedCvv2 false, card
            // mode). A stored CVV2 for the pan is copied into the field; otherwise the flow stops
            // with the CVV2 length error. A null card also stops the flow here.
            if (!this.savedCvv2 && !this.isAccountPassword && this.passwordView.isCvv2Invalid()) {
                card = this.getSelectedCard();
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                String pan = card == null ? null : card.getPan();
                if (card == null || !SettingManager.getInstance().isPasswordSaved() || !authenticationManager.hasCardCvv2(pan) || this.getSelectedCard().isShetabCard()) {
                    this.passwordView.setVisibility(View.VISIBLE);
                    SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.min_length_cvv2_error));
                    return;
                }

                card = this.getSelectedCard();
                authenticationManager = AuthenticationManager.getInstance();
                this.passwordView.setText_Cvv2(authenticationManager.getCardCvv2(card.getPan()));
            }
            // From here on, the payment carries the source card, this fragment as its
            // authentication listener and the account type: DEPOSIT in deposit mode, CARD
            // otherwise.
            card = this.getSelectedCard();
            this.payment.setSourceCard(card);
            this.payment.setAuthenticationListener(this);
            this.payment.setAccountType(this.isAccountPassword ? AccountType.DEPOSIT : AccountType.CARD);
            // The typed password is used only while the password view is visible, with digits
            // converted to English digits when the build asks for it. When the view is hidden, no
            // password is set here, and the flow goes on only if the stored password for the
            // current mode exists.
            if (this.passwordView.isPasswordFilled() && this.passwordView.getVisibility() == View.VISIBLE) {
                this.payment.setPassword(this.getAppResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers) ? MoneyFormatter.toEnglishDigits(this.passwordView.getPasswordStr()) : this.passwordView.getPasswordStr());
            } else if (this.isAccountPassword) {
                if (!SettingManager.getInstance().isPasswordSaved() || !AppLockManager.getInstance().hasSavedPassword()) {
                    this.passwordView.setVisibility(View.VISIBLE);
                    this.passwordView.setError(this.getString(R.string.input_your_account_password));
                    return;
                }
            } else if (this.getSelectedCard() != null) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                if (!SettingManager.getInstance().isPasswordSaved() || !authenticationManager.hasCardPassword(card.getPan()) || card.isShetabCard()) {
                    this.passwordView.setVisibility(View.VISIBLE);
                    this.passwordView.setError(this.getString(R.string.input_your_card_password));
                    return;
                }
            }

            // With a typed CVV2 (savedCvv2 false), card mode needs a valid CVV2 from the field.
            // With a saved CVV2, the card record's value is used. Deposit mode sets no CVV2.
            if (!this.savedCvv2) {
                if (!this.isAccountPassword) {
                    if (this.passwordView.isCvv2Invalid()) {
                        this.passwordView.setError(this.getString(R.string.input_your_cvv2_password));
                        return;
                    }

                    this.payment.setCvv2(this.getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers) ? MoneyFormatter.toEnglishDigits(this.passwordView.getCvv2Str()) : this.passwordView.getCvv2Str());
                }
            } else if (this.getSelectedCard() != null) {
                this.payment.setCvv2(this.getSelectedCard().getCvv2());
            }

            // A payment that needs a deposit ticket stops here until the ticket field is filled.
            if (this.hasDepositTicket) {
                String ticketStr = this.passwordView.getTicketStr();
                if (TextUtils.isEmpty(ticketStr)) {
                    SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.deposit_ticket_error));
                    return;
                }

                this.payment.setTicket(ticketStr);
            }

            // Offline: the password view is shown again. The SMS fallback needs SMS transactions
            // enabled, a non-asr24 build and a service type that supports SMS. With the SMS
            // connection setting on, the SMS is sent at once; otherwise the error dialog offers
            // clickListener, which leads to onSmsButtonClick.
            if (!NetworkUtils.isConnected()) {
                this.passwordView.setVisibility(View.VISIBLE);
                if (this.getAppResources().getBoolean(R.bool.sms_transaction_enable) && !this.isAsr24Services() && this.getServiceType().supportSMS_Transaction()) {
                    if (SettingManager.getInstance().isSmsConnection()) {
                        this.confirmSmsTransaction();
                    } else {
                        this.showErrorDialog(this.getString(R.string.connection_error), this.getString(R.string.send_request_error), null, this.clickListener, null);
                    }
                } else {
                    this.showErrorDialog(this.getString(R.string.connection_error), this.getString(R.string.send_request_error), null, null, null);
                }

                return;
            }

            // Progress starts before saving, and the save with -1L returns the id every later
            // request uses. Each concrete type is cast so its pay method receives its own request
            // handler; ExtraShopPayment.pay takes none. Results arrive through
            // onAuthenticationComplete and the other callbacks.
            this.startProgress();
            this.transactionId = this.payment.save(-1L);
            if (this.payment instanceof CardTransaction) {
                CardTransaction cardTransaction = (CardTransaction) this.payment;
                cardTransaction.pay(cardTransaction.getRequestHandler());
            } else if (this.payment instanceof TopupTransaction) {
                TopupTransaction topupTransaction = (TopupTransaction) this.payment;
                topupTransaction.pay(topupTransaction.getRequestHandler());
            } else if (this.payment instanceof PinChargePayment) {
                PinChargePayment pinChargePayment = (PinChargePayment) this.payment;
                pinChargePayment.pay(pinChargePayment.getRequestHandler());
            } else if (this.payment instanceof BillPayment) {
                BillPayment payment = (BillPayment) this.payment;
                payment.pay(payment.getRequestHandler());
            } else if (this.payment instanceof LoanPayment) {
                LoanPayment payment = (LoanPayment) this.payment;
                payment.pay(payment.getRequestHandler());
            } else if (this.payment instanceof ShopPayment) {
                ShopPayment payment = (ShopPayment) this.payment;
                payment.pay(payment.getRequestHandler());
            } else if (this.payment instanceof CharityPayment) {
                CharityPayment payment = (CharityPayment) this.payment;
                payment.pay(payment.getRequestHandler());
            } else if (this.payment instanceof ExtraShopPayment) {
                ExtraShopPayment payment = (ExtraShopPayment) this.payment;
                payment.pay();
            }
        }
    }

    /**
     * Card-to-card transfer on the asr24 build. The expiry's first two characters are read as the
     * month and the next two as the year, so the expiry must be at least four characters long. The
     * request is sent only when the payment has a bamboo request handler.
     */
    public final void payByBambooCard(final long requestId) {
        String month = this.getPayment().getSourceCard().getExpireDate().substring(0, 2);
        String year = this.getPayment().getSourceCard().getExpireDate().substring(2, 4);
        BambooTransferRequest bambooRequest = new BambooTransferRequest(
                this.getPayment().getSourceCard().getPan(),
                this.getPayment().getPassword(),
                this.getPayment().getSourceCard().getCvv2(),
                month,
                year,
                this.getPayment().getAmount(),
                this.getPayment().getExtras().get("target_num"),
                DeviceIdProvider.getDeviceId(this.context)
        );
        Single<BambooBaseResponse<BambooCardTransferResponse>> bambooCardTransferResponse = BambooRetrofitProvider.instance.createBambooApi(this.context).getBambooCardTransferResponse(bambooRequest);
        if (this.payment.getBambooRequestHandler() != null) {
            this.payment.getBambooRequestHandler().send(bambooCardTransferResponse, requestId);
        }
    }

    /**
     * Charity payment. Card and Shetab card payments send card data with holder type CARD, and
     * deposit payments send the deposit number with holder type ACCOUNT. Any other account type
     * returns without sending anything.
     */
    public final void charityPayment(BaseRequest.Builder reqBuilder, final long reqId) {

        AccountCard fromCard = this.getPayment().getSourceCard();
        // The expiry is split as in payByBambooCard: characters 0 to 1 are the month and 2 to 3
        // the year.
        String month = fromCard.getExpireDate().substring(0, 2);
        String year = fromCard.getExpireDate().substring(2, 4);
        CardTransferData cardData = null;
        AccountTransferData accountData = null;
        String destinationType = "";
        AccountType accountType = this.getPayment().getAccountType();
        switch (accountType) {
            default:
                break;
            case CARD:
            case CARD_SHETAB:
                cardData = new CardTransferData(fromCard.getPan(), this.getPayment().getPassword(), fromCard.getCvv2(), year, month);
                destinationType = "CARD";
                break;
            case DEPOSIT:
                accountData = new AccountTransferData(fromCard.getDepositNumber(), this.getPayment().getPassword());
                destinationType = "ACCOUNT";
        }

        if (destinationType.equalsIgnoreCase("")) {
            return;
        }

        // The phone number keeps its last ten digits with +98 in front. Example: 01234567890 (11
        // characters) becomes 1234567890, then +981234567890. An empty number, or one shorter than
        // ten characters, returns without a request.
        String phoneNumber = SettingManager.getInstance().getPinNumber();
        if (!phoneNumber.equalsIgnoreCase("")) {
            if (phoneNumber.length() >= 10) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                phoneNumber = "+98" + phoneNumber;
            } else {
                return;
            }
        } else {
            return;
        }

        // The amount is narrowed from long to int for this request, and the device id is the
        // Android id rather than the device id used for card transfers.
        CharityPaymentRequest.Builder charityRequestBuilder = new CharityPaymentRequest.Builder(reqBuilder);
        charityRequestBuilder
                .promoter(ServerAddresses.promoterName)
                .projectID(this.getPayment().getExtras().get("projectID"))
                .holderType(destinationType)
                .cardInfo(cardData)
                .accountInfo(accountData)
                .amount((int) this.getPayment().getAmount())
                .phoneNumber(phoneNumber)
                .deviceId(DeviceIdProvider.getAndroidId(this.context));

        Call<CharityPaymentResponse> paymentResponse = ApiServiceFactory.createApiService(this.context).getPaymentResponse(charityRequestBuilder.build());
        this.payment.getRequestHandler().send(paymentResponse, reqId);
    }

    /**
     * Sends the payment as an SMS with request code 100 and reports each outcome. Failures show a
     * snackbar and are logged, and an encryption failure reuses the not-sent snackbar with error
     * code 3. A completed send opens a wait dialog for the SMS reply whose cancel does nothing.
     */
    public final void sendSms(BaseTransaction transaction) {
        SmsSender.getInstance().sendSms(transaction, 100, new SmsCallback() {
            @Override
            public void onSmsNotSend(int smsCode, int errorCode) {
                SnackbarHelper.showSmsNotSent(PaymentConfirmationFragment2.this.getFragmentActivity(), PaymentConfirmationFragment2.this.rootView, errorCode);
                Logger.error("onSmsNotSend", String.valueOf(smsCode));
            }

            @Override
            public void onSmsSizeOverload(int smsCode) {
                SnackbarHelper.showSmsOverload(PaymentConfirmationFragment2.this.getFragmentActivity(), PaymentConfirmationFragment2.this.rootView);
                Logger.error("onSmsSizeOverload", String.valueOf(smsCode));
            }

            @Override
            public void onSmsEncryptionFailed(int smsCode) {
                SnackbarHelper.showSmsNotSent(PaymentConfirmationFragment2.this.getFragmentActivity(), PaymentConfirmationFragment2.this.rootView, 3);
                Logger.error("onSmsEncryptionFailed", String.valueOf(smsCode));
            }

            @Override
            public void onSmsOperationNotSupported(int smsCode, String message) {
                Logger.error("onSmsOperationNotSupported", String.valueOf(smsCode));
                SnackbarHelper.showSnackbar(MBankApplication.appContext, PaymentConfirmationFragment2.this.rootView, 0, SnackType.ERROR, message);
            }

            @Override
            public void onSmsSendComplete(int smsCode, int sequence) {
                Logger.debug("onSmsSendComplete", String.valueOf(smsCode));
                PaymentConfirmationFragment2.this.showWaitDialog(PaymentConfirmationFragment2.this.getString(R.string.wait_dialog_title_sms_sent),
                        PaymentConfirmationFragment2.this.getString(R.string.wait_dialog_desc_hold_for_sms_response),
                        PaymentConfirmationFragment2.this.getString(R.string.wait_dialog_btn_title), 10L, new CancelListener() {
                            @Override
                            public void onCanceled() {
                            }
                        });
            }

            @Override
            public void onSmsPermissionNotGranted(int smsCode) {
                SnackbarHelper.showSnackbar(PaymentConfirmationFragment2.this.getFragmentActivity(), PaymentConfirmationFragment2.this.rootView, 0, SnackType.NORMAL,
                        PaymentConfirmationFragment2.this.getAppResources().getString(R.string.please_grant_sms_access));
                Logger.error("onSmsPermissionNotGranted", String.valueOf(smsCode));
            }
        });
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder requestBuilder, final long reqId) {
        TransferService transferApi = ApiClient3.getInstance().create(TransferService.class);
        PaymentService paymentApi = ApiClient3.getInstance().create(PaymentService.class);
        // On the asr24 build, bills (105) and top-ups (106) go through their own API providers.
        // Every other code uses ApiClient3.
        if (requestCode == 105 && MBankApplication.appContext.getResources().getBoolean(R.bool.is_asr24_services)) {
            paymentApi = AsrApiProvider.getInstance().create(PaymentService.class);
        } else if (requestCode == 106 && MBankApplication.appContext.getResources().getBoolean(R.bool.is_asr24_services)) {
            paymentApi = AsrSabzpardazApiProvider.getInstance().create(PaymentService.class);
        }

        LoanService loanApi = ApiClient3.getInstance().create(LoanService.class);
        // Second-password type sent when the normal radio is checked; OTP is sent otherwise.
        String secondPasswordType = "TRANSFER_SECOND_PASS";


        if (requestCode == 100) {
            Call achCall;

            // ACH: a multi-signature source goes through the cartable endpoint, and any other
            // source through the plain ACH endpoint. Both branches cast the payment to
            // CardTransaction for the descriptions and the reason, so code 100 needs a
            // CardTransaction.
            if (this.getPayment().getSourceCard().isMultiSignature()) {
                CartableAchNormalTransferRequest.Builder cartableAchBuilder = new CartableAchNormalTransferRequest.Builder(requestBuilder);
                cartableAchBuilder.amount(this.getPayment().getAmount())
                        .sourceDepositNumber(this.getPayment().getSourceCard().getDepositNumber())
                        .ibanNumber(this.getPayment().getExtras().get("target_num"))
                        .ownerName(this.getPayment().getExtras().get("target_name"))
                        .description(((CardTransaction) this.getPayment()).getDescription())
                        .transferDescription(((CardTransaction) this.getPayment()).getTransferDescription())
                        .reasonCode(((CardTransaction) this.getPayment()).getReasonCode())
                        .reasonTitle(((CardTransaction) this.getPayment()).getReasonTitle())
                        .trackerId(this.getPayment().getExtras().get("ref_num"));
                // When the payment needs a second password and the build enables it, an input
                // shorter than five characters ends the call here, and validateSecondPassword
                // stops the progress. The same text is sent as both the ticket number and the
                // password.
                if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                    if (!this.validateSecondPassword()) {
                        return;
                    }

                    cartableAchBuilder.ticketNumber(this.transferPassInput.getText().toString());
                    cartableAchBuilder.password(this.transferPassInput.getText().toString());
                    cartableAchBuilder.secondPasswordType(this.normalPassRadio.isChecked() ? secondPasswordType : "OTP");
                }

                achCall = transferApi.cartableACHNormalTransfer(cartableAchBuilder.build());
            } else {
                AchTransferRequest.Builder achBuilder = new AchTransferRequest.Builder(requestBuilder);
                achBuilder.amount(this.getPayment().getAmount())
                        .ownerName(this.getPayment().getExtras().get("target_name"))
                        .shebaNumber(this.getPayment().getExtras().get("target_num"))
                        .sourceDepositNumber(this.getPayment().getSourceCard().getDepositNumber())
                        .description(((CardTransaction) this.getPayment()).getDescription())
                        .transferDescription(((CardTransaction) this.getPayment()).getTransferDescription())
                        .reasonCode(((CardTransaction) this.getPayment()).getReasonCode())
                        .reasonTitle(((CardTransaction) this.getPayment()).getReasonTitle())
                        .trackerId(this.getPayment().getExtras().get("ref_num"));
                if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                    if (!this.validateSecondPassword()) {
                        return;
                    }

                    achBuilder.ticketNumber(this.transferPassInput.getText().toString());
                    achBuilder.password(this.transferPassInput.getText().toString());
                    achBuilder.secondPasswordType(this.normalPassRadio.isChecked() ? secondPasswordType : "OTP");
                }

                achCall = transferApi.achTransfer(achBuilder.build());
            }

            // When the ACH agreement is shown, the terms box must be ticked. Otherwise the
            // progress stops and the payment is reset instead of sending.
            if (this.getAppResources().getBoolean(R.bool.show_ach_agreement)) {
                if (this.termsCheckBox.isChecked()) {
                    this.payment.getRequestHandler().send(achCall, reqId);
                } else {
                    SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.you_must_agree));
                    this.stopProgress();
                    this.payment.reset();
                }
            } else {
                this.payment.getRequestHandler().send(achCall, reqId);
            }
        } else if (requestCode != 101) {
            if (requestCode != 102 && requestCode != 104) {
                if (requestCode == 103) {
                    Call normalTransferCall;
                    // Code 103 from a deposit uses the cartable endpoint for multi-signature
                    // deposits, and only the plain endpoint carries the second password. From a
                    // card it uses the card transfer request, with
                    // target_type_destination_transfer as the destination type.
                    if (this.getPayment().getAccountType() == AccountType.DEPOSIT) {
                        if (this.getPayment().getSourceCard().isMultiSignature()) {
                            CartableNormalTransferRequest.Builder cartableNormalBuilder = new CartableNormalTransferRequest.Builder(requestBuilder);
                            cartableNormalBuilder.trackerId(this.getPayment().getExtras().get("ref_num"))
                                    .amount(this.getPayment().getAmount())
                                    .destinationDeposit(this.getPayment().getExtras().get("target_num"))
                                    .destinationComment(((CardTransaction) this.getPayment()).getDescription())
                                    .sourceComment(((CardTransaction) this.getPayment()).getTransferDescription())
                                    .sourceDeposit(this.getPayment().getSourceCard().getDepositNumber());
                            normalTransferCall = transferApi.cartableNormalTransfer(cartableNormalBuilder.build());
                        } else {
                            NormalTransferRequest.Builder normalBuilder = new NormalTransferRequest.Builder(requestBuilder);
                            normalBuilder.trackerId(this.getPayment().getExtras().get("ref_num"))
                                    .amount(this.getPayment().getAmount())
                                    .destinationDeposit(this.getPayment().getExtras().get("target_num"))
                                    .destinationComment(((CardTransaction) this.getPayment()).getDescription())
                                    .sourceComment(((CardTransaction) this.getPayment()).getTransferDescription())
                                    .sourceDeposit(this.getPayment().getSourceCard().getDepositNumber());
                            if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                                if (!this.validateSecondPassword()) {
                                    return;
                                }

                                normalBuilder.ticketNumber(this.transferPassInput.getText().toString());
                                normalBuilder.password(this.transferPassInput.getText().toString());
                                normalBuilder.secondPasswordType(this.normalPassRadio.isChecked() ? secondPasswordType : "OTP");
                            }

                            normalTransferCall = transferApi.normalTransfer(normalBuilder.build());
                        }

                        this.payment.getRequestHandler().send(normalTransferCall, reqId);
                    } else if (this.getPayment().getAccountType() == AccountType.CARD) {
                        CardTransferRequest.Builder request = new CardTransferRequest.Builder(requestBuilder);
                        request.amount(this.getPayment().getAmount())
                                .destination(this.getPayment().getExtras().get("target_num"))
                                .destinationType(this.getPayment().getExtras().get("target_type_destination_transfer"))
                                .pan(this.getPayment().getSourceCard().getPan())
                                .trackerId(this.getPayment().getExtras().get("ref_num"));
                        Call<CardTransferResponse> cardTransferCall = transferApi.cardTransfer(request.build());
                        this.payment.getRequestHandler().send(cardTransferCall, reqId);
                    }
                } else if (requestCode == 105) {
                    Call<BillPaymentResponse> billPaymentResponseCall;
                    // Bill payment: card and Shetab card pay by pan, while deposit pays by deposit
                    // number and may carry the second password. The asr24 build calls the
                    // Sabzpardaz card endpoint on its own provider.
                    if (this.getPayment().getAccountType() != AccountType.CARD && this.getPayment().getAccountType() != AccountType.CARD_SHETAB) {
                        if (this.getPayment().getAccountType() == AccountType.DEPOSIT) {
                            BillDepositPaymentRequest.Builder billDepositBuilder = new BillDepositPaymentRequest.Builder(requestBuilder);
                            billDepositBuilder.trackerId(this.getPayment().getExtras().get("ref_num"))
                                    .depositNumber(this.getPayment().getSourceCard().getDepositNumber())
                                    .billId(this.getPayment().getExtras().get("bill_id"))
                                    .payId(this.getPayment().getExtras().get("pay_id"));
                            if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                                if (!this.validateSecondPassword()) {
                                    return;
                                }

                                billDepositBuilder.ticketNumber(this.transferPassInput.getText().toString());
                                billDepositBuilder.password(this.transferPassInput.getText().toString());
                                billDepositBuilder.secondPasswordType(this.normalPassRadio.isChecked() ? secondPasswordType : "OTP");
                            }

                            billPaymentResponseCall = paymentApi.payBillByDeposit(billDepositBuilder.build());
                            this.payment.getRequestHandler().send(billPaymentResponseCall, reqId);
                        }
                    } else {
                        BillCardPaymentRequest.Builder billCardBuilder = new BillCardPaymentRequest.Builder(requestBuilder);
                        billCardBuilder.trackerId(this.getPayment().getExtras().get("ref_num"))
                                .pan(this.getPayment().getSourceCard().getPan())
                                .billId(this.getPayment().getExtras().get("bill_id"))
                                .payId(this.getPayment().getExtras().get("pay_id"));
                        if (this.getAppResources().getBoolean(R.bool.is_asr24_services)) {
                            billPaymentResponseCall = paymentApi.payBillByCardSabzpardaz(billCardBuilder.build());
                        } else {
                            billPaymentResponseCall = paymentApi.payBillByCard(billCardBuilder.build());
                        }

                        this.payment.getRequestHandler().send(billPaymentResponseCall, reqId);
                    }
                } else if (requestCode == 106) {
                    // Top-up, like the PIN charge under 108, has two shapes: deposit sends
                    // sourceDeposit and card sends the pan. service_type is sent as vendorId.
                    // Other account types send nothing.
                    TopUpRequest.Builder topUpBuilder = new TopUpRequest.Builder(requestBuilder);
                    Call<TopUpResponse> topup;
                    if (this.getPayment().getAccountType() == AccountType.DEPOSIT) {
                        topUpBuilder.amount(this.getPayment().getAmount())
                                .trackerId(this.getPayment().getExtras().get("ref_num"))
                                .productId(this.getPayment().getExtras().get("product_id"))
                                .vendorId(this.getPayment().getExtras().get("service_type"))
                                .sourceDeposit(this.getPayment().getSourceCard().getDepositNumber())
                                .destPhoneNumber(this.getPayment().getExtras().get("dest_phone_number"));
                        topup = paymentApi.getTopUpByDeposit(topUpBuilder.build());
                        this.payment.getRequestHandler().send(topup, reqId);
                    } else if (this.getPayment().getAccountType() == AccountType.CARD) {
                        topUpBuilder.amount(this.getPayment().getAmount())
                                .trackerId(this.getPayment().getExtras().get("ref_num"))
                                .productId(this.getPayment().getExtras().get("product_id"))
                                .vendorId(this.getPayment().getExtras().get("service_type"))
                                .pan(this.getPayment().getSourceCard().getPan())
                                .destPhoneNumber(this.getPayment().getExtras().get("dest_phone_number"));
                        topup = paymentApi.getTopUpByCard(topUpBuilder.build());
                        this.payment.getRequestHandler().send(topup, reqId);
                    }
                } else if (requestCode == 108) {
                    ChargePinRequest.Builder chargePinBuilder = new ChargePinRequest.Builder(requestBuilder);
                    if (this.getPayment().getAccountType() == AccountType.DEPOSIT) {
                        chargePinBuilder.amount(this.getPayment().getAmount())
                                .trackerId(this.getPayment().getExtras().get("ref_num"))
                                .productId(this.getPayment().getExtras().get("product_id"))
                                .vendorId(this.getPayment().getExtras().get("service_type"))
                                .sourceDeposit(this.getPayment().getSourceCard().getDepositNumber());
                        Call<ChargePinResponse> chargePinByDeposit = paymentApi.getChargePinByDeposit(chargePinBuilder.build());
                        this.payment.getRequestHandler().send(chargePinByDeposit, reqId);
                    } else if (this.getPayment().getAccountType() == AccountType.CARD) {
                        chargePinBuilder.amount(this.getPayment().getAmount())
                                .trackerId(this.getPayment().getExtras().get("ref_num"))
                                .productId(this.getPayment().getExtras().get("product_id"))
                                .vendorId(this.getPayment().getExtras().get("service_type"))
                                .pan(this.getPayment().getSourceCard().getPan());
                        Call<ChargePinResponse> chargePinByCard = paymentApi.getChargePinByCard(chargePinBuilder.build());
                        this.payment.getRequestHandler().send(chargePinByCard, reqId);
                    }
                } else if (requestCode == 107) {
                    // Loan: deposit pays with paymentMethod CUSTOM_DEPOSIT and the source deposit
                    // number. Card sends the amount as applyAmount, together with the pan.
                    if (this.getPayment().getAccountType() == AccountType.DEPOSIT) {
                        PayLoanRequest.Builder payLoanBuilder = new PayLoanRequest.Builder(requestBuilder);
                        payLoanBuilder.amount(this.getPayment().getAmount())
                                .loanNumber(this.getPayment().getExtras().get("loan_number"))
                                .customDepositNumber(this.getPayment().getSourceCard().getDepositNumber())
                                .paymentMethod("CUSTOM_DEPOSIT");
                        Call<PayLoanResponse> loanByDeposit = loanApi.payLoanByDeposit(payLoanBuilder.build());
                        this.payment.getRequestHandler().send(loanByDeposit, reqId);
                    } else if (this.getPayment().getAccountType() == AccountType.CARD) {
                        CardPayLoanRequest.Builder cardPayLoanBuilder = new CardPayLoanRequest.Builder(requestBuilder);
                        cardPayLoanBuilder.applyAmount(this.getPayment().getAmount())
                                .loanNumber(this.getPayment().getExtras().get("loan_number"))
                                .pan(this.getPayment().getSourceCard().getPan());
                        Call<CardPayLoanResponse> loanByCard = loanApi.payLoanByCard(cardPayLoanBuilder.build());
                        this.payment.getRequestHandler().send(loanByCard, reqId);
                    }
                } else if (requestCode == 109) {
                    // Institutional transfer: target_num is sent as the payment id,
                    // selectedInstituteId as the institution and the stored username as the payer
                    // name, with an empty description.
                    InstitutionalTransferRequest.Builder institutionalBuilder = new InstitutionalTransferRequest.Builder(requestBuilder);
                    institutionalBuilder.amount(this.getPayment().getAmount())
                            .trackerId(this.getPayment().getExtras().get("ref_num"))
                            .description("")
                            .institutionId(this.getPayment().getExtras().get("selectedInstituteId"))
                            .payerName(SettingManager.getInstance().getUsername())
                            .paymentId(this.getPayment().getExtras().get("target_num"))
                            .sourceDepositNumber(this.getPayment().getSourceCard().getDepositNumber());
                    Call<InstitutionalTransferResponse> insCall = transferApi.institutionalTransfer(institutionalBuilder.build());
                    this.payment.getRequestHandler().send(insCall, reqId);
                } else if (requestCode == 110) {
                    // Code 110 hands the request handler a null call together with the id.
                    this.payment.getRequestHandler().send(null, reqId);
                } else if (requestCode == 111) {
                    this.charityPayment(requestBuilder, reqId);
                } else if (requestCode == 112) {
                    // In the online open-deposit flow, the source card's owner is checked first.
                    // initOpenDeposit sends the null call only after the name check passes or the
                    // user chooses to continue.
                    if (this.transactionType != null && this.transactionType.equals(PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name())) {
                        this.initOpenDeposit(this.getPayment().getSourceCard().getPan());
                    } else {
                        this.payment.getRequestHandler().send(null, reqId);
                    }
                }
            } else {
                CardTransferRequest.Builder cardTransferBuilder;
                Call<CardTransferResponse> response;
                // Card-to-card: outside asr24 the service type is reset to MBANK and the card
                // transfer endpoint is used. asr24 builds go through payByBambooCard.
                if (!this.isAsr24Services()) {
                    this.setServiceType(ServiceType.MBANK);
                    cardTransferBuilder = new CardTransferRequest.Builder(requestBuilder);
                    cardTransferBuilder.amount(this.getPayment().getAmount())
                            .destination(this.getPayment().getExtras().get("target_num"))
                            .destinationType(this.getPayment().getExtras().get("target_type_destination_transfer"))
                            .pan(this.getPayment().getSourceCard().getPan())
                            .trackerId(this.getPayment().getExtras().get("ref_num"));
                    response = transferApi.cardTransfer(cardTransferBuilder.build());
                    this.payment.getRequestHandler().send(response, reqId);
                } else {
                    this.payByBambooCard(reqId);
                }
            }
        } else {
            // RTGS (code 101). A saved contact is looked up only when people_id is present,
            // non-empty and not -1. The receiver name comes from target_name; failing that, the
            // contact's name fills both name and family; failing both, both stay empty.
            People people = null;
            if (this.getPayment().getExtras().containsKey("people_id") && !MoneyFormatter.isNullOrEmpty(this.getPayment().getExtras().get("people_id")) && !this.getPayment().getExtras().get("people_id").equals("-1")) {
                people = SugarRecord.findById(People.class, Long.valueOf(this.getPayment().getExtras().get("people_id")));
            }

            String receiverName = "";
            String receiverFamily = this.getPayment().getExtras().get("target_name");
            if (!TextUtils.isEmpty(receiverFamily)) {
                receiverName = receiverFamily;
            } else if (people != null) {
                receiverName = people.getName();
                receiverFamily = people.getName();
            } else {
                receiverFamily = "";
            }

            Call rtgsCall;
            // Sources that are not multi-signature use the plain RTGS endpoint with
            // getDescription. Multi-signature sources use the cartable endpoint, which sends
            // getTransferDescription as its description.
            if (!this.getPayment().getSourceCard().isMultiSignature()) {
                RtgsNormalTransferRequest.Builder rtgsBuilder = new RtgsNormalTransferRequest.Builder(requestBuilder);
                rtgsBuilder.trackerId(this.getPayment().getExtras().get("ref_num"))
                        .amount(this.getPayment().getAmount())
                        .destinationIbanNumber(this.getPayment().getExtras().get("target_num"))
                        .receiverName(receiverName)
                        .receiverFamily(receiverFamily)
                        .sourceDepositNumber(this.getPayment().getSourceCard().getDepositNumber())
                        .description(((CardTransaction) this.getPayment()).getDescription())
                        .reasonCode(((CardTransaction) this.getPayment()).getReasonCode())
                        .reasonTitle(((CardTransaction) this.getPayment()).getReasonTitle());
                if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                    if (!this.validateSecondPassword()) {
                        return;
                    }

                    rtgsBuilder.ticketNumber(this.transferPassInput.getText().toString());
                    rtgsBuilder.password(this.transferPassInput.getText().toString());
                    rtgsBuilder.secondPasswordType(this.normalPassRadio.isChecked() ? secondPasswordType : "OTP");
                }

                rtgsCall = transferApi.rtgsTransfer(rtgsBuilder.build());
            } else {
                CartableRTGSNormalTransferRequest.Builder cartableRtgsBuilder = new CartableRTGSNormalTransferRequest.Builder(requestBuilder);
                cartableRtgsBuilder.amount(this.getPayment().getAmount())
                        .trackerId(this.getPayment().getExtras().get("ref_num"))
                        .sourceDepositNumber(this.getPayment().getSourceCard().getDepositNumber())
                        .destinationIbanNumber(this.getPayment().getExtras().get("target_num"))
                        .description(((CardTransaction) this.getPayment()).getTransferDescription())
                        .reasonCode(((CardTransaction) this.getPayment()).getReasonCode())
                        .reasonTitle(((CardTransaction) this.getPayment()).getReasonTitle())
                        .receiverName(receiverName)
                        .receiverFamily(receiverFamily);
                if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                    if (!this.validateSecondPassword()) {
                        return;
                    }

                    cartableRtgsBuilder.ticketNumber(this.transferPassInput.getText().toString());
                    cartableRtgsBuilder.password(this.transferPassInput.getText().toString());
                    cartableRtgsBuilder.secondPasswordType(this.normalPassRadio.isChecked() ? secondPasswordType : "OTP");
                }

                rtgsCall = transferApi.cartableRTGSNormalTransfer(cartableRtgsBuilder.build());
            }

            this.payment.getRequestHandler().send(rtgsCall, reqId);
        }

    }

    /**
     * The second password must be at least five characters long. On failure this also stops the
     * progress, because every caller returns without sending a request.
     */
    public final boolean validateSecondPassword() {
        if (this.transferPassInput.getText().length() < 5) {
            this.stopProgress();
            SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.min_length_password_error));
            return false;
        }

        return true;
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long reqId) {
        if (requestCode != 105 && requestCode != 106) {
            if (requestCode != 102 && requestCode != 104) {
                if (requestCode != 108 && requestCode != 110 && requestCode != 107 && requestCode != 111 && requestCode != 112) {
                    return;
                }
            }
        }

        this.stopProgress();
        this.payment.reset();
        this.openEditCard();
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long reqId) {
        if (!this.isAdded()) {
            return;
        }

        SnackbarHelper.showDepositPromptFor(this);
        this.stopProgress();
        this.payment.reset();
    }

    @Override
    public void onCardStateChanged(int requestCode, boolean isAccountPassword) {
        if (!this.isAdded()) {
            return;
        }

        this.isAccountPassword = isAccountPassword;
        this.refreshPasswordState();
        this.refreshCardState();
    }

    /**
     * Opens the editor for the selected card, which must be set. The result comes back through
     * authListener.
     */
    public final void openEditCard() {
        this.openCardManage(this.authListener, this.getSelectedCard().getPan(), CardManageMode.EDIT, false);
    }

    /**
     * A card added there comes back through authListener, which parks its pan for the next
     * onResume.
     */
    private void openAddCard() {
        CardManagementFragment fragment = new CardManagementFragment();
        fragment.configure(this.authListener::onAccountSelected, CardManageMode.ADD);
        this.showFragment(fragment);
    }

    /**
     * checkExpiredCard is false only when the expiry rule is on and the selected card is both
     * deposit-only and expired. It reads this.selectedCard rather than the pan argument, so a card
     * must be selected.
     */
    public final void openCardManage(AccountSelectionCallback authListener, String pan, CardManageMode cardManageMode, boolean fromRegister) {
        CardManagementFragment fragment = new CardManagementFragment();
        boolean checkExpiredCard = !this.getAppResources().getBoolean(R.bool.expire_date_rule_for_card) || !this.selectedCard.isOnlyDepositAvailable() || !this.selectedCard.isExpiredCard();
        fragment.configure(authListener::onAccountSelected, pan, cardManageMode, fromRegister, checkExpiredCard);
        this.showFragment(fragment);
    }

    /**
     * Shows the receipt for transactionId and hides the keyboard first.
     */
    public final void openTransactionResult() {
        ReceiptFragment fragment = ReceiptFragment.newInstance(this.transactionId);
        KeyboardUtil.hideKeyboard(this.getFragmentActivity());
        this.replaceFragment(fragment, true);
    }

    @Nullable
    public final OTPRequest.ClientTransactionType getClientTransactionType() {
        if (this.isAccountPassword) {
            return null;
        }

        if (this.payment instanceof CardTransaction) {
            if (AccountType.valueOf(this.payment.getExtras().get("target_type")) == AccountType.INS_TRANSFER) {
                return OTPRequest.ClientTransactionType.InstituteMoneyTransfer;
            }

            return OTPRequest.ClientTransactionType.MoneyTransfer;
        }

        if (this.payment instanceof TopupTransaction) {
            if (this.payment.getExtras().get("internet_traffic") != null) {
                return OTPRequest.ClientTransactionType.InternetPackageBuy;
            }

            return OTPRequest.ClientTransactionType.TopupChargeBuy;
        }

        if (this.payment instanceof PinChargePayment) {
            return OTPRequest.ClientTransactionType.PinChargeBuy;
        }

        if (this.payment instanceof BillPayment) {
            return OTPRequest.ClientTransactionType.BillPayment;
        }

        if (this.payment instanceof LoanPayment) {
            return OTPRequest.ClientTransactionType.LoanPayment;
        }

        if (this.payment instanceof ShopPayment) {
            return OTPRequest.ClientTransactionType.Shop;
        }

        if (this.payment instanceof CharityPayment) {
            return OTPRequest.ClientTransactionType.Charity;
        }

        if (this.payment instanceof ExtraShopPayment) {
            return OTPRequest.ClientTransactionType.Shop;
        }

        return null;
    }

    public BaseTransaction getPayment() {
        return this.payment;
    }

    /**
     * Runs when the account widget reports a selection. Order matters: updatePasswordViews stores
     * the selected card and redraws the password section, then updateCardState may hide it again
     * for a blocked or expired card.
     */
    private void onAccountSelected(boolean isThereDepositOnly, AccountCard card, int position, boolean isDeposit, KalaCard kalaCard) {
        String s = " currentPosition : " + position;
        if (!this.isAdded()) {
            return;
        }

        this.passwordView.applyModeState(isDeposit, this.getResources().getString(R.string.mobile_bank_password), this.getResources().getString(R.string.card_password));
        this.updatePasswordViews(isThereDepositOnly, card, isDeposit, kalaCard);
        this.updateCardState(isThereDepositOnly, card, isDeposit, kalaCard);
    }

    /**
     * Redraws the password section for the current mode. Without a selected card, only the widget
     * and the password view mode change. Card mode clears both fields and hides the second
     * password. Deposit mode with a saved app password and a connection sets only the pay button
     * and ticket, and returns before updatePayButtonState and updateBalanceVisibility.
     */
    public final void refreshPasswordState() {
        this.accountView.selectDepositMode(this.isAccountPassword);
        this.passwordView.applyModeState(this.isAccountPassword, this.getAppResources().getString(R.string.mobile_bank_password), this.getAppResources().getString(R.string.card_password));
        if (this.getSelectedCard() == null) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            this.passwordView.setVisibility(View.VISIBLE);
        }
        if (!this.isAccountPassword) {
            this.updatePasswordVisibility();
            this.passwordView.setHint(this.getAppResources().getString(R.string.input_your_card_password));
            this.passwordView.setKeyboardMode(true);
            if (this.passwordView.getPasswordLayout().getError() != null) {
                this.passwordView.getPasswordLayout().setError(this.getString(R.string.input_your_card_password));
            }
            this.passwordView.setText("");
            this.passwordView.setText_Cvv2("");
            this.hideSecondPassword();
        } else {

            this.passwordView.setEnabled(this.getSelectedCard().isEnabled());
            if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                // The second-password box is shown before the saved-password shortcut below, so it
                // stays visible even when that shortcut returns.
                this.showSecondPassword();
            }

            // A saved app password and a connection make the password field unnecessary, so only
            // the pay button and the ticket section are set.
            if (SettingManager.getInstance().isPasswordSaved() && AppLockManager.getInstance().hasSavedPassword() && NetworkUtils.isConnected()) {
                this.payButton.setText(this.getString(R.string.pay));
                this.payButton.setBackground(this.getAppResources().getDrawable(R.drawable.borderless_button));
                KeyboardUtil.hideKeyboard(this.getFragmentActivity());
                String ticketTitle = this.hasDepositTicket ? this.getString(R.string.deposit_ticket) : null;
                this.passwordView.showTicket(ticketTitle);
                return;
            }

            this.passwordView.setEnabledCvv2(this.getSelectedCard().isEnabled());
            this.passwordView.setVisibility(View.VISIBLE);
            this.passwordView.setHint(this.getAppResources().getString(R.string.input_your_account_password));
            this.passwordView.setKeyboardMode(PreferenceStore.isLastKeyboardMode());
            if (this.passwordView.getPasswordLayout().getError() != null) {
                this.passwordView.getPasswordLayout().setError(this.getString(R.string.input_your_account_password));
            }

            this.passwordView.setText("");
            this.passwordView.setText_Cvv2("");
        }

        this.updatePayButtonState();
        this.updateBalanceVisibility();
    }

    /**
     * Sets which sources the account list may offer for this payment. The three setSourceFilter
     * flags line up with deposit, bank card and Shetab card, as the resource flags passed in each
     * branch show. banksContainer starts hidden and is shown only for card targets when the config
     * lists source banks.
     */
    public final void configureSources() {
        this.banksContainer.setVisibility(View.GONE);
        MBankConfig mBankConfig;
        if (this.payment instanceof CardTransaction) {
            // The target_type extra must hold an AccountType constant name, because Enum.valueOf
            // throws on any other value, null included.
            if (AccountType.valueOf(this.payment.getExtras().get("target_type")) == AccountType.CARD ||
                    AccountType.valueOf(this.payment.getExtras().get("target_type")) == AccountType.CARD_SHETAB) {

                mBankConfig = PreferenceStore.getMbankConfig();
                if (mBankConfig != null && mBankConfig.getSourceBanks().size() > 0) {
                    AccountManager.getInstance().setSourceFilterWithBanks(false, true, true, mBankConfig.getSourceBanks());
                    this.banksContainer.setVisibility(View.VISIBLE);
                    this.showAvailableBanks(mBankConfig);
                } else {
                    AccountManager.getInstance().setSourceFilter(false, true, false);
                }
            } else if (AccountType.valueOf(this.payment.getExtras().get("target_type")) == AccountType.DEPOSIT) {
                // Deposit target: deposits and cards are allowed, then the filter is set again
                // without cards when the build disallows card-to-deposit transfers.
                this.hasCardSource = true;
                AccountManager.getInstance().setSourceFilter(true, true, false);
                if (!this.getAppResources().getBoolean(R.bool.transfer_from_card_to_deposit_is_enabled)) {
                    AccountManager.getInstance().setSourceFilter(true, false, false);
                }
            } else if (AccountType.valueOf(this.payment.getExtras().get("target_type")) == AccountType.IBAN
                    || AccountType.valueOf(this.payment.getExtras().get("target_type")) == AccountType.INS_TRANSFER) {

                this.hasCardSource = true;
                AccountManager.getInstance().setSourceFilter(true, false, false);
            }
        } else if (this.payment instanceof TopupTransaction) {
            AccountManager.getInstance().setSourceFilter(this.getAppResources().getBoolean(R.bool.deposit_topup_available),
                    true, this.getAppResources().getBoolean(R.bool.buy_charge_with_shetab_card));
            this.hasCardSource = true;
        } else if (this.payment instanceof PinChargePayment) {
            AccountManager.getInstance().setSourceFilter(true, true, this.getAppResources().getBoolean(R.bool.buy_charge_with_shetab_card));
            this.hasCardSource = true;
        } else if (this.payment instanceof BillPayment) {
            AccountManager.getInstance().setSourceFilter(true, true, true);
            this.hasCardSource = true;
        } else if (this.payment instanceof LoanPayment) {
            AccountManager.getInstance().setSourceFilter(true, this.getAppResources().getBoolean(R.bool.bank_card_available_for_loan_payment),
                    this.getAppResources().getBoolean(R.bool.shetab_card_available_for_loan_payment));
            this.hasCardSource = true;
        } else if (this.payment instanceof ShopPayment) {
            AccountManager.getInstance().setSourceFilter(false, false, true);
        } else if (this.payment instanceof CharityPayment) {
            AccountManager.getInstance().setSourceFilter(false, true, true);
        } else if (this.payment instanceof ExtraShopPayment) {
            AccountManager.getInstance().setSourceFilter(false, true, true);
        }

        // Kala card payments skip the no-source message. With no sources, the label names what was
        // allowed: both deposits and cards, deposits only, or cards (bank or Shetab). With nothing
        // allowed, it falls back to the no-account text.
        if (!PayboomTransactionType.KALA_CARD.name().equals(this.transactionType)) {
            int accountCount = AccountManager.getInstance().getSourceCount();
            if (accountCount == 0) {
                String noCard;
                if (AccountManager.getInstance().isDepositAllowed() && AccountManager.getInstance().isCardAllowed()) {
                    noCard = this.getString(R.string.no_account_card_exist);
                } else if (AccountManager.getInstance().isDepositAllowed()) {
                    noCard = this.getString(R.string.no_account_exist);
                } else if (AccountManager.getInstance().isCardAllowed()) {
                    noCard = this.getString(R.string.no_card_exist_);
                } else if (AccountManager.getInstance().isShetabCardAllowed()) {
                    noCard = this.getString(R.string.no_card_exist_);
                } else {
                    noCard = this.getString(R.string.no_account_exist);
                }

                ((TextView) this.findView(R.id.fragment_payment_confirmation_pay_from)).setText(noCard);
            }
        }

    }

    /**
     * Fills the account widget. An existing adapter is kept unless isPayBack is true, so an
     * ordinary resume does not reload the list, while a return from card management does. The
     * password view is hidden while the list is built, and automaticSelect is true only for Kala
     * card payments.
     */
    public void loadAccounts(boolean isPayBack, String selectedPan) {
        if (!this.isAdded()) {
            return;
        } else if (this.accountView.getAdapter() != null && !isPayBack) {
            return;
        }

        this.passwordView.setVisibility(View.GONE);
        if (this.isAdded()) {
            // asr24 builds use the debit layout. The second linear layout is used only outside
            // asr24, when the payment accepts cards.
            int layoutId = this.getAppResources().getBoolean(R.bool.is_asr24_services) ? R.layout.fragment_debit_deposit_card_rv : R.layout.fragment_payment_deposit_card_rv;
            boolean useLinearLayoutV2 = !this.getAppResources().getBoolean(R.bool.is_asr24_services) && this.hasCardSource;
            boolean automaticSelect = PayboomTransactionType.KALA_CARD.name().equals(this.transactionType);
            this.accountView.showAccountsWithLayout(this.mainActivity,
                    true, true,
                    useLinearLayoutV2,
                    layoutId,
                    true, isPayBack,
                    selectedPan,
                    null,
                    automaticSelect);

            this.passwordView.setVisibility(View.VISIBLE);
        }

        // The listener is set after the list is shown. Selections go to onAccountSelected, and the
        // add action goes to openAddCard.
        this.accountView.setAccountViewListener(this, () -> PaymentConfirmationFragment2.this.openAddCard(), (isThereDepositOnly, selectedCard, position, isDeposit, selectedKalaCard) ->
                PaymentConfirmationFragment2.this.onAccountSelected(isThereDepositOnly, selectedCard, position, isDeposit, selectedKalaCard));
    }

    /**
     * Unlike onBanksClick, this passes only the config to setBanks and does not open the list.
     */
    public final void showAvailableBanks(MBankConfig mBankConfig) {
        if (this.isAdded()) {
            EventManager.getInstance().attach(this.mainActivity, this.banksContainer);
            EventManager.getInstance().setBanks(mBankConfig, false);
        }
    }

    public void showSecondPassword() {
        this.transferPassContainer.setVisibility(View.VISIBLE);
    }

    public void hideSecondPassword() {
        this.transferPassContainer.setVisibility(View.GONE);
    }

    /**
     * Destination type for the ticket request. PHONE_NUMBER is sent as MOBILE_NUMBER, and unlisted
     * types as an empty string. targetType must be an AccountType constant name.
     */
    public final String toDestinationType(String targetType) {
        switch (AccountType.valueOf(targetType)) {
            case DEPOSIT:
                return "DEPOSIT";
            case IBAN:
                return "IBAN";
            case CARD:
            case CARD_SHETAB:
                return "CARD";
            case LOAN_NUMBER:
                return "LOAN_NUMBER";
            case PHONE_NUMBER:
                return "MOBILE_NUMBER";

            default:
                return "";
        }
    }

    /**
     * Ticket service type. For IBAN, an amount above 0 and below 150000000, or an explicit ACH
     * choice, gives NORMAL_ACH_TRANSFER; anything else gives SATNA. Example: 200000000 gives SATNA
     * unless the ACH flag is set, and 0 also gives SATNA. These bounds are fixed, while
     * isAchAgreementRequired reads its bounds from the config.
     */
    public final String toTicketServiceType(String targetType, long amount) {
        switch (AccountType.valueOf(targetType)) {
            case DEPOSIT:
                return "NORMAL_TRANSFER";
            case CARD:
            case CARD_SHETAB:
                return "DEPOSIT_TO_CARD_TRANSFER";
            case LOAN_NUMBER:
                return "PAY_LOAN";
            case IBAN:
                if ((amount > 0L && amount < 150000000L) || isAchSelectedWhenRtgs()) {
                    return "NORMAL_ACH_TRANSFER";
                } else {
                    return "SATNA";
                }
            case PHONE_NUMBER:
                return "DEPOSIT_PAYMENT";
            default:
                return "";
        }
    }

    /**
     * Fills the header with the formatted amount, a title and a subtitle, each hidden when empty,
     * and the avatar. An image URL is loaded with the placeholder if one exists. Without a URL
     * only the placeholder is loaded, and with neither the image view is left as it was.
     */
    public final void bindHeader(String bankName, String footer, ConfirmationHeader avatar) {
        LinearLayout.LayoutParams lp_subtitle_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp_subtitle_layout.setMargins(0, (int) this.getAppResources().getDimension(R.dimen.micro_padding),
                0, (int) this.getAppResources().getDimension(R.dimen.micro_padding));
        SpannableString amount = MoneyFormatter.formatAmount(this.payment.getAmount());
        this.amountText.setText(amount);
        if (!TextUtils.isEmpty(bankName)) {
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(bankName);
        } else {
            this.titleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(footer)) {
            this.subtitleText.setVisibility(View.VISIBLE);
            this.subtitleText.setText(footer);
        } else {
            this.subtitleText.setVisibility(View.GONE);
        }

        if (avatar.hasImageUrl()) {
            RequestCreator rc = Picasso.with(this.context).load(avatar.getImageUrl());
            if (avatar.hasPlaceholder()) {
                rc.placeholder(avatar.getPlaceholder());
            }
            rc.into(this.peopleImage);
        } else if (avatar.hasPlaceholder()) {
            Picasso.with(this.context).load(avatar.getPlaceholder()).into(this.peopleImage);
        }

    }

    /**
     * Stores the selection, then shapes the screen for it. A deposit-only selection hides the
     * password, the pay button and the terms. Otherwise a lone Kala card gets its own password
     * labels, while a card or deposit gets card or account labels. A card not enabled for this
     * payment disables pay and hides the OTP controls.
     */
    public final void updatePasswordViews(boolean isThereDepositOnly, AccountCard selectedCard, boolean isDeposit, KalaCard selectedKalaCard) {
        if (!this.isAdded()) {
            return;
        }

        this.isAccountPassword = isDeposit;
        this.setSelectedCard(selectedCard);
        this.setSelectedKalaCard(selectedKalaCard);
        this.openDepositDesc.setVisibility(View.GONE);
        // The terms box depends on both the ACH rule for this payment and the show_ach_agreement
        // flag, as in onViewCreated.
        if (this.isAchAgreementRequired(this.payment) && this.getAppResources().getBoolean(R.bool.show_ach_agreement)) {
            this.termsCheckBox.setVisibility(View.VISIBLE);
        } else {
            this.termsCheckBox.setVisibility(View.GONE);
        }

        // With only deposits available, nothing can be paid here, so the method returns before
        // updateBalanceVisibility. The open-deposit hint shows when no card is selected in that
        // flow.
        if (isThereDepositOnly) {
            KeyboardUtils.hideKeyboard(this.context, this.passwordView.getPasswordEt());
            this.passwordView.setVisibility(View.GONE);
            this.payButton.setEnabled(false);
            this.payButton.setVisibility(View.GONE);
            this.termsCheckBox.setVisibility(View.GONE);
            this.payButton.setText(this.getString(R.string.pay));
            if (this.transactionType != null && this.transactionType.equals(PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name()) && this.getSelectedCard() == null) {
                this.openDepositDesc.setVisibility(View.VISIBLE);
            }

            return;
        } else {
            this.payButton.setVisibility(View.VISIBLE);
            this.payButton.setEnabled(true);
            this.passwordView.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isConnected()) {
                this.passwordView.setVisibility(View.VISIBLE);
            }

            // A Kala card without a bank card must skip the enabled checks below, because they
            // read getSelectedCard.
            if (selectedKalaCard != null && selectedCard == null) {
                this.passwordView.setPasswordTitle(this.getString(R.string.kala_card_password));
                this.passwordView.setHint(this.getString(R.string.input_your_kala_card_password));
                this.passwordView.setKeyboardMode(true);
            } else {
                String ticketTitle;
                if (!isDeposit) {
                    this.updatePasswordVisibility();
                    this.passwordView.setHint(this.getString(R.string.input_your_card_password));
                    this.passwordView.setHintCvv2(this.getString(R.string.input_your_cvv2_password));
                    this.passwordView.setKeyboardMode(true);
                    if (this.passwordView.getPasswordLayout().getError() != null) {
                        this.passwordView.setError(this.getString(R.string.input_your_card_password));
                    }

                    // The second-password box is shown only in deposit mode, so card mode hides
                    // it.
                    if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                        this.hideSecondPassword();
                    }
                } else {
                    // In deposit mode with a saved app password and a connection, the ticket field
                    // is shown. The hint and the keyboard mode are set either way.
                    if (SettingManager.getInstance().isPasswordSaved() && AppLockManager.getInstance().hasSavedPassword() && NetworkUtils.isConnected()) {
                        ticketTitle = this.hasDepositTicket ? this.getString(R.string.deposit_ticket) : null;
                        this.passwordView.showTicket(ticketTitle);
                    }

                    ticketTitle = this.getString(R.string.input_your_account_password);
                    this.passwordView.setHint(ticketTitle);
                    this.passwordView.setKeyboardMode(PreferenceStore.isLastKeyboardMode());
                    if (this.passwordView.getPasswordLayout().getError() != null) {
                        this.passwordView.setError(this.getString(R.string.input_your_account_password));
                    }

                    if (this.transferPassRequired && this.getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
                        this.showSecondPassword();
                    }
                }

                // Both fields follow the card's enabled flag. A card that is not enabled keeps pay
                // off, and only an enabled card reaches updatePayButtonState.
                this.passwordView.setEnabled(this.getSelectedCard().isEnabled());
                this.passwordView.setEnabledCvv2(this.getSelectedCard().isEnabled());
                if (!this.getSelectedCard().isEnabled()) {
                    this.passwordView.setHint(this.getString(R.string.not_selectable_in_this_payment));
                    this.passwordView.setHintCvv2("");
                    this.payButton.setEnabled(false);
                    this.cardOtpButton.setVisibility(View.GONE);
                    this.cardOtpHelp.setVisibility(View.GONE);
                } else {
                    this.cardOtpButton.setVisibility(View.VISIBLE);
                    this.cardOtpHelp.setVisibility(View.VISIBLE);
                    this.updatePayButtonState();
                }
            }

        }
        this.updateBalanceVisibility();
    }

    /**
     * Starts from enabled on each call, then in card mode disables paying when the card record is
     * incomplete. With a saved CVV2, both the CVV2 and the expiry must be present; otherwise the
     * expiry alone must be. The button then reads complete card info on the alarm background, and
     * a pay click opens the card editor. Deposit mode stays enabled.
     */
    public final void updatePayButtonState() {
        this.payEnabled = true;
        this.payButton.setText(this.getString(R.string.pay));
        this.payButton.setBackground(this.getAppResources().getDrawable(R.drawable.borderless_button));
        if (!this.isAccountPassword) {
            if (this.savedCvv2) {
                // Example: a card with an expiry but no CVV2 disables pay in saved-CVV2 mode,
                // while the same card can pay in typed-CVV2 mode.
                if (TextUtils.isEmpty(this.getSelectedCard().getCvv2()) || TextUtils.isEmpty(this.getSelectedCard().getExpireDate())) {
                    this.payEnabled = false;
                    this.passwordView.setEnabled(false);
                    this.passwordView.setEnabledCvv2(false);
                    this.passwordView.setVisibility(View.GONE);
                    this.payButton.setText(this.getString(R.string.complete_card_info));
                    this.payButton.setBackground(this.getAppResources().getDrawable(R.drawable.alarm_button));
                }
            } else if (TextUtils.isEmpty(this.getSelectedCard().getExpireDate())) {
                this.payEnabled = false;
                this.passwordView.setEnabled(false);
                this.passwordView.setVisibility(View.GONE);
                this.payButton.setText(this.getString(R.string.complete_card_info));
                this.payButton.setBackground(this.getAppResources().getDrawable(R.drawable.alarm_button));
            }
        }
    }

    /**
     * Re-applies the card checks after a mode change. Deposit mode stops here. A blocked or
     * expired card hides the controls and shows the matching issuance card view, and any other
     * card redraws the password state.
     */
    public final void refreshCardState() {
        this.issuanceCardView.setVisibility(View.GONE);
        this.payButton.setVisibility(View.VISIBLE);
        if (this.selectedCard != null) {
            if (this.isAccountPassword) {
                return;
            }
            if (this.selectedCard.isBlocked()) {
                this.hideAllButtons();

                this.issuanceCardView.setBlockedMode();
            } else if (this.selectedCard.isExpiredCard()) {
                this.hideAllButtons();

                this.issuanceCardView.setExpireDateMode(false);
            } else {
                this.refreshPasswordState();
            }
        } else {
            return;
        }

    }

    /**
     * Acts only for a card selection (isDeposit false) that is not deposit-only (isThereDepositOnly false) and has a card.
     * A blocked card hides the same controls as hideAllButtons.
     */
    public final void updateCardState(boolean isThereDepositOnly, AccountCard card, boolean isDeposit, KalaCard kalaCard) {
        // Resets the issuance view and the pay button first, so a previously blocked card does not
        // leave them hidden once a usable card is chosen.
        this.issuanceCardView.setVisibility(View.GONE);
        this.payButton.setVisibility(View.VISIBLE);
        if (!isDeposit) {
            if (!isThereDepositOnly) {
                if (card != null) {
                    if (card.isBlocked()) {
                        this.passwordView.setVisibility(View.GONE);
                        this.payButton.setVisibility(View.GONE);

                        this.cardOtpButton.setVisibility(View.GONE);
                        this.cardOtpHelp.setVisibility(View.GONE);

                        this.issuanceCardView.setBlockedMode();
                    } else if (card.isExpiredCard()) {
                        this.hideAllButtons();

                        this.issuanceCardView.setExpireDateMode(false);
                    } else {
                        // A usable card goes through updatePasswordViews again after
                        // onAccountSelected already ran it.
                        this.updatePasswordViews(isThereDepositOnly, card, isDeposit, kalaCard);
                    }
                }
            }
        }
    }

    /**
     * Shows the password field, then hides it only when password saving is on, the selected card's
     * pan has a stored password, the card is not a Shetab card and there is a connection. In that
     * case onPayClick fills in the stored password.
     */
    public final void updatePasswordVisibility() {
        this.passwordView.setVisibility(View.VISIBLE);
        if (this.getSelectedCard() != null) {
            if (SettingManager.getInstance().isPasswordSaved()) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                String pan = this.getSelectedCard().getPan();
                if (authenticationManager.hasCardPassword(pan)) {
                    if (!this.getSelectedCard().isShetabCard()) {
                        if (NetworkUtils.isConnected()) {
                            KeyboardUtil.hideKeyboard(this.getFragmentActivity());
                            this.passwordView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Despite its name, this controls the card OTP button and its help. They are shown for a
     * selected Kala card, or for an enabled bank card in card mode when card OTP is on. Without a
     * Kala card, a visible OTP button implies a selected card, so getSelectedCard is non-null when
     * its timer resumes with the pan. The ticket timer resumes with the deposit number.
     */
    public final void updateBalanceVisibility() {
        boolean isVisible = this.getSelectedKalaCard() != null;
        isVisible |= this.getSelectedCard() != null &&
                !this.isAccountPassword &&
                this.getSelectedCard().isEnabled() &&
                OtpButtonHelper.isCardOtpEnabled();

        int visibility = isVisible ? View.VISIBLE : View.GONE;
        this.cardOtpButton.setVisibility(visibility);
        this.cardOtpHelp.setVisibility(visibility);
        if (this.getSelectedKalaCard() == null) {
            if (cardOtpButton.getVisibility() == View.VISIBLE) {
                OtpButtonHelper.resumeOtpTimer(cardOtpButton, true, getSelectedCard().getPan());
            }
            if (ticketOtpButton.getVisibility() == View.VISIBLE && hasDepositTicket) {
                OtpButtonHelper.resumeOtpTimer(ticketOtpButton, false, getSelectedCard().getDepositNumber());
            }
        }
    }

    /**
     * Hides the password, the pay button and the card OTP controls; used for blocked and expired
     * cards.
     */
    public final void hideAllButtons() {
        this.passwordView.setVisibility(View.GONE);
        this.payButton.setVisibility(View.GONE);
        this.cardOtpButton.setVisibility(View.GONE);
        this.cardOtpHelp.setVisibility(View.GONE);
    }

    /**
     * True only when the extra holds exactly true in lower case, which is what
     * Boolean.TRUE.toString() returns.
     */
    public final boolean isAchSelectedWhenRtgs() {
        return Boolean.TRUE.toString().equals(this.payment.getExtras().get("ach_selected_when_rtgs_available"));
    }

    /**
     * ACH terms are needed only for a CardTransaction to an IBAN, either because ACH was chosen
     * over RTGS or because the amount is inside the config's ACH range. The range is inclusive and
     * defaults to 0 and 150000000 when the config or a bound is missing. Example with the
     * defaults: 100000000 is inside and needs terms; 150000001 does not.
     */
    public final boolean isAchAgreementRequired(BaseTransaction payment) {
        boolean ret = false;
        if (payment instanceof CardTransaction) {
            if (AccountType.valueOf(payment.getExtras().get("target_type")) == AccountType.IBAN) {
                if (this.isAchSelectedWhenRtgs()) {
                    ret = true;
                } else {
                    Long amountMin = 0L;
                    Long amountMax = 150000000L;
                    MBankConfig cnf = PreferenceStore.getMbankConfig();
                    if (cnf != null) {
                        if (cnf.getAchMinAmount() != null) {
                            amountMin = cnf.getAchMinAmount();
                        }
                        if (cnf.getAchMaxAmount() != null) {
                            amountMax = cnf.getAchMaxAmount();
                        }
                    }
                    // amIn is 1001 inside the range and 0 outside, and only the 1001 case sets
                    // ret.
                    int amIn = (payment.getAmount() <= amountMax) && (payment.getAmount() >= amountMin) ? 1001 : 0;
                    if (amIn == 1001) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.loadAccounts(pendingAuthFlag, pendingAuthData);
        pendingAuthFlag = false;
        if (this.hasDepositTicket && this.isAccountPassword) {
            if (!SettingManager.getInstance().isPasswordSaved() || !AppLockManager.getInstance().hasSavedPassword()) {
                this.passwordView.setVisibility(View.VISIBLE);
                this.passwordView.showPasswordSection(true, this.getAppResources().getString(R.string.mobile_bank_password));
            }
        }

        this.mainActivity.onPageResumed();
    }

    public AccountCard getSelectedCard() {
        return this.selectedCard;
    }

    public void setSelectedCard(AccountCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    public KalaCard getSelectedKalaCard() {
        return this.selectedKalaCard;
    }

    public void setSelectedKalaCard(KalaCard selectedKalaCard) {
        this.selectedKalaCard = selectedKalaCard;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setPayment(BaseTransaction payment) {
        this.payment = payment;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.refreshPasswordState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setBackEnabled(true);
        try {
            String actorName = TextUtils.isEmpty(this.payment.getTitle()) ? "" : this.payment.getTitle();
            this.bindHeader(actorName, this.payment.getSubtitle(), this.payment.getAvatar());
            if (this.payment.getExtras().get("TYPE") != null) {
                this.transactionType = this.payment.getExtras().get("TYPE");
            } else {
                this.transactionType = "";
            }
        } catch (Exception ignored) {
        }

        // savedCvv2 comes from the build's resources, not from the payment.
        this.savedCvv2 = this.getAppResources().getBoolean(R.bool.isSavedCvv2);
        // The ticket and second-password flags change only for a non-empty extra; otherwise they
        // keep their false defaults.
        String ticketValue = this.payment.getExtras().get("ticket");
        if (ticketValue != null && !TextUtils.isEmpty(ticketValue)) {
            this.hasDepositTicket = ticketValue.equals("true");
        }

        String transferPass = this.payment.getExtras().get("transferPassIsNeeded");
        if (transferPass != null && !TextUtils.isEmpty(transferPass)) {
            this.transferPassRequired = transferPass.equals("true");
        }

        String passwordDescription = this.hasDepositTicket ? this.getString(R.string.deposit_ticket) : null;
        this.passwordView.showTicket(passwordDescription);
        this.configureSources();
        if (this.isAchAgreementRequired(this.payment) && this.getAppResources().getBoolean(R.bool.show_ach_agreement)) {
            this.termsCheckBox.setVisibility(View.VISIBLE);
            // Characters 3 to 16 of the agreement text become a link that opens R.string.ach_link
            // in a browser. The underline is removed, and LinkMovementMethod lets the span receive
            // taps inside the checkbox.
            SpannableString spanTxt = new SpannableString(this.getString(R.string.license_agreement));
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PaymentConfirmationFragment2.this.getString(R.string.ach_link)));
                    PaymentConfirmationFragment2.this.startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 3, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.termsCheckBox.setText(spanTxt);
            this.termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            this.termsCheckBox.setHighlightColor(Color.TRANSPARENT);
        } else {
            this.termsCheckBox.setVisibility(View.GONE);
        }

    }

    /**
     * Opening a transaction notification marks it read, finds the first receipt whose
     * NOTIFICATION_ID matches and shows that receipt. An unknown notification id does nothing.
     */
    public void onNotificationClick(long id) {
        Notification notification = SugarRecord.findById(Notification.class, Long.valueOf(id));
        if (notification == null) {
            return;
        }
        notification.setStatus(false);
        notification.save();
        TransactionHistory receipt = SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);
        this.transactionId = receipt.getId();
        this.finishProgress();
        this.openTransactionResult();
    }

    /**
     * With a saved app password and a connection, the ticket is requested with the session id.
     * Otherwise a dialog first asks for the account password.
     */
    public final void startTicketFlow() {
        if (SettingManager.getInstance().isPasswordSaved() && AppLockManager.getInstance().hasSavedPassword() && NetworkUtils.isConnected()) {
            this.generateDepositTicket(null);
        } else {
            this.showTicketDialog();
        }
    }

    /**
     * The dialog title shows the formatted amount. The entered password goes to
     * generateDepositTicket, and cancel does nothing.
     */
    public final void showTicketDialog() {
        String title = this.getString(R.string.deposit_ticket_needed, MoneyFormatter.formatAmount(payment.getAmount()));
        PinInputDialog dialog = new PinInputDialog(context, true, PinInputType.ACCOUNT, title, false, null, new TicketInputListener() {
            @Override
            public void onPinEntered(String password, String ticket) {
                PaymentConfirmationFragment2.this.generateDepositTicket(password);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Requests a deposit ticket, using the selected card's deposit number as the source. A
     * password means username and password authentication; without one, the current session id is
     * used. The service and destination types come from target_type through toTicketServiceType
     * and toDestinationType.
     */
    public final void generateDepositTicket(String password) {
        this.startProgress();
        TransferService ticketApi = ApiClient3.getInstance().create(TransferService.class);
        GenerateTicketRequest.Builder requestBuilder = new GenerateTicketRequest.Builder();
        // The username is read from PreferenceStore2, with an empty default.
        if (!TextUtils.isEmpty(password)) {
            String userName = PreferenceStore2.getString("U_K", "");
            requestBuilder.username(userName);
            requestBuilder.password(password);
        } else {
            String sessionId = SessionIdManager.getInstance().getSessionId();
            requestBuilder.sessionId(sessionId);
        }

        requestBuilder.source(this.selectedCard.getDepositNumber())
                .sourceType("DEPOSIT")
                .amount(payment.getAmount())
                .ticketServiceType(this.toTicketServiceType(this.getPayment().getExtras().get("target_type"), payment.getAmount()))
                .destination(this.payment.getExtras().get("target_num"))
                .destinationType(this.toDestinationType(this.getPayment().getExtras().get("target_type"))
                );

        ticketApi.generateDepositTicket(requestBuilder.build()).enqueue(new ApiCallback3<GenerateTicketResponse>(this.mainActivity, "generate_ticket", true) {
            @Override
            public void onSuccess(@NotNull Call<GenerateTicketResponse> call, @NotNull Response<GenerateTicketResponse> response) {
                super.onSuccess(call, response);
                // On success, the ticket OTP countdown starts, keyed by the deposit number as in
                // updateBalanceVisibility, and the ticket OTP help is shown.
                OtpButtonHelper.startOtpCountdown(PaymentConfirmationFragment2.this.ticketOtpButton, false, PaymentConfirmationFragment2.this.getSelectedCard().getDepositNumber());
                PaymentConfirmationFragment2.this.passwordView.setTicketOtpHelpVisible(Boolean.TRUE);
            }

            @Override
            public void onRequestFinished(@NotNull Call<GenerateTicketResponse> call) {
                super.onRequestFinished(call);
            }

            // Authentication errors show the app password message, other server errors show the
            // server's text, and network failures or an empty body show the unreachable message.
            @Override
            public void onAuthenticationError(@NotNull Call<GenerateTicketResponse> call, @NotNull Response<GenerateTicketResponse> response) {
                super.onAuthenticationError(call, response);
                SnackbarHelper.showSnackbar(PaymentConfirmationFragment2.this.context, PaymentConfirmationFragment2.this.getView(), 0, SnackType.ERROR, PaymentConfirmationFragment2.this.getString(R.string.app_password_error));
            }

            @Override
            public void onSessionExpired(@NotNull Call<GenerateTicketResponse> call, @NotNull Response<GenerateTicketResponse> response) {
                super.onSessionExpired(call, response);
            }

            @Override
            public void onErrorMessage(@NotNull Call<GenerateTicketResponse> call, @NotNull Response<GenerateTicketResponse> response, String errorMsg) {
                super.onErrorMessage(call, response, errorMsg);
                SnackbarHelper.showSnackbar(PaymentConfirmationFragment2.this.context, PaymentConfirmationFragment2.this.getView(), 0, SnackType.ERROR, errorMsg);
            }

            @Override
            public void onFailure(@NotNull Call<GenerateTicketResponse> call, @NotNull Throwable t) {
                super.onFailure(call, t);
                SnackbarHelper.showSnackbar(PaymentConfirmationFragment2.this.context, PaymentConfirmationFragment2.this.getView(), 0, SnackType.ERROR, PaymentConfirmationFragment2.this.getString(R.string.unreachable));
            }

            @Override
            public void onEmptyResponse(@NotNull Call<GenerateTicketResponse> call, @NotNull Response<GenerateTicketResponse> response) {
                super.onEmptyResponse(call, response);
                SnackbarHelper.showSnackbar(PaymentConfirmationFragment2.this.context, PaymentConfirmationFragment2.this.getView(), 0, SnackType.ERROR, PaymentConfirmationFragment2.this.getString(R.string.unreachable));
            }
        });
    }

    /**
     * Puts a received code into the right field: the password when the card OTP button is visible,
     * otherwise the ticket when the ticket OTP button is. Only a non-empty all-digit code is used,
     * and only while attached to an activity. The code is shown, then hidden again after 2000 ms.
     */
    public void onTicketReceived(String ticketValue) {
        FragmentActivity activity = this.getFragmentActivity();
        if (this.cardOtpButton.getVisibility() == View.VISIBLE) // Password filling mode
        {
            // matches requires the whole string to be digits: 123456 passes, 12a4 does not.
            if (!TextUtils.isEmpty(ticketValue) && ticketValue.matches("\\d+") && activity != null) {
                this.passwordView.setText(ticketValue);
                KeyboardUtil.hideKeyboard(activity);
                this.passwordView.togglePasswordVisibility();
                final Handler handler = new Handler();
                handler.postDelayed(() -> PaymentConfirmationFragment2.this.hidePasswordDelayed(), 2000L);
            }
        } else if (this.ticketOtpButton.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(ticketValue) && ticketValue.matches("\\d+") && activity != null) {
                this.passwordView.setTextTicket(ticketValue);
                KeyboardUtil.hideKeyboard(activity);
                this.passwordView.togglePasswordVisibility();
                final Handler handler = new Handler();
                handler.postDelayed(() -> PaymentConfirmationFragment2.this.hideTicketDelayed(), 2000L);
            }
        }

    }

    /**
     * Undoes the toggle from onTicketReceived. It runs from a Handler after 2000 ms, when the
     * fragment may already be detached, so it checks isAdded and ignores exceptions.
     */
    private void hidePasswordDelayed() {
        try {
            if (this.isAdded()) {
                passwordView.togglePasswordVisibility();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as hidePasswordDelayed, for the ticket path; both paths use togglePasswordVisibility.
     */
    private void hideTicketDelayed() {
        try {
            if (this.isAdded()) {
                passwordView.togglePasswordVisibility();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the card owner check for online open deposit. The result goes to onOwnerComparison, and
     * an error goes to showNullResponseError.
     */
    public final void initOpenDeposit(String cardNumber) {
        SetCardOwnerOpenDeposit.getInstance().init(this.mainActivity, cardNumber,
                response -> PaymentConfirmationFragment2.this.onOwnerComparison(response), error -> PaymentConfirmationFragment2.this.showNullResponseError(error));
    }

    /**
     * A matching owner sends the pending request with the saved transactionId. On a mismatch the
     * user chooses: continue sends the same request, while change card leaves the payment unsent.
     */
    private void onOwnerComparison(OpenDepositSetCardOwnerResponce message) {
        this.mainActivity.hideLoading();
        boolean isCompared = message.getOwner_comparison_correct();
        if (isCompared) {
            this.payment.getRequestHandler().send(null, this.transactionId);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this.context, this.getString(R.string.the_name_of_the_cardholder_is_inconsistent), false, this.getString(R.string.continues_payment)
                    , this.getString(R.string.change_cart), new ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    PaymentConfirmationFragment2.this.payment.getRequestHandler().send(null, PaymentConfirmationFragment2.this.transactionId);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }

    }

    /**
     * Hides the loading and shows a fixed null-response message; errorMsg itself is not shown.
     * getString throws when the fragment is no longer attached, which the try absorbs.
     */
    private void showNullResponseError(String errorMsg) {
        this.mainActivity.hideLoading();
        try {
            SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.null_response));
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the payment by SMS after checks: a password of at least five characters, a source that
     * differs from target_num (deposit number or pan, by account type), and a visible, filled
     * password. A card payment missing its pan, CVV2 or expiry, or already expired, is sent back
     * for editing instead. Otherwise the connection status becomes SMS, a wait dialog shows and
     * sendSms runs.
     */
    public final void confirmSmsTransaction() {
        if (this.passwordView.isPasswordTooShort(5)) {
            SnackbarHelper.showSnackbar(this.context, this.getView(), 0, SnackType.ERROR, this.getString(R.string.sms_transaction_password_length_error));
        } else if (this.payment.getAccountType() == AccountType.DEPOSIT && this.payment.getSourceCard().getDepositNumber().equals(this.payment.getExtras().get("target_num"))) {
            SnackbarHelper.showSnackbar(MBankApplication.appContext, this.getView(), 0, SnackType.ERROR, this.getAppResources().getString(R.string.source_and_target_equal_error));
            this.payment.reset();
            this.stopProgress();
        } else if ((this.payment.getAccountType() == AccountType.CARD || this.payment.getAccountType() == AccountType.CARD_SHETAB) &&
                this.payment.getSourceCard().getPan().equals(this.payment.getExtras().get("target_num"))) {
            SnackbarHelper.showSnackbar(MBankApplication.appContext, this.getView(), 0, SnackType.ERROR, this.getAppResources().getString(R.string.source_and_target_equal_error));
            this.stopProgress();
        } else if (!this.passwordView.isPasswordFilled() || this.passwordView.getVisibility() != View.VISIBLE) {
            if (this.isAccountPassword) {
                this.passwordView.setError(this.getString(R.string.input_your_account_password));
            } else {
                this.passwordView.setError(this.getString(R.string.input_your_card_password));
            }
        } else {
            // Digits are converted as in onPayClick before the password is stored on the payment.
            this.payment.setPassword(this.getAppResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers) ? MoneyFormatter.toEnglishDigits(this.passwordView.getPasswordStr()) : this.passwordView.getPasswordStr());
            AccountCard card = this.payment.getSourceCard();
            if (this.payment.getAccountType() == AccountType.CARD &&
                    (TextUtils.isEmpty(card.getPan()) ||
                            TextUtils.isEmpty(card.getCvv2()) ||
                            TextUtils.isEmpty(card.getExpireDate()) ||
                            card.isExpiredCard())) {
                this.stopProgress();

                Bundle bundle = new Bundle();
                // The editor mode is passed as the ordinal of CardManageMode.EDIT, under result
                // code 1010, together with the pan.
                bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
                bundle.putString("pan_number", card.getPan());
                this.resultHandler.sendResult(1010, bundle);
            } else {
                SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
                // Cancel on this wait dialog does nothing, and sendSms runs right after it opens.
                this.showWaitDialog(MBankApplication.appContext.getString(R.string.wait_dialog_title_sending_sms), MBankApplication.appContext.getString(R.string.wait_dialog_desc_hold_for_sms_response), MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10L, new CancelListener() {
                    @Override
                    public void onCanceled() {

                    }
                });
                this.sendSms(this.payment);
            }
        }
    }
}
