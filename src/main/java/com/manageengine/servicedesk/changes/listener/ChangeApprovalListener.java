package com.manageengine.servicedesk.changes.listener;

import com.adventnet.persistence.DataObject;

public class ChangeApprovalListener
{
	private static ChangeApprovalListener instance = null;

	public static synchronized ChangeApprovalListener getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeApprovalListener();
		}
		return instance;
	}

	public DataObject getChangeDOWithSiteRule(String changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
