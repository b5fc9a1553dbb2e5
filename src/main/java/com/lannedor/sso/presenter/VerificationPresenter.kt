package com.lannedor.sso.presenter

import android.content.Context
import com.lannedor.sso.presenter.interfaces.VerificationPresenterInterface
import com.lannedor.sso.service.SSOApiClient
import com.lannedor.sso.service.model.SSOApiModels
import com.lannedor.sso.util.Constant
import com.lannedor.sso.util.SSOUtil
import okhttp3.CertificatePinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Declares a mobile number to the SSO server (which sends it a validation code by SMS) and
 * validates the code, for the device and host app given here.
 */
class VerificationPresenter(private val mContext: Context,
                            private val trustedSource: String,
                            private val deviceId: String,
                            private val view: VerificationPresenterInterface,
                            encryption: ((String) -> String)?,
                            decryption: ((String) -> String)?) {

    private val ssoUtil: SSOUtil = SSOUtil.getInstance(mContext, encryption, decryption)
    private var baseUrl: String? = null
    private var logging: Boolean? = null
    private var pinner: CertificatePinner? = null

    fun setBaseUrl(baseUrl: String?): VerificationPresenter {
        this.baseUrl = baseUrl
        return this
    }

    fun enableLogging(enableLogging: Boolean?): VerificationPresenter {
        this.logging = enableLogging
        return this
    }

    fun certificatePinner(pinner: CertificatePinner?): VerificationPresenter {
        this.pinner = pinner
        return this
    }

    private fun service() = SSOApiClient.getSSOApiService(baseUrl, logging, pinner)

    fun declareMobileNumber(mobileNumber: String) {
        if (deviceId.isEmpty()) {
            view.onEmptyDeviceId()
            return
        }
        if (mobileNumber.isEmpty()) {
            view.onEmptyMobileNumber()
            return
        }
        service().declareMobileNumber(deviceId, trustedSource, SSOApiModels.DeclareMobileNumberRequest(mobileNumber))
                .enqueue(object : Callback<SSOApiModels.DeclareMobileNumberResponse> {
                    override fun onResponse(call: Call<SSOApiModels.DeclareMobileNumberResponse>,
                                            response: Response<SSOApiModels.DeclareMobileNumberResponse>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            view.onDeclareMobileNumberResponse(body.mobileValidationCodeId, null)
                        } else {
                            view.onFailure(Constant.SSO_PRESENTER_OPERATION_CODE,
                                    ssoUtil.handleError(response.errorBody(), baseUrl, logging, pinner))
                        }
                    }

                    override fun onFailure(call: Call<SSOApiModels.DeclareMobileNumberResponse>, t: Throwable) {
                        view.onFailure(Constant.SSO_PRESENTER_FAILURE_CODE, null)
                    }
                })
    }

    /**
     * A wrong code (server error code "198") is reported with the module's own message.
     */
    fun validateMobileNumber(mobileNumber: String, validationCode: String) {
        if (deviceId.isEmpty()) {
            view.onEmptyDeviceId()
            return
        }
        if (mobileNumber.isEmpty()) {
            view.onEmptyMobileNumber()
            return
        }
        if (validationCode.isEmpty()) {
            view.onEmptyValidationCode()
            return
        }
        service().validateMobileNumber(deviceId, trustedSource,
                SSOApiModels.ValidateMobileNumberRequest(mobileNumber, validationCode))
                .enqueue(object : Callback<SSOApiModels.ValidateMobileNumberResponse> {
                    override fun onResponse(call: Call<SSOApiModels.ValidateMobileNumberResponse>,
                                            response: Response<SSOApiModels.ValidateMobileNumberResponse>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            view.onValidateMobileNumberResponse(body.token, body.operationStatus)
                        } else {
                            val error = ssoUtil.handleError(response.errorBody(), baseUrl, logging, pinner)
                            view.onFailure(Constant.SSO_PRESENTER_OPERATION_CODE,
                                    if (error.errorCode == Constant.SSO_API_INCORRECT_VALIDATION_CODE)
                                        ssoUtil.invalidValidationCodeSSOOperationErrorObject
                                    else error)
                        }
                    }

                    override fun onFailure(call: Call<SSOApiModels.ValidateMobileNumberResponse>, t: Throwable) {
                        view.onFailure(Constant.SSO_PRESENTER_FAILURE_CODE, null)
                    }
                })
    }
}
