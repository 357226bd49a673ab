package com.manageengine.servicedesk.changes.listener;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.change.ChangeManagementUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

public class ChangeApprovalListener
{
	private static ChangeApprovalListener instance = null;

	public static synchronized ChangeApprovalListener getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeApprovalListener();
		}
		return instance;
	}

	public DataObject getChangeDOWithSiteRule(String changeId) throws Exception
	{
		// the change cached on this thread (loaded when none is); with sites on, a change of a site
		// must be one of the signed-in user's sites
		DataObject changeDO = ChangeManagementUtil.getInstance().getChangeDetailsFromThreadLocal(Long.valueOf(changeId));
		if(!changeDO.containsTable("ChangeDetails"))
		{
			throw new ServiceDeskException("No change with id " + changeId);
		}
		Object siteId = changeDO.getFirstValue("ChangeDetails", "SITEID");
		ServiceDeskUtil sdUtil = ServiceDeskUtil.getInstance();
		if(siteId != null && sdUtil.isSiteEnabled() && !sdUtil.getUserSites(sdUtil.getUserId()).containsKey(siteId))
		{
			throw new ServiceDeskException("Change " + changeId + " is not in the user's sites");
		}
		return changeDO;
	}
}
