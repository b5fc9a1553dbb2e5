package unnamed

import android.content.Context
import android.text.TextUtils
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.lannedor.sso.SSO
import com.lannedor.sso.interfaces.ISSOListener

/**
 * Requests the bank's ("bankette") SSO token once and stores it encrypted, as SabzpardazSsoHelper
 * does for its scope.
 */
object BanketteSsoHelper {

    private const val TOKEN_KEY = "Bankette_SSO_Token"

    private const val TOKEN_KEY_ENCR = "Bankette_SSO_Token_ENCR"

    @JvmStatic
    fun getSavedToken(): String? {
        return PasswordUtil.getInstance().migrateKey(TOKEN_KEY, TOKEN_KEY_ENCR)
    }

    @JvmStatic
    fun requestToken(context: Context?, phoneNumber: String, userIdentifier: String) {
        if (phoneNumber.equals("", ignoreCase = true) || context == null) return
        if (!TextUtils.isEmpty(getSavedToken())) return
        if (!context.resources.getBoolean(R.bool.is_sso_enabled)) return
        val pinner = if (context.resources.getBoolean(R.bool.certificate_pinning)) HttpClientProvider.getDefaultPinner() else null
        SSO(context, SabzpardazSsoHelper.createUser(context, phoneNumber, userIdentifier), null, null, pinner,
                SabzpardazSsoHelper.DecryptTokenListenerFunc(), SabzpardazSsoHelper.EncryptTokenListenerFunc()).getToken("bankette", object : ISSOListener {
            override fun onSuccessfully(resultMap: String?, scope: String) {
                if ("bankette".equals(scope, ignoreCase = true))
                    PreferenceStore.putEncryptedString(TOKEN_KEY_ENCR, resultMap)
            }

            override fun onFailure(error: String?, type: String?) {}
        })
    }
}
