// Stand-in for the portal layer: one database serves one portal here, so a change belongs to the portal of the thread.
package com.manageengine.mdh;

public class MDHSettings
{
	private static MDHSettings instance = null;

	public static synchronized MDHSettings getInstance()
	{
		if(instance == null)
		{
			instance = new MDHSettings();
		}
		return instance;
	}

	public Long getHelpdeskId(Long changeId)
	{
		return MDHThreadLocal.getHelpdesk();
	}
}
