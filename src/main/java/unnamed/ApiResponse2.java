/*
 * Gson maps the JSON fields msg and data onto this response; only data has a getter.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiResponse2 {
    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private ApiData data;

    public ApiData getData() {
        return data;
    }
}
