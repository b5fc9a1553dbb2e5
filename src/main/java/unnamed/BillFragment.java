package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.RegisterChequeRequest;
import com.lannedor.mbank.network.response.RegisterChequeResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.PersianCalendarView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Router 1021: registers a cheque, or edits the one named by CHEQUE_ID when CHEQUE_EDIT_MODE is
 * set (CHEQUE_SOURCE_ID, when passed, is its deposit). The androidx twin of the support page
 * RegisterChequeFragment, with the same layout: the event is saved and scheduled only after the
 * server accepts the registration.
 */
public class BillFragment extends BaseFragment implements AuthenticationListener {

    private EditText titleEdit;
    private EditText targetNameEdit;
    private EditText chequeNumberEdit;
    private EditText amountEdit;
    private EditText dateEdit;
    private Button submitButton;
    private PersianCalendarView calendarView;

    private Event chequeEvent;
    private long chequeId = -1L;
    private long sourceId = -2L;
    private long selectedDate;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_register_cheque);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registertransaction, container, false);
    }

    @Override
    public void bindViews() {
        titleEdit = findView(R.id.et_title);
        targetNameEdit = findView(R.id.et_target_name);
        chequeNumberEdit = findView(R.id.et_cheque_number);
        amountEdit = findView(R.id.et_amount);
        dateEdit = findView(R.id.et_date);
        submitButton = findView(R.id.btn_submit);
        calendarView = findView(R.id.pcv_view);
        calendarView.setVisibility(View.GONE);
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args == null) return;
        sourceId = args.getLong("CHEQUE_SOURCE_ID", -2L);
        chequeId = args.getLong("CHEQUE_ID", -1L);
        if (args.getBoolean("CHEQUE_EDIT_MODE", false) && chequeId > 0) {
            chequeEvent = TransactionRepository.getInstance().findEventById(chequeId);
            // Without a source id the deposit is looked up from the event's target.
            if (sourceId == -2L) {
                AccountCard sourceCard = AccountManager.getInstance().findAccountCard(chequeEvent.getTarget());
                if (sourceCard != null) {
                    sourceId = sourceCard.getId();
                    chequeEvent.setSourceId(sourceId);
                    chequeEvent.setTarget("");
                    TransactionRepository.getInstance().saveEvent(chequeEvent);
                }
            }
            titleEdit.setText(chequeEvent.getTitle());
            targetNameEdit.setText(chequeEvent.getTargetName());
            chequeNumberEdit.setText(chequeEvent.getChequeNumber());
            amountEdit.setText(String.valueOf(chequeEvent.getAmount() / (SettingManager.getInstance().isTokenEnabled() ? 10 : 1)));
            selectedDate = chequeEvent.getExecuteDate();
            dateEdit.setText(DateUtil.format(selectedDate, TimeShowType.SHORT_DATE));
            // The cheque number cannot be changed when editing.
            chequeNumberEdit.setEnabled(false);
        }
    }

    @Override
    public void setupListeners() {
        amountEdit.addTextChangedListener(new AmountTextWatcher(amountEdit));
        dateEdit.setOnClickListener(v -> showCalendar());
        calendarView.initToday(getChildFragmentManager(), new DateSelectListener() {
            @Override
            public void onDateSelected(CalendarDate date) {
                selectedDate = date.getTimeInMillis();
                dateEdit.setText(date.format());
                calendarView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }, null, null);
        submitButton.setOnClickListener(v -> submitCheque());
    }

    private void showCalendar() {
        hideKeyboard();
        submitButton.setVisibility(View.GONE);
        calendarView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleBackPressed() {
        if (calendarView.getVisibility() != View.VISIBLE) return false;
        calendarView.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Target name, amount, cheque number and date are required, in that order; the title may be
     * empty.
     */
    private void submitCheque() {
        for (EditText input : new EditText[]{targetNameEdit, amountEdit, chequeNumberEdit, dateEdit}) {
            if (input.getText().toString().isEmpty()) {
                input.requestFocus();
                input.setError(getString(R.string.error_empty_input));
                return;
            }
        }
        chequeEvent = new Event.Builder()
                .title(titleEdit.getText().toString().trim())
                .eventType(EventType.CHEQUE)
                .amount(AmountFormatter.parseAmount(amountEdit.getText().toString().trim()))
                .executeDate(selectedDate)
                .notificationDate(1)
                .sourceId(sourceId)
                .targetName(targetNameEdit.getText().toString().trim())
                .chequeNumber(chequeNumberEdit.getText().toString())
                .chequeStatus(ChequeStatus.REGISTER)
                .trackId(AppUtils.generateTrackId(context))
                .regularEvent(false)
                .autoExecute(false)
                .build();
        if (chequeId > 0)
            chequeEvent.setId(chequeId);
        AuthenticationManager.getInstance().requestAuthentication(this, 1050);
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long transactionId) {
        if (requestCode != 1050) return;
        startProgress();
        RegisterChequeRequest request = new RegisterChequeRequest.Builder(builder)
                .amount(chequeEvent.getAmount())
                .dueDate(chequeEvent.getExecuteDate())
                .owner(chequeEvent.getTargetName())
                .number(chequeEvent.getChequeNumber())
                .depositNumber(AccountManager.getInstance().getAccountCard(sourceId > 0 ? sourceId : chequeEvent.getSourceId()).getDepositNumber())
                .trackerId(chequeEvent.getTrackId())
                .comment("")
                .build();
        ServiceProvider.getInstance().create(ChequeService.class).registerCheque(request)
                .enqueue(new ApiCallback3<RegisterChequeResponse>(getBaseActivity(), "register_cheque") {
                    @Override
                    public void onSuccessResponse(Call<RegisterChequeResponse> call, Response<RegisterChequeResponse> response) {
                        TransactionRepository.getInstance().saveEvent(chequeEvent);
                        EventNotifier.getInstance().scheduleEvent(chequeEvent);
                        activity.onBackPressed();
                    }
                });
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long transactionId) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long transactionId) {
        SnackbarHelper.showDepositPromptFor(this);
    }
}
