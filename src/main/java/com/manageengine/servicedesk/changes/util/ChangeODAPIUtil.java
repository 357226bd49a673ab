package com.manageengine.servicedesk.changes.util;

import com.adventnet.persistence.DataObject;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class ChangeODAPIUtil
{
	private static ChangeODAPIUtil instance = null;

	public static synchronized ChangeODAPIUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeODAPIUtil();
		}
		return instance;
	}

	public Boolean isChangePreApproved(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public EntityBeanObject getChange(Long changeId, boolean firstFlag, boolean secondFlag) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public JSONObject getCloseMandFields(Long changeId, Long stageId, boolean hasNextStatus, Long nextStatusId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public String replaceRolesVariables(String text, Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public String replaceSingleRolesVariables(String text, Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public ArrayList<Long> getUsersToBeNotified(String notificationType) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public void notifyUsingTemplate(ArrayList<Long> userIds, Long changeId, String template, DataObject changeDO, Object context) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public JSONObject getChangePlan(Long changeId, Long planId, boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void notifyRoles(HashMap<Long, ArrayList> roleVsUsers, Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
