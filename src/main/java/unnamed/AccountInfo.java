package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The internet package filter of one operator (InternetPackageFilterFragment): the chosen
 * duration, volume and price bounds and the gift filter (a GiftFilter ordinal). Stored with Gson
 * by BaseActivity.setAccountInfo.
 */
public class AccountInfo {
    @SerializedName("min_duration")
    private int minDuration;
    @SerializedName("max_duration")
    private int maxDuration;
    @SerializedName("min_volume")
    private int minVolume;
    @SerializedName("max_volume")
    private int maxVolume;
    @SerializedName("min_price")
    private int minPrice;
    @SerializedName("max_price")
    private int maxPrice;
    @SerializedName("gift_filter")
    private int giftFilter;

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMinVolume() {
        return minVolume;
    }

    public void setMinVolume(int minVolume) {
        this.minVolume = minVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getGiftFilter() {
        return giftFilter;
    }

    public void setGiftFilter(int giftFilter) {
        this.giftFilter = giftFilter;
    }
}
