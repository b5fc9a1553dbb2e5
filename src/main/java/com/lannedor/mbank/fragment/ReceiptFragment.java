/*
 * Shows the receipt of one stored transaction and reports each user action to an MVI presenter
 * built in createPresenter from the fragment arguments. The presenter pushes TransactionState
 * objects into render, which rebuilds the header, the status views and the detail rows chosen by
 * the record's type id. Input flows the other way: click handlers, dialogs, the back key, onPause
 * and the retry countdown push values into BehaviorSubject fields, which the observe* methods hand
 * out as the ReceiptView intents. The field transaction holds the last rendered record and is read
 * by the dialogs, the sharing code and the charge dialing. bindViews must run before
 * setupListeners and render, because both use the views it looks up.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.chipview.ChipsInput;
import com.lannedor.mbank.view.dialogs.CreateOrSelectContactDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.subjects.BehaviorSubject;
import unnamed.SaveBillDialog;
import unnamed.SavedBill;
import unnamed.SaveDialogListener;
import unnamed.BillRepository;
import unnamed.BillUtils;
import unnamed.BankInfo;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.CategoryDialog;
import unnamed.Category;
import unnamed.CategoryAdapter;
import unnamed.CategoryDialogListener;
import unnamed.CategoryListener;
import unnamed.Chip;
import unnamed.TransactionTagRepository;
import unnamed.ClickListenerWrapper;
import unnamed.ConfirmDialog;
import unnamed.ConfirmListener;
import unnamed.TagChip;
import unnamed.ContactPickListener;
import unnamed.DateUtil;
import unnamed.DeleteDialog;
import io.reactivex.disposables.Disposable;
import unnamed.AmountFormatter;
import unnamed.TransactionRepository;
import unnamed.PreferenceStore;
import unnamed.AppUtils;
import unnamed.ChargeUtil;
import unnamed.KeyboardUtil;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.NetworkUtils;
import io.reactivex.Observable;
import io.reactivex.Observer;
import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import unnamed.ReceiptSharer;
import unnamed.ReceiptPresenterFactory;
import unnamed.ReceiptView;
import unnamed.ReceiptViewBinder;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.ResetAction;
import unnamed.ReceiptImageSharer;
import unnamed.SnackUtil;
import unnamed.TagSuggestionAdapter;
import unnamed.SabzpardazSsoHelper;
import unnamed.TransactionState;
import unnamed.BankRegistry;

/**
 * Implements ReceiptView through render and the observe* methods, and AuthenticationListener for
 * the authentication that the dismiss button starts.
 */
public class ReceiptFragment extends AppPageFragment implements ReceiptView, AuthenticationListener {

    /**
     * Both charge buttons dial a USSD code built from the record's pin and operator;
     * updateStatusViews also sets shareButton's text from ChargeUtil and hides it for the operator
     * "talia".
     */
    private CustomButton shareButton;
    private CustomButton dialButton;
    private CustomButton dismissButton;

    /**
     * Expanded and collapsed by clicks on copyPinRow, with detailsExpanded recording which state
     * it is in; updateStatusViews hides it for pending records.
     */
    private LinearLayout expandedPanel;


    /**
     * descriptionRow shows the note and descriptionEditRow edits it; the handlers swap the two on
     * click, save, back, pause-free reset and so keep at most one of them visible.
     */
    private LinearLayoutCompat descriptionRow;
    private CustomTextView noteText;
    private CustomEditText descriptionEdit;

    private LinearLayoutCompat descriptionEditRow;
    /**
     * Its click pushes the trimmed description text into descriptionSubject through
     * confirmDescriptionEdit.
     */
    View descriptionSaveButton;

    /**
     * Made visible by bindCategory for DONE records when a resource flag is set; nothing in this
     * class hides it again.
     */
    private View doneBadge;

    private View categoryLabel;
    private View categoryEditButton;
    private View noCategoryLabel;
    private CircularImageView categoryButton;
    private CircularImageView categoryImage;
    private TextView categoryText;

    private CircularImageView avatarView;
    private View detailsButton;

    /**
     * Category list filled by showCategoryList; loadingPlaceholder takes its place while the state
     * reports categories loading.
     */
    private CustomRecycleView listView;

    private View loadingPlaceholder;


    private CategoryAdapter categoryAdapter;

    /**
     * terminalAddRow and terminalEditRow follow the same swap as the description rows:
     * beginTerminalEdit hides the add row and opens the editor, and saving or back restores it
     * after a delay.
     */
    private View terminalAddRow;

    private LinearLayoutCompat terminalEditRow;
    /**
     * Commits the typed tag text through confirmTargetEdit.
     */
    View chipAddButton;

    private CustomEditText terminalEdit;

    private CustomTextView terminalText;

    private ConstraintLayout statusBackground;
    /**
     * Holds the tag chips; its listener, added once per view in bindChipsInput, turns each add or
     * remove into a chipSelectSubject event.
     */
    private ChipsInput chipsInput;

    /**
     * Text field for a new tag; suggestions from the state become its adapter, and picking one
     * adds that suggestion as a chip.
     */
    private CustomAutoCompleteEditText targetEdit;

    private LinearLayoutCompat chipsEditRow;
    private CustomTextView closeButton;
    private TextView amountText;
    private TextView dateText;
    private TextView extraText;
    private ImageView statusIcon;
    private CustomTextView statusText;
    /**
     * Last record handed over by render, null until a state carries one; the category, contact,
     * bill, sharing and dialing code all read it.
     */
    @Nullable
    private TransactionHistory transaction;
    /**
     * Stays null until a state carries suggestions; onSuggestionSelected checks it, so a pick
     * before then does nothing.
     */
    TagSuggestionAdapter suggestionAdapter = null;

    private boolean detailsExpanded = false;
    /**
     * Limits the retry button and its countdown to one start per view, because render runs many
     * times; renderPayboomRecord sets it and onDestroyView clears it.
     */
    boolean retryShown = false;
    /**
     * Guards the single chipsInput listener registration; cleared in onDestroyView so that a new
     * view registers its own listener.
     */
    private boolean chipsListenerAdded = false;
    /**
     * Subscription of the retry countdown, stored in onSubscribe and disposed in onDestroyView so
     * that ticks stop reaching a destroyed view.
     */
    private Disposable countdownDisposable;

    @Override
    public void onDestroyView() {
        if (countdownDisposable != null) countdownDisposable.dispose();
        retryShown = false;
        chipsListenerAdded = false;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setResumeBlocked(true);
        return inflater.inflate(2131493110, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (descriptionEditRow.getVisibility() == View.VISIBLE) {
            String nextValue = descriptionEdit.getText().toString().trim();
            descriptionSubject.onNext(nextValue);
        }
        if (terminalEditRow.getVisibility() == View.VISIBLE) {
            String nextValue = terminalEdit.getText().toString().trim();
            terminalSubject.onNext(nextValue);
        }

        pausedSubject.onNext(true);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public boolean handleBackPress() {

        if (detailsContainer.getVisibility() == View.VISIBLE) {
            // Emits false here, while the close button emits true on the same subject.
            closeSubject.onNext(false);
            return true;
        }

        if (terminalEditRow.getVisibility() == View.VISIBLE) {
            String nextValue = terminalEdit.getText().toString().trim();
            terminalSubject.onNext(nextValue);
            AppUtils.hideKeyboard(activity);
            KeyboardUtil.collapse(terminalEdit);
            terminalEditRow.setVisibility(View.GONE);
            // The add row reappears 100 ms after the editor is hidden; the save buttons use 300 ms
            // for the same swap.
            new Handler().postDelayed((this::showTerminalAddRow), 100);
            return true;
        }

        if (descriptionEditRow.getVisibility() == View.VISIBLE) {
            String nextValue = descriptionEdit.getText().toString().trim();
            descriptionSubject.onNext(nextValue);
            AppUtils.hideKeyboard(activity);
            descriptionEditRow.setVisibility(View.GONE);
            new Handler().postDelayed((this::showDescriptionRow), 100);
            return true;
        }
        if (chipsEditRow.getVisibility() == View.VISIBLE) {
            String nextValue = targetEdit.getText().toString().trim();
            // Unlike the terminal and description editors, empty tag text is not emitted.
            if (!TextUtils.isEmpty(nextValue)) {
                targetSubject.onNext(nextValue);
            }
            AppUtils.hideKeyboard(activity);
            KeyboardUtil.collapse(targetEdit);
            chipsEditRow.setVisibility(View.GONE);
            new Handler().postDelayed((this::showChipsRow), 100);
            return true;
        }

        backPressedSubject.onNext(true);
        return false;
    }

    /**
     * These three helpers are posted by handleBackPress to bring a display row back after its
     * editor has been hidden.
     */
    private void showTerminalAddRow() {
        terminalAddRow.setVisibility(View.VISIBLE);
    }

    private void showDescriptionRow() {
        descriptionRow.setVisibility(View.VISIBLE);
    }

    private void showChipsRow() {
        chipsRow.setVisibility(View.VISIBLE);
    }

    /**
     * Obtained in bindViews; used to request the soft keyboard when an editor opens.
     */
    private InputMethodManager inputMethodManager;

    /**
     * One BehaviorSubject per user intent, each returned by an observe* method. A BehaviorSubject
     * keeps its latest value and replays it to a new subscriber, so a value pushed before the
     * presenter subscribes is not lost, though only the most recent one is kept.
     */
    private BehaviorSubject<Boolean> pausedSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> backPressedSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> retrySubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> finishSubject = BehaviorSubject.create();
    private BehaviorSubject<String> descriptionSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> editTerminalSubject = BehaviorSubject.create();
    private BehaviorSubject<String> terminalSubject = BehaviorSubject.create();
    private BehaviorSubject<String> targetSubject = BehaviorSubject.create();
    private BehaviorSubject<TransactionHistory> chipsEditSubject = BehaviorSubject.create();
    /**
     * Carries true with the chip when chipsInput reports an added chip and false when it reports a
     * removed one.
     */
    private BehaviorSubject<Pair<Boolean, TagChip>> chipSelectSubject = BehaviorSubject.create();
    private BehaviorSubject<Category> categorySubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> selectedIndexSubject = BehaviorSubject.create();
    private BehaviorSubject<String> categoryNameSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> moreSubject = BehaviorSubject.create();
    private BehaviorSubject<TransactionHistory> historyEditSubject = BehaviorSubject.create();
    /**
     * Receives 0 when the retry button is started for a failed record and -1 for any other status.
     */
    private BehaviorSubject<Integer> retryCountSubject = BehaviorSubject.create();
    private BehaviorSubject<People> contactSubject = BehaviorSubject.create();
    private BehaviorSubject<Long> contactIdSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> resetSubject = BehaviorSubject.create();
    /**
     * Carries the authenticated request builder together with the current transaction, sent from
     * onAuthenticationComplete.
     */
    private BehaviorSubject<Pair<BaseRequest.Builder, TransactionHistory>> permissionSubject = BehaviorSubject.create();
    private BehaviorSubject<Boolean> closeSubject = BehaviorSubject.create();
    /**
     * true while a receipt screenshot is being prepared, false once captureAndShare has run.
     */
    private BehaviorSubject<Boolean> captureSubject = BehaviorSubject.create();
    /**
     * Bill id first, payment id second, sent by the bill pay button.
     */
    private BehaviorSubject<Pair<String, String>> billPaymentSubject = BehaviorSubject.create();


    /**
     * true shows the add-contact button and false hides it; both branches leave the bill button
     * INVISIBLE, so a caller that wants that button shown sets it afterwards, as the type 3 check
     * in updateStatusViews does.
     */
    private void setDoneIndicator(boolean visible) {
        if (visible) {
            addContactButton.setVisibility(View.VISIBLE);
            billDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            billDeleteButton.setVisibility(View.INVISIBLE);
            addContactButton.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Sets the visibility of the status, pending, pin, description and action rows for one record.
     * The status branch runs first; the type checks after it decide the add-contact and bill
     * buttons, overriding what the status branch set.
     */
    private void updateStatusViews(TransactionHistory history) {

        if (history.getStatus() == TransactionStatus.PENDING) {

            // The pending row is made visible only when this resource flag is false; otherwise it
            // keeps its earlier visibility.
            if (!getActivityResources().getBoolean(2131034143)) {
                pendingRow.setVisibility(View.VISIBLE);
            }
            statusRow.setVisibility(View.GONE);
            expandedPanel.setVisibility(View.GONE);
            deleteShortcutIcon.setVisibility(View.INVISIBLE);
            copyPinRow.setVisibility(View.GONE);
            descriptionRow.setVisibility(View.GONE);
            descriptionEditRow.setVisibility(View.GONE);
        } else if (history.getStatus() == TransactionStatus.GENERAL_ERROR) {
            statusRow.setVisibility(View.GONE);
            deleteShortcutIcon.setVisibility(View.INVISIBLE);
            copyPinRow.setVisibility(View.GONE);

        } else {
            pendingRow.setVisibility(View.GONE);
            statusRow.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            // An open description editor is left alone instead of being covered by the display
            // row.
            if (descriptionEditRow.getVisibility() != View.VISIBLE) {
                descriptionRow.setVisibility(View.VISIBLE);
            }


            // Type 8 is the type rendered by renderPinRecord: its pin row is shown and the share
            // button takes its text from the operator.
            if (getTypeId(history) == 8) {
                setDoneIndicator(false);
                copyPinRow.setVisibility(View.VISIBLE);
                shareButton.setText(ChargeUtil.getChargeButtonText(getContext(),
                        history.getOperator()));
                if (history.getOperator().equals("talia")) {
                    shareButton.setVisibility(View.GONE);
                }

            } else {
                setDoneIndicator(true);
            }


        }
        // This outcome overrides the status branch. For types 5 and 1 both branches end in the
        // same lookup, so the add-contact button ends visible exactly when the target is empty or
        // TransactionRepository finds no person with that number, and isNewPeople makes no
        // difference. Every other type ends with the button hidden.
        if ((history.getTypeId() == 5 || history.getTypeId() == 1)
                && history.isNewPeople() && !TextUtils.isEmpty(history.getTarget())) {
            setDoneIndicator(true);

            if (history.getTypeId() == 5 || history.getTypeId() == 1) {
                if (!TextUtils.isEmpty(history.getTarget()) && TransactionRepository.getInstance().findPeopleByNumber(history.getTarget()) != null)
                    setDoneIndicator(false);
                else setDoneIndicator(true);

            }

        } else {
            setDoneIndicator(false);

            if (history.getTypeId() == 5 || history.getTypeId() == 1) {
                if (!TextUtils.isEmpty(history.getTarget()) && TransactionRepository.getInstance().findPeopleByNumber(history.getTarget()) != null)
                    setDoneIndicator(false);
                else setDoneIndicator(true);
            }
        }
        // A type 3 record whose bill id is not yet in BillRepository hides the add-contact button
        // and shows the bill button, whose click opens showBillEditDialog to store that bill.
        if (history.getTypeId() == 3) {
            if (!TextUtils.isEmpty(history.getBillId())) {
                if (!BillRepository.getInstance().contains(history.getBillId())) {
                    setDoneIndicator(false);
                    billDeleteButton.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Sets text, background color and icon for PENDING, GENERAL_ERROR and DONE; any other status
     * leaves the header as the previous render left it. A DONE record whose target type is IBAN
     * gets a different text.
     */
    private void updateStatusHeader(TransactionStatus status) {
        if (status == TransactionStatus.PENDING) {
            statusText.setText(getString(2131690959));
            statusBackground.setBackgroundColor(getResources().getColor(2131099915));
            statusIcon.setImageResource(2131231413);
        } else if (status == TransactionStatus.GENERAL_ERROR) {
            statusText.setText(getString(2131690039));
            statusBackground.setBackgroundColor(getResources().getColor(2131100104));
            statusIcon.setImageResource(2131231178);
        } else if (status == TransactionStatus.DONE) {
            statusText.setText(getString(2131690906));
            if (transaction != null && transaction.getTargetType() != null && transaction.getTargetType() == AccountType.IBAN)
                statusText.setText(getString(2131690773));
            statusBackground.setBackgroundColor(getResources().getColor(2131099934));
            statusIcon.setImageResource(2131231530);
        }
    }


    private void addAmountRow(long type, TransactionStatus status) {
        addDetailRow(getString(2131690512), AmountFormatter.format(type, true).toString());
    }


    /**
     * Keeps the note display and the description editor in step, so opening the editor starts from
     * the current note; an empty or null note clears both.
     */
    private void setNote(String type) {

        if (TextUtils.isEmpty(type)) {
            noteText.setText("");
            descriptionEdit.setText("");

        } else {
            noteText.setText(type);
            descriptionEdit.setText(type);


        }
    }

    /**
     * A zero balance shows a fixed text instead of a formatted amount.
     */
    private void addBalanceRow(TransactionHistory history) {

        if (history.getBalance() != 0L)
            addDetailRow(getString(2131689617), AmountFormatter.format(history.getBalance(), true).toString());
        else addDetailRow(getString(2131689617), getString(2131690370));
    }

    /**
     * The balance row is added only under this resource flag; setPendingViewsVisible checks the
     * same flag before touching that row.
     */
    private void addDescriptionRows(TransactionHistory history) {
        if (getResources().getBoolean(2131034165)) addBalanceRow(history);
        // The transaction description is trimmed and skipped when empty.
        if (!TextUtils.isEmpty(history.getTransactionDescription())) {
            addDetailRow(getString(2131690888), history.getTransactionDescription().trim());
        }

    }

    private void addDateRow(TransactionHistory history) {
        addDetailRow(getString(2131689923), DateUtil.format(history.getDate(), TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY, false));
    }


    /**
     * Fills the amount and date at the top; the date uses the same format as the date detail row.
     */
    private void bindAmountHeader(TransactionHistory history) {
        long type = history.getAmount();
        TransactionStatus status = history.getStatus();


        // Pending records take the pending color whatever the amount; otherwise a positive amount
        // gets one color and zero or a negative amount the other, so 5000 and -5000 differ in
        // color while 0 matches -5000.
        amountText.setTextColor(TransactionStatus.PENDING.equals(status) ? getResources().getColor(2131099915)
                : type > 0 ? getResources().getColor(2131099934) : getResources().getColor(2131100087));

        amountText.setText(AmountFormatter.format(type, true));

        setDateText(DateUtil.format(history.getDate(), TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY, false));

    }

    private void setDateText(String history) {

        dateText.setText(history);

    }


    private ImageView backButton;

    /**
     * The done badge is only ever shown here, never hidden. With a category set, the image comes
     * from its image id or falls back to a default drawable; with none, the no-category label
     * replaces the category label and the text falls back to a fixed string.
     */
    private void bindCategory(TransactionHistory history) {
        boolean showDoneBadge = getResources().getBoolean(2131034156);
        if (showDoneBadge && history.getStatus() == TransactionStatus.DONE) {
            doneBadge.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(history.getCategory())) {
            if (history.getCategoryImageId() != null) {
                TransactionUtil.loadCategoryImage(activity, categoryImage, history.getCategoryImageId());
            } else {
                categoryImage.setImageResource(2131231069);
            }
        }
        noCategoryLabel.setVisibility(TextUtils.isEmpty(history.getCategory()) ? View.VISIBLE : View.INVISIBLE);
        categoryLabel.setVisibility(TextUtils.isEmpty(history.getCategory()) ? View.INVISIBLE : View.VISIBLE);

        categoryText.setText(TextUtils.isEmpty(history.getCategory()) ? getString(2131690015) : history.getCategory());
    }


    /**
     * Both the edit button and the category image open the same CategoryDialog; canEditCategory is
     * false only for type 10 records. setOnClickListener replaces any earlier listener, so calling
     * this on each render leaves one listener bound to the newest record.
     */
    private void bindRowClickListeners(boolean canEditCategory, TransactionHistory history) {

        categoryEditButton.setOnClickListener((View view) -> openCategoryEditor(canEditCategory, history, view));
        categoryButton.setOnClickListener((View view) -> openCategoryEditorFromWidget(canEditCategory, history, view));


    }

    private void openCategoryEditor(boolean canEditCategory, TransactionHistory history, @SuppressWarnings("unused") View view) {
        openCategoryDialog(canEditCategory, history);
    }

    private void openCategoryEditorFromWidget(boolean canEditCategory, TransactionHistory history, @SuppressWarnings("unused") View view) {
        openCategoryDialog(canEditCategory, history);
    }

    /**
     * Seeds the dialog with the record's current category, terminal id and PSP. A picked category
     * goes to categorySubject and typed text to categoryNameSubject only when non-empty; cancel
     * does nothing.
     */
    public void openCategoryDialog(boolean canEdit, TransactionHistory history) {
        CategoryDialog dialog = new CategoryDialog(getContext(),
                new Category(history.getCategoryImageId(), history.getCategory()),
                canEdit,
                history.getTerminalId(), history.getPsp(), new CategoryDialogListener() {
            @Override
            public void onCategorySelected(Category item) {
                categorySubject.onNext(item);
            }

            @Override
            public void onTextEntered(String categoryName) {
                if (!TextUtils.isEmpty(categoryName)) {
                    categoryNameSubject.onNext(categoryName);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    /**
     * Runs only under the resource flag. The shown name is the terminal name, or the payboom store
     * name when that is empty, with "-" and the target name appended when present: terminal "Shop"
     * and target "North" give "Shop-North". With no name at all, the row shows a fixed string and
     * the editor is cleared.
     */
    private void bindTerminalRow(TransactionHistory history) {
        if (getResources().getBoolean(2131034156)) {
            // Only DONE records make the row visible; for any other status its visibility is left
            // as it was.
            if (history.getStatus() == TransactionStatus.DONE)
                terminalRow.setVisibility(View.VISIBLE);
            String finalTerm = history.getTerminalName() != null && !TextUtils.isEmpty(history.getTerminalName()) ?
                    history.getTerminalName() : history.getPayboomStoreName();

            if (TextUtils.isEmpty(finalTerm)) {

                terminalText.setText(2131690776);
                terminalEdit.setText("");

            } else {
                if (!TextUtils.isEmpty(history.getTargetName())) {
                    finalTerm += "-" + history.getTargetName();
                }
                terminalText.setText(finalTerm);
                terminalEdit.setText(finalTerm);

            }
            // Type 12 hides the row even when the check above showed it.
            if (history.getTypeId() == 12) {
                terminalRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the terminal row: the add row opens the editor and the done button commits it.
     */
    private void bindEditClickListeners() {
        terminalAddRow.setOnClickListener((View view) -> beginTerminalEdit(view));
        terminalDoneButton.setOnClickListener((View view) -> confirmTerminalEdit(view));
    }

    /**
     * Emits the edit start first, then swaps the add row for the editor, puts the cursor after the
     * last character and asks for the soft keyboard.
     */
    private void beginTerminalEdit(@SuppressWarnings("unused") View view) {
        editTerminalSubject.onNext(true);
        terminalAddRow.setVisibility(View.GONE);
        KeyboardUtil.expand(terminalEdit);
        terminalEditRow.setVisibility(View.VISIBLE);
        terminalEdit.setSelection(terminalEdit.getText().length());
        terminalEdit.requestFocus();
        inputMethodManager.showSoftInput(terminalEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The name is emitted trimmed even when empty, so clearing the field reaches the presenter;
     * the add row returns 300 ms after the editor hides.
     */
    private void confirmTerminalEdit(@SuppressWarnings("unused") View view) {
        terminalSubject.onNext(terminalEdit.getText().toString().trim());
        AppUtils.hideKeyboard(activity);
        KeyboardUtil.collapse(terminalEdit);
        terminalEditRow.setVisibility(View.GONE);
        new Handler().postDelayed((this::restoreTerminalAddRow), 300);
    }

    private void restoreTerminalAddRow() {
        terminalAddRow.setVisibility(View.VISIBLE);
    }

    private LinearLayoutCompat chipsContainer;
    private LinearLayoutCompat chipsRow;

    /**
     * Reads the field transaction rather than the id's record, so it relies on renderTransaction
     * having assigned that field first. It acts only under the resource flag and for DONE records,
     * adding each stored tag of the record to chipsInput.
     */
    private void loadChips(long historyId) {

        if (getResources().getBoolean(2131034156) && transaction.getStatus() == TransactionStatus.DONE) {
            // An open tag editor is not covered by the display row.
            if (chipsEditRow.getVisibility() != View.VISIBLE) {
                chipsRow.setVisibility(View.VISIBLE);
            }
            chipsContainer.setVisibility(View.VISIBLE);
            for (TagChip chip : TransactionTagRepository.getInstance().getTagsForTransaction(historyId)) {
                chipsInput.addChip(chip);
            }
        }

    }

    /**
     * The row and add-button listeners are replaced on each render, but the chipsInput listener is
     * added once per view, guarded by chipsListenerAdded.
     */
    private void bindChipsInput(TransactionHistory history) {
        chipsRow.setOnClickListener((View view) -> beginTargetEdit(history, view));
        chipAddButton.setOnClickListener((View view) -> confirmTargetEdit(view));
        if (!chipsListenerAdded) {
        chipsListenerAdded = true;
        chipsInput.addChipsListener(new ChipsInput.ChipsListener() {

            @Override
            public void onChipAdded(Chip chip, int index) {
                // The cast assumes every chip in the input is a TagChip.
                chipSelectSubject.onNext(Pair.create(true, ((TagChip) chip)));
            }

            @Override
            public void onChipRemoved(Chip chip, int index) {
                chipSelectSubject.onNext(Pair.create(false, ((TagChip) chip)));
            }

            @Override
            public void onTextChanged(CharSequence text) {
            }
        });
        }

    }

    /**
     * The record is emitted on chipsEditSubject only when the network is connected; the editor
     * opens either way, with focus and the soft keyboard requested.
     */
    private void beginTargetEdit(TransactionHistory history, @SuppressWarnings("unused") View view) {
        if (NetworkUtils.isConnected()) {
            chipsEditSubject.onNext(history);
        }
        chipsRow.setVisibility(View.GONE);
        KeyboardUtil.expand(targetEdit);
        chipsEditRow.setVisibility(View.VISIBLE);
        targetEdit.requestFocus();
        inputMethodManager.showSoftInput(targetEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Empty text is not emitted; the display row returns 300 ms after the editor hides.
     */
    private void confirmTargetEdit(@SuppressWarnings("unused") View view) {
        String nextValue = targetEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(nextValue)) {
            targetSubject.onNext(nextValue);
        }
        AppUtils.hideKeyboard(activity);
        KeyboardUtil.collapse(targetEdit);
        chipsEditRow.setVisibility(View.GONE);
        new Handler().postDelayed((this::restoreChipsRow), 300);
    }

    private void restoreChipsRow() {
        chipsRow.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the detail rows; renderTransaction empties it before each rebuild so rows do not pile
     * up across renders.
     */
    private LinearLayout detailsContainer;


    /**
     * Inflates one label and value row and appends it to detailsContainer. Rows whose label
     * matches the source-label or balance-label string get fixed ids so that
     * setPendingViewsVisible can find them; String.matches treats the resource string as a regular
     * expression that must match the whole label.
     */
    private void addDetailRow(String label, String info) {
        View rowView = LayoutInflater.from(getContext()).inflate(2131493233, detailsContainer, false);
        TextView labelView = rowView.findViewById(R.id.labelText);
        TextView dataView = rowView.findViewById(R.id.dataText);

        if (label.matches(getString(2131690727))) {
            rowView.setId(R.id.details_account_view);
        }

        if (label.matches(getString(2131689617))) {
            rowView.setId(R.id.details_balance_view);
        }

        labelView.setText(label);
        dataView.setText(info);
        detailsContainer.addView(rowView);
    }

    /**
     * Same as addDetailRow plus a visible logo; here only the source label gets an id, not the
     * balance label.
     */
    private void addDetailRowWithIcon(String label, String info, int iconResource) {
        View rowView = LayoutInflater.from(getContext()).inflate(2131493233, detailsContainer, false);
        TextView labelView = rowView.findViewById(R.id.labelText);
        TextView dataView = rowView.findViewById(R.id.dataText);
        ImageView logoView = rowView.findViewById(R.id.logoView);
        if (label.matches(getString(2131690727))) {
            rowView.setId(R.id.details_account_view);
        }

        labelView.setText(label);
        dataView.setText(info);
        logoView.setImageResource(iconResource);
        logoView.setVisibility(View.VISIBLE);
        detailsContainer.addView(rowView);
    }

    /**
     * Adds a copy of the source row that starts hidden, with the id masked_details_view when the
     * label matches, for setPendingViewsVisible to swap in. Except for type 10, digits at
     * positions 6 to 11 become '*': "1234567890123456" turns into "123456******3456" and
     * "1234567890" into "123456****". The value needs at least six characters.
     */
    private void addMaskedDetailRow(String label, String info, int iconResource) {
        View rowView = LayoutInflater.from(getContext()).inflate(2131493233, detailsContainer, false);
        TextView labelView = rowView.findViewById(R.id.labelText);
        TextView dataView = rowView.findViewById(R.id.dataText);
        ImageView logoView = rowView.findViewById(R.id.logoView);
        if (transaction.getTypeId() != 10) {
            // hide the digits after the first six (up to the twelfth)
            if (info.length() > 12) {
                info = info.substring(0, 6) + info.substring(6, 12).replaceAll("\\d", "*") + info.substring(12);
            } else {
                info = info.substring(0, 6) + info.substring(6).replaceAll("\\d", "*");
            }

        }

        if (label.matches(getString(2131690727))) {
            rowView.setId(R.id.masked_details_view);
        }

        labelView.setText(label);
        dataView.setText(info);
        logoView.setImageResource(iconResource);
        logoView.setVisibility(View.VISIBLE);
        detailsContainer.addView(rowView);
        rowView.setVisibility(View.GONE);

    }

    /**
     * Builds a row with a leading drawable on its value and a click listener; the pin row uses it
     * so that tapping copies the pin.
     */
    @SuppressWarnings("SameParameterValue")
    private void addClickableDetailRow(String label, String info, View.OnClickListener onClickListener) {

        View rowView = LayoutInflater.from(getContext()).inflate(2131493233, detailsContainer, false);
        TextView labelView = rowView.findViewById(R.id.labelText);
        TextView dataView = rowView.findViewById(R.id.dataText);
        dataView.setCompoundDrawablesWithIntrinsicBounds(2131231131, 0, 0, 0);
        rowView.setOnClickListener(onClickListener);
        labelView.setText(label);
        dataView.setText(info);
        detailsContainer.addView(rowView);

    }

    /**
     * Builds the bank part from the target type: card types look up the bank from the first six
     * characters, DEPOSIT uses the default bank, IBAN looks up the normalized IBAN, and
     * INS_TRANSFER, UNKNOWN or any other type give "". A target name goes in front with " - ":
     * name "Home" and bank "B" give "Home - B", while an empty bank part still leaves "Home - ".
     */
    private String describeTarget(TransactionHistory paymentRecord) {
        String source = "";
        if (paymentRecord.getTargetType() != AccountType.UNKNOWN) {
            switch (paymentRecord.getTargetType()) {
                case CARD_SHETAB:
                case CARD:
                    if (!TextUtils.isEmpty(paymentRecord.getTarget())) {
                        source = (findCardInfo(paymentRecord.getTarget())).getTitle();
                    }
                    break;
                case DEPOSIT:
                    source = BankRegistry
                            .getInstance()
                            .getBankTitleById(BankRegistry
                                    .getInstance()
                                    .getDefaultBankId());
                    break;
                case IBAN:
                    if (!TextUtils.isEmpty(paymentRecord.getTarget())) {
                        source = BankRegistry
                                .getInstance()
                                .getBankTitleByIban(AmountFormatter.normalizeIban(paymentRecord
                                        .getTarget()));
                    }
                    break;
                case INS_TRANSFER:
                    source = "";
                    break;
            }
        }
        return !TextUtils.isEmpty(paymentRecord.getTargetName()) ?
                paymentRecord.getTargetName() + " - " + source :
                source;
    }

    /**
     * Starts from a default drawable and replaces it only for card, DEPOSIT and IBAN types, where
     * card and IBAN also need a non-empty number; UNKNOWN and every other type keep the default.
     */
    private int targetIconRes(AccountType targetType, String target) {
        int source = 2131231521;
        if (targetType != AccountType.UNKNOWN) {
            switch (targetType) {
                case CARD_SHETAB:
                case CARD:
                    if (!TextUtils.isEmpty(target)) {
                        source = findCardInfo(target).getLogoResId();
                    }
                    break;
                case DEPOSIT:
                    source = BankRegistry
                            .getInstance()
                            .getLogoResId(BankRegistry
                                    .getInstance()
                                    .getDefaultBankId());
                    break;
                case IBAN:
                    if (!TextUtils.isEmpty(target)) {
                        source = BankRegistry
                                .getInstance()
                                .getBankByIban(AmountFormatter.normalizeIban(target))
                                .getLogoResId();
                    }
                    break;
            }
        }
        return source;
    }

    /**
     * Maps the first six characters of the card number to a bank code by name and then to its
     * BankInfo; the number needs at least six characters.
     */
    private BankInfo findCardInfo(String cardNumber) {
        String prefix = cardNumber.substring(0, 6);
        return BankRegistry
                .getInstance()
                .getBankById(BankRegistry.getInstance().getBankCodeByName(prefix));
    }

    /**
     * Type 11. Rows in order: amount, date, source, destination with bank description and icon,
     * the raw target, reference and description rows; setNote fills the note views, then category,
     * chips and the tag editor are bound.
     */
    private void renderTransferRecord(TransactionHistory transfer) {

        addAmountRow(transfer.getAmount(), transfer.getStatus());
        addDateRow(transfer);
        String targetString = describeTarget(transfer);

        setNote(transfer.getNote());
        addSourceRow(transfer);
        addDetailRowWithIcon(getString(2131689958), targetString, targetIconRes(transfer.getTargetType(), transfer.getTarget()));
        addDetailRow(getString(2131690463), transfer.getTarget());
        addReferenceRow(transfer);
        addDescriptionRows(transfer);
        bindCategory(transfer);
        bindRowClickListeners(true, transfer);
        loadChips(transfer.getId());
        bindChipsInput(transfer);

    }


    /**
     * Type 1. The destination row, showing the raw target with its bank icon, is added only when
     * the target is non-empty.
     */
    private void renderDepositRecord(TransactionHistory deposit) {

        addAmountRow(deposit.getAmount(), deposit.getStatus());
        addDateRow(deposit);
        setNote(deposit.getNote());
        addSourceRow(deposit);
        if (!TextUtils.isEmpty(deposit.getTarget())) {

            addDetailRowWithIcon(getString(2131689958), deposit.getTarget(), targetIconRes(deposit.getTargetType(), deposit.getTarget()));

        }
        addReferenceRow(deposit);
        addDescriptionRows(deposit);

        bindCategory(deposit);
        bindRowClickListeners(true, deposit);
        loadChips(deposit.getId());
        bindChipsInput(deposit);

    }


    /**
     * Types 2 and 7. When the resource flag is false a track id row is added if there is one; when
     * true, addReferenceRow picks the reference number or track id. A non-empty target gets its
     * own row.
     */
    private void renderPaymentRecord(TransactionHistory payment) {

        addAmountRow(payment.getAmount(), payment.getStatus());
        addDateRow(payment);
        setNote(payment.getNote());
        addSourceRow(payment);
        if (!getResources().getBoolean(2131034130)) {
            if (!TextUtils.isEmpty(payment.getTrackId())) {
                addDetailRow(getString(2131690534), payment.getTrackId());
            }
        } else {
            addReferenceRow(payment);
        }

        if (!TextUtils.isEmpty(payment.getTarget())) {
            addDetailRow(getString(2131690296), payment.getTarget());
        }

        addDescriptionRows(payment);
        bindCategory(payment);
        bindRowClickListeners(true, payment);
        loadChips(payment.getId());
        bindChipsInput(payment);

    }



    /**
     * Type 8. The add-contact button is hidden first; the pin row copies the pin on click, and the
     * serial and track id rows are added even when their values are empty.
     */
    private void renderPinRecord(TransactionHistory card) {
        setDoneIndicator(false);
        addAmountRow(card.getAmount(), card.getStatus());
        addDateRow(card);
        setNote(card.getNote());
        addClickableDetailRow(getString(2131689781), card.getpin(), (View view) -> copyPinToClipboard(card, view));
        addDetailRow(getString(2131689783), card.getserial());
        addSourceRow(card);
        addDetailRow(getString(2131690534), card.getTrackId());
        addDescriptionRows(card);
        bindCategory(card);
        bindRowClickListeners(true, card);
        loadChips(card.getId());
        bindChipsInput(card);

    }

    @SuppressWarnings("unused")
    private void copyPinToClipboard(TransactionHistory card, View view) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(2131689781), card.getpin());
        clipboard.setPrimaryClip(clip);
        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(2131690491));
    }

    /**
     * Type 5. Adds the loan number row between the source and reference rows.
     */
    private void renderLoanRecord(TransactionHistory loan) {

        addAmountRow(loan.getAmount(), loan.getStatus());
        addDateRow(loan);
        setNote(loan.getNote());
        addSourceRow(loan);
        addDetailRow(getString(2131690246), loan.getLoanNumber());
        addReferenceRow(loan);
        addDescriptionRows(loan);

        bindCategory(loan);
        bindRowClickListeners(true, loan);
        loadChips(loan.getId());
        bindChipsInput(loan);

    }


    /**
     * Shown by updateStatusViews for pending records, and only when its resource flag is false.
     */
    private LinearLayoutCompat pendingRow;
    /**
     * Visible only for type 3 records whose bill id is not in BillRepository; its click opens the
     * save dialog, and a successful save hides it.
     */
    private View billDeleteButton;
    /**
     * Shown only under the conditions checked in renderBillRecord; nothing in this class hides it.
     */
    private View billPayButton;

    /**
     * Type 3. The bill id and payment id rows are each added only when non-empty.
     */
    private void renderBillRecord(TransactionHistory bill) {

        addAmountRow(bill.getAmount(), bill.getStatus());
        addDateRow(bill);
        setNote(bill.getNote());
        addSourceRow(bill);

        if (!TextUtils.isEmpty(bill.getBillId())
                ) {
            addDetailRow(getString(2131689642), bill.getBillId());
        }

        if (!TextUtils.isEmpty(bill.getPaymentId())
                ) {
            addDetailRow(getString(2131690451), bill.getPaymentId());
        }
        // The pay button needs a bill id, a stored token, consumption comparison enabled in the config, and
        // a bill id recognized as water, electricity or gas.
        if (!TextUtils.isEmpty(bill.getBillId()) && !TextUtils.isEmpty(SabzpardazSsoHelper.getSavedToken())
                && PreferenceStore.getResourceConfig(getResources()).isConsumptionComparisonEnabled()
                && (BillUtils.isWaterBill(bill.getBillId())
                || BillUtils.isElectricityBill(bill.getBillId())
                || BillUtils.isGasBill(bill.getBillId()))) {

            billPayButton.setVisibility(View.VISIBLE);
            // The listener captures the record of this render, so the ids it sends are from the
            // latest state.
            billPayButton.setOnClickListener((View view) -> openBillPayment(bill, view));
        }
        addReferenceRow(bill);

        addDescriptionRows(bill);
        bindCategory(bill);
        bindRowClickListeners(true, bill);
        loadChips(bill.getId());
        bindChipsInput(bill);
    }


    private View rootView;

    /**
     * Emits the bill id and payment id when connected; offline it shows the no-connection message
     * and emits nothing.
     */
    private void openBillPayment(TransactionHistory bill, @SuppressWarnings("unused") View view) {
        if (NetworkUtils.isConnected())
            billPaymentSubject.onNext(Pair.create(bill.getBillId(), bill.getPaymentId()));
        else SnackUtil.showNoConnection(MBankApplication.appContext, getView());
    }


    /**
     * Type 4. Only the rows shared by all records, with no type-specific row.
     */
    private void renderSimpleRecord(TransactionHistory charge) {

        addAmountRow(charge.getAmount(), charge.getStatus());
        addDateRow(charge);
        setNote(charge.getNote());
        addSourceRow(charge);
        addReferenceRow(charge);
        addDescriptionRows(charge);

        bindCategory(charge);
        bindRowClickListeners(true, charge);
        loadChips(charge.getId());
        bindChipsInput(charge);

    }

    /**
     * Type 12. Adds the mobile row when present and the failure reason for GENERAL_ERROR records,
     * then the terminal row and its edit listeners. buttonText is the state's redirect URL; when
     * it is non-empty and no retry button has started on this view, the retry count is emitted and
     * the countdown starts.
     */
    private void renderPayboomRecord(TransactionHistory payboom, String buttonText) {

        addAmountRow(payboom.getAmount(), payboom.getStatus());
        addDateRow(payboom);

        if (!TextUtils.isEmpty(payboom.getPayboomPeopleMobile())) {
            addDetailRow(getString(2131690480), payboom.getPayboomPeopleMobile());
        }
        setNote(payboom.getNote());
        addSourceRow(payboom);
        addReferenceRow(payboom);

        addDescriptionRows(payboom);

        if (payboom.getStatus() == TransactionStatus.GENERAL_ERROR) {
            addDetailRow(getString(2131690876), payboom.getPayboomPaymentFailReason());
        }

        bindCategory(payboom);
        bindRowClickListeners(true, payboom);
        loadChips(payboom.getId());
        bindChipsInput(payboom);
        bindTerminalRow(payboom);

        bindEditClickListeners();

        if (!TextUtils.isEmpty(buttonText) && !retryShown) {

            retryCountSubject.onNext(payboom.getStatus() == TransactionStatus.GENERAL_ERROR ? 0 : -1);
            showRetryButton(buttonText);
            retryShown = true;
        }


    }

    /**
     * Type 9. Builds the same rows and bindings that renderPosRecord builds for type 6.
     */
    private void renderTerminalRecord(TransactionHistory pos) {

        addAmountRow(pos.getAmount(), pos.getStatus());
        addDateRow(pos);
        setNote(pos.getNote());
        addSourceRow(pos);
        addReferenceRow(pos);
        addDescriptionRows(pos);

        bindCategory(pos);
        bindRowClickListeners(true, pos);
        loadChips(pos.getId());
        bindChipsInput(pos);
        bindTerminalRow(pos);

        bindEditClickListeners();

    }


    /**
     * Type 10. Adds the source name row when present, and the category dialog opens with editing
     * turned off; addMaskedDetailRow skips masking for this type.
     */
    private void renderTransferBetweenRecord(TransactionHistory transfer) {
        addAmountRow(transfer.getAmount(), transfer.getStatus());
        addDateRow(transfer);
        setNote(transfer.getNote());
        if (!TextUtils.isEmpty(transfer.getSourceName())) {
            addDetailRow(getString(2131690729), transfer.getSourceName());
        }

        // When only the source number is set, one destination row shows the source number
        // and no separate source row is added.
        if (TransactionUtil.isSourceOnly(transfer.getSourceNum(), transfer.getTarget())) {
            addDetailRow(getString(2131689958), transfer.getSourceNum());
        } else {
            addSourceRow(transfer);
            if (!TextUtils.isEmpty(transfer.getTarget())) {
                addDetailRow(getString(2131689958), transfer.getTarget());
            }
        }

        addReferenceRow(transfer);
        addDescriptionRows(transfer);

        bindCategory(transfer);
        bindRowClickListeners(false, transfer);
        loadChips(transfer.getId());
        bindChipsInput(transfer);

    }

    /**
     * Type 6. Shared rows plus the terminal row and its edit listeners.
     */
    private void renderPosRecord(TransactionHistory pos) {

        addAmountRow(pos.getAmount(), pos.getStatus());
        addDateRow(pos);
        setNote(pos.getNote());
        addSourceRow(pos);
        addReferenceRow(pos);

        addDescriptionRows(pos);

        bindCategory(pos);
        bindRowClickListeners(true, pos);
        loadChips(pos.getId());
        bindChipsInput(pos);
        bindTerminalRow(pos);
        bindEditClickListeners();

    }


    /**
     * Adds nothing for an empty source number. A known source type gets two rows: the full number
     * with a bank icon, id details_account_view, and the hidden masked copy, id
     * masked_details_view. An UNKNOWN type gets one plain row with no masked copy, so
     * setPendingViewsVisible leaves it alone, as it needs both rows.
     */
    private void addSourceRow(TransactionHistory history) {
        String sourceNum = history.getSourceNum();
        if (!TextUtils.isEmpty(sourceNum)) {
            if (history.getSourceType() != AccountType.UNKNOWN) {
                addDetailRowWithIcon(getString(2131690727), sourceNum, targetIconRes(history.getSourceType(), history.getSourceNum()));
                addMaskedDetailRow(getString(2131690727), sourceNum, targetIconRes(history.getSourceType(), history.getSourceNum()));
            } else {
                addDetailRow(getString(2131690727), sourceNum);
            }
        }
    }


    /**
     * Prefers the reference number and falls back to the track id; with both empty no row is
     * added.
     */
    private void addReferenceRow(TransactionHistory history) {
        if (!TextUtils.isEmpty(history.getTrackId()) || !TextUtils.isEmpty(history.getReferenceNumber()))


            addDetailRow(getString(2131690894), TextUtils.isEmpty(history.getReferenceNumber()) ? history.getTrackId() : history.getReferenceNumber());
    }


    /**
     * Returns early for null or empty text. Otherwise the button shows a label with the count 10
     * and startCountdown updates it each second; the text passed in only decides whether the
     * button appears and is never displayed.
     */
    private void showRetryButton(String buttonText) {
        if (buttonText == null || buttonText.equalsIgnoreCase("")) {
            return;
        }

        Button retryButton = (findViewById(R.id.retry_button));
        retryButton.setVisibility(View.VISIBLE);
        String text = getString(2131690881, 10);
        retryButton.setText(text);
        retryButton.setOnClickListener((View view) -> onRetryClicked(view));
        startCountdown(retryButton, 10);
    }

    /**
     * Emits retry; the countdown's end emits the same value.
     */
    private void onRetryClicked(View view) {
        retrySubject.onNext(true);
    }

    /**
     * Counts down once a second: interval emits 0 upward, take stops after retryCount ticks and
     * addOne shifts them to 1..retryCount. With retryCount 10 the label shows 9, 8 and so on down
     * to 0, after which onComplete emits retry as if the button had been pressed. observeOn
     * delivers the ticks on the main thread.
     */
    private void startCountdown(
            Button retryButton,
            int retryCount) {
        Observable
                .interval(1, TimeUnit.SECONDS)
                .take(retryCount)
                .map((tick) -> ReceiptFragment.addOne(tick))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        countdownDisposable = disposable;
                    }

                    @Override
                    public void onNext(Object tick) {
                        updateCountdown((Long) tick);
                    }


                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    public void updateCountdown(Long tick) {
                        // Skips the update once the fragment is detached, since getString needs an
                        // attached fragment.
                        if (!ReceiptFragment.this.isAdded()) return;
                        retryButton.setText(getString(2131690881, retryCount - tick));
                    }

                    @Override
                    public void onComplete() {
                        retrySubject.onNext(true);
                    }

                });
    }

    /**
     * Shifts the zero-based tick so that the first emission is 1 and the last equals retryCount.
     */
    private static Long addOne(Long tick) throws Exception {
        return (tick + 1L);
    }

    /**
     * Opens the URL with ACTION_VIEW, sets the activity result to code with an empty intent and
     * finishes the activity; when the fragment is detached, nothing happens.
     */
    private void openUrlAndFinish(String redirectUrl, int code) {
        if (getActivity() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
            getActivity().setResult(code, new Intent());
            getActivity().finish();
        }
    }


    /**
     * Argument keys; the presenter factory receives the whole arguments bundle, and RedirectUrl is
     * set only by newInstanceWithRedirect.
     */
    private static final String RECEIPT_ID = "Id";
    private static final String RECEIPT_REDIRECT_URL = "RedirectUrl";

    /**
     * Shown or hidden only through setDoneIndicator; its click opens the contact picker.
     */
    private View addContactButton;
    private ImageView deleteShortcutIcon;
    /**
     * Assigned in setupListeners and handed to DeleteDialog, so delete() needs setupListeners to
     * have run.
     */
    private ResetAction resetAction;


    @Override
    public int getTitleResId() {
        return 1014;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(2131690115);
    }

    private int getTypeId(TransactionHistory history) {
        return history.getTypeId();
    }

    private ImageView deleteIcon;

    /**
     * Shown for type 8 records; its click toggles expandedPanel.
     */
    private LinearLayout copyPinRow;
    private LinearLayoutCompat statusRow;
    private ConstraintLayout infoLayout;
    private ImageView deleteButton;

    @Override
    protected void bindViews() {
        getNowMillis();
        rootView = findViewById(R.id.receipt_parent_view);
        copyPinRow = findViewById(R.id.copypinRow);
        expandedPanel = findViewById(R.id.expandedPanel);

        shareButton = findViewById(R.id.btn_share_code);
        dialButton = findViewById(R.id.btn_dial_charge_code);
        descriptionRow = (LinearLayoutCompat) findViewById(R.id.description_row);
        noteText = findViewById(R.id.noteText);
        descriptionEdit = findViewById(R.id.descriptionEdit);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        descriptionEditRow = findViewById(R.id.descriptionEditRow);
        descriptionSaveButton = findViewById(R.id.noteSaveButton);
        doneBadge = findViewById(R.id.doneBadge);
        categoryLabel = findViewById(R.id.categoryLabel);
        categoryEditButton = findViewById(R.id.categoryEditButton);
        noCategoryLabel = findViewById(R.id.noCategoryView);
        categoryButton = findViewById(R.id.categoryButton);
        categoryImage = findViewById(R.id.categoryImage);
        detailsButton = findViewById(R.id.detailsButton);
        categoryText = (TextView) findViewById(R.id.categoryText);
        loadingPlaceholder = findViewById(R.id.loadingPlaceholder);
        listView = findViewById(R.id.categoriesList);
        terminalAddRow = findViewById(R.id.terminalAddRow);
        terminalRow = findViewById(R.id.terminalRow);
        terminalEditRow = findViewById(R.id.terminalEditRow);
        terminalDoneButton = findViewById(R.id.terminalDoneButton);
        terminalEdit = findViewById(R.id.terminalEdit);
        terminalText = findViewById(R.id.terminalText);
        chipsRow = findViewById(R.id.chipsRow);
        chipsEditRow = findViewById(R.id.chipsEditRow);
        chipAddButton = findViewById(R.id.chipAddButton);
        targetEdit = findViewById(R.id.targetEdit);
        chipsContainer = findViewById(R.id.chipContainer);
        chipsInput = findViewById(R.id.chipsInput);
        statusBackground = findViewById(R.id.statusBackground);
        statusIcon = findViewById(R.id.statusIcon);
        backButton = findViewById(R.id.backButton);
        deleteIcon = findViewById(R.id.deleteIcon);
        deleteShortcutIcon = findViewById(R.id.delete_shortcut_icon);
        statusText = findViewById(R.id.statusText);
        closeButton = findViewById(R.id.closeButton);
        avatarView = findViewById(R.id.paymentCatView);
        amountText = findViewById(R.id.amountText);
        dateText = findViewById(R.id.dateText);
        extraText = findViewById(R.id.extraTextView);
        subtitleText = findViewById(R.id.subtitleTextView);
        addContactButton = findViewById(R.id.addContactButton);
        billDeleteButton = findViewById(R.id.delete_bill_button);
        detailsContainer = findViewById(R.id.detailsContainer);
        statusRow = findViewById(R.id.statusRow);
        infoLayout = findViewById(R.id.infoLayout);
        dismissButton = findViewById(R.id.btn_dismiss);
        pendingRow = findViewById(R.id.pendingRow);
        deleteButton = findViewById(R.id.deleteButton);
        billPayButton = findViewById(R.id.pay_bill_button);

        setupRecyclers(this.getContext());

    }

    private View terminalRow;
    private TextView subtitleText;
    private View terminalDoneButton;

    /**
     * Opened by both the delete icon and the delete shortcut icon.
     */
    public void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext(),
                2131690967,
                2131690530,
                2131690531,
                new ConfirmListener() {
                    // Confirming shares a screenshot of the receipt. Declining hands the
                    // transaction to ReceiptSharer.shareReceipt().
                    @Override
                    public void onConfirm() {
                        shareReceipt();
                    }

                    @Override
                    public void onDecline() {
                        removeFromHistory();
                    }
                },
                false);
        dialog.show();
    }

    /**
     * Hands the current transaction to the ReceiptSharer singleton and asks it to share; this
     * method itself deletes nothing.
     */
    public void removeFromHistory() {
        ReceiptSharer.getInstance(getContext()).setTransaction(transaction);
        ReceiptSharer.getInstance(getContext()).shareReceipt();
    }


    /**
     * Hides the avatar and emits capture true, then waits 500 ms before capturing so the view can
     * redraw without it; captureAndShare brings both back.
     */
    public void shareReceipt() {
        avatarView.setVisibility(View.INVISIBLE);

        captureSubject.onNext(true);

        new Handler().postDelayed((this::captureAndShare), 500);
    }

    /**
     * When the context is null nothing is captured, and the avatar and capture flag stay as
     * shareReceipt set them. The shared image spans the root view's height, starting at the offset
     * from getStartY; the avatar and capture flag are restored only after shareImage returns.
     */
    private void captureAndShare() {
        MainActivity mainActivity = (MainActivity) getContext();

        if (mainActivity != null) {
            ReceiptSharer.getInstance(getContext()).setTransaction(transaction);

            ReceiptImageSharer.getInstance(getContext()).shareImage(getActivity(), getRootHeight(), getStartY());
            mainActivity.runOnUiThread(this::showAvatar);
            mainActivity.runOnUiThread(this::endCapture);

        }
    }


    private void showAvatar() {
        avatarView.setVisibility(View.VISIBLE);
    }

    private void endCapture() {
        captureSubject.onNext(false);
    }


    /**
     * The dialog gets resetAction, which closes every editor and emits reset.
     */
    public void delete() {
        DeleteDialog dialog = new DeleteDialog(getActivity(), 2131492991, true, resetAction);
        dialog.show();
    }

    /**
     * Needs both a bill id and a payment id and returns silently otherwise. The dialog starts from
     * a SavedBill with no title; on confirm the entered id and name are written into it, and only
     * a successful BillRepository.update shows the confirmation and hides the bill button.
     */
    private void showBillEditDialog() {
        if (transaction.getBillId() == null || transaction.getPaymentId() == null) return;
        SavedBill billEditInfo = new SavedBill(transaction.getBillId(), transaction.getPaymentId(), null);

        SaveBillDialog dialog = new SaveBillDialog(
                billEditInfo,
                getContext(),
                2131493237,
                true, new SaveDialogListener() {
            @Override
            public void onConfirm(String id, String newName) {
                billEditInfo.setInquiryNumber(id);
                billEditInfo.setTitle(newName);

                if (BillRepository.getInstance().update(billEditInfo)) {

                    SnackUtil.show(getContext(),
                            ReceiptFragment.this.contentView,
                            Snackbar.LENGTH_LONG,
                            SnackType.NORMAL,
                            getString(2131689650));
                    billDeleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onTitleChanged(String title) {
            }
        },
                contentView,
                false);

        dialog.show();

    }

    @Override
    protected void setupListeners() {
        billDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBillEditDialog();
            }
        });
        addContactButton.setOnClickListener((View view) -> onAddContactClicked(view));
        descriptionRow.setOnClickListener((View view) -> beginDescriptionEdit(view));
        descriptionSaveButton.setOnClickListener((View view) -> confirmDescriptionEdit(view));
        // Must be set before delete() can run, since DeleteDialog receives this action.
        resetAction = (this::resetEditState);
        copyPinRow.setOnClickListener((View view) -> toggleDetailsExpand(view));
        // shareButton passes true as the last ChargeUtil argument and dialButton passes false;
        // both dial the result.
        shareButton.setOnClickListener((View view) -> dialDefaultChargeCode(view));
        dialButton.setOnClickListener((View view) -> dialChargeCode(view));
        // This button starts authentication with request code 10002, which onAuthenticationComplete handles.
        dismissButton.setOnClickListener(new ClickListenerWrapper((View view) -> requestPermission(view)));
        targetEdit.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> onSuggestionSelected(adapterView, view, position, id));
        deleteButton.setOnClickListener(new ClickListenerWrapper((View view) -> onDeleteClicked(view)));
        closeButton.setOnClickListener(new ClickListenerWrapper((View view) -> onCloseClicked(view)));
        backButton.setOnClickListener((View view) -> onBackClicked(view));
        detailsButton.setOnClickListener(new ClickListenerWrapper((View view) -> onMoreClicked(view)));
        deleteIcon.setOnClickListener(new ClickListenerWrapper((View view) -> onLongDeleteClicked(view)));
        deleteShortcutIcon.setOnClickListener(new ClickListenerWrapper((View view) -> onDeleteIconClicked(view)));
    }

    /**
     * A created contact is logged, progress starts and the person goes to contactSubject; a
     * selected contact's id goes to contactIdSubject. Both paths dismiss the dialog while it is
     * still referenced.
     */
    private void onAddContactClicked(View view) {
        showContactPicker(new ContactPickListener() {
            @Override
            public void onContactCreated(@NonNull People people) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH,
                        new CustomEvent.CustomEvent("on_new_contact_chosen", "receipt", null));
                startProgress();
                contactSubject.onNext(people);
                resetActivityState();
                if (contactDialog != null) contactDialog.dismiss();
            }

            @Override
            public void onContactSelected(long selectedId) {
                contactIdSubject.onNext(selectedId);
                if (contactDialog != null) contactDialog.dismiss();
            }
        });
    }

    /**
     * Swaps the display row for the editor, puts the cursor after the last character and asks for
     * the soft keyboard.
     */
    private void beginDescriptionEdit(@SuppressWarnings("unused") View view) {
        descriptionRow.setVisibility(View.GONE);
        KeyboardUtil.expand(descriptionEdit);
        descriptionEditRow.setVisibility(View.VISIBLE);
        descriptionEdit.setSelection(descriptionEdit.getText().length());
        descriptionEdit.requestFocus();
        inputMethodManager.showSoftInput(descriptionEdit, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Emits the trimmed text even when empty, so clearing the note reaches the presenter; the
     * display row returns 300 ms later.
     */
    private void confirmDescriptionEdit(@SuppressWarnings("unused") View view) {

        descriptionSubject.onNext(descriptionEdit.getText().toString().trim());
        AppUtils.hideKeyboard(activity);
        KeyboardUtil.collapse(descriptionEdit);
        descriptionEditRow.setVisibility(View.GONE);
        new Handler().postDelayed((this::restoreDescriptionRow), 300);

    }

    private void restoreDescriptionRow() {
        descriptionRow.setVisibility(View.VISIBLE);
    }

    /**
     * Closes every editor, shows each display row, then emits reset; DeleteDialog receives this as
     * resetAction.
     */
    private void resetEditState() {
        descriptionEditRow.setVisibility(View.GONE);
        terminalEditRow.setVisibility(View.GONE);
        chipsEditRow.setVisibility(View.GONE);

        descriptionRow.setVisibility(View.VISIBLE);
        terminalAddRow.setVisibility(View.VISIBLE);
        chipsRow.setVisibility(View.VISIBLE);
        resetSubject.onNext(true);
    }

    private void toggleDetailsExpand(@SuppressWarnings("unused") View view) {
        if (!detailsExpanded) {
            detailsExpanded = true;
            KeyboardUtil.expand(expandedPanel);
        } else {
            detailsExpanded = false;
            KeyboardUtil.collapse(expandedPanel);
        }
    }

    /**
     * Last USSD code built by either charge button; it is only used for the dial that follows.
     */
    private String chargeCode;

    private void dialDefaultChargeCode(@SuppressWarnings("unused") View view) {
        chargeCode = ChargeUtil.buildUssdCode(getContext(), transaction.getpin(), transaction.getOperator(), true);
        dialUssd(chargeCode);
    }

    private void dialChargeCode(@SuppressWarnings("unused") View view) {
        chargeCode = ChargeUtil.buildUssdCode(getContext(), transaction.getpin(), transaction.getOperator(), false);
        dialUssd(chargeCode);
    }

    /**
     * Passes this fragment as the AuthenticationListener, so the result comes back to this class.
     */
    private void requestPermission(@SuppressWarnings("unused") View view) {
        AuthenticationManager.getInstance().generalAuthentication(ReceiptFragment.this, 10002, true);
    }

    /**
     * Adds the suggestion at the picked position as a chip in chipsInput.
     */
    private void onSuggestionSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (suggestionAdapter != null) {
            chipsInput.addChip((Chip) suggestionAdapter.getItem(position));
        }
    }

    private void onDeleteClicked(View view) {
        delete();
    }

    private void onCloseClicked(View view) {
        closeSubject.onNext(true);
    }

    private void onBackClicked(View view) {
        activity.onBackPressed();
    }

    private void onMoreClicked(View view) {
        moreSubject.onNext(true);
    }

    /**
     * Both delete icons open the same confirm dialog.
     */
    private void onLongDeleteClicked(View view) {
        showDeleteDialog();
    }

    private void onDeleteIconClicked(View view) {
        showDeleteDialog();
    }

    private void showContactPicker(ContactPickListener listener) {
        showContactDialog(listener);
    }

    private CreateOrSelectContactDialog contactDialog;

    /**
     * Prefills the target name, falling back to the loan owner when it is empty; the dialog is
     * kept in contactDialog so the listener can dismiss it.
     */
    private void showContactDialog(ContactPickListener listener) {
        contactDialog = new CreateOrSelectContactDialog();
        contactDialog.setTargetName(!TextUtils.isEmpty(transaction.getTargetName()) ? transaction.getTargetName() : transaction.getLoanOwner());
        contactDialog.setListener(listener);
        contactDialog.show(getFragmentManager(), contactDialog.getTag());
    }

    /**
     * Status bar height plus a dimension resource, truncated to int; used as the top of the
     * captured area.
     */
    private int getStartY() {
        int toolbarHeight = (int) (AppUtils.getStatusBarHeight(getContext())
                + getResources().getDimension(2131166023));
        return toolbarHeight;
    }

    /**
     * The root view's current height, which is 0 before layout.
     */
    private int getRootHeight() {
        return rootView.getHeight();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 300 is the only request handled here. An empty grantResults is ignored.
        if (requestCode == 300 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReceipt();
            } else {
                SnackUtil.show(getContext(),
                        this.contentView,
                        Snackbar.LENGTH_LONG,
                        SnackType.NORMAL,
                        getString(2131690499));
            }
        }
    }

    /**
     * Sets only the Id argument; FromHistory and RedirectUrl are absent.
     */
    public static ReceiptFragment newInstanceById(long historyId) {
        Bundle args = new Bundle();
        args.putLong(RECEIPT_ID, historyId);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The receipt of this history row, as newInstanceById gives it. */
    public void setId(long historyId) {
        // Replaces any earlier arguments, so FromHistory and RedirectUrl are dropped.
        Bundle args = new Bundle();
        args.putLong(RECEIPT_ID, historyId);
        setArguments(args);
    }

    /**
     * Adds the FromHistory flag next to the Id.
     */
    public static ReceiptFragment newInstanceFromHistory(long historyId, boolean fromHistory) {
        Bundle args = new Bundle();
        args.putLong(RECEIPT_ID, historyId);
        args.putBoolean("FromHistory", fromHistory);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The second argument is stored under the RedirectUrl key next to the Id.
     */
    public static ReceiptFragment newInstanceWithRedirect(long historyId, String code) {
        Bundle args = new Bundle();
        args.putLong(RECEIPT_ID, historyId);
        args.putString(RECEIPT_REDIRECT_URL, code);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the code as a tel: URI with ACTION_VIEW; when no activity can handle it, the failure
     * is only logged.
     */
    private void dialUssd(String callCode) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + callCode));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Logger.error("Calling USSD Pin Charge", "Call failed" + ex);

        }
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder request, long jobId) {

        if (requestCode == 10002) {
            startProgress();
            if (!NetworkUtils.isConnected()) {
                SnackUtil.showNoConnection(MBankApplication.appContext, getView());
                resetActivityState();
                return;
            }
            permissionSubject.onNext(Pair.create(request, transaction));

        }

    }

    @Override
    public void onRegisterNotComplete(int requestCode, long jobId, AppPageFragment fragment) {
        SnackUtil.showRequestError(ReceiptFragment.this);
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long jobId) {

    }

    @NotNull
    @Override
    public Observable<Boolean> observePause() {
        return pausedSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeBackPress() {
        return backPressedSubject;
    }


    @NotNull
    @Override
    public Observable<Boolean> observeRetry() {
        return retrySubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeFinish() {
        return finishSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeDescription() {
        return descriptionSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeTerminalEditStart() {
        return editTerminalSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeTerminalName() {
        return terminalSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeTarget() {
        return targetSubject;
    }

    @NotNull
    @Override
    public Observable<TransactionHistory> observeChipsEdit() {
        return chipsEditSubject;
    }

    @NotNull
    @Override
    public Observable<Pair<Boolean, TagChip>> observeChipChange() {
        return chipSelectSubject;
    }

    @NotNull
    @Override
    public Observable<Category> observeCategory() {
        return categorySubject;
    }

    @NotNull
    @Override
    public Observable<Integer> observeCategoryIndex() {
        return selectedIndexSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeCategoryName() {
        return categoryNameSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeMore() {
        return moreSubject;
    }

    @NotNull
    @Override
    public Observable<TransactionHistory> observeTransactionLoaded() {
        // Emits the record once, 500 ms after the first render that carries one.
        return historyEditSubject;
    }

    @NotNull
    @Override
    public Observable<Integer> observeRetryCount() {
        return retryCountSubject;
    }


    @NotNull
    @Override
    public Observable<People> observeNewContact() {
        return contactSubject;
    }

    @NotNull
    @Override
    public Observable<Long> observeContactId() {
        return contactIdSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeReset() {
        return resetSubject;
    }

    @NotNull
    @Override
    public Observable<Pair<BaseRequest.Builder, TransactionHistory>> observeRequest() {
        return permissionSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeClose() {
        return closeSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeCapture() {
        return captureSubject;
    }

    @NotNull
    @Override
    public Observable<Pair<String, String>> observeBillPayment() {
        return billPaymentSubject;
    }

    /**
     * Calls the record's own delete when there is a record, then leaves through the activity's
     * back handling.
     */
    private void removeAndExit(@Nullable TransactionHistory transaction) {
        if (transaction != null) transaction.delete();
        activity.onBackPressed();
    }

    /**
     * Expects "text,code": the part before the first comma becomes error_msg and the part after it
     * is parsed as an int. Only 167 and 202 pass through as error_code; any other number becomes
     * -1. Example: "failed,202" gives 202 with message "failed", and "failed,500" gives -1. Text
     * without a comma or with a non-numeric code throws during parsing.
     */
    public void showErrorFromCode(String errorMessage) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle extras = new Bundle();
        int errorCode;
        String[] params = errorMessage.split(",");
        switch (Integer.valueOf(params[1])) {

            case 167:
                errorCode = 167;
                break;
            case 202:
                errorCode = 202;
                break;
            default:
                errorCode = -1;
                break;
        }
        extras.putInt("error_code", errorCode);
        extras.putString("error_msg", params[0]);
        errorFragment.setArguments(extras);
        pushFragment(errorFragment);
    }


    @Override
    public void render(@NotNull TransactionState state) {
        renderTransaction(state);
        getNowMillis();

        if (!TextUtils.isEmpty(state.getMessage())) {
            showSnack(state.getMessage(), state.isWarning());
        }


        if (state.hasError() && state.getErrorMessage() != null) {
            showErrorFromCode(state.getErrorMessage());
        }
        if (state.shouldDelete()) {
            removeAndExit(state.getTransaction());
        }
        if (state.shouldRedirect()) {
            openUrlAndFinish(state.getRedirectUrl(), state.getResultCode());
        }
        if (!ListUtils.isEmpty(state.getSuggestions())) {
            bindSuggestions(state.getSuggestions());
        }
        if (!TextUtils.isEmpty(state.getNewChipText())) {
            addChipFromText(state.getNewChipText());
        }

        // Details mode hides the summary layout and shows detailsContainer with the full account
        // row rather than the masked one.
        if (state.isDetailsMode()) {
            setDoneIndicator(false);
            deleteButton.setVisibility(View.GONE);
            deleteShortcutIcon.setVisibility(View.VISIBLE);
            statusRow.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            detailsContainer.setVisibility(View.VISIBLE);
            terminalRow.setVisibility(View.GONE);

            setPendingViewsVisible(false);
        } else {
            deleteShortcutIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            // The status row shows only for records that are neither pending nor failed.
            if (state.getTransaction() != null
                    && state.getTransaction().getStatus() != TransactionStatus.PENDING
                    && state.getTransaction().getStatus() != TransactionStatus.GENERAL_ERROR) {
                statusRow.setVisibility(View.VISIBLE);
            } else {
                statusRow.setVisibility(View.GONE);
            }
            infoLayout.setVisibility(View.VISIBLE);
            detailsContainer.setVisibility(View.GONE);

        }

        // Pending details mode uses the same layout but swaps the account row for its masked copy
        // and hides the balance row; outside it the full account row is shown.
        if (state.isPendingDetailsMode()) {
            setDoneIndicator(false);
            deleteButton.setVisibility(View.GONE);
            deleteShortcutIcon.setVisibility(View.VISIBLE);
            statusRow.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            detailsContainer.setVisibility(View.VISIBLE);
            terminalRow.setVisibility(View.GONE);

            setPendingViewsVisible(true);
        } else {

            setPendingViewsVisible(false);
        }

        // The web page pair holds the title first and the URL second.
        if (state.shouldOpenWebPage() && state.getWebPage() != null) {
            openSabzPardazWeb(state.getWebPage().first, state.getWebPage().second);
        }
    }

    /**
     * Current wall-clock time in milliseconds; renderTransaction uses it as the start for its
     * timing log.
     */
    private Long getNowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Logs the milliseconds elapsed since start_time at debug level.
     */
    private void logRenderDelay(String method, Long start_time) {
        Logger.debug("delay--> " + method, System.currentTimeMillis() - start_time + " MS");
    }


    /**
     * Stores the state's transaction in the field, even when null. With a record, detailsContainer
     * is emptied and rebuilt: header, status views, status header and summary view first, then the
     * rows chosen by the type id, where types 2 and 7 share one renderer and any id outside 1 to
     * 12 throws. The category list is updated whether or not there is a record.
     */
    private void renderTransaction(TransactionState state) {

        Long start_time = getNowMillis();
        // Only the change from no record to a record schedules the loaded event, 500 ms later;
        // later renders with a record schedule nothing.
        if (transaction == null && state.getTransaction() != null) {
            new Handler().postDelayed((() -> notifyTransactionLoaded(state)), 500);
        }
        transaction = state.getTransaction();

        if (transaction != null) {
            detailsContainer.removeAllViews();

            bindAmountHeader(transaction);
            updateStatusViews(transaction);
            updateStatusHeader(transaction.getStatus());
            TransactionUtil.bindTransactionView(activity, avatarView, extraText, subtitleText, transaction, false);

            switch (getTypeId(transaction)) {
                case 1:
                    renderDepositRecord(transaction);
                    break;
                case 2:
                case 7:
                    renderPaymentRecord(transaction);
                    break;
                case 3:
                    renderBillRecord(transaction);
                    break;
                case 4:
                    renderSimpleRecord(transaction);
                    break;
                case 5:
                    renderLoanRecord(transaction);
                    break;
                case 6:
                    renderPosRecord(transaction);
                    break;
                case 8:
                    renderPinRecord(transaction);
                    break;
                case 9:
                    renderTerminalRecord(transaction);
                    break;
                case 10:
                    renderTransferBetweenRecord(transaction);
                    break;
                case 11:
                    renderTransferRecord(transaction);
                    break;
                case 12:
                    renderPayboomRecord(transaction, state.getRedirectUrl());
                    break;
                default:

                    throw new RuntimeException("Unknown transaction");
            }
            // Writes a non-empty note again after the type renderer; an empty note leaves what
            // setNote wrote.
            if (!TextUtils.isEmpty(transaction.getNote())) {
                noteText.setText(transaction.getNote());
            }

        }
        showCategoryList(state.isCategoriesLoading(), state.getCategories());
        logRenderDelay("renderTransaction", start_time);
    }

    private void notifyTransactionLoaded(TransactionState state) {
        historyEditSubject.onNext(state.getTransaction());
    }

    private void showSnack(String text, boolean isError) {
        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, isError ? SnackType.WARNING : SnackType.INFO, text);
    }

    /**
     * Builds a new adapter for each state with suggestions, replacing the previous one.
     */
    private void bindSuggestions(ArrayList<TagChip> chips) {
        suggestionAdapter = new TagSuggestionAdapter(getContext());
        suggestionAdapter.setItems(chips);
        targetEdit.setAdapter(suggestionAdapter);
    }

    /**
     * Clears the tag field and adds a chip built with the text as both TagChip arguments.
     */
    private void addChipFromText(String text) {
        targetEdit.getText().clear();
        chipsInput.addChip(new TagChip(text, text));
    }

    /**
     * Finds the rows by the ids set in addDetailRow and addMaskedDetailRow, and does nothing
     * unless both the account and masked rows exist. true shows the masked row and hides the full
     * one, false does the reverse; the balance row is touched only under the same resource flag
     * that decides whether addDescriptionRows adds it.
     */
    public void setPendingViewsVisible(boolean isPending) {

        View accountView = findViewById(R.id.details_account_view);
        View maskedView = findViewById(R.id.masked_details_view);
        View balanceView = findViewById(R.id.details_balance_view);
        if ((maskedView != null) & (accountView != null)) {


            if (isPending) {
                accountView.setVisibility(View.GONE);

                maskedView.setVisibility(View.VISIBLE);


                if (getResources().getBoolean(2131034165))
                    balanceView.setVisibility(View.GONE);
            } else {
                if (getResources().getBoolean(2131034165))
                    balanceView.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.VISIBLE);
                maskedView.setVisibility(View.GONE);

            }
        }
    }



    /**
     * Pushes a web view page with the given title and URL.
     */
    private void openSabzPardazWeb(String title, String redirectUrl) {
        pushFragment(SabzPardazWebViewFragment.create(title, redirectUrl));
    }


    /**
     * While loading, the placeholder replaces the list; otherwise the adapter's categories are
     * replaced and the list is redrawn.
     */
    private void showCategoryList(boolean isLoading, List<Category> categories) {

        if (isLoading) {
            loadingPlaceholder.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loadingPlaceholder.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            categoryAdapter.replaceCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The first vertical layout manager is replaced at the end by a horizontal, reverse-layout
     * one, so the list is horizontal. The adapter starts empty until showCategoryList fills it; a
     * tapped item's index goes to selectedIndexSubject, and onSelected does nothing.
     */
    private void setupRecyclers(Context context) {
        listView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        categoryAdapter = new CategoryAdapter(context,
                new ArrayList<Category>(),
                new CategoryListener() {
                    @Override
                    public void onItemClick(int index) {
                        selectedIndexSubject.onNext(index);
                    }

                    @Override
                    public void onSelected(PeopleEntities people) {
                    }
                },
                false);
        listView.setAdapter(categoryAdapter);
        listView.setHasFixedSize(true);
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setStackFromEnd(false);
        listView.setLayoutManager(layoutManager);
    }


    @NonNull
    @Override
    public MviPresenter createPresenter() {
        return new ReceiptPresenterFactory(new ReceiptViewBinder(this), getArguments());
    }

}
