package com.manageengine.servicedesk.changes.listener;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.change.ChangeManagementUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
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
		// must be one of the signed-in user's sites (UserSite)
		DataObject changeDO = ChangeManagementUtil.getInstance().getChangeDetailsFromThreadLocal(Long.valueOf(changeId));
		if(!changeDO.containsTable("ChangeDetails"))
		{
			throw new ServiceDeskException("No change with id " + changeId);
		}
		Object siteId = changeDO.getFirstValue("ChangeDetails", "SITEID");
		if(siteId != null && ServiceDeskUtil.getInstance().isSiteEnabled())
		{
			Criteria criteria = new Criteria(Column.getColumn("UserSite", "USERID"), ServiceDeskUtil.getInstance().getUserId(), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("UserSite", "SITEID"), siteId, QueryConstants.EQUAL));
			if(DataAccessUtil.getInstance().get("UserSite", criteria).isEmpty())
			{
				throw new ServiceDeskException("Change " + changeId + " is not in the user's sites");
			}
		}
		return changeDO;
	}
}
