/*
 * Holds an SSO error as a code, a list of messages and a text for display. The context constructor
 * builds the fallback case: the unknown-error code "-1", with its message and display text read
 * from string resources.
 */
package com.lannedor.sso.service.model.error

import android.content.Context
import com.lannedor.sso.R
import com.lannedor.sso.util.Constant

class SSOOperationError {
	var errorCode: String? = null

	var errorMessages: List<String>? = null

	var displayMessage: String? = null

	constructor(context: Context) {
		val errorMessages = ArrayList<String>()
		errorMessages.add(context.getString(R.string.sso_error_en_message))
		errorCode = Constant.SSO_API_UNKNOWN_ERROR_CODE
		this.errorMessages = errorMessages
		displayMessage = context.getString(R.string.sso_error_fa_message)
	}

	constructor(errorCode: String, errorMessages: List<String>, displayMessage: String) {
		this.errorCode = errorCode
		this.errorMessages = errorMessages
		this.displayMessage = displayMessage
	}
}
