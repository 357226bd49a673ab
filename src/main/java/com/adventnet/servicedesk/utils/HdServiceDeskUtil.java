package com.adventnet.servicedesk.utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HdServiceDeskUtil extends ServiceDeskUtil
{
	private static HdServiceDeskUtil instance = null;

	public static synchronized HdServiceDeskUtil getInstance()
	{
		if(instance == null)
		{
			instance = new HdServiceDeskUtil();
		}
		return instance;
	}

	public Long getStatusID(String statusName) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public Hashtable getAllTechnician() throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public Hashtable getAllTechnician(Long siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public String getScheme() throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public String getSDWebUrl() throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public boolean isHtmlEnabledForNotification() throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public Hashtable getAllUser() throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public ArrayList getGroupsForTechnician(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public LinkedHashMap getUsersforRole(Long roleId, Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public boolean isCMDBEnabled() throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public Map getQueueTechnicians(String groupId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}
}
