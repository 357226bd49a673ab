/*
 * Loads priority definitions into a map from priority id to a two-item list holding the name and
 * then the color, using one lazily created, stateless instance.
 */
package com.manageengine.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class PriorityUtil
{
	private static PriorityUtil instance = null;

	public static synchronized PriorityUtil getInstance()
	{
		if(instance == null)
		{
			instance = new PriorityUtil();
		}
		return instance;
	}

	public HashMap<Long, ArrayList<Object>> getPriorityDefinition(boolean includeInactive) throws Exception
	{
		// id -> [name, color]
		Criteria criteria = includeInactive ? null : new Criteria(Column.getColumn("PriorityDefinition", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
		HashMap<Long, ArrayList<Object>> priorities = new HashMap<Long, ArrayList<Object>>();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("PriorityDefinition", criteria).getRows("PriorityDefinition"); it.hasNext();)
		{
			Row row = it.next();
			// The new ArrayList around Arrays.asList gives a resizable list; for example, a row
			// with id 3, name High and color red becomes 3 -> [High, red].
			priorities.put((Long) row.get("PRIORITYID"), new ArrayList<Object>(Arrays.asList(row.get("PRIORITYNAME"), row.get("PRIORITYCOLOR"))));
		}
		return priorities;
	}
}
