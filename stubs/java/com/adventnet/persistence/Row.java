// Stand-in for the platform's persistence layer: one row of a table, column names case-insensitive.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row
{
	private String tableName;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private Map<String, Object> stored;

	public Row(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public Object get(String columnName)
	{
		return values.get(columnName.toUpperCase());
	}

	public Long getLong(String columnName)
	{
		Object value = get(columnName);
		return value == null ? null : value instanceof Long ? (Long) value : Long.valueOf(value.toString());
	}

	public void set(String columnName, Object value)
	{
		values.put(columnName.toUpperCase(), value);
	}

	public Map<String, Object> getValues()
	{
		return values;
	}

	// The values as the database holds them; null for a row not yet stored.
	Map<String, Object> getStoredValues()
	{
		return stored;
	}

	void markStored()
	{
		stored = new LinkedHashMap<String, Object>(values);
	}

	public String toString()
	{
		return tableName + values;
	}
}
