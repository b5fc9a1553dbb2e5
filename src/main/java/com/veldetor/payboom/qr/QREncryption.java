/*
 * Encrypts and decrypts QR payload text with AES, using one key held by a lazily created
 * singleton. encrypt returns Base64 that is also URL-encoded so it fits in a URI path segment.
 * decrypt expects plain Base64, which is what QRHelper.parseUri passes it from a decoded path
 * segment.
 */
package com.veldetor.payboom.qr;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QREncryption {

    private static final String ALGORITHM = "AES";
    // Placeholder: supply the real 16-byte key here.
    private static final byte[] keyValue = new byte[16];
    private final SecretKeySpec key;
    private static QREncryption instance;

    private QREncryption() {
        key = new SecretKeySpec(keyValue, ALGORITHM);
    }

    public static QREncryption getInstance() {
        if (instance == null) {
            instance = new QREncryption();
        }
        return instance;
    }

    public String decrypt(String encryptedValue) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decodedValue = Base64.decode(encryptedValue, Base64.NO_WRAP);
        byte[] decValue = cipher.doFinal(decodedValue);
        // getBytes and new String both use the platform default charset, so the encrypting and
        // decrypting sides must agree on it for non-ASCII text.
        return new String(decValue);
    }

    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedByteValue = cipher.doFinal(plainText.getBytes());
        String encryptedValue = Base64.encodeToString(encryptedByteValue, Base64.NO_WRAP);

        return URLEncoder.encode(encryptedValue, "UTF-8");
    }
}
