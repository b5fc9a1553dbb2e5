package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The source deposit of a charity payment and its transfer password.
 */
public class AccountTransferData {

    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;

    @SerializedName("password")
    @Expose
    private String password;

    public AccountTransferData(String depositNumber, String password) {
        this.depositNumber = depositNumber;
        this.password = password;
    }
}
