package com.manageengine.sdpod.v3api.utils;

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
		throw new UnsupportedOperationException("[change-read]");
	}
}
