package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One entry of the top-charge lists: a recent charge or internet package of a number, the own
 * number, a device contact or the new-contact entry. type is the list role (1 charge, 2 internet
 * package, 3 own number, 4 new contact, 5 picked contact); typeId / chargeType is the
 * transaction type (2 charge, 7 internet package). target is the charged phone number.
 */
public class TopChargeItem {
    private String productId;
    private String vendorId;
    private boolean amazing;
    private String operator;
    private String simType;
    private String operatorSimType;
    private long amount;
    private String target;
    private Long contactId;
    private String name;
    private Uri photoUri;
    private int type;
    private int typeId;
    private String title;
    private String description;
    private String internetPkgName;
    private String internetPkgTraffic;
    private String internetTraffic;
    private boolean selected;
    private boolean ussdFlag;
    private boolean postpaid;
    private String paymentSource;

    public TopChargeItem() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public boolean isAmazing() {
        return amazing;
    }

    public void setAmazing(boolean amazing) {
        this.amazing = amazing;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSimType() {
        return simType;
    }

    public void setSimType(String simType) {
        this.simType = simType;
    }

    public String getOperatorSimType() {
        return operatorSimType;
    }

    public void setOperatorSimType(String operatorSimType) {
        this.operatorSimType = operatorSimType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPhoneNumber() {
        return target;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.target = phoneNumber;
    }

    public String getSimNumber() {
        return target;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Long getContact() {
        return contactId;
    }

    public Long getPeople() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactName() {
        return name;
    }

    /**
     * The contact name, or the phone number when there is none.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? target : name;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setContactPhoto(Uri contactPhoto) {
        this.photoUri = contactPhoto;
    }

    public Uri getImageUri() {
        return photoUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getChargeType() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNote(String note) {
        this.description = note;
    }

    public String getChargeDetail() {
        return description;
    }

    public String getInternetPkgName() {
        return internetPkgName;
    }

    public void setInternetPkgName(String internetPkgName) {
        this.internetPkgName = internetPkgName;
    }

    public String getInternetPkgTraffic() {
        return internetPkgTraffic;
    }

    public void setInternetPkgTraffic(String internetPkgTraffic) {
        this.internetPkgTraffic = internetPkgTraffic;
    }

    public String getInternetTraffic() {
        return internetTraffic;
    }

    public void setInternetTraffic(String internetTraffic) {
        this.internetTraffic = internetTraffic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getUssdFlag() {
        return ussdFlag;
    }

    public boolean isPostpaid() {
        return postpaid;
    }

    public String getPaymentSource() {
        return paymentSource;
    }
}
