/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * told of documents a replication pushed or pulled.
 */
package com.couchbase.lite;

public interface DocumentReplicationListener {
    void replication(DocumentReplication replication);
}
