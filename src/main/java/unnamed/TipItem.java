package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A "do you know" tip from the server: its text and its server id, saved as a Tip row. The
 * largest stored id is sent back as lastTipId to fetch only newer tips.
 */
public class TipItem {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("id")
    @Expose
    private Long id;

    public String getText() {
        return text;
    }

    public Long getId() {
        return id;
    }
}
