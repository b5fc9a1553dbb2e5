package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Totals of the charity service: backers, funded amount and successful projects.
 */
public class CharityInfo {
    @SerializedName("backer_count")
    private long backerCount;
    @SerializedName("funded_amount")
    private long fundedAmount;
    @SerializedName("successful_project_count")
    private int successfulProjectCount;

    public long getBackerCount() {
        return backerCount;
    }

    public long getFundedAmount() {
        return fundedAmount;
    }

    public int getSuccessfulProjectCount() {
        return successfulProjectCount;
    }
}
