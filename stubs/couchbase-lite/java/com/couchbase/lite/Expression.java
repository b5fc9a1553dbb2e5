/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * a query expression; only document properties by name are needed here.
 */
package com.couchbase.lite;

public class Expression {
    final String name;

    Expression(String name) {
        this.name = name;
    }
}
