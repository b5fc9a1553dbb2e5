/*
 * Turns scanned QR text into a QRObject subclass. JSON is parsed directly; other text is read as a
 * URI whose fourth path segment is decrypted to JSON first. A decryption or parse failure returns
 * null instead of throwing.
 */
package com.veldetor.payboom.qr;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.List;

public class QRHelper {

    public static <T extends QRObject> T getQRObject(String jsonOrUri, Class<T> tClass) {
        String doc = jsonOrUri;

        if (!GeneralHelper.isJson(jsonOrUri)) {
            doc = parseUri(Uri.parse(jsonOrUri));
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(doc, tClass);
        } catch (Exception e) {
        }
        return null;
    }

    public static String parseUri(Uri uri) {
        String urlSchema = uri.getScheme();
        String urlHost = uri.getHost();
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return null;
        }
        String part1 = segments.get(0);
        String part2 = segments.get(1);
        String part3 = segments.get(2);
        String encryptedData = segments.get(3);

        if (encryptedData != null) {
            try {
                return QREncryption.getInstance().decrypt(encryptedData);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
