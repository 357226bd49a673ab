package com.manageengine.servicedesk.project.util;

import com.adventnet.ds.query.Criteria;

public class ProjectPermissionUtil
{
	private static ProjectPermissionUtil instance = null;

	public static synchronized ProjectPermissionUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProjectPermissionUtil();
		}
		return instance;
	}

	public Criteria getProjectScopeCriteria(String module, String mappingTable, Long projectId, Object context) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public boolean isUserAllowedToViewProjectsTab() throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}
}
