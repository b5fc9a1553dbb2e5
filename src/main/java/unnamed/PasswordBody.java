package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The password part of a microservice payment body.
 */
public class PasswordBody {

    @SerializedName("password")
    @Expose
    private String password;

    public PasswordBody(String password) {
        this.password = password;
    }
}
