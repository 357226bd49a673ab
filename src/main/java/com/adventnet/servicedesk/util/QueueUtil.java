package com.adventnet.servicedesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;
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
		// group ids are unique over all sites, so the site is not needed to find the name
		Criteria criteria = new Criteria(Column.getColumn("QueueDefinition", "QUEUEID"), groupId, QueryConstants.EQUAL);
		return (String) DataAccessUtil.getInstance().get("QueueDefinition", criteria).getFirstValue("QueueDefinition", "QUEUENAME");
	}

	public Hashtable getAllQueues(Long siteId) throws Exception
	{
		// id -> name of the groups of the site (siteId null: the groups without a site)
		Criteria criteria = new Criteria(Column.getColumn("QueueDefinition", "SITEID"), siteId, QueryConstants.EQUAL);
		return new Hashtable(DataAccessUtil.getInstance().getMap("QueueDefinition", "QUEUEID", "QUEUENAME", criteria));
	}
}
