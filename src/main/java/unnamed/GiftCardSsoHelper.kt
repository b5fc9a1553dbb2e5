/*
 * Fetches an SSO token for the "gift" scope once and caches it in encrypted preferences. Both
 * request methods return early on an empty phone number or null context. They also skip the
 * request when a token is already cached or SSO is disabled. Otherwise they call SSO with an
 * optional pinner, a User built from the settings username, and CBC encrypt/decrypt functions from
 * PasswordUtil. The listener variant also reports the outcome to a GiftCardCallback.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.lannedor.sso.SSO
import com.lannedor.sso.interfaces.ISSOListener
import com.lannedor.sso.model.User

object GiftCardSsoHelper {

    /**
     * Key read by getGiftCardToken and written by both success callbacks.
     */
    private const val TOKEN_KEY = "GIFT_CARD_Token";

    @JvmStatic
    fun getGiftCardToken(): String? {
        // Null is passed as the fallback; an empty or null result makes the request methods fetch
        // a new token.
        return PreferenceStore2.getDecryptedString(TOKEN_KEY, null)
    }


    @JvmStatic
    fun requestGiftCardToken(context: Context?, phoneNumber: String, userIdentifier: String) {
        // Comparing against "" with ignoreCase is just an emptiness check; either condition ends
        // the call with no request.
        if (phoneNumber.equals("", ignoreCase = true) || context == null) return
        // Fetches only when nothing is cached, so repeated calls after a stored token send
        // nothing.
        if (TextUtils.isEmpty(getGiftCardToken())) {
            // A boolean resource turns pinning on; otherwise SSO receives null for the pinner.
            val pinner = if (context.resources.getBoolean(R.bool.certificate_pinning)) HttpClientProvider.getDefaultPinner() else null
            if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
                // The decrypt function is passed before the encrypt function, the same order as in
                // every SSO call here.
                SSO(context, createUser(context, phoneNumber, userIdentifier), null, null, pinner, decryptStringFunction(), encryptStringFunction()).getToken("gift", object : ISSOListener {
                    override fun onSuccessfully(resultMap: String?, scope: String) {
                        // An answer for any other scope stores nothing.
                        if ("gift".equals(scope, ignoreCase = true)) {
                            PreferenceStore.putEncryptedString(TOKEN_KEY, resultMap)
                        }
                    }

                    override fun onFailure(error: String?, type: String?) {
                        try {
                            Logger.log("sso--->", "$error---$type")
                        } catch (e: Exception) {
                            Logger.log("sso--->", "null")
                        }
                    }
                })
            }
        }
    }

    @JvmStatic
    fun requestGiftCardTokenWithListener(context: Context?, phoneNumber: String, deviceId: String, listener: GiftCardCallback) {
        // These early returns, a cached token and a disabled SSO flag all exit without calling the
        // listener.
        if (phoneNumber.equals("", ignoreCase = true) || context == null) return
        if (TextUtils.isEmpty(getGiftCardToken())) {
            val pinner = if (context.resources.getBoolean(R.bool.certificate_pinning)) HttpClientProvider.getDefaultPinner() else null
            if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
                SSO(context, createUser(context, phoneNumber, deviceId), null, null, pinner, DecryptTokenListenerFunc(), EncryptTokenListenerFunc()).getToken("gift", object : ISSOListener {
                    override fun onSuccessfully(resultMap: String?, scope: String) {
                        if ("gift".equals(scope, ignoreCase = true)) {
                            PreferenceStore.putEncryptedString(TOKEN_KEY, resultMap)
                            // onSuccess runs after the write, and only for the gift scope.
                            listener.onSuccess()
                        }
                    }

                    override fun onFailure(error: String?, type: String?) {
                        listener.onFailure()
                        try {
                            Logger.log("sso--->", "$error---$type")
                        } catch (e: Exception) {
                            Logger.log("sso--->", "null")
                        }
                    }
                })
            }
        }
    }

    /**
     * Splits the settings username at its first space into at most two parts, so "x y z" gives
     * first name "x" and last name "y z". With no space there is one part and the resource
     * defaults stay; an exception from the split also keeps them.
     */
    fun createUser(context: Context, clearPhoneNumber: String, uniqueDeviceId: String): User {
        val userNickname = SettingManager.getInstance().getUsername()
        var firstName: String = context.getString(R.string.tp_first_name)
        var lastName: String = context.getString(R.string.tp_last_name)
        try {
            val separated: List<String> = Regex(" ").split(userNickname, 2)
            if (separated.size >= 2) {
                firstName = separated[0]
                lastName = separated[1]
            }
        } catch (ignore: Exception) {}
        return User(clearPhoneNumber, firstName, lastName, uniqueDeviceId)
    }

    /**
     * Class forms of the CBC functions; requestGiftCardTokenWithListener creates a new instance of
     * each per call.
     */
    class EncryptTokenListenerFunc : Function1<String, String> {
        override fun invoke(decryptedText: String): String {
            return PasswordUtil.getInstance().encryptByCBC(decryptedText)
        }
    }

    class DecryptTokenListenerFunc : Function1<String, String> {
        override fun invoke(encryptedText: String): String {
            return PasswordUtil.getInstance().decryptByCBC(encryptedText)
        }
    }

    /**
     * Returns a new anonymous decrypt function on each call.
     */
    private fun decryptStringFunction() =  object : Function1<String, String> {
        override fun invoke(encryptedText: String): String {
            return PasswordUtil.getInstance().decryptByCBC(encryptedText)
        }
    }

    private fun encryptStringFunction() =  object : Function1<String, String> {
        override fun invoke(decryptedText: String): String {
            return PasswordUtil.getInstance().encryptByCBC(decryptedText)
        }
    }

    /**
     * Carries only the outcome of requestGiftCardTokenWithListener, without the token or the error
     * text.
     */
    interface GiftCardCallback {

        fun onSuccess()

        fun onFailure()

    }
}
