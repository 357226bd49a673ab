/*
 * Holds only a lazily created shared instance. getInstance is synchronized so that concurrent
 * first callers get the same object.
 */
package com.adventnet.servicedesk.notification.util;

public class NotificationStringParser
{
	private static NotificationStringParser instance = null;

	public static synchronized NotificationStringParser getInstance()
	{
		if(instance == null)
		{
			instance = new NotificationStringParser();
		}
		return instance;
	}
}
