package com.lannedor.sso.interfaces

/**
 * Answer to Verification.validateMobileNumber: the validation token and the operation status
 * (1 when the code was accepted).
 */
interface IValidateMobileNumberListener {
    fun onSuccessfully(validationToken: String?, status: Int?)

    fun onEmptyParams(message: String)

    fun onFailure(errorCode: String?, message: String?)
}
