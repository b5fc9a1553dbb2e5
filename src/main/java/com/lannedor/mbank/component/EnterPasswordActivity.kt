package com.lannedor.mbank.component

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.jakewharton.rxbinding2.widget.RxTextView
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.method.TextKeyListener
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.FontSize
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.AccountListRequest
import com.lannedor.mbank.network.request.GroupDepositStatementRequest
import com.lannedor.mbank.network.response.AccountListResponse
import com.lannedor.mbank.network.response.GroupDepositStatementResponse
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.google.android.material.snackbar.Snackbar
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import unnamed.AccountCacheManager
import unnamed.AccountManager
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.ApiCallback3
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.PreferenceStore
import unnamed.AuthenticationCallback
import unnamed.AuthenticationManager
import io.reactivex.functions.Consumer
import unnamed.CustomEventData
import unnamed.DatabaseMigration
import io.reactivex.disposables.Disposable
import unnamed.EmailStatementService
import unnamed.ErrorBubble
import unnamed.FingerprintDialogHelper
import io.reactivex.functions.Function
import unnamed.KeyExchangeManager
import unnamed.KeyboardUtil
import unnamed.LoginEvent
import unnamed.LoginTracker
import unnamed.NetworkUtils
import unnamed.SessionIdManager
import unnamed.SettingManager
import unnamed.SnackbarHelper
import unnamed.StringUtil
import unnamed.UsernameEditDialog

/**
 * Implements AuthenticationCallback so that startAuthentication(this, 1001) in completeLogin
 * reports back through onAuthenticationComplete, onCardInformationNotComplete or
 * onRegisterNotComplete.
 */
class EnterPasswordActivity : BaseFingerprintActivity(), AuthenticationCallback {
    /**
     * Password carried between steps: it is filled by validateInputs from normalizedPassword or by
     * onFingerprintSucceeded from the stored fingerprint message. It is then read by
     * verifyAndSavePassword's default argument and by fetchDepositStatement's request and
     * completion handlers.
     */
    private var savedPassword: String = ""
    /**
     * Holds the auto-check text stream; it is assigned only in the app-lock branch of
     * initFingerprintCallback, so otherwise it stays null and the safe-call dispose in onDestroy
     * does nothing.
     */
    private var subscription: Disposable? = null
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * finishes the activity.
     */
    private var backPressedOnce: Boolean = false

    override fun getLayoutResId() = R.layout.activity_enter_password

    /**
     * True only when all four conditions hold: API 23 or newer, FingerprintDialogHelper reports
     * availability, no username is stored, and login is required. updateLoginViewState shows the
     * fingerprint lock switch exactly when this returns true.
     */
    override fun isFingerprintDisabled(): Boolean {
        val username = AuthenticationManager.getInstance().getUsername()
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (FingerprintDialogHelper.isAvailable(this))
                && (username == null || username.isEmpty())
                && SettingManager.getInstance().isLoginRequired())
    }

    /**
     * The prompt starts when the logged-in flag from an earlier login is set, or whenever login is
     * not required.
     */
    override fun shouldStartFingerprint(): Boolean = PreferenceStore.isLoggedInFlag() || !SettingManager.getInstance().isLoginRequired()

    /**
     * The stored fingerprint message becomes savedPassword and takes the same two paths as a typed
     * password. validateInputs is skipped on this route, so no network or empty-field check runs
     * first.
     */
    override fun onFingerprintSucceeded() {
        savedPassword = SettingManager.getInstance().getFingerprintMessage()
        if (!SettingManager.getInstance().isLoginRequired()) {
            // Passing true selects the mapped-password error text if the stored value no longer
            // verifies.
            verifyAndSavePassword(savedPassword, true)
        } else {
            fetchDepositStatement()
        }
    }

    override fun initFingerprintCallback() {
        super.initFingerprintCallback()

        // Tapping anywhere on the row toggles the switch, which in turn fires the checked-change
        // listener below when one is attached.
        fingerPrintSwitch_container.setOnClickListener { finger_print_lock_switch_compact.isChecked = !finger_print_lock_switch_compact.isChecked }

        // The listener is attached only if the row is visible at this point; updateLoginViewState,
        // run from initViews earlier in onCreate, decides that visibility.
        if (fingerPrintSwitch_container.visibility == View.VISIBLE) {
            finger_print_lock_switch_compact.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked && !FingerprintDialogHelper.hasEnrolledFingerprints(this)) {
                    SnackbarHelper.showCustomSnackbar(this, container, 0, SnackType.NORMAL, resources.getString(R.string.no_finger_enrolled),
                            resources.getString(R.string.enroll_fingers_setting),
                            View.OnClickListener {
                                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                startActivityForResult(intent, 0)
                            }, null)
                    SettingManager.getInstance().setFingerprintLockEnabled(false)
                    finger_print_lock_switch_compact.isChecked = false
                } else {
                    SettingManager.getInstance().setFingerprintLockEnabled(isChecked)
                }
            }
        }
        // Done submits, and returning true consumes the action; any other action returns false so
        // the default IME handling still runs.
        password_layout_container.passwordEt.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("login", "password_edittext_ime_action_done", null))
                submitPassword()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        // log in automatically once the typed password is long enough and valid
        val username = AuthenticationManager.getInstance().getUsername()
        // Runs only when no username is stored and login is not required, which is the branch
        // where submitPassword verifies locally instead of calling the server.
        if ((username == null || username.isEmpty()) && !SettingManager.getInstance().isLoginRequired()) {

            val passwordMinLength = resources.getInteger(R.integer.mobile_bank_password_min)
            // Never wait for more than 4 characters before trying to log in
            val checkPasswordThresh = Math.min(4, passwordMinLength)

            // Debouncing by 150 ms turns a burst of keystrokes into one check on the last text.
            // debounce emits on RxJava's computation scheduler, so observeOn moves work to the
            // main thread before the mapper and consumer touch views.
            subscription = RxTextView.afterTextChangeEvents(password_layout_container.passwordEt)
                    .debounce(150L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(TrimmingTextMapper)
                    .subscribe(object : Consumer<String> {
                        override fun accept(password: String) {
                            // Text below the threshold is ignored silently, so no error snackbar
                            // appears while the user is still typing.
                            if (password.length < checkPasswordThresh) {
                                return
                            }
                            // A partial or wrong password never reaches submitPassword from here.
                            // When it does verify, submitPassword re-reads the field through
                            // validateInputs and verifyAndSavePassword checks it once more.
                            if (PasswordUtil.getInstance().verifyPassword(password, true)) {
                                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData(
                                        "login",
                                        "password_edittext_ime_action_done",
                                        null))
                                submitPassword()
                            }
                        }
                    })
        }

        // The dialog stores the new name in AuthenticationManager and shows it in the field; the
        // login request later reads the field through the username getter, not the manager.
        username_edit_image.setOnClickListener {
            UsernameEditDialog(this, AuthenticationManager.getInstance().getUsername(),
                    object : UsernameEditDialog.UsernameListener {
                        override fun onUsernameEntered(username: String) {
                            AuthenticationManager.getInstance().setUsername(username)
                            username_edit_text.setText(username)
                        }
                    }).show()
        }

        commit_button.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("login",
                    "login_button", null))
            submitPassword()
        }
        forgot.setOnClickListener { showForgotPasswordOptions(this@EnterPasswordActivity, rootView) }

    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the screen leaves the foreground, including when the
        // fingerprint settings screen is opened.
        KeyboardUtil.hideKeyboard(this)
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            finish()
            return
        }
        backPressedOnce = true
        SnackbarHelper.showSnackbar(this, fragmentView, 1500,
                SnackType.NORMAL, getString(R.string.press_back_again))
        // The 2000 ms window outlasts the 1500 ms snackbar, so a second press still counts briefly
        // after the hint disappears.
        Handler().postDelayed({ backPressedOnce = false }, 2000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: authentication state is cleared before initViews reads the username, and
        // initViews sets the switch row visibility that initFingerprintCallback checks.
        initAuthManagers()
        initViews()
        initFingerprintCallback()
        setActionBarVisibility(false)
    }

    private fun initAuthManagers() {
        // Runs on every creation, discarding the previous AuthenticationManager state and session
        // id before any login attempt.
        AuthenticationManager.getInstance().clear()
        SessionIdManager.getInstance().clearSession()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the debounced stream so no pending emission reaches the activity after
        // destruction.
        subscription?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Focus goes to the username only when its row is shown and editable, which
        // updateLoginViewState sets up only for a required login with no stored username.
        if (username_container.visibility == View.VISIBLE &&
                username_edit_text.isEnabled) {
            username_edit_text.requestFocus()
        }
    }

    private fun initViews() {
        setActionBarTitle(getString(R.string.bank_name))

        configurePasswordField()
    }

    /**
     * Local check used when login is not required; verifyPassword(password, true) decides the
     * outcome. On success the password is saved as the fingerprint message, which
     * onFingerprintSucceeded reads back later, and finishWithResult closes the screen. The default
     * argument reads savedPassword at call time.
     */
    private fun verifyAndSavePassword(password: String = savedPassword, fromFingerprint: Boolean = false) {
        val isPasswordVerified = PasswordUtil.getInstance().verifyPassword(password, true)
        if (isPasswordVerified) {
            SettingManager.getInstance().setFingerprintMessage(password)
            finishWithResult()
        } else {
            SnackbarHelper.showSnackbar(this, fragmentView, 0,
                    SnackType.ERROR,
                    getString(if (fromFingerprint) {
                        R.string.mapped_password_error
                    } else {
                        R.string.app_password_error
                    }))

        }
    }

    /**
     * Common entry point for the button, the Done key and the auto-check. validateInputs also
     * copies the normalized field text into savedPassword, and both branches below depend on that
     * copy.
     */
    private fun submitPassword() {
        KeyboardUtil.hideKeyboard(this)

        if (!validateInputs()) {
            return
        }

        if (!SettingManager.getInstance().isLoginRequired()) {
            verifyAndSavePassword()
        } else {
            fetchDepositStatement()
        }
    }

    /**
     * Server login: the field's username and savedPassword go in the base request together with
     * every deposit AccountManager holds. The response therefore decides authentication and
     * returns balances in one call.
     */
    private fun fetchDepositStatement() {

        // Paired with LoginTracker.onLoginCompleted in completeLogin and completeSetPassword.
        LoginTracker.onLoginStarted()
        showProgressDialog()

        // Captured once, so every callback uses the name that was typed at submit time even if the
        // field changes before the response arrives.
        val username = this.username

        ApiClient.getInstance().create(EmailStatementService::class.java).getDepositStatement(
                GroupDepositStatementRequest.Builder(buildBaseRequest(username, savedPassword))
                        .balanceDeposits(AccountManager.getInstance().allDeposits)
                        .build())
                .enqueue(object : ApiCallback3<GroupDepositStatementResponse>(this@EnterPasswordActivity, "login") {

                    override fun onSuccess(call: Call<GroupDepositStatementResponse>, response: Response<GroupDepositStatementResponse>) {
                        // A missing or blank name or cif leaves the stored value untouched.
                        if (response.body()?.name.isNullOrBlank().not()) { // set username from server
                                SettingManager.getInstance().setUsername(response.body()?.name)
                        }

                        if (response.body()?.cif.isNullOrBlank().not()) { // set cif from server
                            AuthenticationManager.getInstance().setCif(response.body()?.cif)
                        }

                        // Only deposits already known to AccountManager are updated, and unknown
                        // numbers are skipped. Each field that is present overwrites the card,
                        // with balance and blocked amount converted by toLong, while absent fields
                        // keep their old values.
                        response.body()!!.balanceList?.forEach {
                            val deposit = AccountManager.getInstance().getCard(it.depositNumber)
                            if (deposit != null) {
                                it.balance?.run { deposit.setLastBalance(toLong()) }
                                it.blockedAmount?.run { deposit.lastBlockedAmount = toLong() }
                                it.currency?.let { deposit.currency = it }
                                AccountManager.getInstance().updateCardBalance(deposit)
                                AccountManager.getInstance().saveCard(deposit)
                            }
                        }
                        // Runs only after every known card has been updated and saved.
                        completeLogin(username, savedPassword)
                    }

                    // The server asks for a password to be set; the same credentials go through
                    // completeSetPassword, which adds the set_password extra to the result.
                    override fun onSetPasswordRequired(call: Call<GroupDepositStatementResponse>, response: Response<GroupDepositStatementResponse>) {
                        completeSetPassword(username, savedPassword)
                    }

                    // After the base handling, focus returns to the password field, the
                    // fingerprint prompt stops and the logged-in flag is cleared, so
                    // shouldStartFingerprint no longer returns true because of that flag.
                    override fun onAuthenticationError(call: Call<GroupDepositStatementResponse>, response: Response<GroupDepositStatementResponse>) {
                        super.onAuthenticationError(call, response)
                        password_layout_container.passwordEt.requestFocus()
                        stopFingerprint()
                        PreferenceStore.setLoggedInFlag(false)
                    }

                    override fun onError(call: Call<GroupDepositStatementResponse>, response: Response<GroupDepositStatementResponse>, message: String?) {
                        super.onError(call, response, message)
                        // Only messages ending in ",9" also get a long error bubble and a fresh
                        // key exchange; other errors get just the base handling.
                        if (message?.endsWith(",9") == true) {
                            ErrorBubble(getString(R.string.exchanging_key_was_not_sent)).show(Toast.LENGTH_LONG)
                            exchangeKey()
                        }
                    }

                })
    }

    companion object {

        @JvmStatic
        fun showForgotPasswordOptions(context: Context, rootView: View) {
            val passUrl = PreferenceStore.getUserPassUrl()
            // Values shorter than 10 characters are not opened. A 9-character value shows an
            // indefinite snackbar whose Call action dials the support number through a tel: URI,
            // while a 25-character value is passed to ACTION_VIEW as a URI.
            if (passUrl.length < 10) {
                SnackbarHelper.showCustomSnackbar(context, rootView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                        context.getString(R.string.go_to_bank_or_call), MBankApplication.appContext.getString(R.string.call),
                        View.OnClickListener {
                            context.startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("tel:" + context.getString(R.string.bank_support_tel_number))))
                        }, FontSize.MEDIUM)
            } else {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(passUrl)))
            }
        }

        /**
         * Maps each after-change event to the text read from its view at mapping time, trimmed,
         * for the auto-check consumer.
         */
        internal object TrimmingTextMapper : Function<TextViewAfterTextChangeEvent, String> {

            override fun apply(textViewAfterTextChangeEvent: TextViewAfterTextChangeEvent): String {
                val textView = textViewAfterTextChangeEvent.view()
                val string = textView.text.toString()
                return trimAny(string)
            }

            // strips leading and trailing characters up to and including the space
            private fun trimAny(string: String): String {
                // For example, "\t1234\n" becomes "1234", because tab and newline both fall below
                // the space character.
                return string.trim { it <= ' ' }
            }
        }
    }

    /**
     * The checks stop at the first failure: network, then a non-empty username only when login is
     * required, then a non-empty password. savedPassword is overwritten before its emptiness
     * check, so even a failed validation replaces the earlier value.
     */
    private fun validateInputs(): Boolean {

        if (!NetworkUtils.isNetworkAvailable(this, fragmentView)) {
            return false
        }

        if (SettingManager.getInstance().isLoginRequired()) {
            if (username.isEmpty()) {
                username_edit_text.requestFocus()
                username_edit_text
                        .error = getString(R.string.empty_error)
                return false
            }
        }
        savedPassword = normalizedPassword
        if (savedPassword.isEmpty()) {
            password_layout_container.passwordEt.requestFocus()
            password_layout_container.passwordEt
                    .error = getString(R.string.empty_error)
            return false

        }
        return true
    }

    /**
     * Returns the builder unbuilt so that GroupDepositStatementRequest.Builder can wrap it and add
     * its own fields.
     */
    private fun buildBaseRequest(username: String, password: String): BaseRequest.Builder {
        return BaseRequest.Builder()
                .username(username)
                .password(password)
    }

    /**
     * Keyboard mode is switched off only when both the style resource flag and push setup are
     * true. Without force_username_constraint, the username field gets a plain TextKeyListener,
     * replacing the key listener from the layout. updateLoginViewState runs last, after the field
     * is configured.
     */
    private fun configurePasswordField() {
        password_layout_container.setVisibilityQaBtn(false)
        password_layout_container.setIconVisibilty(false)
        password_layout_container.setHint(getString(R.string.account_password))
        password_layout_container.setMaxLength(resources.getInteger(R.integer.mobile_bank_password_max_old))
        password_layout_container.setVisibilityCvv2(View.GONE)
        if (resources.getBoolean(R.bool.new_mobilebank_pass_style_enabled)
                && PreferenceStore.isPushNotificationSetup()) {
            password_layout_container.setKeyboardMode(false)
        }
        if (!resources.getBoolean(R.bool.force_username_constraint)) {
            username_edit_text.keyListener = TextKeyListener.getInstance()
        }
        updateLoginViewState()
    }

    /**
     * A given intent is copied so its extras, such as set_password, carry over. The copy is then
     * retargeted to AgreementActivity when isAgreementRequired is true, and otherwise to
     * MainActivity. loadPromotions can still use this activity after finish(), because finish()
     * only schedules the activity to close.
     */
    private fun openMainScreen(intent: Intent? = null) {
        // Key exchange and database migration are started before navigation so that they run on
        // every route into the main screen.
        exchangeKey()

        DatabaseMigration.migrateIfNeeded()

        val intent = if (intent != null) Intent(intent) else Intent()
        intent.setClass(this@EnterPasswordActivity,
                if (AgreementActivity.isAgreementRequired()) AgreementActivity::class.java else MainActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("is_authorized", true)
        startActivity(intent)
        finish()

        SplashActivity.loadPromotions(this@EnterPasswordActivity)
    }

    /**
     * Read from the field on each access. When the convert_all_input_numbers_to_english_numbers
     * resource is true, the trimmed text also passes through StringUtil.convertToEnglishNumbers.
     */
    private val normalizedPassword: String
        get() {
            var password = ""

            if (resources.getBoolean(R.bool.convert_all_input_numbers_to_english_numbers)) {
                password = StringUtil.convertToEnglishNumbers(password_layout_container.passwordEt
                        .text.toString().trim())
            } else {
                password = password_layout_container.passwordEt
                        .text.toString().trim()
            }
            return password
        }

    /**
     * Three states. Registration complete shows the stored username read-only with the edit icon.
     * Otherwise, with no username, a required login makes the name editable, and an app lock hides
     * the username and forgot rows and shows the welcome text, worded for fingerprint when
     * permitted. A stored username is shown read-only with the edit icon. The switch row then
     * follows isFingerprintDisabled.
     */
    private fun updateLoginViewState() {

        val username = AuthenticationManager.getInstance().getUsername()

        if (SettingManager.getInstance().isRegistrationComplete()) {
            forgot.setText(R.string.forgot_password)
            enter_password_desc.visibility = View.GONE
            password_desc.text = ""
            username_edit_text.setText(username)
            username_edit_text.isEnabled = false
            username_edit_image.visibility = View.VISIBLE
        } else {
            if (username == null || username.isEmpty()) {

                if (SettingManager.getInstance().isLoginRequired()) {
                    forgot.setText(R.string.forgot_or_have_not_username_and_password)
                    enter_password_desc.text = getString(R.string.enter_username_password)
                    password_desc.text = ""
                    username_edit_text.isEnabled = true
                    username_edit_image.visibility = View.GONE

                } else {
                    enter_password_desc.visibility = View.GONE
                    password_desc.text =
                            if (hasFingerprintPermission())
                                getString(R.string.message_app_lock_welcome_with_fingerprint)
                            else
                                getString(R.string.message_app_lock_welcome)
                    forgot.visibility = View.GONE
                    username_container.visibility = View.GONE
                }
            } else {
                forgot.setText(R.string.forgot_or_have_not_password)
                enter_password_desc.visibility = View.GONE
                password_desc.text = ""
                username_edit_text.setText(username)
                username_edit_text.isEnabled = false
                username_edit_image.visibility = View.VISIBLE
            }
        }

        if (isFingerprintDisabled()) {
            fingerPrintSwitch_container.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the description's space in the layout while the
            // switch row is shown.
            password_desc.visibility = View.INVISIBLE
            finger_print_lock_switch_compact.isChecked = SettingManager.getInstance().isFingerprintLockEnabled()

        } else {
            fingerPrintSwitch_container.visibility = View.GONE
        }

    }

    /**
     * Re-read and trimmed on each access; this value, not AuthenticationManager's, is what the
     * login request sends.
     */
    private val username: String
        get() {
            val usernameOption = username_edit_text!!.text.toString()
            return usernameOption.trim()
        }

    /**
     * Reached after startAuthentication in completeLogin; the builder it supplies is passed on to
     * build the account list request.
     */
    override fun onAuthenticationComplete(resultCode: Int, data: BaseRequest.Builder?, faId: Long) {
        fetchAccounts(data)
    }

    /**
     * Incomplete card or registration data skips the account fetch and goes straight to the next
     * screen.
     */
    override fun onCardInformationNotComplete(resultCode: Int, faId: Long) {
        navigateAfterAuth()
    }

    override fun onRegisterNotComplete(resultCode: Int, faId: Long) {
        navigateAfterAuth()
    }

    /**
     * Called once synced account cards are saved; it ends in openMainScreen, as navigateAfterAuth
     * does.
     */
    private fun navigateAfterDeposits() {
        openMainScreen()
    }

    private fun navigateAfterAuth() {
        openMainScreen()
    }

    /**
     * Only onSuccess syncs the cards and records the refresh time. Each other callback overridden
     * here moves straight to the next screen without syncing, so login does not stall on this
     * call.
     */
    private fun fetchAccounts(data: BaseRequest.Builder?) {

        showProgressDialog()
        val accountsRequest = AccountListRequest.Builder(data).build()
        ApiClient.getInstance().create(ApiService::class.java).getAccounts(accountsRequest)
                .enqueue(object : ApiCallback3<AccountListResponse>(this@EnterPasswordActivity, "get_accounts") {
                    override fun onSuccess(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                        syncAccountCards(response.body()!!.relatedDeposits)

                        PreferenceStore.setLastRefreshAccountsTime(System.currentTimeMillis())
                    }

                    override fun onSetPasswordRequired(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                        navigateAfterAuth()
                    }

                    override fun onError(call: Call<AccountListResponse>, response: Response<AccountListResponse>, errorMsg: String) {
                        navigateAfterAuth()
                    }

                    override fun onFailure(call: Call<AccountListResponse>, t: Throwable) {
                        navigateAfterAuth()
                    }

                    override fun onRequestCancelled(call: Call<AccountListResponse>) {
                        navigateAfterAuth()
                    }

                    override fun onAuthenticationError(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                        navigateAfterAuth()
                    }

                    override fun onUnexpectedResponse(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                        navigateAfterAuth()
                    }
                })
    }

    /**
     * Reconciles AccountManager with the server list in three passes: collect local cards the
     * server returned, remove non-manual cards not among them, then add or update a card for each
     * returned deposit and save it to AccountCacheManager. Example: local A, B and manual M with
     * server A and C ends with B removed, M kept, A updated and C added.
     */
    private fun syncAccountCards(relatedDeposits: List<AccountListResponse.RelatedDeposit>) {
        val depositsToKeep = ArrayList<AccountCard>()

        for (relatedDeposit in relatedDeposits) {
            val card = AccountManager.getInstance().getCard(relatedDeposit.depositNumber)
            if (card != null) {
                depositsToKeep.add(card)
            }
        }
        val toDelete = ArrayList<AccountCard>()
        for (card in AccountManager.getInstance().cards) {
            if (!(depositsToKeep.contains(card))) {
                // Manual cards are kept even when the server no longer lists them.
                if (!card.isManual()) {
                    toDelete.add(card)
                }
            }
        }

        for (card in toDelete) {
            AccountManager.getInstance().removeCard(card)
        }
        for (relatedDeposit in relatedDeposits) {
            val existingCard = AccountManager.getInstance().getCard(relatedDeposit.depositNumber)

            // if not already saved in AccountManager
            if (existingCard == null) {
                val card = AccountCard(relatedDeposit)
                AccountManager.getInstance().addCard(card)
                AccountCacheManager.getInstance().saveCard(this@EnterPasswordActivity, card)
            } else {
                existingCard.updateAccountCard(relatedDeposit)
                AccountCacheManager.getInstance().saveCard(this@EnterPasswordActivity, existingCard)
            }
        }
        // Navigation starts only after every card has been saved to the cache.
        navigateAfterDeposits()
    }

    /**
     * Only failure is handled here; runOnUiThread shows the bubble on the main thread whichever
     * thread reports the failure.
     */
    private fun exchangeKey() {
        KeyExchangeManager.exchangeSecurityKey(object : KeyExchangeManager.KeyExchangeListener {
            override fun onExchangeFailed() {
                runOnUiThread { ErrorBubble(getString(R.string.error_can_not_exchange_key)).show(Toast.LENGTH_LONG) }
            }
        })
    }

    /**
     * Follows the same steps as completeLogin, but the result always carries set_password. With
     * registration complete it is returned as RESULT_OK data. Otherwise registration is marked
     * COMPLETE, auto-login is enabled and the main screen opens with that intent, without
     * completeLogin's account check.
     */
    private fun completeSetPassword(username: String, password: String) {
        LoginTracker.onLoginCompleted()

        PreferenceStore.setLoggedInFlag(true)

        val dataItem = Intent()
        dataItem.putExtra("set_password", true)

        dispatchRequest(LoginEvent("login"))

        AuthenticationManager.getInstance().setPassword(password)
        AuthenticationManager.getInstance().setUsername(username)
        SettingManager.getInstance().savePassword(password)

        if (SettingManager.getInstance().isRegistrationComplete()) {
            setResult(Activity.RESULT_OK, dataItem)
            finish()

        } else {
            SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE)
            SettingManager.getInstance().setAutoLoginEnabled(true)
            openMainScreen(dataItem)
        }
    }

    /**
     * Stores the credentials, sets the logged-in flag and dispatches a login event. A completed
     * registration just returns RESULT_OK. Otherwise registration is marked complete; with no
     * stored accounts, startAuthentication with request code 1001 runs, and the flow resumes in
     * the AuthenticationCallback methods.
     */
    private fun completeLogin(username: String, password: String) {
        LoginTracker.onLoginCompleted()

        PreferenceStore.setLoggedInFlag(true)

        dispatchRequest(LoginEvent("login"))
        AuthenticationManager.getInstance().setPassword(password)
        AuthenticationManager.getInstance().setUsername(username)

        SettingManager.getInstance().savePassword(password)

        if (SettingManager.getInstance().isRegistrationComplete()) {
            setResult(Activity.RESULT_OK)
            finish()

        } else {
            SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE)
            SettingManager.getInstance().setAutoLoginEnabled(true)
            if (AccountManager.getInstance().hasAccounts()) {
                openMainScreen()
            } else {
                AuthenticationManager.getInstance().startAuthentication(this@EnterPasswordActivity,
                        1001)
            }
        }
    }
}

// Views of activity_enter_password, looked up by id.
private val EnterPasswordActivity.commit_button: View get() = findViewById(R.id.commit_button)
/**
 * Each of these properties calls findViewById on every access, so no view reference is held
 * between calls.
 */
private val EnterPasswordActivity.enter_password_desc: TextView get() = findViewById(R.id.enter_password_desc)
private val EnterPasswordActivity.fingerPrintSwitch_container: View get() = findViewById(R.id.fingerPrintSwitch_container)
private val EnterPasswordActivity.finger_print_lock_switch_compact: android.widget.CompoundButton get() = findViewById(R.id.finger_print_lock_switch_compact)
private val EnterPasswordActivity.forgot: TextView get() = findViewById(R.id.forgot)
private val EnterPasswordActivity.password_desc: TextView get() = findViewById(R.id.password_desc)
private val EnterPasswordActivity.password_layout_container: com.lannedor.mbank.view.PasswordValidationView get() = findViewById(R.id.password_layout_container)
private val EnterPasswordActivity.username_container: View get() = findViewById(R.id.username_container)
private val EnterPasswordActivity.username_edit_image: View get() = findViewById(R.id.username_edit_image)
private val EnterPasswordActivity.username_edit_text: TextView get() = findViewById(R.id.username_edit_text)
/**
 * Anchor for the no-fingerprint-enrolled snackbar in initFingerprintCallback.
 */
private val EnterPasswordActivity.container: View get() = findViewById(R.id.container)
/**
 * Anchor for the back-press and password-error snackbars, also passed to
 * NetworkUtils.isNetworkAvailable.
 */
private val EnterPasswordActivity.fragmentView: View get() = findViewById(R.id.fragmentView)
