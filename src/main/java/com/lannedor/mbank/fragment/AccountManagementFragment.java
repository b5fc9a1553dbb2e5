/*
 * Shows the user's cards and deposits in an account widget and drives a scrolling action bar whose
 * buttons act on whichever item the widget reports as selected. Selection callbacks set
 * selectedCard and isDepositMode, which updateButtonVisibility and the button handlers all read.
 * Actions that need credentials ask AuthenticationManager and resume in onAuthenticationComplete,
 * which checks connectivity and then calls the matching network method. Card management screens
 * report back through setPendingPan, and the next onResume reloads the widget with that pan. The
 * share dialog built in onViewCreated receives copyListener as it is at that moment, so
 * setupListeners must already have assigned it.
 */
package com.lannedor.mbank.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.enums.CardManageMode;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.payment.AccountViewWidget;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.AccountListRequest;
import com.lannedor.mbank.network.request.ChangePinRequest;
import com.lannedor.mbank.network.request.OTPRequest;
import com.lannedor.mbank.network.request.SuspendCardRequest;
import com.lannedor.mbank.network.response.AccountListResponse;
import com.lannedor.mbank.network.response.ChangePinResponse;
import com.lannedor.mbank.network.response.SuspendCardResponse;
import com.lannedor.mbank.view.ActionView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.ApiService;
import unnamed.ChangePinDialog;
import unnamed.ActionListDialog;
import unnamed.CardOptionsDialog;
import com.lannedor.mbank.view.dialogs.DepositShareDialog;
import unnamed.RefreshCompleteListener;
import unnamed.AccountActionListener;
import com.lannedor.mbank.interfaces.DepositShareListener;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.ColorResolver;
import unnamed.TransactionRepository;
import unnamed.AccountManager;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.AccountCacheManager;
import unnamed.SettingManager;
import unnamed.ListFragmentListener;
import unnamed.CardCompleteListener;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;

/**
 * Page that lists the user's cards and deposits, with a horizontally scrolling action bar that
 * acts on the selected item. Actions that need authentication go through AuthenticationManager with a
 * request id, and onAuthenticated routes them: 1001 fetches accounts, 1002 opens the change-pin
 * dialog and 1003 suspends the card.
 */
public class AccountManagementFragment extends AppPageFragment implements ListFragmentListener, AuthenticationListener {

    private String TAG = "AccountManagementFragment";

    // ========== ACCOUNT VIEW ==========
    private AccountViewWidget accountView;

    // ========== CARD DETAIL SECTION ==========
    private CardView cardContainer;
    private ActionView shareButton;
    private ActionView transferButton;
    private ActionView actionDialogButton;
    private ActionView editButton;
    private ActionView blockButton;
    private ActionView toggleModeButton;
    private ActionView transactionsButton;
    private ActionView searchButton;
    private ActionView copyButton;

    // ========== ACTION BAR SCROLL ==========
    private ImageView scrollRightImage;
    private ImageView scrollLeftImage;
    private HorizontalScrollView scrollView;

    // ========== STATE ==========
    private boolean isDepositMode = false;
    private boolean canAddCard = false;
    /**
     * Set only by updateSelectedCard. Only suspendCard and updateButtonVisibility check it for
     * null; the other button handlers expect a selection to exist.
     */
    private AccountCard selectedCard = null;
    /**
     * Makes the first updateLeftArrow call disable the left arrow without measuring anything,
     * because the bar starts at its left end. That call clears the flag.
     */
    private boolean isFirstLayout = true;
    /**
     * Built once in onViewCreated and reused for every deposit detail shown by copyCardInfo.
     */
    private DepositShareDialog cardDetailDialog;
    /**
     * Set by setPendingPan when card management completes, and read once by onResume. onResume
     * resets pendingRefresh but leaves pendingPan as it is, so later resumes pass the same pan
     * with pendingRefresh false.
     */
    public boolean pendingRefresh = false;
    public String pendingPan = null;

    // ========== LISTENERS ==========
    private DepositShareListener copyListener;
    private RefreshCompleteListener refreshListener;
    /**
     * Assigned in setupListeners to setPendingPan and handed to every CardManagementFragment this
     * page opens.
     */
    private CardCompleteListener cardManageCallback;
    /**
     * One listener shared by the action list, change-pin and card-options dialogs. Its handlers
     * all act on the current selectedCard.
     */
    private AccountActionListener accountActionListener;

    // ========== LIFECYCLE ==========
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_management, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        suppressResumeActions();

        // The dialog keeps the listener reference passed here, so copyListener must be non-null
        // before this runs for the copy buttons to work.
        cardDetailDialog = new DepositShareDialog(
                getContext(), R.layout.dialog_deposit_details, true, copyListener);

        // Sets the arrow states before any scroll event has arrived. The left arrow starts
        // disabled through isFirstLayout, and the right arrow depends on whether searchButton is
        // already on screen.
        updateLeftArrow();
        updateRightArrow();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the widget on every resume. pendingRefresh is true only on the first resume
        // after card management reported a pan, and it is cleared so the next resume loads
        // normally.
        showAccountView(pendingRefresh, pendingPan);
        pendingRefresh = false;
    }

    /*
    * open card management in add mode
    * */
    private void openAddCard() {
        // Opens card management in ADD mode with pan "0". Whatever pan that screen reports through
        // cardManageCallback reaches setPendingPan and is shown on the next resume.
        openCardManagement(
                cardManageCallback,
                "0",
                CardManageMode.ADD,
                canAddCard);
    }

    /**
     * The worker thread only posts updateAccountView back to the UI thread. showAccounts therefore
     * runs on a later pass of the main loop, after the listener below has already been registered
     * in this call.
     */
    public void showAccountView(boolean isPendingTx, String pan) {

        new Thread() {
            private void updateAccountView(boolean isPendingTx, String pan) {
                accountView.showAccounts(
                        activity,
                        false,
                        true,
                        false == getActivityResources().getBoolean(R.bool.isTablet),
                        R.layout.item_add_account,
                        true,
                        isPendingTx,
                        pan,
                        null);
            }

            @Override
            public void run() {
                activity.runOnUiThread(() -> updateAccountView(isPendingTx, pan));
            }
        }.start();

        // Registers this fragment as the list listener, openAddCard as the action for the add
        // item, and a scroll listener that forwards each selection to updateSelectedCard.
        accountView.setAccountViewListener(this, this::openAddCard, new AccountViewWidget.AccountScrollListener() {
            /**
             * update selected card info
             */
            @Override
            public void onAccountSelected(boolean isAddingItem,
                                          AccountCard selectedCard,
                                          int currentPosition,
                                          boolean isDepositMode,
                                          KalaCard kalaCard) {
                Log.d(TAG, " currentPosition : " + currentPosition);
                updateSelectedCard(isAddingItem, selectedCard, isDepositMode);


            }
        });
    }

    // ========== CARD SELECTION ==========
    @Override
    public void onCardStateChanged(int position, boolean fromLeft) {
        // A change that comes from the left is treated as deposit mode. The buttons are updated
        // first, and then the widget is told to switch to the same mode.
        boolean isSelectedCardDeposit = fromLeft;
        this.isDepositMode = isSelectedCardDeposit;
        updateButtonVisibility();
        accountView.selectDepositMode(isSelectedCardDeposit);
    }

    /**
     * Applies the card selected in the account view; hides the action card while the add item is shown.
     */
    public void updateSelectedCard(boolean isAddingItem,
                                   AccountCard selectedCard,
                                   boolean isDepositMode) {
        this.isDepositMode = isDepositMode;
        this.selectedCard = selectedCard;

        // INVISIBLE keeps the container's layout space while the add item is shown. The buttons
        // are not updated in that case because there is no card to act on.
        if (isAddingItem) {
            cardContainer.setVisibility(View.INVISIBLE);
        } else {
            cardContainer.setVisibility(View.VISIBLE);
            updateButtonVisibility();
        }
    }

    // ========== ARROW SCROLL ==========
    private void onScrollChanged() {
        updateLeftArrow();
        updateRightArrow();
    }

    /**
     * getLocalVisibleRect returns true when any part of searchButton is on screen. The bar is then
     * treated as being at its right end and the right arrow is disabled; otherwise the arrow is
     * enabled.
     */
    private void updateRightArrow() {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (searchButton.getLocalVisibleRect(scrollBounds)) {
            setArrowEnabled(scrollRightImage, false);
            scrollRightImage.setImageResource(R.drawable.right_arrow_disabled);
        } else {
            setArrowEnabled(scrollRightImage, true);
            scrollRightImage.setImageResource(R.drawable.right_arrow);
        }
    }

    /**
     * Works like updateRightArrow, using toggleModeButton as the marker for the left end. The
     * first call skips the check through isFirstLayout.
     */
    private void updateLeftArrow() {
        if (isFirstLayout) {
            setArrowEnabled(scrollLeftImage, false);
            scrollLeftImage.setImageResource(R.drawable.left_arrow_disabled);
            isFirstLayout = false;
        } else {
            Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);
            if (toggleModeButton.getLocalVisibleRect(scrollBounds)) {
                setArrowEnabled(scrollLeftImage, false);
                scrollLeftImage.setImageResource(R.drawable.left_arrow_disabled);
            } else {
                setArrowEnabled(scrollLeftImage, true);
                scrollLeftImage.setImageResource(R.drawable.left_arrow);
            }
        }
    }

    /**
     * Clears clickable together with enabled so a disabled arrow ignores taps as well as looking
     * disabled.
     */
    private void setArrowEnabled(ImageView arrow, boolean enabled) {
        arrow.setEnabled(enabled);
        arrow.setClickable(enabled);
    }

    // ========== VIEWS ==========

    @Override
    protected void bindViews() {
        scrollView = (HorizontalScrollView) findViewById(R.id.action_bar_scroll);
        cardContainer = (CardView) findViewById(R.id.card_container);
        shareButton = (ActionView) findViewById(R.id.btn_share);
        transferButton = (ActionView) findViewById(R.id.btn_wage);
        actionDialogButton = (ActionView) findViewById(R.id.btn_more);
        editButton = (ActionView) findViewById(R.id.btn_edit);
        blockButton = (ActionView) findViewById(R.id.btn_block);
        toggleModeButton = (ActionView) findViewById(R.id.btn_toggle_mode);
        transactionsButton = (ActionView) findViewById(R.id.btn_transaction);
        searchButton = (ActionView) findViewById(R.id.btn_search);
        copyButton = (ActionView) findViewById(R.id.btn_info);
        scrollRightImage = (ImageView) findViewById(R.id.scroll_right_img);
        scrollLeftImage = (ImageView) findViewById(R.id.scroll_left_img);
        accountView = (AccountViewWidget) findViewById(R.id.item);
    }

    /**
     * Configures the new fragment with the callback, pan, mode and flag before pushing it, so
     * those values are set when its view is created.
     */
    public void openCardManagement(CardCompleteListener callback,
                                   String pan,
                                   CardManageMode mode,
                                   boolean canAddShetab) {

        CardManagementFragment fragment = new CardManagementFragment();
        fragment.configure(
                callback,
                pan,
                mode,
                canAddShetab
        );

        pushFragment(fragment);
    }

    // ========== LISTENERS ==========

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Card management results only record a pending pan here; the widget reload happens in
        // onResume.
        cardManageCallback = this::setPendingPan;

        // The observer belongs to the whole view tree and fires on any scroll in it, not only on
        // this bar. Each event recomputes both arrows.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::onScrollChanged);

        shareButton.setOnClickListener(view -> shareCard(view));
        transferButton.setOnClickListener(view -> requestCardAction(view));
        actionDialogButton.setOnClickListener(view -> showActionDialog(view));
        editButton.setOnClickListener(view -> openEditCard(view));
        blockButton.setOnClickListener(view -> blockCard(view));
        toggleModeButton.setOnClickListener(view -> toggleMode(view));
        transactionsButton.setOnClickListener(view -> openTransactions(view));
        searchButton.setOnClickListener(view -> searchDeposit(view));
        copyButton.setOnClickListener(view -> copyCardInfo(view));

        // Used by the deposit dialog. A deposit copy puts the text on the clipboard as is, and an
        // IBAN copy prefixes "IR", so deposit number 123 becomes IR123.
        copyListener = new DepositShareListener() {
            @Override
            public void onDepositNumberCopied(String info) {
                ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("deposit info", info));
                SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_SHORT, SnackType.INFO,
                        getString(R.string.copy_info_snack));
            }

            @Override
            public void onIbanCopied(String depositNumber) {
                ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("iban info", "IR" + depositNumber));
                SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_SHORT, SnackType.INFO,
                        getString(R.string.copy_iban_snack));
            }
        };

        accountActionListener = new AccountActionListener() {
            @Override
            public void onChangePin(BaseRequest.Builder credential,
                                    String oldPin,
                                    String newPin) {
                // The credential comes from the change-pin dialog, which received it from
                // onAuthenticationComplete for request 1002.
                changePin(credential, oldPin, newPin);
            }

            @Override
            public void onRemoveCard(boolean removeShetab) {
                // No removal is attempted when there are no cards. With removeShetab true, the
                // last remaining card is kept, and while allowDepositOptions is false only manual
                // cards can be removed. For example, one card with removeShetab true gives the
                // minimum-items error, while one card with removeShetab false is removed.
                if (AccountManager.getInstance().getCardCount() == 0) return;
                if (removeShetab && AccountManager.getInstance().getCardCount() == 1) {
                    SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                            getString(R.string.error_minimum_items));
                    return;
                }
                if (removeShetab && !getActivityResources().getBoolean(R.bool.allowDepositOptions)
                        && !selectedCard.isManual()) {
                    SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                            getString(R.string.error_invalid_delete_network));
                    return;
                }
                // Removes the card, refreshes the manager's list and then redraws the widget with
                // no pending pan.
                AccountManager.getInstance().removeCard(selectedCard);
                AccountManager.getInstance().refreshCards(false, false, false);
                accountView.showAccounts(activity, false, true,
                        false == getActivityResources().getBoolean(R.bool.isTablet),
                        R.layout.item_add_account, true, false, null, null);
                // Deletes the saved entry keyed by the deposit number, or by the pan when the
                // deposit number is empty. Any exception is ignored, so the card removal above
                // still stands.
                try {
                    TransactionRepository.getInstance().deletePeopleEntityByNumber(!TextUtils.isEmpty(selectedCard.getDepositNumber())
                            ? selectedCard.getDepositNumber() : selectedCard.getPan());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onColorSelected(int color) {
                // Turns the chosen color into a color value with ColorResolver, saves the card
                // through AccountManager and redraws the widget.
                selectedCard.setAccountColor(ColorResolver.getColor(getContext(), color));
                AccountManager.getInstance().updateCard(selectedCard);
                accountView.refresh();
            }
        };

        scrollRightImage.setOnClickListener(view -> scrollRight(view));
        scrollLeftImage.setOnClickListener(view -> scrollLeft(view));
    }

    // ========== BUTTON ACTIONS ==========

    private void setPendingPan(String pan) {
        pendingRefresh = true;
        pendingPan = pan;
    }

    private void shareCard(View view) {
        // A deposit shares "depositNumber,IR shebaNumber" with flag false, and a card shares its
        // pan with flag true. The chooser title also changes with the mode.
        String value = "";
        if (isDepositMode) {
            value = selectedCard.getDepositNumber() + "," + "IR " + selectedCard.getShebaNumber();
        } else {
            value = selectedCard.getPan();
        }
        String fullCardInfo = isDepositMode ? AmountFormatter.buildShareText(selectedCard.getTitle(), value, false)
                : AmountFormatter.buildShareText(selectedCard.getTitle(), value, true);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, fullCardInfo);
        startActivity(Intent.createChooser(share, isDepositMode ? getResources().getString(R.string.share_deposit_message) : getResources().getString(R.string.share_card_message)));
    }

    /**
     * Request 1002 comes back through onAuthenticationComplete and opens the change-pin dialog.
     * The last argument is false here and true in blockCard.
     */
    private void requestCardAction(View view) {
        AuthenticationManager.getInstance()
                .cardAuthentication(this, selectedCard,
                        1002,
                        null,
                        null,
                        0L,
                        false);
    }

    /**
     * The dialog reports its choices through accountActionListener, so removal and color changes
     * apply to selectedCard.
     */
    private void showActionDialog(View view) {
        new ActionListDialog(getActivity(),
                R.layout.dialog_action_list,
                true,
                accountActionListener).show();
    }

    /**
     * Does nothing while AccountManager reports editing as locked.
     */
    private void openEditCard(View view) {
        if (AccountManager.getInstance().isEditLocked()) return;
        openCardManagement(
                cardManageCallback,
                selectedCard.getPan(),
                CardManageMode.EDIT,
                canAddCard);
    }

    private void blockCard(View view) {
        // Blocking is refused while this pan has a pending transaction. Otherwise OTP auth with id
        // 1003 leads to suspendCard.
        if (TransactionRepository.getInstance().hasPendingTransaction(selectedCard.getPan())) {
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                    getString(R.string.error_block_pending_tx));
            return;
        }
        // Unlike the 1002 request, this one passes a dialog title and true as the last argument.
        AuthenticationManager.getInstance().cardAuthentication(
                this,
                selectedCard,
                1003,
                getString(R.string.dialog_block_card_title),
                null,
                0L,
                true);
    }

    /**
     * Only opens the options dialog with the opposite mode. isDepositMode itself is not changed
     * here.
     */
    private void toggleMode(View view) {
        showCardOptions(!isDepositMode);
    }

    private void openTransactions(View view) {
        // Deposit mode needs registration past WAIT_FOR_USERNAME, and card mode is refused while
        // the pan has a pending transaction. If both checks pass, page 1002 opens filtered to the
        // selected card's id. This is a page id, not the authentication request 1002.
        if (isDepositMode && SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.WAIT_FOR_USERNAME)) {
            SnackUtil.showUsernameRequired(getContext(), contentView);
            return;
        }
        if (!isDepositMode && TransactionRepository.getInstance().hasPendingTransaction(selectedCard.getPan())) {
            SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.error_pending_tx_in_list));
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("filter_mode", true);
        args.putLong("current_position_id", selectedCard.getId());
        presenterHolder.openPage(1002, args);
    }

    /**
     * Opens page 1001 with the deposit number in deposit mode, or the pan in card mode, as its
     * search query.
     */
    private void searchDeposit(View view) {
        Bundle args = new Bundle();
        args.putString(
                "extra_search_query",
                isDepositMode ? selectedCard.getDepositNumber() : selectedCard.getPan());
        presenterHolder.openPage(1001, args);
    }

    /**
     * A card copies its pan straight away. A deposit opens the details dialog, whose copy actions
     * go through copyListener.
     */
    private void copyCardInfo(View view) {
        if (!isDepositMode) {
            ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("card info", selectedCard.getPan()));
            SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_SHORT, SnackType.INFO, getString(R.string.copy_card_snack));
        } else {
            cardDetailDialog.setAccountCard(selectedCard);
            cardDetailDialog.show();
        }
    }

    /**
     * arrowScroll moves one step in the given direction. The scroll event it causes makes
     * onScrollChanged update both arrows.
     */
    private void scrollRight(View view) {
        scrollView.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
    }

    private void scrollLeft(View view) {
        scrollView.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
    }

    // ========== API / NETWORK ==========

    public void refresh() {
        // Ignored while the fragment is not attached. Otherwise it starts request 1001, which
        // leads to fetchAccounts.
        if(!this.isAdded()) return;
        AuthenticationManager.getInstance().generalAuthentication(this, 1001);
    }

    @Override
    public void onAuthenticationComplete(int requestId, BaseRequest.Builder credential, long id) {
        // Connectivity is checked once for every request id. When offline nothing runs, so
        // refreshListener is not notified. Unlisted ids are ignored.
        if (!NetworkUtils.checkConnection(getActivity(), contentView)) return;
        switch (requestId) {
            case 1001:
                fetchAccounts(credential);
                break;
            case 1002:
                showCardDialog(credential);
                break;
            case 1003:
                suspendCard(credential);
                break;
        }
    }

    @Override
    public void onRegisterNotComplete(int requestId, long id, AppPageFragment fragment) {
        SnackUtil.showAuthCanceled(this);
    }

    @Override
    public void onCardInformationNotComplete(int requestId, long id) {
        // Opens page 1010 in EDIT mode, passing the mode as an ordinal, for the selected card's
        // pan so its details can be filled in.
        Bundle args = new Bundle();
        args.putInt("CARD_MODE", CardManageMode.EDIT.ordinal());
        args.putString("pan_number", selectedCard.getPan());
        presenterHolder.openPage(1010, args);
    }

    // ========== HELPERS ==========

    private void updateButtonVisibility() {
        // Card mode shows transfer (hidden for shetab cards), edit, toggle, and block on phones.
        // Deposit mode hides transfer, edit and block, and shows toggle only when
        // allowDepositOptions is true. Transactions is hidden on tablets in both modes.
        transferButton.setVisibility(isDepositMode ? View.GONE : View.VISIBLE);
        if (selectedCard != null && !isDepositMode)
            transferButton.setVisibility(selectedCard.isShetabCard() ? View.GONE : View.VISIBLE);
        editButton.setVisibility(isDepositMode ? View.GONE : View.VISIBLE);
        blockButton.setVisibility(isDepositMode
                || getActivityResources().getBoolean(R.bool.isTablet) ? View.GONE : View.VISIBLE);
        transactionsButton.setVisibility(getActivityResources().getBoolean(R.bool.isTablet)
                ? View.GONE : View.VISIBLE);
        toggleModeButton.setVisibility(isDepositMode ? View.GONE : View.VISIBLE);
        if (isDepositMode)
            toggleModeButton.setVisibility(getActivityResources().getBoolean(R.bool.allowDepositOptions)
                    ? View.VISIBLE : View.GONE);
        // Asks the bottom bar to lay out again after the visibility changes, so the arrow checks
        // see the new widths.
        findViewById(R.id.bottom_action_layout).requestLayout();
    }

    /**
     * Works in three passes: collect local cards the server still lists, remove the non-manual
     * cards it no longer lists, then update or add each server deposit and save it. For example,
     * local A, B and manual M with server A and C: B is removed, M is kept, A is updated, C is
     * added, and the widget is redrawn.
     */
    private void syncAccounts(List<AccountListResponse.RelatedDeposit> serverDeposits) {
        ArrayList<AccountCard> currentCards = new ArrayList<>();
        ArrayList<AccountCard> deprecatedCards = new ArrayList<>();
        for (AccountListResponse.RelatedDeposit d : serverDeposits) {
            AccountCard card = AccountManager.getInstance().findByDepositNumber(d.getDepositNumber());
            // Server deposits with no local card are not counted here; the third pass adds them.
            if (card != null) currentCards.add(card);
        }
        for (AccountCard card : AccountManager.getInstance().getCards())
            if (!currentCards.contains(card) && !card.isManual()) deprecatedCards.add(card);
        for (AccountCard i : deprecatedCards) AccountManager.getInstance().removeCard(i);
        for (AccountListResponse.RelatedDeposit d : serverDeposits) {
            AccountCard card = AccountManager.getInstance().findByDepositNumber(d.getDepositNumber());
            if (card == null) {
                card = AccountManager.getInstance().addCard(new AccountCard(d));
                AccountCacheManager.getInstance().save(getContext(), card);
            } else {
                card.updateAccountCard(d);
                AccountCacheManager.getInstance().save(getContext(), card);
            }
        }
        accountView.showAccounts(activity, false, true,
                false == getActivityResources().getBoolean(R.bool.isTablet),
                R.layout.item_add_account, true, false, null, null);
    }

    // ========== API REQUESTS ==========

    private void fetchAccounts(BaseRequest.Builder credential) {
        startProgress();
        AccountListRequest request = new AccountListRequest.Builder(credential).build();
        ApiClient.getInstance().createService(ApiService.class)
                .getAccounts(request)
                .enqueue(new ApiCallback3<AccountListResponse>(getBaseActivity(), "get_accounts") {
                    @Override
                    public void onSuccess(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                        // The body is used without a null check.
                        AccountListResponse data = response.body();
                        syncAccounts(data.getRelatedDeposits());
                        // The refresh listener is notified after a successful sync, on auth
                        // failure and on error, but not on network failure or cancel.
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                    }

                    @Override
                    public void onAuthFailed(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                        // Clears the stored general password after the server rejects it.
                        AuthenticationManager.getInstance().removeGeneralPassword();
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call<AccountListResponse> call, Response<AccountListResponse> response, String message) {
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, message);
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                    }

                    @Override
                    public void onNetworkFailure(Call<AccountListResponse> call, Throwable t) {
                    }

                    @Override
                    public void onAuthRequired(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                        // Authenticates again with 1001, so a successful login repeats
                        // fetchAccounts.
                        AuthenticationManager.getInstance().generalAuthentication(AccountManagementFragment.this,
                                1001);
                    }

                    @Override
                    public void onUnexpectedResponse(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                    }

                    @Override
                    public void onCanceled(Call<AccountListResponse> call) {

                    }
                });
    }

    private void suspendCard(BaseRequest.Builder credential) {
        // The pan is captured in a final local so the callback clears the password of the
        // suspended card even if the selection changes while the request is in flight.
        if (this.selectedCard == null) return;
        startProgress();
        final String suspendedPan = this.selectedCard.getPan();
        SuspendCardRequest request = new SuspendCardRequest.Builder(credential)
                .pan(suspendedPan)
                .build();
        ApiClient.getInstance().createService(ApiService.class)
                .suspendCard(request)
                .enqueue(new ApiCallback3<SuspendCardResponse>(getBaseActivity(), "suspend_card") {
                    @Override
                    public void onSuccess(Call<SuspendCardResponse> call, Response<SuspendCardResponse> response) {
                        // Clears the stored card password for that pan after the block succeeds.
                        AuthenticationManager.getInstance().removeCardPassword(suspendedPan);
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO,
                                getString(R.string.success_block_card));
                    }

                    @Override
                    public void onAuthFailed(Call<SuspendCardResponse> call, Response<SuspendCardResponse> response) {
                        AuthenticationManager.getInstance().removeGeneralPassword();
                    }

                    @Override
                    public void onError(Call<SuspendCardResponse> call, Response<SuspendCardResponse> response, String message) {
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, message);
                    }

                    @Override
                    public void onAuthRequired(Call<SuspendCardResponse> call, Response<SuspendCardResponse> response) {
                        // Re-authenticates with id 1003, which re-enters suspendCard.
                        AuthenticationManager.getInstance().generalAuthentication(AccountManagementFragment.this, 1003);
                    }
                });
    }

    private void changePin(BaseRequest.Builder credential,
                            String oldPin,
                            String newPin) {
        // Checked again because this runs later, from the dialog, after onAuthenticationComplete
        // has already checked. The pan is captured in a final local as in suspendCard.
        if (!NetworkUtils.checkConnection(getActivity(), contentView)) return;
        startProgress();
        ChangePinRequest.Builder builder = new ChangePinRequest.Builder(credential);
        final String changedPan = this.selectedCard.getPan();
        builder.pan(changedPan)
                .newPin(newPin)
                .pin(oldPin);
        ChangePinRequest request = builder.build();
        ApiClient.getInstance().createService(ApiService.class)
                .changePin(request)
                .enqueue(new ApiCallback3<ChangePinResponse>(getBaseActivity(), "change_pin") {
                    @Override
                    public void onSuccess(Call<ChangePinResponse> call, Response<ChangePinResponse> response) {
                        AuthenticationManager.getInstance().removeCardPassword(changedPan);
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO,
                                getString(R.string.change_pin_success));
                    }

                    @Override
                    public void onAuthFailed(Call<ChangePinResponse> call, Response<ChangePinResponse> response) {
                        AuthenticationManager.getInstance().removeGeneralPassword();
                    }

                    @Override
                    public void onError(Call<ChangePinResponse> call, Response<ChangePinResponse> response, String message) {
                        SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, message);
                    }

                    @Override
                    public void onNetworkFailure(Call<ChangePinResponse> call, Throwable t) {
                    }

                    @Override
                    public void onAuthRequired(Call<ChangePinResponse> call, Response<ChangePinResponse> response) {
                        // Authenticates again with 1002, which reopens the change-pin dialog
                        // instead of resending the same pins.
                        AuthenticationManager.getInstance().generalAuthentication(AccountManagementFragment.this, 1002);
                    }

                    @Override
                    public void onUnexpectedResponse(Call<ChangePinResponse> call, Response<ChangePinResponse> response) {
                    }

                    @Override
                    public void onCanceled(Call<ChangePinResponse> call) {

                    }
                });
    }

    /**
     * The dialog holds the credential and passes it back through onChangePin together with the
     * pins entered.
     */
    private void showCardDialog(BaseRequest.Builder credential) {
        new ChangePinDialog(getActivity(),
                R.layout.dialog_change_pin,
                true,
                false,
                credential,
                accountActionListener).show();
    }

    private void showCardOptions(boolean isToDeposit) {
        new CardOptionsDialog(
                getActivity(),
                R.layout.dialog_card_options,
                true,
                accountActionListener,
                isToDeposit).show();
    }

    /**
     * Notified when an account fetch succeeds, fails authentication or returns an error.
     */
    public void setRefreshListener(RefreshCompleteListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public int getTitleResId() {
        // This page returns no title resource, title text or footer text.
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
