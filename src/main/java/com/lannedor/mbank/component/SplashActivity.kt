/*
 * Runs the splash screen. It plays the logo animation and shows the version, then runs one-time
 * app setup on an io thread: the signature check, sync, migration, seeding once per version code,
 * job scheduling, reading SMS, and prefetching config and content. In parallel it makes sure a
 * secondary password exists, fetching it through checkPublicKey when it is missing. It then runs
 * the device checks in a fixed order: debuggable or debugger attached, then reversed, then rooted.
 * Finally launchNextActivity picks the next screen from the registration state and forwards any
 * notification or deep-link extras. The dialog callbacks, alertDialog and isExiting are shared
 * between the security dialogs and their button handlers.
 */
package com.lannedor.mbank.component

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.lannedor.checkversionclient.IResponseCallback
import com.lannedor.checkversionclient.Response
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommends
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.Recommend
import com.lannedor.mbank.enums.UserStatus
import com.lannedor.mbank.network.NetworkCheckReceiver
import com.lannedor.mbank.network.request.PublicKeyRequest
import com.lannedor.mbank.network.response.PublicKeyResponse
import com.lannedor.mbank.notification.DailyCheckingReceiver
import com.lannedor.mbank.notification.WeeklyCheckingReceiver
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomTextView
import com.veldetor.payboom.core.PBCore
import com.veldetor.payboom.models.Promotion
import com.jaredrummler.android.widget.AnimatedSvgView

import ir.metrix.sdk.Metrix

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback

import unnamed.AccountCacheManager
import unnamed.AccountManager
import unnamed.ApiClient2
import unnamed.ApiService
import unnamed.AlertDialogListener
import unnamed.AlertViewDialog
import unnamed.AnalyticsTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.ApiInterface
import unnamed.AppContextHolder
import unnamed.TransactionRepository
import unnamed.BankRegistry
import unnamed.CouchbaseSyncManager
import unnamed.ConfigLoader
import io.reactivex.functions.Consumer
import unnamed.DatabaseMigration
import com.orm.SugarRecord
import unnamed.DeviceSecurity
import unnamed.DeviceUtil
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import unnamed.ErrorBubble
import unnamed.KeyExchangeManager
import unnamed.MBankConfig
import unnamed.NetworkUtils
import io.reactivex.Observable
import unnamed.PayBoomUtil
import unnamed.PayboomCallback
import unnamed.PayboomInitialData
import unnamed.PreferenceStore2
import io.reactivex.schedulers.Schedulers
import unnamed.SettingManager
import unnamed.SignatureVerifier
import unnamed.SmsTransactionParser
import unnamed.TipItem
import unnamed.ToastHelper
import unnamed.TransactionTagRepository
import com.lannedor.mbank.common.TransactionTypeManager

internal class SplashActivity : AppCompatActivity() {

    /**
     * Used by the rooted-device dialog. It stays null until createRootCallbacks runs, which
     * onCreate calls before any path that can show a dialog.
     */
    private var rootCheckCallback: AlertDialogListener? = null
    /**
     * Used by the debuggable and reversed-app error dialogs shown through showErrorDialog.
     */
    private var exitCallback: AlertDialogListener? = null
    /**
     * Holds the dialog shown most recently. The negative-click handlers show this same instance
     * again, and onDestroy dismisses it.
     */
    private var alertDialog: AlertViewDialog? = null
    /**
     * Assigned from subscribe in onCreate and disposed in the consumer once initializeApp returns.
     * The result is delivered by a post to the main thread, which is still busy in onCreate, so
     * the field is set before accept reads it.
     */
    private lateinit var backgroundDisposable: Disposable
    /**
     * Set to true once the user confirms continuing or exiting, so the negative-click handlers
     * stop showing the dialog again. It is reset to false each time the root dialog is built.
     */
    private var isExiting: Boolean = false
    /**
     * Used here only to record the "device_is_rooted" user property.
     */
    @Inject
    @JvmField
    var deviceStore: AnalyticsTracker
    @Inject
    @JvmField
    var apiServiceDagger: ApiInterface


    /**
     * Both fields are filled from the application component at construction, so they hold values
     * before onCreate whether or not injection happens. The `!!` throws if the component returns
     * null.
     */
    init {
            deviceStore = MBankApplication.getComponent().analyticsTracker!!
            apiServiceDagger = MBankApplication.getComponent().apiInterface!!

    }

    /**
     * Records the rooted property first, then decides whether to continue. When the user confirmed
     * earlier and restrict_rooted_devices is false, it goes straight on, even on a rooted device.
     * When the flag is true, the stored confirmation is ignored and a rooted device gets the
     * dialog on every launch. An unrooted device always continues.
     */
    private fun handleRootedDevice() {
        if (DeviceSecurity.isRooted()) {
            markDeviceRooted()
        }

        val continueAnyway = PreferenceStore2.getBoolean("IS_USER_CONFIRM_ROOT_MODE_DEVICE", false)
        if (continueAnyway && !resources.getBoolean(R.bool.restrict_rooted_devices)) {
            launchNextActivity()
            return
        }
        if (DeviceSecurity.isRooted()) {
            isExiting = false
            // Clears the earlier confirmation, so continuing past this dialog needs a fresh
            // positive click, which stores true again.
            PreferenceStore2.putBoolean("IS_USER_CONFIRM_ROOT_MODE_DEVICE", false)
            alertDialog = AlertViewDialog(this, R.layout.alert_view, false, rootCheckCallback, getString(R.string.device_is_rooted))
            // Only the dialog buttons can close it, so the flow always passes through
            // rootCheckCallback.
            alertDialog!!.setCanceledOnTouchOutside(false)
            alertDialog!!.show()
        } else {
            launchNextActivity()
        }
    }

    private fun checkEmulator() {
        // Shows an informational toast when the holder reports isReady. Startup carries on either
        // way.
        if (AppContextHolder.getOrCreate(this).isReady) {
            Toast.makeText(this, "is Emulator", Toast.LENGTH_LONG).show()
        }
    }

    private fun checkDeviceSecurity() {
        verifyDeviceSafety()
    }

    /**
     * Stores each emitted DailyRecommends. A storage exception is caught and printed, so it does
     * not reach the observer's error path. Network errors are ignored, so the stored
     * recommendations stay as they were.
     */
    private fun createDailyRecommendsObserver(): DisposableObserver<DailyRecommends> {
        return object : DisposableObserver<DailyRecommends>() {
            override fun onNext(dailyRecommends: DailyRecommends) {
                try {
                    saveDailyRecommends(dailyRecommends)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }
    }


    private fun createTipsObserver(): DisposableObserver<List<TipItem>> {
        return TipsObserver()
    }

    private fun fetchDailyRecommends(): Observable<DailyRecommends> {
        return apiServiceDagger.dailyRecommendation

    }

    private fun fetchTips(): Observable<List<TipItem>> {
        // The repository's lastTipServerId is passed as the request argument. The results go to
        // TipsObserver, which saves them through the same repository.
        return apiServiceDagger.getDoYouKnow(TransactionRepository.getInstance().lastTipServerId)
    }

    /**
     * Loads "MBank_Config_V2" asynchronously. Only a successful response is stored through
     * saveConfig. Unsuccessful responses and failures leave the stored config untouched.
     */
    private fun fetchRemoteConfig() {
        ConfigLoader.getInstance(MBankApplication.appContext).load("MBank_Config_V2", MBankConfig::class.java, object : IResponseCallback<MBankConfig> {
            override fun onResponse(response: Response<MBankConfig>) {
                if (response.isSuccessful) {
                    saveConfig(response.body())
                }
            }

            override fun onFailure(t: Throwable) {
                // Intentionally ignored in Splash
            }
        })
    }

    fun isExiting(): Boolean {
        return isExiting
    }

    /**
     * Only requests the key when online and registered, sending pinNumber as the mobile field, and
     * stores the returned key as secondaryPassword. Each outcome calls launchAfterKeyCheck once,
     * whether success, error response, network failure, or the offline or unregistered case, so
     * the splash proceeds even without a key.
     */
    private fun checkPublicKey() {
        if (NetworkUtils.isConnected() && SettingManager.getInstance().isRegisteredOrVerified) {

            val requestBuilder = PublicKeyRequest.Builder()
            requestBuilder.mobile(SettingManager.getInstance().pinNumber)
            val apiRequest = requestBuilder.build()

            val service = ApiClient2.getInstance().create(ApiService::class.java)

            service.getPublicKey(apiRequest).enqueue(object : Callback<PublicKeyResponse> {
                override fun onResponse(call: Call<PublicKeyResponse>, response: retrofit2.Response<PublicKeyResponse>?) {
                    if (response != null && response.isSuccessful) {
                        val apiResponse = response.body()
                        SettingManager.getInstance().secondaryPassword = apiResponse!!.key
                        launchAfterKeyCheck()
                    } else {
                        launchAfterKeyCheck()
                    }
                }

                override fun onFailure(call: Call<PublicKeyResponse>, t: Throwable) {
                    launchAfterKeyCheck()
                }
            })
        } else {
            launchAfterKeyCheck()
        }
    }

    /**
     * Marks the intent with notification_mode 4, copies any "message" query parameter, and maps
     * the last path segment to a fixed id. It compares "/" plus that segment against the path
     * string resources. For example, if the last segment is "x" and path_transfer is "/x", the id
     * becomes 1003. A URI with no path or no segments returns before adding any extra. An
     * unmatched segment keeps mode 4 but gets no id.
     */
    private fun routeDeepLink(data: Uri, i: Intent) {
        val path = data.path ?: return
        // When the URI path already starts with "/", fullPath begins with two slashes. It is only
        // used with contains, so the extra slash does not affect matching.
        val fullPath = "/" + path
        if (data.pathSegments.isEmpty()) return
        val s = "/" + data.pathSegments.last()

        i.putExtra("notification_mode", 4)

        if (data.getQueryParameter("message") != null)
            i.putExtra("notification_query_param_message", data.getQueryParameter("message"))

        if (s == getString(R.string.path_bill)) {
            i.putExtra("id", 1004L)
        } else if (s == getString(R.string.path_charge) || s == getString(R.string.path_internet)) {
            i.putExtra("id", 1006L)
        } else if (s == getString(R.string.path_about)) {
            i.putExtra("id", 1023L)
        } else if (s == getString(R.string.path_addcard)) {
            i.putExtra("id", 1010L)
        } else if (s == getString(R.string.path_transfer)) {
            i.putExtra("id", 1003L)
        } else if (s == getString(R.string.path_balance)) {
            i.putExtra("id", 1002L)
        } else if (s == getString(R.string.path_branchmap)) {
            i.putExtra("id", 1029L)
        } else if (s == getString(R.string.path_cheque)) {
            i.putExtra("id", 1028L)
        } else if (s == getString(R.string.path_settings)) {
            i.putExtra("id", 1012L)
        } else if (s == getString(R.string.path_profile)) {
            i.putExtra("id", 1027L)
        } else if (s == getString(R.string.path_help)) {
            i.putExtra("id", 1026L)
        } else if (s == getString(R.string.path_loan)) {
            i.putExtra("id", 1018L)
        } else if (s == getString(R.string.path_averagedeposit)) {
            i.putExtra("id", 1043L)
        } else if (s == getString(R.string.path_transactions)) {
            i.putExtra("id", 1001L)
        } else if (s == getString(R.string.path_peoples)) {
            i.putExtra("id", 1005L)
        } else if (s == getString(R.string.path_pushintroduction)) {
            i.putExtra("id", 1039L)
        } else if (s == getString(R.string.path_payboom)) {
            i.putExtra("id", 1034L)
        } else if (s == getString(R.string.path_giftcard)) {
            i.putExtra("id", 1066L)
        } else if (s == getString(R.string.path_bill_inquiry)) {
            i.putExtra("id", 1047L)
        } else if (s == getString(R.string.path_car_services)) {
            i.putExtra("id", 1049L)
        } else if (s == getString(R.string.path_contacts)) {
            i.putExtra("id", 1051L)
        } else if (s == getString(R.string.path_open_deposit)) {
            i.putExtra("id", 1054L)
        } else if (s == getString(R.string.path_web_navigation)) {
            // For the web navigation segment, the id comes from a substring of the whole path. If
            // neither web path appears, no id is set.
            if (fullPath.contains(getString(R.string.path_web_giftcard))) {
                i.putExtra("id", 1066L)
            } else if (fullPath.contains(getString(R.string.path_web_open_deposit))) {
                i.putExtra("id", 1054L)
            }
        }
    }

    private fun saveDailyRecommends(dailyRecommends: DailyRecommends) {
        PreferenceStore2.putObject("Daily_Recomends", dailyRecommends)
    }


    private fun saveConfig(config: MBankConfig) {
        PreferenceStore2.putObject("MBank_Config", config)
        // Runs after the new config is stored, so the migration status is recomputed once the new
        // value is in place.
        SettingManager.getInstance().refreshMigrationStatus()
    }

    /**
     * A launch with notification_mode missing or 0 waits 1200 ms, which leaves time for the splash
     * animation. A non-zero mode, as from a notification, runs the checks at once. The Handler
     * uses mainLooper, so the checks and any dialog run on the UI thread even when this is reached
     * from a network callback.
     */
    private fun launchAfterKeyCheck() {
        if (KeyExchangeManager.isExchangeAllowed() && NetworkUtils.isConnected()) {
            ToastHelper(this, getString(R.string.exchanging_key)).showToast(Toast.LENGTH_LONG)
        }
        if (intent.getIntExtra("notification_mode", 0) == 0) {
            Handler(mainLooper).postDelayed({ checkDeviceSecurity() }, 1200L)
        } else {
            checkDeviceSecurity()
        }
    }

    private fun markDeviceRooted() {
        deviceStore.setUserProperty("device_is_rooted", "true")
    }

    private fun hasDefaultPeople(): Boolean {
        // The default People record uses id -2. initializeApp refreshes account cards when it is
        // missing or has no entities.
        return SugarRecord.findById<People>(People::class.java, -2L) != null
    }

    private fun isPeopleListEmpty(): Boolean {
        return TransactionRepository.getInstance().getPeopleEntities(-2L).size == 0
    }

    /**
     * check conditions before starting proper activity
     */
    private fun launchNextActivity() {
        // Not registered leads to RegisterActivity. When registered with force_login_based set,
        // Unknown and ShahkarRejectedUser go to CheckNationalCodeActivity. Guest goes to
        // SetPasswordActivity only when neither an encrypted nor a plain API key exists, and
        // otherwise to AgreementActivity or MainActivity. Without force_login_based, the same key
        // rule applies when isGuestLoginRequired is true. For example, registered, force off,
        // guest login required and no keys gives SetPasswordActivity. Every branch yields a class.
        val nextActivityClass: Class<*>? = when {
            SettingManager.getInstance().isRegisteredOrVerified ->
                if (resources.getBoolean(R.bool.force_login_based))
                    when (SettingManager.getInstance().userStatus) {
                        UserStatus.Unknown, UserStatus.ShahkarRejectedUser -> CheckNationalCodeActivity::class.java
                        UserStatus.Guest ->
                            if (!SettingManager.getInstance().hasEncryptedApiKey())
                                if (!SettingManager.getInstance().hasApiKey()) {
                                    SetPasswordActivity::class.java
                                } else {
                                    if (AgreementActivity.isAgreementRequired()) {
                                        AgreementActivity::class.java
                                    } else {
                                        MainActivity::class.java
                                    }
                                }
                            else {
                                if (AgreementActivity.isAgreementRequired()) {
                                    AgreementActivity::class.java
                                } else {
                                    MainActivity::class.java
                                }
                            }
                        else ->
                            if (AgreementActivity.isAgreementRequired()) {
                                AgreementActivity::class.java
                            } else {
                                MainActivity::class.java
                            }
                    }
                else if (SettingManager.getInstance().isGuestLoginRequired) {
                    when {
                        !SettingManager.getInstance().hasEncryptedApiKey() ->
                            if (!SettingManager.getInstance().hasApiKey()) {
                                SetPasswordActivity::class.java
                            } else {
                                if (AgreementActivity.isAgreementRequired()) {
                                    AgreementActivity::class.java
                                } else {
                                    MainActivity::class.java
                                }
                            }
                        else -> {
                            if (AgreementActivity.isAgreementRequired()) {
                                AgreementActivity::class.java
                            } else {
                                MainActivity::class.java
                            }
                        }
                    }
                } else {
                    if (AgreementActivity.isAgreementRequired()) {
                        AgreementActivity::class.java
                    } else {
                        MainActivity::class.java
                    }
                }
            else -> RegisterActivity::class.java
        }
        val activityIntent = Intent(this, nextActivityClass)
        // The target starts with CLEAR_TOP and NEW_TASK. The later finish removes the splash, so
        // back does not return to it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val data = getIntent().data
        // Without a URI, notification_mode and id are forwarded unchanged, defaulting to 0. With a
        // URI, routeDeepLink sets them instead, and MsgId is forwarded only when it is positive.
        if (data == null) {
            activityIntent.putExtra("notification_mode", getIntent().getIntExtra("notification_mode", 0))
            activityIntent.putExtra("id", getIntent().getLongExtra("id", 0))
        } else {
            routeDeepLink(data, activityIntent)
            val msgId = getIntent().getLongExtra("MsgId", 0L)
            if (msgId > 0L)
                activityIntent.putExtra("MsgId", msgId)
        }
        startActivity(activityIntent)
        finish()
    }

    private fun subscribeToData() {

            // Runs on the io thread from initializeApp. The two requests are independent, neither
            // waits for the other, and both deliver results on the main thread.
            apiServiceDagger = MBankApplication.getComponent().apiInterface
            fetchDailyRecommends()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createDailyRecommendsObserver())

            fetchTips()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createTipsObserver())


    }

    /**
     * Animation and version come first. The callbacks are created before anything that can show a
     * dialog, and setup then starts in the background. If a secondary password already exists, the
     * checks start here. Otherwise hasPublicKey has already started checkPublicKey, which calls
     * launchAfterKeyCheck itself. Navigation therefore runs alongside initializeApp and does not
     * wait for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)

        startSplashAnimation()
        showAppVersion()

        createRootCallbacks()
        checkEmulator()

        backgroundDisposable = Observable.fromCallable {
            initializeApp()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        backgroundDisposable.dispose()
                    }
                })

        if (hasPublicKey()) {
            launchAfterKeyCheck()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog still showing, so it is not left attached to a destroyed activity.
        alertDialog?.dismiss()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Forward deep links to the Metrix SDK
        if (getString(R.string.metrix_tracking_app_id).isNotEmpty()) {
            val data = intent?.data
            if (data != null) {
                Metrix.getInstance().appWillOpenUrl(data)
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 100 matches the request made in initializeApp. Only the first result, READ_SMS, is
        // checked. An empty result, as when the request is cancelled, does nothing.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            SmsTransactionParser.getInstance().fetchNewSms()
    }

    /**
     * Pushes every stored AccountCard into AccountCacheManager. It is called from initializeApp on
     * the io thread.
     */
    private fun refreshAccountCards() {
        val accountCards = SugarRecord.listAll<AccountCard>(AccountCard::class.java)
        for (accountCard in accountCards) {
            AccountCacheManager.getInstance().updateCard(MBankApplication.appContext, accountCard)
        }
    }

    /**
     * Returns true only when secondaryPassword is non-empty. Otherwise it starts checkPublicKey as
     * a side effect and returns false. That call leads to launchAfterKeyCheck on its own, so the
     * caller must not call launchAfterKeyCheck again.
     */
    private fun hasPublicKey(): Boolean {
        if (SettingManager.getInstance().secondaryPassword == null
                || SettingManager.getInstance().secondaryPassword.isEmpty()) {
            checkPublicKey()
        } else {
            return true
        }
        return false
    }

    private fun verifyDeviceSafety() {

        try {
            // The debuggable manifest flag or an attached debugger is checked before the reversed
            // check, and root handling runs only when both pass. Both error dialogs use
            // exitCallback. An exception in any check falls through to root handling.
            if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 || Debug.isDebuggerConnected()) {
                showErrorDialog(getString(R.string.app_is_debaggable_run))
            } else if (DeviceSecurity.isReversed()) {
                showErrorDialog(getString(R.string.reverse_app_is_install))
            } else {
                handleRootedDevice()
            }

        } catch (e: Exception) {
            handleRootedDevice()
        }


    }

    /**
     * Runs on an io thread. When the signature is untrusted, the activity finishes and the process
     * exits before any later step runs.
     */
    private fun initializeApp() {
        // Check if SignatureVerifier is trusted
        if (!SignatureVerifier.isSignatureTrusted()) {
            finish()
            System.exit(0)
        }

        // Start CouchbaseSync
        CouchbaseSyncManager.startSyncIfAllowed()

        // Check if database requires migration
        DatabaseMigration.migrateIfNeeded()

        // Update regular event statuses
        TransactionRepository.getInstance().updateRegularEventStatuses()

        // Refresh account session
        AccountManager.refreshSession()

        // Check if people not added
        if (!hasDefaultPeople() || isPeopleListEmpty()) {
            refreshAccountCards()
        }

        // Sync tags to history
        TransactionTagRepository.instance.syncTagsToHistory()

        // Seed transfer limits
        val lastLaunchVC = PreferenceStore2.getInt("LAST_LAUNCH_VC", -1)
        val vc = DeviceUtil.getInstance(this).versionCode
        if (lastLaunchVC < vc) {
            TransactionRepository.getInstance().seedTransferLimits(MBankApplication.appContext)
            TransactionRepository.getInstance().seedErrorData()
            PreferenceStore2.putInt("LAST_LAUNCH_VC", DeviceUtil.getInstance(this).versionCode)
        }

        // Schedule Network Check
        NetworkCheckReceiver.scheduleNetworkCheck(this)

        // Schedule Weekly Checker
        WeeklyCheckingReceiver.scheduleWeeklyJob(this)

        // Schedule Daily Checker
        DailyCheckingReceiver.scheduleDailyAlarm(this)

        // Load Payboom promotions

        try {
            loadPromotions(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        BankRegistry.getInstance()

        // Check if user is registered or verified
        if (SettingManager.getInstance().isRegisteredOrVerified) {
            // Check permission and fetch new sms
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED))
                requestPermissions(arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), 100)

            else
                SmsTransactionParser.getInstance().fetchNewSms()
        }

        // Check if the internet is available
        if (NetworkUtils.isConnected()) {
            fetchRemoteConfig()
            subscribeToData()

            // Initialize KeyExchangeManager
            KeyExchangeManager.exchangeSecurityKey(object : KeyExchangeManager.KeyExchangeListener {
                override fun onExchangeFailed() {
                    // Posting to the UI thread keeps the bubble on the main thread, whatever
                    // thread calls the listener.
                    runOnUiThread { ErrorBubble(getString(R.string.error_can_not_exchange_key)).show(Toast.LENGTH_LONG) }
                }
            })

        }

        // Initialize TransactionTypeManager
        TransactionTypeManager.getInstance()

        SettingManager.getInstance()

        // The database is closed only when this thread holds its lock, and any error from closing
        // is ignored.
        if (TransactionRepository.getInstance().database.isDbLockedByCurrentThread) {
            try {
                TransactionRepository.getInstance().database.close()
            } catch (e: Exception) {
            }

        }

    }

    /**
     * Fills the version text from versionName and versionCode. If the package lookup fails, the
     * text is left as the layout set it.
     */
    private fun showAppVersion() {
        val appVersionTextView = findViewById<CustomTextView>(R.id.app_version_text_view)
        val pInfo: PackageInfo
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            nameNotFoundException.printStackTrace()
            return
        }

        val version = String.format(getString(R.string.version), pInfo.versionName, pInfo.versionCode)
        appVersionTextView.text = version
    }

    private fun startSplashAnimation() {
        val animatedSvgView = findViewById<AnimatedSvgView>(R.id.animated_svg_view)
        // Tracing starts after a 200 ms post on the view, with white trace and semi_white residue
        // colours.
        animatedSvgView.postDelayed({
            animatedSvgView.setTraceColor(Color.WHITE)
            animatedSvgView.setTraceResidueColor(ContextCompat.getColor(this@SplashActivity, R.color.semi_white))
            animatedSvgView.start()
        }, 200L)
    }

    /**
     * On the root dialog, a positive click finishes the activity when restrict_rooted_devices is
     * set. Otherwise it sets isExiting to stop re-showing, stores the confirmation so later
     * launches skip the dialog, and continues to the next screen. A negative click shows the same
     * dialog again unless the activity is finishing or exiting.
     */
    private fun createRootCallbacks() {
        rootCheckCallback = object : AlertDialogListener {
            override fun onDismiss() {
                // This callback is intentionally left empty
            }

            // A cancelled dialog is shown again unless the activity is finishing or already exiting.
            override fun onNegativeClick() {
                if (!isFinishing && !isExiting()) {
                    alertDialog!!.show()
                }
            }

            override fun onPositiveClick() {
                if (resources.getBoolean(R.bool.restrict_rooted_devices)) {
                    this@SplashActivity.finish()
                } else {
                    setExiting(true)
                    PreferenceStore2.putBoolean("IS_USER_CONFIRM_ROOT_MODE_DEVICE", true)
                    launchNextActivity()
                }
            }
        }

        exitCallback = object : AlertDialogListener {
            override fun onDismiss() {
                // This callback is intentionally left empty
            }

            // The error dialog reappears after a negative click until the user exits, so the app
            // cannot go on past a debuggable or reversed check.
            override fun onNegativeClick() {
                if (!isExiting()) {
                    alertDialog!!.show()
                }
            }

            override fun onPositiveClick() {
                setExiting(true)
                // A positive click ends the whole process, not just this activity.
                System.exit(0)
            }
        }
    }

    fun setExiting(exiting: Boolean) {
        isExiting = exiting
    }

    /**
     * Replaces the alertDialog reference, so the negative-click handler shows this error dialog
     * again.
     */
    private fun showErrorDialog(message: String) {
        alertDialog = AlertViewDialog(this, R.layout.alert_view, false, exitCallback, message)
        alertDialog!!.setCanceledOnTouchOutside(false)
        alertDialog!!.show()
    }

    /**
     * A private nested class that is not inner, so it holds no reference to the activity. It saves
     * each emitted tip list, and errors leave the stored tips unchanged.
     */
    private class TipsObserver : DisposableObserver<List<TipItem>>() {
        override fun onNext(tipModels: List<TipItem>) {
            TransactionRepository.getInstance().saveTips(tipModels)
        }

        override fun onError(e: Throwable) {
            // This callback is intentionally left empty
        }

        override fun onComplete() {
            // This callback is intentionally left empty
        }
    }

    /**
     * Stores the account id and token in preferences as they arrive.
     */
    internal class PromotionCallback : PayboomCallback() {
        override fun onAccountId(accountId: Long) {
            super.onAccountId(accountId)
            PreferenceStore2.putLong("accountIdPayboom", accountId)
        }

        override fun onGetOfferPromotion(promotionList: List<Promotion>?) {
            // All Recommend rows are deleted before the new ones are saved, so the table holds
            // only the latest promotion list, one row per promotion.
            SugarRecord.deleteAll(Recommend::class.java)
            for (promotionData in promotionList!!) {
                val recommend = Recommend(promotionData.id, promotionData.title, promotionData.getDescription(), promotionData.link, promotionData.imageUrl, promotionData.color, promotionData.type, promotionData.intentKey)
                recommend.save()
            }
        }

        override fun onToken(token: String?) {
            super.onToken(token)
            PreferenceStore2.putString("tokenPayboom", token)
        }
    }

    companion object {
        @JvmStatic
        fun loadPromotions(context: Context) {
            if (AgreementActivity.isAgreementRequired()) return
            val userPhone = PayBoomUtil.getInstance().formattedUserPhone
            if (userPhone.equals("", true))
                return
            PBCore.CoreFactory(PayboomInitialData(context, userPhone), context, PromotionCallback()).pbPaymentListener.getOfferPromotionFromServer()
        }
    }
}
