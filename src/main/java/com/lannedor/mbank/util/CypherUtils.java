/*
 * Encrypts a request string with an RSA public key, given as Base64 of an X.509-encoded key, and
 * returns the ciphertext as Base64.
 */
package com.lannedor.mbank.util;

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

public class CypherUtils {

    public static String encryptRsa(String serverKey, String request) throws InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(serverKey, Base64.DEFAULT));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // With NoPadding, the request bytes must fit in a single block no longer than the key
        // modulus, or doFinal throws. getBytes uses the platform default charset, and
        // Base64.DEFAULT output includes line breaks.
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedBytes = cipher.doFinal(request.getBytes());
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }
}
