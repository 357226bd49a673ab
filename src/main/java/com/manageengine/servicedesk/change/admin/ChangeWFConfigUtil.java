/*
 * Reads workflow configuration: the active change workflows as an id-to-name map, and the role
 * configuration rows for one status of a workflow. The class is a lazily created, synchronized
 * singleton.
 */
package com.manageengine.servicedesk.change.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.util.Map;

public class ChangeWFConfigUtil
{
	private static ChangeWFConfigUtil instance = null;

	public static synchronized ChangeWFConfigUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeWFConfigUtil();
		}
		return instance;
	}

	public Map getActiveWorkflows(Object siteId) throws Exception
	{
		// id -> name of the active change workflows
		Criteria criteria = new Criteria(Column.getColumn("ChangeWorkflow", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
		// Only rows with ISACTIVE true are included, keyed by WFID with NAME as the value.
		return DataAccessUtil.getInstance().getMap("ChangeWorkflow", "WFID", "NAME", criteria);
	}

	public DataObject getRolesAssociatedWithStatus(long wfId, String statusId) throws Exception
	{
		// Both WFID and STATUSID must match; the primitive wfId is boxed for the criteria, and
		// statusId is compared as a String.
		Criteria criteria = new Criteria(Column.getColumn("changewf_rolesconfigurations", "WFID"), wfId, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("changewf_rolesconfigurations", "STATUSID"), statusId, QueryConstants.EQUAL));
		// Returns every matching configuration row, or none, in one DataObject.
		return DataAccessUtil.getInstance().get("changewf_rolesconfigurations", criteria);
	}
}
