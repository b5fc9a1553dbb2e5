package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Confirms a kala card payment: the transaction id the OTP step gave and the user's password.
 */
public class KalaCardPaymentBody {

    @SerializedName("transaction_id")
    @Expose
    private String transactionId;

    @SerializedName("password")
    @Expose
    private PasswordBody password;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPassword(PasswordBody password) {
        this.password = password;
    }
}
