/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * there is no sync server, so start and stop only change its state and no listener is called.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public final class Replicator {
    private final ReplicatorConfiguration config;
    private final List<DocumentReplicationListener> listeners = new ArrayList<>();
    private boolean running;

    public Replicator(ReplicatorConfiguration config) {
        this.config = config;
    }

    public void addDocumentReplicationListener(DocumentReplicationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
