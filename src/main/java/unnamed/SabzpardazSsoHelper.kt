/*
 * Fetches an SSO token for the "sabzpardaz" scope and keeps it in encrypted preferences.
 * getSavedToken decides whether a request is needed. Both request methods return early on an empty
 * phone number or null context, and skip SSO when a token is saved or SSO is disabled. Otherwise
 * they call SSO with an optional pinner, a User from the settings username, and CBC
 * encrypt/decrypt functions. Success for the matching scope writes the token under the encrypted
 * key; the listener variant also reports to an SsoCallback.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.lannedor.sso.SSO
import com.lannedor.sso.interfaces.ISSOListener
import com.lannedor.sso.model.User

object SabzpardazSsoHelper {

    /**
     * The plain key is only passed to migrateKey; new tokens are written only under
     * TOKEN_KEY_ENCR.
     */
    private const val TOKEN_KEY = "Sabzpardaz_SSO_Token";

    private const val TOKEN_KEY_ENCR = "Sabzpardaz_SSO_Token_ENCR";

    @JvmStatic
    fun getSavedToken(): String? {
        // Whatever migrateKey returns for the plain and encrypted keys is the value both request
        // methods test for emptiness.
        return PasswordUtil.getInstance().migrateKey(TOKEN_KEY, TOKEN_KEY_ENCR)
    }

    @JvmStatic
    fun requestToken(context: Context?, phoneNumber: String, userIdentifier: String) {
        // An empty phone number or null context returns before any request.
        if (phoneNumber.equals("", ignoreCase = true) || context == null) return
        if (TextUtils.isEmpty(getSavedToken())) {
            // Pinning is used only when the certificate_pinning resource is true; otherwise null
            // is passed.
            val pinner = if (context.resources.getBoolean(R.bool.certificate_pinning)) HttpClientProvider.getDefaultPinner() else null
            if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
                // Passes the shared decrypt and encrypt vals, decrypt first.
                SSO(context, createUser(context, phoneNumber, userIdentifier), null, null, pinner , decryptStringFunction, encryptStringFunction).getToken("sabzpardaz", object : ISSOListener {
                    override fun onSuccessfully(resultMap: String?, scope: String) {
                        if ("sabzpardaz".equals(scope, ignoreCase = true))
                            PreferenceStore.putEncryptedString(TOKEN_KEY_ENCR, resultMap)
                    }

                    // Failures here are neither logged nor reported.
                    override fun onFailure(error: String?, type: String?) {}
                })
            }
        }
    }

    @JvmStatic
    fun requestTokenWithListener(context: Context?, phoneNumber: String, deviceId: String, listener: SsoCallback) {
        // These early exits, a saved token and a disabled SSO flag all return without reaching the
        // listener.
        if (phoneNumber.equals("", ignoreCase = true) || context == null) return
        if (TextUtils.isEmpty(getSavedToken())) {
            val pinner = if (context.resources.getBoolean(R.bool.certificate_pinning)) HttpClientProvider.getDefaultPinner() else null
            if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
                SSO(context, createUser(context, phoneNumber, deviceId), null, null, pinner, DecryptTokenListenerFunc(), EncryptTokenListenerFunc()).getToken("sabzpardaz", object : ISSOListener {
                    override fun onSuccessfully(resultMap: String?, scope: String) {
                        // A success for another scope stores nothing and does not call the
                        // listener.
                        if ("sabzpardaz".equals(scope, ignoreCase = true)) {
                            PreferenceStore.putEncryptedString(TOKEN_KEY_ENCR, resultMap)
                            listener.onSuccess()
                        }
                    }

                    override fun onFailure(error: String?, type: String?) {
                        // The callback is notified first; the log call after it is wrapped so that
                        // a throw from it logs a fixed text instead.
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
     * Same name split as the gift card helper: "x y z" gives first name "x" and last name "y z".
     * Fewer than two parts, or an exception, keeps the resource defaults.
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
        } catch (ignore: Exception) {
        }
        return User(clearPhoneNumber, firstName, lastName, uniqueDeviceId)
    }

    /**
     * Class forms of the CBC functions, created per call by requestTokenWithListener.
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
     * Created once with the object and reused by every requestToken call.
     */
    private val decryptStringFunction =  object : Function1<String, String> {
        override fun invoke(encryptedText:  String ): String {
            return PasswordUtil.getInstance().decryptByCBC(encryptedText)
        }
    }

    private val encryptStringFunction =  object : Function1<String, String> {
        override fun invoke(decryptedText: String): String {
            return PasswordUtil.getInstance().encryptByCBC(decryptedText)
        }
    }

    /**
     * Outcome callback for requestTokenWithListener, with no arguments.
     */
    interface SsoCallback {

        fun onSuccess()

        fun onFailure()

    }
}
