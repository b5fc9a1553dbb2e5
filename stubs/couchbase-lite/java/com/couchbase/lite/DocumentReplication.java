/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * one batch of replicated documents.
 */
package com.couchbase.lite;

import java.util.List;

public final class DocumentReplication {
    private final boolean push;
    private final List<ReplicatedDocument> documents;

    DocumentReplication(boolean push, List<ReplicatedDocument> documents) {
        this.push = push;
        this.documents = documents;
    }

    public boolean isPush() {
        return push;
    }

    public List<ReplicatedDocument> getDocuments() {
        return documents;
    }
}
