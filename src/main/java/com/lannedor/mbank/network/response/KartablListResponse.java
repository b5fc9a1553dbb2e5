/*
 * Reply to a list request as filled by Gson: a page of KartablBean items under kartabl_beans and a
 * total_records count, next to the BaseResponse fields. Each bean carries one item's amount,
 * dates, status text, ids, description and error code. It turns its status text into a
 * KartablStatus so callers can ask whether the item may be approved or executed. Both checks
 * recompute the status on every call, so a later setStatus changes their answers.
 */
package com.lannedor.mbank.network.response;

import com.lannedor.mbank.enums.KartablStatus;
import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KartablListResponse extends BaseResponse {

    /**
     * Starts null and stays null when the reply has no kartabl_beans key, so callers see null
     * rather than an empty list in that case.
     */
    @SerializedName("kartabl_beans")
    @Expose
    private ArrayList<KartablBean> kartablBeans = null;
    /**
     * Read as its own key and never derived from kartablBeans.size(), so it can report more
     * records than the current page holds.
     */
    @SerializedName("total_records")
    @Expose
    private Integer totalRecords;



    public ArrayList<KartablBean> getKartablBeans() {
        return kartablBeans;
    }

    public void setKartablBeans(ArrayList<KartablBean> kartablBeans) {
        this.kartablBeans = kartablBeans;
    }

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * Non-static inner class, so each bean is tied to an enclosing KartablListResponse instance.
     * It holds the same item fields as KartablApproveResponse plus description, reference_id and
     * error_code.
     */
    public class KartablBean {

        @SerializedName("amount")
        @Expose
        private Long amount;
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
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("reference_id")
        @Expose
        private String referenceId;
        /**
         * Stored as text, so codes are compared as strings, not numbers.
         */
        @SerializedName("error_code")
        @Expose
        private String errorCode;

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }
        /**
         * Maps the raw status string through KartablStatus.getKartablStatusByName on each call,
         * with nothing cached. What a null or unknown status yields depends on that lookup.
         */
        public KartablStatus getKartablStatus(){
            return KartablStatus.getKartablStatusByName(getStatus());
        }
        /**
         * Calls equals on the constant, so a null from getKartablStatus gives false instead of
         * throwing. Only WAITING_OR_CREATED counts as approvable.
         */
        public boolean isKartablApprovable() {
            return (KartablStatus.WAITING_OR_CREATED.equals(getKartablStatus()));
        }

        /**
         * Uses the same null-tolerant comparison. Only APPROVED counts as executable, so no single
         * status makes an item both approvable and executable.
         */
        public boolean isKartablExecutable() {
            return (KartablStatus.APPROVED.equals(getKartablStatus()));
        }

    }
}
