package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Charge or internet-package products of an operator.
 */
public class ChargeProductResponse {

    @SerializedName("products")
    @Expose
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * One product; internet packages carry their traffic and duration in extraData.
     */
    public static class Product {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("vendor_id")
        @Expose
        private String vendorId;
        @SerializedName("price")
        @Expose
        private Long price;
        @SerializedName("final_price")
        @Expose
        private Long finalPrice;
        @SerializedName("extra_data")
        @Expose
        private InternetPkgExtraData extraData;
        @SerializedName("category_id")
        @Expose
        private String categoryId;
        @SerializedName("duration")
        @Expose
        private String duration;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getVendorId() {
            return vendorId;
        }

        public Long getPrice() {
            return price;
        }

        public Long getFinalPrice() {
            return finalPrice;
        }

        public InternetPkgExtraData getExtraData() {
            return extraData;
        }

        /**
         * The product's category: "1" top-up, "2" charge PIN, "3" internet package.
         */
        public String getCategoryId() {
            return categoryId;
        }

        public String getDuration() {
            return duration;
        }
    }

    public static class InternetPkgExtraData {

        @SerializedName("traffic")
        @Expose
        private String traffic;
        @SerializedName("traffic_gift")
        @Expose
        private String trafficGift;
        @SerializedName("duration")
        @Expose
        private String duration;
        @SerializedName("is_suggested")
        @Expose
        private String isSuggested;

        public String getTraffic() {
            return traffic;
        }

        public String getTrafficGift() {
            return trafficGift;
        }

        public String getDuration() {
            return duration;
        }

        public String getIsSuggested() {
            return isSuggested;
        }
    }
}
