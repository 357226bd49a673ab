package com.adventnet.servicedesk.util;

import java.util.Hashtable;

public class QueueUtil
{
	private static QueueUtil instance = null;

	public static synchronized QueueUtil getInstance()
	{
		if(instance == null)
		{
			instance = new QueueUtil();
		}
		return instance;
	}

	public String getQueueName(Long groupId, Long siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public Hashtable getAllQueues(Long siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}
}
