/*
 * Displays the receipt of one stored transaction and turns user actions on it into events for an
 * MVI presenter. ReceiptPresenter, built from the fragment arguments, answers through setCallback
 * with a TransactionDetails. renderTransaction dispatches on the transaction's type id to fill
 * extraDataLayout with rows, and setCallback then picks the summary or detail layout. Note,
 * terminal, tag, category, contact, share, ACH-cancel and back actions go into BehaviorSubjects
 * that the presenter reads through the observe methods. Most handlers read the transaction field
 * set by the last render. Open editors are flushed into their subjects on back press and on pause.
 */
package unnamed;

import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.Observable;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CancelAchTransferRequest;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.dialogs.DeleteReceiptDialog;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.chipview.ChipsInput;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementing AuthenticationCallback lets AuthenticationManager.authenticate(this, code, true)
 * report back to onAuthenticationComplete with the same request code. TransferViewModel2 is met by
 * the observe methods at the end of the class, each of which returns one of the subject fields
 * below.
 */
public class ReceiptFragment extends BaseFragment
        implements AuthenticationCallback, TransferViewModel2 {
    public CustomTextView terminalNameText;
    public ConstraintLayout topGreenResultLayout;
    public CategoryAdapter receiptRowAdapter;
    public CustomTextView resultMessageText;
    public LinearLayout checkAccountBalanceLayout;
    public ImageView topGreenResultIcon;
    public ImageView backButton;
    public ImageView shareReceiptButton;
    public ImageView shareTopReceiptButton;
    public View rootView;
    public TextView amountTextView;
    public TextView dateTextView;
    public TextView titleTextView;
    public TextView subtitleTextView;
    public View addPersonView;
    public View addBillView;
    public View terminalView;
    public View terminalLayout;
    public View cancelAchTransferView;
    public CircularImageView headerImageView;
    public LinearLayout extraDataLayout;
    public LinearLayoutCompat personalAccountingLayout;
    public ConstraintLayout mainDataLayout;
    public InputMethodManager inputMethodManager;
    public DeleteDialogListener deleteDialogAction;
    public LinearLayout useChargePinLayout;
    public LinearLayout usePinLayout;
    public CustomButton useChargePinAmazingButton;
    public CustomButton useChargePinOrdinaryButton;
    public CustomButton trackRequestButton;
    public AddContactDialog serviceDialog;
    public LinearLayoutCompat terminalHolderLayout;
    public View selectedCategoryHolder;
    public View topCategoryListLayout;
    public View categoryView;
    public View selectedCategoryLayout;
    public CircularImageView moreCategoryButton;
    public CircularImageView selectedCategoryImage;
    public CustomRecycleView topCategoryRecyclerView;
    public View topCategoryProgressBar;
    public View clearSelectedCategoryButton;
    public TextView selectedCategoryText;
    public LinearLayoutCompat tagsChipGroup;
    public ChipsInput tagsChipsInput;
    public LinearLayoutCompat addDescriptionLayout;
    public View saveTerminalTick;
    public LinearLayoutCompat noteEditHolder;
    public LinearLayoutCompat trackRequestLayout;
    public LinearLayoutCompat tagsLayout;
    public LinearLayoutCompat historyLayout;
    public LinearLayoutCompat tagsHolderLayout;
    public ImageView deleteReceiptButton;
    public View saveNoteTick;
    /**
     * Assigned only inside renderTransaction, from the TransactionHistory of each delivered
     * TransactionDetails, so a later delivery that carries none sets it back to null. Handlers
     * such as the USSD buttons, onAuthenticationComplete and showSaveContactDialog dereference it
     * directly and so rely on a render having assigned it.
     */
    @Nullable
    public TransactionHistory transaction;
    public View saveTagsTick;
    public CustomEditText noteEditText;
    public String shareText;
    public CustomEditText terminalEditText;
    public CustomAutoCompleteEditText tagsAutoCompleteEditText;
    public CustomTextView showDetailsTextView;
    public CustomTextView noteTextView;
    public View consumptionComparisonButton;
    /**
     * Tracks whether usePinLayout is expanded. onUsePinToggleClick flips it and expands or
     * collapses the layout to match, so the first tap always expands.
     */
    public boolean usePinExpanded = false;
    /**
     * Becomes true the first time renderPaymentTransaction shows the return button. Later renders
     * in the same fragment, such as the one after the refresh that renderTransaction posts, then
     * neither push a second payment status nor start a second countdown.
     */
    public boolean paymentReturnShown = false;
    /**
     * Null until the first bindTagClicks call. It is compared by reference, so a different
     * ChipsInput instance would receive its own listener.
     */
    private ChipsInput tagsListenerInput;
    /**
     * Captured in onSubscribe of the return countdown and disposed in onDestroy, which stops a
     * pending tick or completion from reaching a destroyed fragment. It stays null when no
     * redirect started a countdown.
     */
    private Disposable returnCountdownDisposable;
    /**
     * Replaced by setTagSuggestions each time the presenter sends suggestion items.
     * onSuggestionSelected reads it to turn a picked row into a chip and does nothing while it is
     * still null.
     */
    public TagSuggestionAdapter tagsAdapter = null;
    /**
     * Each subject below is one event stream toward the presenter. Because they are
     * BehaviorSubjects, a subscriber that attaches later still receives the latest pushed value,
     * so an event pushed before binding is not lost, although only the most recent one is kept.
     */
    public final BehaviorSubject<Boolean> onPauseSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> backPressedSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> onBackSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> permissionSubject = BehaviorSubject.create();
    /**
     * Carries the text typed into the note editor. It is pushed on save, on back while the editor
     * is open, and on pause. noteSubject below instead carries text typed in the category dialog.
     */
    public final BehaviorSubject<String> noteTextSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> terminalEditSubject = BehaviorSubject.create();
    /**
     * Receives the trimmed terminal name from the save tick, the back key and onPause. An empty
     * string is pushed as well, unlike tag text.
     */
    public final BehaviorSubject<String> terminalTextSubject = BehaviorSubject.create();
    public final BehaviorSubject<String> tagsTextSubject = BehaviorSubject.create();
    public final BehaviorSubject<TransactionHistory> transactionSubject = BehaviorSubject.create();
    /**
     * The first element is true for a chip that was added and false for one that was removed. The
     * second element is the chip itself, cast to TagChip.
     */
    public final BehaviorSubject<Pair<Boolean, TagChip>> tagChangeSubject = BehaviorSubject.create();
    public final BehaviorSubject<Category> categorySubject = BehaviorSubject.create();
    public final BehaviorSubject<Integer> categoryPositionSubject = BehaviorSubject.create();
    public final BehaviorSubject<String> noteSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> addPersonSubject = BehaviorSubject.create();
    public final BehaviorSubject<TransactionHistory> refreshSubject = BehaviorSubject.create();
    /**
     * Receives the payment outcome code from renderPaymentTransaction. Nothing else in this class
     * pushes to it.
     */
    public final BehaviorSubject<Integer> paymentStatusSubject = BehaviorSubject.create();
    public final BehaviorSubject<People> personSubject = BehaviorSubject.create();
    public final BehaviorSubject<Long> contactIdSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create();
    /**
     * Pairs the authenticated request builder with the current transaction. It is filled by
     * onAuthenticationComplete for request codes 10002 and 10003.
     */
    public final BehaviorSubject<Pair<BaseRequest.Builder, TransactionHistory>> shareSubject = BehaviorSubject.create();
    public final BehaviorSubject<CancelAchTransferRequest> cancelRequestSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> backNavigationSubject = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> progressSubject = BehaviorSubject.create();
    public final BehaviorSubject<Pair<String, String>> billIdPairSubject = BehaviorSubject.create();

    /**
     * Stores the record id under the key "Id". The arguments bundle reaches ReceiptPresenter
     * through createPresenter.
     */
    public static ReceiptFragment newInstance(long recordId) {
        Bundle args = new Bundle();
        args.putLong("Id", recordId);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds "RedirectUrl" beside the record id. renderPaymentTransaction takes its redirect from
     * TransactionDetails.getDescription(), and only a non-empty one shows the return button.
     */
    public static ReceiptFragment newInstanceWithRedirect(long recordId, String redirectUrl) {
        Bundle args = new Bundle();
        args.putLong("Id", recordId);
        args.putString("RedirectUrl", redirectUrl);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the boolean "FromHistory" next to the record id. This class never reads it back; it
     * only travels to the presenter with the rest of the arguments.
     */
    public static ReceiptFragment newInstanceFromHistory(long recordId, boolean isFromHistory) {
        Bundle args = new Bundle();
        args.putLong("Id", recordId);
        args.putBoolean("FromHistory", isFromHistory);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.fragment_receipt);
    }

    @NonNull
    @Override
    public MviPresenter createPresenter() {
        // CategoryTagLoader receives this fragment and the presenter receives the raw arguments,
        // so the record id and the optional redirect or history flag are read on the presenter
        // side.
        return new ReceiptPresenter(new CategoryTagLoader(this), getArguments());
    }

    @Override
    public int getPageId() {
        return 1014;
    }

    @Override
    public CharSequence getSubtitleText() {
        return null;
    }

    /**
     * Checks the open panels in a fixed order: detail rows, terminal editor, note editor, tags
     * editor. Returning true consumes the back key after that panel is closed and its text saved.
     * Only when none is open is true pushed to backPressedSubject and false returned, so the host
     * goes on with normal back handling.
     */
    @Override
    public boolean onBackPressed() {
        // While the detail layout is open, false goes to backNavigationSubject. The show-details
        // link pushes true to the same subject.
        if (extraDataLayout.getVisibility() == View.VISIBLE) {
            backNavigationSubject.onNext(false);
            return true;
        } else if (terminalHolderLayout.getVisibility() == View.VISIBLE) {
            String terminal = terminalEditText.getText().toString().trim();
            terminalTextSubject.onNext(terminal);
            KeyboardUtil.hideKeyboard(baseActivity);
            ViewVisibilityUtils.collapse(terminalEditText);
            terminalHolderLayout.setVisibility(View.GONE);
            // The terminal view comes back 100 ms after the editor is hidden rather than in the
            // same pass. The other two editors below use the same delay, while the save ticks use
            // 300 ms.
            new Handler().postDelayed(this::showTerminalViewAfterBack, 100);
            return true;
        } else if (noteEditHolder.getVisibility() == View.VISIBLE) {
            String text = noteEditText.getText().toString().trim();
            noteTextSubject.onNext(text);
            KeyboardUtil.hideKeyboard(baseActivity);
            noteEditHolder.setVisibility(View.GONE);
            new Handler().postDelayed(this::showDescriptionLayoutAfterNote, 100);
            return true;
        } else if (tagsHolderLayout.getVisibility() == View.VISIBLE) {
            String tag = tagsAutoCompleteEditText.getText().toString().trim();
            // Unlike the note and terminal editors, blank tag input is dropped instead of being
            // pushed as an empty string.
            if (!TextUtils.isEmpty(tag)) {
                tagsTextSubject.onNext(tag);
            }
            KeyboardUtil.hideKeyboard(baseActivity);
            ViewVisibilityUtils.collapse(tagsAutoCompleteEditText);
            tagsHolderLayout.setVisibility(View.GONE);
            new Handler().postDelayed(this::showTagsLayoutAfterNote, 100);
            return true;
        } else {
            backPressedSubject.onNext(true);
            return false;
        }
    }

    /**
     * When the ach_cancelable resource is off, the cancel view is hidden here. When it is on and
     * no transaction has been rendered yet, the check runs once more after 2000 ms, by which time
     * a render may have set the field. updateCancelButton can only make the view visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getResources().getBoolean(R.bool.ach_cancelable)) {
            if (transaction == null) {
                new Handler().postDelayed(this::updateCancelButton, 2000);
            } else {
                updateCancelButton();
            }
        } else {
            cancelAchTransferView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasToolbar(true);
        return inflater.inflate(R.layout.fragment_receipt, container, false);
    }

    /**
     * Looks up every view once. setupTagsRecycler runs last because it needs
     * topCategoryRecyclerView to be found first. No listeners are attached here; setListeners does
     * that separately.
     */
    @Override
    public void initialize() {
        rootView = findView(R.id.rootView);
        useChargePinLayout = (LinearLayout) findView(R.id.fragment_receipt_use_charge_pin);
        usePinLayout = (LinearLayout) findView(R.id.use_pin_layout);
        useChargePinAmazingButton = (CustomButton) findView(R.id.btn_use_pin_amazing);
        useChargePinOrdinaryButton = (CustomButton) findView(R.id.btn_use_pin_ordinary);
        addDescriptionLayout = (LinearLayoutCompat) findView(R.id.fragment_receipt_add_description);
        noteTextView = (CustomTextView) findView(R.id.fragment_receipt_tv_note);
        noteEditText = (CustomEditText) findView(R.id.fragment_receipt_edt_note);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEditHolder = (LinearLayoutCompat) findView(R.id.fragment_receipt_edt_note_holder);
        saveNoteTick = findView(R.id.fragment_receipt_tick_to_save_note);
        categoryView = findView(R.id.fragment_receipt_category);
        selectedCategoryHolder = findView(R.id.fragment_receipt_selectedCategory_holder);
        selectedCategoryLayout = findView(R.id.fragmentReceipt_selectedCategory_ln);
        topCategoryListLayout = findView(R.id.fragmentReceipt_topCategoryList_ln);
        moreCategoryButton = (CircularImageView) findView(R.id.fragmentRreceipt_moreCategoryBtn);
        // Tints the more-category icon with icon_color using SRC_ATOP, so only its drawn pixels
        // take the color.
        moreCategoryButton.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.icon_color),
                PorterDuff.Mode.SRC_ATOP));
        selectedCategoryImage = (CircularImageView) findView(R.id.fragmentReceipt_imgSelectedCategory);
        clearSelectedCategoryButton = findView(R.id.fragmentReceipt_clearSelectedCategoryBtn);
        selectedCategoryText = (TextView) findView(R.id.fragmentReceipt_selectedCategory_tv);
        topCategoryProgressBar = findView(R.id.fragmentReceipt_prgBarTopCat);
        topCategoryRecyclerView = (CustomRecycleView) findView(R.id.fragmentReceipt_rvCategoryTop);
        terminalView = findView(R.id.fragment_receipt_terminal);
        terminalLayout = findView(R.id.terminal_layout);
        terminalHolderLayout = (LinearLayoutCompat) findView(R.id.fragment_receipt_terminal_holder);
        saveTerminalTick = findView(R.id.fragment_receipt_tick_to_save_terminal);
        terminalEditText = (CustomEditText) findView(R.id.fragment_receipt_edt_terminal);
        terminalNameText = (CustomTextView) findView(R.id.fragment_receipt_tv_terminal);
        tagsLayout = (LinearLayoutCompat) findView(R.id.fragment_receipt_tags);
        tagsHolderLayout = (LinearLayoutCompat) findView(R.id.fragment_receipt_tags_holder);
        saveTagsTick = findView(R.id.fragment_receipt_tick_to_save_tags);
        tagsAutoCompleteEditText = (CustomAutoCompleteEditText) findView(R.id.fragment_receipt_edt_tags);
        tagsChipGroup = (LinearLayoutCompat) findView(R.id.fragmentReceipt_tagsChipGroup);
        tagsChipsInput = (ChipsInput) findView(R.id.fragment_receipt_tags_chipsInput);
        topGreenResultLayout = (ConstraintLayout) findView(R.id.fragment_receipt_top_green_result);
        topGreenResultIcon = (ImageView) findView(R.id.fragmentReceipt_topGreenResultIcon);
        backButton = (ImageView) findView(R.id.fragmentReceipt_backBtn);
        shareReceiptButton = (ImageView) findView(R.id.img_share_receipt);
        shareTopReceiptButton = (ImageView) findView(R.id.img_shareTop_receipt);
        resultMessageText = (CustomTextView) findView(R.id.fragment_receipt_top_green_result_msg);
        cancelAchTransferView = findView(R.id.cancel_ach_transfer);
        showDetailsTextView = (CustomTextView) findView(R.id.show_details_receipt);
        headerImageView = (CircularImageView) findView(R.id.fragment_receipt_header_image);
        amountTextView = (TextView) findView(R.id.amount_text_view);
        dateTextView = (TextView) findView(R.id.date_text_view);
        titleTextView = (TextView) findView(R.id.title_text_view);
        subtitleTextView = (TextView) findView(R.id.subtitle_text_view);
        addPersonView = findView(R.id.fragmentReceipt_addPerson);
        addBillView = findView(R.id.fragmentReceipt_addBill);
        extraDataLayout = (LinearLayout) findView(R.id.fragment_receipt_extra_data);
        personalAccountingLayout = (LinearLayoutCompat) findView(R.id.fragmentReceipt_PersonalAccounting_layout);
        mainDataLayout = (ConstraintLayout) findView(R.id.fragmentReceipt_mainData_layout);
        trackRequestButton = (CustomButton) findView(R.id.btn_track_request);
        trackRequestLayout = (LinearLayoutCompat) findView(R.id.layout_track_request);
        historyLayout = (LinearLayoutCompat) findView(R.id.layout_history);
        deleteReceiptButton = (ImageView) findView(R.id.img_del_receipt);
        consumptionComparisonButton = findView(R.id.fragmentReceipt_consumptionComparisonBtn);
        checkAccountBalanceLayout = (LinearLayout) findView(R.id.linearLayout_checkAccountBalance);
        setupTagsRecycler(context);
    }

    /**
     * Wires the fixed buttons. Listeners that depend on a transaction, such as category, tag and
     * terminal clicks, are attached later by the render methods each time a transaction is drawn.
     */
    @Override
    public void setListeners() {
        addBillView.setOnClickListener(this::onAddBillClick);
        addPersonView.setOnClickListener(this::onAddPersonClick);
        addDescriptionLayout.setOnClickListener(this::onDescriptionEditClick);
        saveNoteTick.setOnClickListener(this::onNoteSaveClick);
        // Kept in a field so that showDeleteDialog can hand the same callback to each new
        // DeleteReceiptDialog. Before this line runs, the field is null.
        deleteDialogAction = this::onDeleteConfirmed;
        useChargePinLayout.setOnClickListener(this::onUsePinToggleClick);
        useChargePinAmazingButton.setOnClickListener(this::onUssdAmazingClick);
        useChargePinOrdinaryButton.setOnClickListener(this::onUssdOrdinaryClick);
        trackRequestButton.setOnClickListener(new ClickListenerWrapper(this::onPaymentDetailsClick));
        cancelAchTransferView.setOnClickListener(this::onCancelAchClick);
        tagsAutoCompleteEditText.setOnItemClickListener(this::onSuggestionSelected);
        deleteReceiptButton.setOnClickListener(new ClickListenerWrapper(this::onDeleteClick));
        showDetailsTextView.setOnClickListener(new ClickListenerWrapper(this::onBackNavigationClick));
        backButton.setOnClickListener(this::onBackButtonClick);
        clearSelectedCategoryButton.setOnClickListener(new ClickListenerWrapper(this::onClearCategoryClick));
        shareReceiptButton.setOnClickListener(new ClickListenerWrapper(this::onShareReceiptClick));
        shareTopReceiptButton.setOnClickListener(new ClickListenerWrapper(this::onShareTopReceiptClick));
        checkAccountBalanceLayout.setOnClickListener(new ClickListenerWrapper(this::onAccountBalanceClick));
    }

    /**
     * Applies one presenter state. renderTransaction runs first because toggleSourceRows later
     * looks up the source and balance rows by id, and those rows exist only after they are
     * rebuilt. The flags are then applied in order; the showBadge block runs after the showFooter
     * block, so its toggleSourceRows call decides which source row stays visible.
     */
    @Override
    public void setCallback(@NotNull TransactionDetails transactionDetails) {
        renderTransaction(transactionDetails);
        if (!TextUtils.isEmpty(transactionDetails.getTitle()))
            showSnack(transactionDetails.getTitle(), transactionDetails.getHideHeader());
        // The allowEdit and allowCancel flags each lead to showErrorFragment with the subtitle.
        // That text is split on a comma into a message and an error code.
        if (transactionDetails.getAllowEdit() && transactionDetails.getSubtitle() != null) {
            showErrorFragment(transactionDetails.getSubtitle());
        }
        if (transactionDetails.getAllowCancel() && transactionDetails.getSubtitle() != null) {
            showErrorFragment(transactionDetails.getSubtitle());
        }
        // When showDetails is set, deleteTransaction deletes the stored history record, if there
        // is one, and triggers the activity's back press.
        if (transactionDetails.getShowDetails()) {
            deleteTransaction(transactionDetails.getTransactionHistory());
        }
        // When forceRefresh is set, the description is opened as a URL and the host activity
        // finishes with the level as its result code.
        if (transactionDetails.getForceRefresh()) {
            openUrlAndFinish(transactionDetails.getDescription(), transactionDetails.getLevel());
        }

        if (!CollectionUtils.isEmpty(transactionDetails.getItems()))
            setTagSuggestions(transactionDetails.getItems());

        if (!TextUtils.isEmpty(transactionDetails.getFooter()))
            addTagFromText(transactionDetails.getFooter());

        // showFooter switches to the detail view: the add actions, delete button,
        // personal-accounting block, main summary and terminal layout are hidden, and
        // extraDataLayout with its rows is shown. Otherwise the summary is shown, and the
        // personal-accounting block appears only for a transaction that is neither PENDING nor
        // GENERAL_ERROR; a null history hides it.
        if (transactionDetails.getShowFooter()) {
            setActionVisibility(false);
            deleteReceiptButton.setVisibility(View.GONE);
            shareTopReceiptButton.setVisibility(View.VISIBLE);
            personalAccountingLayout.setVisibility(View.GONE);
            mainDataLayout.setVisibility(View.GONE);
            extraDataLayout.setVisibility(View.VISIBLE);
            terminalLayout.setVisibility(View.GONE);
            toggleSourceRows(false);
        } else {
            shareTopReceiptButton.setVisibility(View.GONE);
            deleteReceiptButton.setVisibility(View.VISIBLE);
            if (transactionDetails.getTransactionHistory() != null
                    && transactionDetails.getTransactionHistory().getStatus() != TransactionStatus.PENDING
                    && transactionDetails.getTransactionHistory().getStatus() != TransactionStatus.GENERAL_ERROR)
                personalAccountingLayout.setVisibility(View.VISIBLE);
            else
                personalAccountingLayout.setVisibility(View.GONE);

            mainDataLayout.setVisibility(View.VISIBLE);
            extraDataLayout.setVisibility(View.GONE);
        }

        // showBadge applies the same detail layout but with the masked source row, and
        // finishPaymentReturn shares the receipt image 10 ms later. When showBadge is false the
        // plain source row is restored.
        if (transactionDetails.getShowBadge()) {
            setActionVisibility(false);
            deleteReceiptButton.setVisibility(View.GONE);
            shareTopReceiptButton.setVisibility(View.VISIBLE);
            personalAccountingLayout.setVisibility(View.GONE);
            mainDataLayout.setVisibility(View.GONE);
            extraDataLayout.setVisibility(View.VISIBLE);
            terminalLayout.setVisibility(View.GONE);
            toggleSourceRows(true);
            scheduleAccountingCheck();
        } else {
            toggleSourceRows(false);
        }

        // Opens a web view fragment with the bill code pair as its code and title, and only when
        // secure is also set.
        if (transactionDetails.getSecure() && transactionDetails.getBillCode() != null) {
            showErrorDialog(transactionDetails.getBillCode().first, transactionDetails.getBillCode().second);
        }
    }

    /**
     * Each call builds a new DeleteReceiptDialog with deleteDialogAction, so confirming the dialog
     * leads to onDeleteConfirmed once setListeners has run.
     */
    public final void showDeleteDialog() {
        new DeleteReceiptDialog(getBaseActivity(), R.layout.delete_reciption_dialog, true, deleteDialogAction).show();
    }

    public final void showContactPicker(ContactPickListener personListener) {
        showSaveContactDialog(personListener);
    }

    /**
     * Deletes the stored record when one is given, then presses back on the activity in either
     * case, so a null argument still leaves the screen.
     */
    public final void deleteTransaction(@Nullable TransactionHistory transaction) {
        if (transaction != null) {
            transaction.delete();
        }
        baseActivity.onBackPressed();
    }

    /**
     * Does nothing before a transaction has been rendered. Otherwise it logs an event and posts
     * code 1002 on resultBus, with filter_mode set to true and the id of the account found for the
     * source number.
     */
    private void onAccountBalanceClick(View view) {
        if (transaction != null) {
            logEvent(EventLoggingLevel.HIGH, new CustomEventData("open_account_balance", "receipt", null));
            Bundle data = new Bundle();
            data.putBoolean("filter_mode", true);
            data.putLong("current_position_id", AccountManager.getInstance().findAccount(transaction.getSourceNum()).getId());
            resultBus.post(1002, data);
        }
    }

    /**
     * Prepares the category strip rather than tags. A CategoryAdapter starts empty, and its item
     * clicks send the position to categoryPositionSubject. The vertical LinearLayoutManager set
     * first is replaced at the end by a horizontal, reversed one with auto-measure off, so the
     * horizontal manager is the one that stays.
     */
    public final void setupTagsRecycler(Context context) {
        topCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        receiptRowAdapter = new CategoryAdapter(context, new ArrayList<>(), new CategoryListener() {
            @Override
            public void onItemClick(int position) {
                categoryPositionSubject.onNext(position);
            }

            @Override
            public void onSelected(PeopleEntities people) {
            }
        }, true);

        topCategoryRecyclerView.setAdapter(receiptRowAdapter);
        topCategoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, true);
        mLayoutManager.setAutoMeasureEnabled(false);
        topCategoryRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Only request code 300 is handled. A granted first result restarts the image share through
     * showTopResult; a denial or an empty result array shows the storage snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showTopResult();
            } else {
                SnackbarHelper.showSnackbar(context, snackbarParent, 0, SnackType.NORMAL, getString(R.string.please_grant_access_to_storage));
            }
        }
    }

    /**
     * Follows the same save path as back on the note editor, but the add-description row returns
     * after 300 ms. The trimmed note is pushed even when empty, which lets a cleared note be
     * saved.
     */
    private void onNoteSaveClick(View view) {
        String note = noteEditText.getText().toString().trim();
        noteTextSubject.onNext(note);
        KeyboardUtil.hideKeyboard(baseActivity);
        ViewVisibilityUtils.collapse(noteEditText);
        noteEditHolder.setVisibility(View.GONE);
        new Handler().postDelayed(this::showDescriptionLayout, 300);
    }

    // Adds the picked suggestion as a tag chip
    private void onSuggestionSelected(AdapterView<?> parent, View view, int position, long id) {
        // Read once into a local so the null check and getItem use the same adapter. The picked
        // row is cast to Chip, so the adapter must hold chips.
        TagSuggestionAdapter adapter = tagsAdapter;
        if (adapter != null) {
            tagsChipsInput.addChip((Chip) adapter.getItem(position));
        }
    }

    /**
     * Builds the USSD string for the rendered pin and operator with the amazing flag set to true,
     * keeps it in shareText and dials it. The ordinary button below differs only in passing false.
     */
    private void onUssdAmazingClick(View view) {
        shareText = ChargeUtil.buildUssdCode(context, transaction.getpin(), transaction.getOperator(), true);
        dialUssd(shareText);
    }

    private void onUssdOrdinaryClick(View view) {
        shareText = ChargeUtil.buildUssdCode(context, transaction.getpin(), transaction.getOperator(), false);
        dialUssd(shareText);
    }

    // Dials the USSD code used to apply the charge pin
    public final void dialUssd(String ussd) {
        try {
            // The code is wrapped as a tel: URI and sent with ACTION_VIEW. If no activity can
            // handle it, the failure is only logged and the user sees nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + ussd)));
        } catch (ActivityNotFoundException e) {
            Logger.error("Calling USSD Pin Charge", "Call failed" + e);
        }
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onBackNavigationClick(View view) {
        backNavigationSubject.onNext(true);
    }

    private void onClearCategoryClick(View view) {
        addPersonSubject.onNext(true);
    }

    /**
     * A non-empty reason starts authentication with request code 10004, which ends in
     * onAuthenticationComplete building the cancel request. An empty reason only shows an error
     * bubble.
     */
    private void onCancelReasonEntered(String reason) {
        if (!TextUtils.isEmpty(reason))
            AuthenticationManager.getInstance().authenticate(this, 10004, true);
        else
            new ErrorBubble(getString(R.string.cancel_transfer_reason_can_not_be_empty)).show(Toast.LENGTH_LONG);
    }

    private void onShareTopReceiptClick(View view) {
        showShareDialog();
    }

    private void onShareReceiptClick(View view) {
        showShareDialog();
    }

    /**
     * && binds tighter than ||, so a DEPOSIT source qualifies without any bank check. A CARD
     * source qualifies only when BankRegistry does not mark its number as an external bank, and
     * every other type returns false.
     */
    public final boolean isDepositOrCard(TransactionHistory transaction) {
        return transaction.getSourceType() == AccountType.DEPOSIT
                || transaction.getSourceType() == AccountType.CARD
                && !BankRegistry.getInstance().isExternalBank(transaction.getSourceNum());
    }

    /**
     * Pushes the bill id and payment id only when online. Offline, it shows the no-internet
     * snackbar and nothing reaches the presenter.
     */
    private void onConsumptionComparisonClick(TransactionHistory transactionHistory, View view) {
        if (NetworkUtils.isConnected())
            billIdPairSubject.onNext(Pair.create(transactionHistory.getBillId(), transactionHistory.getPaymentId()));
        else
            SnackbarHelper.showNoInternet(MBankApplication.appContext, getView());
    }

    private void onMoreCategoryClick(boolean isCashInAndChargeProduct, TransactionHistory transaction, View view) {
        showCategoryDialog(isCashInAndChargeProduct, transaction);
    }

    /**
     * The dialog starts from the transaction's current category, image id, terminal id and psp. A
     * chosen category goes to categorySubject, non-empty typed text goes to noteSubject, and
     * cancel does nothing.
     */
    public final void showCategoryDialog(boolean isCashInAndChargeProduct, TransactionHistory transaction) {
        new CategoryDialog(getBaseActivity(), new Category(transaction.getCategoryImageId(), transaction.getCategory()),
                isCashInAndChargeProduct, transaction.getTerminalId(), transaction.getPsp(),
                new CategoryDialogListener() {
                    @Override
                    public void onTextEntered(String s) {
                        if (!TextUtils.isEmpty(s))
                            noteSubject.onNext(s);
                    }

                    @Override
                    public void onCategorySelected(Category category) {
                        categorySubject.onNext(category);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Lets the user pick the share form. Choosing image restarts the image path through
     * showTopResult; choosing text shares through ReceiptSharer directly.
     */
    public final void showShareDialog() {
        new ShareTypeDialog(context, R.string.what_type_to_share, R.string.receipt_type_image, R.string.receipt_type_text, new ShareTypeListener() {
            @Override
            public void onImageSelected() {
                showTopResult();
            }

            @Override
            public void onTextSelected() {
                shareReceipt();
            }
        }, false).show();
    }

    /**
     * Hides the header image and pushes true on progressSubject. finishPaymentReturn is the
     * counterpart: it shows the header again and pushes false.
     */
    public final void showTopResult() {
        headerImageView.setVisibility(View.INVISIBLE);
        progressSubject.onNext(true);
    }

    private void showTagsLayout() {
        tagsLayout.setVisibility(View.VISIBLE);
    }

    private void showTagsLayoutAfterNote() {
        tagsLayout.setVisibility(View.VISIBLE);
    }

    private void onUsePinToggleClick(View view) {
        if (!usePinExpanded) {
            usePinExpanded = true;
            ViewVisibilityUtils.expand(usePinLayout);
        } else {
            usePinExpanded = false;
            ViewVisibilityUtils.collapse(usePinLayout);
        }
    }

    private void showHeaderImage() {
        headerImageView.setVisibility(View.VISIBLE);
    }

    private void showDescriptionLayout() {
        addDescriptionLayout.setVisibility(View.VISIBLE);
    }

    private void showDescriptionLayoutAfterNote() {
        addDescriptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the add-description row for the editor, puts the cursor after any existing text,
     * focuses the editor and asks for the soft keyboard with SHOW_IMPLICIT.
     */
    private void onDescriptionEditClick(View view) {
        addDescriptionLayout.setVisibility(View.GONE);
        ViewVisibilityUtils.expand(noteEditText);
        noteEditHolder.setVisibility(View.VISIBLE);
        noteEditText.setSelection(noteEditText.getText().length());
        noteEditText.requestFocus();
        inputMethodManager.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showTerminalView() {
        terminalView.setVisibility(View.VISIBLE);
    }

    private void showTerminalViewAfterBack() {
        terminalView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the terminal name as back does, but re-shows the terminal view after 300 ms. It is
     * attached by bindTerminalClicks, so it exists only on the receipts whose renderers call that
     * method.
     */
    private void onTerminalSaveClick(View view) {
        String terminalName = terminalEditText.getText().toString().trim();
        terminalTextSubject.onNext(terminalName);
        KeyboardUtil.hideKeyboard(baseActivity);
        ViewVisibilityUtils.collapse(terminalEditText);
        terminalHolderLayout.setVisibility(View.GONE);
        new Handler().postDelayed(this::showTerminalView, 300);
    }

    /**
     * Pushes true on terminalEditSubject, then hides the display row and opens the editor with the
     * cursor after the current name and the keyboard requested.
     */
    private void onTerminalEditClick(View view) {
        terminalEditSubject.onNext(true);
        terminalView.setVisibility(View.GONE);
        ViewVisibilityUtils.expand(terminalEditText);
        terminalHolderLayout.setVisibility(View.VISIBLE);
        terminalEditText.setSelection(terminalEditText.getText().length());
        terminalEditText.requestFocus();
        inputMethodManager.showSoftInput(terminalEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sets the current transaction on the ReceiptSharer instance before asking the same instance
     * to share.
     */
    public final void shareReceipt() {
        ReceiptSharer.getInstance(context).setTransaction(transaction);
        ReceiptSharer.getInstance(context).shareReceipt();
    }

    /**
     * Offers to save a bill only for a rendered transaction that has both a bill id and a payment
     * id. TAX inquiry types return without a dialog. A successful repository update shows the
     * bill_updated snackbar and hides the add-bill button; delete and cancel do nothing.
     */
    public final void showSaveBillDialog() {
        TransactionHistory transaction = this.transaction;
        if (transaction != null && transaction.getBillId() != null && this.transaction.getPaymentId() != null) {
            String inquiryType = BillUtils.getInquiryTypeName(this.transaction.getBillId());
            if (inquiryType.equals(InquiryType.TAX.name())) {
                return;
            }
            // For types other than TCI, MCI and GAS, the inquiry number is the bill id. For those
            // three it is the stored inquiry number, falling back to the first line of the
            // subtitle and then to "". Example: subtitle "12345\nRest" with no inquiry number
            // gives "12345".
            String inquiryNumber = !inquiryType.equals(InquiryType.TCI.name()) && !inquiryType.equals(InquiryType.MCI.name())
                    && !inquiryType.equals(InquiryType.GAS.name()) ? this.transaction.getBillId()
                    : !TextUtils.isEmpty(this.transaction.getBillInquiryNumber()) ? this.transaction.getBillInquiryNumber()
                    : this.transaction.getSubTitle().split("\n")[0].length() > 0 ? this.transaction.getSubTitle().split("\n")[0] : "";
            SavedBill bill = new SavedBill(this.transaction.getBillId(), this.transaction.getPaymentId(), inquiryNumber);
            new SaveBillDialog(bill, context, R.layout.save_bill_dialog, true, new SaveBillListener() {
                @Override
                public void onSave(String title, String description) {
                    bill.setTitle(title);
                    bill.setDescription(description);
                    if (BillRepository.getInstance().update(bill)) {
                        SnackbarHelper.showSnackbar(context, snackbarParent, 0, SnackType.NORMAL,
                                getString(R.string.bill_updated));
                        addBillView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDelete(String s) {
                }

                @Override
                public void onCancel() {
                }
            }, snackbarParent, false).show();
        }
    }

    /**
     * Empty or null text clears both the read-only note and the editor, so a re-render never
     * leaves the previous transaction's note behind.
     */
    public final void setNote(String description) {
        if (TextUtils.isEmpty(description)) {
            noteTextView.setText("");
            noteEditText.setText("");
        } else {
            noteTextView.setText(description);
            noteEditText.setText(description);
        }
    }

    /**
     * The sharer receives the transaction, and the image is shared using the root view height and
     * the status-plus-action-bar offset. The header image and the progress state are then restored
     * on the UI thread.
     */
    private void finishPaymentReturn() {
        Activity activity = (MainActivity) getBaseActivity();
        if (activity != null) {
            ReceiptSharer.getInstance(context).setTransaction(transaction);
            ReceiptImageSharer.getInstance(context).shareImage(getBaseActivity(), getHeaderHeight(), getActionBarOffset());
            activity.runOnUiThread(this::showHeaderImage);
            activity.runOnUiThread(this::hideReceiptProgress);
        }
    }

    private void hideReceiptProgress() {
        progressSubject.onNext(false);
    }

    public final int getHeaderHeight() {
        return rootView.getHeight();
    }

    /**
     * Adds the status bar height to the action_bar_height dimension and truncates the sum to an
     * int. For example, 24 plus 56.0 gives 80.
     */
    public final int getActionBarOffset() {
        return (int) (AppUtils.getStatusBarHeight(context) + getResources().getDimension(R.dimen.action_bar_height));
    }

    /**
     * A null or empty redirect shows nothing. Otherwise the return button is shown with 10 in its
     * label and a 10-second countdown starts. Tapping the button pushes onBackSubject at once.
     */
    public final void showReturnButton(String redirectUrl) {
        if (redirectUrl != null && !redirectUrl.equalsIgnoreCase("")) {
            Button returnButton = (Button) findView(R.id.btn_return_after_payment);
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setText(getString(R.string.tp_return_to_merchant, 10));
            returnButton.setOnClickListener(this::onReturnToMerchantClick);
            startReturnCountdown(returnButton, 10);
        }
    }

    /**
     * Emits once a second for returnTime ticks, which the map numbers 1 to returnTime. Each tick
     * relabels the button with returnTime minus the tick, so a start of 10 shows 9, 8 and so on
     * down to 0, and completion pushes true to onBackSubject. Results are observed on the Android
     * main thread, and the label is left alone once the fragment is detached, since getString
     * needs an attached fragment.
     */
    public final void startReturnCountdown(Button button, int returnTime) {
        Observable.interval(1L, TimeUnit.SECONDS)
                .take(returnTime)
                .map(counter -> counter + 1L)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        returnCountdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long counter) {
                        if (ReceiptFragment.this.isAdded()) {
                            button.setText(ReceiptFragment.this.getString(R.string.tp_return_to_merchant,
                                    returnTime - counter.longValue()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        onBackSubject.onNext(true);
                    }
                });
    }

    private void onReturnToMerchantClick(View view) {
        onBackSubject.onNext(true);
    }

    private void onRefreshRequested(TransactionDetails transactionDetails) {
        refreshSubject.onNext(transactionDetails.getTransactionHistory());
    }

    /**
     * Request codes 10002 and 10003 both push the authenticated builder and the current
     * transaction to shareSubject, while 10004 builds the ACH cancel request. Each path first
     * needs a network connection; without one the no-internet snackbar is shown and progress is
     * not started. Other codes are ignored.
     */
    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder baseRequestBuilder, long sessionId) {
        if (requestCode == 10002) {
            if (!NetworkUtils.isConnected()) {
                SnackbarHelper.showNoInternet(MBankApplication.appContext, getView());
                return;
            }
            startProgress();
            shareSubject.onNext(Pair.create(baseRequestBuilder, transaction));
        } else if (requestCode == 10003) {
            if (!NetworkUtils.isConnected()) {
                SnackbarHelper.showNoInternet(MBankApplication.appContext, getView());
                return;
            }
            startProgress();
            shareSubject.onNext(Pair.create(baseRequestBuilder, transaction));
        } else if (requestCode == 10004) {
            if (!NetworkUtils.isConnected()) {
                SnackbarHelper.showNoInternet(MBankApplication.appContext, getView());
                return;
            }
            startProgress();
            // The cancel request wraps the authenticated builder with an empty comment, the cif
            // from AuthenticationManager, and the transaction's track id as the reference id.
            cancelRequestSubject.onNext(new CancelAchTransferRequest.Builder(baseRequestBuilder).comment("")
                    .cif(AuthenticationManager.getInstance().getCif()).referenceId(transaction.getTrackId()).build());
        }
    }

    /**
     * Starts authentication with code 10002, so the track-request button ends in a push to
     * shareSubject.
     */
    private void onPaymentDetailsClick(View view) {
        AuthenticationManager.getInstance().authenticate(this, 10002, true);
    }

    private void onCancelAchClick(View view) {
        showDeleteConfirm();
    }

    public final void showDeleteConfirm() {
        new CancelReasonDialog(getBaseActivity(), this::onCancelReasonEntered).show();
    }

    /**
     * Only ever shows the cancel view, and only for a DONE transaction whose target is an IBAN.
     * Otherwise the view keeps its visibility; applyStatusStyle hides it for CANCELED and
     * unrecognised statuses.
     */
    public final void updateCancelButton() {
        TransactionHistory transaction = this.transaction;
        if (transaction != null && transaction.getStatus() == TransactionStatus.DONE && this.transaction.getTargetType() == AccountType.IBAN)
            cancelAchTransferView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the delete dialog confirms. It closes all three editors without saving, restores
     * their display rows and pushes true to loadingSubject.
     */
    private void onDeleteConfirmed() {
        noteEditHolder.setVisibility(View.GONE);
        terminalHolderLayout.setVisibility(View.GONE);
        tagsHolderLayout.setVisibility(View.GONE);
        addDescriptionLayout.setVisibility(View.VISIBLE);
        terminalView.setVisibility(View.VISIBLE);
        tagsLayout.setVisibility(View.VISIBLE);
        loadingSubject.onNext(true);
    }

    /**
     * Rebuilds the receipt from one delivered state and logs how long that took. Summary views,
     * status styling and header binding run before the type renderer, and the category strip is
     * updated even when the state carries no transaction.
     */
    public final void renderTransaction(TransactionDetails transactionDetails) {
        Long startTime = System.currentTimeMillis();
        // Evaluated before the assignment below, so the refresh fires only for the first delivery
        // that brings a history; that history is pushed to refreshSubject 500 ms later.
        if (transaction == null && transactionDetails.getTransactionHistory() != null) {
            new Handler().postDelayed(() -> onRefreshRequested(transactionDetails), 500);
        }
        // The assignment stores the new history, or null, in the field that the renderers and
        // handlers read.
        if ((transaction = transactionDetails.getTransactionHistory()) != null) {
            // Every renderer appends with addView, so clearing first stops a second delivery from
            // doubling the rows.
            extraDataLayout.removeAllViews();
            fillAmountAndDate(transaction);
            updateStatusViews(transaction);
            applyStatusStyle(transaction.getStatus());
            TransactionUtil.bindTransactionView(this.baseActivity, headerImageView, titleTextView, subtitleTextView, transaction, false);
            // Picks the row builder from the type id. Ids 2 and 7 share the charge layout, 8 is
            // the charge pin, 12 also receives the description as its redirect URL, and any id
            // outside 1 to 13 throws RuntimeException.
            switch (getTypeId(transaction)) {
                case 1:
                    renderTransferTransaction(transaction);
                    break;
                case 2:
                case 7:
                    renderChargeTransaction(transaction);
                    break;
                case 3:
                    renderBillTransaction(transaction);
                    break;
                case 4:
                    renderPlainTransaction(transaction);
                    break;
                case 5:
                    renderLoanTransaction(transaction);
                    break;
                case 6:
                    renderTerminalTransaction(transaction);
                    break;
                case 8:
                    renderChargePin(transaction);
                    break;
                case 9:
                    renderPosTransaction(transaction);
                    break;
                case 10:
                    renderDestinationTransaction(transaction);
                    break;
                case 11:
                    renderPaymentIdTransaction(transaction);
                    break;
                case 12:
                    renderPaymentTransaction(transaction, transactionDetails.getDescription());
                    break;
                case 13:
                    renderGenericTransaction(transaction);
                    break;
                default:
                    throw new RuntimeException("Unknown transaction");
            }
            // A non-empty stored note is written again after the renderer's setNote call, which
            // has already applied the same value.
            if (!TextUtils.isEmpty(transaction.getNote())) {
                noteTextView.setText(transaction.getNote());
            }
        }
        // The close-on-finish flag serves as the loading flag here: true shows the progress bar,
        // and false shows the list with the delivered options.
        showTopCategories(transactionDetails.getCloseOnFinish(), transactionDetails.getOptions());
        logDelay("renderTransaction", startTime);
    }

    public final void logDelay(String label, Long startTime) {
        Logger.debug("delay--> " + label, System.currentTimeMillis() - startTime + " MS");
    }

    /**
     * Defers finishPaymentReturn by 10 ms through a new Handler instead of running it inline
     * inside setCallback.
     */
    public final void scheduleAccountingCheck() {
        new Handler().postDelayed(this::finishPaymentReturn, 10);
    }

    /**
     * Replaces the adapter's categories and notifies a full data change only when not loading.
     * While loading, the previous list stays in the hidden recycler.
     */
    public final void showTopCategories(boolean isLoading, List<Category> categories) {
        if (isLoading) {
            topCategoryProgressBar.setVisibility(View.VISIBLE);
            topCategoryRecyclerView.setVisibility(View.GONE);
        } else {
            topCategoryProgressBar.setVisibility(View.GONE);
            topCategoryRecyclerView.setVisibility(View.VISIBLE);
            receiptRowAdapter.replaceCategories(categories);
            receiptRowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are added in display order: price, date, source, bill id, payment id, bill type,
     * transaction number and details. An empty bill id or payment id gets no row.
     */
    public final void renderBillTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        if (!TextUtils.isEmpty(transactionHistory.getBillId()))
            addKeyValueRow(getString(R.string.bill_id), transactionHistory.getBillId());
        if (!TextUtils.isEmpty(transactionHistory.getPaymentId()))
            addKeyValueRow(getString(R.string.pay_id), transactionHistory.getPaymentId());
        // With an inquiry number, the bill label is extended by the bill type name and the number
        // becomes the value. Without one, the type name itself is the value.
        if (!TextUtils.isEmpty(transactionHistory.getBillInquiryNumber())) {
            addKeyValueRow(getString(R.string.bill) + " " + BillUtils.getBillTypeName(context, transactionHistory.getBillId()), transactionHistory.getBillInquiryNumber());
        } else
            addKeyValueRow(getString(R.string.bill), BillUtils.getBillTypeName(context, transactionHistory.getBillId()));
        // The consumption comparison button needs all of the following: a bill id, a saved SSO
        // token, the resource config flag, and an electricity, water or gas bill. Otherwise it
        // keeps whatever visibility it already had.
        if (!TextUtils.isEmpty(transactionHistory.getBillId()) && !TextUtils.isEmpty(SabzpardazSsoHelper.getSavedToken())
                && PreferenceStore.getResourceConfig(getResources()).isConsumptionComparisonEnabled()
                && (BillUtils.isElectricityBill(transactionHistory.getBillId()) || BillUtils.isWaterBill(transactionHistory.getBillId())
                || BillUtils.isGasBill(transactionHistory.getBillId()))) {
            consumptionComparisonButton.setVisibility(View.VISIBLE);
            consumptionComparisonButton.setOnClickListener(view -> onConsumptionComparisonClick(transactionHistory, view));
        }
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * Hides the add actions and shows the pin in a row that copies it when tapped, followed by the
     * serial, source and reference number rows.
     */
    public final void renderChargePin(TransactionHistory transactionHistory) {
        setActionVisibility(false);
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addCopyableRow(getString(R.string.charge_pin), transactionHistory.getpin(), view -> copyChargePin(transactionHistory, view));
        addKeyValueRow(getString(R.string.charge_serial), transactionHistory.getserial());
        addSourceRow(transactionHistory);
        addKeyValueRow(getString(R.string.reference_number), transactionHistory.getTrackId());
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * Copies the pin as plain text under the charge_pin label and confirms with an INFO snackbar.
     */
    private void copyChargePin(TransactionHistory transactionHistory, View view) {
        ClipboardManager clipboard = (ClipboardManager) getBaseActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.charge_pin), transactionHistory.getpin());
        clipboard.setPrimaryClip(clip);
        SnackbarHelper.showSnackbar(context, snackbarParent, 0, SnackType.INFO, getString(R.string.pin_copied_successfully));
    }

    public final void renderChargeTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        // The charge_product_from_rest flag picks the number row. When it is off, the track id is
        // shown only if non-empty; when it is on, addTransactionNumberRow is used, which prefers
        // the reference number.
        if (!getResources().getBoolean(R.bool.charge_product_from_rest)) {
            if (!TextUtils.isEmpty(transactionHistory.getTrackId()))
                addKeyValueRow(getString(R.string.reference_number), transactionHistory.getTrackId());
        } else {
            addTransactionNumberRow(transactionHistory);
        }
        if (!TextUtils.isEmpty(transactionHistory.getTarget()))
            addKeyValueRow(getString(R.string.mobile_number), transactionHistory.getTarget());
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * Does nothing unless personal_accountant is on. The terminal layout is shown for DONE
     * transactions but ends hidden for type 12.
     */
    public final void renderTerminal(TransactionHistory transactionHistory) {
        if (getResources().getBoolean(R.bool.personal_accountant)) {
            if (transactionHistory.getStatus() == TransactionStatus.DONE)
                terminalLayout.setVisibility(View.VISIBLE);
            String terminalName;
            // Falls back to the store name when the terminal name is null or empty. A non-empty
            // target name is appended after a hyphen, so "Shop" and "Branch" give "Shop-Branch" in
            // both the label and the editor.
            if (transactionHistory.getTerminalName() != null && !TextUtils.isEmpty(transactionHistory.getTerminalName()))
                terminalName = transactionHistory.getTerminalName();
            else
                terminalName = transactionHistory.getPayboomStoreName();
            if (TextUtils.isEmpty(terminalName)) {
                terminalNameText.setText(R.string.terminal_name);
                terminalEditText.setText("");
            } else {
                if (!TextUtils.isEmpty(transactionHistory.getTargetName())) {
                    terminalName += "-" + transactionHistory.getTargetName();
                }
                terminalNameText.setText(terminalName);
                terminalEditText.setText(terminalName);
            }
            // Checked after the name is filled in, so a type 12 payment still gets a name in the
            // editor but never shows the layout, even though renderPaymentTransaction calls this
            // method.
            if (transactionHistory.getTypeId() == 12) {
                terminalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain receipt shape: price, date, note, source, transaction number and details, then
     * category and tags. renderGenericTransaction below follows it step for step.
     */
    public final void renderPlainTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    public final void renderGenericTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * Same as the plain shape, with a loan number row between the source and the transaction
     * number.
     */
    public final void renderLoanTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addKeyValueRow(getString(R.string.loan_number), transactionHistory.getLoanNumber());
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * Payment receipt. It adds a phone row when a mobile number exists, a tracking-code row, and a
     * fail-reason row for GENERAL_ERROR, then the terminal section and its clicks.
     */
    public final void renderPaymentTransaction(TransactionHistory transactionHistory, String redirectUrl) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        if (!TextUtils.isEmpty(transactionHistory.getPayboomPeopleMobile()))
            addKeyValueRow(getString(R.string.phone_number), transactionHistory.getPayboomPeopleMobile());
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addTransactionNumberRow(transactionHistory);
        addPayboomTrackRow(transactionHistory);
        addDetailRows(transactionHistory);
        if (transactionHistory.getStatus() == TransactionStatus.GENERAL_ERROR)
            addKeyValueRow(getString(R.string.tp_desc), transactionHistory.getPayboomPaymentFailReason());
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
        renderTerminal(transactionHistory);
        bindTerminalClicks();
        // A failed payment pushes 0 and any other status pushes -1, before the return button and
        // countdown start.
        if (!TextUtils.isEmpty(redirectUrl) && !paymentReturnShown) {
            paymentStatusSubject.onNext(transactionHistory.getStatus() == TransactionStatus.GENERAL_ERROR ? 0 : -1);
            showReturnButton(redirectUrl);
            paymentReturnShown = true;
        }
    }

    /**
     * Terminal and POS receipts share the plain shape, plus the terminal name section and its edit
     * and save clicks.
     */
    public final void renderTerminalTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
        renderTerminal(transactionHistory);
        bindTerminalClicks();
    }

    public final void renderPosTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
        renderTerminal(transactionHistory);
        bindTerminalClicks();
    }

    /**
     * Transfer receipt. The destination row appears only for a non-empty target, formatted by
     * target type and shown with the bank logo.
     */
    public final void renderTransferTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        if (!TextUtils.isEmpty(transactionHistory.getTarget()))
            addKeyValueRowWithLogo(getString(R.string.destination), formatAccountNumber(transactionHistory.getTargetType(), transactionHistory.getTarget()), getAccountLogo(transactionHistory.getTargetType(), transactionHistory.getTarget()));
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * Payment-id receipt. The destination row shows the target display name with a logo, and the
     * raw target appears again as the payment id.
     */
    public final void renderPaymentIdTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        String targetDisplayName = getTargetDisplayName(transactionHistory);
        setNote(transactionHistory.getNote());
        addSourceRow(transactionHistory);
        addKeyValueRowWithLogo(getString(R.string.destination), targetDisplayName, getAccountLogo(transactionHistory.getTargetType(), transactionHistory.getTarget()));
        addKeyValueRow(getString(R.string.payment_id), transactionHistory.getTarget());
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(true, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    /**
     * The category section is made visible only for DONE transactions with personal_accountant on,
     * and it is never hidden here. With no category, the top list is shown and the selected holder
     * hidden, with the enter text as a prompt. With a category, its image is loaded, or the
     * default icon is set when there is no image id.
     */
    public final void renderCategory(TransactionHistory transactionHistory) {
        if (getResources().getBoolean(R.bool.personal_accountant) && transactionHistory.getStatus() == TransactionStatus.DONE)
            categoryView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(transactionHistory.getCategory())) {
            if (transactionHistory.getCategoryImageId() != null) {
                TransactionUtil.loadCategoryImage(baseActivity, selectedCategoryImage, transactionHistory.getCategoryImageId());
            } else
                selectedCategoryImage.setImageResource(R.drawable.category_default);
        }
        topCategoryListLayout.setVisibility(TextUtils.isEmpty(transactionHistory.getCategory()) ? View.VISIBLE : View.INVISIBLE);
        selectedCategoryHolder.setVisibility(TextUtils.isEmpty(transactionHistory.getCategory()) ? View.INVISIBLE : View.VISIBLE);
        selectedCategoryText.setText(TextUtils.isEmpty(transactionHistory.getCategory()) ? getString(R.string.enter) : transactionHistory.getCategory());
    }

    /**
     * Reads the status from the transaction field rather than from the id argument; the two agree
     * because renderTransaction sets the field before dispatching. The tag row stays hidden while
     * the tag editor is open. Every stored tag for the id is added as a chip on each render.
     */
    public final void renderTags(long transactionId) {
        if (getResources().getBoolean(R.bool.personal_accountant)
                && transaction.getStatus() == TransactionStatus.DONE) {
            if (tagsHolderLayout.getVisibility() != View.VISIBLE)
                tagsLayout.setVisibility(View.VISIBLE);
            tagsChipGroup.setVisibility(View.VISIBLE);
            for (TagChip tag : TransactionTagRepository.getInstance().getTagsForTransaction(transactionId)) {
                tagsChipsInput.addChip(tag);
            }
        }
    }

    /**
     * Both the selected-category row and the more button open the same category dialog, capturing
     * the transaction and flag of this render. Only the destination renderer passes false.
     */
    public final void bindCategoryClicks(boolean isCashInAndChargeProduct, TransactionHistory transaction) {
        selectedCategoryLayout.setOnClickListener(view -> onTopCategoryClick(isCashInAndChargeProduct, transaction, view));
        moreCategoryButton.setOnClickListener(view -> onMoreCategoryClick(isCashInAndChargeProduct, transaction, view));
    }

    private void onTopCategoryClick(boolean isCashInAndChargeProduct, TransactionHistory transaction, View view) {
        showCategoryDialog(isCashInAndChargeProduct, transaction);
    }

    /**
     * Every chip add and remove is pushed with true or false and the chip cast to TagChip. The
     * chips listener is added once per chips view, though every render calls this.
     */
    public final void bindTagClicks(TransactionHistory transaction) {
        // The click listeners are replaced on every call, so they always capture the transaction
        // of the latest render.
        tagsLayout.setOnClickListener(view -> onTagsEditClick(transaction, view));
        saveTagsTick.setOnClickListener(this::onTagsSaveClick);
        if (tagsListenerInput == tagsChipsInput)
            return;
        tagsListenerInput = tagsChipsInput;
        tagsChipsInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onChipRemoved(Chip chip, int newSize) {
                tagChangeSubject.onNext(Pair.create(false, (TagChip) chip));
            }

            @Override
            public void onChipAdded(Chip chip, int newSize) {
                tagChangeSubject.onNext(Pair.create(true, (TagChip) chip));
            }

            @Override
            public void onTextChanged(CharSequence text) {
            }
        });
    }

    /**
     * Same as back on the tag editor, except that the tag row returns after 300 ms.
     */
    private void onTagsSaveClick(View view) {
        String tag = tagsAutoCompleteEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(tag)) {
            tagsTextSubject.onNext(tag);
        }
        KeyboardUtil.hideKeyboard(baseActivity);
        ViewVisibilityUtils.collapse(tagsAutoCompleteEditText);
        tagsHolderLayout.setVisibility(View.GONE);
        new Handler().postDelayed(this::showTagsLayout, 300);
    }

    /**
     * Pushes the transaction only when online, but opens the tag editor either way.
     */
    private void onTagsEditClick(TransactionHistory transaction, View view) {
        if (NetworkUtils.isConnected())
            transactionSubject.onNext(transaction);

        tagsLayout.setVisibility(View.GONE);
        ViewVisibilityUtils.expand(tagsAutoCompleteEditText);
        tagsHolderLayout.setVisibility(View.VISIBLE);
        tagsAutoCompleteEditText.requestFocus();
        inputMethodManager.showSoftInput(tagsAutoCompleteEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * When isSourceOnly holds for the source and target numbers, the source account appears under
     * the destination label and no separate source row is added. Otherwise a source row is added,
     * plus a target row when a target is present.
     */
    public final void renderDestinationTransaction(TransactionHistory transactionHistory) {
        addPriceRow(transactionHistory.getAmount(), transactionHistory.getStatus());
        addDateRow(transactionHistory);
        setNote(transactionHistory.getNote());
        if (!TextUtils.isEmpty(transactionHistory.getSourceName()))
            addKeyValueRow(getString(R.string.source_name), transactionHistory.getSourceName());
        if (TransactionUtil.isSourceOnly(transactionHistory.getSourceNum(), transactionHistory.getTarget())) {
            addKeyValueRowWithLogo(getString(R.string.destination), formatAccountNumber(transactionHistory.getSourceType(), transactionHistory.getSourceNum()), getAccountLogo(transactionHistory.getSourceType(), transactionHistory.getSourceNum()));
        } else {
            addSourceRow(transactionHistory);
            if (!TextUtils.isEmpty(transactionHistory.getTarget()))
                addKeyValueRowWithLogo(getString(R.string.destination), formatAccountNumber(transactionHistory.getTargetType(), transactionHistory.getTarget()), getAccountLogo(transactionHistory.getTargetType(), transactionHistory.getTarget()));
        }
        addTransactionNumberRow(transactionHistory);
        addDetailRows(transactionHistory);
        renderCategory(transactionHistory);
        bindCategoryClicks(false, transactionHistory);
        renderTags(transactionHistory.getId());
        bindTagClicks(transactionHistory);
    }

    public final void addPriceRow(long amount, TransactionStatus status) {
        addKeyValueRow(getString(R.string.price), AmountFormatter.format(amount).toString());
    }

    public final void addDateRow(TransactionHistory transactionHistory) {
        addKeyValueRow(getString(R.string.date), DateUtils.formatDate(transactionHistory.getDate(), TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY, false));
    }

    /**
     * An empty source number adds nothing. An UNKNOWN type gets a single plain row. Any other type
     * gets a visible row with a logo plus a hidden masked copy, and toggleSourceRows switches
     * between the two by their ids.
     */
    public final void addSourceRow(TransactionHistory transactionHistory) {
        String sourceNumber = transactionHistory.getSourceNum();
        if (!TextUtils.isEmpty(sourceNumber)) {
            if (transactionHistory.getSourceType() != AccountType.UNKNOWN) {
                addKeyValueRowWithLogo(getString(R.string.source),
                        formatAccountNumber(transactionHistory.getSourceType(), sourceNumber),
                        getAccountLogo(transactionHistory.getSourceType(),
                                sourceNumber));
                addMaskedCardRow(getString(R.string.source), sourceNumber, getAccountLogo(transactionHistory.getSourceType(), transactionHistory.getSourceNum()));
            } else
                addKeyValueRow(getString(R.string.source), formatAccountNumber(transactionHistory.getSourceType(), sourceNumber));
        }
    }

    public final void addPayboomTrackRow(TransactionHistory transactionHistory) {
        if (!TextUtils.isEmpty(transactionHistory.getPayboomTrackId()))
            addKeyValueRow(getString(R.string.payboom_tracking_code), transactionHistory.getPayboomTrackId());
    }

    /**
     * The reference number wins when present, and the track id is used only when the reference is
     * empty. Example: track "123" with reference "" gives "123".
     */
    public final void addTransactionNumberRow(TransactionHistory transactionHistory) {
        if (!TextUtils.isEmpty(transactionHistory.getTrackId()) || !TextUtils.isEmpty(transactionHistory.getReferenceNumber())) {
            addKeyValueRow(getString(R.string.transaction_number)
                    , TextUtils.isEmpty(transactionHistory.getReferenceNumber()) ? transactionHistory.getTrackId() :
                            transactionHistory.getReferenceNumber());
        }
    }

    /**
     * The balance row depends on the show_balance_in_receipt resource. The description row is
     * trimmed and skipped when empty.
     */
    public final void addDetailRows(TransactionHistory transactionHistory) {
        if (getResources().getBoolean(R.bool.show_balance_in_receipt)) {
            addBalanceRow(transactionHistory);
        }
        if (!TextUtils.isEmpty(transactionHistory.getTransactionDescription()))
            addKeyValueRow(getString(R.string.transaction_detail), transactionHistory.getTransactionDescription().trim());
    }

    /**
     * A zero balance is shown as the not_exist text rather than as a formatted 0.
     */
    public final void addBalanceRow(TransactionHistory transactionHistory) {
        if (transactionHistory.getBalance() != 0)
            addKeyValueRow(getString(R.string.balance), AmountFormatter.format(transactionHistory.getBalance(), true).toString());
        else
            addKeyValueRow(getString(R.string.balance), getString(R.string.not_exist));
    }

    /**
     * Inflates a fresh row into extraDataLayout. Rows keyed by the source or balance label get
     * fixed ids, which toggleSourceRows finds later. key.matches treats the label as a regular
     * expression.
     */
    public final void addKeyValueRow(String key, String value) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.receipt_row_key_value, extraDataLayout, false);
        TextView accountSampleSource = (TextView) rowView.findViewById(R.id.key_text_view);
        TextView accountSourceWithStar = (TextView) rowView.findViewById(R.id.value_text_view);
        if (key.matches(getString(R.string.source))) {
            rowView.setId(R.id.receipt_source_id_sample);
        }
        if (key.matches(getString(R.string.balance))) {
            rowView.setId(R.id.receipt_balance_row_id);
        }
        accountSampleSource.setText(key);
        accountSourceWithStar.setText(value);
        extraDataLayout.addView(rowView);
    }

    /**
     * Same row with the bank logo shown. Only the source label gets an id here, so a balance
     * passed through this method gets none.
     */
    public final void addKeyValueRowWithLogo(String key, String value, int logo) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.receipt_row_key_value, extraDataLayout, false);
        TextView accountSampleSource = (TextView) rowView.findViewById(R.id.key_text_view);
        TextView accountSourceWithStar = (TextView) rowView.findViewById(R.id.value_text_view);
        ImageView bankLogo = (ImageView) rowView.findViewById(R.id.bankiReceiptRow_BankLogo);
        if (key.matches(getString(R.string.source))) {
            rowView.setId(R.id.receipt_source_id_sample);
        }
        accountSampleSource.setText(key);
        accountSourceWithStar.setText(value);
        bankLogo.setImageResource(logo);
        bankLogo.setVisibility(View.VISIBLE);
        extraDataLayout.addView(rowView);
    }

    // Adds a hidden row whose value has digits 7 to 12 masked, except for type 10 transactions
    public final void addMaskedCardRow(String key, String _value, int logo) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.receipt_row_key_value, extraDataLayout, false);
        TextView accountSampleSource = (TextView) rowView.findViewById(R.id.key_text_view);
        TextView accountSourceWithStar = (TextView) rowView.findViewById(R.id.value_text_view);
        ImageView bankLogo = (ImageView) rowView.findViewById(R.id.bankiReceiptRow_BankLogo);

        String value = _value;
        // Worked example: "1234561234567890" keeps "123456", turns the next six digits "123456"
        // into "******" and keeps "7890". Values of 7 to 12 characters have every digit after the
        // sixth masked.
        if (transaction.getTypeId() != 10) {
            if (_value.length() > 12) {
                String modifiedNumber = _value.substring(6, 12);
                value = _value.substring(0, 6) + modifiedNumber.replaceAll("\\d", "*") + _value.substring(12);
            } else {
                String modifiedNumber = _value.substring(6);
                value = _value.substring(0, 6) + modifiedNumber.replaceAll("\\d", "*");
            }
        }
        if (key.matches(getString(R.string.source))) {
            rowView.setId(R.id.receipt_source_id_with_star);
        }
        accountSampleSource.setText(key);
        accountSourceWithStar.setText(value);
        bankLogo.setImageResource(logo);
        bankLogo.setVisibility(View.VISIBLE);
        extraDataLayout.addView(rowView);
        // The row is added to the layout before it is hidden, so it exists when toggleSourceRows
        // looks it up by id.
        rowView.setVisibility(View.GONE);
    }

    /**
     * Puts a copy icon at the start of the value and makes the whole row clickable with the given
     * listener.
     */
    public final void addCopyableRow(String key, String _value, View.OnClickListener onClickListener) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.receipt_row_key_value, extraDataLayout, false);
        TextView accountSampleSource = (TextView) rowView.findViewById(R.id.key_text_view);
        TextView accountSourceWithStar = (TextView) rowView.findViewById(R.id.value_text_view);
        accountSourceWithStar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.copy_gray, 0, 0, 0);
        rowView.setOnClickListener(onClickListener);
        String value = _value;
        accountSampleSource.setText(key);
        accountSourceWithStar.setText(value);
        extraDataLayout.addView(rowView);
    }

    /**
     * Cards get card-number formatting. IBANs get the IR prefix when it is missing, so "123"
     * becomes "IR123" before formatting. Any other type is returned as given.
     */
    public final String formatAccountNumber(AccountType type, String accountNumber) {
        switch (type) {
            case CARD:
            case CARD_SHETAB:
                return AmountFormatter.formatCardNumber(accountNumber);
            case IBAN:
                if (!accountNumber.startsWith("IR")) {
                    accountNumber = "IR" + accountNumber;
                }
                return AmountFormatter.formatIban(accountNumber);
            default:
                return accountNumber;
        }
    }

    /**
     * Looks up the bank by the first six characters of the card number, which must therefore be at
     * least six characters long.
     */
    public final BankInfo getCardBankInfo(String cardNumber) {
        String cardPrefix = cardNumber.substring(0, 6);
        return BankRegistry.getInstance().getBankById(BankRegistry.getInstance().getBankCodeByName(cardPrefix));
    }

    /**
     * An UNKNOWN type is first resolved from the number itself. Cards use the bank found from the
     * card prefix, IBANs the bank from the IBAN bank code, and deposits the default bank. Empty
     * card or IBAN numbers and all other types keep unknown_logo.
     */
    public final int getAccountLogo(AccountType sourceType, String sourceNumber) {
        if (sourceType == AccountType.UNKNOWN) {
            sourceType = AccountType.getAccountType(sourceNumber);
        }
        int resId = R.drawable.unknown_logo;
        if (sourceType != AccountType.UNKNOWN) {
            switch (sourceType) {
                case CARD:
                case CARD_SHETAB:
                    if (!TextUtils.isEmpty(sourceNumber))
                        resId = getCardBankInfo(sourceNumber).getLogoResId();
                    break;
                case IBAN:
                    if (!TextUtils.isEmpty(sourceNumber))
                        resId = BankRegistry.getInstance().getBankByIban(MoneyFormatter.getIbanBankCode(sourceNumber)).getLogoResId();
                    break;
                case DEPOSIT:
                    resId = BankRegistry.getInstance().getLogoResId(BankRegistry.getInstance().getDefaultBankId());
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /**
     * Builds a bank title from the target type the same way getAccountLogo picks a logo, except
     * that UNKNOWN is not resolved and yields "". With a target name the result is "name - title",
     * for example "X - Y"; without one it is just the title, which may be empty.
     */
    public final String getTargetDisplayName(TransactionHistory transactionHistory) {
        String displayName = "";
        if (transactionHistory.getTargetType() != AccountType.UNKNOWN) {
            switch (transactionHistory.getTargetType()) {
                case CARD:
                case CARD_SHETAB:
                    if (!TextUtils.isEmpty(transactionHistory.getTarget()))
                        displayName = getCardBankInfo(transactionHistory.getTarget()).getTitle();
                    break;
                case IBAN:
                    if (!TextUtils.isEmpty(transactionHistory.getTarget()))
                        displayName = BankRegistry.getInstance().getBankTitleByIban(MoneyFormatter.getIbanBankCode(transactionHistory.getTarget()));
                    break;
                case DEPOSIT:
                    displayName = BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().getDefaultBankId());
                    break;
                default:
                    break;
            }
        }

        return !TextUtils.isEmpty(transactionHistory.getTargetName()) ? transactionHistory.getTargetName() + " - " + displayName : displayName;
    }

    public final void fillAmountAndDate(TransactionHistory transactionHistory) {
        long amount = transactionHistory.getAmount();
        TransactionStatus status = transactionHistory.getStatus();
        // PENDING is gray whatever the amount. Otherwise a positive amount is green, and zero or a
        // negative amount is red.
        amountTextView.setTextColor(TransactionStatus.PENDING.equals(status) ? getResources().getColor(R.color.gray_dark) : amount > 0 ?
                getResources().getColor(R.color.green_dark) : getResources().getColor(R.color.red));
        amountTextView.setText(AmountFormatter.format(amount, true));
        setDateText(DateUtils.formatDate(transactionHistory.getDate(), TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY, false));
    }

    public final void setDateText(String dateString) {
        dateTextView.setText(dateString);
    }

    /**
     * Sets the header text, background and icon for each status. DONE and the fallback tint the
     * icon green, CANCELED tints it white, and PENDING and GENERAL_ERROR set no filter. CANCELED
     * and unrecognised statuses also hide the ACH cancel view, while DONE leaves it to
     * updateCancelButton.
     */
    public final void applyStatusStyle(TransactionStatus status) {
        if (status == TransactionStatus.PENDING) {
            resultMessageText.setText(getString(R.string.waiting));
            topGreenResultLayout.setBackgroundColor(getResources().getColor(R.color.gray_dark));
            topGreenResultIcon.setImageResource(R.drawable.pending);
        } else if (status == TransactionStatus.GENERAL_ERROR) {
            resultMessageText.setText(getString(R.string.error_in_transaction));
            topGreenResultLayout.setBackgroundColor(getResources().getColor(R.color.red_light));
            topGreenResultIcon.setImageResource(R.drawable.error);
        } else if (status == TransactionStatus.DONE) {
            resultMessageText.setText(getString(R.string.transfer_done_successfully));
            topGreenResultLayout.setBackgroundColor(getResources().getColor(R.color.successful_receipt_bg_color));
            topGreenResultIcon.setImageResource(R.drawable.tick);
            topGreenResultIcon.setColorFilter(getResources().getColor(R.color.green_dark), PorterDuff.Mode.SRC_ATOP);
        } else if (status == TransactionStatus.CANCELED) {
            resultMessageText.setText(getString(R.string.canceled));
            topGreenResultLayout.setBackgroundColor(getResources().getColor(R.color.gray_dark));
            topGreenResultIcon.setImageResource(R.drawable.error);
            topGreenResultIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            cancelAchTransferView.setVisibility(View.GONE);
        } else {
            resultMessageText.setText("");
            topGreenResultLayout.setBackgroundColor(getResources().getColor(R.color.successful_receipt_bg_color));
            topGreenResultIcon.setImageResource(R.drawable.tick);
            topGreenResultIcon.setColorFilter(getResources().getColor(R.color.green_dark), PorterDuff.Mode.SRC_ATOP);
            cancelAchTransferView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status-dependent controls, then decides the add-person action, the loan case and
     * the add-bill button, in that order. Each later step can override an earlier one, because all
     * of them share addPersonView and addBillView through setActionVisibility.
     */
    public final void updateStatusViews(TransactionHistory transactionHistory) {
        // For a pending transaction, the track-request layout is shown unless is_asr24_services is
        // set, and the history layout is added for a non-empty deposit or card source. The editing
        // and charge-pin controls are hidden.
        if (transactionHistory.getStatus() == TransactionStatus.PENDING) {
            if (!getAppResources().getBoolean(R.bool.is_asr24_services)) {
                trackRequestLayout.setVisibility(View.VISIBLE);
                if (transactionHistory.getSourceNum() != null && !TextUtils.isEmpty(transactionHistory.getSourceNum())
                        && isDepositOrCard(transactionHistory)) {
                    historyLayout.setVisibility(View.VISIBLE);
                }
            }
            personalAccountingLayout.setVisibility(View.GONE);
            usePinLayout.setVisibility(View.GONE);
            shareTopReceiptButton.setVisibility(View.INVISIBLE);
            useChargePinLayout.setVisibility(View.GONE);
            addDescriptionLayout.setVisibility(View.GONE);
            noteEditHolder.setVisibility(View.GONE);
        } else if (transactionHistory.getStatus() == TransactionStatus.GENERAL_ERROR) {
            personalAccountingLayout.setVisibility(View.GONE);
            shareTopReceiptButton.setVisibility(View.INVISIBLE);
            useChargePinLayout.setVisibility(View.GONE);
        } else {
            // Any status other than PENDING and GENERAL_ERROR shows the share and
            // personal-accounting controls. The add-description row returns only when the note
            // editor is closed.
            trackRequestLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            personalAccountingLayout.setVisibility(View.VISIBLE);
            shareReceiptButton.setVisibility(View.VISIBLE);
            if (noteEditHolder.getVisibility() != View.VISIBLE)
                addDescriptionLayout.setVisibility(View.VISIBLE);
            // Charge-pin receipts (type 8) show the USSD block with the operator's amazing title.
            // The amazing button is hidden for one specific operator value.
            if (getTypeId(transactionHistory) == 8) {
                setActionVisibility(false);
                useChargePinLayout.setVisibility(View.VISIBLE);
                useChargePinAmazingButton.setText(ChargeUtil.getAmazingChargeTitle(context, transactionHistory.getOperator()));
                if (transactionHistory.getOperator().equals("talia")) {
                    useChargePinAmazingButton.setVisibility(View.GONE);
                }
            } else {
                setActionVisibility(true);
            }
        }
        // Whether the add-person action is offered
        if (transactionHistory.getTypeId() != 5 && transactionHistory.getTypeId() != 1
                || !transactionHistory.isNewPeople() || TextUtils.isEmpty(transactionHistory.getTarget())
                || TextUtils.isEmpty(transactionHistory.getSourceNum())) {
            // For types 5, 1 and 10, both branches run the same checks: the action is hidden when
            // the target already matches a stored person, and shown again when the source number
            // matches none. Example: a known target with an unknown source ends visible. Other
            // types stay hidden in this branch and visible in the else branch.
            setActionVisibility(false);
            if (transactionHistory.getTypeId() == 5 || transactionHistory.getTypeId() == 1 || transactionHistory.getTypeId() == 10) {
                if (!TextUtils.isEmpty(transactionHistory.getTarget()) && TransactionRepository.getInstance().findPeopleByNumberPart(transactionHistory.getTarget()) != null)
                    setActionVisibility(false);
                else
                    setActionVisibility(true);
                if (!TextUtils.isEmpty(transactionHistory.getSourceNum()) && TransactionRepository.getInstance().findPeopleByNumberPart(transactionHistory.getSourceNum()) == null)
                    setActionVisibility(true);
            }
        } else {
            setActionVisibility(true);
            if (transactionHistory.getTypeId() == 5 || transactionHistory.getTypeId() == 1 || transactionHistory.getTypeId() == 10) {
                if (!TextUtils.isEmpty(transactionHistory.getTarget()) && TransactionRepository.getInstance().findPeopleByNumberPart(transactionHistory.getTarget()) != null)
                    setActionVisibility(false);
                else
                    setActionVisibility(true);
                if (!TextUtils.isEmpty(transactionHistory.getSourceNum()) && TransactionRepository.getInstance().findPeopleByNumberPart(transactionHistory.getSourceNum()) == null)
                    setActionVisibility(true);
            }
        }
        // A loan payment hides the action when its loan number matches a stored loan or when the
        // transaction is marked isSelfPeople.
        if (transactionHistory.getTypeId() == 5) {
            Loan loan = TransactionRepository.getInstance().findLoanByNumber(transactionHistory.getLoanNumber());
            if ((loan != null && loan.getLoanNumber().matches(transactionHistory.getLoanNumber())) || transactionHistory.isSelfPeople()) {
                setActionVisibility(false);
            }
        }
        // Whether the save-bill action is offered
        if (transactionHistory.getTypeId() == 3 && !TextUtils.isEmpty(transactionHistory.getBillId()) && !BillRepository.getInstance().contains(transactionHistory.getBillId())) {
            // A bill payment whose bill is not saved yet hides the person action and shows the
            // add-bill button.
            setActionVisibility(false);
            addBillView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(transactionHistory.getBillId()) && !BillRepository.getInstance().contains(transactionHistory.getBillId())) {
            String inquiryType = BillUtils.getInquiryTypeName(transactionHistory.getBillId());
            if (inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name()) || inquiryType.equals(InquiryType.GAS.name())) {
                // For TCI, MCI and GAS, the button is hidden when there is no stored inquiry
                // number, then shown again when the subtitle's first line is all digits. A null
                // subtitle throws inside the try, and the exception is only printed.
                if (TextUtils.isEmpty(transactionHistory.getBillInquiryNumber())) {
                    addBillView.setVisibility(View.GONE);
                }
                try {
                    if (transactionHistory.getSubTitle().split("\n")[0].length() > 0
                            && transactionHistory.getSubTitle().split("\n")[0].matches("\\d+")) {
                        addBillView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // TAX bills never offer saving, matching the early return in showSaveBillDialog.
            if (inquiryType.equals(InquiryType.TAX.name())) {
                addBillView.setVisibility(View.GONE);
            }
        } else {
            // A missing bill id, or one already saved, hides the add-bill button.
            addBillView.setVisibility(View.GONE);
        }
    }

    /**
     * true shows only the add-person view. Both cases make addBillView INVISIBLE, so any call here
     * undoes an earlier VISIBLE on the add-bill button.
     */
    public final void setActionVisibility(boolean isVisible) {
        if (isVisible) {
            addPersonView.setVisibility(View.VISIBLE);
            addBillView.setVisibility(View.INVISIBLE);
        } else {
            addBillView.setVisibility(View.INVISIBLE);
            addPersonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new adapter replaces the old one on each call. requireNonNull throws when the fragment has
     * no context.
     */
    public final void setTagSuggestions(ArrayList<TagChip> items) {
        Context context = this.context;
        Objects.requireNonNull(context);
        tagsAdapter = new TagSuggestionAdapter(context);
        tagsAdapter.setItems(items);
        tagsAutoCompleteEditText.setAdapter(tagsAdapter);
    }

    /**
     * Clears the typed text, then adds a chip that uses the text for both constructor arguments.
     */
    public final void addTagFromText(String text) {
        tagsAutoCompleteEditText.getText().clear();
        tagsChipsInput.addChip(new TagChip(text, text));
    }

    // Shows either the masked or the plain source row, hiding the balance row with the masked one
    public final void toggleSourceRows(boolean showMasked) {
        // Looks up the rows by the ids assigned in addKeyValueRow, addKeyValueRowWithLogo and
        // addMaskedCardRow. If either source row is missing, nothing changes.
        View sampleRow = findView(R.id.receipt_source_id_sample);
        View maskedRow = findView(R.id.receipt_source_id_with_star);
        View balanceRow = findView(R.id.receipt_balance_row_id);
        if (maskedRow != null && sampleRow != null) {
            if (showMasked) {
                sampleRow.setVisibility(View.GONE);
                maskedRow.setVisibility(View.VISIBLE);
                // The balance row is touched only when show_balance_in_receipt is on, which is
                // exactly when addDetailRows adds it.
                if (getResources().getBoolean(R.bool.show_balance_in_receipt)) {
                    balanceRow.setVisibility(View.GONE);
                }
            } else {
                if (getResources().getBoolean(R.bool.show_balance_in_receipt)) {
                    balanceRow.setVisibility(View.VISIBLE);
                }
                sampleRow.setVisibility(View.VISIBLE);
                maskedRow.setVisibility(View.GONE);
            }
        }
    }

    public final int getTypeId(TransactionHistory transactionHistory) {
        return transactionHistory.getTypeId();
    }

    /**
     * isWarning chooses WARNING over INFO. setCallback passes its hideHeader flag here.
     */
    public final void showSnack(String message, boolean isWarning) {
        SnackbarHelper.showSnackbar(context, snackbarParent, 0, isWarning ? SnackType.WARNING : SnackType.INFO, message);
    }

    /**
     * Splits the text on commas. The first part is the message, and the second part, when present,
     * is parsed as an integer code. Only 167 and 202 pass through; any other code, or a missing
     * one, becomes -1. Example: "Failed,202" gives code 202 and message "Failed", while "Failed"
     * alone gives -1.
     */
    public final void showErrorFragment(String error) {
        Fragment fragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        String[] parts = error.split(",");
        if (parts.length >= 2) {
            int errorCode = Integer.parseInt(parts[1]);
            if (errorCode == 167) {
                bundle.putInt("error_code", 167);
            } else if (errorCode == 202) {
                bundle.putInt("error_code", 202);
            } else {
                bundle.putInt("error_code", -1);
            }
        } else {
            bundle.putInt("error_code", -1);
        }
        bundle.putString("error_msg", parts[0]);
        fragment.setArguments(bundle);
        getHostActivity().showFragment(fragment);
    }

    public final void showErrorDialog(String code, String title) {
        openFragment(WebViewFragment.newInstance(code, title));
    }

    /**
     * Skipped when the fragment is detached. Otherwise it starts a viewer for the URL, sets the
     * given result code with an empty intent and finishes the activity.
     */
    public final void openUrlAndFinish(String url, int resultCode) {
        if (getBaseActivity() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            getBaseActivity().setResult(resultCode, new Intent());
            getBaseActivity().finish();
        }
    }

    /**
     * Only the terminal, POS and payment renderers call this, so other receipt types have no
     * terminal click handling.
     */
    public final void bindTerminalClicks() {
        terminalView.setOnClickListener(this::onTerminalEditClick);
        saveTerminalTick.setOnClickListener(this::onTerminalSaveClick);
    }

    private void onBackButtonClick(View view) {
        baseActivity.onBackPressed();
    }

    /**
     * onContactCreated pushes the person between start and stop of the progress, then dismisses
     * the dialog. Both callbacks dismiss only if a dialog was created.
     */
    private void onAddPersonClick(View view) {
        showContactPicker(new ContactPickListener() {
            @Override
            public void onContactSelected(long contactId) {
                contactIdSubject.onNext(contactId);
                if (serviceDialog != null) {
                    serviceDialog.dismiss();
                }
            }

            @Override
            public void onContactCreated(@NonNull People people) {
                ReceiptFragment.this.logEvent(EventLoggingLevel.HIGH, new CustomEventData("on_new_contact_chosen", "receipt", null));
                ReceiptFragment.this.startProgress();
                personSubject.onNext(people);
                ReceiptFragment.this.stopProgress();
                if (serviceDialog != null) {
                    serviceDialog.dismiss();
                }
            }
        });
    }

    /**
     * Picks the name to prefill: the target name when it is set and matches no stored person,
     * otherwise the source name when the source number matches none, otherwise the loan owner. The
     * chosen field is normalized and written back onto the transaction, and only the part before
     * the first hyphen is kept, so "X-Y" gives "X".
     */
    public final void showSaveContactDialog(ContactPickListener personListener) {
        serviceDialog = new AddContactDialog(context);
        String name;
        if (!TextUtils.isEmpty(this.transaction.getTargetName())
                && TransactionRepository.getInstance().findPeopleByNumberPart(this.transaction.getTargetName()) == null) {
            TransactionHistory transaction = this.transaction;
            transaction.setTargetName(FormatUtils.normalizeName(transaction.getTargetName()));
            name = this.transaction.getTargetName().split("-")[0].trim();
        } else if (!TextUtils.isEmpty(this.transaction.getSourceNum())
                && TransactionRepository.getInstance().findPeopleByNumberPart(this.transaction.getSourceNum()) == null) {
            TransactionHistory transaction = this.transaction;
            transaction.setSourceName(FormatUtils.normalizeName(transaction.getSourceName()));
            name = this.transaction.getSourceName().split("-")[0].trim();
        } else {
            TransactionHistory transaction = this.transaction;
            transaction.setLoanOwner(FormatUtils.normalizeName(transaction.getLoanOwner()));
            name = null;
        }
        // An empty name from either of the first two branches also falls back to the loan owner.
        serviceDialog.setName(TextUtils.isEmpty(name) ? this.transaction.getLoanOwner() : name);
        serviceDialog.setListener(personListener);
        serviceDialog.show(baseActivity.getSupportFragmentManager(), serviceDialog.getTag());
    }

    private void onAddBillClick(View v) {
        showSaveBillDialog();
    }

    @Override
    public void onCardInformationNotComplete(int requestId, long sessionId) {
    }

    @Override
    public void onRegisterNotComplete(int requestId, long sessionId) {
        SnackbarHelper.showDepositPromptFor(this);
    }

    /**
     * Flushes the note and terminal editors if they are still open, so the typed text is pushed
     * before onPauseSubject fires. The tag editor is not flushed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (noteEditHolder.getVisibility() == View.VISIBLE) {
            String text = noteEditText.getText().toString().trim();
            noteTextSubject.onNext(text);
        }
        if (terminalHolderLayout.getVisibility() == View.VISIBLE) {
            String terminal = terminalEditText.getText().toString().trim();
            terminalTextSubject.onNext(terminal);
        }
        onPauseSubject.onNext(true);
    }

    /**
     * Disposes the countdown before calling super. When no redirect started a countdown, the field
     * is null and this step is skipped.
     */
    @Override
    public void onDestroy() {
        if (returnCountdownDisposable != null) {
            returnCountdownDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The observe methods give the presenter the subjects themselves as Observables, so a
     * subscriber first gets the latest value and then every later push.
     */
    @NotNull
    @Override
    public Observable<Long> observeContactId() {
        return contactIdSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeAddPerson() {
        return addPersonSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeProgress() {
        return progressSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeBackNavigation() {
        return backNavigationSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeNoteText() {
        return noteTextSubject;
    }

    @NotNull
    @Override
    public Observable<People> observePerson() {
        return personSubject;
    }

    @NotNull
    @Override
    public Observable<Pair<BaseRequest.Builder, TransactionHistory>> observeShare() {
        return shareSubject;
    }

    @NotNull
    @Override
    public Observable<Category> observeCategory() {
        return categorySubject;
    }

    @NotNull
    @Override
    public Observable<TransactionHistory> observeRefresh() {
        return refreshSubject;
    }

    @NotNull
    @Override
    public Observable<Pair<Boolean, TagChip>> observeTagChange() {
        return tagChangeSubject;
    }

    @NotNull
    @Override
    public Observable<Integer> observePaymentStatus() {
        return paymentStatusSubject;
    }

    @NotNull
    @Override
    public Observable<Integer> observeCategoryPosition() {
        return categoryPositionSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeLoading() {
        return loadingSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeBackPressed() {
        return backPressedSubject;
    }

    @NotNull
    @Override
    public Observable<CancelAchTransferRequest> observeCancelRequest() {
        return cancelRequestSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observePause() {
        return onPauseSubject;
    }

    @NotNull
    @Override
    public Observable<Pair<String, String>> observeBillIdPair() {
        return billIdPairSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeNote() {
        return noteSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observePermission() {
        return permissionSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeOnBack() {
        return onBackSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeTerminalText() {
        return terminalTextSubject;
    }

    @NotNull
    @Override
    public Observable<Boolean> observeTerminalEdit() {
        return terminalEditSubject;
    }

    @NotNull
    @Override
    public Observable<String> observeTagsText() {
        return tagsTextSubject;
    }

    @NotNull
    @Override
    public Observable<TransactionHistory> observeTransaction() {
        return transactionSubject;
    }
}
