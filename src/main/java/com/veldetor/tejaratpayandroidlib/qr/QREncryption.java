/*
 * Symmetric AES encryption of QR payload strings with one built-in key, shared through a lazily
 * created singleton; encrypt yields URL-encoded Base64 text, and decrypt undoes the Base64 and
 * cipher steps.
 */
package com.veldetor.tejaratpayandroidlib.qr;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QREncryption {
    private static final String ALGORITHM = "AES";
    private static final byte[] keyValue = new byte[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '!'};
    private static QREncryption instance = null;

    private final SecretKeySpec key;

    private QREncryption() {
        this.key = new SecretKeySpec(keyValue, ALGORITHM);
    }

    public static QREncryption getInstance() {
        if (instance == null) {
            instance = new QREncryption();
        }
        return instance;
    }

    public String decrypt(String value) throws Exception{
        // The bare "AES" name leaves mode and padding to the provider default, so both ends must
        // use compatible providers to round-trip.
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);

        bytes = cipher.doFinal(bytes);

        return new String(bytes);
    }

    public String encrypt(String value) throws Exception{
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] bytes = cipher.doFinal(value.getBytes());

        String result = Base64.encodeToString(bytes, Base64.NO_WRAP);

        // URL-encoding makes Base64's '+', '/' and '=' fit in a URI path segment; decrypt skips
        // URL-decoding because Uri.getPathSegments in QRHelper returns decoded segments.
        result = URLEncoder.encode(result, "UTF-8");

        return result;
    }
}
