package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Access token of the bill service.
 */
public class AccessTokenResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }
    }
}
