/*
 * Result of an approve call as read by Gson: the BaseResponse fields plus the item's amount,
 * currency, dates, service name, source deposit, status and kartabl_id. Gson fills the private
 * fields directly from the keys named in @SerializedName, so the setters serve only code that
 * builds or edits an instance itself. Each field is a boxed or reference type and stays null when
 * its key is absent from the reply.
 */
package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KartablApproveResponse extends BaseResponse {

    /**
     * Read as a whole number. getAmount returns null when the key is missing, so unboxing that
     * result to long throws NullPointerException.
     */
    @SerializedName("amount")
    @Expose
    private Long amount;
    /**
     * creation_date, expiration_date and last_status_change_date arrive as raw Long numbers and
     * are stored unchanged, with no conversion in this class.
     */
    @SerializedName("creation_date")
    @Expose
    private Long creationDate;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("expiration_date")
    @Expose
    private Long expirationDate;
    @SerializedName("kartabl_id")
    @Expose
    private String kartablId;
    @SerializedName("last_status_change_date")
    @Expose
    private Long lastStatusChangeDate;
    @SerializedName("service_name")
    @Expose
    private String serviceName;
    @SerializedName("source_deposit")
    @Expose
    private String sourceDeposit;
    /**
     * Kept as plain text. KartablListResponse.KartablBean shows how the same key is turned into a
     * KartablStatus.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public Long getLastStatusChangeDate() {
        return lastStatusChangeDate;
    }

    public void setLastStatusChangeDate(Long lastStatusChangeDate) {
        this.lastStatusChangeDate = lastStatusChangeDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
