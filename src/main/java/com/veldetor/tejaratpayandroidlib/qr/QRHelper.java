/*
 * Turns scanned QR text into a typed payload: plain JSON goes straight to Gson, and any other text
 * is parsed as a URI whose fourth path segment is decrypted into the JSON.
 */
package com.veldetor.tejaratpayandroidlib.qr;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.List;

public class QRHelper {

    public static <T extends QRObject> T getQRObject(String jsonOrUri, Class<T> type) {
        String json = jsonOrUri;

        if (!GeneralHelper.isJson(jsonOrUri)) {
            Uri uri = Uri.parse(jsonOrUri);
            // parseUri may return null; Gson maps a null string to null instead of throwing, so
            // the caller gets null.
            json = parseUri(uri);
        }

        Gson gson = new Gson();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    // The fourth path segment carries the encrypted JSON payload.
    public static String parseUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) return null;

        String part1 = segments.get(0);
        String part2 = segments.get(1);
        String part3 = segments.get(2);
        String encryptedData = segments.get(3);

        if (encryptedData != null) {
            try {
                return QREncryption.getInstance().decrypt(encryptedData);
            } catch (Exception e) {
                return null;
            }
        } else return null;
    }

}
