/*
 * Lets the user manage the card or deposit selected in an AccountViewWidget through a grid of
 * action tiles. Tile taps lead to clipboard copies, share intents, dialogs, resultBus posts or
 * authenticated network requests. The widget's scroll listener calls setCard, which stores
 * accountCard and depositMode and rebuilds the tiles; building the tiles also sets the issuance
 * view's visibility. Network actions take two steps: a request method asks AuthenticationManager
 * to authenticate with a request code, and onAuthenticationComplete maps that code to the method
 * that sends the request. onResume posts a delayed issuance login check that redraws the accounts
 * and tiles, and onDestroyView cancels that pending task.
 */
package unnamed

import com.orm.SugarRecord
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lannedor.mbank.component.EnterPasswordActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.KalaCard
import com.lannedor.mbank.enums.CardManageMode
import com.lannedor.mbank.enums.IssuanceCardReasonStatus
import com.lannedor.mbank.enums.IssuanceCardStatus
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.enums.TileItemType
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel
import com.lannedor.mbank.fragment.payment.AccountViewWidget
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.openDeposit.changeSecondPin.SetSecondPin
import com.lannedor.mbank.network.request.AccountListRequest
import com.lannedor.mbank.network.request.ChangePinRequest
import com.lannedor.mbank.network.request.GenerateCardPinRequest
import com.lannedor.mbank.network.request.OTPRequest
import com.lannedor.mbank.network.request.SuspendCardRequest
import com.lannedor.mbank.network.response.AccountListResponse
import com.lannedor.mbank.network.response.SuspendCardResponse
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.RtlGridLayoutManager
import com.lannedor.mbank.view.issuanceCardView.IssuanceCardView

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import kotlin.to

import retrofit2.Call
import retrofit2.Response

class CardManagementFragment : BaseFragment(), ListFragmentListener, AuthenticationCallback {

    /**
     * Built in onViewCreated. copyPanOrShowShareDialog dereferences it with !!, so a deposit-mode
     * COPY tap needs it to exist.
     */
    var shareDialog: ShareDialog? = null
    var ibanListener: IbanDepositCopyListener? = null
    var accountSelectionListener: AccountSelectionCallback? = null
    /**
     * The card shown on screen, set by setCard from the widget's scroll listener. buildActionTiles
     * returns no tiles while it is null, so the many !! uses in tile handlers run only after a
     * card has been selected.
     */
    var accountCard: AccountCard? = null
    /**
     * True when the deposit side of the card is shown. It decides whether deposit number or pan is
     * shared, copied or searched, and which tiles are built. setCard and onCardStateChanged set
     * it.
     */
    var depositMode = false
    /**
     * Only forwarded as editMode to openCardManageDialog; this class never changes it from false.
     */
    var editAllowed = false
    var accountListListener: AccountListListener? = null
    var cardActionListener: RequestCallbacks? = null
    /**
     * Set by accountSelectionListener. The next onResume passes it to setupAccountView in the
     * depositMode position and then clears it.
     */
    var refreshing: Boolean = false
    /**
     * Identifier reported by the card manage dialog. onResume hands it to setupAccountView as the
     * pan to preselect.
     */
    var selectedValue: String? = null
    lateinit var issuanceCardView: IssuanceCardView
    lateinit var issuanceListener: IssuanceCardView.Listener
    /**
     * Assigned in setupActionsView. replaceActionTiles needs it, so tiles cannot be refreshed
     * before initViews has run.
     */
    lateinit var adapter: ActionTileAdapter
    /**
     * Runs the delayed resume task. onDestroyView removes every pending callback so the task
     * cannot touch a destroyed view.
     */
    private val resumeHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_account_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
        // ibanListener is captured at construction, so the dialog keeps whatever listener object
        // exists at this moment.
        shareDialog = ShareDialog(contextFragment, R.layout.deposit_share_view, true, ibanListener)
    }

    /**
     * setupActionsView runs first so that adapter exists. If accountCard is still null, the grid
     * starts empty.
     */
    override fun initViews() {
        setupActionsView()
        val accountViewWidget = requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget)
        accountViewWidget.setShowAccountByDefault(false)
        // buildActionTiles touches issuanceCardView only when accountCard is set, so the empty
        // build above does not need it yet.
        issuanceCardView = findViewById(R.id.issuanceCardView) as IssuanceCardView
        issuanceCardView.setContext(contextFragment)
    }

    override fun onResume() {
        super.onResume()
        // Delay in milliseconds before the resume work starts.
        val executionDelay: Long = 150
        // Both login outcomes do the same redraw, so the account list and tiles refresh whether or
        // not the issuance login succeeds.
        resumeHandler.postDelayed({
            IssuanceCardManager.getInstance().ensureLoggedIn(baseActivity, object : IssuanceCardManager.IssuanceCallback {

                override fun onTokenReceived(token: String) {
                    // The login check may answer after the view is destroyed; setupAccountView
                    // calls requireView and would throw then.
                    if (view == null) return
                    setupAccountView(refreshing, selectedValue)
                    // Reset after one use so later resumes do not keep restoring the deposit side.
                    refreshing = false

                    refreshActionTiles()
                }

                override fun onNotLoggedIn() {
                    if (view == null) return
                    setupAccountView(refreshing, selectedValue)
                    refreshing = false
                    refreshActionTiles()

                }
            })
        }, executionDelay)
    }

    override fun initListeners() {
        super.initListeners()
        // Handed to the card manage dialog. A selection only records state here; the redraw
        // happens on the next onResume. For example, a report of "X" makes that resume call
        // setupAccountView(true, "X").
        accountSelectionListener = object : AccountSelectionCallback {
            override fun onAccountSelected(currentPage: String?) {
                refreshing = true
                selectedValue = currentPage

            }
        }

        // Used by the share dialog. An IBAN is copied with "IR" prepended, so "123" becomes
        // "IR123".
        ibanListener = object : IbanDepositCopyListener {
            override fun onIbanCopy(iban: String) {
                val clipboard = contextFragment.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("iban info", "IR" + iban)
                clipboard.setPrimaryClip(clip)
                SnackbarHelper.showSnackbar(contextFragment, mainView, -1, SnackType.INFO, getString(R.string.iban_copied))
            }

            override fun onDepositCopy(deposit: String) {
                val clipboard = contextFragment.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("deposit info", deposit)
                clipboard.setPrimaryClip(clip)
                SnackbarHelper.showSnackbar(contextFragment, mainView, -1, SnackType.INFO, getString(R.string.deposit_number_copied))
            }
        }
        // One listener shared by the set-pin, change-pin, color and delete dialogs; each method
        // below acts on the current accountCard.
        cardActionListener = object : RequestCallbacks {
            // page is a color resource id, or -1 for the default color. -1 is stored as-is, and
            // shareCardImage later swaps it for the bank's primary color.
            override fun onPageChanged(page: Int) {
                if (page != -1) {
                    accountCard!!.accountColor = ContextCompat.getColor(contextFragment, page)
                } else {
                    accountCard!!.accountColor = page
                }
                // Persists the color before refreshing the widget so the redrawn card reads the
                // new value.
                AccountManager.getInstance().updateCard(accountCard)
                requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget)!!.refresh()
            }

            override fun onRequestError(authenticatedBuilder: BaseRequest.Builder, oldPass: String, newPass: String) {
                // An error reply leads to a plain change-pin request with the same authenticated
                // builder.
                changePin(authenticatedBuilder, oldPass, newPass)
            }

            override fun onRequestSuccess(authenticatedBuilder: BaseRequest.Builder, oldPass: String, newPass: String) {
                // setSecondPin takes the new pin first, hence the swapped order.
                setSecondPin(newPass, oldPass)
            }

            // Despite its name this deletes the current card. It does nothing with no cards and
            // refuses to delete the last one. Otherwise the card is removed if delete_card is
            // false, show_delete_account is set, or the card is manual. Example: two cards,
            // delete_card true, show_delete_account false and a non-manual card leads to the
            // card_can_not_delete snackbar.
            override fun setLoading(delete_card: Boolean) {
                if (AccountManager.getInstance().count() == 0) {
                    return
                }

                if (delete_card && AccountManager.getInstance().count() == 1) {
                    SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.ERROR, getString(R.string.minimum_card_error))
                    return
                }
                val accountCardInUse = accountCard
                if (accountCardInUse != null) {
                    if (!delete_card || resources.getBoolean(R.bool.show_delete_account) || accountCardInUse.isManual()) {
                        AccountManager.getInstance().deleteCard(accountCardInUse)
                        // Reloads the account list and redraws the widget so the deleted card
                        // disappears from the carousel.
                        AccountManager.getInstance().refreshAccounts(false, false, false)
                        requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).showAccounts(baseActivity, false, true, !resources.getBoolean(R.bool.is_asr24_services), R.layout.fragment_debit_deposit_card_rv, true, false, null, null)

                        try {
                            // Deposit number wins when present, else the pan; for a card with
                            // depositNumber "" the pan is used. Failures in this cleanup are
                            // swallowed, so the card deletion still stands.
                            val number = if (!accountCardInUse.depositNumber.isNullOrEmpty()) accountCardInUse.depositNumber else accountCardInUse.pan
                            TransactionRepository.getInstance().deletePeopleEntityByNumber(number)

                        } catch (e: Exception) {
                        }
                    } else {
                        SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.ERROR, getString(R.string.card_can_not_delete))
                    }

                    return
                } else {
                    return
                }
            }
        }

        issuanceListener = object : IssuanceCardView.Listener {
            // A reissue always starts at the NOT_START status with the chosen reason.
            override fun onReissueRequested(reason: Int) {
                openIssuanceCard(reason, IssuanceCardStatus.NOT_START.value)
            }

            override fun onStatusAction(status: Int) {
                // Status actions carry reason 0 and keep the status the view reports.
                openIssuanceCard(0, status)
            }
        }
        // issuanceCardView is lateinit, so this listener setup has to run after initViews.
        issuanceCardView.setListener(issuanceListener)
    }


    /**
     * Only the boolean argument is used. The tiles are rebuilt before the widget switches mode, so
     * they match the new depositMode.
     */
    override fun onCardStateChanged(isDepositMode: Int, depositModeBoolean: Boolean) {
        depositMode = depositModeBoolean
        refreshActionTiles()
        requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).selectDepositMode(depositModeBoolean)
    }

    fun openEnterPassword() {
        val fragmentContext = contextFragment
        // contextFragment is checked for null before the password options are shown.
        if (fragmentContext != null) {
            EnterPasswordActivity.showForgotPasswordOptions(fragmentContext, mainView)
        }
    }

    private fun shareCard() {
        val cardInUse = accountCard ?: return

        // Deposit mode shares "depositNumber,IR sheba", for example "100,IR 200"; card mode shares
        // only the pan.
        val itemInfo = if (depositMode) {
            cardInUse.depositNumber + ",IR " + cardInUse.shebaNumber
        } else {
            cardInUse.pan
        }

        val text = MoneyFormatter.formatShareText(cardInUse.title, itemInfo, !depositMode)
        val receiptIntent = Intent(Intent.ACTION_SEND)
        receiptIntent.type = "text/plain"

        receiptIntent.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser title follows the same mode switch as the shared text.
        startActivity(Intent.createChooser(receiptIntent,
                if (depositMode) resources.getString(R.string.send_deposit_number_via) else resources.getString(R.string.send_pan_via)))
    }


    private fun showSetPinDialog(authenticatedBuilder: BaseRequest.Builder) {
        // The dialog gets the authenticated builder so it can send its own request. It reports
        // back through cardActionListener.
        SetPinDialog(activity, R.layout.set_pin_dialog, true, false, authenticatedBuilder, cardActionListener).show()
    }

    private fun showChangePinDialog(authenticatedBuilder: BaseRequest.Builder) {
        ChangePinDialog(activity, R.layout.change_pin_dialog, true, false, authenticatedBuilder, cardActionListener).show()
    }

    /**
     * Runs when AuthenticationManager finishes for a request code. Without network it returns and
     * nothing is sent.
     */
    override fun onAuthenticationComplete(requestCode: Int, authenticatedBuilder: BaseRequest.Builder, referenceId: Long) {
        if (!NetworkUtils.isNetworkAvailable(activity, mainView))
            return

        // These codes must match those passed to authenticate, authenticateWithCard,
        // authenticateWithMessage and requestAuthentication in this class and in the callbacks.
        when (requestCode) {
            1001 -> {
                // 1001 comes from reloadAccounts and from loadAccounts' own unauthorized path, so
                // a rejected list request repeats after re-authentication.
                loadAccounts(authenticatedBuilder)
            }

            1002 -> {
                // 1002 comes from requestChangePinAuth and from ChangePinCallback on an
                // unauthorized reply, so the dialog reopens after a new authentication.
                showChangePinDialog(authenticatedBuilder)
            }
            1003 -> {
                // 1003 comes from requestSuspendAuth and from suspendCard's unauthorized path.
                suspendCard(authenticatedBuilder)
            }
            1004 -> {
                generateCardPin(authenticatedBuilder)
            }
            1005 -> {
                // 1005 comes from requestSetSecondPinAuth. cardActionListener sends success
                // results to setSecondPin and error results to changePin.
                showSetPinDialog(authenticatedBuilder)
            }
        }
    }

    /**
     * Asks the host to open card editing for the current pan. The mode travels as an ordinal, so
     * reordering CardManageMode would change what the receiver reads.
     */
    override fun onCardInformationNotComplete(requestCode: Int, referenceId: Long) {
        val bundle = Bundle()
        bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal)
        bundle.putString("pan_number", accountCard!!.pan)
        resultBus.post(1010, bundle)
    }

    override fun onRegisterNotComplete(RequestCode: Int, referenceId: Long) {
        SnackbarHelper.showDepositPromptFor(this)
    }


    /**
     * A null account hides both the tiles and the issuance view. Otherwise, refreshActionTiles
     * delegates to replaceActionTiles, so the tiles are rebuilt on both sides of the visibility
     * change.
     */
    private fun setCard(account: AccountCard?, isDepositMode: Boolean) {
        depositMode = isDepositMode
        accountCard = account

        if (account == null) {
            requireView().findViewById<View>(com.lannedor.mbank.R.id.actionsView).visibility = View.INVISIBLE
            issuanceCardView.visibility = View.GONE
        } else {
            replaceActionTiles()
            requireView().findViewById<View>(com.lannedor.mbank.R.id.actionsView).visibility = View.VISIBLE
            refreshActionTiles()
        }
    }

    override fun getPageType(): Int {
        return 0
    }

    override fun getToolbarTitle(): CharSequence? {
        return null
    }

    override fun getToolbarSubtitle(): CharSequence? {
        return null
    }

    /**
     * Returns the tiles for the current card in display order, or an empty list when there is no
     * card. It is re-run on every setCard, resume, mode change and default toggle, so enabled
     * states always reflect the card at that moment. As a side effect it sets the issuance view's
     * visibility and may show the card in it.
     */
    private fun buildActionTiles(): ArrayList<TileItem> {

        val actions = ArrayList<TileItem>()
        if (accountCard == null)
            return actions

        run {

            //Add the copy number tile
            var actionItem = TileItem()
            actionItem.iconResId = R.drawable.copy_gray
            actionItem.isClickable = true
            actionItem.key = "COPY"
            actionItem.type = TileItemType.ACTION_CLICK
            actionItem.title = getString(R.string.number_copy)
            actions.add(actionItem)


            // Add share card to tile
            actionItem = TileItem()
            actionItem.iconResId = R.drawable.share
            actionItem.isClickable = true
            actionItem.key = "SHARE"
            actionItem.type = TileItemType.ACTION_CLICK
            actionItem.title = getString(R.string.share)
            actions.add(actionItem)

            //Add the issuance card
            if (resources.getBoolean(R.bool.issuance_card) && !resources.getBoolean(R.bool.is_asr24_services)) {
                if (!depositMode) {
                    actionItem = TileItem()
                    actionItem.iconResId = R.drawable.ic_two_credit_cards
                    actionItem.isClickable = true
                    actionItem.isEnabled = !accountCard!!.isShetabCard() && accountCard!!.isOnlyDepositAvailable() && !accountCard!!.isExpiredCard() &&
                            IssuanceCardManager.getInstance().shouldShowIssuanceFlow(accountCard!!)

                    actionItem.key = "re_issuance_card"
                    actionItem.type = TileItemType.ACTION_CLICK
                    actionItem.title = getString(R.string.re_issuance_card)
                    actions.add(actionItem)
                } else if (depositMode && !accountCard!!.isBankCardAvailable()) {
                    actionItem = TileItem()
                    actionItem.iconResId = R.drawable.ic_two_credit_cards
                    actionItem.isClickable = true
                    // Unlike reissue, this check ignores expiry, since there is no card yet to
                    // expire.
                    actionItem.isEnabled = !accountCard!!.isShetabCard() && accountCard!!.isOnlyDepositAvailable() && IssuanceCardManager.getInstance().shouldShowIssuanceFlow(accountCard!!)

                    actionItem.key = "issuance_card"
                    actionItem.type = TileItemType.ACTION_CLICK
                    actionItem.title = getString(R.string.issuance_card)
                    actions.add(actionItem)
                }
            }


            // PASS_RESET appears in card mode whenever online deposits are on, but it is enabled
            // only for a non-Shetab, only-deposit card that is neither expired nor blocked.
            if (resources.getBoolean(R.bool.online_deposit_available) && !depositMode && !resources.getBoolean(R.bool.is_asr24_services)) {
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.key
                actionItem.isClickable = true
                actionItem.isEnabled = !accountCard!!.isShetabCard() && accountCard!!.isOnlyDepositAvailable() && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "PASS_RESET"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.card_password_reset)
                actions.add(actionItem)
            }

            // SET_SECOND_PASS is added, not just disabled, only for non-Shetab, only-deposit
            // cards.
            if (resources.getBoolean(R.bool.online_deposit_available) && !accountCard!!.isShetabCard() && accountCard!!.isOnlyDepositAvailable() && !depositMode && !resources.getBoolean(R.bool.is_asr24_services)) {
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.key
                actionItem.isClickable = true
                actionItem.isEnabled = !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "SET_SECOND_PASS"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.set_second_pass)
                actions.add(actionItem)
            }


            // CHANGE_PIN covers the cases the two tiles above leave out. With
            // online_deposit_available true and isOnlyDepositAvailable true, the grid gets
            // PASS_RESET and SET_SECOND_PASS but no CHANGE_PIN. If isOnlyDepositAvailable is
            // false, it gets a disabled PASS_RESET plus CHANGE_PIN.
            if (!resources.getBoolean(R.bool.online_deposit_available) || !accountCard!!.isOnlyDepositAvailable()) {
                if (!depositMode && !resources.getBoolean(R.bool.is_asr24_services)) {
                    actionItem = TileItem()
                    actionItem.iconResId = R.drawable.key
                    actionItem.isClickable = true
                    actionItem.isEnabled = !accountCard!!.isShetabCard() && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                    actionItem.key = "CHANGE_PIN"
                    actionItem.type = TileItemType.ACTION_CLICK
                    actionItem.title = getString(R.string.change_pin)
                    actions.add(actionItem)
                }
            }

            if (!depositMode && !resources.getBoolean(R.bool.is_asr24_services)) {
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.ic_suspend_card
                actionItem.isClickable = true
                actionItem.isEnabled = !accountCard!!.isShetabCard() && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "TILE_suspend_card"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.suspend)
                actions.add(actionItem)
            }

            if (!resources.getBoolean(R.bool.is_asr24_services)) {
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.turnover
                actionItem.isClickable = true
                // && binds tighter than ||, so in deposit mode the turnover tile is always
                // enabled. In card mode it needs a non-Shetab card that is neither expired nor
                // blocked.
                actionItem.isEnabled = !accountCard!!.isShetabCard() && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked() || depositMode
                actionItem.key = "TILE_balance"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.turnover)
                actions.add(actionItem)
            }

            //Add the default card/deposit tile
            actionItem = TileItem()
            actionItem.iconResId = R.drawable.ic_pin
            actionItem.isClickable = true
            actionItem.key = "DEFAULT_CARD"
            actionItem.type = TileItemType.ACTION_CLICK

            // A default card offers removal; otherwise the text follows the mode.
            // toggleDefaultCard rebuilds the tiles, so the title flips after each tap.
            actionItem.title =
                    if (accountCard!!.defaultCard) getString(R.string.remove_default_card)
                    else if (depositMode) getString(R.string.default_deposit)
                    else getString(R.string.default_card)

            actions.add(actionItem)

            if (!depositMode) {
                // add the change color profile tile
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.card_color
                actionItem.isClickable = true
                actionItem.isEnabled = !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "CHANGE_COLOR"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.change_color)
                actions.add(actionItem)
            }

            if (!depositMode) {
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.material_edit
                actionItem.isClickable = true
                // Grouped as shetab || (bankCard && !onlyDeposit) || (depositAndCard && !expired
                // && !blocked). A Shetab card can therefore be edited even when expired.
                actionItem.isEnabled = accountCard!!.isShetabCard() || accountCard!!.isBankCardAvailable() && !accountCard!!.isOnlyDepositAvailable() || accountCard!!.isDepositAndCardAvailable() && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "EDIT"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.edit)
                actions.add(actionItem)
            }

            // Card mode always gets a delete tile; deposit mode gets one only with
            // show_delete_account set.
            if (!depositMode || resources.getBoolean(R.bool.show_delete_account)) {
                //add the delete tile
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.delete
                actionItem.isClickable = true
                // Grouped as !onlyDeposit || (can_delete_connected_card && !expired && !blocked).
                actionItem.isEnabled = !accountCard!!.isOnlyDepositAvailable() || resources.getBoolean(R.bool.can_delete_connected_card) && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "DELETE"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.delete)
                actions.add(actionItem)
            }

            // This tile's key dispatches to shareCardImage in setupActionsView.
            if (!depositMode && resources.getBoolean(R.bool.show_manage_dynamic_pass)) {
                actionItem = TileItem()
                actionItem.iconResId = R.drawable.message
                actionItem.isClickable = true
                actionItem.isEnabled = !accountCard!!.isShetabCard() && !accountCard!!.isExpiredCard() && !accountCard!!.isBlocked()
                actionItem.key = "KEY_MANAGE_DYNAMIC_PASSWORD"
                actionItem.type = TileItemType.ACTION_CLICK
                actionItem.title = getString(R.string.dynamic_pass)
                actions.add(actionItem)
            }

            // Hidden first on every build, so the view shows only while the expiry rule below
            // still holds for the current card.
            setIssuanceVisible(false)
            if (resources.getBoolean(R.bool.expire_date_rule_for_card)) {
                if (accountCard!!.isAccountCardConnected() && !depositMode)
                    // An expiry flagged locally or by the server both turn on expire-date mode for
                    // a connected card in card mode.
                    if (accountCard!!.isExpireCloneFromServer() || accountCard!!.isExpiredCard()) {
                        setIssuanceVisible(true)
                        issuanceCardView.setExpireDateMode(true)

                    }
            }


            // The card is passed to the issuance view for connected cards in card mode or
            // deposit-only accounts in deposit mode, whether or not the view is visible.
            if ((accountCard!!.isAccountCardConnected() && !depositMode) || (accountCard!!.isJustDepositAvailable() && depositMode)) {
                issuanceCardView.showCard(accountCard!!)
            }
        }
        return actions
    }

    /**
     * pin is the new pin and oldPin the current one. Success refreshes the card by pan and
     * confirms; errors show the server status text. Failures while logging the event are printed
     * and do not affect the result.
     */
    private fun setSecondPin(pin: String, oldPin: String) {
        if (!NetworkUtils.isNetworkAvailable(activity, mainView))
            return

        startProgress()
        SetSecondPin().init(baseActivity, oldPin, pin, accountCard, object : SetSecondPin.IListener {
            override fun onError(status: String) {
                SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.ERROR, status)
                try {
                    logEvent(EventLoggingLevel.HIGH, CustomEventData("setSecondPinError", "open_deposit", status))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

            override fun onSuccess(status: String) {
                // accountCard may have changed or been cleared while the request ran; the refresh
                // uses the card current at reply time.
                accountCard ?: return
                AuthenticationManager.getInstance().refreshCard(accountCard!!.pan)
                SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.INFO, getString(R.string.pin_changed))
                try {
                    logEvent(EventLoggingLevel.HIGH, CustomEventData("setSecondPinResponse", "open_deposit", null))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        })
    }

    private fun requestChangePinAuth() {
        // Code 1002 makes onAuthenticationComplete open the change-pin dialog.
        AuthenticationManager.getInstance().authenticateWithCard(this, accountCard, 1002, null, null, 0L, false, true, null, null)
    }

    private fun requestSetSecondPinAuth() {
        // Code 1005 makes onAuthenticationComplete open the set-pin dialog.
        AuthenticationManager.getInstance().authenticateWithCard(this, accountCard, 1005, null, null, 0L, false, true, null, null)
    }

    private fun changePin(authBuilder: BaseRequest.Builder, oldPin: String, newPin: String) {
        if (!NetworkUtils.isNetworkAvailable(activity, mainView))
            return

        // The card is captured before the request, so ChangePinCallback refreshes the card the pin
        // was sent for.
        val card = accountCard ?: return
        startProgress()
        val builder = ChangePinRequest.Builder(authBuilder)
        // Pan, new pin and old pin are added to a builder seeded with the authenticated fields.
        builder.pan(card.pan).newPin(newPin).pin(oldPin)
        val request = builder.build()

        ApiClient3.getClient().create(ApiService::class.java)
            .changePin(request)
            .enqueue(ChangePinCallback(card, abstractActivity, "change_pin", this, authBuilder, newPin, oldPin))
    }

    /**
     * Fetches the account list with the authenticated builder. Each handler returns early once the
     * fragment is detached, because the sync and widget calls need a live view.
     */
    private fun loadAccounts(authenticatedBuilder: BaseRequest.Builder) {
        getHostActivity().stopRefreshAnimation()
        run {
            val builder = AccountListRequest.Builder(authenticatedBuilder)
            val request = builder.build()
            ApiClient3.getClient().create(ApiService::class.java).getAccounts(request).enqueue(object : ApiCallback3<AccountListResponse>(abstractActivity, "get_accounts") {
                override fun onSuccessStopProgress(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                    if (!isAdded) {
                        return
                    }

                    val authenticationManager = AuthenticationManager.getInstance()
                    authenticationManager.stopLoading()

                    accountListListener?.onAccountsLoaded()
                }

                override fun onSuccess(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {

                    if (!isAdded) {
                        return
                    }

                    val accountListResponse = response.body()
                    val relatedDeposits = accountListResponse!!.relatedDeposits
                    // Brings local cards in line with the server's related deposits before the
                    // refresh time is stored.
                    syncRelatedDeposits(relatedDeposits)

                    PreferenceStore.setLastRefreshAccountsTime(System.currentTimeMillis())


                    accountListListener?.onAccountsLoaded()


                }

                override fun onUnauthorized(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                    if (!isAdded) {
                        return
                    }

                    val authenticationManager = AuthenticationManager.getInstance()
                    // Repeats authentication with 1001, which calls loadAccounts again.
                    authenticationManager.requestAuthentication(this@CardManagementFragment, 1001)
                }
            })
        }
    }

    private fun suspendCard(authenticatedBuilder: BaseRequest.Builder) {
        // Returns without a request when no card is selected.
        accountCard ?: return
        startProgress()
        val builder = SuspendCardRequest.Builder(authenticatedBuilder)
        val request = builder.pan(accountCard!!.pan).build()

        ApiClient3.getClient().create(ApiService::class.java)
            .suspendCard(request)
            .enqueue(object : ApiCallback3<SuspendCardResponse>(abstractActivity, "suspend_card") {
                override fun onSuccessStopProgress(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                    val authenticationManager = AuthenticationManager.getInstance()
                    authenticationManager.stopLoading()
                }

                override fun onSuccess(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                    // Uses accountCard as it is when the reply arrives, not when the request was
                    // sent.
                    AuthenticationManager.getInstance().refreshCard(accountCard!!.pan)
                    SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.INFO, getString(R.string.card_suspended))
                }

                override fun onServerError(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>, errorMsg: String) {
                    SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.ERROR, errorMsg)
                }

                override fun onUnauthorized(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                    // Re-authentication with 1003 sends suspendCard again.
                    AuthenticationManager.getInstance().requestAuthentication(this@CardManagementFragment, 1003)
                }
            })
    }

    private fun generateCardPin(authenticatedBuilder: BaseRequest.Builder) {
        accountCard ?: return
        // A card without a pan sends nothing.
        val pan = accountCard!!.pan ?: return
        val owner = SettingManager.getInstance().ownerDetailEncrypted
        startProgress()
        val builder = GenerateCardPinRequest.Builder(authenticatedBuilder)
        // A missing owner detail is sent as an empty token rather than omitted.
        val request = builder.pan(pan).token(owner ?: "").build()

        ApiClient3.getClient().create(ApiService::class.java).generateCardPin(request).enqueue(GenerateCardPinCallback(pan, accountCard!!, abstractActivity, "generate_card_Pin", this, authenticatedBuilder))
    }

    /**
     * Creates the adapter and a three-column grid and routes tile clicks by key. Every tap is
     * logged with the tile label before dispatch.
     */
    private fun setupActionsView() {
        val actions = buildActionTiles()
        adapter = ActionTileAdapter(contextFragment, actions)

        val gridLayoutManager = RtlGridLayoutManager(context, 3)

        requireView().findViewById<RecyclerView>(com.lannedor.mbank.R.id.actionsView).adapter = adapter
        requireView().findViewById<RecyclerView>(com.lannedor.mbank.R.id.actionsView).layoutManager = gridLayoutManager

        adapter.setOnTileClickListener(object : ActionTileAdapter.Listener {
            override fun onTileLongClick(tileViewItem: TileItem) {
                //intentionally left blank
            }

            override fun onTileClick(tileViewItem: TileItem) {
                logEvent(EventLoggingLevel.MEDIUM, CustomEventData("on_click_action_view", "action", tileViewItem.label))
                // Keys must match those set in buildActionTiles; an unknown key falls through and
                // does nothing.
                when (tileViewItem.key) {
                    "KEY_MANAGE_DYNAMIC_PASSWORD" -> shareCardImage()
                    "re_issuance_card" -> showReasonChooser()
                    "TILE_hesabet" -> openDepositSearch()
                    "TILE_balance" -> openTurnover()
                    "COPY" -> copyPanOrShowShareDialog()
                    "DEFAULT_CARD" -> toggleDefaultCardAction()
                    "TILE_suspend_card" -> requestSuspendAuth()
                    "PASS_RESET" -> requestPassResetAuth()
                    "CHANGE_PIN" -> requestChangePinAuth()
                    "EDIT" -> startEditCard()
                    "SET_SECOND_PASS" -> requestSetSecondPinAuth()
                    "issuance_card" -> openIssuanceCard(IssuanceCardReasonStatus.NEW.value, IssuanceCardStatus.NOT_START.value)
                    "SHARE" -> shareCard()
                    "CHANGE_COLOR" -> showCardColorDialog()
                    "DELETE" -> toggleDeleteAction()
                }
            }
        })
    }

    private fun refreshActionTiles() {
        replaceActionTiles()
    }

    /**
     * Opens a new fragment of the same simple name from another package. Its selection callback is
     * forwarded to accountSelectionCallback.
     */
    private fun openCardManageDialog(accountSelectionCallback: AccountSelectionCallback?, pan: String?, cardMode: CardManageMode, editMode: Boolean, reloadHesabet: Boolean) {
        val fragment = com.lannedor.mbank.fragment.CardManagementFragment().also {
            it.configure({ accountSelectionCallback?.onAccountSelected(it) }, pan, cardMode, editMode, reloadHesabet)
        }
        showFragment(fragment)
    }

    /**
     * Code 1001 leads to loadAccounts once authentication completes. A detached fragment does
     * nothing.
     */
    fun reloadAccounts() {
        if (!isAdded) {
            return
        }
        AuthenticationManager.getInstance().requestAuthentication(this, 1001)
    }

    private fun showCardColorDialog() {
        CardColorDialog(activity, R.layout.card_color_dialog, true, cardActionListener).show()
    }


    /**
     * Syncs in three passes: find local cards matching a server deposit, delete every other
     * non-manual local card, then update matching cards or add new ones. Example: local A (deposit
     * 1), B (deposit 2) and manual M, server 2 and 3; A is deleted, M kept, B updated, and a card
     * for deposit 3 added.
     */
    private fun syncRelatedDeposits(syncDeposits: List<AccountListResponse.RelatedDeposit>) {
        val previousAccountCards = ArrayList<AccountCard>()
        val newDeposits = ArrayList<AccountCard>()
        syncDeposits.forEach { relatedDeposit ->
            AccountManager.getInstance().getCardByDepositNumber(relatedDeposit.depositNumber)?.let { previousAccountCards.add(it) }
        }

        // Left = in local but not in server; manual cards are not synced
        AccountManager.getInstance().getCards().forEach forEach2@{ leftCard: AccountCard ->
            if (previousAccountCards.contains(leftCard)) return@forEach2
            if (leftCard.isManual()) return@forEach2
            newDeposits.add(leftCard)
        }

        // Remove left = just remove them
        newDeposits.forEach {
            AccountManager.getInstance().deleteCard(it) // Remove it from model
        }

        // Add new
        syncDeposits.forEach { relatedDeposit ->
            var card = AccountManager.getInstance().getCardByDepositNumber(relatedDeposit.depositNumber)
            if (card == null) {
                AccountSyncTracker()
                card = AccountCard(relatedDeposit)
                AccountManager.getInstance().addCard(card)
                AccountCacheManager.getInstance().saveCard(contextFragment, card)
                // Only skips to the next deposit, since this is a return from the lambda.
                return@forEach
            } else {
                // This deposit is in local, hence sync its data
                card.updateAccountCard(relatedDeposit)
                // Updated cards are saved to the cache just like new ones.
                AccountCacheManager.getInstance().saveCard(contextFragment, card)
            }
        }

        //set account
        requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).showAccounts(baseActivity, false, true, !resources.getBoolean(R.bool.is_asr24_services), R.layout.fragment_debit_deposit_card_rv, true, false, null, null)
    }

    private fun toggleDefaultCardAction() {
        toggleDefaultCard()
    }

    /**
     * Clears the default flag on every card and sets it on the current one unless it was already
     * default. So tapping on default card X leaves no default. The widget is refreshed, and in
     * deposit mode the first fully visible item is clicked again to reload the selection. The
     * tiles are rebuilt so the DEFAULT_CARD title flips.
     */
    private fun toggleDefaultCard() {

        if (accountCard != null) {
            if (accountCard!!.defaultCard) {
                AccountManager.getInstance().getAccountCards().forEach {
                    it.defaultCard = false
                    it.save()
                }
            } else {
                AccountManager.getInstance().getAccountCards().forEach {
                    it.defaultCard = false
                    it.save()
                }
                accountCard!!.defaultCard = true
            }
            accountCard!!.save()

            requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).refresh()
            if (depositMode) {
                requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).clickItemDelayed(requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).getFirstCompletelyVisibleItem())
            }
            replaceActionTiles()
            // The current card is saved at 763; saveAll then persists the manager's full list.
            AccountManager.getInstance().saveAll()
        }
    }


    private fun toggleDeleteAction() {
        // The minimum-card warning is shown only in card mode.
        showDeleteCardDialog(!depositMode)
    }

    private fun showDeleteCardDialog(showMinimum: Boolean) {
        DeleteCardDialog(activity, R.layout.delete_card_dialog, true, cardActionListener, showMinimum).show()
    }


    private fun startEditCard() {
        val accountCardListInUse = AccountManager.getInstance()
        if (accountCardListInUse.isEmpty()) {
            return
        }
        // The reload flag is true unless the expiry rule is on and the card is deposit-only; in
        // that case it is false.
        val reloadHesabet = if (resources.getBoolean(R.bool.expire_date_rule_for_card)) !accountCard!!.isOnlyDepositAvailable() else true

        openCardManageDialog(accountSelectionListener, accountCard!!.pan, CardManageMode.EDIT, editAllowed, reloadHesabet)
    }

    private fun openTurnover() {
        // A deposit turnover needs finished registration; waiting for a username shows the
        // incomplete-register prompt instead.
        if (depositMode && SettingManager.getInstance().registerStatus == RegisterStatus.WAIT_FOR_USERNAME) {
            SnackbarHelper.showRegisterIncomplete(contextFragment, mainView)
            return
        }

        // Turnover is refused for external-bank cards in card mode.
        if (!depositMode && BankRegistry.getInstance().isExternalBank(accountCard!!.pan)) {
            SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.ERROR, getString(R.string.balance_shetab_card_error))
            return
        }
        val bundle = Bundle()
        bundle.putBoolean("filter_mode", true)
        bundle.putLong("current_position_id", accountCard!!.getId())
        // The host receives the card's database id under current_position_id along with
        // filter_mode.
        resultBus.post(1002, bundle)
    }

    private fun openDepositSearch() {
        val bundle = Bundle()
        // Searches by deposit number in deposit mode and by pan otherwise.
        bundle.putString("extra_search_query", if (depositMode) accountCard!!.depositNumber else accountCard!!.pan)
        resultBus.post(1001, bundle)
    }

    /**
     * Card mode copies the pan directly; deposit mode opens the share dialog, which copies through
     * ibanListener.
     */
    private fun copyPanOrShowShareDialog() {
        if (!depositMode) {
            val clipboard = contextFragment.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("card info", accountCard!!.pan)
            clipboard.setPrimaryClip(clip)

            SnackbarHelper.showSnackbar(contextFragment, mainView, -1, SnackType.INFO, getString(R.string.pan_copied))
        } else {

            shareDialog!!.setAccountCard(accountCard)
            shareDialog!!.show()
        }
    }

    /**
     * Launches the issuance route only after a successful issuance login; otherwise nothing
     * happens. pan and depositNumber are read with !!, so both must be set on the card.
     */
    private fun openIssuanceCard(reasonStatus: Int, issueStatus: Int) {
        IssuanceCardManager.getInstance().ensureLoggedIn(baseActivity, object : IssuanceCardManager.IssuanceCallback {
            override fun onTokenReceived(token: String) {
                val currentRoute = IssuanceCardManager.getInstance().getNextScreenRoute(accountCard!!)
                val extras = mapOf(
                        "pageRoute" to currentRoute,

                        "extraPan" to accountCard?.pan!!,
                        "extraStatus" to issueStatus.toString(),
                        "extraIssueId" to IssuanceCardManager.getInstance().getIssuanceIdForAccount(accountCard!!).toString(),
                        "extraReasonCode" to reasonStatus.toString(),
                        "extraDepositNumber" to accountCard?.depositNumber!!
                )
                AppRouter.launchWithRouteData(baseActivity, extras)
            }

            override fun onNotLoggedIn() {
            }
        })
    }

    private fun shareCardImage() {
        // The bank's balance drawable is encoded as PNG and Base64 without line breaks for the
        // dynamic pass screen.
        val bm = BitmapFactory.decodeResource(resources, BankRegistry.getInstance().getBankByCode(accountCard!!.getShetabIdentifierCode()).balance)

        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b = baos.toByteArray()
        val temp = Base64.encodeToString(b, Base64.NO_WRAP)
        var color = accountCard!!.accountColor
        val primary = ContextCompat.getColor(context!!, BankRegistry.getInstance().getBankByCode(accountCard!!.getShetabIdentifierCode()).colorIndex)
        // A stored color of -1 means the default, so the bank's primary color is used instead.
        if (color == -1) {
            color = primary
        }
        DynamicPassLauncher.showDynamicPass(activity!!, color, accountCard!!.pan!!, accountCard!!.title!!, accountCard!!.lastBalance, temp)
    }

    private fun requestSuspendAuth() {
        if (accountCard == null) {
            return
        }
        // External-bank cards are refused before any authentication. Code 1003 leads to
        // suspendCard.
        if (BankRegistry.getInstance().isExternalBank(accountCard!!.pan)) {
            SnackbarHelper.showSnackbar(activity, mainView, 0, SnackType.ERROR, getString(R.string.suspend_shetab_card_error))
            return
        }
        // Shows the suspend warning text during authentication and sends a Block transaction type
        // with the OTP.
        AuthenticationManager.getInstance().authenticateWithMessage(this, accountCard!!, 1003, getString(R.string.suspend_card_attention), null, 0L, true, null,
            OTPRequest.ClientTransactionType.Block)
    }

    private fun requestPassResetAuth() {
        // Code 1004 leads to generateCardPin.
        AuthenticationManager.getInstance().requestAuthentication(this, 1004, false)
    }

    /**
     * Offers three reasons, each stored as its numeric value in text form. The chosen text is
     * parsed back to an int, and the issuance starts at NOT_START.
     */
    private fun showReasonChooser() {
        val chooseItems = ArrayList<TitleValuePair>()
        chooseItems.add(TitleValuePair(IssuanceCardReasonStatus.MISSING_CARD.toString(), IssuanceCardReasonStatus.MISSING_CARD.value.toString()))
        chooseItems.add(TitleValuePair(IssuanceCardReasonStatus.CARD_THEFT.toString(), IssuanceCardReasonStatus.CARD_THEFT.value.toString()))
        chooseItems.add(TitleValuePair(IssuanceCardReasonStatus.BROKEN_CARD.toString(), IssuanceCardReasonStatus.BROKEN_CARD.value.toString()))
        ReasonChooserDialog(activity, chooseItems, getString(R.string.reason_re_issuance_card), R.layout.key_value_chooser_dialog, true, ValueSelectedListener { reasonCode ->
            openIssuanceCard(reasonCode.toInt(), IssuanceCardStatus.NOT_START.value)
        }).show()
    }

    /**
     * With the issuance_card flag off the view is always GONE, whatever is asked.
     */
    private fun setIssuanceVisible(visible: Boolean) {
        if (contextFragment.resources.getBoolean(R.bool.issuance_card)) {
            if (visible) {
                issuanceCardView.visibility = View.VISIBLE
            } else {
                issuanceCardView.visibility = View.GONE
            }
        } else {
            issuanceCardView.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // Cancels the pending resume task before the view goes away.
        resumeHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }


    /**
     * Rebuilds the full list and redraws every tile, so there is no item-level diff.
     */
    private fun replaceActionTiles() {
        val newActions = this.buildActionTiles()
        adapter.replaceItems(newActions)

        adapter.notifyDataSetChanged()
    }

    /**
     * Redraws the widget with depositMode and pan as the preselection. Adding a card opens the
     * manage dialog in ADD mode with pan "0". Scrolling calls setCard with selectedFitIn as the
     * deposit flag, not the listener's own depositMode argument.
     */
    fun setupAccountView(depositMode: Boolean, pan: String?) {
        //set account
        requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).showAccounts(baseActivity, false, true, !resources.getBoolean(R.bool.is_asr24_services), R.layout.fragment_debit_deposit_card_rv, true, depositMode, pan, null)
        requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).setAccountViewListener(this, AccountViewWidget.AddCardListener {
            openCardManageDialog(accountSelectionListener, "0", CardManageMode.ADD, editAllowed, true)
        }, object : AccountViewWidget.AccountScrollListener {
            override fun onAccountSelected(depositMode: Boolean, account: AccountCard?, selectedIdentifier: Int, selectedFitIn: Boolean, accountKala: KalaCard?) {
                setCard(account, selectedFitIn)
            }
        })
    }
}
