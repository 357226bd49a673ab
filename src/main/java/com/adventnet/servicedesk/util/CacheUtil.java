package com.adventnet.servicedesk.util;

import com.adventnet.persistence.DataObject;
import java.util.List;

public class CacheUtil
{
	public static Object getFromCache(String key) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public static void addToCache(String key, DataObject value, List tableNames) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
