package unnamed;

import android.text.TextUtils;

/**
 * The picture of a payment's confirmation and receipt: an image address, a drawable resource used
 * alone or as the placeholder while the address loads, or both. A resource id of 0 means none.
 */
public class OperatorParams {
    private int resId;
    private String address;

    public OperatorParams(int resId) {
        this.resId = resId;
    }

    public OperatorParams(String address) {
        this.address = address;
    }

    public OperatorParams(int resId, String address) {
        this.resId = resId;
        this.address = address;
    }

    public int getResId() {
        return resId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean hasResId() {
        return resId != 0;
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(address);
    }
}
