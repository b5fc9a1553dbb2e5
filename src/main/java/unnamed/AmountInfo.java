/*
 * Holds two integer lists that Gson fills from the JSON keys amount and amountCode; either one
 * stays null when its key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AmountInfo {

    @SerializedName("amount")
    private List<Integer> amount = null;
    @SerializedName("amountCode")
    private List<Integer> amountCode = null;

    public List<Integer> getAmount() {
        return amount;
    }

    public List<Integer> getAmountCode() {
        return amountCode;
    }
}
