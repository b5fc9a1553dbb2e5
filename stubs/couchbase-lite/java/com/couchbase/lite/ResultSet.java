/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the rows of an executed query.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public final class ResultSet {
    private final List<Result> rows;

    ResultSet(List<Result> rows) {
        this.rows = rows;
    }

    public List<Result> allResults() {
        return new ArrayList<>(rows);
    }
}
