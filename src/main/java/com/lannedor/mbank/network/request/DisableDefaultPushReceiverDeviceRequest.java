package com.lannedor.mbank.network.request;

public class DisableDefaultPushReceiverDeviceRequest extends PushDeviceRequest {

    private DisableDefaultPushReceiverDeviceRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends PushDeviceRequest.Builder {

        @Override
        public DisableDefaultPushReceiverDeviceRequest build() {
            return new DisableDefaultPushReceiverDeviceRequest(this);
        }
    }
}
