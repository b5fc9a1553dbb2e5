package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to the activation code: the customer's details and deposits, or (for a number that is not
 * a customer) error code 404 with the message "Not Registered.".
 */
public class ActivateResponse extends BaseResponse {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("date_of_birth")
    @Expose
    private Long dateOfBirth;
    @SerializedName("cif")
    @Expose
    private String cif;
    @SerializedName("last_request_id")
    @Expose
    private Integer lastRequestId;
    @SerializedName("related_deposits")
    @Expose
    private List<RelatedDeposit> relatedDeposits;
    @SerializedName("public_key")
    @Expose
    private String publicKey;
    @SerializedName("open_deposit_token")
    @Expose
    private String openDepositToken;
    @SerializedName("open_deposit_status")
    @Expose
    private String openDepositStatus;

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public Long getDateOfBirth() {
        return dateOfBirth;
    }

    public String getCif() {
        return cif;
    }

    public Integer getLastRequestId() {
        return lastRequestId;
    }

    /**
     * The deposits, typed as the caller's list needs: each element is a RelatedDeposit, which is
     * also an AccountListResponse.RelatedDeposit.
     */
    @SuppressWarnings("unchecked")
    public <D extends AccountListResponse.RelatedDeposit> List<D> getRelatedDeposits() {
        return (List<D>) (List<?>) relatedDeposits;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getOpenDepositToken() {
        return openDepositToken;
    }

    public String getOpenDepositStatus() {
        return openDepositStatus;
    }

    public static class RelatedDeposit extends AccountListResponse.RelatedDeposit {
    }
}
