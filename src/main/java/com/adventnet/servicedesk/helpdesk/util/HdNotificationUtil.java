/*
 * Builds notification links: a base web address from the configured scheme and server URL, and a
 * request detail link under a given base.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.servicedesk.utils.HdServiceDeskUtil;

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
		return HdServiceDeskUtil.getInstance().getScheme() + "://" + HdServiceDeskUtil.getInstance().getSDWebUrl();
	}

	public String getRequestLinkForNotifcaiton(String baseUrl, Long requestId, Long portalId) throws Exception
	{
		// Example: requestId 42 and portalId 7 append
		// /ui/requests?mode=detail&entity_id=42&PORTALID=7. A null id is appended as the text
		// "null".
		return baseUrl + "/ui/requests?mode=detail&entity_id=" + requestId + "&PORTALID=" + portalId;
	}
}
