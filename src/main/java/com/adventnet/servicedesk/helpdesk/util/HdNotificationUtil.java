package com.adventnet.servicedesk.helpdesk.util;

public class HdNotificationUtil
{
	private static HdNotificationUtil instance = null;

	public static synchronized HdNotificationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new HdNotificationUtil();
		}
		return instance;
	}

	public String getWebURL(Object portal) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public String getRequestLinkForNotifcaiton(String baseUrl, Long requestId, Long portalId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
