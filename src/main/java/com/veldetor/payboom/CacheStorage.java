/*
 * In-memory store that hands out string keys for objects and returns each object once, because
 * pick removes the entry it returns. getInstance creates one shared instance on its first call.
 * The public constructor also allows separate stores.
 */
package com.veldetor.payboom;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CacheStorage {

	
	private static CacheStorage instance = null;
	
	private Map<String, Object> map = null;
	
	public static CacheStorage getInstance(){
		if(instance == null) instance = new CacheStorage();
		return instance;
	}
	
	public CacheStorage() {
		map = new HashMap<String, Object>();
	}
	
	private String getRandomString(){
		StringBuilder builder = new StringBuilder();
		final Random random = new Random();
		while(builder.length() < 10){
			// nextFloat is in [0,1), so the index runs from 0 to 35, which covers the 36
			// characters.
			builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt((int)(random.nextFloat() * 36)));
		}
		
		return builder.toString();
	}
	
	public void clear(){
		map.clear();
	}
	
	public Object pick(String key){
		return map.remove(key);
	}
	
	public String put(Object object){
		String key = null;
		
		// A null object gets no entry, and the returned key is null.
		if(object != null){
			key = getRandomString();
			while(map.containsKey(key)){
				key = getRandomString();
			}
			map.put(key, object);
		}
		return key;
	}

	/**
	 * If the key is taken, including a null key the map already holds, it is replaced with random
	 * keys until a free one is found. Callers must use the returned key.
	 */
	public String put(String key, Object object){
		while(map.containsKey(key)){
			key = getRandomString();
		}
		map.put(key, object);
		return key;
	}

}
