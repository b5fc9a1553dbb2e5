/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * one row of a query, keyed by column name.
 */
package com.couchbase.lite;

import java.util.Map;

public final class Result {
    private final Map<String, Object> values;

    Result(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
