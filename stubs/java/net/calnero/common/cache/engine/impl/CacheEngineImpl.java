/*
 * Stand-in for the common cache library's CacheEngineImpl, which cannot be had here. It keeps
 * named in-memory caches with only the calls that BillingCache makes.
 */
package net.calnero.common.cache.engine.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Named caches, safe for concurrent callers. Each cache keeps its own copy of a map it is handed,
 * so the caller may clear and refill its map afterwards.
 */
public class CacheEngineImpl {

	private static final ConcurrentMap<String, Map<Object, Object>> caches = new ConcurrentHashMap<String, Map<Object, Object>>();

	/**
	 * Adds the entries of the map to the named cache, creating the cache when it is new.
	 */
	public static void writeSPCache(String cacheName, Map<Object, Object> map) {
		cacheOf(cacheName).putAll(map);
	}

	/**
	 * Replaces the whole content of the named cache with the entries of the map.
	 */
	public static void refreshSPCache(String cacheName, Map<Object, Object> map) {
		caches.put(cacheName, new ConcurrentHashMap<Object, Object>(map));
	}

	/**
	 * Null when the cache or the key is unknown.
	 */
	public static Object readSPCache(String cacheName, Object key) {
		Map<Object, Object> cache = caches.get(cacheName);
		return cache == null ? null : cache.get(key);
	}

	public static void writeSPCache(String cacheName, Object key, Object value) {
		cacheOf(cacheName).put(key, value);
	}

	private static Map<Object, Object> cacheOf(String cacheName) {
		caches.putIfAbsent(cacheName, new ConcurrentHashMap<Object, Object>());
		return caches.get(cacheName);
	}
}
