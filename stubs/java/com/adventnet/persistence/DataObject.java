// Stand-in for the platform's persistence layer: rows per table, with the rows added, changed and deleted that DataAccess.update writes.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataObject
{
	private Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
	private Set<Row> changed = new LinkedHashSet<Row>();
	private List<Row> deleted = new ArrayList<Row>();

	public void addRow(Row row)
	{
		append(row.getTableName(), row);
		changed.add(row);
	}

	// A loaded row, kept under the name (or alias) it was selected by.
	void append(String key, Row row)
	{
		tables.computeIfAbsent(key.toUpperCase(), k -> new ArrayList<Row>()).add(row);
	}

	public void updateRow(Row row)
	{
		if(!list(row.getTableName()).contains(row))
		{
			append(row.getTableName(), row);
		}
		changed.add(row);
	}

	public void deleteRow(Row row)
	{
		list(row.getTableName()).remove(row);
		changed.remove(row);
		if(row.getStoredValues() != null)
		{
			deleted.add(row);
		}
	}

	public void deleteRows(String tableName, Criteria criteria)
	{
		for(Row row : rows(tableName, criteria))
		{
			deleteRow(row);
		}
	}

	private List<Row> list(String tableName)
	{
		List<Row> rows = tables.get(tableName.toUpperCase());
		return rows == null ? new ArrayList<Row>() : rows;
	}

	private List<Row> rows(String tableName, Criteria criteria)
	{
		List<Row> result = new ArrayList<Row>();
		for(Row row : list(tableName))
		{
			if(criteria == null || criteria.matches(row))
			{
				result.add(row);
			}
		}
		return result;
	}

	public Iterator<Row> getRows(String tableName)
	{
		return rows(tableName, null).iterator();
	}

	public Iterator<Row> getRows(String tableName, Criteria criteria)
	{
		return rows(tableName, criteria).iterator();
	}

	public Row getRow(String tableName)
	{
		return getRow(tableName, null);
	}

	public Row getRow(String tableName, Criteria criteria)
	{
		List<Row> rows = rows(tableName, criteria);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public Object getFirstValue(String tableName, String columnName) throws DataAccessException
	{
		Row row = getRow(tableName);
		return row == null ? null : row.get(columnName);
	}

	public boolean containsTable(String tableName)
	{
		return !list(tableName).isEmpty();
	}

	public boolean isEmpty()
	{
		for(List<Row> rows : tables.values())
		{
			if(!rows.isEmpty())
			{
				return false;
			}
		}
		return true;
	}

	public int size(String tableName)
	{
		return list(tableName).size();
	}

	public DataObject getDataObject(List tableNames, Row row)
	{
		DataObject dataObject = new DataObject();
		for(Object tableName : tableNames)
		{
			if(row.getTableName().equalsIgnoreCase(tableName.toString()))
			{
				dataObject.append(row.getTableName(), row);
			}
		}
		return dataObject;
	}

	Set<Row> getChangedRows()
	{
		return changed;
	}

	List<Row> getDeletedRows()
	{
		return deleted;
	}

	public String toString()
	{
		return tables.toString();
	}
}
