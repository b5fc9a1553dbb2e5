/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * a sync-gateway address.
 */
package com.couchbase.lite;

import java.net.URI;

public final class URLEndpoint implements Endpoint {
    final URI url;

    public URLEndpoint(URI url) {
        this.url = url;
    }
}
