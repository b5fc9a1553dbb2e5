package com.lannedor.mbank.network.request;

public class GetPushEncryptionKeyRequest extends PushDeviceRequest {

    private GetPushEncryptionKeyRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends PushDeviceRequest.Builder {

        @Override
        public GetPushEncryptionKeyRequest build() {
            return new GetPushEncryptionKeyRequest(this);
        }
    }
}
