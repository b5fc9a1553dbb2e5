package com.lannedor.mbank.network.request;

public class GetDefaultPushReceiverDeviceRequest extends PushDeviceRequest {

    private GetDefaultPushReceiverDeviceRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends PushDeviceRequest.Builder {

        @Override
        public GetDefaultPushReceiverDeviceRequest build() {
            return new GetDefaultPushReceiverDeviceRequest(this);
        }
    }
}
