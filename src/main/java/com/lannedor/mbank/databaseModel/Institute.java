package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

/**
 * An institution that takes institutional transfers, as the bank lists it.
 */
public class Institute extends SugarRecord {

    private long merchantId;
    private String name;

    public Institute() {
    }

    public long getMerchantId() {
        return merchantId;
    }

    public String getName() {
        return name;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Institute item = new Institute();

        public Builder merchantId(long merchantId) {
            item.merchantId = merchantId;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Institute build() {
            return item;
        }
    }
}
