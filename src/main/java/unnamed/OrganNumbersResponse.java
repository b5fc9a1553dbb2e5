package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sender numbers of the organisations whose bill SMS the bill service can read.
 */
public class OrganNumbersResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("numbers")
        private List<String> numbers;

        public List<String> getNumbers() {
            return numbers;
        }
    }
}
