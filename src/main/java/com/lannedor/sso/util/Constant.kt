/*
 * Shared codes: two integer presenter codes and three string codes that SSO error objects carry in
 * errorCode.
 */
package com.lannedor.sso.util

internal object Constant {
	const val SSO_PRESENTER_FAILURE_CODE = 1

	const val SSO_PRESENTER_OPERATION_CODE = 2

	const val SSO_API_UNKNOWN_ERROR_CODE = "-1"

	const val SSO_API_TIME_OUT_ERROR_CODE = "199"

	const val SSO_API_INCORRECT_VALIDATION_CODE = "198"
}
