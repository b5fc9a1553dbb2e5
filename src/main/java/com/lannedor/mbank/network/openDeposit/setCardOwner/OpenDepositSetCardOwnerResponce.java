package com.lannedor.mbank.network.openDeposit.setCardOwner;

import com.google.gson.annotations.SerializedName;

import unnamed.BaseResponse;

/**
 * Whether the given card owner matches the deposit's owner.
 */
public class OpenDepositSetCardOwnerResponce extends BaseResponse {

    @SerializedName("owner_comparison_correct")
    private boolean owner_comparison_correct;

    public boolean getOwner_comparison_correct() {
        return owner_comparison_correct;
    }
}
