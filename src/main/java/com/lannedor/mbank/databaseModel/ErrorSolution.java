package com.lannedor.mbank.databaseModel;

import com.google.gson.Gson;
import com.orm.SugarRecord;

/**
 * One suggested way out of a bank error code.
 */
public class ErrorSolution extends SugarRecord {

    private String description;
    private int errorCode;

    public ErrorSolution() {
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ErrorSolution item = new ErrorSolution();

        public Builder description(String description) {
            item.description = description;
            return this;
        }

        public Builder errorCode(int errorCode) {
            item.errorCode = errorCode;
            return this;
        }

        public ErrorSolution build() {
            return item;
        }
    }
}
