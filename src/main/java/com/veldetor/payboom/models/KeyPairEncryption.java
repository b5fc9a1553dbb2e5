/*
 * Encrypts text with an RSA public key given as Base64 X.509 bytes and returns Base64 ciphertext;
 * generateEncryptedData first turns any object into Gson JSON.
 */
package com.veldetor.payboom.models;

import android.util.Base64;

import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class KeyPairEncryption {

    private static final String ALGORITHM = "RSA";

    public static String encrypt(String publicKeyBase64, String plainText) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64,Base64.DEFAULT)));
        // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for example 245
        // bytes for a 2048-bit key; longer JSON makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] cipherText = cipher.doFinal(plainText.getBytes());
        return Base64.encodeToString(cipherText,Base64.DEFAULT);
    }

    public static <T> String generateEncryptedData(T sensitiveDataModel, String publicKey) {
        String sensitiveDataJson = new Gson().toJson(sensitiveDataModel);
        String encryptedSensitiveData = null;
        // Any exception, including a bad key or oversized input, is swallowed and null is
        // returned, so callers must expect null.
        try {
            encryptedSensitiveData = KeyPairEncryption.encrypt(publicKey, sensitiveDataJson);
        } catch (Exception e) {
            // do nothing
        }
        return  encryptedSensitiveData;
    }
}
