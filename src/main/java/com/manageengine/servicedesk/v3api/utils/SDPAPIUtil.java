package com.manageengine.servicedesk.v3api.utils;

import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.EntityOperation;
import com.manageengine.sdpod.v3api.handler.NavigationInfo;
import org.json.JSONObject;

public class SDPAPIUtil
{
	public static String getI18NString(String key) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static APIRequest invokeListAPICall(String entityName, JSONObject listInfo, String urlPath, Long userId, Boolean firstFlag, Boolean secondFlag) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static Long getLoggedInUser() throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static boolean isAPICallSuccessfull(APIRequest apiRequest) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static NavigationInfo getNavigationInfo(String urlPath) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static APIRequest invokeAPICall(String entityName, Object input, EntityOperation operation, Object entityId, NavigationInfo navInfo, Object listInfo, Boolean firstFlag, Long userId, Boolean secondFlag, Object extra) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
