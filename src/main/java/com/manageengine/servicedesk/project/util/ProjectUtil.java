package com.manageengine.servicedesk.project.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectUtil
{
	private static ProjectUtil instance = null;

	public static synchronized ProjectUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProjectUtil();
		}
		return instance;
	}

	// Entity id and its number of tasks, one row per entity; the caller sets the entities and task criteria.
	public SelectQueryImpl getBaseTaskCountSQL(String mappingColumn, String mappingTable, ArrayList entityIds) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("TaskDetails"));
		query.addJoin(new Join("TaskDetails", mappingTable, new String[] {"TASKID"}, new String[] {"TASKID"}, Join.INNER_JOIN));
		Column entity = Column.getColumn(mappingTable, mappingColumn);
		query.addSelectColumn(entity);
		query.addSelectColumn(Column.getColumn("TaskDetails", "TASKID").count());
		query.addGroupByColumn(entity);
		return query;
	}

	// entity id -> task count (Long), for the entities that have tasks
	public HashMap getProjectEntityCountMap(SelectQueryImpl query) throws Exception
	{
		HashMap counts = new HashMap();
		for(Object[] row : RelationalAPI.getInstance().executeQuery(query, new ArrayList<Column>()))
		{
			counts.put(((Number) row[0]).longValue(), ((Number) row[1]).longValue());
		}
		return counts;
	}
}
