package com.manageengine.servicedesk.change.admin;

import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.HashMap;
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
		Map workflows = new HashMap();
		Criteria criteria = new Criteria(Column.getColumn("ChangeWorkflow", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeWorkflow", criteria).getRows("ChangeWorkflow"); it.hasNext();)
		{
			Row row = it.next();
			workflows.put(row.get("WFID"), row.get("NAME"));
		}
		return workflows;
	}

	public DataObject getRolesAssociatedWithStatus(long wfId, String statusId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("changewf_rolesconfigurations", "WFID"), wfId, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("changewf_rolesconfigurations", "STATUSID"), statusId, QueryConstants.EQUAL));
		return DataAccessUtil.getInstance().get("changewf_rolesconfigurations", criteria);
	}
}
