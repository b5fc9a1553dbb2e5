package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

/**
 * An owner name looked up for a destination number, kept so that the next lookup of the same
 * number needs no request. type is the AccountType name (a Shetab card is stored as CARD).
 */
public class Cache extends SugarRecord {

    private String number;
    private String owner;
    private String type;

    public Cache() {
    }

    public String getOwner() {
        return owner;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Cache item = new Cache();

        public Builder number(String number) {
            item.number = number;
            return this;
        }

        public Builder owner(String owner) {
            item.owner = owner;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Cache build() {
            return item;
        }
    }
}
