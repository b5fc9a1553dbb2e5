package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Records that the user accepted the agreement of the given version.
 */
public class AgreementRequest {

    @SerializedName("version")
    @Expose
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }
}
