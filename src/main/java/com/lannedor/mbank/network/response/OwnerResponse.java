package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Name of the owner of a card, deposit, IBAN or loan number.
 */
public class OwnerResponse extends BaseResponse {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
