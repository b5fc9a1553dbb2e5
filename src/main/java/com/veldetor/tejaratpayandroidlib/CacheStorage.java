/*
 * Holds any objects in a single in-memory map under random keys, so that an object can be handed
 * off by key and taken back once. pick removes the entry as it returns it.
 */
package com.veldetor.tejaratpayandroidlib;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CacheStorage {
    private static CacheStorage instance;
    private Map<String, Object> map;

    protected CacheStorage() {
        map = new HashMap<>();
    }

    public static CacheStorage getInstance() {
        if (instance == null)
            instance = new CacheStorage();
        return instance;
    }

    private String getRandomString() {
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        String values = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        while (stringBuilder.length() < 10) {
            // nextFloat is in [0,1), so index falls in 0..35 and never reaches the alphabet's
            // length of 36.
            int index = (int) (random.nextFloat() * values.length());
            stringBuilder.append(values.charAt(index));
        }
        return stringBuilder.toString();
    }

    public String put(Object object) {
        String key = null;
        if (object != null) {
            do {
                key = getRandomString();
            } while (map.containsKey(key));
            map.put(key, object);
        }
        return key;
    }

    public String put(String key, Object object) {
        // A key already in use is replaced by a random one rather than overwritten, so callers
        // must use the returned key.
        while (map.containsKey(key)) {
            key = getRandomString();
        }
        map.put(key, object);
        return key;
    }

    public Object pick(String key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
