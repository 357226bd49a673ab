/*
 * A singleton wrapper over the persistence layer's static DataAccess calls, used by the other
 * helpers for reads, writes and deletes. It also offers getMap, which turns one table's rows of a
 * DataObject into an ordered key-to-value map.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class DataAccessUtil
{
	private static DataAccessUtil instance = null;

	public static synchronized DataAccessUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DataAccessUtil();
		}
		return instance;
	}

	public DataObject get(String tableName, Criteria criteria) throws Exception
	{
		return DataAccess.get(tableName, criteria);
	}

	public DataObject get(SelectQuery query) throws Exception
	{
		return DataAccess.get(query);
	}

	// Writes the rows added, changed and deleted in the DataObject.
	public DataObject update(DataObject dataObject) throws Exception
	{
		return DataAccess.update(dataObject);
	}

	// keyColumn -> valueColumn of the table's rows that match the criteria (null: all rows), in row order
	public LinkedHashMap getMap(String tableName, String keyColumn, String valueColumn, Criteria criteria) throws Exception
	{
		return getMap(get(tableName, criteria), tableName, keyColumn, valueColumn);
	}

	public LinkedHashMap getMap(DataObject dataObject, String tableName, String keyColumn, String valueColumn)
	{
		LinkedHashMap map = new LinkedHashMap();
		// Only rows of tableName are read; other tables joined into the DataObject are ignored.
		for(Iterator<Row> it = dataObject.getRows(tableName); it.hasNext();)
		{
			Row row = it.next();
			// A duplicate key overwrites the earlier value but keeps its first position in the
			// order.
			map.put(row.get(keyColumn), row.get(valueColumn));
		}
		return map;
	}

	public void delete(Criteria criteria) throws Exception
	{
		DataAccess.delete(criteria);
	}
}
