package com.manageengine.servicedesk.change.auth;

import com.adventnet.persistence.DataObject;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessTheChange
{
	private static AccessTheChange instance = null;

	public static synchronized AccessTheChange getInstance()
	{
		if(instance == null)
		{
			instance = new AccessTheChange();
		}
		return instance;
	}

	public Map getUIPermissionsForChange(DataObject changeDO, Object bean, String changeId, Long stageId, Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public boolean toAllowGlobalEdit(Long userId, Long changeId, DataObject changeDO, EntityBeanObject bean) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public List<HashMap> getAssetsForChange(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public List<HashMap> getServicesForChange(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}
}
