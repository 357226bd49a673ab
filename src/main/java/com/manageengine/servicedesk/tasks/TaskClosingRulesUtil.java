package com.manageengine.servicedesk.tasks;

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

	public String getTaskClosingRulesStatus() throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
