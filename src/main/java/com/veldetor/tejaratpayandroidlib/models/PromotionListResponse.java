package com.veldetor.tejaratpayandroidlib.models;

public class PromotionListResponse {
    private String customerKey;

    /**
     * Returns the customerKey field, whatever the getter's name suggests.
     */
    public String getToken() {
        return customerKey;
    }
}
