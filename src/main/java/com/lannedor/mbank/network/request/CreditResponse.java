package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiResponse;

/**
 * The user's bank club credit, as the club server returns it; kept in PreferenceStore.
 */
public class CreditResponse extends ApiResponse {

    @SerializedName("credit")
    @Expose
    private String credit;

    public String getCredit() {
        return credit;
    }
}
