package com.adventnet.servicedesk.utils;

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

	public Object getRequestValue(String tableName, String columnName, Long requestId, String idColumn) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public Map priorityDefinition(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void detachMappedIncidents(Iterator rows, String flagColumn) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}
}
