package com.lannedor.sso.interfaces

/**
 * Answer to Verification.declareMobileNumber: the id of the validation code sent by SMS and the
 * wait before another may be asked for, null as the answer carries none.
 */
interface IDeclareMobileNumberListener {
    fun onSuccessfully(code: Int?, waitSeconds: Int?)

    fun onEmptyParams(message: String)

    fun onFailure(errorCode: String?, message: String?)
}
