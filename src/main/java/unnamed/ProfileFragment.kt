package unnamed

import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.component.SplashActivity
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.ChangePasswordRequest
import com.lannedor.mbank.network.request.ChangeUsernameRequest
import com.lannedor.mbank.network.response.ChangePasswordResponse
import com.lannedor.mbank.network.response.ChangeUsernameResponse
import com.lannedor.mbank.sina.R
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File

import retrofit2.Call
import retrofit2.Response

/**
 * Implementing AuthenticationListener lets the request codes passed to requestAuthentication
 * (1221, 1222, 1224) come back to onAuthenticationComplete, onRegisterNotComplete or
 * onCardInformationNotComplete on this fragment.
 */
class ProfileFragment : BaseFragment(), ProfileView, AuthenticationListener {

    /**
     * Both flags come from the fragment arguments in onCreate. They trigger one change-password
     * flow in setupProfileViews and are then cleared.
     */
    private var isSetPasswordRequested = false
    private var showAlertChangePass = false
    /**
     * A new dialog is built and assigned on every tap of the logout row, so this always holds the
     * most recent one.
     */
    private lateinit var logoutConfirmationDialog: LogoutConfirmationDialog
    /**
     * Shared by the storage rationale dialog in the avatar click and the go-to-settings dialog in
     * onRequestPermissionsResult; whichever was built last is the one onDestroy dismisses.
     */
    private var permissionDialog: AlertViewDialog? = null
    /**
     * Reassigned by every checkAppUpdate call made while the fragment is added; refreshProfileInfo
     * then adds the newest one to disposables.
     */
    private lateinit var versionDisposable: DisposableObserver<VersionInfo>
    /**
     * Handed to the change-password, change-username and logout dialogs so their results reach the
     * network methods and LogoutHelper; as a lateinit it throws if read before setupClickListeners
     * assigns it.
     */
    private lateinit var profileListener: ProfileListener
    private lateinit var changeUsernameClickListener: View.OnClickListener
    /**
     * Null until the first setupProfileViews, which replaces it with a new container each time,
     * because a disposed CompositeDisposable immediately disposes anything added to it later.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * A BehaviorSubject, so a subscriber to getPauseObservable that arrives late still gets the
     * last pause value at once; only onPause emits, and it always emits true.
     */
    private val pauseSubject = BehaviorSubject.create<Boolean>()


    /**
     * Wipes local state in order (sync reset, database folder, authentication, transactions,
     * preferences, registration status) and restarts the app at SplashActivity. Any Throwable from
     * these steps switches the target to a deep-link intent back to the profile and shows a retry
     * toast; steps that already ran stay done.
     */
    companion object LogoutHelper {
        fun logout(activity: Activity?) {
            // The try is an expression, so whichever branch finishes supplies the intent that is
            // started below.
            val intent: Intent = try {
                CouchbaseSyncManager.resetSync()
                val databasePath = File(MBankApplication.appContext.filesDir, "db.cblite2")
                // Deletion is skipped when the folder is absent, for example on a second logout
                // right after the first.
                if (databasePath.exists()) {
                    FileUtils.deleteRecursive(databasePath)
                }

                AuthenticationManager.getInstance().clearAuthentication()
                TransactionRepository.getInstance().clearAllData()
                PreferenceStore2.clearAll(activity)
                // Registration is reset to NEED_PHONE before reload runs, so the reload happens
                // after all the stores above are cleared.
                SettingManager.getInstance().registerStatus = RegisterStatus.NEED_PHONE
                SettingManager.getInstance().reload()
                Intent(activity, SplashActivity::class.java)
            } catch (t: Throwable) {
                Toast.makeText(
                    activity,
                    R.string.exit_and_please_retry,
                    Toast.LENGTH_LONG
                ).show()
                // Fall back to reopening the profile screen through the app's deep link
                val profileUri = Uri.parse("mbank://" +
                    activity?.getString(R.string.host) + activity?.getString(R.string.path_profile))
                Intent(Intent.ACTION_VIEW, profileUri)
            }
            // The current activity is finished before the new one starts; with a null activity
            // nothing is finished or started, though the data above is still cleared.
            activity?.finish()
            // Both flags go on whichever intent was chosen, the splash intent or the deep-link
            // fallback.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }
    }

    /**
     * Each click is mapped to Unit so the presenter's intent stream carries no view data; the
     * other click getters below follow the same pattern.
     */
    override fun getAboutUsClicks(): Observable<Unit> {
        return RxView.clicks(fragmentProfile_aboutUs).map { Unit }
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.profile_setting)
    }

    override fun getSettingsClicks(): Observable<Unit> {
        return RxView.clicks(fragmentProfile_settings).map { Unit }
    }

    /**
     * An open nickname editor is closed first and the event is consumed (true), so one back press
     * closes the editor and a second one leaves the screen.
     */
    override fun onBackPressed(): Boolean {
        if (fragment_profile_edt_userNickName_holder.visibility == View.VISIBLE) {
            fragment_profile_edt_userNickName_holder.visibility = View.GONE
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Runs only while added, since fragmentContext and the views the observer writes need a host.
     * The lookup runs on the io scheduler and results come back on the main thread because the
     * observer touches views.
     */
    fun checkAppUpdate() {
        if (isAdded) {
            versionDisposable = VersionChecker.getVersionInfoObservable(fragmentContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createVersionObserver())
        }
    }

    override fun getAppComponent(): AppComponent {
        return MBankApplication.getAppComponent()
    }

    override fun createPresenter(): com.hannesdorfmann.mosby3.mvi.MviPresenter<*, *> =
        MBankApplication.getAppState(context).getProfilePresenter()

    /**
     * onNext shows either the update button or the up-to-date label and hides the other. The
     * version card becomes visible only in onComplete and is hidden in onError, so a stream that
     * emits and then errors leaves the text set but the card hidden.
     */
    fun createVersionObserver(): DisposableObserver<VersionInfo> {
        return object : DisposableObserver<VersionInfo>() {
            override fun onNext(versionInfo: VersionInfo) {
                if (versionInfo.isUpdateAvailable) {
                    // The update-available string takes only the brand name as its argument.
                    fragmentProfile_newVer.setText(
                        String.format(
                            getString(R.string.new_version_with_brand_name),
                            getString(R.string.brand_name)
                        )
                    )
                    fragmentProfile_updateVersion_btn.visibility = View.VISIBLE
                    fragmentProfile_versionIsUpdate_tv.visibility = View.GONE
                } else {
                    // The arguments (brand name, versionName, versionCode) must match the order of
                    // the placeholders in version_with_brand_name.
                    fragmentProfile_newVer.setText(
                        String.format(
                            getString(R.string.version_with_brand_name),
                            getString(R.string.brand_name),
                            versionInfo.versionName,
                            versionInfo.versionCode
                        )
                    )
                    fragmentProfile_versionIsUpdate_tv.visibility = View.VISIBLE
                    fragmentProfile_updateVersion_btn.visibility = View.GONE
                }
            }

            override fun onComplete() {
                cardView_checkVersion.visibility = View.VISIBLE
            }

            override fun onError(e: Throwable) {
                cardView_checkVersion.visibility = View.GONE
            }
        }
    }

    /**
     * The add label shows only when the cache lookup returns an existing regular file. Placeholder
     * and error use the same default avatar, so a failed load looks the same as having no avatar.
     */
    fun loadAvatar(invalidate: Boolean = true) {
        val cacheFile = CacheFileManager.getInstance()
            .getCacheFile(ServerAddresses.getProfileAvatarKey())
        if (cacheFile != null && cacheFile.isFile) {
            add.visibility = View.GONE
        } else {
            add.visibility = View.VISIBLE
        }

        // onActivityResult passes false after copying a new crop, which drops Picasso's cached
        // image for this file so the same path shows the new picture; the default true, used by
        // refreshProfileInfo, keeps the cached bitmap.
        if (!invalidate) {
            Picasso.with(activity).invalidate(cacheFile)
        }

        val picture = Picasso.with(activity).load(cacheFile)
        picture.placeholder(R.drawable.avatar_default)
        picture.error(R.drawable.avatar_default)
        picture.into(profile_user_avatar)
    }

    /**
     * AuthenticationManager's username fills user_name_text_view and profile_user_name, and
     * SettingManager's username fills both nickname views. It also starts a version check.
     */
    fun refreshProfileInfo() {
        loadAvatar()
        user_name_text_view.text = AuthenticationManager.getInstance().username
        profile_user_nick_name_tv.text = SettingManager.getInstance().username
        profile_user_nick_name.text = SettingManager.getInstance().username
        profile_user_name.text = AuthenticationManager.getInstance().username
        profile_user_phone_number.text = SettingManager.getInstance().pinNumber
        // If the switch listener from setupClickListeners is already attached, this assignment
        // runs it whenever the stored value differs from the switch's current state.
        finger_print_lock_switch_compact.isChecked = SettingManager.getInstance().isFingerprintLockEnabled
        checkAppUpdate()
        // The version subscription is added to disposables so that onPause and onDestroy cancel
        // it. disposables must already be non-null, which setupProfileViews ensures before calling this.
        if (versionDisposable != null) {
            disposables!!.add(versionDisposable)
        }
    }

    /**
     * The result comes back to this fragment's onActivityResult because start receives the
     * fragment. On API 28 and above the crop frame is a rectangle, below that an oval; the aspect
     * ratio is free and flipping is allowed.
     */
    fun startCropImage() {
        val activity = CropImage.activity()
        activity.setActivityTitle(getString(R.string.crop_image_title))
        val shape = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
            CropImageView.CropShape.RECTANGLE else CropImageView.CropShape.OVAL
        activity.setCropShape(shape)
        activity.setAllowFlipping(true)
        activity.setFixAspectRatio(false)
        activity.setNoOutputImage(false)
        activity.start(baseActivity, this)
    }

    fun navigateToAuthPage() {
        baseActivity.showFragment(AboutAppFragment())
    }

    fun requestAuthForDeviceSet() {
        baseActivity.openScreenById(1026)
    }

    /**
     * Runs for both setup and refresh states, so it must be safe to repeat: every visibility is
     * set on both branches instead of toggled, and the disposable container is recreated first.
     */
    fun setupProfileViews() {
        disposables = CompositeDisposable()
        fragmentProfile_supportNumber.text = String.format(getString(R.string.support_number), getString(R.string.bank_support_tel_number))
        fragmentProfile_supportNumber_desc.text = getString(R.string.bank_support_tel_number_desc)

        // A null or empty invitation link hides both the invite row and its divider; the invite
        // click handler relies on this to share only a non-empty link.
        fragmentProfile_invite.visibility = if (PreferenceStore.getInvitationLink().isNullOrEmpty()) View.GONE else View.VISIBLE
        invite_divider.visibility = if (PreferenceStore.getInvitationLink().isNullOrEmpty()) View.GONE else View.VISIBLE

        // The is_asr24_services resource flag picks which nickname layout is used; in that mode
        // the inline nickname editor also starts closed.
        if (resources.getBoolean(R.bool.is_asr24_services)) {
            userPassContainer_mobileBank.visibility = View.GONE
            profile_container_nickName.visibility = View.VISIBLE
            fragment_profile_edt_userNickName_holder.visibility = View.GONE
            profile_user_nick_name.visibility = View.GONE
        } else {
            profile_user_nick_name.visibility = View.VISIBLE
            profile_container_nickName.visibility = View.GONE
        }

        // The transfer-password row needs both the resource flag and isLoginRequired; for example,
        // the flag set but login not required still hides it.
        if (resources.getBoolean(R.bool.transfer_second_password_enabled) && SettingManager.getInstance().isLoginRequired) {
            change_transfer_password.visibility = View.VISIBLE
            transfer_password_separator.visibility = View.VISIBLE
        } else {
            change_transfer_password.visibility = View.GONE
            transfer_password_separator.visibility = View.GONE
        }

        refreshProfileInfo()

        // The flags are cleared only after startChangePasswordFlow, because that method passes
        // isSetPasswordRequested into the dialog it builds; clearing them first would always pass
        // false.
        if (isSetPasswordRequested || showAlertChangePass) {
            startChangePasswordFlow()
            isSetPasswordRequested = false
            showAlertChangePass = false
        }
    }

    override fun getSupportClicks(): Observable<Unit> {
        return RxView.clicks(fragmentProfile_supportLayout).map { Unit }
    }

    override fun getHelpClicks(): Observable<Unit> {
        return RxView.clicks(fragmentProfile_help).map { Unit }
    }

    /**
     * Reached from renderViewState; it opens screen 1012 through the host activity rather than
     * calling requestAuthentication directly.
     */
    fun requestAuthForUsername() {
        baseActivity.openScreenById(1012)
    }

    fun navigateToLogin() {
        baseActivity.callSupport()
    }

    /**
     * The current password sent is the one held by authenticatedBuilder. An unauthorized reply
     * re-authenticates with code 1222, which onAuthenticationComplete answers by reopening the pin
     * dialog. Any other failure only refreshes the session. Success stores the new password,
     * refreshes the session and clears the session id.
     */
    fun changeLoginPassword(authenticatedBuilder: BaseRequest.Builder,
                            newPassword: String) {
        startProgress()
        val request = ChangePasswordRequest.Builder(authenticatedBuilder)
            .currentPassword(authenticatedBuilder.password)
            .newPassword(newPassword).build()
        ApiClient3.getInstance().getService(ApiService::class.java)
            .changePassword(request)
            .enqueue(object : ApiCallback3<ChangePasswordResponse>(
                requestActivity, "change_password") {

                override fun onUnauthorized(call: Call<ChangePasswordResponse>,
                                            response: Response<ChangePasswordResponse>) {
                    AuthenticationManager.getInstance().requestAuthentication(
                        this@ProfileFragment, 1222, false)
                }

                override fun onFailure(call: Call<ChangePasswordResponse>,
                                       response: Response<ChangePasswordResponse>) {
                    AuthenticationManager.getInstance().refreshSession()
                }

                override fun onSuccess(call: Call<ChangePasswordResponse>,
                                       response: Response<ChangePasswordResponse>) {
                    SettingManager.getInstance().savePassword(request.newPassword)
                    AuthenticationManager.getInstance().refreshSession()
                    SessionIdManager.getInstance().clearSession()
                    // The response can arrive after the fragment has left its activity; isAdded
                    // guards getString and rootView, which need the host.
                    if (isAdded) {
                        SnackbarHelper.showSnackbar(activity, rootView, 0,
                            SnackType.INFO, getString(R.string.password_changed))
                    }
                    // The push-notification setup mark is set only when the
                    // new_mobilebank_pass_style_enabled flag can be read and is true.
                    if (context?.resources != null) {
                        val isPushNotifSetupNew =
                            context?.resources!!.getBoolean(R.bool.new_mobilebank_pass_style_enabled)
                        if (isPushNotifSetupNew) {
                            PreferenceStore.markPushNotificationSetup()
                        }
                    }
                }
            })
    }

    /**
     * Unlike the login change, the builder's password goes into ticketNumber and no current
     * password is set. An unauthorized reply re-authenticates with 1224, which reopens the pin
     * dialog in transfer mode.
     */
    fun changeTransferPassword(authenticatedBuilder: BaseRequest.Builder,
                               newPassword: String) {
        startProgress()
        val request = ChangePasswordRequest.Builder(authenticatedBuilder)
            .newPassword(newPassword)
            .ticketNumber(authenticatedBuilder.password)
            .build()

        ApiClient3.getInstance().getService(ApiService::class.java)
            .changeSecondTransferPassword(request)
            .enqueue(object : ApiCallback3<ChangePasswordResponse>(requestActivity,
                "change_password") {

                override fun onUnauthorized(call: Call<ChangePasswordResponse>,
                                            response: Response<ChangePasswordResponse>) {
                    AuthenticationManager.getInstance()
                        .requestAuthentication(this@ProfileFragment, 1224, false)
                }

                override fun onFailure(call: Call<ChangePasswordResponse>,
                                       response: Response<ChangePasswordResponse>) {
                    AuthenticationManager.getInstance().refreshSession()
                }

                override fun onSuccess(call: Call<ChangePasswordResponse>, response: Response<ChangePasswordResponse>) {
                    SnackbarHelper.showSnackbar(activity, rootView, 0,
                        SnackType.INFO, getString(R.string.transfer_password_changed))
                }
            })
    }

    /**
     * Without arguments both flags stay false. Each key defaults to false when it is missing from
     * the bundle.
     */
    override fun onCreate() {
        super.onCreate()
        if (arguments == null) return
        isSetPasswordRequested = arguments!!.getBoolean("set_password", false)
        showAlertChangePass = arguments!!.getBoolean("show_alert_change_pass", false)
    }

    /**
     * The password is sent only when request_password_on_username_edit is true. An unauthorized
     * reply re-authenticates with 1221, which onAuthenticationComplete answers with
     * ChangeUsernameDialog.
     */
    fun changeUsername(authenticatedBuilder: BaseRequest.Builder,
                        currentUsername: String, newUsername: String, password: String) {
        startProgress()
        val builder = ChangeUsernameRequest.Builder(authenticatedBuilder)
        if (resources.getBoolean(R.bool.request_password_on_username_edit)) {
            builder.currentUsername(currentUsername).newUsername(newUsername).password(password)
        } else {
            builder.currentUsername(currentUsername).newUsername(newUsername)
        }
        val request = builder.build()
        ApiClient3.getInstance().getService(ApiService::class.java)
            .changeUsername(request)
            .enqueue(object : ApiCallback3<ChangeUsernameResponse>(requestActivity,
                "change_username") {

                override fun onUnauthorized(call: Call<ChangeUsernameResponse>,
                                            response: Response<ChangeUsernameResponse>) {
                    AuthenticationManager.getInstance().requestAuthentication(this@ProfileFragment, 1221, false)
                }

                override fun onFailure(call: Call<ChangeUsernameResponse>,
                                       response: Response<ChangeUsernameResponse>) {
                    AuthenticationManager.getInstance().refreshSession()
                }

                override fun onSuccess(call: Call<ChangeUsernameResponse>,
                                       response: Response<ChangeUsernameResponse>) {
                    // Only user_name_text_view is updated here; profile_user_name shows the new
                    // name after the next refreshProfileInfo.
                    AuthenticationManager.getInstance().username = newUsername
                    SessionIdManager.getInstance().clearSession()
                    SnackbarHelper.showSnackbar(activity, rootView, 0,
                        SnackType.INFO, getString(R.string.username_changed))

                    user_name_text_view.text = AuthenticationManager.getInstance().username
                }
            })
    }

    /**
     * Used when login is not required; ProfileSettingsListener saves the password the dialog
     * reports and handles its dismissal.
     */
    fun showSetPasswordDialog() {
        val setPasswordDialog = ProfileSetPasswordDialog(
            baseActivity, R.layout.set_app_password_dialog, true, ProfileSettingsListener(),
            rootView)
        setPasswordDialog.show()
    }

    /**
     * When login is required the user needs COMPLETE registration and a connection, and the pin
     * dialog opens with a builder holding only the stored username from PreferenceStore2 key
     * "U_K". Otherwise the local set-password dialog is shown instead.
     */
    fun startChangePasswordFlow() {
        if (SettingManager.getInstance().isLoginRequired) {
            if (SettingManager.getInstance().registerStatus !== RegisterStatus.COMPLETE) {
                SnackbarHelper.showDepositPrompt(activity, rootView, resultBus)
                return
            }

            if (!NetworkUtils.checkInternetConnection(activity, rootView)) return

            val changeMBankPinDialog = ChangeMobileBankPinDialog(activity,
                R.layout.change_mobilebank_pin_dialog, true,
                isSetPasswordRequested, BaseRequest.Builder().username(
                    PreferenceStore2.getString("U_K", "")), profileListener)
            changeMBankPinDialog.show()
        } else {
            showSetPasswordDialog()
        }
    }

    /**
     * There is no login-required branch here; the row that calls this is shown only when
     * isLoginRequired holds (see setupProfileViews). The dialog gets an empty builder and the
     * trailing true for transfer mode.
     */
    fun startChangeTransferPasswordFlow() {
        if (SettingManager.getInstance().registerStatus !== RegisterStatus.COMPLETE) {
            SnackbarHelper.showDepositPrompt(activity, rootView, resultBus)
            return
        }

        if (!NetworkUtils.checkInternetConnection(activity, rootView)) return

        val changeMBankPinDialog = ChangeMobileBankPinDialog(activity,
            R.layout.change_mobilebank_pin_dialog, true,
            isSetPasswordRequested, BaseRequest.Builder(), profileListener, true)
        changeMBankPinDialog.show()
    }

    override fun getSubtitle(): CharSequence {
        return ""
    }

    /**
     * Returns the subject itself, so the presenter receives every emission from onPause.
     */
    override fun getPauseObservable(): Observable<Boolean> {
        return pauseSubject
    }

    /**
     * The fingerprint row and its divider are shown together only on API 23 and above, and only
     * when FingerprintDialogHelper reports the feature available.
     */
    override fun updateFingerprintVisibility() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
            FingerprintDialogHelper.isAvailable(context)) {
            finger_print_lock_container_layout.visibility = View.VISIBLE
            fingerPrint_divider.visibility = View.VISIBLE
        } else {
            fingerPrint_divider.visibility = View.GONE
            finger_print_lock_container_layout.visibility = View.GONE
        }
    }

    /** The activity's profile action: the same as a tap on the avatar. */
    fun emitProfileClick() {
        profile_user_avatar.performClick()
    }

    /**
     * profileListener and changeUsernameClickListener are assigned near the end, but they are read
     * only when a click runs, after this method has returned.
     */
    override fun setupClickListeners() {
        super.setupClickListeners()
        // On API 23 and above, a missing activity or missing READ_EXTERNAL_STORAGE shows a
        // rationale dialog instead of cropping. The permission request is made from onDismiss
        // rather than the positive button, and its result arrives in onRequestPermissionsResult
        // under code 1224. Below API 23 cropping starts at once.
        profile_user_avatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity == null || activity!!.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener {
                            override fun onPositiveClick() {
                                if (permissionDialog != null) {
                                    permissionDialog!!.dismiss()
                                }
                            }

                            override fun onNegativeClick() {
                            }

                            override fun onDismiss() {
                                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1224)
                            }
                        }, getString(R.string.file_permission_reason), getString(R.string.permission_request),
                            getString(R.string.got_it), R.drawable.ic_key_black_24dp)
                        permissionDialog?.setCanceledOnTouchOutside(true)
                        permissionDialog?.show()
                        return
                    }
                }
                startCropImage()
            }
        })

        // Flow: registration must be COMPLETE and the network reachable, then
        // changeUsernameClickListener requests authentication with 1221, and
        // onAuthenticationComplete opens ChangeUsernameDialog.
        change_username_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SettingManager.getInstance().registerStatus !== RegisterStatus.COMPLETE) {
                    SnackbarHelper.showDepositPrompt(activity, rootView, resultBus)
                    return
                }

                if (!NetworkUtils.checkInternetConnection(activity, rootView)) return

                changeUsernameClickListener.onClick(change_username_container)
            }
        })

        change_password_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startChangePasswordFlow()
            }
        })

        // Logout needs a registered or verified user; the confirmation dialog calls
        // profileListener.onLogout, which runs LogoutHelper.logout.
        logout_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!SettingManager.getInstance().isRegisteredOrVerified) {
                    SnackbarHelper.showDepositPrompt(activity, rootView, resultBus)
                    return
                }
                logoutConfirmationDialog = LogoutConfirmationDialog(activity, R.layout.logout_confirmation_dialog, true, profileListener)
                logoutConfirmationDialog.show()
            }
        })

        fragmentProfile_invite.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The shared text is app_share_text filled with the invitation link.
                val receiptSharer = ReceiptSharer.getInstance(context)
                receiptSharer.shareText(getString(R.string.app_share_text,
                    PreferenceStore.getInvitationLink()))
            }
        })

        // Each dialog callback is routed to its network method. onUsernameChange passes
        // oldUserName as the current name and currentUserName as the new one.
        profileListener = object : ProfileListener {
            override fun onPasswordChange(authenticatedBuilder: BaseRequest.Builder,
                oldPassword: String, newPassword: String) {
                changeLoginPassword(authenticatedBuilder, newPassword)
            }

            override fun onSecondPasswordChange(authenticatedBuilder: BaseRequest.Builder,
                oldPassword: String, newPassword: String) {
                changeTransferPassword(authenticatedBuilder, newPassword)
            }

            override fun onUsernameChange(authenticatedBuilder: BaseRequest.Builder,
                oldUserName: String, currentUserName: String, currentPassword: String) {
                changeUsername(authenticatedBuilder, oldUserName, currentUserName,
                    currentPassword)
            }

            override fun onLogout() {
                LogoutHelper.logout(activity)
            }
        }

        // Kept as a field so the username row can delegate to it after its registration and
        // network checks pass.
        changeUsernameClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                AuthenticationManager.getInstance().requestAuthentication(this@ProfileFragment, 1221)
            }
        }

        // The editor always opens empty with the nickname hint, and the keyboard is shown for it.
        fragment_profile_tv_userNickName_holder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment_profile_edt_userNickName_holder.visibility = View.VISIBLE
                profile_user_nick_name_edt.setText("")
                profile_user_nick_name_edt.hint = getString(R.string.nickname)
                KeyboardUtils.showKeyboard(baseActivity, profile_user_nick_name_edt)
            }

        })

        // An empty entry keeps the old nickname, but the editor still closes and the label is
        // reset from SettingManager; for example, saving "" leaves the username unchanged.
        fragment_profile_tick_to_save_nickName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment_profile_edt_userNickName_holder.visibility = View.GONE
                if (!TextUtils.isEmpty(profile_user_nick_name_edt.text.toString())) {
                    SettingManager.getInstance().username = profile_user_nick_name_edt.text.toString()
                }
                profile_user_nick_name_tv.text = SettingManager.getInstance().username
                KeyboardUtils.hideKeyboard(baseActivity, profile_user_nick_name_edt)

                // Any exception while setting the activity title is printed and swallowed, so the
                // saved nickname and label stay updated.
                try {
                    MainActivity.titleView.text = SettingManager.getInstance().username
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

        })

        // Tapping the row flips the switch, which runs the switch's change listener below.
        finger_print_lock_container_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finger_print_lock_switch_compact.isChecked = !finger_print_lock_switch_compact.isChecked
            }

        })

        // Turning the switch on with no enrolled fingerprint shows a snackbar linking to security
        // settings, stores false and unchecks the switch. That setChecked(false) calls this
        // listener again with isChecked false, which skips the branch and stores false once more.
        finger_print_lock_switch_compact.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked && !SettingsFragment.hasFingerprintEnrolled(context!!)) {

                    SnackbarHelper.showCustomSnackbar(fragmentContext,
                        view, 0, SnackType.NORMAL,
                        getString(R.string.no_finger_enrolled),
                        getString(R.string.enroll_fingers_setting),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The settings screen uses request code 0, which onActivityResult
                                // does not handle, so nothing happens on return.
                                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                this@ProfileFragment.startActivityForResult(intent, 0)
                            }
                        }, null)

                    SettingManager.getInstance().isFingerprintLockEnabled = false
                    finger_print_lock_switch_compact.setChecked(false)
                    return
                }
                SettingManager.getInstance().isFingerprintLockEnabled = isChecked
            }
        })

        change_transfer_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startChangeTransferPasswordFlow()
            }
        })

        // The version check starts only when checkInternetConnection returns true; otherwise
        // nothing is started.
        fragmentProfile_updateVersion_btn.setOnClickListener(ClickListenerWrapper(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.checkInternetConnection(
                        activity, rootView
                    )
                ) {
                    VersionChecker.checkVersion(baseActivity, false)
                }
            }
        }))
    }

    /**
     * Only request code 203 is handled, and only with RESULT_OK, so a cancelled crop changes
     * nothing. The cropped file is copied into the cache as "profile_avatar"; if the copy fails
     * the old avatar stays and an error snackbar shows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val uri = result.uri
                if (CacheFileManager.getInstance().copyFileFromUri(activity, uri, "profile_avatar")) {
                    loadAvatar(false)
                } else {
                    SnackbarHelper.showSnackbar(activity, rootView, 0, SnackType.ERROR,
                        getString(R.string.set_avatar_error))
                }
            }
        }
    }

    /**
     * Each code opens the dialog for the action that asked for authentication, passing the
     * authenticated builder: 1222 the pin dialog, 1221 the username dialog, 1224 the pin dialog in
     * transfer mode. Any other code is ignored.
     */
    override fun onAuthenticationComplete(requestCode: Int,
                                          authenticatedBuilder: BaseRequest.Builder, timestamp: Long) {
        when (requestCode) {
            1222 -> {
                val changeMBankPinDialog =
                    ChangeMobileBankPinDialog(activity, R.layout.change_mobilebank_pin_dialog, true, isSetPasswordRequested, authenticatedBuilder, profileListener)
                changeMBankPinDialog.show()
            }
            1221 -> {
                val changeUsernameDialog =
                    ChangeUsernameDialog(activity, R.layout.change_username_dialog, true, authenticatedBuilder, profileListener)
                changeUsernameDialog.show()
            }
            1224 -> {
                val changeTransferPasswordDialog =
                    ChangeMobileBankPinDialog(activity, R.layout.change_mobilebank_pin_dialog, true, isSetPasswordRequested, authenticatedBuilder, profileListener, true)
                changeTransferPasswordDialog.show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * The permission dialog is dismissed only if it is still showing. The container may already
     * have been disposed by onPause, and disposing a CompositeDisposable again does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog!!.dismiss()
        }
        disposables?.dispose()
    }

    override fun onPause() {
        // Pause is announced before the subscriptions are disposed. A version result arriving
        // after pause then never reaches the views, and setupProfileViews creates a new container later.
        pauseSubject.onNext(true)
        disposables?.dispose()
        super.onPause()
    }

    /**
     * The deposit prompt is attached to this fragment; incomplete card information (below) gets no
     * handling.
     */
    override fun onRegisterNotComplete(requestCode: Int, timestamp: Long) {
        SnackbarHelper.showDepositPromptFor(this)
    }

    override fun onCardInformationNotComplete(requestCode: Int, timestamp: Long) {
    }

    /**
     * Acts only on code 1224 with an activity and a non-empty result. When no rationale is due, a
     * grant starts cropping and a denial offers the app settings. After a first denial the
     * rationale is due, so nothing happens and the user must tap the avatar again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1224 && activity != null && grantResults.isNotEmpty()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startCropImage()
                else {
                    permissionDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener {
                        override fun onPositiveClick() {
                            if (permissionDialog != null) {
                                permissionDialog!!.dismiss()
                                PermissionSettingsHelper.getInstance().openAppSettings(this@ProfileFragment)
                            }
                        }

                        override fun onNegativeClick() {
                        }

                        override fun onDismiss() {
                        }

                    }, getString(R.string.permission_in_setting), getString(R.string.permission_request), getString(R.string.setting), R.drawable.ic_key_black_24dp)
                    permissionDialog!!.setCanceledOnTouchOutside(true)
                    permissionDialog!!.show()
                }
            }

        }
    }

    override fun renderViewState(viewState: ProfileViewState) {
        // The first matching state wins, so the order of these checks sets their priority. Both
        // setup and refresh rebuild the views through setupProfileViews.
        if (viewState.isSetupViews) {
            setupProfileViews()
        } else if (viewState.shouldRequestUsername()) {
            requestAuthForUsername()
        } else if (viewState.shouldNavigateToAuth()) {
            navigateToAuthPage()
        } else if (viewState.shouldRequestDeviceSet()) {
            requestAuthForDeviceSet()
        } else if (viewState.shouldNavigateToLogin()) {
            navigateToLogin()
        } else if (viewState.isRefreshViews) {
            setupProfileViews()
        }
    }

    override fun getScreenId(): Int {
        return 1029
    }

}

// Views of fragment_profile, looked up by id.
private val ProfileFragment.fragmentProfile_aboutUs: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_aboutUs)
/**
 * Each getter calls findViewById on requireView at every access, so reading one before
 * onCreateView or after the view is destroyed throws IllegalStateException.
 */
private val ProfileFragment.fragmentProfile_settings: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_settings)
private val ProfileFragment.fragment_profile_edt_userNickName_holder: android.widget.TextView get() = requireView().findViewById(R.id.fragment_profile_edt_userNickName_holder)
private val ProfileFragment.fragmentProfile_newVer: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_newVer)
private val ProfileFragment.fragmentProfile_updateVersion_btn: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_updateVersion_btn)
private val ProfileFragment.fragmentProfile_versionIsUpdate_tv: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_versionIsUpdate_tv)
private val ProfileFragment.cardView_checkVersion: android.view.View get() = requireView().findViewById(R.id.cardView_checkVersion)
private val ProfileFragment.add: android.widget.TextView get() = requireView().findViewById(R.id.add)
private val ProfileFragment.profile_user_avatar: android.widget.ImageView get() = requireView().findViewById(R.id.profile_user_avatar)
private val ProfileFragment.user_name_text_view: android.widget.TextView get() = requireView().findViewById(R.id.user_name_text_view)
private val ProfileFragment.profile_user_nick_name_tv: android.widget.TextView get() = requireView().findViewById(R.id.profile_user_nick_name_tv)
private val ProfileFragment.profile_user_nick_name: android.widget.TextView get() = requireView().findViewById(R.id.profile_user_nick_name)
private val ProfileFragment.profile_user_name: android.widget.TextView get() = requireView().findViewById(R.id.profile_user_name)
private val ProfileFragment.profile_user_phone_number: android.widget.TextView get() = requireView().findViewById(R.id.profile_user_phone_number)
private val ProfileFragment.finger_print_lock_switch_compact: android.widget.CompoundButton get() = requireView().findViewById(R.id.finger_print_lock_switch_compact)
private val ProfileFragment.fragmentProfile_supportNumber: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_supportNumber)
private val ProfileFragment.fragmentProfile_supportNumber_desc: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_supportNumber_desc)
private val ProfileFragment.fragmentProfile_invite: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_invite)
private val ProfileFragment.invite_divider: android.view.View get() = requireView().findViewById(R.id.invite_divider)
private val ProfileFragment.userPassContainer_mobileBank: android.view.View get() = requireView().findViewById(R.id.userPassContainer_mobileBank)
private val ProfileFragment.profile_container_nickName: android.widget.TextView get() = requireView().findViewById(R.id.profile_container_nickName)
private val ProfileFragment.change_transfer_password: android.widget.TextView get() = requireView().findViewById(R.id.change_transfer_password)
private val ProfileFragment.transfer_password_separator: android.view.View get() = requireView().findViewById(R.id.transfer_password_separator)
private val ProfileFragment.fragmentProfile_supportLayout: android.view.View get() = requireView().findViewById(R.id.fragmentProfile_supportLayout)
private val ProfileFragment.fragmentProfile_help: android.widget.TextView get() = requireView().findViewById(R.id.fragmentProfile_help)
private val ProfileFragment.finger_print_lock_container_layout: android.widget.TextView get() = requireView().findViewById(R.id.finger_print_lock_container_layout)
private val ProfileFragment.fingerPrint_divider: android.view.View get() = requireView().findViewById(R.id.fingerPrint_divider)
private val ProfileFragment.change_username_container: android.widget.TextView get() = requireView().findViewById(R.id.change_username_container)
private val ProfileFragment.change_password_container: android.widget.TextView get() = requireView().findViewById(R.id.change_password_container)
private val ProfileFragment.logout_container: android.widget.TextView get() = requireView().findViewById(R.id.logout_container)
private val ProfileFragment.fragment_profile_tv_userNickName_holder: android.widget.TextView get() = requireView().findViewById(R.id.fragment_profile_tv_userNickName_holder)
private val ProfileFragment.profile_user_nick_name_edt: android.widget.EditText get() = requireView().findViewById(R.id.profile_user_nick_name_edt)
private val ProfileFragment.fragment_profile_tick_to_save_nickName: android.widget.TextView get() = requireView().findViewById(R.id.fragment_profile_tick_to_save_nickName)
