/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the state flags of a replicated document.
 */
package com.couchbase.lite;

public enum DocumentFlag {
    DocumentFlagsDeleted
}
