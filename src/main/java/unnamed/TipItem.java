package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A "do you know" tip from the server: its text and subtext, saved as a Tip row.
 */
public class TipItem {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("subText")
    @Expose
    private String subText;

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }
}
