package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Buys a charge PIN from a card (pan) or a deposit. TopUpRequest adds the phone number to these
 * fields; BaseBuilder holds the setters both builders share.
 */
public class ChargePinRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("vendor_id")
    @Expose
    private String vendorId;
    @SerializedName("source_deposit")
    @Expose
    private String sourceDeposit;
    @SerializedName("pan")
    @Expose
    private String pan;

    protected ChargePinRequest(BaseBuilder<?> builder) {
        super(builder);
        amount = builder.amount;
        trackerId = builder.trackerId;
        productId = builder.productId;
        vendorId = builder.vendorId;
        sourceDeposit = builder.sourceDeposit;
        pan = builder.pan;
    }

    public abstract static class BaseBuilder<B extends BaseBuilder<B>> extends BaseRequest.Builder {

        private long amount;
        private String trackerId;
        private String productId;
        private String vendorId;
        private String sourceDeposit;
        private String pan;

        public BaseBuilder() {
        }

        public BaseBuilder(BaseRequest.Builder builder) {
            super(builder);
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B amount(long val) {
            amount = val;
            return self();
        }

        public B trackerId(String val) {
            trackerId = val;
            return self();
        }

        public B productId(String val) {
            productId = val;
            return self();
        }

        public B vendorId(String val) {
            vendorId = val;
            return self();
        }

        public B sourceDeposit(String val) {
            sourceDeposit = val;
            return self();
        }

        public B pan(String val) {
            pan = val;
            return self();
        }
    }

    public static final class Builder extends BaseBuilder<Builder> {

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public ChargePinRequest build() {
            return new ChargePinRequest(this);
        }
    }
}
