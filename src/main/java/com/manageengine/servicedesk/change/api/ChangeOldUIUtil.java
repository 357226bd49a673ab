package com.manageengine.servicedesk.change.api;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class ChangeOldUIUtil
{
	private static ChangeOldUIUtil instance = null;

	public static synchronized ChangeOldUIUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeOldUIUtil();
		}
		return instance;
	}

	public SelectQuery getChangeToApprovalSql(boolean withStatus) throws Exception
	{
		// The approvers of the approval levels of changes (the one caller asks without their status names).
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Change_ApprovalLevel"));
		query.addJoin(new Join("Change_ApprovalLevel", "ApprovalDetails", new String[] {"LEVELID"}, new String[] {"LEVELID"}, Join.INNER_JOIN));
		return query;
	}
}
