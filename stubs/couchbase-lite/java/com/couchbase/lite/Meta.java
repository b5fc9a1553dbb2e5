/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * document metadata expressions.
 */
package com.couchbase.lite;

public final class Meta {
    /** The document id, read back from a Result under the key "id". */
    public static final Expression id = new Expression("id");

    private Meta() {
    }
}
