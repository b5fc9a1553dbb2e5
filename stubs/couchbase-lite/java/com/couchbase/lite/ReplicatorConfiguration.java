/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * the settings of a Replicator.
 */
package com.couchbase.lite;

public final class ReplicatorConfiguration {
    final Database database;
    final Endpoint target;
    private Authenticator authenticator;
    private boolean continuous;

    public ReplicatorConfiguration(Database database, Endpoint target) {
        this.database = database;
        this.target = target;
    }

    public Authenticator getAuthenticator() {
        return authenticator;
    }

    public ReplicatorConfiguration setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public ReplicatorConfiguration setContinuous(boolean continuous) {
        this.continuous = continuous;
        return this;
    }
}
