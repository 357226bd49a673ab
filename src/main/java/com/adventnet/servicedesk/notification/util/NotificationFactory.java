package com.adventnet.servicedesk.notification.util;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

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
		// Only e-mail addresses are kept, so every mode is sent to the e-mail address.
		return ServiceDeskUtil.getInstance().getUserEMailID(userId);
	}
}
