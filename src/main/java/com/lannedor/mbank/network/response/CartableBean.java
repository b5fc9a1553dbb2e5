package com.lannedor.mbank.network.response;

import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One cartable item (a transaction of a multi-signature deposit waiting for its signers).
 */
public class CartableBean extends BaseResponse {

    @SerializedName("cartable_id")
    @Expose
    private String cartableId;
    @SerializedName("amount")
    @Expose
    private Long amount;
    @SerializedName("source_deposit")
    @Expose
    private String sourceDeposit;
    @SerializedName("source_comment")
    @Expose
    private String sourceComment;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("expiration_date")
    @Expose
    private Long expirationDate;
    @SerializedName("status")
    @Expose
    private CartableStatus status;
    @SerializedName("cartable_detail_bean")
    @Expose
    private CartableDetailBean cartableDetailBean;

    public String getCartableId() {
        return cartableId;
    }

    public Long getAmount() {
        return amount;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public String getSourceComment() {
        return sourceComment;
    }

    public String getDescription() {
        return description;
    }

    public Long getExpirationDate() {
        return expirationDate;
    }

    public CartableStatus getStatus() {
        return status;
    }

    public CartableDetailBean getCartableDetailBean() {
        return cartableDetailBean;
    }

    /**
     * The item's transaction, its signers and what the customer may do with it.
     */
    public static class CartableDetailBean {

        @SerializedName("service_detail_bean")
        @Expose
        private ServiceDetailBean serviceDetailBean;
        @SerializedName("cartabl_user_been")
        @Expose
        private List<CartableUserBean> cartablUserBeen;
        @SerializedName("approvable")
        @Expose
        private Boolean approvable;
        @SerializedName("executable")
        @Expose
        private Boolean executable;
        @SerializedName("cancellable")
        @Expose
        private Boolean cancellable;

        public ServiceDetailBean getServiceDetailBean() {
            return serviceDetailBean;
        }

        public List<CartableUserBean> getCartablUserBeen() {
            return cartablUserBeen;
        }

        public Boolean getApprovable() {
            return approvable;
        }

        public Boolean getExecutable() {
            return executable;
        }

        public Boolean getCancellable() {
            return cancellable;
        }
    }

    public static class ServiceDetailBean {

        @SerializedName("destination_deposit")
        @Expose
        private String destinationDeposit;
        @SerializedName("destination_comment")
        @Expose
        private String destinationComment;

        public String getDestinationDeposit() {
            return destinationDeposit;
        }

        public String getDestinationComment() {
            return destinationComment;
        }
    }
}
