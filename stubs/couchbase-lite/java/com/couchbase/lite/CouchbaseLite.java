/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * remembers the context whose files dir holds the databases.
 */
package com.couchbase.lite;

import android.content.Context;

public final class CouchbaseLite {
    static Context context;

    private CouchbaseLite() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
