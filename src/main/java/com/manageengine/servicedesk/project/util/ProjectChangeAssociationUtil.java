package com.manageengine.servicedesk.project.util;

import java.util.ArrayList;

public class ProjectChangeAssociationUtil
{
	private static ProjectChangeAssociationUtil instance = null;

	public static synchronized ProjectChangeAssociationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProjectChangeAssociationUtil();
		}
		return instance;
	}

	public void notifyProjectOwner(Long changeId, String template) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public ArrayList<Long> getParentChildProjects(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public void cancelChildProjectOnChangeDelete(ArrayList<Long> projectIds) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}
}
