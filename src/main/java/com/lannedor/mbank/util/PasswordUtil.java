package com.lannedor.mbank.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

import unnamed.PreferenceStore2;
import unnamed.SettingManager;
import unnamed.AesCipher;

public class PasswordUtil {
    public static PasswordUtil instance = new PasswordUtil();
    public static PasswordUtil getInstance() { return instance; }


    public native String getPasswordKey();
    public native String getPasswordKey2();
    public static native String getMd5(String input);

    public String migrateKey(String oldKey, String newKey) {
        if(hasStoredPassword(oldKey)) {
            storeValue(newKey, PreferenceStore2.getString(oldKey, ""));
            PreferenceStore2.remove(oldKey);
            return encryptStored(newKey);
        }
        return encryptStored(newKey);
    }

    public String encryptSecondFirst(String value) {
        try {
            String password = getPasswordKey2() + getPasswordKey();
            password = password.substring(0, 24);
            SecretKeySpec ks = new SecretKeySpec(password.getBytes(), "AES");

            return AesCipher.crypt(ks, value, true);
        }
        catch (Exception e) {
            return "";
        }
    }

    public String encryptFirstSecond(String value) {
        try {
            String password = getPasswordKey() + getPasswordKey2();
            password = password.substring(0, 24);
            SecretKeySpec ks = new SecretKeySpec(password.getBytes(), "AES");

            return AesCipher.crypt(ks, value, true);
        }
        catch (Exception e) {
            return "";
        }
    }

    public String decryptSecondFirst(String value) {
        try {
            String password = getPasswordKey2() + getPasswordKey();
            password = password.substring(0, 24);
            SecretKeySpec ks = new SecretKeySpec(password.getBytes(), "AES");

            return AesCipher.crypt(ks, value, false);
        }
        catch (Exception e) {
            return "";
        }
    }

    public String decryptFirstSecond(String value) {
        try {
            String password = getPasswordKey() + getPasswordKey2();
            password = password.substring(0, 24);
            SecretKeySpec ks = new SecretKeySpec(password.getBytes(), "AES");
            return AesCipher.crypt(ks, value, false);
        }
        catch (Exception e) {
            return "";
        }
    }

    public String encrypt(String value) {
        return decryptFirstSecond(value);
    }

    public String decrypt(String value) {
        return encryptFirstSecond(value);
    }

    public String encryptByCBC(String value) {
        try {
            return Base64.encodeToString(cbc(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        catch (Exception e) {
            return "";
        }
    }

    public String decryptByCBC(String value) {
        try {
            return new String(cbc(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    private Cipher cbc(int mode) throws Exception {
        String password = (getPasswordKey() + getPasswordKey2()).substring(0, 24);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(password.getBytes(), "AES"),
                new IvParameterSpec(getPasswordKey2().substring(0, 16).getBytes()));
        return cipher;
    }

    public boolean checkPassword(String password, boolean clear) {
        return verifyPassword(password, clear);
    }

    public String encryptStored(String key) {
        String organizationPassword = PreferenceStore2.getString(key, "");
        return encryptFirstSecond(organizationPassword);
    }

    public String getStoredHash() {
        return PreferenceStore2.getString("A_P_K", "");
    }

    public boolean verifyPassword(String password, boolean clear) {

        if(SettingManager.getInstance().hasApiKey()) {
            String md5Hash = PasswordUtil.getMd5(password);
            String storedHash = getStoredHash();

            if(md5Hash.equals(storedHash)) {
                if(clear) {
                    SettingManager.getInstance().savePassword(password);
                    clearStoredPassword();
                }
                return true;
            }
        }
        else {
            String plainPassword = decryptFirstSecond(password).trim();
            String key = SettingManager.getInstance().getEncryptedApiKey().trim();

            return plainPassword.equals(key);
        }

        return false;
    }

    public final boolean hasStoredPassword(String key) {
        return !PreferenceStore2.getString(key, "").equals("");
    }

    public void clearStoredPassword() {
        PreferenceStore2.remove("A_P_K");
    }

    public final void storeValue(String key, String value) {
        PreferenceStore2.putEncryptedString(key, value);
    }

    public void savePassword(@NotNull String password) {
        if(SettingManager.getInstance().hasApiKey()) {
            clearStoredPassword();
        }

        SettingManager.getInstance().savePassword(password);
        SettingManager.getInstance().setAutoLoginEnabled(true);
    }
}
