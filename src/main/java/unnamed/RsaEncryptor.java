/*
 * Encrypts a string with an RSA public key given as Base64 text of an X.509 encoded key, and
 * returns the ciphertext as Base64 text.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

    public static String encryptWithPublicKey(String publicKey, String value)
            throws InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(keySpec);

        // Raw RSA with no padding: the input bytes must fit in one block no larger than the key
        // modulus, and the output is always one modulus-sized block.
        final Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(value.getBytes());
        // Base64.DEFAULT wraps lines and ends with a newline, so those characters count in the
        // returned string's length.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }
}
