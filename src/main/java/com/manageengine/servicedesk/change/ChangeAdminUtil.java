package com.manageengine.servicedesk.change;

import com.manageengine.servicedesk.common.ReadOnlyMap;
import java.util.HashMap;

public class ChangeAdminUtil
{
	private static ChangeAdminUtil instance = null;

	public static synchronized ChangeAdminUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeAdminUtil();
		}
		return instance;
	}

	public static ReadOnlyMap getAllChangeTypeDefinition() throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public String getStageDisplayName(Long stageId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public String getStatusDisplayName(Long statusId, boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public HashMap getChangeTypeForID(Long changeTypeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public Long getStageId(String stageName) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public Long getStatusId(Long stageId, String statusName) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public Long getApprovedStatusId(Long stageId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public String getStageName(Long stageId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public HashMap<Long, String> getChangeRoleVsType() throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public String getRoleInternalName(Long roleId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public ReadOnlyMap getAllStatusDefinition() throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public ReadOnlyMap<Long, String> getRoleIdVsInternalName() throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public ReadOnlyMap<Long, String> getAllStageIDWithName() throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public Long getRoleID(String roleName) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}
}
