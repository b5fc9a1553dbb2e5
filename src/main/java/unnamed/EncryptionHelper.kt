package unnamed

/**
 * Encrypts a text with the server public key (X.509, Base64), as the SMS channel does. An unusable
 * key yields an empty string.
 */
object EncryptionHelper {
    @JvmStatic
    fun encrypt(text: String, publicKey: String): String {
        return try {
            RsaEncryptor.encryptWithPublicKey(publicKey, text)
        } catch (e: Exception) {
            ""
        }
    }
}
