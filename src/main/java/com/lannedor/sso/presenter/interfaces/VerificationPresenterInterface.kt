package com.lannedor.sso.presenter.interfaces

import com.lannedor.sso.service.model.error.SSOOperationError

/**
 * The view of VerificationPresenter; errorType as in SSOPresenterInterface.
 */
interface VerificationPresenterInterface {
    fun onDeclareMobileNumberResponse(code: Int?, waitSeconds: Int?)

    fun onValidateMobileNumberResponse(validationToken: String?, status: Int?)

    fun onEmptyDeviceId()

    fun onEmptyMobileNumber()

    fun onEmptyValidationCode()

    fun onFailure(errorType: Int, error: SSOOperationError?)
}
