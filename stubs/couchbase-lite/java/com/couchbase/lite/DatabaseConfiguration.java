/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the directory defaults to the files dir of the context given to CouchbaseLite.init.
 */
package com.couchbase.lite;

public final class DatabaseConfiguration {
    final String directory;

    public DatabaseConfiguration() {
        directory = CouchbaseLite.context != null ? CouchbaseLite.context.getFilesDir().getPath() : null;
    }
}
