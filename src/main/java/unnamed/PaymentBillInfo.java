/*
 * Gson binds the snake_case JSON keys named in each @SerializedName to these private fields, and
 * the getters only read them back; there are no setters.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PaymentBillInfo {

    @SerializedName("source_number")
    private String sourceNumber;

    @SerializedName("bill_number")
    private String billNumber;

    @SerializedName("payment_code")
    private String paymentCode;

    /**
     * Boxed Long, so a key absent from the JSON leaves null instead of 0; unboxing it without a
     * check throws.
     */
    @SerializedName("expire_date")
    private Long expireDate;

    @SerializedName("default_expire_date")
    private Long defaultExpireDate;


    public String getBillNumber() {
        return billNumber;
    }

    public Long getDefaultExpireDate() {
        return defaultExpireDate;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public String getPaymentCode() {
        return paymentCode;
    }
}
