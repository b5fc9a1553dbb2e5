/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the credentials of a replication.
 */
package com.couchbase.lite;

public interface Authenticator {
}
