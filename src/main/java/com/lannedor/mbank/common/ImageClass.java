package com.lannedor.mbank.common;

/**
 * The picture of a transaction's header: an image address or a drawable resource id (0 = none).
 */
public class ImageClass {

    private String address;
    private int resId;

    public ImageClass(int resId) {
        this.resId = resId;
    }

    public ImageClass(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public int getResId() {
        return resId;
    }

    public boolean isAddressSet() {
        return address != null && !address.isEmpty();
    }

    public boolean isImageResSet() {
        return resId != 0;
    }
}
