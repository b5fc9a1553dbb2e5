/*
 * Runs a wizard that fills a RegularEvent through a chain of child step pages, then stores it as
 * one local Event per execution. Every step page gets the same stepListener, whose callbacks push
 * the next page into the frame and raise stepCount, which reaches 5 on the review page. On
 * confirm, a manual event goes straight to createEvents. An auto-executing one first passes
 * authentication and a server request, and its returned reference id is stored before createEvents
 * runs. Back presses go to the step pages first and otherwise pop the child back stack.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.AutoAchTransferRequest;
import com.lannedor.mbank.network.request.AutoTransferRequest;
import com.lannedor.mbank.network.response.AutoAchTransferResponse;
import com.lannedor.mbank.network.response.AutoTransferResponse;
import com.lannedor.mbank.view.CustomTextView;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AutoTransferService;
import unnamed.EventNotifier;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.AppUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.snackbar.Snackbar;
import unnamed.TransactionRepository;
import unnamed.AccountManager;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.OnCardSelectedListener;

public class RegularEventWizardFragment extends AppPageFragment implements AuthenticationListener {
    private FragmentManager fragmentManager;
    /**
     * Written by the listener's onReferenceIdChanged callback and held statically, outside any one
     * instance.
     */
    public static String referenceId;
    /**
     * Public and static so it can be reached outside this instance; onViewCreated replaces it with
     * a fresh PAYMENT event, and every method here reads or writes it.
     */
    public static RegularEvent regularEvent;
    /**
     * These references let handleBackPress forward presses; each forward visit to a step replaces
     * its reference with a new instance.
     */
    private EventWizardStep1Fragment step1Fragment;
    private EventWizardStep2Fragment step2Fragment;
    private EventWizardStep3Fragment step3Fragment;
    private EventWizardStep4Fragment step4Fragment;
    private EventWizardReviewFragment reviewFragment;
    /**
     * Kept so handleBackPress can tell whether the card management page is the one showing.
     */
    private CardManagementFragment cardManagementFragment;

    /**
     * Number of step pages pushed: 1 after step 1, up to 5 at review; the card management page
     * does not count.
     */
    private int stepCount = 0;
    /**
     * Lets the very first replaceStep skip the slide animations.
     */
    private boolean isFirstStep = true;

    private CustomTextView stepCounterText;
    private OnCardSelectedListener stepListener;

    /**
     * Once true, handleBackPress returns false at once, letting the final back press leave the
     * wizard.
     */
    private boolean wizardFinished = false;

    private boolean isPending = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493113, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        regularEvent = new RegularEvent();
        regularEvent.setEventType(EventType.PAYMENT);

        fragmentManager = getChildFragmentManager();
        // showStep1 hands over the current stepListener, so setupListeners must already have set
        // it, or step 1 gets null.
        showStep1();
    }


    @Override
    public void onAuthenticationComplete(int requestId, BaseRequest.Builder commonHeader, long userId) {
        // 1078 is the id onConfirm passes to authentication, so only that request continues;
        // target types other than DEPOSIT or IBAN do nothing.
        if (requestId == 1078) {
            if (regularEvent.getTargetType() == AccountType.DEPOSIT.ordinal()) {
                submitAutoTransfer(commonHeader);
            } else if (regularEvent.getTargetType() == AccountType.IBAN.ordinal()) {
                submitAutoAchTransfer(commonHeader);
            }
        }
    }

    @Override
    public void onCardInformationNotComplete(int code, long endPoint) {}

    @Override
    public void onRegisterNotComplete(int code, long endPoint, AppPageFragment fragment) {
        SnackUtil.handleError(RegularEventWizardFragment.this);
    }

    /**
     * Each page is added to the child back stack, so popBackStack in handleBackPress returns to
     * the previous page; animations start from the second page.
     */
    public void replaceStep(AppPageFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!isFirstStep) {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_from_right, R.anim.enter_from_right, R.anim.exit_from_left);
        } else {
            isFirstStep = false;
        }
        transaction.replace(R.id.wizard_frame_layout, fragment);
        transaction.addToBackStack(String.valueOf(fragment.getId()));
        transaction.commit();
    }

    private void showStep1() {
        step1Fragment = new EventWizardStep1Fragment();
        step1Fragment.setStepListener(stepListener);
        replaceStep(step1Fragment);
        // The counter is raised after the push; for example, the first call makes it 1 and
        // showReviewStep later makes it 5.
        stepCount++;
        updateStepCounter();
    }

    private void showStep2() {
        step2Fragment = new EventWizardStep2Fragment();
        step2Fragment.setStepListener(stepListener);
        replaceStep(step2Fragment);
        stepCount++;
        updateStepCounter();
    }

    private void showStep3() {
        step3Fragment = new EventWizardStep3Fragment();
        step3Fragment.setStepListener(stepListener);
        replaceStep(step3Fragment);
        stepCount++;
        updateStepCounter();
    }

    private void showStep4() {
        step4Fragment = new EventWizardStep4Fragment();
        step4Fragment.setStepListener(stepListener);
        replaceStep(step4Fragment);
        stepCount++;
        updateStepCounter();
    }

    private void showReviewStep() {
        reviewFragment = new EventWizardReviewFragment();
        reviewFragment.setStepListener(stepListener);
        replaceStep(reviewFragment);
        stepCount++;
        updateStepCounter();
    }

    private void showCardManagementStep() {
        cardManagementFragment = new CardManagementFragment();
        cardManagementFragment.setStepListener(stepListener);
        // Leaves stepCount unchanged, which handleBackPress relies on when it leaves this page.
        replaceStep(cardManagementFragment);
    }

    @Override
    protected void bindViews() {
        stepCounterText = (CustomTextView) findViewById(R.id.text_step_count);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // One listener object is shared by all step pages and turns each completion callback into
        // showing the next page.
        stepListener = new OnCardSelectedListener() {
            @Override
            public void onStep1Completed() {
                showStep2();
            }

            @Override
            public void onStep2Completed() {
                showStep3();
            }

            @Override
            public void onStep3Completed() {
                showStep4();
            }

            @Override
            public void onStep4Completed() {
                showReviewStep();
            }

            @Override
            public void onReferenceIdChanged(String reference) {
                //save referenceId
                referenceId = reference;
            }

            @Override
            public void onConfirm() {
                // The auto-execute path ends later in onAuthenticationComplete; the manual path
                // finishes here.
                if (regularEvent.isAutoExecute()) {
                    AuthenticationManager.getInstance().generalAuthentication(RegularEventWizardFragment.this, 1078);

                } else {
                    createEvents();

                    SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG,
                            SnackType.INFO, getString(2131690043));
                    // Set before onBackPressed so the following handleBackPress returns false and
                    // does not pop a step.
                    wizardFinished = true;
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onCardManagementRequested() {
                showCardManagementStep();
            }
        };
    }

    private void createEvents() {
        // Cutoff one week ahead, used below to mark manual occurrences that fall inside it.
        long readyCutoff = DateUtil.addDays(DateUtil.now(), 7);
        // The regular event is saved first, and each occurrence links to it through
        // regularEventId.
        TransactionRepository.getInstance().saveRegularEvent(regularEvent);
        // getExecuteTime gives the number of occurrences; i is the occurrence index passed to
        // calculateExecuteDate to space the dates by period and periodCount.
        for (int i = 0; i < regularEvent.getExecuteTime(); i++) {
            Event event = null;
            if (regularEvent.isAutoExecute()) {
                if (regularEvent.getTargetType() == AccountType.DEPOSIT.ordinal()) {
                    Event.AutoTransferEventBuilder autoTransferEventBuilder = new Event.AutoTransferEventBuilder();
                    autoTransferEventBuilder.title(regularEvent.getTitle())
                            .amount(regularEvent.getAmount())
                            .sourceId(regularEvent.getSourceId())
                            .regularEventId(regularEvent.getId())
                            .peopleId(regularEvent.getPeopleId())
                            .target(regularEvent.getTarget())
                            .executeDate(DateUtil.calculateExecuteDate(regularEvent.getExecuteStartDay(), regularEvent.getPeriod(), regularEvent.getPeriodCount(), i).getTimeInMillis())
                            .transactionStatus(TransactionStatus.AUTO_EXECUTE)
                            .notificationDate(1);
                    event = autoTransferEventBuilder.build();
                    // The id is a random long passed through Math.abs.
                    event.setId(Math.abs(new Random().nextLong()));
                } else if (regularEvent.getTargetType() == AccountType.IBAN.ordinal()) {
                    Event.AutoAchTransferEventBuilder autoAchTransferEventBuilder = new Event.AutoAchTransferEventBuilder();
                    autoAchTransferEventBuilder.title(regularEvent.getTitle())
                            .amount(regularEvent.getAmount())
                            .sourceId(regularEvent.getSourceId())
                            .regularEventId(regularEvent.getId())
                            .peopleId(regularEvent.getPeopleId())
                            .target(regularEvent.getTarget())
                            .executeDate(DateUtil.calculateExecuteDate(regularEvent.getExecuteStartDay(), regularEvent.getPeriod(), regularEvent.getPeriodCount(), i).getTimeInMillis())
                            .transactionStatus(TransactionStatus.AUTO_EXECUTE)
                            .notificationDate(1);
                    event = autoAchTransferEventBuilder.build();
                    // The id is the first 10 characters of the reference id with i appended. For
                    // example, "1234567890AB" with i = 3 gives 12345678903, and with i = 12 gives
                    // 123456789012. The reference id must have at least 10 characters, and the
                    // result must parse as a long, or substring or parseLong throws.
                    event.setId(Long.parseLong(regularEvent.getReferenceId().substring(0, 10).concat(String.valueOf(i))));
                }
            } else {
                Event.Builder eventBuilder = new Event.Builder();
                eventBuilder.title(regularEvent.getTitle())
                        .amount(regularEvent.getAmount())
                        .autoExecute(regularEvent.isAutoExecute())
                        .eventType(EventType.PAYMENT)
                        .sourceId(regularEvent.getSourceId())
                        .regularEventId(regularEvent.getId())
                        .peopleId(regularEvent.getPeopleId())
                        .targetType(regularEvent.getTargetType())
                        .target(regularEvent.getTarget())
                        .targetName(regularEvent.getTargetName())
                        .trackId(AppUtils.generateTrackId(getActivity()))
                        .regularEvent(true)
                        .executeDate(DateUtil.calculateExecuteDate(regularEvent.getExecuteStartDay(), regularEvent.getPeriod(), regularEvent.getPeriodCount(), i).getTimeInMillis())
                        .transactionStatus(TransactionStatus.NOT_EXECUTE)
                        .notificationDate(1);
                event = eventBuilder.build();
                event.setId(Math.abs(new Random().nextLong()));

                // For example, an occurrence 3 days out becomes READY_TO_EXECUTE, while one 30
                // days out stays NOT_EXECUTE.
                if (!event.isAutoExecute() && event.getExecuteDate() < readyCutoff) {
                    event.setTransactionStatus(TransactionStatus.READY_TO_EXECUTE);
                }
            }
            TransactionRepository.getInstance().saveEvent(event);
        }
        // Notifications are refreshed only when the event has them enabled, after all occurrences
        // are saved.
        if (regularEvent.isNotificationEnable()) {
            EventNotifier.getInstance().refreshNotifications();
        }
    }

    /**
     * Builds the request from the wizard's event for a deposit target. The source deposit number
     * is looked up by source id in AccountManager, and the call is made asynchronously.
     */
    private void submitAutoTransfer(BaseRequest.Builder commonHeader) {
        startProgress();
        AutoTransferRequest.Builder autoTransfer = new AutoTransferRequest.Builder(commonHeader);
        AutoTransferRequest autoTransferRequest = autoTransfer.amount(regularEvent.getAmount())
                .startDate(regularEvent.getExecuteStartDate())
                .termLength(regularEvent.getPeriodCount())
                .termType(AmountFormatter.toTermType(regularEvent.getPeriod()))
                .destinationDepositNumber(regularEvent.getTarget())
                .sourceDepositNumber(AccountManager.getInstance().getAccountById(regularEvent.getSourceId()).getDepositNumber())
                .transactionCount(regularEvent.getExecuteTime())
                .tryCountDay(1)
                .trackerId(AppUtils.generateTrackId(getActivity()))
                .build();
        ApiClient.getInstance().createService(AutoTransferService.class).autoTransfer(autoTransferRequest).enqueue(new ApiCallback3<AutoTransferResponse>(getBaseActivity(), "auto_transfer") {
            @Override
            public void onSuccess(Call<AutoTransferResponse> call, Response<AutoTransferResponse> rawResponse) {
                AutoTransferResponse autoTransferResponse = rawResponse.body();

                // The server's serial number is stored as the reference id before createEvents, so
                // the saved regular event carries it.
                regularEvent.setReferenceId(autoTransferResponse.getSerialNumber());
                createEvents();

                SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG,
                        SnackType.INFO, getString(2131690043));
                // Repeats the manual finish sequence from onConfirm, so the following back press
                // leaves the wizard.
                wizardFinished = true;
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Same flow as submitAutoTransfer, but sends the IBAN and the owner name from the target
     * fields and sets no tryCountDay.
     */
    private void submitAutoAchTransfer(BaseRequest.Builder commonHeader) {
        startProgress();
        AutoAchTransferRequest.Builder autoTransfer = new AutoAchTransferRequest.Builder(commonHeader);
        AutoAchTransferRequest autoAchTransferRequest = autoTransfer.amount(regularEvent.getAmount())
                .startDate(regularEvent.getExecuteStartDate())
                .termLength(regularEvent.getPeriodCount())
                .termType(AmountFormatter.toTermType(regularEvent.getPeriod()))
                .ownerName(regularEvent.getTargetName())
                .ibanNumber(regularEvent.getTarget())
                .sourceDepositNumber(AccountManager.getInstance().getAccountById(regularEvent.getSourceId()).getDepositNumber())
                .transactionCount(regularEvent.getExecuteTime())
                .trackerId(AppUtils.generateTrackId(getActivity()))
                .build();
        ApiClient.getInstance().createService(AutoTransferService.class).autoAchTransfer(autoAchTransferRequest).enqueue(new ApiCallback3<AutoAchTransferResponse>(getBaseActivity(), "auto_ach_transfer") {
            @Override
            public void onSuccess(Call<AutoAchTransferResponse> call, Response<AutoAchTransferResponse> rawResponse) {
                AutoAchTransferResponse autoAchTransferResponse = rawResponse.body();

                // Must come before createEvents, because the IBAN branch there derives each event
                // id from this reference id.
                regularEvent.setReferenceId(autoAchTransferResponse.getReferenceId());
                createEvents();

                SnackUtil.showSnack(getActivity(), contentView, Snackbar.LENGTH_LONG,
                        SnackType.INFO, getString(2131690043));
                wizardFinished = true;
                getActivity().onBackPressed();
            }
        });
    }

    private void updateStepCounter() {
        stepCounterText.setText(String.valueOf(stepCount));
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the press to the caller instead of popping a step.
        if (wizardFinished) {
            return false;
        }

        // Falls through so the current step and every later step get the back press
        switch (stepCount) {
            case 1:
                if (step1Fragment != null && step1Fragment.handleBackPress()) {
                    return true;
                }
            case 2:
                if (step2Fragment != null && step2Fragment.handleBackPress()) {
                    return true;
                }
            case 3:
                if (step3Fragment != null && step3Fragment.handleBackPress()) {
                    return true;
                }
            case 4:
                if (step4Fragment != null && step4Fragment.handleBackPress()) {
                    return true;
                }
            case 5:
                if (reviewFragment != null && reviewFragment.handleBackPress()) {
                    return true;
                }
        }

        // If no step consumed the press, one page is popped and the counter drops unless that
        // page was card management. At step 1 the press goes to the base class instead.
        if (stepCount > 1) {
            // Checked before popping, because after popBackStack the frame holds the previous
            // page.
            boolean cardPageShown = cardManagementFragment != null
                    && fragmentManager.findFragmentById(R.id.wizard_frame_layout) == cardManagementFragment;
            fragmentManager.popBackStack();
            if (!cardPageShown) {
                stepCount -= 1;
                updateStepCounter();
            }
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public int getTitleResId() {
        return 1022;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(2131690539);
    }

    @Override
    public CharSequence getFooterText() {
        return getString(2131690056);
    }
}
