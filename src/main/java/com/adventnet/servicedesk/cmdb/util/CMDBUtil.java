package com.adventnet.servicedesk.cmdb.util;

public class CMDBUtil
{
	private static CMDBUtil instance = null;

	public static synchronized CMDBUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CMDBUtil();
		}
		return instance;
	}

	public Long getCIIDForResourceId(Long resourceId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public String getCINameToDisplay(Long ciId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
