package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.AutoAchTransferRequest;
import com.lannedor.mbank.network.request.AutoTransferRequest;
import com.lannedor.mbank.network.response.AutoAchTransferResponse;
import com.lannedor.mbank.network.response.AutoTransferResponse;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.fragment.EventWizardStep2Fragment;
import com.lannedor.mbank.fragment.EventWizardStep3Fragment;
import com.lannedor.mbank.sina.R;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Router 1017, the calendar's add-event button: the androidx host of the event wizard, as the
 * support page RegularEventWizardFragment hosts its steps. It starts a fresh PAYMENT event in the
 * state the steps share and runs the steps (subject, date and amount, target, source account,
 * review) in wizard_frame_layout, one back-stack entry each; on confirm it stores the regular event and
 * one event per execution, an automatic one after the bank has registered its standing transfer.
 */
public class EventWizardState extends BaseFragment implements AuthenticationListener {

    /**
     * The event being built and the chosen target's reference, shared with the step pages.
     */
    public static RegularEvent regularEvent;
    public static String referenceId;

    private FragmentManager stepManager;
    private TextView stepCounterText;
    private int stepCount;
    private boolean wizardFinished;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.regular_event_wizard_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_regular_event_wizard, container, false);
    }

    @Override
    public void bindViews() {
        stepCounterText = findView(R.id.text_step_count);
    }

    @Override
    public void onReady() {
        regularEvent = new RegularEvent();
        regularEvent.setEventType(EventType.PAYMENT);
        stepManager = getChildFragmentManager();
        EventWizardStep1Fragment step1 = new EventWizardStep1Fragment();
        step1.setCallback(new ReasonSelectionListener() {
            @Override
            public void onStepCompleted() {
                EventWizardStep2Fragment step2 = new EventWizardStep2Fragment();
                step2.setStepListener(new OnCardSelectedListener() {
                    @Override
                    public void onStep1Completed() {
                    }

                    @Override
                    public void onStep2Completed() {
                        showTargetStep(this);
                    }

                    @Override
                    public void onStep3Completed() {
                        showSourceStep();
                    }

                    @Override
                    public void onStep4Completed() {
                    }

                    @Override
                    public void onReferenceIdChanged(String reference) {
                        referenceId = reference;
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCardManagementRequested() {
                    }
                });
                showStep(step2);
            }
        });
        showStep(step1);
    }

    /**
     * The target (a card, deposit or IBAN, with its owner's name), which the source step checks
     * the source against.
     */
    private void showTargetStep(OnCardSelectedListener listener) {
        EventWizardStep3Fragment step3 = new EventWizardStep3Fragment();
        step3.setStepListener(listener);
        showStep(step3);
    }

    /**
     * The source account, then the review.
     */
    private void showSourceStep() {
        EventWizardStep5Fragment step5 = new EventWizardStep5Fragment();
        step5.setWizardListener(new ReasonSelectionListener() {
            @Override
            public void onStepCompleted() {
                EventWizardReviewFragment review = new EventWizardReviewFragment();
                review.setReviewListener(new ReasonSelectionListener() {
                    @Override
                    public void onStepCompleted() {
                        // Automatic events are registered with the bank first; their occurrences
                        // are stored once it answers.
                        if (regularEvent.isAutoExecute()) {
                            AuthenticationManager.getInstance().authenticate(EventWizardState.this, 1078, true);
                        } else {
                            createEvents();
                            finishWizard();
                        }
                    }
                });
                showStep(review);
            }
        });
        showStep(step5);
    }

    private void finishWizard() {
        SnackUtil.showSnack(context, rootView, 0, SnackType.INFO, getString(R.string.event_wizard_footer));
        wizardFinished = true;
        activity.onBackPressed();
    }

    /**
     * 1078, the confirm of an automatic event: a deposit target is a standing transfer, an IBAN
     * target a standing ACH transfer.
     */
    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long transactionId) {
        if (requestCode != 1078) return;
        if (regularEvent.getTargetType() == AccountType.DEPOSIT.ordinal()) {
            submitAutoTransfer(builder);
        } else if (regularEvent.getTargetType() == AccountType.IBAN.ordinal()) {
            submitAutoAchTransfer(builder);
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long transactionId) {
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long transactionId) {
        SnackbarHelper.showDepositPromptFor(this);
    }

    private void submitAutoTransfer(BaseRequest.Builder commonHeader) {
        startProgress();
        AutoTransferRequest request = new AutoTransferRequest.Builder(commonHeader).amount(regularEvent.getAmount())
                .startDate(regularEvent.getExecuteStartDate())
                .termLength(regularEvent.getPeriodCount())
                .termType(AmountFormatter.toTermType(regularEvent.getPeriod()))
                .destinationDepositNumber(regularEvent.getTarget())
                .sourceDepositNumber(AccountManager.getInstance().getAccountById(regularEvent.getSourceId()).getDepositNumber())
                .transactionCount(regularEvent.getExecuteTime())
                .tryCountDay(1)
                .trackerId(AppUtils.generateTrackId(context))
                .build();
        ApiClient.getInstance().createService(AutoTransferService.class).autoTransfer(request).enqueue(new ApiCallback3<AutoTransferResponse>(baseActivity, "auto_transfer") {
            @Override
            public void onSuccess(Call<AutoTransferResponse> call, Response<AutoTransferResponse> response) {
                regularEvent.setReferenceId(response.body().getSerialNumber());
                createEvents();
                finishWizard();
            }
        });
    }

    private void submitAutoAchTransfer(BaseRequest.Builder commonHeader) {
        startProgress();
        AutoAchTransferRequest request = new AutoAchTransferRequest.Builder(commonHeader).amount(regularEvent.getAmount())
                .startDate(regularEvent.getExecuteStartDate())
                .termLength(regularEvent.getPeriodCount())
                .termType(AmountFormatter.toTermType(regularEvent.getPeriod()))
                .ownerName(regularEvent.getTargetName())
                .ibanNumber(regularEvent.getTarget())
                .sourceDepositNumber(AccountManager.getInstance().getAccountById(regularEvent.getSourceId()).getDepositNumber())
                .transactionCount(regularEvent.getExecuteTime())
                .trackerId(AppUtils.generateTrackId(context))
                .build();
        ApiClient.getInstance().createService(AutoTransferService.class).autoAchTransfer(request).enqueue(new ApiCallback3<AutoAchTransferResponse>(baseActivity, "auto_ach_transfer") {
            @Override
            public void onSuccess(Call<AutoAchTransferResponse> call, Response<AutoAchTransferResponse> response) {
                regularEvent.setReferenceId(response.body().getReferenceId());
                createEvents();
                finishWizard();
            }
        });
    }

    private void showStep(Fragment step) {
        stepManager.beginTransaction()
                .replace(R.id.wizard_frame_layout, step)
                .addToBackStack(null)
                .commit();
        stepCount++;
        stepCounterText.setText(String.valueOf(stepCount));
    }

    /**
     * Back goes to the previous step; from the first step, or once the wizard is done, the page
     * itself closes.
     */
    @Override
    public boolean handleBackPressed() {
        if (wizardFinished || stepCount <= 1) return false;
        stepManager.popBackStack();
        stepCount--;
        stepCounterText.setText(String.valueOf(stepCount));
        return true;
    }

    /**
     * Stores the regular event, then one event per execution; those due within a week are ready
     * to execute.
     */
    private void createEvents() {
        long weekAhead = DateUtil.addDays(DateUtil.now(), 7);
        TransactionRepository.getInstance().saveRegularEvent(regularEvent);
        for (int i = 0; i < regularEvent.getExecuteTime(); i++) {
            long executeDate = DateUtil.calculateExecuteDate(regularEvent.getExecuteStartDay(), regularEvent.getPeriod(), regularEvent.getPeriodCount(), i).getTimeInMillis();
            if (regularEvent.isAutoExecute()) {
                // The bank executes these: a deposit target's occurrences get random ids, an IBAN
                // target's the first ten digits of the bank's reference followed by i.
                Event.Builder builder = regularEvent.getTargetType() == AccountType.IBAN.ordinal()
                        ? new Event.AutoAchTransferEventBuilder() : new Event.AutoTransferEventBuilder();
                Event event = builder.title(regularEvent.getTitle())
                        .amount(regularEvent.getAmount())
                        .sourceId(regularEvent.getSourceId())
                        .regularEventId(regularEvent.getId())
                        .peopleId(regularEvent.getPeopleId())
                        .target(regularEvent.getTarget())
                        .executeDate(executeDate)
                        .transactionStatus(TransactionStatus.AUTO_EXECUTE)
                        .notificationDate(1)
                        .build();
                event.setId(regularEvent.getTargetType() == AccountType.IBAN.ordinal()
                        ? Long.parseLong(regularEvent.getReferenceId().substring(0, 10).concat(String.valueOf(i)))
                        : Math.abs(new Random().nextLong()));
                TransactionRepository.getInstance().saveEvent(event);
                continue;
            }
            Event event = new Event.Builder()
                    .title(regularEvent.getTitle())
                    .amount(regularEvent.getAmount())
                    .autoExecute(regularEvent.isAutoExecute())
                    .eventType(EventType.PAYMENT)
                    .sourceId(regularEvent.getSourceId())
                    .regularEventId(regularEvent.getId())
                    .peopleId(regularEvent.getPeopleId())
                    .targetType(regularEvent.getTargetType())
                    .target(regularEvent.getTarget())
                    .targetName(regularEvent.getTargetName())
                    .trackId(AppUtils.generateTrackId(context))
                    .regularEvent(true)
                    .executeDate(executeDate)
                    .transactionStatus(TransactionStatus.NOT_EXECUTE)
                    .notificationDate(1)
                    .build();
            event.setId(Math.abs(new Random().nextLong()));
            if (!event.isAutoExecute() && event.getExecuteDate() < weekAhead)
                event.setTransactionStatus(TransactionStatus.READY_TO_EXECUTE);
            TransactionRepository.getInstance().saveEvent(event);
        }
        if (regularEvent.isNotificationEnable())
            EventNotifier.getInstance().refreshNotifications();
    }
}
