/*
 * Wraps a map in an unmodifiable view that exposes only get; changes made through the original map
 * still show through.
 */
package com.manageengine.servicedesk.common;

import java.util.Collections;
import java.util.Map;

public class ReadOnlyMap<K, V>
{
	private final Map<K, V> map;

	public ReadOnlyMap(Map<K, V> map)
	{
		this.map = Collections.unmodifiableMap(map);
	}

	public V get(Object key)
	{
		return map.get(key);
	}
}
