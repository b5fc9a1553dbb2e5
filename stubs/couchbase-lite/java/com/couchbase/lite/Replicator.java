/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * replicates over plain HTTP(S) with the sync stand-in of stubs/bank-server (no sync server is
 * rebuilt): the endpoint's ws/wss address becomes http/https, documents that changed here are POSTed
 * to ENDPOINT/_bulk_docs, and ENDPOINT/_changes hands back the ones that changed there, with basic
 * authentication. A continuous replicator does both every half second until stopped. Listeners are
 * called on the main thread, as on Android.
 */
package com.couchbase.lite;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Replicator {
    private final ReplicatorConfiguration config;
    private final List<DocumentReplicationListener> listeners = new ArrayList<>();
    /** Each document as it was last pushed or pulled (its fields as JSON, without nulls). */
    private final Map<String, String> synced = new HashMap<>();
    private long lastSequence;
    private volatile boolean running;

    public Replicator(ReplicatorConfiguration config) {
        this.config = config;
    }

    public void addDocumentReplicationListener(DocumentReplicationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        running = true;
        Thread thread = new Thread(this::replicate, "replicator");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    private void replicate() {
        while (running) {
            try {
                push();
                pull();
            } catch (Exception e) {
                // the server is not reached: tried again on the next round
            }
            if (!config.isContinuous()) running = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void push() throws Exception {
        Database database = config.database;
        JSONArray docs = new JSONArray();
        List<ReplicatedDocument> pushed = new ArrayList<>();
        List<String> ids = new ArrayList<>(synced.keySet());
        for (String id : database.documentIds()) {
            if (!ids.contains(id)) ids.add(id);
        }
        for (String id : ids) {
            Document document = database.getDocument(id);
            String fields = document == null ? null : json(document.properties).toString();
            if (fields == null ? !synced.containsKey(id) || synced.get(id) == null : fields.equals(synced.get(id)))
                continue;
            JSONObject doc = fields == null ? new JSONObject().put("_deleted", true) : new JSONObject(fields);
            docs.put(doc.put("_id", id));
            synced.put(id, fields);
            pushed.add(new ReplicatedDocument(id, fields == null
                    ? EnumSet.of(DocumentFlag.DocumentFlagsDeleted) : EnumSet.noneOf(DocumentFlag.class)));
        }
        if (docs.length() == 0) return;
        call("_bulk_docs", new JSONObject().put("docs", docs));
        tell(new DocumentReplication(true, pushed));
    }

    private void pull() throws Exception {
        JSONObject changes = call("_changes", new JSONObject().put("since", lastSequence).put("include_docs", true));
        JSONArray results = changes.getJSONArray("results");
        List<ReplicatedDocument> pulled = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject change = results.getJSONObject(i);
            String id = change.getString("id");
            boolean deleted = change.optBoolean("deleted");
            Map<String, Object> properties = new HashMap<>();
            if (!deleted) {
                JSONObject doc = change.getJSONObject("doc");
                for (Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.startsWith("_")) properties.put(key, doc.isNull(key) ? null : doc.get(key));
                }
            }
            String fields = deleted ? null : json(properties).toString();
            // what this replicator pushed comes back as it was sent: nothing new
            if (fields == null ? synced.containsKey(id) && synced.get(id) == null : fields.equals(synced.get(id)))
                continue;
            Database database = config.database;
            if (deleted) {
                Document document = database.getDocument(id);
                if (document != null) database.delete(document);
            } else {
                database.save(new MutableDocument(id, properties));
            }
            synced.put(id, fields);
            pulled.add(new ReplicatedDocument(id, deleted
                    ? EnumSet.of(DocumentFlag.DocumentFlagsDeleted) : EnumSet.noneOf(DocumentFlag.class)));
        }
        lastSequence = changes.getLong("last_seq");
        if (!pulled.isEmpty()) tell(new DocumentReplication(false, pulled));
    }

    private static JSONObject json(Map<String, Object> properties) {
        Map<String, Object> fields = new TreeMap<>();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (e.getValue() != null) fields.put(e.getKey(), e.getValue());
        }
        return new JSONObject(fields);
    }

    private JSONObject call(String path, JSONObject body) throws Exception {
        String endpoint = ((URLEndpoint) config.target).url.toString().replaceFirst("^ws", "http");
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        BasicAuthenticator authenticator = (BasicAuthenticator) config.getAuthenticator();
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                (authenticator.username + ":" + authenticator.password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200)
            throw new IllegalStateException("sync " + path + ": HTTP " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void tell(DocumentReplication replication) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DocumentReplicationListener listener : listeners) listener.replication(replication);
        });
    }
}
