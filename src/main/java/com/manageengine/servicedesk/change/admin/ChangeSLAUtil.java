package com.manageengine.servicedesk.change.admin;

public class ChangeSLAUtil
{
	private static ChangeSLAUtil instance = null;

	public static synchronized ChangeSLAUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeSLAUtil();
		}
		return instance;
	}

	public String getName(Long slaId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
