package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Confirms that the push encryption key of the given version was received.
 */
public class PushEncryptionKeyAckRequest extends PushDeviceRequest {

    @SerializedName("version")
    @Expose
    private int version;

    private PushEncryptionKeyAckRequest(Builder builder) {
        super(builder);
        version = builder.version;
    }

    public static final class Builder extends PushDeviceRequest.Builder {

        private int version;

        public Builder version(int val) {
            version = val;
            return this;
        }

        @Override
        public PushEncryptionKeyAckRequest build() {
            return new PushEncryptionKeyAckRequest(this);
        }
    }
}
