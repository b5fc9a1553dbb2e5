/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * user name and password credentials.
 */
package com.couchbase.lite;

public final class BasicAuthenticator implements Authenticator {
    final String username;
    final String password;

    public BasicAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
