package com.adventnet.servicedesk.query.util;

import com.adventnet.ds.query.Criteria;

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

	public Criteria getQueueCriteria(Long userId, String tableAlias, String columnName) throws Exception
	{
		throw new UnsupportedOperationException("[change-scope]");
	}
}
