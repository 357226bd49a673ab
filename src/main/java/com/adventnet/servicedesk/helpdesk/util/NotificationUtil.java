package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.persistence.DataObject;
import java.util.ArrayList;

public class NotificationUtil
{
	private static NotificationUtil instance = null;

	public static synchronized NotificationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NotificationUtil();
		}
		return instance;
	}

	public String getReplacedString(String text, DataObject dataObject, ArrayList colNames, boolean toEncode) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public boolean isNotificationEnabled(String notificationType) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
