/*
 * Fetches and caches an SSO token with the scope "club", and builds the club title text.
 * requestClubToken only starts a request when the phone number is non-empty, the context is
 * non-null, no token is stored yet and the is_sso_enabled resource is true. The SSO callback then
 * writes the token to PreferenceStore2 under "ClubToken_ENCR", which clubToken reads and
 * clearClubToken empties, so a failed request leaves that key empty and the next call tries again.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.lannedor.sso.SSO
import com.lannedor.sso.interfaces.ISSOListener
import com.lannedor.sso.model.User
import okhttp3.CertificatePinner

object ClubTokenManager {
    @JvmStatic
    fun requestClubToken(context: Context?, phoneNumber: String, userIdentifier: String) {
        if (!phoneNumber.equals("", true)) {
            if (context != null) {
                // A token that is already stored skips the whole request, so a new token is only
                // fetched after clearClubToken.
                if (TextUtils.isEmpty(clubToken)) {
                    // Pinning is applied only when the certificate_pinning resource is true;
                    // otherwise SSO gets a null pinner.
                    val certificatePinner: CertificatePinner? =
                        if (context.resources.getBoolean(R.bool.certificate_pinning)) HttpClientProvider
                            .getDefaultPinner()
                        else null
                    if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
                        val sso =
                            SSO(
                                context,
                                createSsoUser(context, phoneNumber, userIdentifier),
                                pinner = certificatePinner,
                                decryption = DecryptFunction,
                                encryption = EncryptFunction
                            )
                        sso.getToken("club", object : ISSOListener {
                            override fun onSuccessfully(token: String?, scope: String) {
                                // The token is stored only when the returned scope matches "club",
                                // ignoring case, so "CLUB" is accepted too.
                                if ("club".equals(
                                        scope,
                                        true
                                    )
                                ) {
                                    PreferenceStore2.putEncryptedString(
                                        "ClubToken_ENCR",
                                        token
                                    )
                                }
                            }

                            override fun onFailure(errorCode: String?, errorDesc: String?) {}
                        })
                    }
                }
            }
        }
    }

    @JvmStatic
    fun clearClubToken() {
        PreferenceStore2.putString("ClubToken_ENCR", null)
    }

    @JvmStatic
    val clubToken: String?
        get () = PasswordUtil.getInstance().encryptStored("ClubToken_ENCR")

    @JvmStatic
    fun getClubTitle(): String {
        // The stored credit time is compared in both directions through abs; for example, a credit
        // saved 1000 ms ago gives 1000 < 3600000, so the title shows the credit value.
        return if (Math.abs(
                System.currentTimeMillis() - PreferenceStore.getClubCreditTime()
            ) < 3600000
        ) MBankApplication.appContext
            .getString(R.string.club_credit_parameter, PreferenceStore.getClubCredit()?.credit) else MBankApplication.appContext
            .getString(R.string.club)
    }

    fun createSsoUser(context: Context, phoneNumber: String, userIdentifier: String): User {
        val settingManager: SettingManager = SettingManager.getInstance()
        val userNickname = settingManager.getUsername()
        val tpFirstName: String = context.getString(R.string.tp_first_name)
        val tpLastName: String = context.getString(R.string.tp_last_name)
        var fName: String = tpFirstName
        var lName: String = tpLastName
        try {
            // With a limit of 2, "first middle last" splits into "first" and "middle last". A
            // single word gives one part and keeps the tp_first_name and tp_last_name resource
            // defaults, as does any exception thrown here.
            val parts: Array<String> =
                " ".toRegex().split(userNickname, 2).toTypedArray()
            if (parts.size >= 2) {
                fName = parts.get(0)
                lName = parts.get(1)
            }
        } catch (ignore: Exception) {
        }
        return User(phoneNumber, fName, lName, userIdentifier)
    }
}
