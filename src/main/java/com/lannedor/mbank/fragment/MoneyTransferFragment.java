/*
 * Drives a money transfer screen: it collects an amount and a destination of one of several
 * account types, refills the form from launch arguments or a stored event, and on submit validates
 * the input and branches to loan payment or to a transfer. For a transfer it takes the payee name
 * from a local cache, an online owner service or a RequestHandler lookup, or sends an owner
 * request by SMS when offline, then builds a PaymentRequest and pushes the confirmation screen.
 * Payment callbacks, for Retrofit calls or Rx observables, copy the reference and balance from the
 * response into the payment and the source AccountCard, update the stored event and push a
 * receipt, cartable or error screen. The loaded event, the two notes, the transfer type and the
 * parsed amount are shared across these steps.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannedor.map.R;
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
import com.lannedor.mbank.view.CustomTextView;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiCallback3;
import unnamed.ApiCallback2;
import unnamed.ApiClient;
import unnamed.AccountManager;
import unnamed.AmountFormatter;
import unnamed.AmountTextWatcher;
import unnamed.TransactionRepository;
import unnamed.PreferenceStore;
import unnamed.AppUtils;
import unnamed.Banner;
import unnamed.BannerManager;
import unnamed.Bamboo;
import unnamed.BambooSubscriber;
import unnamed.CancelCallback;
import unnamed.ClickListenerWrapper;
import unnamed.DateUtil;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.InstituteAdapter;
import unnamed.InstituteDialog;
import unnamed.InstituteService;
import unnamed.KeyboardUtil;
import unnamed.KeyboardUtil2;
import unnamed.Logger;
import unnamed.MoneyTransferPresenter;
import unnamed.NetworkUtils;
import unnamed.NoteDialog;
import unnamed.NoteSaveListener;
import unnamed.ObservableHandler;
import unnamed.OperatorParams;
import unnamed.OwnerService;
import unnamed.PaymentCallback;
import unnamed.PaymentErrorHandler;
import unnamed.PaymentRequest;
import unnamed.PaymentResult;
import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import unnamed.PreferenceStore2;
import unnamed.RequestHandler;
import unnamed.RxDisposer;
import unnamed.RxObservable;
import unnamed.SettingManager;
import unnamed.SmsCallback;
import unnamed.SmsManager;
import com.lannedor.mbank.interfaces.SmsRequest;
import unnamed.SnackUtil;
import unnamed.TransferArguments;

/**
 * Transfer form built on DestinationBasedFragment, whose inherited fields (destination containers
 * and inputs, account type, selected institute id, errorMessage, goToNextButton, contentView) this
 * class reads and writes. It adds the amount field, the note dialog, the institute picker and the
 * whole owner-lookup and payment flow.
 */
public class MoneyTransferFragment extends DestinationBasedFragment {

    private LinearLayout instituteLayout;

    private InstituteDialog instituteDialog;
    private InstituteAdapter instituteAdapter;
    /**
     * Institutes shown in the picker sheet. It is assigned from TransactionRepository on each
     * picker tap and later cleared and refilled in place by fetchInstitutes, so it is non-null
     * whenever a fetch runs.
     */
    private List<Institute> institutes;

    private ImageView noteImage;
    private View headerView;
    private View balanceView;
    private View instituteTransferView;

    private CustomTextView titleView;
    private CustomTextView instituteNameView;
    private CustomTextView infoTextView;
    private CustomTextView loanLabelView;

    /**
     * Kept so onNoteSaved can dismiss the same dialog that showNoteDialog opened.
     */
    private NoteDialog noteDialog;

    private EditText amountEdit;

    /**
     * Note for the payer side, sent as the source_desc extra; set by the note dialog or the
     * SRC_NOTE argument, and saved back by saveArgumentsState when non-empty.
     */
    private String sourceNote;
    /**
     * Note for the payee side, sent as the description extra; set by the note dialog or the
     * DEST_NOTE argument.
     */
    private String destinationNote;
    /**
     * Stored event loaded from the id argument. When present, its amount and target prefill the
     * form, its title extends the payment description and title, and markTransactionDone or
     * markTransactionFailed writes the outcome back to it.
     */
    private Event event;
    /**
     * Amount parsed with Double.valueOf just before a payment is built, used only as the value in
     * purchase analytics events; if parsing throws, the previous value (or null) stays.
     */
    Double amountValue = null;
    /**
     * Copy of the Money_Transfer_Type argument. When it equals the name of MoneyTransferType.LOAN,
     * the screen forces the LOAN_NUMBER destination type, shows the loan title and submits through
     * payLoan.
     */
    String transferType = null;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * With no destination number yet, the account type starts as CARD_SHETAB before the layout is
     * inflated; onViewCreated and later type changes may replace it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getDestinationNumber())) {
            setAccountType(AccountType.CARD_SHETAB);
        }

        return inflater.inflate(R.layout.fragment_journey_initiator, container, false);
    }

    /**
     * Runs after the base class has bound its views, then looks up this screen's own views and
     * wires the amount area, the institute row and the amount formatting watcher.
     * institutionNumberInput is an inherited field assigned here.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        titleView = findViewById(R.id.title_textview);
        noteImage = findViewById(R.id.noteImage);
        amountEdit = findViewById(R.id.amount_edit_view);
        instituteLayout = findViewById(R.id.instituteLayout);
        instituteNameView = findViewById(R.id.instituteNameView);
        infoTextView = findViewById(R.id.info_text_view);
        loanLabelView = findViewById(R.id.loanLabel);
        headerView = findViewById(R.id.headerView);
        balanceView = findViewById(R.id.banner_layout);
        instituteTransferView = findViewById(R.id.instituteTransferView);

        findViewById(R.id.element2).setOnClickListener(this::onAmountClick);
        instituteLayout.setOnClickListener(this::onInstituteLayoutClick);
        amountEdit.addTextChangedListener(new AmountTextWatcher(amountEdit));
        institutionNumberInput = findViewById(R.id.instituteNumberInput);
    }

    private void onAmountClick(View v) {
        focusAmountWithKeyboard();
    }

    /**
     * Opens the institute picker from locally stored institutes. An empty table leads to a network
     * fetch instead, and that fetch opens the sheet itself once data arrives.
     */
    private void onInstituteLayoutClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("destination_input_text_institutional_id_chooser", "transfer", null));
        institutes = TransactionRepository.getInstance().getAllInstitutes();
        if (institutes.size() == 0) {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("fill_the_institute_list", "first_time", null));
            fetchInstitutes();
        } else showInstituteSheet();

    }

    /**
     * Downloads the institute list with progress shown, replaces the stored Institute rows with
     * it, reloads the in-memory list and shows or refreshes the sheet. Progress is reset in both
     * callbacks; a response that is not successful, or a failure, leaves the stored rows and the
     * sheet untouched.
     */
    private void fetchInstitutes() {
        startProgress();
        InstituteListRequest request = InstituteListRequest.newBuilder().build();
        ApiClient.getInstance().create(InstituteService.class).instituteList(request).enqueue(new Callback<InstituteListResponse>() {
            @Override
            public void onResponse(Call<InstituteListResponse> call, Response<InstituteListResponse> response) {
                resetActivityState();
                if (response == null) return;
                if (response.isSuccessful()) {
                    // Stored rows are deleted before seeding so the table holds only the list just
                    // received.
                    clearInstitutes();
                    InstituteListResponse listResponse = response.body();
                    TransactionRepository.getInstance().seedInstitutes(listResponse.getInstitutions());
                    // The same list object is cleared and refilled rather than replaced, so an
                    // adapter already bound to it shows the new rows when showInstituteSheet
                    // notifies it.
                    institutes.clear();
                    institutes.addAll(TransactionRepository.getInstance().getAllInstitutes());
                    showInstituteSheet();
                }

            }

            @Override
            public void onFailure(Call<InstituteListResponse> call, Throwable t) {
                resetActivityState();
            }
        });
    }

    /**
     * If a sheet is already visible, only its adapter is notified; otherwise a new dialog is
     * inflated, bound to the institutes list and shown.
     */
    private void showInstituteSheet() {
        if (instituteDialog != null && instituteDialog.isShowing()) {
            instituteAdapter.notifyDataSetChanged();
        } else {
            instituteDialog = new InstituteDialog(getContext());
            View bottomSheetContainer = View.inflate(getContext(), R.layout.bs_institute_bankette, null);
            instituteDialog.setContentView(bottomSheetContainer);

            ImageView imgReload = instituteDialog.findViewById(R.id.imgReload);
            imgReload.setOnClickListener(this::onRefreshInstitutesClick);

            ListView listView = instituteDialog.findViewById(R.id.instituteListView);
            if (listView != null) {
                instituteAdapter = new InstituteAdapter(getContext(), institutes);
                listView.setAdapter(instituteAdapter);
                listView.setOnItemClickListener(this::onInstituteItemSelected);
            }

            instituteDialog.show();
        }
    }

    /**
     * The current sheet is dismissed right after the fetch starts, so when the fetch succeeds
     * showInstituteSheet finds no visible dialog and builds a new one.
     */
    private void onRefreshInstitutesClick(View v) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("fill_the_institute_list", "bottom_sheet_institute_refresh", null));
        fetchInstitutes();
        instituteDialog.dismiss();
    }

    /**
     * The row id l is treated as the institute's merchant id: it becomes the selected institute
     * id, and every institute with that merchant id writes its name to the name view, so with
     * duplicates the last match is shown. Failures while logging are swallowed so the selection
     * still applies.
     */
    private void onInstituteItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("set_selected_institute_id", "transfer", String.valueOf(l)));
        } catch (Exception e) {

        }
        setSelectedInstituteId(l);
        for (Institute institute : institutes) {
            if (institute.getMerchantId() == l) {
                instituteNameView.setText(institute.getName());
            }
        }
        instituteDialog.dismiss();
    }

    /**
     * Removes every stored Institute row; called only just before the list from the server is
     * seeded.
     */
    private void clearInstitutes() {
        Institute.deleteAll(Institute.class);
    }

    /**
     * Sets the title and header, schedules the banner, reads the transfer type, then restores the
     * form from arguments in a fixed order: the stored event first, then AMOUNT and DESTINATION,
     * which overwrite the event's values, then the notes. Without a DESTINATION argument the
     * default card type is selected; loan mode is applied after that so it wins. The amount field
     * gets focus and the keyboard when the destination number area is visible.
     */
    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (SettingManager.getInstance().isHeaderVariantEnabled()) {
            titleView.setText(getString(R.string.text_title_new));
        } else {
            titleView.setText(getString(R.string.title_journey_initiator));
        }
        // The same hide_header_view flag also makes proceedTransfer use requestBanketteOwner
        // instead of the owner service.
        if (getResources().getBoolean(R.bool.hide_header_view)) {
            headerView.setVisibility(View.GONE);
            noteImage.setVisibility(View.GONE);
        }

        // banner
        if (getActivityResources().getBoolean(R.bool.has_banner)) {
            Banner banner = PreferenceStore.getBanner();
            if (null != banner) {
                if (banner.getItems().size() > 0) {
                    // Only a stored banner with at least one item is scheduled.
                    scheduleBanner(banner);
                }
            }
        }
        // end banner
        if (getArguments() != null) {
            if (getArguments().containsKey("Money_Transfer_Type")) {
                transferType = getArguments().getString("Money_Transfer_Type");
            }
        }

        initDestinationRecycler();

        boolean isDestinationFilled = false;

        if (getArguments() != null) {
            Bundle arg = getArguments();

            if (arg.containsKey("id")) {
                // The event row is looked up by primary key from the long id argument; if no row
                // matches, the form keeps its other values.
                List<Event> events = Event.find(Event.class, "ID=?", String.valueOf(arg.getLong("id")));
                if (null != events && events.size() > 0) {
                    event = events.get(0);
                    String amount = AmountFormatter.formatAmount(event.getAmount(), false);
                    amountEdit.setText(amount);
                    String destination = event.getTarget();
                    if (!TextUtils.isEmpty(destination)) {
                        fillDestination(destination);
                    }
                }
            }
            // Written after the event's amount, so an explicit AMOUNT overrides it; the long is
            // shown as its plain decimal string, e.g. 25000 becomes "25000".
            if (arg.containsKey("AMOUNT")) {
                amountEdit.setText(String.valueOf(arg.getLong("AMOUNT")));
            }

            // A blank DESTINATION is ignored and does not count as filled, so the default card
            // type below is still selected.
            if (arg.containsKey("DESTINATION") && !AmountFormatter.isBlank(arg.getString("DESTINATION"))) {
                String dest = arg.getString("DESTINATION");
                fillDestination(dest);
                // Only this argument sets the flag; a destination taken from the event's target
                // still lets the default card type be selected below.
                isDestinationFilled = true;
            }

            if (arg.containsKey("DEST_NOTE")) {
                destinationNote = arg.getString("DEST_NOTE");
            }

            if (arg.containsKey("SRC_NOTE")) {
                sourceNote = arg.getString("SRC_NOTE");
            }

        }

        noteImage.setOnClickListener(this::onNoteClick);
        goToNextButton.setOnClickListener(new ClickListenerWrapper(this::onSubmitClick));


        // Selects the stored description row for CARD_SHETAB's code; get(0) needs at least one row
        // for that code in DESTINATION_TYPE_DESCRIPTION, or it throws.
        if (!isDestinationFilled) {
            int defaultType = AccountType.CARD_SHETAB.getCode();
            List<DestinationTypeDescription> descriptions = DestinationTypeDescription.findWithQuery(DestinationTypeDescription.class,
                    "SELECT * FROM `DESTINATION_TYPE_DESCRIPTION`" +
                            " WHERE `DESTINATION_TYPE`=" + defaultType);

            selectDestinationType(descriptions.get(0));
        }
        // Applied after the default type, so loan mode ends with LOAN_NUMBER whatever was selected
        // above.
        if (null != transferType) {
            if (transferType.equals(MoneyTransferType.LOAN.name())) {
                applyAccountType(AccountType.LOAN_NUMBER, true);
            }
        }
        if (destinationNumberContainer.getVisibility() == View.VISIBLE)
            focusAmountWithKeyboard();
    }

    private void onNoteClick(@NonNull View v) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("add_note", "add_note", null));
        showNoteDialog();
    }

    private void onSubmitClick(@NonNull View v) {
        submitTransfer();
    }


    /**
     * Opens the note dialog with the current notes. The destination-note flag is false for card
     * destinations; for IBAN when has_shetab_free_transfer is set, forceSourceNote is passed as
     * true, matching proceedTransfer, which keeps reopening this dialog until a source note
     * exists.
     */
    public void showNoteDialog() {
        NoteSaveListener listener = this::onNoteSaved;

        // Card destinations get no destination note.
        boolean descriptionToSource = getAccountType() == AccountType.CARD || getAccountType() == AccountType.CARD_SHETAB;

        boolean selectedAccountTypeIsIBan = getAccountType() == AccountType.IBAN;
        boolean forceSourceNote = getResources().getBoolean(R.bool.has_shetab_free_transfer) && selectedAccountTypeIsIBan;

        noteDialog = new NoteDialog(getActivity(), R.layout.activity_transfer_note, true, !descriptionToSource, listener, forceSourceNote);
        noteDialog.setNotes(sourceNote, destinationNote);
        noteDialog.show();
    }

    /**
     * Saving notes immediately resubmits, so validation and the whole transfer flow run again with
     * the new notes.
     */
    private void onNoteSaved(String source, String dest) {
        noteDialog.dismiss();
        setNotes(source, dest);
        submitTransfer();
    }

    /**
     * The account type comes from the destination string itself through
     * AccountType.getAccountType, not from the current selection.
     */
    private void fillDestination(String destination) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("fill_destination_from_args", "transfer", null));
        fillDestinationNumber(destination, AccountType.getAccountType(destination), true);
    }

    private void setNotes(String source, String destination) {
        sourceNote = source;
        destinationNote = destination;
    }

    /**
     * First logs an add-to-cart analytics event; any exception there is swallowed so submission
     * goes on. Then it validates the amount and destination and shows the stored error message as
     * a warning on failure. Loan mode goes to payLoan, every other case to proceedTransfer.
     */
    public void submitTransfer() {
        try {
            // Parses the raw field text; text that Double.valueOf rejects, such as an empty field,
            // throws here and only skips the analytics event.
            Double amount = Double.valueOf(amountEdit.getText().toString());

            CustomEvent.EcommerceAddToCardEvent event = new CustomEvent.EcommerceAddToCardEvent(null,
                    (getAccountType() != null ? getAccountType() : AccountType.UNKNOWN).name(),
                    getBankFormattedNumber(),
                    1L,
                    amount,
                    amount,
                    "USD",
                    null,
                    DateUtil.getCurrentDate(), 1);

            logEvent(event);
        } catch (Exception e) {

        }

        // validateAmount stores the reason in errorMessage before returning false, so
        // getErrorMessage below reports this attempt's problem.
        if (!validateAmount()) {
            SnackUtil.show(getContext(), contentView, 0,
                    SnackType.WARNING, getErrorMessage());
            return;
        }

        if (null != transferType) {
            if (transferType.equals(MoneyTransferType.LOAN.name())) {
                // pardakht vam
                payLoan();
            } else {
                proceedTransfer();
            }
        } else {
            proceedTransfer();
        }
    }

    /**
     * Chooses how to get the payee name, in this order: reopen the note dialog for an IBAN without
     * a source note when has_shetab_free_transfer is set; use a cached owner; when offline, send
     * an owner request by SMS if SMS operations are enabled; when online, use requestBanketteOwner
     * if hide_header_view is set, otherwise the owner service, or go straight to payInstitute for
     * institutional destinations.
     */
    private void proceedTransfer() {
        boolean needToShowNoteDialog = false;
        if (getResources().getBoolean(R.bool.has_shetab_free_transfer)) {
            boolean selectedAccountTypeIsIBan = getAccountType() == AccountType.IBAN;
            if (selectedAccountTypeIsIBan) {
                needToShowNoteDialog = TextUtils.isEmpty(sourceNote);
            }
        }
        if (needToShowNoteDialog) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("add_note", AccountType.IBAN.name(), null));
            showNoteDialog();
            return;
        }

        // getCachedOwner returns an empty string when there is no row and may return null for a
        // stored null owner; both, and a name that is blank after trimming, fall through to a
        // fresh lookup.
        String owner = getCachedOwner(getDestinationNumber());
        if (null != owner) {
            owner = owner.trim();
            if (!owner.equals("")) {
                startPayment(owner, "owner_exists");
                return;
            }
        }

        // Connectivity is checked only after the cache, so a cached owner lets the payment start
        // even when offline.
        if (!NetworkUtils.isConnected()) {
            if (getResources().getBoolean(R.bool.sms_operation_enable)) {
                // disconnected
                // sent by sms
                PreferenceStore2.putBoolean("WAITING_FOR_OWNER", true);
                // If SMS was recorded as the connection earlier, the request is sent at once;
                // otherwise a dialog asks first and only its confirm handler continues to
                // sendViaSms.
                if (SettingManager.getInstance().isSmsConnection()) {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("send_with_sms", "is_sms_connection_status", null));
                    sendViaSms();
                } else {
                    logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("show_connection_choose_dialog", "sms_transaction_enable", null));
                    showDefaultConfirmDialog(getString(R.string.internet_connection_title),
                            getString(R.string.swr_remember_sms_connection),
                            null,
                            new ClickListenerWrapper(this::onSmsDialogConfirm),
                            null);
                }
            } else {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("show_connection_choose_dialog", "sms_transaction_disable", null));
                // With SMS operations disabled the same dialog is shown with no handlers passed,
                // so nothing in this class carries the transfer on from it.
                showDefaultConfirmDialog(getString(R.string.internet_connection_title),
                        getString(R.string.swr_remember_sms_connection),
                        null,
                        null,
                        null);
            }
        } else {
            // connected
            if (getResources().getBoolean(R.bool.hide_header_view)) {
                requestBanketteOwner();
            } else {
                AccountType accountType = getAccountType();
                // The owner service receives CARD_SHETAB as CARD and every other type by its own
                // name, along with the source PAN from AccountManager; the SMS request and the
                // cache use the same mapping.
                AccountType queryAccountType = accountType == AccountType.CARD_SHETAB ? AccountType.CARD : accountType;
                OwnerRequest request = OwnerRequest.newBuilder()
                        .number(getDestinationNumber())
                        .type(queryAccountType.name())
                        .pan(AccountManager.getInstance().getPan())
                        .build();
                // The call is built for every type but enqueued only for non-institutional
                // destinations; institutional transfers skip the owner lookup and use the picked
                // institute's name in payInstitute.
                Call<OwnerResponse> call = ApiClient.getInstance().create(OwnerService.class).getOwner(request);
                if (getAccountType() != AccountType.INS_TRANSFER) {
                    startProgress();
                    call.enqueue(new ApiCallback3<OwnerResponse>(getBaseActivity(), "get_owner") {
                        @Override
                        public void onResponse(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                            // Any body triggers caching and startPayment, even with a null name,
                            // in which case startPayment shows the error snack; a missing body
                            // resets progress and shows a general error.
                            if (null != response.body()) {
                                // Caches the name under the destination number so a later transfer
                                // to the same number skips the network; getCachedOwner matches on
                                // number only.
                                cacheOwner(response.body(), getDestinationNumber(), getAccountType());
                                String owner = response.body().getName();
                                if (null != owner) {
                                    owner = owner.trim();
                                }
                                // Progress started before the call is reset inside startPayment,
                                // on both its error and success paths.
                                startPayment(owner, "on_response");
                            } else {
                                resetActivityState();
                                SnackUtil.show(getContext(), contentView, 0, SnackType.ERROR, getString(R.string.error_general_error));
                            }
                        }
                    });
                } else {
                    payInstitute();
                }
            }
        }
    }

    private void onSmsDialogConfirm(View view) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("send_with_sms", "show_connection_choose_dialog", null));
        sendViaSms();
    }

    /**
     * Converts dashes in the loan number to dots, e.g. "12-345-6" becomes "12.345.6", and hands it
     * with the parsed amount to PayLoanFragment. On success the result is submitted under the
     * PEOPLE_ID argument when present, otherwise the inherited people id.
     */
    private void payLoan() {
        String loanId = getDestinationNumber().replace("-", ".");
        PayLoanFragment.PaymentCallback paymentCallback = new PayLoanFragment.PaymentCallback() {

            @Override
            public void onPaymentSuccess(PaymentResult paymentResult) {
                paymentResult.submit(
                        getArguments().containsKey("PEOPLE_ID") ? getArguments()
                                .getLong("PEOPLE_ID") : getPeopleId(),
                        getDestinationNumber());
            }

            @Override
            public void onFail() {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomError("get_owner", CustomEvent.ErrorType.ERROR.name(), null, null));
            }
        };

        PayLoanFragment.startLoanPayment(loanId, AmountFormatter.parseAmount(amountEdit.getText().toString()),
                this, paymentCallback);
    }


    /**
     * Called by the base class when the destination number is complete; focus moves on to the
     * amount field without explicitly opening the keyboard.
     */
    @Override
    protected void onDestinationNumberReady() {
        amountEdit.requestFocus();
    }

    /**
     * The keyboard is requested only when the amount field actually took focus.
     */
    private void focusAmountWithKeyboard() {
        if (amountEdit.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Sends the owner lookup as an SMS: records SMS as the connection status, shows a cancellable
     * wait dialog, stores the parsed amount in preferences under AMOUNT, then asks SmsManager to
     * send the request text. After the send completes a second wait dialog is shown; every failure
     * callback logs, shows a snack only while the fragment is still added, and writes to Logger.
     */
    private void sendViaSms() {
        // proceedTransfer reads this through isSmsConnection, so later offline transfers send
        // directly without the choice dialog.
        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS);
        String waitMessage = MBankApplication.appContext.getString(R.string.pcd_label);
        String identity = MBankApplication.appContext.getString(R.string.route_money_transfer);
        startPaymentRequest(waitMessage, identity, MBankApplication.appContext.getString(R.string.cancel), 10L, new CancelCallback() {
            @Override
            public void onCanceled() {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_canceled", null));
                PreferenceStore2.putBoolean("WAITING_FOR_OWNER", false);
            }
        });
        PreferenceStore2.putLong("AMOUNT", AmountFormatter.parseAmount(amountEdit.getText().toString()));
        SmsManager.getInstance().sendSms(new SmsRequest() {
            @Override
            public String getSmsRequest() {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomEvent("get_sms_request", "transfer", null));
                AccountType queryAccountType = getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType();
                // Request text is the OWNER operation value, the destination number, the account
                // type name with CARD_SHETAB sent as CARD, and a fixed last field, joined by
                // BaseRequest.smsSeparator; a deposit destination gives value, separator, number,
                // separator, DEPOSIT, separator, fixed field.
                return SmsOperation.OWNER.getValue() + BaseRequest.smsSeparator + getDestinationNumber() + BaseRequest.smsSeparator + queryAccountType.name() + BaseRequest.smsSeparator + "66660";
            }

            @Override
            public void savePendingTransactionIntoDatabase(String destination, long id) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomEvent("save_pending_transaction_into_database", "transfer", null));
            }
        }, 2 * 1000, new SmsCallback() {
            @Override
            public void onSmsSendComplete(int id, int resultCode) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomEvent("on_sms_send_complete", "transfer", null));
                Logger.info("onSmsSendComplete", String.valueOf(id));
                startPaymentRequest(MBankApplication.appContext.getString(R.string.text_pay_erson),
                        MBankApplication.appContext.getString(R.string.route_money_transfer),
                        MBankApplication.appContext.getString(R.string.cancel),
                        10L,
                        new CancelCallback() {
                            @Override
                            public void onCanceled() {
                                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_canceled", null));
                                PreferenceStore2.putBoolean("WAITING_FOR_OWNER", false);
                            }
                        });
            }

            @Override
            public void onSmsPermissionNotGranted(int id) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_sms_permission_not_granted", null));
                // SMS callbacks can arrive after the fragment is detached, when getActivity and
                // getResources are not usable, so the snack is shown only while it is added.
                if (isAdded())
                    SnackUtil.show(getActivity(), contentView, 0, SnackType.NORMAL, getResources().getString(R.string.permission_sms_error_msg));
                Logger.error("onSmsPermissionNotGranted", String.valueOf(id));
            }

            @Override
            public void onSmsEncryptionFailed(int id) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_sms_encryption_failed", null));
                if (isAdded())
                    SnackUtil.show(getActivity(), contentView, 3);
                Logger.error("onSmsEncryptionFailed", String.valueOf(id));
            }

            @Override
            public void onSmsSizeOverload(int id) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_sms_size_overload", null));
                if (isAdded())
                    SnackUtil.showSizeOverload(getActivity(), contentView);
                Logger.error("onSmsSizeOverload", String.valueOf(id));
            }

            @Override
            public void onSmsNotSend(int id, int resultCode) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_sms_not_send", null));
                if (isAdded())
                    SnackUtil.show(getActivity(), contentView, resultCode);
                Logger.error("onSmsNotSend", String.valueOf(id));
            }

            @Override
            public void onSmsOperationNotSupported(int id, String message) {
                logEvent(CustomEvent.EventLoggingLevel.LOW, new CustomEvent.CustomError("send_with_sms", CustomEvent.ErrorType.FAIL.name(), "on_sms_operation_not_supported", null));
                Logger.error("onSmsOperationNotSupported", String.valueOf(id));
                if (isAdded()) {
                    SnackUtil.show(MBankApplication.appContext, contentView, 0,
                            SnackType.ERROR, message);
                }
            }
        });
    }

    /**
     * Returns the owner of the first Cache row whose number equals the argument, or an empty
     * string when none exists; the account type stored with the row is not part of the match.
     */
    private String getCachedOwner(String cardNumber) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("get_owner_if_exists", "transfer", null));
        List<Cache> list = Cache.find(Cache.class, "`number`=?", cardNumber);
        return (list == null || list.size() == 0) ? "" : list.get(0).getOwner();
    }

    /**
     * Builds and hands off a payment to an institutional destination without any owner lookup: the
     * payee name is the institute name shown in the picker, and the extras add the selected
     * institute id and institute=true. Its callback enqueues the transfer call, takes reference
     * and balance from whichever response type arrives, marks the event done and opens the
     * receipt. Unlike performPayment it has no same-account check, no Rx handler and no
     * AccountCard update.
     */
    private void payInstitute() {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("payment_engine", "institute", null));
        HashMap<String, String> extras = new HashMap<>();
        long peopleId = getPeopleId();
        String description;
        String bankName = getBankFormattedNumber();
        // Trimmed name from the picker row; empty if no institute has been picked yet.
        String owner = instituteNameView.getText().toString().trim();
        extras.put("bank_name", bankName);
        extras.put("target_name", owner);
        extras.put("target_num", getDestinationNumber());
        // Stored as a decimal string, e.g. merchant id 42 becomes "42"; extras values are all
        // strings, which showErrorFragment relies on when it casts ref_num.
        extras.put("selectedInstituteId", String.valueOf(getSelectedInstituteId()));
        extras.put("target_type", getAccountType().name());
        extras.put("target_type_destination_transfer", AmountFormatter.describeType(getAccountType()));
        extras.put("institute", String.valueOf(true));
        extras.put("people_id", String.valueOf(peopleId));
        extras.put("ref_num", AppUtils.getReferenceNumber(getContext()));
        extras.put("description", destinationNote);
        extras.put("source_desc", sourceNote);
        extras.put("date", String.valueOf(DateUtil.getCurrentTimestamp()));
        // Description is the formatted bank number alone, or followed by " :: " and the event
        // title when the screen came from an event, e.g. bank "B" and title "Rent" give "B ::
        // Rent".
        if (event != null) {
            description = bankName + " :: " + event.getTitle();
        } else {
            description = bankName;
        }

        final PaymentRequest payment;
        // Parse failure is swallowed; amountValue then keeps its previous value for the analytics
        // events below.
        try {
            amountValue = Double.valueOf(amountEdit.getText().toString());
        } catch (Exception e) {

        }
        // The amount passed to the payment comes from parseAmount, separate from amountValue. The
        // avatar uses the stored contact's image when peopleId is positive, else the placeholder;
        // the title is the owner plus " - " and the event title when it is non-empty, e.g. "A" and
        // "Rent" give "A - Rent".
        payment = new PaymentRequest(this, AmountFormatter.parseAmount(amountEdit.getText().toString()), owner, description,
                extras, peopleId > 0 ?
                new OperatorParams(R.drawable.im_placeholder_personreg, People.findById(People.class, peopleId).getImage())
                : new OperatorParams(R.drawable.im_placeholder_personreg), owner + (event != null && !TextUtils.isEmpty(event.getTitle()) ? " - " + event.getTitle() : ""));

        payment.setCallback(new PaymentCallback() {
            @Override
            public <T> void onPaymentStarted(Call<T> call, final long transactionId) {
                startProgress();
                call.enqueue(new ApiCallback2<T>(((MainActivity) getActivity()), payment) {
                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        // The event is marked done as soon as a response arrives, before the
                        // body's type is inspected.
                        markTransactionDone(transactionId);

                        // Each response type names its reference and balance differently: ACH uses
                        // its reference id, RTGS its numeric id, card transfers the switch RPN
                        // with the ledger balance, normal transfers the serial number,
                        // institutional ones the reference number with the source deposit balance.
                        // Any other body sets neither, yet the payment is still completed below.
                        if (response.body() instanceof AchNormalTransferResponse) {
                            AchNormalTransferResponse achNormalTransferResponse = (AchNormalTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, achNormalTransferResponse.getReferenceId(), null, null, null, null, 1));
                            } catch (Exception e) {

                            }
                            payment.setReferenceId(achNormalTransferResponse.getReferenceId());
                            payment.setBalance(achNormalTransferResponse.getBalance());
                        } else if (response.body() instanceof RtgsTransferResponse) {
                            RtgsTransferResponse rtgsTransferResponse = (RtgsTransferResponse) response.body();

                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, String.valueOf(rtgsTransferResponse.getId()), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(String.valueOf(rtgsTransferResponse.getId()));
                            payment.setBalance(rtgsTransferResponse.getBalance());
                        } else if (response.body() instanceof CardTransferResponse) {
                            CardTransferResponse cardTransferResponse = (CardTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, String.valueOf(cardTransferResponse.getSwitchResponseRpn()), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(String.valueOf(cardTransferResponse.getSwitchResponseRpn()));
                            payment.setBalance(cardTransferResponse.getLedgerBalance());
                        } else if (response.body() instanceof NormalTransferResponse) {
                            NormalTransferResponse normalTransferResponse = (NormalTransferResponse) response.body();

                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, normalTransferResponse.getSerialNumber(), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(normalTransferResponse.getSerialNumber());
                            payment.setBalance(normalTransferResponse.getBalance());
                        } else if (response.body() instanceof InstitutionalTransferResponse) {
                            InstitutionalTransferResponse institutionalTransferResponse = (InstitutionalTransferResponse) response.body();

                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, institutionalTransferResponse.getReferenceNumber(), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(institutionalTransferResponse.getReferenceNumber());
                            payment.setBalance(institutionalTransferResponse.getSourceDepositBalance());
                        }


                        // The receipt is opened by the local transaction id after done() has been
                        // called on the payment.
                        payment.done();
                        ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(transactionId);

                        pushFragment(receiptFragment);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        markTransactionFailed();
                    }
                });
            }
        });


        // The confirmation screen gets the payment; arguments are saved first so this form can
        // refill from them when shown again.
        PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
        fragment.setTransaction(payment);
        saveArgumentsState();
        resetActivityState();
        pushFragment(fragment);
    }


    /**
     * Entry point once a payee name is known, from the cache, the owner service or the
     * RequestHandler lookup; reason only labels the analytics event. A null or empty name resets
     * progress and shows an error. Otherwise it builds the PaymentRequest as payInstitute does
     * without the institute extras, attaches callbacks through performPayment and pushes the
     * confirmation screen.
     */
    public void startPayment(String destination, String reason) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("payment_engine", reason, null));
        if(destination == null || destination.equals("")){
            resetActivityState();
            SnackUtil.show(getContext(), contentView, 0, SnackType.ERROR, getString(R.string.error_voting_bill_id));
            return;
        }

        long peopleId = getPeopleId();
        String description;
        String bankName = getBankFormattedNumber();
        String owner = destination;
        HashMap<String, String> extras = new HashMap<>();
        extras.put("bank_name", bankName);
        extras.put("target_name", owner);
        extras.put("target_num", getDestinationNumber());
        extras.put("target_type", getAccountType().name());
        extras.put("target_type_destination_transfer", AmountFormatter.describeType(getAccountType()));
        extras.put("people_id", String.valueOf(peopleId));
        extras.put("ref_num", AppUtils.getReferenceNumber(getContext()));
        extras.put("description", destinationNote);
        extras.put("source_desc", sourceNote);
        extras.put("date", String.valueOf(DateUtil.getCurrentTimestamp()));
        if (event != null) {
            description = bankName + " :: " + event.getTitle();
        } else {
            description = bankName;
        }

        final PaymentRequest payment;
        try {
            amountValue = Double.valueOf(amountEdit.getText().toString());

        } catch (Exception e) {

        }
        payment = new PaymentRequest(this, AmountFormatter.parseAmount(amountEdit.getText().toString()),
                owner, description,
                extras, peopleId > 0 ?
                new OperatorParams(R.drawable.im_placeholder_personreg, People.findById(People.class, peopleId).getImage())
                : new OperatorParams(R.drawable.im_placeholder_personreg), owner + (event != null && !TextUtils.isEmpty(event.getTitle()) ? " - " + event.getTitle() : ""));

        // Callbacks are attached before the payment reaches the confirmation screen.
        performPayment(payment);

        PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
        fragment.setTransaction(payment);
        resetActivityState();
        // Here progress is reset before arguments are saved; the order has no effect on the saved
        // values.
        saveArgumentsState();
        pushFragment(fragment);
    }

    /**
     * Attaches two handlers to the payment: a PaymentCallback for Retrofit calls, which first
     * refuses a transfer to the source itself and then enqueues the call, and the
     * ObservableHandler from createRequestCallback for Rx requests.
     */
    private void performPayment(PaymentRequest payment) {
        payment.setCallback(new PaymentCallback() {
            @Override
            public <T> void onPaymentStarted(Call<T> call, final long transactionId) {
                // For a deposit source the deposit number, and for a card source the PAN, is
                // compared with the destination number. On a match the error is shown on the view
                // of the last fragment in the activity's fragment list, the payment is deleted and
                // no call is made.
                if (payment.getSourceType() == AccountType.DEPOSIT && payment.getAccountCard().getDepositNumber().equals(getDestinationNumber())) {
                    SnackUtil.show(MBankApplication.appContext,
                            getActivity().getSupportFragmentManager().getFragments().get(getActivity().getSupportFragmentManager().getFragments().size() - 1).getView(),
                            0,
                            SnackType.ERROR,
                            getResources().getString(R.string.error_same_accounts));
                    payment.delete();
                    resetActivityState();
                    return;
                }
                if (payment.getSourceType() == AccountType.CARD || payment.getSourceType() == AccountType.CARD_SHETAB) {
                    if ((payment.getAccountCard().getPan()).equals(getDestinationNumber())) {
                        SnackUtil.show(MBankApplication.appContext,
                                getActivity().getSupportFragmentManager().getFragments().get(getActivity().getSupportFragmentManager().getFragments().size() - 1).getView(),
                                0,
                                SnackType.ERROR,
                                getResources().getString(R.string.error_same_accounts));
                        payment.delete();
                        resetActivityState();
                        return;
                    }
                }
                startProgress();
                call.enqueue(new ApiCallback2<T>((MainActivity) getActivity(), payment, ServiceType.MBANK) {
                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        // As in payInstitute, the event is marked done as soon as any response
                        // arrives.
                        markTransactionDone(transactionId);

                        if (response.body() instanceof AchNormalTransferResponse) {
                            AchNormalTransferResponse achNormalTransferResponse = (AchNormalTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, achNormalTransferResponse.getReferenceId(), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(achNormalTransferResponse.getReferenceId());
                            // A non-null balance also updates the source AccountCard: its last
                            // balance is replaced, a nonzero blocked amount becomes -1 while zero
                            // stays zero (e.g. 5000 becomes -1), and the card is saved. A null
                            // balance leaves both the payment and the card untouched.
                            Long balance = achNormalTransferResponse.getBalance();
                            if (null != balance) {
                                payment.setBalance(balance);
                                AccountCard accountCard = payment.getAccountCard();
                                accountCard.setLastBalance(balance);
                                accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1 : 0);
                                accountCard.save();
                            }
                        } else if (response.body() instanceof RtgsTransferResponse) {
                            RtgsTransferResponse rtgsTransferResponse = (RtgsTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, String.valueOf(rtgsTransferResponse.getId()), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(String.valueOf(rtgsTransferResponse.getId()));
                            Long balance = rtgsTransferResponse.getBalance();
                            if (null != balance) {
                                payment.setBalance(balance);
                                AccountCard accountCard = payment.getAccountCard();
                                accountCard.setLastBalance(balance);
                                accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1 : 0);
                                accountCard.save();
                            }
                        } else if (response.body() instanceof CardTransferResponse) {
                            CardTransferResponse cardTransferResponse = (CardTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, String.valueOf(cardTransferResponse.getSwitchResponseRpn()), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(String.valueOf(cardTransferResponse.getSwitchResponseRpn()));
                            Long balance = cardTransferResponse.getLedgerBalance();
                            if (null != balance) {
                                payment.setBalance(balance);
                                AccountCard accountCard = payment.getAccountCard();
                                accountCard.setLastBalance(balance);
                                accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1 : 0);
                                accountCard.save();
                            }
                        } else if (response.body() instanceof NormalTransferResponse) {
                            NormalTransferResponse normalTransferResponse = (NormalTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, normalTransferResponse.getSerialNumber(), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(normalTransferResponse.getSerialNumber());
                            Long balance = normalTransferResponse.getBalance();
                            if (null != balance) {
                                payment.setBalance(balance);
                                AccountCard accountCard = payment.getAccountCard();
                                accountCard.setLastBalance(balance);
                                accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1 : 0);
                                accountCard.save();
                            }
                        } else if (response.body() instanceof InstitutionalTransferResponse) {
                            InstitutionalTransferResponse institutionalTransferResponse = (InstitutionalTransferResponse) response.body();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, institutionalTransferResponse.getReferenceNumber(), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            payment.setReferenceId(institutionalTransferResponse.getReferenceNumber());
                            // Institutional responses set the payment balance but leave the stored
                            // AccountCard as it was.
                            payment.setBalance(institutionalTransferResponse.getSourceDepositBalance());
                        }
                        // A multi-signature source account is not completed here: the local
                        // payment is deleted and a cartable result screen with its message is
                        // pushed instead of a receipt.
                        if (!payment.getAccountCard().isMultiSignature()) {
                            payment.done();
                            ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(transactionId);
                            pushFragment(receiptFragment);
                        } else {
                            payment.delete();


                            try {
                                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, String.valueOf(transactionId), null, null, null, null, 1));

                            } catch (Exception e) {

                            }
                            CartableResultFragment fragment = new CartableResultFragment();
                            fragment.setMessage(getString(R.string.text_cartable_transfer));
                            pushFragmentWithFlag(fragment, true);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Log.d("MYTAG", "onFail: test");
                        markTransactionFailed();
                    }
                });
            }
        }, createRequestCallback(payment));
    }


    /**
     * Handles Rx requests: subscribes on the io scheduler, delivers on the main thread and
     * registers the subscription with RxDisposer. Success with a Bamboo.Result carrying data
     * records the payment reference, updates the source card balance as the Retrofit path does,
     * completes the payment and opens the receipt. Error marks the event failed, then acts on the
     * status and the failure code.
     */
    @NonNull
    private ObservableHandler createRequestCallback(final PaymentRequest payment) {
        return new ObservableHandler() {
            @Override
            public <T> void onRequest(@NotNull final RxObservable<T> observable, final long transactionId) {

                RxDisposer.add(observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BambooSubscriber<T>(getContext(), new PaymentErrorHandler(payment, MoneyTransferFragment.this)) {
                            @Override
                            public void onSuccess(T t) {
                                // Progress is reset and the event marked done on every success,
                                // before the result's type or data is checked.
                                resetActivityState();
                                markTransactionDone(transactionId);

                                if (t instanceof Bamboo.Result) {
                                    // getData is cast to Bamboo.Data; a result with null data
                                    // marks the event done but completes no payment and shows no
                                    // receipt.
                                    Bamboo.Data data = (Bamboo.Data) ((Bamboo.Result) t).getData();
                                    if (null != data) {


                                        try {
                                            logEvent(new CustomEvent.EcommercePurchaseEvent("USD", amountValue, data.getPaymentRef(), null, null, null, null, 1));

                                        } catch (Exception e) {

                                        }

                                        payment.setReferenceId(data.getPaymentRef());
                                        // Only the source card's stored balance is updated on this
                                        // path; payment.setBalance is not called.
                                        if (null != data.getBalance()) {
                                            AccountCard accountCard = payment.getAccountCard();
                                            accountCard.setLastBalance(data.getBalance());
                                            accountCard.setLastBlockedAmount(accountCard.getLastBlockedAmount() != 0 ? -1 : 0);
                                            accountCard.save();
                                        }
                                        payment.done();
                                        ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(transactionId);
                                        pushFragment(receiptFragment);
                                    }
                                }
                            }

                            @Override
                            public void onError(T t) {
                                resetActivityState();
                                markTransactionFailed();
                                if (t instanceof Bamboo.Result) {
                                    Bamboo.Result result = (Bamboo.Result) t;

                                    Bamboo.Failure failure = result.getFailure();

                                    // Status and failure are handled independently and both may
                                    // run: a FAIL status deletes the payment, and a failure is
                                    // logged and routed by its code while an activity is attached.
                                    Byte statusCode = result.getStatus();
                                    if (null != statusCode) {
                                        handleBambooStatus(statusCode, payment);
                                    }

                                    // handleBambooError's snacks use
                                    // getActivity().getCurrentFocus(), so routing waits for an
                                    // attached activity.
                                    if (failure != null && getActivity() != null) {
                                        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomError("bamboo", CustomEvent.ErrorType.FAIL.name(), failure.getDisplayMessage(), failure.getCode()));
                                        handleBambooError(failure, payment);
                                    }
                                }
                            }
                        }));
            }
        };
    }


    /**
     * Deletes the local payment only when the status byte equals BambooStatus.FAIL's code; other
     * statuses keep it.
     */
    private void handleBambooStatus(@NotNull Byte statusCode, PaymentRequest payment) {
        if (statusCode.byteValue() == BambooStatus.FAIL.getCode()) {
            payment.delete();
        }
    }

    /**
     * Shows the failure text on the focused view, removes all stored passwords through
     * AuthenticationManager and deletes the payment.
     */
    private void showErrorSnack(@NotNull Bamboo.Failure failure, PaymentRequest payment) {
        SnackUtil.show(getContext(), getActivity().getCurrentFocus(),
                0, SnackType.ERROR, failure.getDisplayMessage());
        AuthenticationManager.getInstance().removeAllPasswords();
        payment.delete();
    }

    /**
     * Runs the same three steps as showErrorSnack; used for failure code 11.
     */
    private void showErrorSnackAndReset(@NotNull Bamboo.Failure failure, PaymentRequest payment) {
        SnackUtil.show(getContext(), getActivity().getCurrentFocus(),
                0, SnackType.ERROR, failure.getDisplayMessage());
        AuthenticationManager.getInstance().removeAllPasswords();
        payment.delete();
    }

    private void handleBambooError(@NotNull Bamboo.Failure failure, PaymentRequest payment) {
        // codes 11, 4 and 3 show a snack, others open the error screen
        try {
            // The code is parsed again before each comparison; a null or non-numeric code throws
            // on the first parse and lands in the catch below.
            int i = Integer.parseInt(failure.getCode());
            if (i == 11) {
                showErrorSnackAndReset(failure, payment);
                return;
            }

            if (Integer.parseInt(failure.getCode()) == 4) {
                showErrorSnack(failure, payment);
                return;
            }
            if (Integer.parseInt(failure.getCode()) == 3) {
                showErrorSnack(failure, payment);
                return;
            }
            // Any other numeric code opens the error screen with that code, e.g. "17" gives 17,
            // and then clears stored passwords.
            showErrorFragment(Integer.parseInt(failure.getCode()), failure.getDisplayMessage(), payment);
            AuthenticationManager.getInstance().removeAllPasswords();

        } catch (Exception e) {
            // Also reached when a snack or the error screen itself throws; this path shows the
            // general error text with code 9999 and leaves stored passwords and the payment as
            // they are.
            showErrorFragment(Integer.valueOf("9999"), getString(R.string.error_general_error), payment);
        }
    }

    /**
     * Builds an ErrorFragment whose arguments carry the api type "bamboo", the code and the
     * message, sets its image from the payment's operator params (address first, then resource id,
     * then the placeholder), and copies the amount and the ref_num extra as tracker id.
     */
    private void showErrorFragment(int errorCode, String errorMessage, PaymentRequest payment) {
        ErrorFragment fragment = new ErrorFragment();

        Bundle b = new Bundle();
        b.putString("error_api_type", "bamboo");
        b.putInt("error_code", errorCode);
        b.putString("error_msg", errorMessage);
        fragment.setArguments(b);

        if (payment.getOperatorParams().hasAddress())
            fragment.setDataWithImageUrl(payment.getTitle(), payment.getSubtitle(), payment.getOperatorParams().getAddress());
        else if (payment.getOperatorParams().hasResId())
            fragment.setDataWithImageResource(payment.getTitle(), payment.getSubtitle(), payment.getOperatorParams().getResId());
        else
            fragment.setDataWithImageResource(payment.getTitle(), payment.getSubtitle(), R.drawable.im_placeholder_personreg);

        fragment.setAmount(payment.getAmount());
        fragment.setTrackerId((String) payment.getExtras().get("ref_num"));
        pushFragment(fragment);
    }

    /**
     * Only acts when the screen came from an event: logs a purchase event with the event's amount,
     * sets the status to DONE with the transaction id, and saves it through TransactionRepository;
     * any exception in logging is swallowed.
     */
    private void markTransactionDone(long transactionId) {
        if (null != event) {
            try {
                logEvent(new CustomEvent.EcommercePurchaseEvent("USD", Double.valueOf(event.getAmount()), String.valueOf(event.getRegularEventId()), null, null, null, null, 1));

            } catch (Exception e) {

            }
            event.setTransactionStatus(TransactionStatus.DONE);
            event.setTransactionId(transactionId);
            TransactionRepository.getInstance().saveEvent(event);
        }
    }

    /**
     * Sets GENERAL_ERROR on the event and saves it; no transaction id is recorded, and nothing
     * happens without an event.
     */
    private void markTransactionFailed() {
        if (null != event) {
            event.setTransactionStatus(TransactionStatus.GENERAL_ERROR);
            TransactionRepository.getInstance().saveEvent(event);
        }
    }

    /**
     * Stores the amount, destination, notes and event id in the arguments
     * so the form is filled again when this screen is shown later.
     */
    private void saveArgumentsState() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Clearing drops every earlier key, including Money_Transfer_Type and PEOPLE_ID, so only
        // the keys written below remain for the next onViewCreated.
        arguments.clear();
        // Saved as a long, matching the getLong read of AMOUNT in onViewCreated.
        arguments.putLong("AMOUNT", AmountFormatter.parseAmount(amountEdit.getText().toString()));
        arguments.putString("DESTINATION", getDestinationNumber());
        if (!TextUtils.isEmpty(destinationNote)) {
            arguments.putString("DEST_NOTE", destinationNote);
        }
        if (!TextUtils.isEmpty(sourceNote)) {
            arguments.putString("SRC_NOTE", sourceNote);
        }
        // Saved under id so onViewCreated reloads the same event row and its target.
        if (event != null) {
            arguments.putLong("id", event.getId());
        }
    }

    /**
     * Saves a Cache row mapping the destination number to the name returned by the service,
     * untrimmed, with CARD_SHETAB stored as CARD.
     */
    private void cacheOwner(@NotNull OwnerResponse response, @NotNull String destinationNumber, @NotNull AccountType accountType) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("add_to_cache", "transfer", null));
        Cache cachedOwner = Cache.newBuilder().number(destinationNumber)
                .owner(response.getName())
                .type(accountType == AccountType.CARD_SHETAB ? AccountType.CARD.name() : accountType.name()).build();
        cachedOwner.save();
    }

    /**
     * Returns the message set by the most recent failed validateAmount call, or what the base
     * class left in errorMessage.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Empty text fails and refocuses the amount field; text that parses to zero after removing
     * commas and trimming fails, e.g. "0,000"; any other amount, e.g. "1,250" read as 1250, passes
     * to the inherited destination check. Text Long.parseLong rejects throws NumberFormatException
     * out of this method.
     */
    boolean validateAmount() {
        if (amountEdit.getText().toString().equals("")) {
            errorMessage = getResources().getString(R.string.error_amount_not_correct);
            focusAmountWithKeyboard();
            return false;
        }
        if (Long.parseLong(amountEdit.getText().toString().replace(",", "").trim()) == 0) {
            errorMessage = getResources().getString(R.string.error_amount_not_correct);
            return false;
        }
        return super.validateDestination();
    }

    public long getSelectedInstituteId() {
        return selectedInstituteId;
    }

    public void setSelectedInstituteId(long selectedInstituteId) {
        this.selectedInstituteId = selectedInstituteId;
    }

    /**
     * Hides every destination container and the loan label, shows the institute transfer view,
     * then reveals and configures only the chosen type. The keyboard moves to the new input only
     * when the change came from the drop-down, the destination number area is visible and an
     * amount has been typed.
     */
    @Override
    protected void onDestinationTypeChanged(int type, boolean fromDropDown) {
        // A CARD code is treated as CARD_SHETAB, so both show the same card input.
        AccountType accountType = AccountType.getAccountType(type);
        if (accountType == AccountType.CARD) {
            accountType = AccountType.CARD_SHETAB;
        }
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("show_proper_destination_type", "transfer", accountType.name()));
        cardContainer.setVisibility(View.GONE);
        accountContainer.setVisibility(View.GONE);
        shebaContainer.setVisibility(View.GONE);
        institutionalContainer.setVisibility(View.GONE);
        loanLabelView.setVisibility(View.GONE);
        instituteTransferView.setVisibility(View.VISIBLE);
        // In loan mode the type becomes LOAN_NUMBER whatever code was passed in.
        if (null != transferType) {
            if (transferType.equals(MoneyTransferType.LOAN.name())) {
                accountType = AccountType.LOAN_NUMBER;
            }
        }
        // Types other than these five leave every container hidden and the account type unchanged.
        switch (accountType) {
            case DEPOSIT:
                accountContainer.setVisibility(View.VISIBLE);
                infoTextView.setText(getActivityResources().getString(R.string.deposit_to_hint));
                KeyboardUtil.showTemporarily(infoTextView, 4000L);
                setAccountType(AccountType.DEPOSIT);
                if (destinationNumberContainer.getVisibility() == View.VISIBLE) {
                    if (fromDropDown && amountEdit.getText().length() > 0) {
                        accountInput1.requestFocus();
                        AppUtils.showKeyboard(accountInput1, getActivity());
                    }
                }
                break;
            case CARD_SHETAB:
                cardContainer.setVisibility(View.VISIBLE);
                infoTextView.setText(getActivityResources().getString(R.string.card_to_hint));
                KeyboardUtil.showTemporarily(infoTextView, 4000L);
                setAccountType(AccountType.CARD_SHETAB);
                if (fromDropDown && destinationNumberContainer.getVisibility() == View.VISIBLE && amountEdit.getText().length() > 0) {
                    cardInput1.requestFocus();
                    AppUtils.showKeyboard(cardInput1, getActivity());
                }
                break;
            case IBAN:
                shebaContainer.setVisibility(View.VISIBLE);
                infoTextView.setText(getActivityResources().getString(R.string.sheba_to_hint));
                KeyboardUtil.showTemporarily(infoTextView, 4000L);
                setAccountType(AccountType.IBAN);
                if (fromDropDown && destinationNumberContainer.getVisibility() == View.VISIBLE && amountEdit.getText().length() > 0) {
                    ibanInput.requestFocus();
                    AppUtils.showKeyboard(ibanInput, getActivity());
                }
                break;
            case INS_TRANSFER:
                institutionalContainer.setVisibility(View.VISIBLE);
                infoTextView.setText("");
                infoTextView.setVisibility(View.INVISIBLE);
                setAccountType(AccountType.INS_TRANSFER);
                // Choosing the institutional type opens the institute picker at once by running
                // the row's click handler, then pushes true to pasteEnabledRelay.
                instituteLayout.callOnClick();
                pasteEnabledRelay.onNext(true);
                break;
            // Loan numbers reuse the deposit account input under a loan label; the note button and
            // the institute view are hidden and searchTextView is cleared.
            case LOAN_NUMBER:
                noteImage.setVisibility(View.GONE);
                loanLabelView.setText(getString(R.string.text_loan_number));
                searchTextView.setText("");
                loanLabelView.setVisibility(View.VISIBLE);
                accountContainer.setVisibility(View.VISIBLE);
                instituteTransferView.setVisibility(View.GONE);
                infoTextView.setText(getActivityResources().getString(R.string.loan_hint));
                KeyboardUtil.showTemporarily(infoTextView, 4000L);
                setAccountType(AccountType.LOAN_NUMBER);
                if (destinationNumberContainer.getVisibility() == View.VISIBLE) {
                    if (fromDropDown && amountEdit.getText().length() > 0) {
                        accountInput1.requestFocus();
                        AppUtils.showKeyboard(accountInput1, getActivity());
                    }
                }
                break;
        }
    }

    /**
     * Attaches and shows the banner on balanceView right away, and after 100 ms runs updateBanner;
     * nothing happens once the fragment is detached.
     */
    private void scheduleBanner(final Banner banner) {
        if (isAdded()) {

            new Handler().postDelayed(() -> updateBanner(banner), 100);
            BannerManager.getInstance().attachTo(activity, balanceView);
            BannerManager.getInstance().show(banner, true);
        }
    }

    private void updateBanner(final Banner banner) {
        Banner coolBanner = PreferenceStore.getPreviousBanner();
        // The keyboard is hidden and reopened on the amount field only when no earlier banner is
        // stored or the new one has more items; the inherited activity field is used when the
        // fragment has no activity.
        if (coolBanner == null || coolBanner.getItems().size() < banner.getItems().size()) {

            AppUtils.hideKeyboard(getActivity() != null ? getActivity() : activity);
            KeyboardUtil2.showKeyboard(getActivity() != null ? getActivity() : activity, amountEdit);
        }
    }

    /**
     * Unlike scheduleBanner, passes the previous banner to BannerManager and then refreshes with
     * the current one.
     */
    public void showBanner() {
        Banner banner = PreferenceStore.getBanner();
        BannerManager.getInstance().attachTo(activity, balanceView);
        BannerManager.getInstance().show(banner, PreferenceStore.getPreviousBanner(), true);
        BannerManager.getInstance().refresh(banner);
    }


    /**
     * Loan mode uses the loan title; any other or absent transfer type uses the money transfer
     * title.
     */
    @Override
    public CharSequence getTitleText() {
        if (null != transferType) {
            if (transferType.equals(MoneyTransferType.LOAN.name())) {
                return getString(R.string.text_title_loan);
            }else {
                return getString(R.string.text_money_transfer_title);
            }
        }else {
            return getString(R.string.text_money_transfer_title);
        }
    }

    @Override
    public int getTitleResId() {
        return 1002;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    /**
     * The presenter and its TransferArguments are both built from the current arguments, which may
     * be null.
     */
    @Override
    @NotNull
    public MviPresenter<?, ?> createPresenter() {
        return new MoneyTransferPresenter(getArguments(), new TransferArguments(getArguments()));
    }

    // Owner lookup errors are ignored.
    private static void logError(String s) {
    }

    /**
     * Owner lookup used when hide_header_view is set: sends the destination number and the parsed
     * amount through RequestHandler, caches the returned name untrimmed with CARD_SHETAB stored as
     * CARD, then trims it and hands it to startPayment. Errors go to logError. Institutional
     * destinations skip the lookup and go to payInstitute.
     */
    private void requestBanketteOwner() {
        if (getAccountType() != AccountType.INS_TRANSFER) {
            startProgress();

            // The amount is sent as the decimal string of the long from parseAmount, e.g. 12000
            // becomes "12000".
            String amount = String.valueOf(AmountFormatter.parseAmount(amountEdit.getText().toString()));
            RequestHandler.getInstance().requestOwner(activity, contentView, getDestinationNumber(), amount, new RequestHandler.OwnerCallback() {
                @Override
                public void onSuccess(String owner) {
                    Cache cachedOwner = Cache.newBuilder().number(getDestinationNumber())
                            .owner(owner)
                            .type((getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType()).name()).build();

                    cachedOwner.save();

                    owner = owner.trim();

                    startPayment(owner, "on_response_bankette");
                }
            }, (message) -> {
                logError(message);
            });
        } else {
            payInstitute();
        }
    }
}
