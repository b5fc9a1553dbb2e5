/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the checked error of database calls.
 */
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
}
