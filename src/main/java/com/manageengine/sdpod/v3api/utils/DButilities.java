/*
 * Runs a select query through RelationalAPI and returns the result rows with a header row of
 * column names added at index 0. The class is a lazily created, synchronized singleton.
 */
package com.manageengine.sdpod.v3api.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import java.util.ArrayList;
import java.util.List;

public class DButilities
{
	private static DButilities instance = null;

	public static synchronized DButilities getInstance()
	{
		if(instance == null)
		{
			instance = new DButilities();
		}
		return instance;
	}

	// The rows of the query after a header row of "TABLE.COLUMN" names (just "COLUMN" unless allColumns).
	public List<Object[]> executeAndGetValueFromDB(SelectQuery query, boolean allColumns) throws Exception
	{
		List<Column> columns = new ArrayList<Column>();
		// executeQuery fills columns with the selected columns in result order, so header[i]
		// labels position i of every row.
		List<Object[]> rows = RelationalAPI.getInstance().executeQuery(query, columns);
		Object[] header = new Object[columns.size()];
		for(int i = 0; i < header.length; i++)
		{
			Column col = columns.get(i);
			// For example, alias "WorkOrder" with column "TITLE" gives "WorkOrder.TITLE" when
			// allColumns is set, and "TITLE" when it is not. Aliased joins show their alias.
			header[i] = allColumns ? col.getTableAlias() + "." + col.getColumnName() : col.getColumnName();
		}
		// Callers must skip index 0 to reach the data; an empty result still returns a list
		// holding the header row.
		rows.add(0, header);
		return rows;
	}
}
