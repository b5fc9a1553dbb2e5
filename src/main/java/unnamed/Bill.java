package unnamed;

import android.text.TextUtils;

import com.lannedor.mbank.fragment.bill.BillStatus;

/**
 * A bill as the bill screens, the SMS bill table and BillRepository keep it. The bill code of an
 * SMS bill is its bill id and its pay code its pay id.
 */
public class Bill implements BillListItem {
    private int id;
    private String messageId;
    private String organNumber;
    private String billId;
    private String payId;
    private long messageTime;
    private boolean visible = true;
    private String title;
    private String inquiryNumber;
    private String status;
    private long expireTime = -1;
    private long defaultExpireTime = -1;

    private String number;
    private String type;
    private String inquiryType;
    private String mid;
    private String month;
    private String ownerCode;
    private long expireMillis = -1;
    private long dueMillis = -1;
    private long timestamp;
    private long payTime;
    private long amount;
    private long debtAmount;
    private boolean modified;
    private boolean saved;
    private boolean inquiring;
    private boolean midEnabled;
    private boolean midSelected;

    /**
     * A bill just inquired from the server; the dates are -1 when the server gave none.
     */
    public Bill(String billId, String payId, String number, long expireMillis, long dueMillis) {
        this.billId = billId;
        this.payId = payId;
        this.number = number;
        this.expireMillis = expireMillis;
        this.dueMillis = dueMillis;
    }

    /**
     * A bill the server parsed from an SMS; a null expiry is stored as -1.
     */
    public Bill(String messageId, String organNumber, String billCode, Long expireTime, long messageTime,
                String payCode, Long defaultExpireTime) {
        this.messageId = messageId;
        this.organNumber = organNumber;
        this.billId = billCode;
        this.expireTime = expireTime != null ? expireTime : -1;
        this.messageTime = messageTime;
        this.payId = payCode;
        this.defaultExpireTime = defaultExpireTime != null ? defaultExpireTime : -1;
    }

    /**
     * A row of the SMS bill table.
     */
    public Bill(int id, String messageId, String organNumber, String billCode, String payCode, long messageTime,
                boolean visible, String title, String inquiryNumber, String status, long expireTime,
                long defaultExpireTime) {
        this.id = id;
        this.messageId = messageId;
        this.organNumber = organNumber;
        this.billId = billCode;
        this.payId = payCode;
        this.messageTime = messageTime;
        this.visible = visible;
        this.title = title;
        this.inquiryNumber = inquiryNumber;
        this.status = status;
        this.expireTime = expireTime;
        this.defaultExpireTime = defaultExpireTime;
    }

    public int getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getOrganNumber() {
        return organNumber;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillCode() {
        return billId;
    }

    /**
     * Matches this bill id with or without leading zeros.
     */
    public String getBillIdPattern() {
        return "0*" + billId.replaceFirst("^0+", "");
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayCode() {
        return payId;
    }

    public String getPaymentId() {
        return payId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public long getImportFileDate() {
        return messageTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInquiryNumber() {
        return inquiryNumber;
    }

    public void setInquiryNumber(String inquiryNumber) {
        this.inquiryNumber = inquiryNumber;
    }

    /**
     * The number the bill is known by: its inquiry number, else its bill id.
     */
    public String getBillNumber() {
        return !TextUtils.isEmpty(inquiryNumber) ? inquiryNumber : billId;
    }

    public String getInquiryId() {
        return inquiryNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getExpireDate() {
        return expireTime;
    }

    public long getBillDate() {
        return expireTime;
    }

    public long getDefaultExpireTime() {
        return defaultExpireTime;
    }

    public long getAlternateExpireDate() {
        return defaultExpireTime;
    }

    public long getBillPaymentDate() {
        return defaultExpireTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public String getInquiryType() {
        return inquiryType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public long getExpireMillis() {
        return expireMillis;
    }

    public void setExpireMillis(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    public long getDueMillis() {
        return dueMillis;
    }

    public void setDueMillis(long dueMillis) {
        this.dueMillis = dueMillis;
    }

    public long getDueDate() {
        return dueMillis;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getRefreshDate() {
        return timestamp;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setPayDate(long payDate) {
        this.payTime = payDate;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDebtAmount(long debtAmount) {
        this.debtAmount = debtAmount;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setInquiring(boolean inquiring) {
        this.inquiring = inquiring;
    }

    public void setMidEnabled(boolean midEnabled) {
        this.midEnabled = midEnabled;
    }

    public void setMidSelected(boolean midSelected) {
        this.midSelected = midSelected;
    }

    public boolean isMidSession() {
        return midSelected;
    }

    /**
     * A bill with a pay id that is not marked paid.
     */
    public boolean isPayable() {
        return !TextUtils.isEmpty(payId) && !BillStatus.PAY.name().equals(status);
    }
}
