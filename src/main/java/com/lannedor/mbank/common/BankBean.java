/*
 * Holds one bank's identifiers and names parsed from a JSON object, together with three int values
 * the caller passes for its logo, name image and card background color. When the parsed code is
 * "-1", the Persian name, name image and logo getters return an empty string or 0 instead of the
 * stored values; the other getters are unaffected.
 */
package com.lannedor.mbank.common;

import org.json.JSONException;
import org.json.JSONObject;

public class BankBean {

    private String bankId;
    private String code;
    private String englishName;
    private String persianName;
    private String shebaId;
    private int logoImage;
    private int nameImage;
    private int cardBackColor;

    public BankBean(JSONObject jsonObject, int logoImage, int nameImage, int cardBackColor) {
        // The int values are set before parsing so they hold even when the JSON lacks a key.
        this.logoImage = logoImage;
        this.nameImage = nameImage;
        this.cardBackColor = cardBackColor;

        // If a key is missing, the exception is swallowed. The string fields from that key onward
        // keep their default (null).
        try {
            bankId = jsonObject.getString("id");
            code = jsonObject.getString("code");
            englishName = jsonObject.getString("title-en");
            persianName = jsonObject.getString("title-fa");
            shebaId = jsonObject.getString("iban");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getBankId() {
        return bankId;
    }

    public String getCode() {
        return code;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getPersianName() {
        // If "code" was missing, code is null and the stored values are returned, since
        // "-1".equals(null) is false.
        return "-1".equals(code) ? "" : persianName;
    }

    public int getNameImage() {
        return "-1".equals(code) ? 0 : nameImage;
    }

    public int getLogoImage() {
        return "-1".equals(code) ? 0 : logoImage;
    }

    public int getCardBackColor() {
        return cardBackColor;
    }

    public String getShebaId() {
        return shebaId;
    }
}
