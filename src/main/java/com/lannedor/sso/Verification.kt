/*
 * Exposes mobile-number declaration and validation over a VerificationPresenter, which the
 * constructor configures after encryptData runs on the shared preferences. Each public call stores
 * its listener and then delegates to the presenter, which reports back through the
 * VerificationPresenterInterface callbacks here. Success goes only to the matching listener, but
 * failures, empty device ids and empty mobile numbers reach both stored listeners. As a result, a
 * caller that used both operations can be told about the other one's error.
 */
package com.lannedor.sso

import android.content.Context
import com.lannedor.sso.interfaces.IDeclareMobileNumberListener
import com.lannedor.sso.interfaces.IValidateMobileNumberListener
import com.lannedor.sso.presenter.VerificationPresenter
import com.lannedor.sso.presenter.interfaces.VerificationPresenterInterface
import com.lannedor.sso.service.model.error.SSOOperationError
import com.lannedor.sso.util.Constant
import com.lannedor.sso.util.PreferencesManager
import okhttp3.CertificatePinner

class Verification(private val mContext: Context,
                   deviceId: String,
                   baseUrl: String? = null,
                   enableLogging: Boolean? = null,
                   pinner: CertificatePinner? = null,
                   encryption: ((String) -> String)? = null,
                   decryption: ((String) -> String)? = null) : VerificationPresenterInterface {

    private val presenter: VerificationPresenter
    /**
     * Each listener outlives its request and is replaced only by the next call of the same kind.
     */
    private var declareMobileNumberListener: IDeclareMobileNumberListener? = null
    private var validateMobileNumberListener: IValidateMobileNumberListener? = null

    init {
        PreferencesManager.getInstance(mContext, encryption, decryption).encryptData()
        // Unlike SSO, no request is sent here; nothing reaches the presenter's operations until
        // declareMobileNumber or validateMobileNumber is called.
        presenter = VerificationPresenter(mContext,
                mContext.packageName,
                deviceId,
                this,
                encryption,
                decryption)
                .setBaseUrl(baseUrl)
                .enableLogging(enableLogging)
                .certificatePinner(pinner)
    }

    /**
     * Sends the error to whichever listeners are set; with neither set, it goes nowhere.
     */
    private fun onFailureListener(errorCode: String?, message: String?) {
        declareMobileNumberListener?.onFailure(errorCode, message)
        validateMobileNumberListener?.onFailure(errorCode, message)
    }

    fun declareMobileNumber(mobileNumber: String, listener: IDeclareMobileNumberListener) {
        this.declareMobileNumberListener = listener
        presenter.declareMobileNumber(mobileNumber)
    }

    override fun onDeclareMobileNumberResponse(code: Int?, waitSeconds: Int?) {
        declareMobileNumberListener?.onSuccessfully(code, waitSeconds)
    }

    /**
     * Notifies both stored listeners, whichever request triggered it.
     */
    override fun onEmptyDeviceId() {
        declareMobileNumberListener?.onEmptyParams("Empty device id")
        validateMobileNumberListener?.onEmptyParams("Empty device id")
    }

    override fun onEmptyMobileNumber() {
        declareMobileNumberListener?.onEmptyParams("Empty mobile number")
        validateMobileNumberListener?.onEmptyParams("Empty mobile number")
    }

    /**
     * Only the validate listener is told, since declareMobileNumber takes no validation code.
     */
    override fun onEmptyValidationCode() {
        validateMobileNumberListener?.onEmptyParams("Empty validation code")
    }

    /**
     * Maps errorType as SSO does: timeout and unknown cases get fixed codes with localized
     * messages, and server errors pass their own possibly-null code and message to both listeners.
     */
    override fun onFailure(errorType: Int, error: SSOOperationError?) {
        when (errorType) {
            // timeout
            Constant.SSO_PRESENTER_FAILURE_CODE -> {
                onFailureListener(Constant.SSO_API_TIME_OUT_ERROR_CODE, mContext.getString(R.string.timeout_message))
            }
            // failure response from the server
            Constant.SSO_PRESENTER_OPERATION_CODE -> {
                onFailureListener(error?.errorCode, error?.displayMessage)
            }
            else -> {
                onFailureListener(Constant.SSO_API_UNKNOWN_ERROR_CODE, mContext.getString(R.string.unknown_message))
            }
        }
    }

    override fun onValidateMobileNumberResponse(validationToken: String?, status: Int?) {
        validateMobileNumberListener?.onSuccessfully(validationToken, status)
    }

    fun validateMobileNumber(mobileNumber: String, validationCode: String, listener: IValidateMobileNumberListener) {
        // The listener is stored before the presenter runs, so a callback delivered during the
        // call still finds it.
        this.validateMobileNumberListener = listener
        presenter.validateMobileNumber(mobileNumber, validationCode)
    }

}
