/*
 * Lets a newly registered user choose an app password, optionally turn on fingerprint lock, and
 * then routes them onward. onCreate sets up texts and visibility, then wires the fingerprint
 * switch and the commit button. The commit button validates both fields, saves the password
 * through SettingManager with auto-login turned on, and navigates. Navigation either starts a
 * session directly, opens the deposit prompt when isDepositPending holds, or opens the
 * complete-register screen. A separate path starts when the agreement screen, launched with
 * requestCode, returns RESULT_OK: it reopens the agreement, opens a session for a stored Payboom
 * account id, or asks PBCore to open a deposit, whose callbacks store the id and token in
 * PreferenceStore.
 */
package com.lannedor.mbank.component

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R.id
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomButton
import com.lannedor.mbank.view.CustomTextInputEditText
import com.veldetor.payboom.core.PBCore

import unnamed.AccountManager
import unnamed.FingerprintDialogHelper
import unnamed.MoneyFormatter
import unnamed.PayBoomUtil
import unnamed.PayboomCallback
import unnamed.PayboomInitialData
import unnamed.PreferenceStore
import unnamed.SettingManager
import unnamed.SettingsFragment
import unnamed.ToastMessage
import unnamed.UserSessionHelper
import unnamed.fireOpenAgreementEvent
import unnamed.fireOpenPayboomDepositEvent
import unnamed.firePayboomAccountExistsEvent
import unnamed.SnackbarHelper

class SetPasswordActivity : AbstractActivity() {
    /**
     * Request code for the agreement screen; onActivityResult compares against it through
     * this.requestCode because its own parameter has the same name.
     */
    @JvmField
    val requestCode = 102

    /**
     * Shows progress, then hands the formatted user phone to PBCore; the outcome arrives only
     * through the callback below, where the account-id, error and registered-before cases each
     * hide the loading state.
     */
    fun openPayboomDeposit() {
        fireOpenPayboomDepositEvent()
        showProgressDialog()
        val phone = PayBoomUtil.getInstance().formattedUserPhone
        PBCore.CoreFactory(PayboomInitialData(this, phone), this, object : PayboomCallback() {
            override fun onAccountId(accountId: Long) {
                super.onAccountId(accountId)
                hideLoading()
                // Stored under the same key handleAgreementResult reads, so a later pass opens a
                // session instead of opening the deposit again.
                PreferenceStore.putLong("accountIdPayboom", accountId)
                UserSessionHelper.openSession(this@SetPasswordActivity)
            }

            override fun onError(errorCode: Int, errorMessage: String?, errorDetail: String?) {
                super.onError(errorCode, errorMessage, errorDetail)
                hideLoading()
                ToastMessage(getString(R.string.error_open_deposit_payboom)).show(Toast.LENGTH_LONG)
                // On failure the screen closes after the toast rather than staying on the password
                // form.
                finish()
            }

            override fun onRegisteredBefore() {
                super.onRegisteredBefore()
                hideLoading()
                UserSessionHelper.openSession(this@SetPasswordActivity)
            }

            override fun onToken(token: String?) {
                // Only persists the token; it neither hides loading nor opens a session, leaving
                // that to the other callbacks.
                PreferenceStore.putString("tokenPayboom", token)
            }
        })
    }

    fun setupViews() {
        // Fills the description with the configured min and max password lengths, the same bounds
        // validatePasswords enforces.
        findViewById<TextView>(id.set_app_password_desc).text = getString(R.string.app_password_msg_min_max_parameters, resources.getInteger(R.integer.mobile_bank_password_min), resources.getInteger(R.integer.mobile_bank_password_max))
        // The fingerprint option appears only on API 23 or later and when FingerprintDialogHelper
        // reports it available; otherwise the container is removed from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintDialogHelper.isAvailable(this)) {
            findViewById<ViewGroup>(id.fingerPrintSwitch_container).visibility = View.VISIBLE
        } else {
            findViewById<ViewGroup>(id.fingerPrintSwitch_container).visibility = View.GONE
        }

        // Safe call: if the logo view is absent the comparison is false and the action bar is left
        // as it is.
        if (findViewById<View?>(R.id.actionbar_logo)?.visibility == View.VISIBLE) {
            setActionBarVisibility(false)
        }
    }

    fun setupListeners() {
        // Tapping anywhere on the row flips the switch, which in turn triggers the checked-change
        // listener below.
        findViewById<ConstraintLayout>(id.fingerPrintSwitch_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val togglefingerSwitch = findViewById<SwitchCompat>(id.finger_print_lock_switch_compact)
                val fingerSwitch = findViewById<CompoundButton>(id.finger_print_lock_switch_compact)
                togglefingerSwitch.isChecked = !fingerSwitch.isChecked
            }
        })

        findViewById<CompoundButton>(id.finger_print_lock_switch_compact).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
                when {
                    // Enabling without an enrolled fingerprint is refused: a snackbar offers the
                    // security settings, the setting is forced off and the switch is unchecked.
                    checked && !SettingsFragment.hasFingerprintEnrolled(this@SetPasswordActivity) -> {
                        // enrolto သွင်းထားခြင်းရှိ မရှိ စစ်ဆေးခြင်း
                        SnackbarHelper.showCustomSnackbar(
                                MBankApplication.appContext,
                                findViewById<View>(id.container) as FrameLayout?,
                                0,
                                SnackType.NORMAL,
                                resources.getString(R.string.no_finger_enrolled),
                                resources.getString(R.string.enroll_fingers_setting),
                                object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        startActivityForResult(Intent(Settings.ACTION_SECURITY_SETTINGS), 0)
                                    }
                                },
                                null
                        )

                        val postLogin = SettingManager.getInstance()
                        postLogin.setFingerprintLockEnabled(false)
                        // Unchecking here fires this listener again with checked false, which
                        // takes the else branch and writes false once more.
                        findViewById<SwitchCompat>(id.finger_print_lock_switch_compact).isChecked = false
                    }

                    else -> {
                        val postLogin = SettingManager.getInstance()
                        postLogin.setFingerprintLockEnabled(checked)
                    }
                }

            }

        })

        findViewById<CustomButton>(id.commit_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Nothing is saved unless both fields pass, and the password is stored before
                // navigation, which may finish the activity.
                if (!validatePasswords()) {
                    return
                }
                storePasswordSetting()
                navigateAfterRegister()
            }
        })
    }

    /**
     * True only if online deposit opening is enabled, the owner status is INIT or IN_PROGRESS (in any
     * letter case), and the account is not yet registered.
     */
    fun isDepositPending(): Boolean {
        // All three conditions must hold; for example, enabled, owner detail "in_progress" and not
        // registered gives true, while any other status gives false.
        if (UserSessionHelper.isOpenDepositEnabled) {
            val ownerDetail = SettingManager.getInstance().ownerDetailPlain
            if ("INIT".equals(ownerDetail, true) || "IN_PROGRESS".equals(ownerDetail, true)) {
                if (!AccountManager.getInstance().isRegistered()) {
                    return true
                }
            }
        }
        return false
    }

    override fun getLayoutResId(): Int = R.layout.activity_set_password

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only agreement results with RESULT_OK continue; the security-settings launch uses
        // request code 0 and is ignored here.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                handleAgreementResult()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
        setupListeners()
    }

    fun storePasswordSetting() {
        // When this resource flag is set, the password is passed through
        // MoneyFormatter.toEnglishDigits before saving, so the stored form depends on the flag.
        if (resources.getBoolean(R.bool.convert_all_input_numbers_to_english_numbers)) {
            val postLogin = SettingManager.getInstance()
            postLogin.savePassword(MoneyFormatter.toEnglishDigits(getNewPassword()))
        } else {
            val postLogin = SettingManager.getInstance()
            postLogin.savePassword(getNewPassword())
        }
        // Auto-login is switched on after every password save.
        val postLogin = SettingManager.getInstance()
        postLogin.setAutoLoginEnabled(true)
    }

    fun openAskToOpenDeposit() {
        val intent = Intent(this, AskToOpenDepositActivity::class.java)
        startActivity(intent)
        // Finishing removes the password screen so back navigation does not return to it.
        finish()
    }

    fun validatePasswords(): Boolean {
        val newPass = getNewPassword()
        val confirmPass = getConfirmPassword()
        // Length bounds are inclusive; with bounds 4 and 8, lengths 4 through 8 pass and 3 or 9
        // fail. The new field is checked first, then the confirm field, then equality, and the
        // first failure sets an error, focuses the field and stops.
        if (!(newPass.length >= resources.getInteger(R.integer.mobile_bank_password_min) && newPass.length <= resources.getInteger(R.integer.mobile_bank_password_max))) {
            findViewById<CustomTextInputEditText>(id.new_password_edit_text).requestFocus()
            findViewById<EditText>(id.new_password_edit_text).setError(getString(R.string.password_count_error_min_max_parameters, resources.getInteger(R.integer.mobile_bank_password_min), resources.getInteger(R.integer.mobile_bank_password_max)))
            return false
        }

        if (!(confirmPass.length >= resources.getInteger(R.integer.mobile_bank_password_min) && confirmPass.length <= resources.getInteger(R.integer.mobile_bank_password_max))) {
            findViewById<CustomTextInputEditText>(id.confirm_new_password_edit_text).requestFocus()
            findViewById<EditText>(id.confirm_new_password_edit_text).setError(getString(R.string.password_count_error_min_max_parameters, resources.getInteger(R.integer.mobile_bank_password_min), resources.getInteger(R.integer.mobile_bank_password_max)))
            return false
        }

        // A mismatch is reported on the new-password field, not the confirmation field.
        if (newPass != confirmPass) {
            findViewById<CustomTextInputEditText>(id.new_password_edit_text).requestFocus()
            findViewById<EditText>(id.new_password_edit_text).setError(getString(R.string.pin_not_match_error))
            return false
        }
        return true
    }

    fun getNewPassword(): String {
        // Trimmed text, with a null Editable mapped to an empty string so the length checks never
        // see null.
        return findViewById<AppCompatEditText>(id.new_password_edit_text).text?.toString()?.trim() ?: ""
    }

    fun getConfirmPassword(): String {
        return findViewById<AppCompatEditText>(id.confirm_new_password_edit_text).text?.toString()?.trim() ?: ""
    }

    fun initView() {
        setTitle(getString(R.string.bank_name))
        setupViews()
    }

    fun openAgreement() {
        fireOpenAgreementEvent()
        val intent = Intent(this, AgreementActivity::class.java)
        intent.putExtra("JustFinish", true)
        startActivityForResult(intent, requestCode)
    }

    fun openCompleteRegister() {
        val intent = Intent(this, CompleteRegisterActivity::class.java)
        intent.putExtra("is_authorized", true)
        startActivity(intent)
        finish()
    }

    fun navigateAfterRegister() {
        // When the caller asked for online deposit opening, a session starts at once and this
        // activity is not finished here.
        if (intent.getBooleanExtra("open_online_open_deposit", false)) {
            UserSessionHelper.startSession(MBankApplication.appContext)
            return
        }
        if (isDepositPending()) {
            openAskToOpenDeposit()
        } else {
            openCompleteRegister()
        }
    }

    fun handleAgreementResult() {
        // If still required, the agreement screen is reopened, and its RESULT_OK comes back here
        // through onActivityResult.
        if (AgreementActivity.isAgreementRequired()) {
            openAgreement()
        } else {
            // A stored Payboom account id means the deposit was already opened
            val accountId = PreferenceStore.getLong("accountIdPayboom", 0L)
            // Zero is the default when no id was stored, so any nonzero value counts as an
            // existing account.
            if (accountId != 0L) {
                firePayboomAccountExistsEvent()
                UserSessionHelper.openSession(this)
                return
            }
            openPayboomDeposit()
        }
    }
}
