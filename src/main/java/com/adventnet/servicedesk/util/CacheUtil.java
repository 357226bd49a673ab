/*
 * A process-wide in-memory cache of values keyed by string, shared by all callers through static
 * methods over a ConcurrentHashMap.
 */
package com.adventnet.servicedesk.util;

import com.adventnet.persistence.DataObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtil
{
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

	public static Object getFromCache(String key) throws Exception
	{
		return CACHE.get(key);
	}

	// tableNames: the tables the value was read from
	public static void addToCache(String key, DataObject value, List tableNames) throws Exception
	{
		// Entries stay until the same key is put again. The ConcurrentHashMap throws
		// NullPointerException on a null key or value.
		CACHE.put(key, value);
	}
}
