/*
 * Obtains and stores the subscription token from the SSO service and exposes it.
 * requestSubscriptionToken builds an SSO user from the stored username, optionally pins
 * certificates, and on success saves the token under the encrypted key. getSubscriptionToken reads
 * it back through PasswordUtil.migrateKey with the plain and encrypted keys.
 * clearSubscriptionToken nulls both keys. The nested encrypt and decrypt objects are passed to SSO
 * as its text transforms.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.lannedor.sso.SSO
import com.lannedor.sso.interfaces.ISSOListener
import com.lannedor.sso.model.User

object SubscriptionTokenManager {
    @JvmStatic
    fun clearSubscriptionToken() {
        PreferenceStore2.putString("SubscriptionToken", null)
        PreferenceStore2.putString("SubscriptionToken_ENCR", null)
    }

    @JvmStatic
    fun requestSubscriptionToken(context: Context?, phoneNumber: String, userIdentifier: String) {
        // Nothing is requested when the phone number is empty (compared ignoring case), the
        // context is null, or a token is already stored, so repeated calls make at most one
        // request while a token exists.
        if (phoneNumber.equals("", true) || context == null || !TextUtils.isEmpty(getSubscriptionToken())) {
            return
        }
        val certificatePinner = if (context.resources.getBoolean(R.bool.certificate_pinning)) {
            HttpClientProvider.getDefaultPinner()
        } else {
            null
        }
        if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
            SSO(
                context,
                buildSsoUser(context, phoneNumber, userIdentifier),
                null,
                null,
                certificatePinner,
                DecryptTextFunction,
                EncryptTextFunction
            ).getToken(
                "subscription",
                object : ISSOListener {
                    override fun onFailure(errorCode: String?, message: String?) {
                    }

                    // The token is saved only when the returned scope equals "subscription",
                    // ignoring case.
                    override fun onSuccessfully(token: String?, scope: String) {
                        if ("subscription".equals(scope, true)) {
                            PreferenceStore2.putEncryptedString("SubscriptionToken_ENCR", token)
                        }
                    }
                }
            )
        }
    }

    @JvmStatic
    fun getSubscriptionToken(): String? {
        return PasswordUtil.getInstance().migrateKey("SubscriptionToken", "SubscriptionToken_ENCR")
    }

    @JvmStatic
    fun toBearerToken(token: String): String {
        return "Bearer " + token
    }

    /**
     * The username is split at its first space into at most two parts, so "A B C" gives first name
     * "A" and last name "B C". With fewer than two parts, or if splitting throws, the resource
     * defaults are kept.
     */
    fun buildSsoUser(context: Context, phoneNumber: String, userIdentifier: String): User {
        val settingManager = SettingManager.getInstance()
        val userDetails = settingManager.username
        var firstName: String = context.getString(R.string.tp_first_name)
        var lastName: String = context.getString(R.string.tp_last_name)
        try {
            val username = Regex(" ").split(userDetails, 2).toTypedArray()
            if (username.size >= 2) {
                firstName = username[0]
                lastName = username[1]
            }
        } catch (e: Exception) {
        }
        
        return User(phoneNumber, firstName, lastName, userIdentifier)
    }

    object DecryptTextFunction : (String) -> String {
        override operator fun invoke(encryptedText: String): String {
            return PasswordUtil.getInstance().decryptByCBC(encryptedText)
        }
    }

    object EncryptTextFunction : (String) -> String {
        override operator fun invoke(decryptedText: String): String {
            return PasswordUtil.getInstance().encryptByCBC(decryptedText)
        }
    }
}
