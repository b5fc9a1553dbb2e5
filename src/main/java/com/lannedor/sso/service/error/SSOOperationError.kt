/*
 * Carries an SSO failure as an error code, a list of messages and a message for display. The
 * Context constructor fills all three from string resources and a constant, while the other
 * constructor stores the given values as passed.
 */
package com.lannedor.sso.service.error

import android.content.Context
import com.lannedor.sso.R
import com.lannedor.sso.util.Constant

class SSOOperationError {

    var errorCode: String? = null
    var errorMessages: List<String>? = null
    var displayMessage: String? = null

    /**
     * The Context is used only to read the two string resources.
     */
    constructor(context: Context) {
        val errors = ArrayList<String>()
        errors.add(context.getString(R.string.sso_error_en_message))
        this.errorCode = Constant.SSO_API_UNKNOWN_ERROR_CODE
        this.errorMessages = errors
        this.displayMessage = context.getString(R.string.sso_error_fa_message)
    }

    constructor(errorCode: String, errorMessages: List<String>, displayMessage: String) {
        this.errorCode = errorCode
        this.errorMessages = errorMessages
        this.displayMessage = displayMessage
    }
}
