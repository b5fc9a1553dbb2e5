/*
 * Wraps PasswordUtil's CBC decryption as a String-to-String function for the SSO client.
 */
package unnamed

import com.lannedor.mbank.util.PasswordUtil

object DecryptFunction : (String) -> String {
    override fun invoke(encryptedText: String): String {
        return PasswordUtil.getInstance().decryptByCBC(encryptedText)
    }
}
