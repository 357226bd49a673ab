package com.manageengine.servicedesk.change.api;

import com.adventnet.ds.query.SelectQuery;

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

	public SelectQuery getChangeToApprovalSql(boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
