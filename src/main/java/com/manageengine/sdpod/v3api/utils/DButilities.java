package com.manageengine.sdpod.v3api.utils;

import com.adventnet.ds.query.SelectQuery;
import java.util.List;

public class DButilities
{
	private static DButilities instance = null;

	public static synchronized DButilities getInstance()
	{
		if(instance == null)
		{
			instance = new DButilities();
		}
		return instance;
	}

	public List<Object[]> executeAndGetValueFromDB(SelectQuery query, boolean allColumns) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
