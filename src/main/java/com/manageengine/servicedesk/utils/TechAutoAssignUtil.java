package com.manageengine.servicedesk.utils;

import java.util.Vector;

public class TechAutoAssignUtil
{
	private static TechAutoAssignUtil instance = null;

	public static synchronized TechAutoAssignUtil getInstance()
	{
		if(instance == null)
		{
			instance = new TechAutoAssignUtil();
		}
		return instance;
	}

	public Vector getQueueForTech(Long techId) throws Exception
	{
		throw new UnsupportedOperationException("[change-scope]");
	}
}
