package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's bank club credit, as the club server returns it; kept in PreferenceStore.
 */
public class CreditResponse {

    @SerializedName("credit")
    @Expose
    private String credit;

    public String getCredit() {
        return credit;
    }
}
