/*
 * Request body for a charity payment, serialized by Gson under snake_case names. It holds
 * promoter, project, holder type, amount, account or card data, phone and device id, plus two
 * device strings. It can be made through newBuilder and build, or through the six-argument
 * constructor. Both paths fill the device strings from DeviceUtil at construction, as "AND-" plus
 * the app version code and "os:" plus the OS version. Neither constructor calls super(builder), so
 * BaseRequest gets only what its no-argument constructor sets. The Builder also has getters, so
 * its pending values can be read before build.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.AccountTransferData;
import unnamed.CardTransferData;
import unnamed.DeviceUtil;

public class CharityPaymentRequest extends BaseRequest {

    @SerializedName("promoter")
    @Expose
    private String promoter;
    @SerializedName("project")
    @Expose
    private String projectID;
    @SerializedName("holder_type")
    @Expose
    private String holderType;
    /**
     * A boxed Integer, so a missing amount stays null instead of 0; values above Integer.MAX_VALUE
     * cannot be held.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    /**
     * The account and card data are independent fields; with Gson's default null handling,
     * whichever is null is left out of the JSON.
     */
    @SerializedName("account")
    @Expose
    private AccountTransferData accountInfo;
    @SerializedName("card")
    @Expose
    private CardTransferData cardInfo;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;


    @SerializedName("device_id")
    @Expose
    private String deviceId;
    /**
     * OS_VersionCode is sent as os and holds the "AND-" version string; OSVersion is sent as extra
     * and holds the "os:" string.
     */
    @SerializedName("os")
    @Expose
    private String OS_VersionCode;
    @SerializedName("extra")
    @Expose
    private String OSVersion;

    /**
     * Copies the builder's values through the setters, then computes the device strings. If the
     * version code is 42 and getOsVersion returns 11, the results are AND-42 and os:11.
     */
    public CharityPaymentRequest(Builder builder) {
        setPromoter(builder.promoter);
        setProjectID(builder.projectID);
        setHolderType(builder.holderType);
        setCardInfo(builder.cardInfo);
        setAccountInfo(builder.accountInfo);
        setAmount(builder.amount);
        setPhoneNumber(builder.phoneNumber);
        setDeviceId(builder.deviceId);

        // The device strings are read once, when the object is constructed, not when it is
        // serialized.
        setOS_VersionCode("AND-" + DeviceUtil.getInstance(MBankApplication.appContext).getVersionCode());
        setOSVersion("os:" + DeviceUtil.getOsVersion());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public AccountTransferData getAccountInfo() {
        return accountInfo;
    }

    public Integer getAmount() {
        return amount;
    }

    public CardTransferData getCardInfo() {
        return cardInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHolderType() {
        return holderType;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getOS_VersionCode() {
        return OS_VersionCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getPromoter() {
        return promoter;
    }

    public void setAccountInfo(AccountTransferData accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCardInfo(CardTransferData cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHolderType(String holderType) {
        this.holderType = holderType;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setOS_VersionCode(String OS_VersionCode) {
        this.OS_VersionCode = OS_VersionCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public void setPromoter(String promoter) {
        this.promoter = promoter;
    }

    /**
     * Alternative constructor without account or card data, which stay null; it sets the same two
     * device strings as the builder path.
     */
    public CharityPaymentRequest(String promoter, String projectID, String holderType, Integer amount, String phoneNumber, String deviceId) {
        this.promoter = promoter;
        this.projectID = projectID;
        this.holderType = holderType;
        this.amount = amount;
        this.phoneNumber = phoneNumber;
        this.deviceId = deviceId;
        this.OS_VersionCode = "AND-" + DeviceUtil.getInstance(MBankApplication.appContext).getVersionCode();
        this.OSVersion = "os:" + DeviceUtil.getOsVersion();
    }

    public static final class Builder extends BaseRequest.Builder {

        private String promoter;
        private String projectID;
        private String holderType;
        private AccountTransferData accountInfo;
        private CardTransferData cardInfo;
        private Integer amount;
        private String phoneNumber;
        private String deviceId;


        /**
         * Private, so outside code gets a builder through newBuilder or the BaseRequest.Builder
         * constructor.
         */
        private Builder() {
        }

        public Builder accountInfo(AccountTransferData val) {
            accountInfo = val;
            return this;
        }

        public Builder amount(Integer val) {
            amount = val;
            return this;
        }

        public Builder cardInfo(CardTransferData val) {
            cardInfo = val;
            return this;
        }

        public Builder deviceId(String val) {
            deviceId = val;
            return this;
        }

        /**
         * These getters let callers inspect pending values before build.
         */
        public AccountTransferData getAccountInfo() {
            return accountInfo;
        }

        public Integer getAmount() {
            return amount;
        }

        public CardTransferData getCardInfo() {
            return cardInfo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getHolderType() {
            return holderType;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getProjectID() {
            return projectID;
        }

        public String getPromoter() {
            return promoter;
        }



        public Builder holderType(String val) {
            holderType = val;
            return this;
        }

        public Builder phoneNumber(String val) {
            phoneNumber = val;
            return this;
        }

        public Builder projectID(String val) {
            projectID = val;
            return this;
        }

        public Builder promoter(String val) {
            promoter = val;
            return this;
        }

        public Builder(BaseRequest.Builder builder) {
        }

        /**
         * Each build makes a fresh request and reads the device strings again.
         */
        @Override
        public CharityPaymentRequest build() {
            return new CharityPaymentRequest(this);
        }
    }
}
