/*
 * Collects an amount and a destination, resolves the destination owner's name, builds a
 * CardTransaction for the confirmation screens, and records the outcome when the transfer call
 * returns. submitTransfer validates the form and then takes the loan path or
 * checkOwnerAndTransfer. checkOwnerAndTransfer runs its gates in order (forced IBAN note, ACH/RTGS
 * choice, cached owner, offline SMS, then a network or authenticated owner lookup) before
 * startTransfer or submitInstituteTransfer builds the transaction. Transfer results come back
 * either as Retrofit calls handled inline in executeTransfer, or as Single streams routed through
 * TransferCallbacks and TransferResponseHandler, which reach back through the static helpers near
 * the end. The arguments bundle also holds saved form state: onViewCreated reads the keys that
 * saveArgumentsState writes.
 */
package unnamed;

import android.content.Context;
import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.lannedor.mbank.firebase.model.CustomEvent.EcommerceAddToCardEvent;
import com.orm.SugarRecord;
import com.lannedor.mbank.fragment.CartableResultFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Cache;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.Institute;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceType;
import com.lannedor.mbank.network.bamboo.base.BambooStatus;
import com.lannedor.mbank.network.request.InstituteListRequest;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.AchNormalTransferResponse;
import com.lannedor.mbank.network.response.CardTransferResponse;
import com.lannedor.mbank.network.response.InstituteListResponse;
import com.lannedor.mbank.network.response.InstitutionalTransferResponse;
import com.lannedor.mbank.network.response.NormalTransferResponse;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.network.response.RtgsTransferResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoneyTransferFragment extends AbstractDestinationFragment implements AuthenticationCallback {

    public View rulesView;
    public View placeHolderView;
    public View rulesDestinationContainer;

    public CustomTextView amountCurrency;

    public CustomTextView amountTextView;
    public ImageView addDescriptionButton;
    public EditText amountEditText;

    public LinearLayout instituteSection;
    public CustomTextView instituteNameText;
    public CustomTextView descCopyText;

    public CustomTextView destinationTitle;

    /**
     * The amount parsed as a Double just before a transaction is built, and read back through
     * getLastAmount for purchase analytics. Double.valueOf rejects text with grouping commas such
     * as 1,000, so in that case the field keeps its previous value, or null.
     */
    public Double lastAmount = null;

    /**
     * Held so that onNoteConfirmed can dismiss the sheet that showAddNoteSheet opened.
     */
    public NoteDialog addNoteDialog;

    /**
     * destinationNote and sourceNote come from the DEST_NOTE and SRC_NOTE arguments or from the
     * note sheet. They leave as the description and source_desc extras and are written back by
     * saveArgumentsState.
     */
    public String destinationNote;

    public String sourceNote;

    /**
     * The stored Event this screen was opened from through the id argument. When set, its title is
     * added to descriptions and subtitles, and it is saved as DONE or GENERAL_ERROR when the
     * transfer call ends.
     */
    public Event event;

    public InstituteBottomSheetDialog instituteDialog;

    public InstituteAdapter instituteAdapter;

    /**
     * InstituteAdapter is built over this same list object. loadInstituteList clears and refills
     * it in place, so notifyDataSetChanged alone can refresh a dialog that is already open.
     */
    public List<Institute> institutes;
    /**
     * Copied from the Money_Transfer_Type argument. When it equals MoneyTransferType.LOAN's name,
     * the screen acts as a loan payment: it gets the loan title, a forced LOAN_NUMBER destination
     * and the lookupOwnerForLoan path.
     */
    public String moneyTransferType2 = null;
    /**
     * Three states. null means no ACH/RTGS choice has been made in this attempt, true means ACH
     * was chosen and false means RTGS. checkOwnerAndTransfer shows the choice dialog only while it
     * is null, and submitTransfer resets it on each normal attempt.
     */
    @Nullable
    public Boolean achSelectedWhenRtgs;

    @NotNull
    @Override
    public MviPresenter<?, ?> createPresenter() {
        // The presenter and its search controller are both built from the same arguments bundle.
        return new MoneyTransferPresenter(getArguments(), new PeopleSearchController(getArguments()));
    }

    public MoneyTransferFragment() {
    }

    /**
     * Created in bindViews and disposed in onDestroy. onDestroy calls dispose without a null
     * check, so it relies on bindViews having run.
     */
    public Disposable amountSubscription;


    @Override
    public void focusDestinationInput() {
        amountEditText.requestFocus();
    }

    @Override
    public void bindViews() {
        // The base class's views are bound first; the fields below come from this fragment's
        // layout.
        super.bindViews();
        amountCurrency = (CustomTextView) findViewById(R.id.amountCurrency);
        amountTextView = (CustomTextView) findViewById(R.id.amount_text_view);
        addDescriptionButton = (ImageView) findViewById(R.id.add_description);
        amountEditText = (EditText) findViewById(R.id.amountEditText);
        instituteSection = (LinearLayout) findViewById(R.id.destinationNumLInstitutionalIdSection);
        instituteNameText = (CustomTextView) findViewById(R.id.destinationNumLInstitutionalIdSectionText);
        descCopyText = (CustomTextView) findViewById(R.id.descCopyTv);
        destinationTitle = (CustomTextView) findViewById(R.id.destination_title);

        findViewById(R.id.amountLayout).setOnClickListener(this::onAmountClicked);
        instituteSection.setOnClickListener(this::onInstituteSectionClicked);

        amountEditText.addTextChangedListener(new AmountTextWatcher(amountEditText));

        // The 200 ms debounce updates the spelled-out amount label once typing pauses, not on
        // every keystroke. Events are observed on the main thread because onAmountTextChanged
        // writes to a view.
        amountSubscription = RxTextView.afterTextChangeEvents(amountEditText)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAmountTextChanged);

        institutionNumberEditText = (EditText) findViewById(R.id.destinationNumLInstitutePaymentSectionText);
        rulesView = findViewById(R.id.rules);
        placeHolderView = findViewById(R.id.placeHolder_availableSource);
        rulesDestinationContainer = findViewById(R.id.rules_destination_type_description_container);
    }


    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder userInfo, long requestId) {
        OwnerRequest request = OwnerRequest.newBuilder(userInfo)
                .number(getDestinationNumber())
                .type((getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType()).name())
                .pan(AccountManager.getCurrentAccount().getPan())
                .build();
        Call<OwnerResponse> ownerResponseCall = ApiClient3.getInstance()
                .createService(ApiService.class)
                .getOwner(request);

        // For an institutional destination the owner call is built but never enqueued. The
        // transfer goes straight to submitInstituteTransfer, which labels it with the chosen
        // institute's name instead of an owner.
        if (getAccountType() != AccountType.INS_TRANSFER) {

            startProgress();
            ownerResponseCall.enqueue(new ApiCallback3<OwnerResponse>(getHostActivity(), "get_owner") {
                @Override
                public void handleResponse(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                    // With no body there is no owner to cache, so the flow stops here.
                    if (response.body() == null) {
                        return;
                    }
                    // The owner is cached before the transfer starts, so a later attempt for the
                    // same number goes through findCachedOwner without a network call. The trimmed
                    // name may still be null; startTransfer rejects null and empty names.
                    MoneyTransferFragment.onOwnerResponse(MoneyTransferFragment.this, response.body(), getDestinationNumber(), getAccountType());
                    String ownerName = response.body().getName();
                    ownerName = ownerName != null ? ownerName.trim() : ownerName;
                    startTransfer(ownerName, "on_response");
                }
            });
        } else {
            submitInstituteTransfer();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // A screen opened without a destination number starts with the CARD_SHETAB type.
        if (TextUtils.isEmpty(getDestinationNumber())) {
            setAccountType(AccountType.CARD_SHETAB);
        }
        return inflater.inflate(R.layout.fragment_transfer_money, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        amountSubscription.dispose();
        amountSubscription = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the currency label depends on the token setting; the amount itself is not converted
        // here.
        if (SettingManager.getInstance().isTokenEnabled()) {
            amountCurrency.setText(getString(R.string.toman));
        } else {
            amountCurrency.setText(getString(R.string.rial));
        }

        // With is_asr24_services set, the rules panel and the add-note button are hidden from the
        // start.
        if (getResources().getBoolean(R.bool.is_asr24_services)){
            rulesView.setVisibility(View.GONE);
            addDescriptionButton.setVisibility(View.GONE);
        }
        // Source banks are shown only when the resource flag is on and the current config lists at
        // least one source bank.
        if (getResources().getBoolean(R.bool.show_availabale_source_bank_in_money_transfer)) {
            MBankConfig config = PreferenceStore.getCurrentConfig();
            if (config != null && config.getSourceBanks().size() > 0) {
                showAvailableSources(config);
            }
        }

        if (getArguments() != null && getArguments().containsKey("Money_Transfer_Type")) {
            moneyTransferType2 = getArguments().getString("Money_Transfer_Type");
        }

        setupDestinationList();

        boolean destinationFilled = false;

        if (getArguments()!=null){
            Bundle arguments = getArguments();
            if (arguments.containsKey("id")) {
                // Restore amount and destination from a stored event

                List<Event> events = SugarRecord.find(Event.class, "ID=?", String.valueOf(arguments.getLong("id")));
                // The first matching Event fills the amount, formatted through
                // MoneyFormatter.formatAmount, and also the destination when its target is
                // non-empty.
                if (events != null && events.size() > 0) {
                    event = events.get(0);
                    amountEditText.setText(MoneyFormatter.formatAmount(event.getAmount(), false));
                    String target = event.getTarget();
                    if (!TextUtils.isEmpty(target)) {
                        fillDestinationFromTarget(target);
                    }
                }
            }
            // This runs after the event restore, so an AMOUNT argument overrides the event's
            // amount.
            if (arguments.containsKey("AMOUNT")) {
                amountEditText.setText(String.valueOf(arguments.getLong("AMOUNT")));
            }
            if (arguments.containsKey("DESTINATION")) {
                // When this branch applies a destination, destinationFilled becomes true, and the
                // default CARD_SHETAB description below is skipped.
                if (!MoneyFormatter.isValidDestination(arguments.getString("DESTINATION"))) {
                    fillDestinationFromTarget(arguments.getString("DESTINATION"));
                    destinationFilled = true;
                }
            }
            if( arguments.containsKey("DEST_NOTE"))
                destinationNote = arguments.getString("DEST_NOTE");
            if( arguments.containsKey("SRC_NOTE"))
                sourceNote = arguments.getString("SRC_NOTE");
        }


        addDescriptionButton.setOnClickListener(this::onAddNoteClicked);
        nextButton.setOnClickListener(new ClickListenerWrapper(this::onNextClicked));

        // Without an applied destination, the rules panel shows the stored description for the
        // CARD_SHETAB code. items.get(0) needs at least one such row in
        // DESTINATION_TYPE_DESCRIPTION.
        if (!destinationFilled) {
            int code = AccountType.CARD_SHETAB.getCode();

            List<DestinationTypeDescription> items = SugarRecord.findWithQuery(DestinationTypeDescription.class, "SELECT * FROM `DESTINATION_TYPE_DESCRIPTION` WHERE `DESTINATION_TYPE`=" + code);
            setDestinationTypeDescription(items.get(0));
        }

        // Loan mode switches the destination type after the default description is set, so the
        // loan layout is what stays visible.
        if (moneyTransferType2 != null && moneyTransferType2.equals(MoneyTransferType.LOAN.name())){
            setDestinationType(AccountType.LOAN_NUMBER,true);
        }

        // The amount field gets focus and the keyboard only when the destination row is already on
        // screen.
        if (destinationNumberContainer.getVisibility() == View.VISIBLE ) {
            focusAmountInput();
        }
    }

    @Override
    public void onDestinationTypeSelected(int destinationType, boolean hasInteractedWithTypeSpinner) {
        // Every destination input layout is hidden first, and the switch shows at most one again,
        // so a type change never leaves two inputs visible. A plain CARD is folded into
        // CARD_SHETAB before logging.
        super.onDestinationTypeSelected(destinationType,hasInteractedWithTypeSpinner);
        AccountType accountType = AccountType.getAccountType(destinationType);
        accountType = (accountType == AccountType.CARD) ? AccountType.CARD_SHETAB : accountType;
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM,new CustomEventData("show_proper_destination_type","transfer",accountType.name()));
        cardInputLayout.setVisibility(View.GONE);
        accountInputLayout.setVisibility(View.GONE);
        shebaInputLayout.setVisibility(View.GONE);
        institutionalInputLayout.setVisibility(View.GONE);
        destinationTitle.setVisibility(View.GONE);
        rulesDestinationContainer.setVisibility(View.VISIBLE);
        // Loan mode overrides the picked type after the log call. The log records the picked type,
        // while the layout is always the loan one.
        if (moneyTransferType2 != null && moneyTransferType2.equals(MoneyTransferType.LOAN.name())){
            accountType = AccountType.LOAN_NUMBER;
        }
        switch (accountType) {
            case IBAN:
                shebaInputLayout.setVisibility(View.VISIBLE);
                descCopyText.setText(getResources().getString(R.string.copy_desc_sheba));
                setAccountType(AccountType.IBAN);
                // The keyboard moves to the IBAN field only when the user changed the type by
                // hand, the destination row is visible and an amount is already typed.
                // Programmatic selections leave focus where it is.
                if (hasInteractedWithTypeSpinner && destinationNumberContainer.getVisibility() == View.VISIBLE
                        && amountEditText.getText().length()>0) {
                    shebaEditText.requestFocus();
                    KeyboardUtils.showKeyboard(getHostActivity(), shebaEditText);
                }
                break;
            case DEPOSIT:
                accountInputLayout.setVisibility(View.VISIBLE);
                descCopyText.setText(getResources().getString(R.string.copy_desc_deposit));
                setAccountType(AccountType.DEPOSIT);

                // Same focus rule as the IBAN case, applied to the first account field.
                if (destinationNumberContainer.getVisibility() == View.VISIBLE && hasInteractedWithTypeSpinner  && amountEditText.getText().length()>0) {
                    accountEditText1.requestFocus();
                    KeyboardUtils.showKeyboard(getHostActivity(), accountEditText1);
                }

                break;
            case LOAN_NUMBER:
                // A loan destination reuses the account input. It hides the note button and the
                // rules panel, shows the loan-number title and clears the search text.
                addDescriptionButton.setVisibility(View.GONE);
                destinationTitle.setText(getString(R.string.loan_summary_loan_number_title));
                searchTextView.setText("");
                destinationTitle.setVisibility(View.VISIBLE);
                rulesDestinationContainer.setVisibility(View.GONE);
                accountInputLayout.setVisibility(View.VISIBLE);
                descCopyText.setText(getResources().getString(R.string.copy_desc_loan));
                setAccountType(AccountType.LOAN_NUMBER);
                if (destinationNumberContainer.getVisibility() == View.VISIBLE && hasInteractedWithTypeSpinner  && amountEditText.getText().length()>0) {
                    accountEditText1.requestFocus();
                    KeyboardUtils.showKeyboard(getHostActivity(), accountEditText1);
                }

                break;
            case CARD_SHETAB:
                cardInputLayout.setVisibility(View.VISIBLE);
                descCopyText.setText(getResources().getString(R.string.copy_desc_card));
                setAccountType(AccountType.CARD_SHETAB);

                // Same focus rule, applied to the first card field.
                if (hasInteractedWithTypeSpinner && destinationNumberContainer.getVisibility() == View.VISIBLE && amountEditText.getText().length()>0) {
                    cardEditText1.requestFocus();
                    KeyboardUtils.showKeyboard(getHostActivity(), cardEditText1);
                }

                break;
            case INS_TRANSFER:
                institutionalInputLayout.setVisibility(View.VISIBLE);
                descCopyText.setText("");
                setAccountType(AccountType.INS_TRANSFER);
                // callOnClick runs onInstituteSectionClicked at once, so picking this type opens
                // the institute picker, fetching the list first when none is stored.
                // clipboardStateRelay is then pushed true.
                instituteSection.callOnClick();
                clipboardStateRelay.onNext(true);
                break;
            default:
                break;
        }
    }

    @Override
    public CharSequence getToolbarTitle() {
        if (moneyTransferType2 != null && moneyTransferType2.equals(MoneyTransferType.LOAN.name()))
            return getString(R.string.pay_loan_title);
        else
            return getString(R.string.money_transfer_title);
    }

    @Override
    public CharSequence getSubtitleText() {
        return null;
    }

    @Override
    public int getRequestCode() {
        return 1002;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long requestId) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long requestId) {
    }

    /**
     * The keyboard is requested only when focus was actually taken.
     */
    public final void focusAmountInput() {
        if (amountEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(amountEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void submitTransfer() {

        try {
            // If the text does not parse, for example because it has grouping commas, the catch
            // only drops this add-to-cart event and the transfer goes on.
            Double value = Double.valueOf(amountEditText.getText().toString());
            EcommerceAddToCardEvent addToCartEvent = new EcommerceAddToCardEvent(null, getAccountType() != null ? getAccountType().name() : AccountType.UNKNOWN.name(), getBankInfo(), 1L, value, value, "USD", null, DateUtils.nowString(), 1);
            trackEcommerceEvent(addToCartEvent);
        }catch (Exception e) {

        }

        if (!validateAmountInput()) {
            // The bubble shows errorMessage as set during validation.
            ErrorBubble errorBubble = new ErrorBubble(getValidationError());
            errorBubble.show(Toast.LENGTH_LONG);
            return;
        }

        // The loan path skips owner caching and the ACH/RTGS reset; LoanPaymentFragment handles
        // the owner there.
        if (moneyTransferType2 != null && moneyTransferType2.equals(MoneyTransferType.LOAN.name()))
            lookupOwnerForLoan();
        else {
            achSelectedWhenRtgs=null; // Reset ACH/RTGS selection before start of new transfer
            checkOwnerAndTransfer();
        }

    }

    public final void lookupOwnerForLoan() {
        // Dashes in the destination become dots for the loan request; for example, 12-345-6 is
        // sent as 12.345.6. onPaySuccess below still passes the dashed number, read again from
        // getDestinationNumber.
        String destinationNumber = getDestinationNumber().replace("-", ".");
        LoanPaymentFragment.PayLoanListener payListener = new LoanPaymentFragment.PayLoanListener() {
            @Override
            public void onPaySuccess(LoanPayment loanPayment) {
                // A PEOPLE_ID argument takes precedence over peopleId().
                loanPayment.setPayeeDetails(getArguments().containsKey("PEOPLE_ID") ? getArguments().getLong("PEOPLE_ID") : peopleId(), getDestinationNumber());
            }

            @Override
            public void onPayFailed() {
                // A failed loan payment is only logged here; the form stays as it was.
                logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("get_owner", CustomEvent.ErrorType.ERROR.name(), null, null));
            }
        };
        LoanPaymentFragment.requestOwnerAndPay(destinationNumber, MoneyFormatter.parseAmount(amountEditText.getText().toString()), this, payListener);
    }

    public boolean validateAmountInput() {
        // Two amount checks run before the destination check. An empty field fails and moves focus
        // back to the amount. A value that is zero once commas are stripped also fails, for
        // example 0,000 becomes 0, but focus stays where it is. Both set errorMessage for
        // getValidationError, and otherwise the base class's validateDestination decides.
        if (amountEditText.getText().toString().equals("")) {
            errorMessage = getResources().getString(R.string.error_fill_amount_field);
            focusAmountInput();
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("moneyTransfer", CustomEvent.ErrorType.FAIL.name(), "error_fill_amount_field", null));
            return  false;
        }else if (Long.parseLong(amountEditText.getText().toString().replace(",","").trim())==0){
            errorMessage = getResources().getString(R.string.error_fill_amount_field);
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("moneyTransfer", CustomEvent.ErrorType.FAIL.name(), "error_fill_amount_field", null));
            return  false;
        }
        return super.validateDestination();
    }

    public String getValidationError() {
        return errorMessage;

    }

    /**
     * Runs its gates in order, and two of them leave and come back. The forced note sheet returns
     * through onNoteConfirmed and submitTransfer. The ACH/RTGS dialog returns through
     * checkOwnerAndTransferAgain with achSelectedWhenRtgs already set, so the second pass goes
     * past it.
     */
    public final void checkOwnerAndTransfer() {

        boolean isIbanTransfer = getAccountType()== AccountType.IBAN;

        // With forced_iban_transfer_description on, an IBAN transfer cannot proceed while
        // sourceNote is empty. Confirming the sheet submits again.
        if (getResources().getBoolean(R.bool.forced_iban_transfer_description)  && isIbanTransfer && TextUtils.isEmpty(sourceNote)) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("add_note",AccountType.IBAN.name(),null));
            showAddNoteSheet();
            return;
        }

        /**
         * افتاح دیالوگ بررسی واریز زودهنگام
         * مبلغ از 15میلیون تومن تا 50 میلیون تومن
         * */
        if (achSelectedWhenRtgs == null) {
            // The bounds work out to 1500000 * 100L = 150,000,000 and 5000000 * 100L =
            // 500,000,000, both inclusive. An IBAN amount of 200,000,000 opens the dialog, while
            // 100,000,000 goes straight on.
            long amount = MoneyFormatter.parseAmount(amountEditText.getText().toString().trim());
            if (isIbanTransfer && 1500000 * 100L <= amount && amount <= 5000000 * 100L) {
                showConfirmDialog();
                return;
            }
        }

        // findCachedOwner returns an empty string on a miss and the stored owner otherwise, which
        // may be null. Null and blank both fall through to a fresh lookup.
        String ownerCache = findCachedOwner(getDestinationNumber());
        if (ownerCache != null) {

            String ownerName = ownerCache.trim();
            if (!ownerName.equals("")) {
                startTransfer(ownerName,"owner_exists");
                return;
            }
        }

        // With no network and sms_transaction_enable on, WAITING_FOR_OWNER is set true before
        // anything is sent, and each cancel path resets it to false. If the connection setting is
        // already SMS, the request goes out directly; otherwise a dialog offers an SMS send. With
        // SMS disabled, the user only sees the connection error.
        if (!NetworkUtils.isConnected()) {
            if (getResources().getBoolean(R.bool.sms_transaction_enable)) {
                PreferenceStore2.putBoolean("WAITING_FOR_OWNER", true);
                if (SettingManager.getInstance().isSmsConnection()) {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("send_with_sms","is_sms_connection_status",null));
                    sendSmsRequest();
                } else {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("show_connection_choose_dialog","sms_transaction_enable",null));
                    showMessageDialog(getString(R.string.connection_error), getString(R.string.send_request_error), null,
                            new ClickListenerWrapper(this::onSendWithSmsClicked), null);
                }
            } else {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("show_connection_choose_dialog","sms_transaction_disable",null));
                showMessageDialog(getString(R.string.connection_error), getString(R.string.send_request_error), null, null, null);
            }
            return;
        }

        // Owner lookup takes one of three routes. With is_asr24_services set,
        // fetchOwnerFromBankette asks RequestHandler. With enable_owner_auth set, authentication
        // is requested and onAuthenticationComplete continues. Otherwise the lookup below runs
        // without user info.
        if (getResources().getBoolean(R.bool.is_asr24_services))
            fetchOwnerFromBankette();
        else {


            if (getResources().getBoolean(R.bool.enable_owner_auth)) {
                AuthenticationManager.getInstance().requestAuthentication(this, 1159);
            } else {
                OwnerRequest request = OwnerRequest.newBuilder()
                        .number(getDestinationNumber())
                        .type((getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType()).name())
                        .pan(AccountManager.getCurrentAccount().getPan())
                        .build();
                Call<OwnerResponse> ownerResponseCall = ApiClient3.getInstance()
                        .createService(ApiService.class)
                        .getOwner(request);

                // Mirrors onAuthenticationComplete except that the request carries no user info;
                // an institutional destination again skips the call.
                if (getAccountType() != AccountType.INS_TRANSFER) {

                    startProgress();
                    ownerResponseCall.enqueue(new ApiCallback3<OwnerResponse>(getHostActivity(), "get_owner") {
                        @Override
                        public void handleResponse(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                            if (response.body() == null) {
                                return;
                            }
                            MoneyTransferFragment.onOwnerResponse(MoneyTransferFragment.this, response.body(), getDestinationNumber(), getAccountType());
                            String ownerName = response.body().getName();
                            ownerName = ownerName != null ? ownerName.trim() : ownerName;
                            startTransfer(ownerName,"on_response");
                        }
                    });
                } else {
                    submitInstituteTransfer();
                }
            }
        }

    }

    private void onSendWithSmsClicked(View v) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("send_with_sms","show_connection_choose_dialog",null));
        sendSmsRequest();
    }

    /**
     * Sets the connection status to SMS, shows a cancellable wait dialog and sends the owner query
     * as an SMS. The parsed amount is also written to PreferenceStore2 under AMOUNT, next to the
     * WAITING_FOR_OWNER flag that checkOwnerAndTransfer set.
     */
    public final void sendSmsRequest() {

        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);

        CancelListener cancelListener = new CancelListener() {
            @Override
            public void onCanceled() {
                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_canceled",null));
                PreferenceStore2.putBoolean("WAITING_FOR_OWNER", false);

            }
        };
        showWaitDialog(MBankApplication.appContext.getString(R.string.wait_dialog_title_sending_sms),
                MBankApplication.appContext.getString(R.string.wait_dialog_desc_hold_for_sms_response),
                MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10,
                cancelListener);

        PreferenceStore2.putLong("AMOUNT", MoneyFormatter.parseAmount(amountEditText.getText().toString()));
        SmsSender.getInstance().sendSms(new ApiRequest2() {
            @Override
            public String getSmsRequest() {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEventData("get_sms_request","transfer",null));
                // The body has four fields joined by BaseRequest.smsSeparator: the OWNER operation
                // value, the destination number, the type name with CARD_SHETAB sent as CARD, and
                // the fixed last field 66660.
                return "" + SmsOperation.OWNER.getValue() + BaseRequest.smsSeparator
                        + getDestinationNumber() + BaseRequest.smsSeparator
                        + (getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType()).name() + BaseRequest.smsSeparator
                        + "66660";
            }

            @Override
            public void savePendingTransactionIntoDatabase(String receiverSmsNumber, long smsRequestId) {
                // An owner query stores no pending transaction; this hook only logs.
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEventData("save_pending_transaction_into_database","transfer",null));
            }
        }, 2000, new SmsCallback() {
            @Override
            public void onSmsNotSend(int responseId, int reasonCode) {
                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_sms_not_send",null));
                // Each failure callback checks isAdded before it shows a snackbar, because the SMS
                // result can arrive after the fragment has left its activity.
                if (isAdded()) {
                    SnackbarHelper.showSmsNotSent(getHostActivity(), anchorView, reasonCode);
                }
                Logger.info("onSmsNotSend", String.valueOf(responseId));
            }

            @Override
            public void onSmsSizeOverload(int responseId) {
                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_sms_size_overload",null));
                if (isAdded()) {
                    SnackbarHelper.showSmsOverload(getHostActivity(), anchorView);
                }

                Logger.info("onSmsSizeOverload", String.valueOf(responseId));
            }

            @Override
            public void onSmsEncryptionFailed(int responseId) {

                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_sms_encryption_failed",null));
                if (isAdded()) {
                    SnackbarHelper.showSmsNotSent(getHostActivity(), anchorView, 3);
                }

                Logger.info("onSmsEncryptionFailed", String.valueOf(responseId));
            }

            @Override
            public void onSmsOperationNotSupported(int responseId, String message) {
                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_sms_operation_not_supported",null));
                Logger.info("onSmsOperationNotSupported", String.valueOf(responseId));
                if (isAdded()) {
                    SnackbarHelper.showSnackbar(MBankApplication.appContext, anchorView, 0, SnackType.ERROR, message);
                }
            }

            @Override
            public void onSmsSendComplete(int responseId, int smsSendStatus) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEventData("on_sms_send_complete","transfer",null));
                Logger.debug("onSmsSendComplete", String.valueOf(responseId));
                // After the send, a second wait dialog with the sent title is shown. Its cancel
                // also clears WAITING_FOR_OWNER.
                showWaitDialog(MBankApplication.appContext.getString(R.string.wait_dialog_title_sms_sent),
                        MBankApplication.appContext.getString(R.string.wait_dialog_desc_hold_for_sms_response),
                        MBankApplication.appContext.getString(com.lannedor.map.R.string.cancel), 10, new CancelListener() {
                            @Override
                            public void onCanceled() {
                                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_canceled",null));
                                PreferenceStore2.putBoolean("WAITING_FOR_OWNER", false);
                            }
                        });
            }

            @Override
            public void onSmsPermissionNotGranted(int responseId) {
                logEvent(CustomEvent.EventLoggingLevel.LOW,new CustomError("send_with_sms",CustomEvent.ErrorType.FAIL.name(),"on_sms_permission_not_granted",null));
                if (isAdded()) {
                    SnackbarHelper.showSnackbar(getHostActivity(), anchorView, 0, SnackType.NORMAL,
                            getResources().getString(R.string.please_grant_sms_access));
                }
                Logger.info("onSmsPermissionNotGranted", String.valueOf(responseId));
            }
        });

    }

    private void onAmountClicked(View view) {
        focusAmountInput();
    }

    private void onInstituteSectionClicked(View view){
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("destination_input_text_institutional_id_chooser","transfer",null));
        // Reads the stored institutes into the shared field. An empty store starts a server fetch
        // whose success opens the dialog; otherwise the dialog opens at once.
        institutes = TransactionRepository.getInstance().getAllInstitutes();
        if(institutes.size()==0){
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("fill_the_institute_list","first_time",null));
            loadInstituteList();
        }else {
            showInstituteDialog();
        }
    }

    private void onAmountTextChanged(TextViewAfterTextChangeEvent event) throws Exception {
        Long amount;
        // A blank field and any amount below 10 both clear the label. For example, 7 shows
        // nothing, while 12000 shows the currency-formatted text.
        if (amountEditText.getText().toString().trim().isEmpty()) {
            amount = null;
        } else {
            amount = MoneyFormatter.parseAmount(amountEditText.getText().toString().trim());
        }
        if (amount != null && amount >= 10) {
            amountTextView.setText(MoneyFormatter.formatWithCurrency(amount));
        } else {
            amountTextView.setText("");
        }
    }

    private void refreshAvailableSource(MBankConfig config){
        MBankConfig shown = PreferenceStore.getShownC2cSourceBanks() ;
        // Hides the keyboard when no source banks have been shown yet, or fewer than the config
        // now has, for example 2 shown against 3 configured. Falls back to the hostActivity field
        // when getHostActivity returns null.
        if (shown == null || shown.getSourceBanks().size() < config.getSourceBanks().size())
        {
            KeyboardUtil.hideKeyboard(getHostActivity() != null ? getHostActivity() : hostActivity);
            KeyboardUtils.hideKeyboard(getHostActivity() != null ? getHostActivity() : hostActivity, amountEditText);

        }
    }

    @NonNull
    public final CallListener createTransferCallbacks(CardTransaction transaction) {
        // The returned listener is bound to this fragment and this transaction, so a Single
        // response updates the same transaction the screens hold.
        return new TransferCallbacks(this, transaction);
    }

    public void startTransfer(String ownerName,String source) {
        // The source tag from the caller is logged with payment_engine to tell the cache, network
        // and RequestHandler paths apart. A null or empty owner stops the progress and shows
        // no_owner_name instead of building a transaction.
        logEvent(CustomEvent.EventLoggingLevel.HIGH,new CustomEventData("payment_engine",source,null));
        if (ownerName == null || ownerName.equals("")) {
            stopProgress();
            SnackbarHelper.showSnackbar(hostContext, anchorView, 0, SnackType.ERROR, getString(R.string.no_owner_name));
            return;
        }

        long peopleId = peopleId();

        String bankInfo = getBankInfo();

        HashMap<String, String> extras = new HashMap<>();
        // The extras travel with the transaction to later screens. target_type holds the enum
        // name, and target_type_destination_transfer holds the display label.
        extras.put("bank_name", bankInfo);
        extras.put("target_name", ownerName);
        extras.put("target_num", getDestinationNumber());
        extras.put("target_type", getAccountType().name());
        extras.put("target_type_destination_transfer", MoneyFormatter.getAccountTypeLabel(getAccountType()));


        // Present only once the ACH/RTGS dialog has been answered in this attempt.
        if (achSelectedWhenRtgs != null) {
            extras.put("ach_selected_when_rtgs_available", achSelectedWhenRtgs.toString());
        }

        extras.put("people_id", String.valueOf(peopleId));
        // ref_num carries the transfer's own reference; showTransferError reads it back from the extras.
        extras.put("ref_num", AppUtils.getReferenceNumber(hostContext));
        extras.put("description", destinationNote);
        extras.put("source_desc", sourceNote);
        extras.put("date", String.valueOf(DateUtils.nowMillis()));

        // The description is the bank info, with " :: " and the event title appended when the
        // screen came from a stored event.
        String destinationDescription = bankInfo;
        if (event != null) {
            destinationDescription += " :: " + event.getTitle();
        }

         try {
            lastAmount = Double.valueOf(amountEditText.getText().toString());
        }catch (Exception e) {

        }

        // The header uses the saved person's image when peopleId is positive, and findById must
        // find that People row. The subtitle is the owner name, plus " - " and the event title
        // when there is one; for example, owner X with title Rent gives "X - Rent".
        CardTransaction transactionQuery = new CardTransaction(
                this,
                MoneyFormatter.parseAmount(amountEditText.getText().toString()),
                ownerName,
                destinationDescription,
                extras,
                peopleId > 0 ?
                        new ConfirmationHeader(R.drawable.profile_bg_white, SugarRecord.findById(People.class, peopleId).getImage()) :
                        new ConfirmationHeader(R.drawable.profile_bg_white),
                ownerName + ((event != null && !TextUtils.isEmpty(event.getTitle())) ? " - " + event.getTitle() : ""));

        // Callbacks are attached before the transaction is passed on, so they are in place before
        // any later screen uses it. saveArgumentsState then keeps the form, so coming back here
        // restores it.
        executeTransfer(transactionQuery);
        stopProgress();
        saveArgumentsState();

        // IBAN transfers go through TransferReasonsFragment unless skip_transfer_reasons is set;
        // everything else goes straight to confirmation.
        if (getAccountType()== AccountType.IBAN && !getResources().getBoolean(R.bool.skip_transfer_reasons)) {
            TransferReasonsFragment transferReasonsFragment = new TransferReasonsFragment();
            transferReasonsFragment.setTransaction(transactionQuery);
            navigateTo(transferReasonsFragment);
        } else {
            PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
            fragment.setTransaction(transactionQuery);
            navigateTo(fragment);
        }
    }

    public final void executeTransfer(CardTransaction transaction) {
        // Attaches two handlers. The anonymous TransferSubscriberCallback handles Retrofit Call
        // requests inline, and createTransferCallbacks supplies the CallListener that sends Single
        // requests to TransferResponseHandler.
        transaction.setTransferCallbacks(new TransferSubscriberCallback() {
            @Override
            public <T> void onCallStarted(Call<T> call, long requestId) {
                // A deposit cannot be transferred to itself
                if (transaction.getSourceAccountType() == AccountType.DEPOSIT
                        && transaction.getCard().getDepositNumber().replace("-", "").equals(getDestinationNumber().replace("-", ""))) {
                    // Dashes are stripped from both numbers before comparing, so 12-34 and 1234
                    // count as the same deposit. The snackbar is anchored on the view of the last
                    // fragment in the host's fragment list.
                    SnackbarHelper.showSnackbar(MBankApplication.appContext,
                            getHostActivity().getSupportFragmentManager().getFragments()
                                    .get(getHostActivity().getSupportFragmentManager().getFragments().size() - 1).getView(),
                            0, SnackType.ERROR, getResources().getString(R.string.source_and_target_equal_error));
                    transaction.markFailed();
                    stopProgress();
                    return;
                }
                // The call proceeds unless the source is a CARD or CARD_SHETAB whose PAN equals
                // the destination. That self-transfer case falls through to the same error at the
                // end of the method.
                if (transaction.getSourceAccountType() != AccountType.CARD && transaction.getSourceAccountType() != AccountType.CARD_SHETAB
                        || !transaction.getCard().getPan().equals(getDestinationNumber())) {
                    startProgress();
                    call.enqueue(new ApiCallback4<T>((MainActivity) getHostActivity(), transaction, ServiceType.MBANK) {
                        @Override
                        public void onCallFailed(Call call, Throwable t) {
                            MoneyTransferFragment.markEventGeneralError(MoneyTransferFragment.this);
                        }

                        @Override
                        public void onCallSucceeded(Call<T> responseCall, Response<T> response) {
                            // The stored event is marked DONE with requestId before the body is
                            // inspected, whatever the body's type.
                            MoneyTransferFragment.saveEventTransactionId(MoneyTransferFragment.this, requestId);
                            // Each response type carries its reference in a different field:
                            // referenceId for ACH, id for RTGS, switchResponseRpn for card,
                            // serialNumber for normal and referenceNumber for institutional. A
                            // body of any other type leaves the reference unset.
                            if (response.body() instanceof AchNormalTransferResponse) {
                                AchNormalTransferResponse achNormalTransferResponse = (AchNormalTransferResponse) response.body();
                                try {
                                    trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),achNormalTransferResponse.getReferenceId(),null,null, null,null,1));
                                }catch (Exception e) {

                                }
                                transaction.setReferenceNumber(achNormalTransferResponse.getReferenceId());
                                Long balance = achNormalTransferResponse.getBalance();
                                // The card is updated only for a non-null, non-zero balance. A
                                // non-zero blocked amount becomes -1, and zero stays 0. For
                                // example, balance 5000 with blocked 200 stores 5000 and -1.
                                if (balance != null && balance != 0) {
                                    transaction.setBalance(balance);
                                    AccountCard accountCard = transaction.getCard();
                                    accountCard.setLastBalance(balance);
                                    accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                                    accountCard.save();
                                }
                            } else if (response.body() instanceof RtgsTransferResponse) {
                                RtgsTransferResponse rtgsTransferResponse = (RtgsTransferResponse) response.body();
                                try {
                                    trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),String.valueOf(rtgsTransferResponse.getId()),null,null, null,null,1));
                                }catch (Exception e) {

                                }
                                transaction.setReferenceNumber(String.valueOf(rtgsTransferResponse.getId()));
                                Long balance = rtgsTransferResponse.getBalance();
                                if (balance != null && balance != 0) {
                                    transaction.setBalance(balance);
                                    AccountCard accountCard = transaction.getCard();
                                    accountCard.setLastBalance(balance);
                                    accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                                    accountCard.save();
                                }
                            } else if (response.body() instanceof CardTransferResponse) {
                                CardTransferResponse cardTransferResponse = (CardTransferResponse) response.body();
                                try {
                                    trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),String.valueOf(cardTransferResponse.getSwitchResponseRpn()),null,null, null,null,1));
                                }catch (Exception e) {

                                }
                                transaction.setReferenceNumber(String.valueOf(cardTransferResponse.getSwitchResponseRpn()));
                                Long ledgerBalance = cardTransferResponse.getLedgerBalance();
                                if (ledgerBalance != null && ledgerBalance != 0) {
                                    transaction.setBalance(ledgerBalance);
                                    AccountCard accountCard = transaction.getCard();
                                    accountCard.setLastBalance(ledgerBalance);
                                    accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                                    accountCard.save();
                                }
                            } else if (response.body() instanceof NormalTransferResponse) {
                                NormalTransferResponse normalTransferResponse = (NormalTransferResponse) response.body();
                                try {
                                    trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),normalTransferResponse.getSerialNumber(),null,null, null,null,1));
                                }catch (Exception e) {

                                }
                                transaction.setReferenceNumber(normalTransferResponse.getSerialNumber());
                                Long balance = normalTransferResponse.getBalance();
                                if (balance != null && balance != 0) {
                                    transaction.setBalance(balance);
                                    AccountCard accountCard = transaction.getCard();
                                    accountCard.setLastBalance(balance);
                                    accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1L : 0L);
                                    accountCard.save();
                                }
                            } else if (response.body() instanceof InstitutionalTransferResponse) {
                                InstitutionalTransferResponse institutionalTransferResponse = (InstitutionalTransferResponse) response.body();
                                try {
                                    trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),institutionalTransferResponse.getReferenceNumber(),null,null, null,null,1));
                                }catch (Exception e) {

                                }
                                transaction.setReferenceNumber(institutionalTransferResponse.getReferenceNumber());
                                // Institutional responses set the source deposit balance as
                                // returned and leave the cached card untouched.
                                transaction.setBalance(institutionalTransferResponse.getSourceDepositBalance());
                            }

                            // A multi-signature deposit source is marked failed and shows the
                            // cartable_result message instead of a receipt. Every other case is
                            // marked succeeded and opens the receipt for requestId.
                            if (transaction.getSourceAccountType() == AccountType.DEPOSIT && transaction.getCard().isMultiSignature()) {
                                transaction.markFailed();
                                try {
                                    trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),String.valueOf(requestId),null,null, null,null,1));
                                }catch (Exception e) {

                                }
                                CartableResultFragment cartableResultFragment = new CartableResultFragment();
                                cartableResultFragment.setMessage(getString(R.string.cartable_result));
                                openFragment(cartableResultFragment, true);
                            } else {
                                transaction.markSucceeded();
                                ReceiptFragment receiptFragment = ReceiptFragment.newInstance(requestId);
                                navigateTo(receiptFragment);
                            }
                        }
                    });
                    // Returning here skips the self-transfer error below.
                    return;
                }
                SnackbarHelper.showSnackbar(MBankApplication.appContext,
                        getHostActivity().getSupportFragmentManager().getFragments()
                                .get(getHostActivity().getSupportFragmentManager().getFragments().size() - 1).getView(),
                        0, SnackType.ERROR, getResources().getString(R.string.source_and_target_equal_error));
                transaction.markFailed();
                stopProgress();
            }
        }, createTransferCallbacks(transaction));
    }

    public final void submitInstituteTransfer() {

        logEvent(CustomEvent.EventLoggingLevel.HIGH,new CustomEventData("payment_engine","institute",null));
        HashMap<String, String> extras = new HashMap<>();

        long peopleId = peopleId();

        String bankInfo = getBankInfo();

        // The picker's label is the only source of the institute name; onInstituteSelected writes
        // it.
        String institutionName = instituteNameText.getText().toString().trim();

        extras.put("bank_name", bankInfo);
        extras.put("target_name", institutionName);
        extras.put("target_num", getDestinationNumber());
        if (achSelectedWhenRtgs != null) {
            extras.put("ach_selected_when_rtgs_available", achSelectedWhenRtgs.toString());

        }
        extras.put("selectedInstituteId", String.valueOf(getSelectedInstituteId()));
        extras.put("target_type", getAccountType().name());
        extras.put("target_type_destination_transfer", MoneyFormatter.getAccountTypeLabel(getAccountType()));
        extras.put("institute", Boolean.TRUE.toString());
        extras.put("people_id", String.valueOf(peopleId));
        extras.put("ref_num", AppUtils.getReferenceNumber(hostContext));
        extras.put("description", destinationNote);
        extras.put("source_desc", sourceNote);
        extras.put("date", String.valueOf(DateUtils.nowMillis()));

        String destinationDescription = bankInfo;
        if (event != null) {
            destinationDescription += " :: " + event.getTitle();
        }
        try {
            lastAmount = Double.valueOf(amountEditText.getText().toString());
        }catch (Exception e) {

        }

        CardTransaction transactionQuery = new CardTransaction(
                this,
                MoneyFormatter.parseAmount(amountEditText.getText().toString()),
                institutionName,
                destinationDescription,
                extras,
                peopleId > 0 ?
                        new ConfirmationHeader(R.drawable.profile_bg_white, SugarRecord.findById(People.class, peopleId).getImage()) :
                        new ConfirmationHeader(R.drawable.profile_bg_white),
                institutionName + ((event != null && !TextUtils.isEmpty(event.getTitle())) ? " - " + event.getTitle() : ""));

        transactionQuery.setTransferCallback(new TransferSubscriberCallback() {
            @Override
            public <T> void onCallStarted(Call<T> call, long requestId) {
                startProgress();
                call.enqueue(new ApiCallback4<T>((MainActivity) getHostActivity(), transactionQuery) {
                    @Override
                    public void onCallFailed(Call call, Throwable t) {
                        MoneyTransferFragment.markEventGeneralError(MoneyTransferFragment.this);
                    }

                    @Override
                    public void onCallSucceeded(Call<T> responseCall, Response<T> response) {
                        MoneyTransferFragment.saveEventTransactionId(MoneyTransferFragment.this, requestId);
                        if (response.body() instanceof AchNormalTransferResponse) {
                            AchNormalTransferResponse achNormalTransferResponse = (AchNormalTransferResponse) response.body();
                            try {
                                trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),achNormalTransferResponse.getReferenceId(),null,null, null,null,1));
                            }catch (Exception e) {

                            }
                            transactionQuery.setReferenceNumber(achNormalTransferResponse.getReferenceId());
                            transactionQuery.setBalance(achNormalTransferResponse.getBalance());
                        } else if (response.body() instanceof RtgsTransferResponse) {
                            RtgsTransferResponse rtgsTransferResponse = (RtgsTransferResponse) response.body();
                            try {
                                trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),String.valueOf(rtgsTransferResponse.getId()),null,null, null,null,1));
                            }catch (Exception e) {

                            }
                            transactionQuery.setReferenceNumber(String.valueOf(rtgsTransferResponse.getId()));
                            transactionQuery.setBalance(rtgsTransferResponse.getBalance());
                        } else if (response.body() instanceof CardTransferResponse) {
                            CardTransferResponse cardTransferResponse = (CardTransferResponse) response.body();
                            try {
                                trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),String.valueOf(cardTransferResponse.getSwitchResponseRpn()),null,null, null,null,1));
                            }catch (Exception e) {

                            }
                            transactionQuery.setReferenceNumber(String.valueOf(cardTransferResponse.getSwitchResponseRpn()));
                            transactionQuery.setBalance(cardTransferResponse.getLedgerBalance());
                        } else if (response.body() instanceof NormalTransferResponse) {
                            NormalTransferResponse normalTransferResponse = (NormalTransferResponse) response.body();
                            try {
                                trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),normalTransferResponse.getSerialNumber(),null,null, null,null,1));
                            }catch (Exception e) {

                            }
                            transactionQuery.setReferenceNumber(normalTransferResponse.getSerialNumber());
                            transactionQuery.setBalance(normalTransferResponse.getBalance());
                        } else if (response.body() instanceof InstitutionalTransferResponse) {
                            InstitutionalTransferResponse institutionalTransferResponse = (InstitutionalTransferResponse) response.body();
                            try {
                                trackEcommerceEvent(new EcommercePurchaseEvent("USD",MoneyTransferFragment.getLastAmount(MoneyTransferFragment.this),institutionalTransferResponse.getReferenceNumber(),null,null, null,null,1));
                            }catch (Exception e) {

                            }
                            transactionQuery.setReferenceNumber(institutionalTransferResponse.getReferenceNumber());
                            transactionQuery.setBalance(institutionalTransferResponse.getSourceDepositBalance());
                        }

                        // Every successful response is marked succeeded here; there is no
                        // multi-signature branch as in executeTransfer.
                        transactionQuery.markSucceeded();
                        ReceiptFragment receiptFragment = ReceiptFragment.newInstance(requestId);
                        navigateTo(receiptFragment);
                    }
                });
            }
        });

        saveArgumentsState();
        stopProgress();


        if (getAccountType()== AccountType.IBAN && !getResources().getBoolean(R.bool.skip_transfer_reasons)) {
            TransferReasonsFragment transferReasonsFragment = new TransferReasonsFragment();
            transferReasonsFragment.setTransaction(transactionQuery);
            navigateTo(transferReasonsFragment);
        } else {
            PaymentConfirmationFragment confirmFragment = new PaymentConfirmationFragment();
            confirmFragment.setTransaction(transactionQuery);
            navigateTo(confirmFragment);
        }
    }

    public final void setNotes(String source, String destination) {
        sourceNote = source;
        destinationNote = destination;
    }

    private void onNoteConfirmed(String source, String destination) {
        // Closing the sheet, storing the notes and submitting again lets the forced-note gate in
        // checkOwnerAndTransfer see the new sourceNote. An empty source note reopens the sheet.
        addNoteDialog.dismiss();
        setNotes(source, destination);
        submitTransfer();
    }

    public void showAddNoteSheet() {
        // Opens the sheet filled with the current notes; its confirm goes to onNoteConfirmed. The
        // flag argument is !isCard for non-card destinations, and forcedMode is on only for IBAN
        // with forced_iban_transfer_description set.
        NoteSaveListener callback = this::onNoteConfirmed;
        boolean isCard = (getAccountType()== AccountType.CARD || getAccountType() == AccountType.CARD_SHETAB);
        boolean isIban = (getAccountType()== AccountType.IBAN);
        boolean forcedMode = getResources().getBoolean(R.bool.forced_iban_transfer_description) && isIban;
        addNoteDialog = new NoteDialog(getHostActivity(), R.layout.bottom_sheet_add_note, true, !isCard, callback,forcedMode);
        addNoteDialog.setNotes(sourceNote, destinationNote);
        addNoteDialog.show();
    }

    private void onAddNoteClicked(View view) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM,new CustomEventData("add_note","add_note",null));
        showAddNoteSheet();
    }

    private void onNextClicked(View view) {
        submitTransfer();
    }

    public final void saveArgumentsState() {
        // Rewrites the arguments with exactly the keys onViewCreated reads, so a recreated view
        // restores the amount, destination, notes and stored event. clear() also drops every other
        // key, including Money_Transfer_Type and PEOPLE_ID. When there is no arguments bundle,
        // nothing is saved.
        Bundle args = getArguments();
        if (args == null) {
            return;
        } else {
            args.clear();
        }

        args.putLong("AMOUNT", MoneyFormatter.parseAmount(amountEditText.getText().toString()));
        args.putString("DESTINATION", getDestinationNumber());

        if (!TextUtils.isEmpty(destinationNote)) {
            args.putString("DEST_NOTE", destinationNote);
        }

        if (!TextUtils.isEmpty(sourceNote)) {
            args.putString("SRC_NOTE", sourceNote);
        }

        if (event != null) {
            args.putLong("id", event.getId());
        }
    }

    /**
     * Static pass-throughs for the inner classes and for TransferResponseHandler. Each one
     * forwards to the instance member named in its body.
     */
    public static void clearInstituteCache(MoneyTransferFragment moneyTransferFragment) {
        moneyTransferFragment.deleteAllInstitutes();
    }

    public static List getInstitutes(MoneyTransferFragment moneyTransferFragment) {
        return moneyTransferFragment.institutes;
    }

    public static void handleTransferError(MoneyTransferFragment moneyTransferFragment,BambooMessage error, CardTransaction transaction) {
        moneyTransferFragment.handleErrorResponse(error,transaction);
    }

    public static void showInstituteDialogFromCache(MoneyTransferFragment moneyTransferFragment) {

        moneyTransferFragment.showInstituteDialog();
    }

    public static Boolean setAchSelectedWhenRtgs(MoneyTransferFragment moneyTransferFragment, Boolean achSelectedWhenRtgs) {
        // Returns the value it assigns.
        return moneyTransferFragment.achSelectedWhenRtgs = achSelectedWhenRtgs;
    }

    public static void checkOwnerAndTransferAgain(MoneyTransferFragment moneyTransferFragment) {
        moneyTransferFragment.checkOwnerAndTransfer();
    }

    public static void onOwnerResponse(MoneyTransferFragment moneyTransferFragment, OwnerResponse ownerResponse, String destinationNumber, AccountType accountType) {
        moneyTransferFragment.cacheOwner(ownerResponse, destinationNumber, accountType);
    }

    public static void saveEventTransactionId(MoneyTransferFragment moneyTransferFragment, long requestId) {
        moneyTransferFragment.setEventTransactionId(requestId);
    }

    public static Double getLastAmount(MoneyTransferFragment moneyTransferFragment) {
        return moneyTransferFragment.lastAmount;
    }

    public static void markEventGeneralError(MoneyTransferFragment moneyTransferFragment) {
        moneyTransferFragment.markEventError();
    }

    public static void releaseOnBambooStatus(MoneyTransferFragment moneyTransferFragment,Byte status,CardTransaction transaction) {
        moneyTransferFragment.releaseOnBambooFail(status,transaction);
    }

    public void showConfirmDialog() {
        // RTGS stores false and ACH stores true, then checkOwnerAndTransfer runs again. The
        // non-null choice skips the amount-range check and is written to the extras. The dialog
        // uses the hostActivity field's fragment manager.
        AchRtgsDialog.TransferTypeListener confirmListener = new AchRtgsDialog.TransferTypeListener() {
            @Override
            public void onRtgsSelected() {
                MoneyTransferFragment.setAchSelectedWhenRtgs(MoneyTransferFragment.this,false);
                MoneyTransferFragment.checkOwnerAndTransferAgain(MoneyTransferFragment.this);
            }
            @Override
            public void onAchSelected() {
                MoneyTransferFragment.setAchSelectedWhenRtgs(MoneyTransferFragment.this,true);
                MoneyTransferFragment.checkOwnerAndTransferAgain(MoneyTransferFragment.this);
            }
        };
        AchRtgsDialog achRtgsDialog = new AchRtgsDialog(confirmListener);
        achRtgsDialog.show(hostActivity.getSupportFragmentManager(), achRtgsDialog.getTag());

    }

    public final void setEventTransactionId(long ID) {
        // Applies only when the screen came from a stored event. It logs a purchase with the
        // event's amount and regular id, then saves the event as DONE with the request id passed
        // in.
        if (event != null) {
            try {
                trackEcommerceEvent(new EcommercePurchaseEvent("USD",Double.valueOf(event.getAmount()),String.valueOf(event.getRegularEventId()),null,null, null,null,1));
            } catch (Exception e) {

            }
            event.setTransactionStatus(TransactionStatus.DONE);
            event.setTransactionId(ID);
            TransactionRepository.getInstance().saveEvent(event);
        }
    }

    public final void cacheOwner(OwnerResponse response, String number, AccountType accountType) {
        // Saves a Cache row for the number, with CARD_SHETAB stored as CARD. findCachedOwner
        // matches on the number alone and reads the first row, so the stored type plays no part in
        // lookup.
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("add_to_cache","transfer",null));
        Cache cache = Cache.newBuilder()
                .number(number)
                .owner(response.getName())
                .type(accountType == AccountType.CARD_SHETAB ? AccountType.CARD.name() : accountType.name())
                .build();

        cache.save();
    }

    public final void showInstituteDialog() {

        // An open dialog only needs its adapter notified, since the adapter shares the institutes
        // list. Otherwise a fresh bottom sheet is built with a refresh button and the list.
        if (instituteDialog != null && instituteDialog.isShowing()) {
            instituteAdapter.notifyDataSetChanged();
            return;
        }

        instituteDialog = new InstituteBottomSheetDialog(hostContext, R.style.AppTheme_BottomSheetDialog);
        View view = View.inflate(hostContext, R.layout.bottom_sheet_institude_list, null);
        instituteDialog.setContentView(view);

        instituteDialog.findViewById(R.id.bottom_sheet_modal_refresh).setOnClickListener(this::onRefreshInstitutesClicked);
        ListView listView = instituteDialog.findViewById(R.id.bottom_sheet_institude_list_list_view);
        if (listView != null) {
            instituteAdapter = new InstituteAdapter(hostContext, institutes);
            listView.setAdapter(instituteAdapter);
            listView.setOnItemClickListener(this::onInstituteSelected);
        }
        instituteDialog.show();
    }

    public final void markEventError() {
        // Only a stored event is updated; a transfer started without one has no record to mark.
        if (event != null) {
            event.setTransactionStatus(TransactionStatus.GENERAL_ERROR);
            TransactionRepository.getInstance().saveEvent(event);
        }
    }

    private void onInstituteSelected(AdapterView<?> parent, View view, int position, long id) {
        // Logging failures must not block the selection
        try {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("set_selected_institute_id", "transfer", String.valueOf(id)));
        } catch (Exception e){

        }
        // The id is compared against each institute's merchant id. The label takes the name of the
        // last match, and stays unchanged when none matches.
        setSelectedInstituteId(id);
        for (Institute institute: institutes) {
            if (institute.getMerchantId()== id) {
                instituteNameText.setText(institute.getName());
            }
        }

        instituteDialog.dismiss();
    }

    public void setSelectedInstituteId(long selectedInstituteId) {
        this.selectedInstituteId = selectedInstituteId;
    }

    public long getSelectedInstituteId() {
        return selectedInstituteId;
    }

    public final void deleteAllInstitutes() {
        SugarRecord.deleteAll(Institute.class);
    }

    /**
     * Replaces the stored institutes with the server's list: old rows are deleted, new ones
     * seeded, and the in-memory list refilled from the repository before the dialog opens. A
     * failed call only stops the progress. The institutes field must already be assigned, which
     * onInstituteSectionClicked does before any path reaches here.
     */
    public final void loadInstituteList() {
        startProgress();
        InstituteListRequest instituteListRequest = InstituteListRequest.newBuilder().build();
        Call<InstituteListResponse> instituteListResponseCall = ApiClient3.getInstance().createService(ApiService2.class).instituteList(instituteListRequest);
        instituteListResponseCall.enqueue(new Callback<InstituteListResponse>() {
            @Override
            public void onFailure(Call<InstituteListResponse> call, Throwable t) {
                stopProgress();
            }

            @Override
            public void onResponse(Call<InstituteListResponse> call, Response<InstituteListResponse> response) {
                stopProgress();
                if (response == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    MoneyTransferFragment.clearInstituteCache(MoneyTransferFragment.this);
                    InstituteListResponse instituteListResponse = response.body();
                    TransactionRepository.getInstance().seedInstitutes(instituteListResponse.getInstitutions());
                    MoneyTransferFragment.getInstitutes(MoneyTransferFragment.this).clear();
                    MoneyTransferFragment.getInstitutes(MoneyTransferFragment.this).addAll(TransactionRepository.getInstance().getAllInstitutes());
                    MoneyTransferFragment.showInstituteDialogFromCache(MoneyTransferFragment.this);
                }
            }
        });
    }

    private void onRefreshInstitutesClicked(View view) {
        // The dialog is dismissed while the reload runs, so showInstituteDialog builds a new one
        // when the response arrives instead of only notifying the adapter.
        logEvent(CustomEvent.EventLoggingLevel.HIGH,new CustomEventData("fill_the_institute_list","bottom_sheet_institute_refresh",null));

        loadInstituteList();
        instituteDialog.dismiss();
    }


    public final String findCachedOwner(String number) {

        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEventData("get_owner_if_exists","transfer",null));

        List<Cache> caches = SugarRecord.find(Cache.class, "`number`=?", number);
        if (caches == null || caches.size() == 0) {
            return "";
        }
        return caches.get(0).getOwner();
    }

    public void refreshAvailableSources() {
        // Unlike showAvailableSources, this passes the already-shown source banks to setBanks and
        // then calls showBanks.
        MBankConfig config = PreferenceStore.getCurrentConfig();
        EventManager.getInstance().attach(hostActivity, placeHolderView);
        EventManager.getInstance().setBanks(config, PreferenceStore.getShownC2cSourceBanks(), true);
        EventManager.getInstance().showBanks(config);
    }

    public final void showAvailableSources(MBankConfig config) {
        // Returns early when the fragment is not attached. The keyboard check is posted 100 ms
        // later, after the banks have been attached to the placeholder view.
        if (!isAdded()) {
            return;
        }

        new Handler().postDelayed(() -> refreshAvailableSource(config), 100);

        EventManager.getInstance().attach(hostActivity, placeHolderView);
        EventManager.getInstance().setBanks(config, true);

    }

    public final void fetchOwnerFromBankette() {
        // Owner lookup through RequestHandler, used when is_asr24_services is set; the amount is
        // sent as the parsed number's decimal string. On success the untrimmed owner is cached and
        // the trimmed one starts the transfer. For INS_TRANSFER this method does nothing.
        if (getAccountType() != AccountType.INS_TRANSFER) {
            startProgress();
            String amountString = String.valueOf(MoneyFormatter.parseAmount(amountEditText.getText().toString()));
            RequestHandler.getInstance().requestOwner(hostActivity, anchorView, getDestinationNumber(), amountString, new RequestHandler.OwnerCallback() {
                @Override
                public void onSuccess(String owner) {
                    Cache cache = Cache.newBuilder()
                            .number(getDestinationNumber())
                            .owner(owner)
                            .type((getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType()).name())
                            .build();

                    cache.save();
                    owner = owner.trim();
                    startTransfer(owner,"on_response_bankette");
                }
            }, error -> {});
        }
    }

    public final void fillDestinationFromTarget(String target) {
        // The destination type is inferred from the target string itself by
        // AccountType.getAccountType.
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("fill_destination_from_args","transfer",null));
        setDestinationNumber(target, AccountType.getAccountType(target), true);
    }

    public final void handleErrorResponse(BambooMessage error, CardTransaction transaction) {
        // Codes 11, 4 and 3 end in a snackbar, cleared authentication and a failed transaction.
        // Any other numeric code opens the error screen and then clears authentication. A code
        // that does not parse as an integer, or any other exception here, shows the error screen
        // with code 9999 and the unknown_message text.
        try {
            if (Integer.parseInt(error.getCode()) == 11) {
                showErrorSnackForCode11(error, transaction);
                return;
            }

            if (Integer.parseInt(error.getCode()) == 4) {
                showErrorSnackForOther(error, transaction);
                return;
            }

            if (Integer.parseInt(error.getCode()) == 3) {
                showErrorSnackForOther(error, transaction);
                return;
            }

            int errorCode = Integer.parseInt(error.getCode());
            String errorMessage = error.getDisplayMessage();
            showTransferError(errorCode, errorMessage, transaction);

            AuthenticationManager.getInstance().clearAuthentication();
        } catch (Exception ex) {
            showTransferError(Integer.valueOf("9999"), getString(R.string.unknown_message), transaction);
        }

    }

    public final void showErrorSnackForCode11(BambooMessage error, CardTransaction transaction) {
        // The snackbar anchors on whichever view of the host activity currently has focus.
        SnackbarHelper.showSnackbar(hostContext, getHostActivity().getCurrentFocus(), 0, SnackType.ERROR, error.getDisplayMessage());
        AuthenticationManager.getInstance().clearAuthentication();
        transaction.markFailed();
    }

    public final void showErrorSnackForOther(BambooMessage error, CardTransaction transaction) {
        SnackbarHelper.showSnackbar(hostContext, getHostActivity().getCurrentFocus(), 0, SnackType.ERROR, error.getDisplayMessage());
        AuthenticationManager.getInstance().clearAuthentication();
        transaction.markFailed();
    }

    public final void releaseOnBambooFail(Byte status,CardTransaction transaction) {
        // Only a status equal to BambooStatus.FAIL's code marks the transaction failed; other
        // statuses leave it as it is.
        if (status == BambooStatus.FAIL.getCode()) {
            transaction.markFailed();
        }
    }

    /**
     * The header image prefers a URL, then a resource, then the default profile background. The
     * request id shown is the ref_num extra, the transfer's reference.
     */
    public final void showTransferError(int errorCode, String localizedMessage, CardTransaction transaction) {
        ErrorFragment fragment = new ErrorFragment();
        // The error type, numeric code and message travel to ErrorFragment as its arguments.
        Bundle args = new Bundle();
        args.putString("error_api_type", "bamboo");
        args.putInt("error_code", errorCode);
        args.putString("error_msg", localizedMessage);
        fragment.setArguments(args);

        if (transaction.getHeader().hasImageUrl()) {
            fragment.setErrorDetailsWithImage(transaction.getTitle(), transaction.getSubtitle(), transaction.getHeader().getImageUrl());
        } else if (transaction.getHeader().hasResourceId()) {
            fragment.setErrorDetails(transaction.getTitle(), transaction.getSubtitle(), transaction.getHeader().getResourceId());
        } else {
            fragment.setErrorDetails(transaction.getTitle(), transaction.getSubtitle(), R.drawable.profile_bg_white);
        }
        fragment.onRequestDone(transaction.getRequestId());
        fragment.setRequestId(transaction.getExtras().get("ref_num"));
        navigateTo(fragment);
    }
}
