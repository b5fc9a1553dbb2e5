/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * one document of a DocumentReplication.
 */
package com.couchbase.lite;

import java.util.EnumSet;

public final class ReplicatedDocument {
    private final String id;
    private final EnumSet<DocumentFlag> flags;

    ReplicatedDocument(String id, EnumSet<DocumentFlag> flags) {
        this.id = id;
        this.flags = flags;
    }

    public String getID() {
        return id;
    }

    public EnumSet<DocumentFlag> flags() {
        return flags;
    }
}
