package com.adventnet.servicedesk.notification.util;

public class NotificationFactory
{
	private static NotificationFactory instance = null;

	public static synchronized NotificationFactory getInstance()
	{
		if(instance == null)
		{
			instance = new NotificationFactory();
		}
		return instance;
	}

	public String getNotifyToAddress(Long userId, String mode) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
