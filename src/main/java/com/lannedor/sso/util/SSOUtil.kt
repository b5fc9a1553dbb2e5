/*
 * Holds the SSO token and builds SSO error objects. The single instance made by getInstance wraps
 * the shared PreferencesManager, so tokens are read and written through its encrypt and decrypt
 * functions. getToken and setToken without a scope use the encrypted-token key, while the scoped
 * versions use the scope itself as the key. handleError turns an error response body into an
 * SSOOperationError through Retrofit's body converter.
 */
package com.lannedor.sso.util

import android.annotation.SuppressLint
import android.content.Context
import com.lannedor.sso.R
import com.lannedor.sso.service.SSOApiClient
import com.lannedor.sso.service.model.error.SSOOperationError
import java.io.IOException
import okhttp3.CertificatePinner
import okhttp3.ResponseBody
import retrofit2.Retrofit

class SSOUtil {
	private val mContext: Context
	private val preferencesManager: PreferencesManager

	/**
	 * Example: with the token "abc" stored, this yields "Bearer abc".
	 */
	val authorizationValue: String
		get() = SSO_AUTHORIZATION_PREFIX + getToken()

	// Error object used when the entered validation code is invalid
	val invalidValidationCodeSSOOperationErrorObject: SSOOperationError
		get() {
			val errorMessage = ArrayList<String>()
			errorMessage.add(mContext.getString(R.string.en_invalid_validation_code))
			val displayMessage = mContext.getString(R.string.invalid_validation_code)
			return SSOOperationError(Constant.SSO_API_INCORRECT_VALIDATION_CODE, errorMessage, displayMessage)
		}

	private constructor(context: Context, encrypt : ((String) -> String)?, decrypt : ((String) -> String)?) {
		preferencesManager = PreferencesManager.getInstance(context, encrypt, decrypt)
		mContext = context
	}

	fun getToken(): String? {
		return preferencesManager.getString(PREF_ENCRYPTED_SSO_TOKEN_KEY)
	}

	fun setToken(ssoToken: String?) {
		preferencesManager.setString(PREF_ENCRYPTED_SSO_TOKEN_KEY, ssoToken)
	}

	/**
	 * Every parse failure falls back to the unknown-error object built from the context: a missing
	 * body, a null conversion or an IOException.
	 */
	private fun getSSOOperationError(retrofit: Retrofit, body: ResponseBody?): SSOOperationError {
		val converter = retrofit.responseBodyConverter<SSOOperationError>(SSOOperationError::class.java, arrayOfNulls(0))
		return if (body != null) {
			try {
				converter.convert(body) ?: SSOOperationError(mContext)
			} catch (e: IOException) {
				SSOOperationError(mContext)
			}
		} else SSOOperationError(mContext)
	}

	public fun getToken(scope: String): String {

		return preferencesManager.getString(scope)
	}

	public fun setToken(ssoToken: String?, scope: String) {
		preferencesManager.setString(scope, ssoToken)
	}

	fun handleError(body: ResponseBody?, baseUrl: String?, logging: Boolean?, certificatePinner: CertificatePinner?): SSOOperationError {
		// Only this Retrofit instance's body converter is used below.
		val retrofit = SSOApiClient.getSSOClient(baseUrl, logging, certificatePinner)
		return getSSOOperationError(retrofit, body)
	}

	companion object {

		const val PREF_SSO_TOKEN_KEY = "SSOToken"
		const val PREF_ENCRYPTED_SSO_TOKEN_KEY = "EncryptedSSOToken"

		private const val SSO_AUTHORIZATION_PREFIX = "Bearer "

		@SuppressLint("StaticFieldLeak")
		private var instance: SSOUtil? = null

		/**
		 * The first call fixes the context and the encrypt and decrypt functions, and later
		 * arguments are ignored.
		 */
		@Synchronized
		fun getInstance(context: Context, encrypt : ((String) -> String)?, decrypt : ((String) -> String)?): SSOUtil {
			if (instance == null) {
				instance = SSOUtil(context, encrypt, decrypt)
			}

			return instance as SSOUtil
		}
	}
}
