package com.adventnet.servicedesk.tasks;

import com.adventnet.ds.query.Criteria;

public class TaskScopeUtils
{
	private static TaskScopeUtils instance = null;

	public static synchronized TaskScopeUtils getInstance()
	{
		if(instance == null)
		{
			instance = new TaskScopeUtils();
		}
		return instance;
	}

	public Criteria addRequestTrashCriteria(Criteria criteria) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public Criteria addReleaseTrashCriteria(Criteria criteria) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public Criteria getScopeCriteriaForUser() throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static boolean userAllowedToViewEntity(String module, Long entityId) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
