package com.manageengine.servicedesk.project.util;

import com.adventnet.ds.query.SelectQueryImpl;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectUtil
{
	private static ProjectUtil instance = null;

	public static synchronized ProjectUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProjectUtil();
		}
		return instance;
	}

	public SelectQueryImpl getBaseTaskCountSQL(String mappingColumn, String mappingTable, ArrayList entityIds) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public HashMap getProjectEntityCountMap(SelectQueryImpl query) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
