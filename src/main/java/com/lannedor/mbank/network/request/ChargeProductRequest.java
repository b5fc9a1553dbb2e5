package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Charge products of an operator (vendor) in a category and product type.
 */
public class ChargeProductRequest {

    @SerializedName("vendor_id")
    @Expose
    private String vendorId;
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("product_type_id")
    @Expose
    private String productTypeId;

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }
}
