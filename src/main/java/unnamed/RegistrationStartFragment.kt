package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomButton
import com.lannedor.mbank.view.CustomEditText

/**
 * The first registration page: the mobile number without its leading "09". The verification code
 * is asked for the same way VerificationFragment asks again on resend, then the verification page
 * (1019) opens with the number and the stored national code, once the SMS permissions are settled.
 */
class RegistrationStartFragment : BaseFragment() {
    private lateinit var phoneEditText: CustomEditText
    private lateinit var applyButton: CustomButton
    private var phoneNumber = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_enter_phone_number, container, false)
    }

    override fun bindViews() {
        phoneEditText = findViewById(R.id.enterPhoneNumberEditText)
        applyButton = findViewById(R.id.enterPhoneNumberApplyButton)
    }

    override fun setupListeners() {
        phoneEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit()
                true
            } else false
        }
        applyButton.setOnClickListener { validateAndSubmit() }
    }

    /**
     * Fewer than 9 characters puts an error on the field and sends nothing; "123456789" is sent as
     * "09123456789".
     */
    private fun validateAndSubmit() {
        val typed = phoneEditText.text.toString()
        if (typed.length < 9) {
            phoneEditText.requestFocus()
            phoneEditText.error = getString(R.string.entered_invalid_phone_number)
            return
        }
        phoneNumber = "09$typed"
        hideKeyboard()
        if (!NetworkUtils.checkConnection(parentActivity, rootView)) return
        startProgress()
        SettingManager.getInstance().pinNumber = phoneNumber
        val validator = MobileNumberValidator(baseActivity, phoneNumber, SettingManager.getInstance().nationalCode,
                object : MobileNumberValidatorListener {
                    override fun onSuccess() {
                        stopProgress()
                        onCodeRequested()
                    }

                    override fun onError(errorMessage: String?) {
                        showError(errorMessage)
                    }

                    override fun onEmptyParams(errorMessage: String?) {
                        showError(errorMessage)
                    }
                })
        if (resources.getBoolean(R.bool.is_asr24_services)) validator.validateAndSend() else validator.validate()
    }

    private fun showError(errorMessage: String?) {
        stopProgress()
        SnackbarHelper.showSnackbar(context, rootView, -2, SnackType.ERROR,
                if (errorMessage.isNullOrEmpty()) getString(R.string.null_response) else errorMessage)
    }

    private fun onCodeRequested() {
        val activity = activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (activity.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                        || activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), 101)
        } else {
            openVerification()
        }
    }

    /**
     * The verification page opens whether the permissions were granted or not.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) openVerification()
    }

    private fun openVerification() {
        val args = Bundle()
        args.putString("phone_number", phoneNumber)
        args.putString("national_code", SettingManager.getInstance().nationalCode)
        baseActivity.openScreen(1019, args)
    }
}
