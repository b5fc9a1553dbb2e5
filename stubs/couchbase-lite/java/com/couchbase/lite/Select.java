/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the SELECT part of a query.
 */
package com.couchbase.lite;

public final class Select {
    final SelectResult[] results;

    Select(SelectResult[] results) {
        this.results = results;
    }

    public From from(DataSource dataSource) {
        return new From(this, dataSource);
    }
}
