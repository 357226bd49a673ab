package com.adventnet.servicedesk.setup.util;

import com.adventnet.client.components.web.TransformerContext;

public class UserAdminUtil
{
	// id of the "all technicians" tag entry, never a user id
	public static final Long ALL_TECH_ID = -1L;

	private static UserAdminUtil instance = null;

	public static synchronized UserAdminUtil getInstance()
	{
		if(instance == null)
		{
			instance = new UserAdminUtil();
		}
		return instance;
	}

	public String getAccMgrNameWithIcon(String name, Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}

	public void setVIPIconWithName(TransformerContext context) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}
}
