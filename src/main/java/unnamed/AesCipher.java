package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over Base64 text. The flag selects the direction: true decrypts, false
 * encrypts. Failures yield null.
 */
public class AesCipher {

    public static String crypt(SecretKeySpec key, String text, boolean decrypt) {
        if (text == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            if (decrypt) {
                cipher.init(Cipher.DECRYPT_MODE, key);
                return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
            }
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(SecretKeySpec key, String text, boolean decrypt) {
        return crypt(key, text, decrypt);
    }

    public static String decrypt(SecretKeySpec key, String text, boolean decrypt) {
        return crypt(key, text, decrypt);
    }

    public static String crypto(SecretKeySpec key, String text, boolean decrypt) {
        return crypt(key, text, decrypt);
    }

    public static String decrypt(String text, String key) {
        return crypt(new SecretKeySpec(key.getBytes(), "AES"), text, true);
    }
}
