package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

/**
 * The message shown for a bank error code; ErrorCause and ErrorSolution rows share its errorCode.
 */
public class Error extends SugarRecord {

    private String description;
    private int errorCode;

    public Error() {
    }

    public String getDescription() {
        return description;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Error item = new Error();

        public Builder description(String description) {
            item.description = description;
            return this;
        }

        public Builder errorCode(int errorCode) {
            item.errorCode = errorCode;
            return this;
        }

        public Error build() {
            return item;
        }
    }
}
