package com.manageengine.servicedesk.change.admin;

import com.adventnet.persistence.DataObject;
import java.util.Map;

public class ChangeWFConfigUtil
{
	private static ChangeWFConfigUtil instance = null;

	public static synchronized ChangeWFConfigUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeWFConfigUtil();
		}
		return instance;
	}

	public Map getActiveWorkflows(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public DataObject getRolesAssociatedWithStatus(long wfId, String statusId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
