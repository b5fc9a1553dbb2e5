/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * a document whose fields can be set before Database.save.
 */
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public final class MutableDocument extends Document {

    public MutableDocument(String id) {
        super(id, new HashMap<>());
    }

    MutableDocument(String id, Map<String, Object> properties) {
        super(id, properties);
    }

    public MutableDocument setString(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public MutableDocument setInt(String key, int value) {
        properties.put(key, value);
        return this;
    }

    public MutableDocument setLong(String key, long value) {
        properties.put(key, value);
        return this;
    }

    public MutableDocument setBoolean(String key, boolean value) {
        properties.put(key, value);
        return this;
    }
}
