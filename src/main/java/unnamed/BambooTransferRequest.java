package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the Bamboo card-to-card transfer (CardTransferService.getBambooCardTransferResponse): the
 * source card with its second password, CVV2 and expiry, the amount, the destination card and the
 * device. Names in the Bamboo service's camelCase, as its answer (BambooCardTransferResponse) uses.
 */
public class BambooTransferRequest {

    @SerializedName("pan")
    private final String pan;

    @SerializedName("pin")
    private final String pin;

    @SerializedName("cvv2")
    private final String cvv2;

    @SerializedName("expireMonth")
    private final String expireMonth;

    @SerializedName("expireYear")
    private final String expireYear;

    @SerializedName("amount")
    private final long amount;

    @SerializedName("destinationNumber")
    private final String destinationNumber;

    @SerializedName("deviceId")
    private final String deviceId;

    public BambooTransferRequest(String pan, String pin, String cvv2, String expireMonth, String expireYear,
                                 long amount, String destinationNumber, String deviceId) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.amount = amount;
        this.destinationNumber = destinationNumber;
        this.deviceId = deviceId;
    }
}
