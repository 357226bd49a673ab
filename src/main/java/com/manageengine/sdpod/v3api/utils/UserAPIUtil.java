package com.manageengine.sdpod.v3api.utils;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import java.util.Arrays;
import java.util.Collection;

public class UserAPIUtil
{
	private static UserAPIUtil instance = null;

	public static synchronized UserAPIUtil getInstance()
	{
		if(instance == null)
		{
			instance = new UserAPIUtil();
		}
		return instance;
	}

	public Collection getAllowedAPIKeys() throws Exception
	{
		// the optional API fields this installation serves, a comma list in the settings
		String keys = ServiceDeskUtil.getInstance().getSetting("AllowedAPIKeys");
		return keys == null ? Arrays.asList() : Arrays.asList(keys.split(","));
	}
}
