package com.manageengine.servicedesk.setup.util;

import java.util.ArrayList;
import java.util.HashMap;

public class PriorityUtil
{
	private static PriorityUtil instance = null;

	public static synchronized PriorityUtil getInstance()
	{
		if(instance == null)
		{
			instance = new PriorityUtil();
		}
		return instance;
	}

	public HashMap<Long, ArrayList<Object>> getPriorityDefinition(boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
