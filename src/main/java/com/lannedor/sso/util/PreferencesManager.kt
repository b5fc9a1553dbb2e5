/*
 * Stores strings in one private SharedPreferences file and passes values through optional encrypt
 * and decrypt functions. A single process-wide instance is made on the first getInstance call, and
 * the functions given then are kept. encryptData moves a plaintext token to the encrypted-token
 * key, encrypting it on the way.
 */
package com.lannedor.sso.util

import android.content.Context
import android.content.SharedPreferences

internal class PreferencesManager private constructor(context: Context, private val encrypt : ((String) -> String)?, private val decrypt : ((String) -> String)?) {
	private val mPref: SharedPreferences = context.getSharedPreferences("com.lannedor.sso", Context.MODE_PRIVATE)

	companion object {
		private var sInstance: PreferencesManager? = null

		@Synchronized
		fun getInstance(context: Context, encrypt : ((String) -> String)? = null, decrypt : ((String) -> String)? = null): PreferencesManager {
				if (sInstance == null)
					sInstance = PreferencesManager(context, encrypt, decrypt)
			return sInstance as PreferencesManager
		}
	}

	fun setString(key: String, value: String?) {
		mPref.edit()
			  .putString(key, if(value != null) encrypt?.invoke(value)?: value else value)
			  .apply()
	}

	fun getString(key: String): String {
		// A missing key reads as an empty string, and that empty string is still passed to decrypt
		// when one is set.
		return decrypt?.invoke(mPref.getString(key, ""))?: mPref.getString(key, "")
	}

	fun remove(key: String) {
		mPref.edit()
			  .remove(key)
			  .apply()
	}

	fun clear(): Boolean {
		return mPref.edit().clear().commit()
	}

	fun encryptData() {
		if (mPref.contains(SSOUtil.PREF_SSO_TOKEN_KEY)) {
			val ssoToken = mPref.getString(SSOUtil.PREF_SSO_TOKEN_KEY, "")
			remove(SSOUtil.PREF_SSO_TOKEN_KEY)
			setString(SSOUtil.PREF_ENCRYPTED_SSO_TOKEN_KEY, ssoToken)
		}
	}
}
