/*
 * Checks the national code the user types against the server and routes the app by the answer. On
 * start it prefills the last saved code, wires the Done key and the commit button to the same
 * validate-then-submit path, and goes straight to SplashActivity if UserSessionHelper already
 * reports a bank user or guest. Submitting saves the code in SettingManager and sends it with the
 * stored pinNumber as the mobile. The response sets SettingManager.userStatus and then leaves for
 * the splash screen, shows a guest alert, or offers a logout to change the phone number.
 */
package com.lannedor.mbank.component

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.lannedor.mbank.enums.UserStatus
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.CheckNationalCodeRequest
import com.lannedor.mbank.network.request.CheckNationalCodeResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response
import unnamed.AlertDialogListener
import unnamed.AlertViewDialog
import unnamed.ApiCallback3
import unnamed.ApiClient3
import unnamed.ApiService
import unnamed.UserSessionHelper
import unnamed.CustomEventData
import unnamed.KeyboardUtils
import com.lannedor.mbank.view.dialogs.LogoutConfirmationDialog
import unnamed.ProfileFragment.LogoutHelper
import com.lannedor.mbank.interfaces.ProfileListener
import unnamed.SettingManager
import unnamed.TwoOptionDialog
import unnamed.TwoOptionListener

/**
 * Activity to check if the national code is confirmed by shahkar and whether the user has a bank account
 */
class CheckNationalCodeActivity : AbstractActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_check_nationalcode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbarAndPrefill()
        setupListeners()
        // Runs after the prefill and listeners are set up, so when it navigates away the screen
        // finishes without waiting for input.
        autoLoginIfAllowed()
    }

    private fun setupToolbarAndPrefill() {
        setActionBarTitle(getString(R.string.bank_name))
        fillSavedNationalCode()
    }

    private fun setupListeners() {
        // The field and key event are ignored; the returned Boolean tells the editor whether the
        // action was consumed.
        national_code_edit_text.setOnEditorActionListener { textView, actionId, keyEvent ->
            onEditorActionDone(actionId)
        }
        commit_button.setOnClickListener {
            // An invalid code has already shown its error on the field, so the click just stops
            // here.
            if (!validateNationalCode()) return@setOnClickListener
            submitNationalCode()
        }
    }

    private fun autoLoginIfAllowed() {
        val appFlowDecider = UserSessionHelper.currentUserStatus
        // Any other status keeps this screen open for entry; a matching one is copied into
        // SettingManager before leaving.
        if (appFlowDecider == UserStatus.BankUser || appFlowDecider == UserStatus.Guest) {
            SettingManager.getInstance().userStatus = appFlowDecider
            navigateToSplash()
        }
    }

    private fun fillSavedNationalCode() {
        val nationalCode = SettingManager.getInstance().nationalCode
        // A null or empty saved code leaves the field as the layout defines it.
        if (nationalCode?.isNotEmpty() == true)
            national_code_edit_text.setText(nationalCode)
    }

    private fun submitNationalCode() {
        val nationalCode = getNationalCodeText()
        // Stored before the request, so the field is prefilled next time even if the check fails
        // or gives no answer.
        SettingManager.getInstance().nationalCode = nationalCode
        requestNationalCodeCheck(nationalCode)
    }

    /*
        shows an error when the national code isn't 10 characters long, otherwise hides the keyboard
     */
    private fun hasNoValidNationalCode(nationalCode: String): Boolean {
        // Only the length of the trimmed text is checked, not that each character is a digit; for
        // example " 1234567890 " trims to 10 characters and passes.
        return if (nationalCode.length != 10) {
            national_code_edit_text.requestFocus()
            national_code_edit_text.error = getString(R.string.national_code_invalid)
            true
        } else {
            // Returning false means the code is acceptable, which validateNationalCode turns into
            // true.
            KeyboardUtils.hideKeyboard(this, national_code_edit_text)
            false
        }
    }

    /**
     * check national code
     */
    private fun requestNationalCodeCheck(nationalCode: String) {
        val apiInterface = ApiClient3.getInstance().create(ApiService::class.java)
        val nationalCodeRequest = CheckNationalCodeRequest()
        nationalCodeRequest.nationalCode = nationalCode
        // The mobile sent with the code is the number kept in SettingManager as pinNumber.
        nationalCodeRequest.mobile = SettingManager.getInstance().pinNumber
        val call = apiInterface.checkNationalCode(nationalCodeRequest)
        showProgressDialog()
        call.enqueue(object : ApiCallback3<CheckNationalCodeResponse>(this, "checkNationalCode") {
            override fun onSuccess(call: Call<CheckNationalCodeResponse>, response: Response<CheckNationalCodeResponse>) {
                val nationalCodeResponse = response.body()
                // Nothing happens, and the status stays unchanged, when the body, haveAccount or
                // isConnected is null. Otherwise, connected with an account gives BankUser,
                // connected without one gives Guest, and not connected gives ShahkarRejectedUser
                // whatever haveAccount says.
                if (nationalCodeResponse?.haveAccount != null) {
                    val haveAccount = nationalCodeResponse.haveAccount!!
                    if (nationalCodeResponse.isConnected != null) {
                        val connected = nationalCodeResponse.isConnected!!
                        if (connected) {
                            if (haveAccount) {
                                SettingManager.getInstance().userStatus = UserStatus.BankUser
                                resetLocalDataAndLeave()
                            } else if (!haveAccount!!) {
                                SettingManager.getInstance().userStatus = UserStatus.Guest
                                showGuestAlert()
                            }
                        } else {
                            SettingManager.getInstance().userStatus = UserStatus.ShahkarRejectedUser
                            showPhoneConnectionDialog()
                        }
                    }
                }
            }
        })
    }

    private fun resetLocalDataAndLeave() {
        // With a plain or encrypted API key stored, the user is told first and only the dialog's
        // dismissal navigates; both buttons do nothing.
        if (SettingManager.getInstance().hasApiKey() || SettingManager
                .getInstance().hasEncryptedApiKey()) {
            AlertViewDialog(this, R.layout.alert_view, true, object : AlertDialogListener {
                override fun onPositiveClick() {
                }

                override fun onNegativeClick() {
                }

                override fun onDismiss() {
                    navigateToSplash()
                }
            }, getString(R.string.local_password_will_be_removed_msg),
                    getString(R.string.local_password_will_be_removed_title),
                    getString(R.string.got_it), R.drawable.ic_key_black_24dp).show()
        } else {
            navigateToSplash()
        }
    }

    private fun navigateToSplash() {
        val intent = Intent(this, SplashActivity::class.java)
        // CLEAR_TOP together with NEW_TASK lets the splash screen start over existing activities
        // instead of stacking on this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Finishing this screen keeps it out of the back stack, so back from the splash screen
        // does not return here.
        finish()
        startActivity(intent)
    }

    private fun onEditorActionDone(actionId: Int): Boolean {
        // Only the Done action is handled; it is consumed even when the code is invalid, while any
        // other action returns false for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            logEvent(EventLoggingLevel.HIGH, CustomEventData("apply_phone_number", "phone_edittext_ime_action_done", null))
            if (!validateNationalCode()) return true
            submitNationalCode()
            return true
        }
        return false
    }

    private fun showPhoneConnectionDialog() {
        // The message is formatted with the stored pinNumber so the user sees which phone number
        // failed to match the code.
        val messageText = getString(R.string.national_code_phone_number_parameter_connection_msg,
                SettingManager.getInstance().pinNumber)
        val changeNationalCodeText = getString(R.string.change_nation_code)
        val resetPhoneNumberText = getString(R.string.logout_and_change_phone_number)

        val closeAppListener = object : TwoOptionListener {
            // The first option's callback is empty, so choosing it leaves the user on this screen
            // to edit the code.
            override fun onFirstOptionSelected() {}
            override fun onSecondOptionSelected() {
                showLogoutConfirmation()
            }
        }

        TwoOptionDialog(this, messageText, changeNationalCodeText, resetPhoneNumberText, closeAppListener, false).showDialog()
    }

    private fun showGuestAlert() {
        AlertViewDialog(this, R.layout.alert_view, true, object : AlertDialogListener {
            override fun onPositiveClick() {
            }

            override fun onNegativeClick() {
            }

            override fun onDismiss() {
                // The Guest status is already saved before this dialog, so dismissing it only
                // moves on.
                navigateToSplash()
            }
        }, getString(R.string.detected_as_guest_nsg), getString(R.string.guest_user), getString(R.string.got_it),
                R.drawable.ic_key_black_24dp).show()
    }

    private fun showLogoutConfirmation() {
        LogoutConfirmationDialog(this, R.layout.logout_confirmation_dialog, true, object : ProfileListener {
            // The dialog's other callbacks are ignored; only a confirmed logout acts.
            override fun onMobileBankPasswordChanged(baseRequest: BaseRequest.Builder?, code: String?, message: String?) {
                //ignore
            }

            override fun onUsernameChanged(baseRequest: BaseRequest.Builder?, code: String?, message: String?) {
            }

            override fun onLogoutConfirmation() {
                // Logout is handed to LogoutHelper with this activity as the context.
                LogoutHelper.logout(this@CheckNationalCodeActivity)
            }
        }).show()
    }

    private fun validateNationalCode(): Boolean {
        val nationalCode = getNationalCodeText()
        // Inverts hasNoValidNationalCode, keeping its side effects: an error shown on the field,
        // or the keyboard hidden.
        return !hasNoValidNationalCode(nationalCode)
    }

    private fun getNationalCodeText(): String {
        val digitStr = national_code_edit_text.text.toString()
        // Surrounding spaces are dropped, so the saved, checked and sent value is the trimmed
        // text.
        return digitStr.trim()
    }
}

// Views of activity_check_nationalcode, looked up by id.
private val CheckNationalCodeActivity.national_code_edit_text: android.widget.EditText get() = findViewById(R.id.national_code_edit_text)
/**
 * Each read of these properties calls findViewById again; nothing is cached.
 */
private val CheckNationalCodeActivity.commit_button: android.view.View get() = findViewById(R.id.commit_button)
