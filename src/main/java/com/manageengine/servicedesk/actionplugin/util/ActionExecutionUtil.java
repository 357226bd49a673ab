package com.manageengine.servicedesk.actionplugin.util;

import com.adventnet.persistence.DataObject;

public class ActionExecutionUtil
{
	private static ActionExecutionUtil instance = null;

	public static synchronized ActionExecutionUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ActionExecutionUtil();
		}
		return instance;
	}

	public void invokeAutoActionExecutor(DataObject entityDO, Object oldEntityDO, Long entityId, String operation, String module, Object context) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}
}
