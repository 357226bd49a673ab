package com.manageengine.servicedesk.tasks;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

public class TaskClosingRulesUtil
{
	private static TaskClosingRulesUtil instance = null;

	public static synchronized TaskClosingRulesUtil getInstance()
	{
		if(instance == null)
		{
			instance = new TaskClosingRulesUtil();
		}
		return instance;
	}

	// "closed": a task is completed only in the Closed status; else by the ISPENDING flag of its status
	public String getTaskClosingRulesStatus() throws Exception
	{
		return ServiceDeskUtil.getInstance().getSetting("TaskClosingRule");
	}
}
