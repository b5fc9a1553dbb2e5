/*
 * Form for recording a cheque as a CHEQUE Event, with a slide-in PersianCalendarView for picking
 * the due date. The form is either new, optionally prefilled from a ChequeSheet, or an edit of an
 * existing event. readArguments picks the mode and fills the fields, and submitCheque validates
 * them and builds chequeEvent. It then asks AuthenticationManager for a token, and
 * onAuthenticationComplete sends RegisterChequeRequest. Only after a successful response is the
 * event saved to TransactionRepository, scheduled with EventNotifier and the screen closed.
 * calendarShown tracks whether the calendar or the submit button is on screen, and inputReady
 * blocks focus-driven calendar opening until two seconds after onStart.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.RegisterChequeRequest;
import com.lannedor.mbank.network.response.RegisterChequeResponse;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;
import com.veldetor.payboom.R;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AccountManager;
import unnamed.AmountFormatter;
import unnamed.AmountTextWatcher;
import unnamed.TransactionRepository;
import unnamed.CalendarDayListener;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.ChequeService;
import unnamed.ColorResolver;
import unnamed.DateUtil;
import unnamed.ApiCallback3;
import unnamed.AppUtils;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.EventNotifier;
import unnamed.Logger;
import unnamed.PersianDate;
import unnamed.SettingManager;
import unnamed.SnackUtil;
import unnamed.ApiServiceFactory;

public class RegisterChequeFragment extends AppPageFragment
        implements AuthenticationListener {

    private CustomEditText titleEdit;
    private CustomEditText targetNameEdit;
    private CustomEditText chequeNumberEdit;
    private CustomEditText amountEdit;
    private CustomEditText dateEdit;
    private CustomTextView subtitleText;
    private CustomButton submitButton;
    private PersianCalendarView calendarView;

    /**
     * Set by the calendar listener or by populateFields. Its millis become the event's executeDate
     * on submit.
     */
    private PersianDate selectedDate;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private CalendarDayListener calendarListener;

    /**
     * Holds the loaded event in edit mode and is replaced by the freshly built event on submit.
     * The network callback saves whatever this holds at that time.
     */
    private Event chequeEvent;
    /**
     * -1 means no existing event. Only a value above 0 is copied onto the built event, so editing
     * keeps the same id.
     */
    private long chequeId = -1L;
    /**
     * -2 is the "not passed" default, which readArguments uses to detect edit-mode events that
     * have no source account.
     */
    private long sourceId;
    private boolean inputReady = false;
    private boolean calendarShown = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registertransaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);

        // The token setting chooses the subtitle here and also the amount divisor in
        // populateFields.
        subtitleText.setText(getString(SettingManager.getInstance().isTokenEnabled() ? R.string.subtitle_transaction_weekly : R.string.subtitle_register_transaction));

        // setupCalendar passes calendarListener, which is only assigned in setupListeners, so that
        // setup must already have run.
        setupCalendar();


    }

    @Override
    public void onStart() {
        super.onStart();
        // Until this fires, onDateFocusChanged ignores focus, so focus landing on the date field
        // while the screen opens does not pop the calendar. A direct click still opens it.
        new Handler().postDelayed(this::markInputReady, 2000);

    }

    private void markInputReady() {
        inputReady = true;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // No arguments leaves a blank form for a new cheque.
        if (getArguments() == null) return;
        boolean editMode = getArguments().getBoolean("CHEQUE_EDIT_MODE", false);
        this.sourceId = getArguments().getLong("CHEQUE_SOURCE_ID", -2L);
        this.chequeId = getArguments().getLong("CHEQUE_ID", -1L);
        long chequeSheetId = getArguments().getLong("CHEQUE_SHEET_ID", -1L);
        // Cheque sheet case: both ids are present (0 or more), and only the sheet's number is
        // prefilled.
        if (sourceId >= 0 && chequeSheetId >= 0) {
            ChequeSheet sheet = TransactionRepository.getInstance().findChequeSheetById(chequeSheetId);
            // Writes into chequeNumberEdit, so views must already be bound when readArguments
            // runs.
            chequeNumberEdit.setText(sheet.getNumber());
        } else if (editMode && chequeId > 0) {
            chequeEvent = TransactionRepository.getInstance().findEventById(chequeId);
            // The source id was not passed, so the event's target is looked up as an account card.
            // If one is found, its id becomes the source, the target is cleared, and the event is
            // saved before the fields are filled.
            if (this.sourceId == -2) {
                AccountCard sourceCard = AccountManager.getInstance().findAccountCard(chequeEvent.getTarget());
                if (sourceCard != null) {
                    sourceId = sourceCard.getId();
                    chequeEvent.setSourceId(sourceId);
                    chequeEvent.setTarget("");
                    TransactionRepository.getInstance().saveEvent(chequeEvent);
                }
            }
            populateFields();
        }
    }

    private void populateFields() {
        titleEdit.setText(chequeEvent.getTitle());
        targetNameEdit.setText(chequeEvent.getTargetName());
        chequeNumberEdit.setText(chequeEvent.getChequeNumber());
        // Shown amount is the stored amount divided by 10 when token mode is on, so a stored 50000
        // displays as 5000. With token mode off it shows unchanged.
        amountEdit.setText(String.valueOf(chequeEvent.getAmount() / (SettingManager.getInstance().isTokenEnabled() ? 10 : 1)));
        dateEdit.setText(DateUtil.format(chequeEvent.getExecuteDate(), TimeShowType.SHORT_DATE));
        selectedDate = new PersianDate();
        selectedDate.setTimeInMillis(chequeEvent.getExecuteDate());
        // The number is locked while editing, so the edited cheque keeps its number.
        chequeNumberEdit.setEnabled(false);
    }

    private void setupCalendar() {
        calendarView.initToday(getChildFragmentManager(), calendarListener, null, null);
        calendarView.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.colorPrimary));
        calendarView.setControllerVisible(true);
    }

    @Override
    protected void bindViews() {
        titleEdit = (CustomEditText) findViewById(R.id.et_title);
        targetNameEdit = (CustomEditText) findViewById(R.id.et_target_name);
        chequeNumberEdit = (CustomEditText) findViewById(R.id.et_cheque_number);

        amountEdit = (CustomEditText) findViewById(R.id.et_amount);
        dateEdit = (CustomEditText) findViewById(R.id.et_date);
        subtitleText = (CustomTextView) findViewById(R.id.ctv_subtitle);

        submitButton = (CustomButton) findViewById(R.id.btn_submit);
        calendarView = (PersianCalendarView) findViewById(R.id.pcv_view);

    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        dateEdit.setOnFocusChangeListener(this::onDateFocusChanged);
        dateEdit.setOnClickListener(this::onDateClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
        dateEdit.setOnEditorActionListener(this::onEditorAction);
        calendarListener = new CalendarDayListener() {
            @Override
            public void onDaySelected(PersianDate newDate) {
                // Normalizes the picked day to 08:00:00.000 by subtracting each current field
                // value. A pick at 14:37:12.500 shifts by 8 - 14 = -6 hours, then -37 min, -12 s
                // and -500 ms.
                newDate.addToField(Calendar.HOUR, 8 - newDate.get(Calendar.HOUR_OF_DAY));
                newDate.addToField(Calendar.MINUTE, -newDate.get(Calendar.MINUTE));
                newDate.addToField(Calendar.SECOND, -newDate.get(Calendar.SECOND));
                newDate.addToField(Calendar.MILLISECOND, -newDate.get(Calendar.MILLISECOND));
                selectedDate = newDate;
                Logger.debug("selected day time",
                        DateUtil.format(newDate.getTimeInMillis(), TimeShowType.LONG_DATE_TIME));
                // The calendar is hidden before the date text is set, so the submit button is back
                // by the time the field shows the date.
                hideCalendar();
                dateEdit.setText(newDate.toDateString());

            }

            @Override
            public void onMonthChanged(int oldL, int newL) {

            }
        };
        // AmountTextWatcher edits amountEdit's text as it changes. The submit path reads it back
        // through AmountFormatter.parseAmount.
        amountEdit.addTextChangedListener(new AmountTextWatcher(amountEdit));

    }

    private void onDateFocusChanged(View view, boolean isFocused) {
        if (!inputReady) return;
        // Gaining focus swaps the keyboard for the calendar, and losing focus puts the submit
        // button back.
        if (isFocused) {
            AppUtils.hideKeyboard(getActivity());
            showCalendar();
        } else {
            hideCalendar();
        }

    }

    private void onDateClicked(View view) {
        // Clicking opens the calendar even while inputReady is false. showCalendar ignores a
        // repeat call while it is already shown.
        showCalendar();
    }

    private void onSubmitClicked(View view) {
        submitCheque();
    }


    private boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
        // Only the Done IME action submits. Any other action returns false, so the default
        // handling still runs.
        if (id == EditorInfo.IME_ACTION_DONE) {
            submitCheque();
            return true;
        }
        return false;
    }


    /**
     * Fields are checked in this order: target name, amount, cheque number, date. The first empty
     * one gets focus and an error, and nothing is sent. The title is optional.
     */
    private void submitCheque() {
        if (targetNameEdit.getText().toString().isEmpty()) {
            targetNameEdit.requestFocus();
            targetNameEdit.setError(getString(R.string.error_empty_input));
            return;
        }
        if (amountEdit.getText().toString().isEmpty()) {
            amountEdit.requestFocus();
            amountEdit.setError(getString(R.string.error_empty_input));
            return;
        }
        if (chequeNumberEdit.getText().toString().isEmpty()) {
            chequeNumberEdit.requestFocus();
            chequeNumberEdit.setError(getString(R.string.error_empty_input));
            return;
        }
        if (dateEdit.getText().toString().isEmpty()) {
            dateEdit.requestFocus();
            dateEdit.setError(getString(R.string.error_empty_input));
            return;
        }
        chequeEvent = new Event.Builder()
                .title(titleEdit.getText().toString().trim())
                .eventType(EventType.CHEQUE)
                .amount(AmountFormatter.parseAmount(amountEdit.getText().toString().trim()))
                .executeDate(selectedDate.getTimeInMillis())
                .notificationDate(1)
                .sourceId(sourceId)
                .targetName(targetNameEdit.getText().toString().trim())
                .chequeNumber(chequeNumberEdit.getText().toString())
                .chequeStatus(ChequeStatus.REGISTER)
                .trackId(AppUtils.generateTrackId(getActivity()))
                .regularEvent(false)
                .autoExecute(false)
                .build();
        // Without this id a saved edit would carry no id from the event being edited.
        if (chequeId > 0)
            chequeEvent.setId(chequeId);
        // 1050 ties this token request to the case handled in onAuthenticationComplete.
        AuthenticationManager.getInstance().generalAuthentication(this, 1050);
    }

    @Override
    public void onAuthenticationComplete(int requestId, BaseRequest.Builder tokenType, long callId) {
        switch (requestId) {
            case 1050:
                // Only request id 1050 is handled. Any other id from the authentication flow is
                // ignored.
                sendRegisterRequest(tokenType);
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestId, long callId) {

    }

    @Override
    public void onRegisterNotComplete(int requestId, long callId, AppPageFragment fragment) {
        // A missing registration only shows a request error. chequeEvent stays built but is not
        // sent.
        SnackUtil.showRequestError(this);
    }

    private void sendRegisterRequest(BaseRequest.Builder tokenType) {
        startProgress();
        // The builder starts from the authentication result, so the request carries the token type
        // that was chosen.
        RegisterChequeRequest.Builder requestBuilder = new RegisterChequeRequest.Builder(tokenType);
        requestBuilder
                .amount(chequeEvent.getAmount())
                .dueDate(chequeEvent.getExecuteDate())
                .owner(chequeEvent.getTargetName())
                .number(chequeEvent.getChequeNumber())
                .depositNumber(AccountManager.getInstance().getAccountCard(sourceId > 0 ? sourceId : chequeEvent.getSourceId())
                        .getDepositNumber())
                .trackerId(chequeEvent.getTrackId())
                .comment("");

        RegisterChequeRequest request = requestBuilder.build();
        Call<RegisterChequeResponse> call = ApiServiceFactory.getInstance().getService(ChequeService.class).registerCheque(request);
        call.enqueue(new ApiCallback3<RegisterChequeResponse>(getBaseActivity(), "register_cheque") {


            @Override
            public void onSuccessResponse(Call<RegisterChequeResponse> call, Response<RegisterChequeResponse> response) {
                // The local save and notification scheduling run only after the server accepted
                // the cheque. A failed request leaves TransactionRepository untouched.
                TransactionRepository.getInstance().saveEvent(chequeEvent);
                EventNotifier.getInstance().scheduleEvent(chequeEvent);
                // Sets a static flag on ChequeManagementFragment before this screen is popped back
                // to it.
                ChequeManagementFragment.needsLoginCheck = true;
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Animate transaction button down
     * and shows the calendar up
     */
    private void showCalendar() {
        // The calendarShown guard keeps repeated focus and click events from restarting the slide
        // animations.
        if (calendarShown) return;
        submitButton.startAnimation(slideOutAnimation);
        submitButton.setVisibility(View.GONE);

        calendarView.startAnimation(slideInAnimation);
        calendarView.setVisibility(View.VISIBLE);
        calendarShown = true;

    }

    /**
     * Animate calendar down
     * and shows the register button up
     */
    private void hideCalendar() {
        if (!calendarShown) return;
        submitButton.startAnimation(slideInAnimation);
        submitButton.setVisibility(View.VISIBLE);

        calendarView.startAnimation(slideOutAnimation);
        calendarView.setVisibility(View.GONE);
        calendarShown = false;
    }

    /**
     * Hides calendar or performs default actions
     *
     * @return true if it consumes the event
     */
    @Override
    public boolean handleBackPress() {
        if (calendarShown) {
            hideCalendar();
            // Clearing focus lets the next focus on the date field go through onDateFocusChanged
            // and open the calendar again.
            dateEdit.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public int getTitleResId() {
        return 1023;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_register_cheque);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
