package com.adventnet.servicedesk.helpdesk.util;

import java.util.Hashtable;
import java.util.Map;

public class SDUtil
{
	public static String getTimeAsString(Long userId, Long time, String defaultText) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static String getDateAsString(Long userId, Long time, String defaultText, Boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getSiteName(Long siteId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getCategoryName(Long categoryId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getSubCategoryName(Long subCategoryId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getItemName(Long itemId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getPriorityName(Long priorityId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getImpactName(Long impactId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static String getUrgencyName(Long urgencyId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public static String getTechName(Long techId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public static String getUserName(Long userId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public static Hashtable urgencyDefinition(Object siteId, boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static Map urgencyDefinition(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public static Map impactDefinition(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public static Hashtable serviceDefinition(Object siteId, boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public static Map serviceDefinition() throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}
}
