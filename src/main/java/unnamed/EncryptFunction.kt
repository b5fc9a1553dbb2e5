package unnamed

import com.lannedor.mbank.util.PasswordUtil

/**
 * Wraps PasswordUtil's CBC encryption as a String-to-String function for the SSO client.
 */
object EncryptFunction : (String) -> String {
    override fun invoke(decryptedText: String): String {
        return PasswordUtil.getInstance().encryptByCBC(decryptedText)
    }
}
