package com.lannedor.mbank.common;

import com.lannedor.mbank.network.response.ChargeProductResponse;

/**
 * One row of the internet package list (InternetPkgRecyclerAdapter): a header of a package group
 * (type 1, its typeName shown) or a package (its product).
 */
public class AllInternetProduct {

    private int type;
    private String typeName;
    private ChargeProductResponse.Product product;

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public ChargeProductResponse.Product getProduct() {
        return product;
    }
}
