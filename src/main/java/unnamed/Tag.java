package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tag suggested for a transaction.
 */
public class Tag {

    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
