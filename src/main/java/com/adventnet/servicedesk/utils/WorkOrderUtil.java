/*
 * Helpers for requests (WorkOrder). getRequestValue reads one column of the row identified by a
 * request id. priorityDefinition maps the active priorities. detachMappedIncidents walks mapping
 * rows and clears a WorkOrder flag for each request that the database no longer shows in the
 * mapping table. The class is a lazily created, synchronized singleton.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.DataObject;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Column;
import java.util.Iterator;
import java.util.Map;

public class WorkOrderUtil
{
	private static WorkOrderUtil instance = null;

	public static synchronized WorkOrderUtil getInstance()
	{
		if(instance == null)
		{
			instance = new WorkOrderUtil();
		}
		return instance;
	}

	// A column of the request's row in tableName, null when there is none.
	public Object getRequestValue(String tableName, String columnName, Long requestId, String idColumn) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn(tableName, idColumn), requestId, QueryConstants.EQUAL);
		// idColumn names the id column of tableName, for example "WorkOrder" with "WORKORDERID".
		return DataAccessUtil.getInstance().get(tableName, criteria).getFirstValue(tableName, columnName);
	}

	public Map priorityDefinition(Object siteId) throws Exception
	{
		// id -> name of the active priorities
		Criteria criteria = new Criteria(Column.getColumn("PriorityDefinition", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
		// Only rows with ISACTIVE true are included, keyed by PRIORITYID with PRIORITYNAME as the
		// value.
		return DataAccessUtil.getInstance().getMap("PriorityDefinition", "PRIORITYID", "PRIORITYNAME", criteria);
	}

	public void detachMappedIncidents(Iterator rows, String flagColumn) throws Exception
	{
		// clears the request's flag unless it is still mapped (in the rows' table) to another change
		while(rows.hasNext())
		{
			Row mapping = (Row) rows.next();
			Object requestId = mapping.get("WORKORDERID");
			String table = mapping.getTableName();
			// This queries the mapping table again in the database, so the passed mapping rows
			// must already be deleted there. Otherwise the request still counts as mapped and
			// keeps its flag.
			if(DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, "WORKORDERID"), requestId, QueryConstants.EQUAL)).isEmpty())
			{
				DataObject request = DataAccessUtil.getInstance().get("WorkOrder", new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), requestId, QueryConstants.EQUAL));
				Row row = request.getRow("WorkOrder");
				row.set(flagColumn, Boolean.FALSE);
				request.updateRow(row);
				// Each cleared request is saved on its own, with one update per request.
				DataAccessUtil.getInstance().update(request);
			}
		}
	}
}
