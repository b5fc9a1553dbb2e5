package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The traffic fines of a plate: the fines, the plate number, the inquiry identifier and the total.
 */
public class ApiData {

    @SerializedName("items")
    private List<Fine> items;
    @SerializedName("fines")
    private List<Fine> fines;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("plaque_number")
    private String plaqueNumber;
    @SerializedName("total_amount")
    private Long totalAmount;

    public List<Fine> getItems() {
        return items;
    }

    public List<Fine> getFines() {
        return fines;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPlaqueNumber() {
        return plaqueNumber;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }
}
