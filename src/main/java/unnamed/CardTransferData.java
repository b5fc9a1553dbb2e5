package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The source card of a charity payment: its PAN, second password, CVV2 and expiry.
 */
public class CardTransferData {

    @SerializedName("pan")
    @Expose
    private String pan;

    @SerializedName("pin")
    @Expose
    private String pin;

    @SerializedName("cvv2")
    @Expose
    private String cvv2;

    @SerializedName("expire_year")
    @Expose
    private String expireYear;

    @SerializedName("expire_month")
    @Expose
    private String expireMonth;

    public CardTransferData(String pan, String pin, String cvv2, String expireYear, String expireMonth) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expireYear = expireYear;
        this.expireMonth = expireMonth;
    }
}
