package com.manageengine.servicedesk.change;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.util.HashMap;

public class CMSubmission
{
	private static CMSubmission instance = null;

	public static synchronized CMSubmission getInstance()
	{
		if(instance == null)
		{
			instance = new CMSubmission();
		}
		return instance;
	}

	public DataObject addChange(HashMap values, String authKey, String operation) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public DataObject getChangeDetailsTable(Long changeId) throws Exception
	{
		return changeQuery(changeId, false);
	}

	public DataObject fetchChangeDetailsTable(Long changeId) throws Exception
	{
		return changeQuery(changeId, true);
	}

	// The change with its services (by id) and assets; full adds its description, initiator (AaaUser),
	// owner (AaaUser as ChangeOwner) and the initiator's SDUser row (VIP flag).
	private DataObject changeQuery(Long changeId, boolean full) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDetails"));
		String[] id = new String[] {"CHANGEID"};
		query.addJoin(new Join("ChangeDetails", "ChangeToService", id, id, 1));
		query.addJoin(new Join("ChangeDetails", "ChangeToAsset", id, id, 1));
		if(full)
		{
			query.addJoin(new Join("ChangeDetails", "ChangeToDescription", id, id, 1));
			query.addJoin(new Join("ChangeDetails", "AaaUser", new String[] {"INITIATORID"}, new String[] {"USER_ID"}, 1));
			query.addJoin(new Join("ChangeDetails", "AaaUser", new String[] {"TECHNICIANID"}, new String[] {"USER_ID"}, "ChangeDetails", "ChangeOwner", 1));
			query.addJoin(new Join("ChangeDetails", "SDUser", new String[] {"INITIATORID"}, new String[] {"USERID"}, 1));
		}
		query.setCriteria(new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeToService", "SERVICEID"), true));
		return DataAccessUtil.getInstance().get(query);
	}
}
