package com.adventnet.servicedesk.utils;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;

import javax.servlet.http.HttpServletRequest;

// Permissions of the signed-in user: the names of their roles.
public class SDAuthorizationUtil
{
	public boolean isUserPermitted(HttpServletRequest request, String permission) throws Exception
	{
		Credential credential = AuthUtil.getUserCredential();
		return credential != null && credential.getRoles().contains(permission);
	}
}
