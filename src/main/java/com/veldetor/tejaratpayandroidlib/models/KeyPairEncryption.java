/*
 * Turns any object into a Base64 RSA ciphertext string: generateEncryptedData serializes it to
 * JSON with Gson, then encrypt applies the caller's public key.
 */
package com.veldetor.tejaratpayandroidlib.models;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class KeyPairEncryption {
    private static final String ALGORITHM = "RSA";

    /**
     * Expects the key as Base64 of an X.509 SubjectPublicKeyInfo; PKCS#1 padding caps the input at
     * key bytes minus 11, so a 2048-bit key takes at most 245 bytes.
     */
    static String encrypt(String rsaPublicKey, String plainText) throws Exception {
        byte[] publicBytes = Base64.decode(rsaPublicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] cipherText = cipher.doFinal(plainText.getBytes());
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    public static <T> String generateEncryptedData(T model, String customerKey) {
        Gson gson = new Gson();
        String json = gson.toJson(model);
        try {
            return KeyPairEncryption.encrypt(customerKey, json);
        } catch (Exception e) {
            // Any failure lands here and yields null, including JSON longer than the key allows or
            // a malformed key.
            Log.w("Enc", "Error in encrypting data", e);
            return null;
        }
    }
}
