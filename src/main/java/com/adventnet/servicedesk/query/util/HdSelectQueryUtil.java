/*
 * Builds query criteria that limit rows to a technician's groups. The group ids come from
 * TechAutoAssignUtil and are matched with IN against a column the caller names.
 */
package com.adventnet.servicedesk.query.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.manageengine.servicedesk.utils.TechAutoAssignUtil;
import java.util.Vector;

public class HdSelectQueryUtil
{
	private static HdSelectQueryUtil instance = null;

	public static synchronized HdSelectQueryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new HdSelectQueryUtil();
		}
		return instance;
	}

	// Rows whose group column holds one of the technician's groups.
	public Criteria getQueueCriteria(Long userId, String tableAlias, String columnName) throws Exception
	{
		Vector queues = TechAutoAssignUtil.getInstance().getQueueForTech(userId);
		// tableAlias must be the alias used in the caller's query, so the column resolves there.
		return new Criteria(Column.getColumn(tableAlias, columnName), queues.toArray(), QueryConstants.IN);
	}
}
