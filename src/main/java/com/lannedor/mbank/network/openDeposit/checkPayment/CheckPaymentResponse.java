package com.lannedor.mbank.network.openDeposit.checkPayment;

import com.google.gson.annotations.SerializedName;

import unnamed.BaseResponse;

/**
 * State of the opening-deposit payment and its PSP reference.
 */
public class CheckPaymentResponse extends BaseResponse {

    @SerializedName("payment_status")
    private String payment_status;
    @SerializedName("psp_payment_ref")
    private String pspPaymentRef;

    public String getPayment_status() {
        return payment_status;
    }

    public String getPspPaymentRef() {
        return pspPaymentRef;
    }
}
