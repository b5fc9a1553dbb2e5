/*
 * Runs a two-step card password setup screen: it first fetches a generated card PIN for the
 * selected card, then collects and submits a second PIN. After the view is created,
 * setupAccountWidget shows the first step. The get button calls requestCardPin, whose Rx observer
 * shows the PIN through showPin and, on completion, swaps in the done button. The done button
 * reveals the second step, where submitNewPin validates the input before setSecondPin sends it.
 * accountCard is the shared state: readArguments, setupAccountWidget and the widget's scroll
 * listener can each replace it, and both requests act on whichever card it holds at that moment.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.KalaCard
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.fragment.payment.AccountViewWidget
import com.lannedor.mbank.network.BaseModel.BaseRequest as AuthRequest
import com.lannedor.mbank.network.openDeposit.changeSecondPin.SetSecondPin
import com.lannedor.mbank.network.openDeposit.generateCardPin.GenerateCardPinRequestOnlineDeposit
import com.lannedor.mbank.network.openDeposit.generateCardPin.GenerateCardPinResponse
import com.lannedor.mbank.sina.R

import javax.inject.Inject

import kotlin.jvm.JvmField

class CardPinSetupFragment : BaseFragment() {

    private lateinit var btnGetFirstPassword: View
    private lateinit var btnGetFirstPasswordDone: View
    private lateinit var newPinEditText: EditText
    private lateinit var newPinConfirmEditText: EditText
    private lateinit var btnSubmitSecondPass: View
    /**
     * Loaded in onViewCreated and stays null until then. The done button plays it on both
     * containers.
     */
    private var slideInAnimation: Animation? = null
    private var viewCache: HashMap<*, *>? = null
    private var alertDialog: AlertViewDialog? = null
    /**
     * Kept so onDestroyView can dispose the card PIN request that is still running.
     */
    private var cardPinObserver: DisposableObserver<GenerateCardPinResponse>? = null
    @Inject
    @JvmField
    var getApiInterface: ApiService = MBankApplication.getComponent().apiService
    private lateinit var firstPassDigitTv: TextView
    private var accountCard: AccountCard? = null
    /**
     * -1 means no id was passed. readArguments loads a card only for ids above 0.
     */
    private var accountId: Long = -1
    /**
     * Set only when accountId matches a known account, and passed to showAccounts as the
     * preselection. Otherwise it stays null.
     */
    private var selectedAccountId: Long? = null
    /**
     * When false, back presses are blocked and the success dialog shows the setup texts. When
     * true, back works normally and the reissue texts are used.
     */
    private var cardReissueMode: Boolean = false
    private lateinit var accountCardViewWidget: AccountViewWidget
    private lateinit var continerFirstPass: View
    private lateinit var continerSecondPass: View
    private lateinit var nestedScrollView: NestedScrollView
    override fun getScreenId(): Int =
            1071

    override fun getTitle(): CharSequence? =
            getString(R.string.active_first_second_passcode)

    override fun getSubtitle(): CharSequence? {
        return null
    }

    /**
     * Outside reissue mode the warning dialog is shown and true is returned, which consumes the
     * back press. The dialog's listener does nothing, so closing it leaves the user on this
     * screen.
     */
    override fun onBackPressed(): Boolean {
        if (!cardReissueMode) {
            alertDialog = AlertViewDialog(context, R.layout.alert_view, true, CardPinDialogListener(),
                getString(R.string.cant_back_in_setup_mobilebank),
                getString(R.string.warning), getString(R.string.got_it),
                R.drawable.money_transfer)
            alertDialog!!.setCanceledOnTouchOutside(true)
            alertDialog!!.show()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * The checks run in order (new PIN length, confirm length, equality), and the first one that
     * fails sets focus and an error on its field and stops. For example, if second_pass_min were
     * 4, entering "123" would flag the first field even when the confirm field is also short.
     */
    private fun submitNewPin() {
        if (newPinEditText.text.length < baseActivity.resources.getInteger(R.integer.second_pass_min)) {
            newPinEditText.requestFocus()
            newPinEditText.error = MoneyFormatter.formatMinLength(baseActivity.resources.getInteger(R.integer.second_pass_min))
            return
        }

        if (newPinConfirmEditText.text.length < baseActivity.resources.getInteger(R.integer.second_pass_min)) {
            newPinConfirmEditText.requestFocus()
            newPinConfirmEditText.error = MoneyFormatter.formatMinLength(baseActivity.resources.getInteger(R.integer.second_pass_min))
            return
        }

        // Reached only after both lengths pass. A mismatch is reported on the first field, not on
        // the confirm field.
        if (newPinEditText.text.toString() != newPinConfirmEditText.text.toString()) {
            newPinEditText.requestFocus()
            newPinEditText.error = getString(R.string.pin_not_match_error)
            return
        }
        trackSecondPinSubmit()
        setSecondPin(newPinEditText.text.toString())
    }

    /**
     * Returns without a request when there is no connection, when accountCard or its pan is null,
     * or when the username is null or empty. The request uses the username, the apiKey as
     * password, the card pan, and the encrypted owner detail as token, or an empty string if that
     * is null.
     */
    private fun requestCardPin() {
        if (!NetworkUtils.checkConnection(getFragmentActivity(), rootView))
            return
        accountCard?.pan?.let {
            if (AuthenticationManager.getInstance().username.isNullOrEmpty())
                return

            val authBuilder = AuthRequest.Builder()
            authBuilder.username(AuthenticationManager.getInstance().username)
            authBuilder.password(SettingManager.getInstance().apiKey)
            val deposit = GenerateCardPinRequestOnlineDeposit.Builder(authBuilder)
                    .pan(it)
                    .token(SettingManager.getInstance().ownerDetailEncrypted ?: "")
                    .build()
            // The progress dialog is shown only once every precondition has passed, and the
            // observer hides it on both completion and error.
            baseActivity.showProgressDialog()
            // The request runs on the io scheduler, and results are delivered on the main thread
            // so the observer can update views.
            cardPinObserver = requestGenerateCardPin(deposit)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createCardPinObserver())
        }
    }

    private fun requestGenerateCardPin(request: GenerateCardPinRequestOnlineDeposit): Observable<GenerateCardPinResponse> {
        return getApiInterface.generateCardPin(request)
    }

    /**
     * onNext shows the PIN and onComplete switches to the done button. onError hides loading and
     * shows a snackbar but leaves the get button visible.
     */
    private fun createCardPinObserver(): DisposableObserver<GenerateCardPinResponse> {
        return object : DisposableObserver<GenerateCardPinResponse>() {
            override fun onNext(t: GenerateCardPinResponse) {
                showPin(t)
                // Logging is wrapped so an exception in it cannot interrupt the response handling.
                // The log records only whether a PIN was present.
                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH,
                            CustomEventData("generateCardPinResponse",
                                    "open_deposit", "hasPin: ${!TextUtils.isEmpty(t.pin)}"))
                } catch (ignored: Exception) {
                }
            }

            override fun onComplete() {
                baseActivity.hideLoading()
                btnGetFirstPassword.visibility = View.GONE
                btnGetFirstPasswordDone.visibility = View.VISIBLE
            }

            override fun onError(e: Throwable) {
                baseActivity.hideLoading()
                SnackbarHelper.showSnackbar(getFragmentActivity(), rootView, 0, SnackType.ERROR,
                        getString(R.string.card_pin_reset_error))

                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH,
                            CustomEventData("generateCardPinError",
                                    "open_deposit", e.message))
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Resets the screen to the first step and refreshes accounts. If no card came from the
     * arguments, it defaults accountCard to the first account when one exists. The scroll listener
     * then overwrites accountCard on every selection, which may set it to null.
     */
    private fun setupAccountWidget() {
        continerFirstPass.visibility = View.VISIBLE
        continerSecondPass.visibility = View.GONE
        btnGetFirstPasswordDone.visibility = View.GONE
        AccountManager.getInstance().fetchAccounts(false, true, false)

        if (AccountManager.getInstance().count() > 0 && accountCard == null)
            accountCard = AccountManager.getInstance().accountAt(0)
        if (AccountManager.getInstance().findAccountById(accountId) != null)
            selectedAccountId = accountId

        accountCardViewWidget.showAccounts(baseActivity, true, false, false,
                R.layout.fragment_debit_deposit_card_rv, false, false, null, selectedAccountId)

        accountCardViewWidget.setAccountViewScrollListener(object : AccountViewWidget.AccountScrollListener {
            override fun onAccountSelected(rightSelected: Boolean, accountCard: AccountCard?, index: Int, selectDeposit: Boolean, kalaCard: KalaCard?) {
                this@CardPinSetupFragment.accountCard = accountCard
            }

        })
    }

    /**
     * Writes the PIN to the text view, then stores the returned cvv2 on accountCard and saves it.
     * Finally it redraws the account widget so the new value appears, and any exception from that
     * redraw is ignored.
     */
    private fun showPin(response: GenerateCardPinResponse) {
        firstPassDigitTv.text = response.pin
        // Relies on accountCard being non-null, as it was when requestCardPin checked its pan.
        accountCard!!.cvv2 = response.cvv2
        accountCard!!.save()
        trackCardPinReceived()
        try {
            accountCardViewWidget.showAccounts(baseActivity, true, false, false,
                    R.layout.fragment_debit_deposit_card_rv, false, false, null, selectedAccountId)
        } catch (ignored: Exception) {
            return
        }

    }

    /**
     * Returns early with no connection. Otherwise it starts progress and hands the PIN and the
     * current accountCard to SetSecondPin. On error the returned status text is shown in a
     * snackbar.
     */
    private fun setSecondPin(pin: String) {

        if (!NetworkUtils.checkConnection(getFragmentActivity(), rootView))
            return
        startProgress()
        SetSecondPin().init(baseActivity, pin, accountCard,
            object : SetSecondPin.IListener {
                override fun onError(status: String) {
                    baseActivity.hideLoading()
                    SnackbarHelper.showSnackbar(getFragmentActivity(), rootView, 0, SnackType.ERROR, status)
                    try {
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("setSecondPinError",
                                "open_deposit", status))
                    } catch (ignored: Exception) {
                    }
                }

                override fun onSuccess(status: String) {
                    // The dialog is posted 100 ms later. The isAdded check skips it if the
                    // fragment has been detached by then. Tracking and logging below run
                    // immediately, before the dialog appears.
                    Handler().postDelayed({
                        if (!isAdded) return@postDelayed
                        // The dialog's title, hint and button texts all depend on cardReissueMode.
                        MessageDialog().show(baseActivity, if (cardReissueMode) getString(R.string.set_passwords_is_done) else getString(R.string.set_card_passwords_is_done), null,
                                if (cardReissueMode) getString(R.string.set_passwords_done_hint) else getString(R.string.online_deposit_complte_all_action),
                                if (cardReissueMode) getString(R.string.back) else getString(R.string.got_it),
                                object : MessageDialog.ButtonClickListener {
                                    override fun onBtnClick() {
                                        // Closing the success dialog leaves this screen through
                                        // the activity's goBack.
                                        baseActivity.goBack()
                                        try {
                                            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("on_set_card_pin_is_done_dialog",
                                                    "open_deposit", null))
                                        } catch (ignored: Exception) {
                                        }
                                    }
                                })
                    }, 100)
                    trackSecondPinSet()
                    try {
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("setSecondPinResponse",
                                "open_deposit", null))
                    } catch (ignored: Exception) {
                    }
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setup_mobilebank, container, false)
    }

    /**
     * Reads the optional keys "AccountId" and "CardReissueMode". A missing key or missing
     * arguments leave the defaults, and a card is looked up only for an id greater than 0.
     */
    override fun readArguments() {

        super.readArguments()
        if (arguments == null)
            return

        if (arguments!!.containsKey("AccountId")) {
            accountId = arguments!!.getLong("AccountId", -1)
            if (accountId > 0)
                accountCard = AccountManager.getInstance().getAccountById(accountId)
        }

        if (arguments!!.containsKey("CardReissueMode"))
            cardReissueMode = arguments!!.getBoolean("CardReissueMode", false)
    }

    override fun findViews() {
        accountCardViewWidget = findViewById(R.id.widget_account) as AccountViewWidget
        continerFirstPass = findViewById(R.id.continer_first_pass)
        continerSecondPass = findViewById(R.id.continer_second_pass)
        firstPassDigitTv = findViewById(R.id.first_pass_digit_tv) as TextView
        btnGetFirstPassword = findViewById(R.id.btn_received_my_first_passcode_card_bank)
        newPinEditText = findViewById(R.id.new_password_edit_text) as EditText
        newPinConfirmEditText = findViewById(R.id.confirm_new_password_edit_text) as EditText
        btnSubmitSecondPass = findViewById(R.id.btn_submit_second_pass)
        btnGetFirstPasswordDone = findViewById(R.id.btn_received_my_first_bank_card_password)
        nestedScrollView = findViewById(R.id.nestedScrollView_setupMobileBank) as NestedScrollView
    }

    override fun setupListeners() {
        super.setupListeners()

        btnGetFirstPassword.setOnClickListener {
            // The request runs first, and tracking and logging happen even when requestCardPin
            // returned early.
            requestCardPin()
            trackGenerateCardPinClick()
            try {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("on_generateCardPin_click",
                        "open_deposit", null))
            } catch (ignored: Exception) {
            }
        }

        // Moves to the second step. The first container is hidden and the second shown, both with
        // the same animation, and the scroll view jumps to the bottom so the PIN fields are
        // visible.
        btnGetFirstPasswordDone.setOnClickListener {
            continerFirstPass.startAnimation(slideInAnimation)
            continerFirstPass.visibility = View.GONE
            continerSecondPass.startAnimation(slideInAnimation)
            continerSecondPass.visibility = View.VISIBLE
            nestedScrollView.fullScroll(View.FOCUS_DOWN)
            try {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("on_btnGetFirstPasswordDone_click",
                        "open_deposit", null))
            } catch (ignored: Exception) {
            }

        }

        // Validation and submission both live in submitNewPin.
        btnSubmitSecondPass.setOnClickListener { submitNewPin() }
    }

    /**
     * The lateinit views must already be assigned by findViews before setupAccountWidget runs
     * here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAccountWidget()

        slideInAnimation = AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.slide_in_up)
        AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.slide_out_down)
    }

    /**
     * The pending card PIN request is disposed before the view is torn down, so its callbacks
     * cannot touch destroyed views.
     */
    override fun onDestroyView() {
        cardPinObserver?.dispose()
        super.onDestroyView()
        clearViewCache()
    }

    private fun clearViewCache() {
        if (viewCache != null)
            viewCache!!.clear()
    }
}
