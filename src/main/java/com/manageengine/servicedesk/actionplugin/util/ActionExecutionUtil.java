/*
 * Applies the auto actions configured for a module and operation to an entity's DataObject, then
 * saves it. Each AutoAction row names a table, a column and the value to set. The class is a
 * lazily created, synchronized singleton.
 */
package com.manageengine.servicedesk.actionplugin.util;

import java.util.Iterator;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Column;
import com.adventnet.persistence.DataObject;

public class ActionExecutionUtil
{
	private static ActionExecutionUtil instance = null;

	public static synchronized ActionExecutionUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ActionExecutionUtil();
		}
		return instance;
	}

	public void invokeAutoActionExecutor(DataObject entityDO, Object oldEntityDO, Long entityId, String operation, String module, Object context) throws Exception
	{
		// the module's auto actions configured for the operation: each sets a column of the entity's row
		Criteria criteria = new Criteria(Column.getColumn("AutoAction", "MODULE"), module, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("AutoAction", "OPERATION"), operation, QueryConstants.EQUAL));
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("AutoAction", criteria).getRows("AutoAction"); it.hasNext();)
		{
			// Actions are applied in the order their rows come back; when two actions set the same
			// column, the later one wins.
			Row action = it.next();
			Row row = entityDO.getRow((String) action.get("TABLENAME"));
			row.set((String) action.get("COLUMNNAME"), action.get("COLUMNVALUE"));
			entityDO.updateRow(row);
		}
		// The entity is saved once after all actions, even when no action matched.
		DataAccessUtil.getInstance().update(entityDO);
	}
}
