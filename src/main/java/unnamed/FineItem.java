package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One traffic fine: its bill id and payment id, the car, and the texts shown for it.
 */
public class FineItem {

    @SerializedName("bill_id")
    private String billId;
    @SerializedName("payment_id")
    private String paymentId;
    @SerializedName("car_number")
    private String carNumber;
    @SerializedName("description")
    private String description;
    @SerializedName("details")
    private String details;
    @SerializedName("info")
    private String info;

    public String getBillId() {
        return billId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public String getInfo() {
        return info;
    }
}
