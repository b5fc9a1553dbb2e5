/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * one column of a query.
 */
package com.couchbase.lite;

public final class SelectResult {
    final Expression expression;

    private SelectResult(Expression expression) {
        this.expression = expression;
    }

    public static SelectResult expression(Expression expression) {
        return new SelectResult(expression);
    }
}
