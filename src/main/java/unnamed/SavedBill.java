package unnamed;

/**
 * A bill the user saves from a receipt, with its own title and description.
 */
public class SavedBill extends Bill {
    private String description;

    public SavedBill(String billId, String payId, String inquiryNumber) {
        super(billId, payId, null, -1, -1);
        setInquiryNumber(inquiryNumber);
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
