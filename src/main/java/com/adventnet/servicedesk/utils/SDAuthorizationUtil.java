package com.adventnet.servicedesk.utils;

import javax.servlet.http.HttpServletRequest;

// Permissions of the signed-in user: the names of their roles.
public class SDAuthorizationUtil
{
	public boolean isUserPermitted(HttpServletRequest request, String permission) throws Exception
	{
		return ServiceDeskUtil.getInstance().isUserContainsRole(permission);
	}
}
