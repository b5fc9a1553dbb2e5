/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * documents are kept in memory, per database directory and name, for the life of the process.
 */
package com.couchbase.lite;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Database {
    private static final Map<String, Map<String, Map<String, Object>>> STORES = new HashMap<>();

    private final String key;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        key = config.directory == null ? name : new File(config.directory, name + ".cblite2").getPath();
    }

    private Map<String, Map<String, Object>> store() {
        synchronized (STORES) {
            Map<String, Map<String, Object>> store = STORES.get(key);
            if (store == null) {
                store = new LinkedHashMap<>();
                STORES.put(key, store);
            }
            return store;
        }
    }

    public Document getDocument(String id) {
        synchronized (STORES) {
            Map<String, Object> properties = store().get(id);
            return properties == null ? null : new Document(id, properties);
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        synchronized (STORES) {
            store().put(document.getId(), new HashMap<>(document.properties));
        }
    }

    public void delete(Document document) throws CouchbaseLiteException {
        synchronized (STORES) {
            store().remove(document.getId());
        }
    }

    /** Closes this handle; the documents stay for the next handle to the same database. */
    public void close() throws CouchbaseLiteException {
    }

    /** Deletes the whole database. */
    public void delete() throws CouchbaseLiteException {
        synchronized (STORES) {
            STORES.remove(key);
        }
    }

    /** Ids of the stored documents, in the order they were first saved. */
    String[] documentIds() {
        synchronized (STORES) {
            return store().keySet().toArray(new String[0]);
        }
    }
}
