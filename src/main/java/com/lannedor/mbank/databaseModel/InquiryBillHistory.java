package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

/**
 * A bill or fine number that was inquired, remembered per bill type for the history list.
 */
public class InquiryBillHistory extends SugarRecord {

    private String billName;
    private String inquiryNumber;
    private String type;

    public InquiryBillHistory() {
    }

    public String getBillName() {
        return billName;
    }

    public String getInquiryNumber() {
        return inquiryNumber;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final InquiryBillHistory item = new InquiryBillHistory();

        public Builder billName(String billName) {
            item.billName = billName;
            return this;
        }

        public Builder inquiryNumber(String inquiryNumber) {
            item.inquiryNumber = inquiryNumber;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public InquiryBillHistory build() {
            return item;
        }
    }
}
