package com.manageengine.sdpod.v3api.utils;

public class TaskUtil
{
	private static TaskUtil instance = null;

	public static synchronized TaskUtil getInstance()
	{
		if(instance == null)
		{
			instance = new TaskUtil();
		}
		return instance;
	}

	public String[] getTaskTableDetailsForModule(String module) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
