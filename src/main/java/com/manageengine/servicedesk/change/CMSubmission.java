/*
 * Creates a change with its dependent rows and reads a change back with joined details. addChange
 * saves the ChangeDetails row first, reads CHANGEID from it, and uses that id for every child row:
 * the description, service and asset links, UDF values, the status comment and any copied
 * descriptive fields. It then reads the change back. changeQuery serves both getters; they differ
 * only in whether the description and user joins are added. The class is a lazily created,
 * synchronized singleton.
 */
package com.manageengine.servicedesk.change;

import java.util.Iterator;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.change.ChangeManagementUtil;
import com.adventnet.persistence.Row;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.manageengine.servicedesk.change.db.CMQueryUtil;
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
		// the change from the values named by its columns, its description, services, assets, additional fields and
		// status comment; a copy (OLDCHANGEID) also gets the old change's descriptive fields
		DataAccessUtil da = DataAccessUtil.getInstance();
		Row change = new Row("ChangeDetails");
		// Copies only values whose keys are ChangeDetails column names. Null values and the
		// literal text "null" are skipped, so those columns are left unset on the new row.
		for(String column : RelationalAPI.getInstance().columnsOf("ChangeDetails"))
		{
			Object value = values.get(column);
			if(value != null && !"null".equals(value))
			{
				change.set(column, value);
			}
		}
		// STAGEID is taken from WFSTAGEID and replaces any STAGEID copied above; CREATEDTIME is
		// always the current time in epoch milliseconds.
		change.set("STAGEID", values.get("WFSTAGEID"));
		change.set("CREATEDTIME", System.currentTimeMillis());
		CMQueryUtil.save(change);
		// CHANGEID is read from the row only after the save, and every child row below depends on
		// it.
		Long changeId = change.getLong("CHANGEID");
		// OLDCHANGEID must be a Long when present; its presence makes this change a copy of the
		// old one.
		Long oldChangeId = (Long) values.get("OLDCHANGEID");
		ChangeManagementUtil cmUtil = ChangeManagementUtil.getInstance();
		String desc = (String) values.get("FULL_DESCRIPTION");
		// For a copy, getModifiedDesc rewrites the description using both the new and old change
		// ids; otherwise the description is stored as given.
		CMQueryUtil.save(CMQueryUtil.newRow("ChangeToDescription", "CHANGEID", changeId, "FULL_DESCRIPTION", oldChangeId == null ? desc : cmUtil.getModifiedDesc(desc, "Change", changeId, oldChangeId, null)));
		for(String[] mapping : new String[][] {{"ChangeToService", "SERVICEID"}, {"ChangeToAsset", "ASSETID"}})
		{
			// SERVICEID and ASSETID must be String arrays of numeric ids. For example, {"3","7"}
			// under SERVICEID adds two ChangeToService rows. A missing key adds no links, and a
			// non-numeric id throws NumberFormatException.
			for(String id : values.containsKey(mapping[1]) ? (String[]) values.get(mapping[1]) : new String[0])
			{
				CMQueryUtil.save(CMQueryUtil.newRow(mapping[0], "CHANGEID", changeId, mapping[1], Long.valueOf(id)));
			}
		}
		Row fields = CMQueryUtil.newRow("ChangeUDFValues", "CHANGEID", changeId);
		for(Object key : values.keySet())
		{
			if(key.toString().startsWith("UDF_"))
			{
				fields.set(key.toString(), values.get(key));
			}
		}
		// The UDF row is saved even when no key starts with "UDF_".
		CMQueryUtil.save(fields);
		// COMMENTEDBY is the signed-in user's id, or null when nobody is signed in.
		CMQueryUtil.save(CMQueryUtil.newRow("ChangeStatusComments", "CHANGEID", changeId, "WFSTAGEID", values.get("WFSTAGEID"), "WFSTATUSID", values.get("WFSTATUSID"),
			"COMMENTS", values.get("STATUSCOMMENTS"), "COMMENTEDBY", ServiceDeskUtil.getInstance().getUserId(), "COMMENTEDON", System.currentTimeMillis()));
		Criteria oldFields = new Criteria(Column.getColumn("ChangeDescriptiveField", "CHANGEID"), oldChangeId, QueryConstants.EQUAL);
		// The iterator is null when there is no old change, so the loop body never runs in that
		// case.
		for(Iterator<Row> it = oldChangeId == null ? null : da.get("ChangeDescriptiveField", oldFields).getRows("ChangeDescriptiveField"); it != null && it.hasNext();)
		{
			// review and close details stay empty; other descriptions keep their inline images, copied to the new field
			Row old = it.next();
			Row field = CMQueryUtil.newRow("ChangeDescriptiveField", "CHANGEID", changeId, "NAME", old.get("NAME"));
			// The field is saved first so that its FIELDID can be read and passed to
			// getModifiedDesc; the description is then written by a second update.
			CMQueryUtil.save(field);
			if(!"review_details".equals(old.get("NAME")) && !"close_details".equals(old.get("NAME")))
			{
				field.set("DESCRIPTION", cmUtil.getModifiedDesc((String) old.get("DESCRIPTION"), "Change_descriptive_fields", changeId, oldChangeId, field.getLong("FIELDID")));
				DataObject update = new DataObject();
				update.updateRow(field);
				da.update(update);
			}
		}
		// Returns only the ChangeDetails row, without the child rows.
		return da.get("ChangeDetails", new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL));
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
		// Left joins keep a change that has no services or assets.
		query.addJoin(new Join("ChangeDetails", "ChangeToService", id, id, Join.LEFT_JOIN));
		query.addJoin(new Join("ChangeDetails", "ChangeToAsset", id, id, Join.LEFT_JOIN));
		if(full)
		{
			query.addJoin(new Join("ChangeDetails", "ChangeToDescription", id, id, Join.LEFT_JOIN));
			query.addJoin(new Join("ChangeDetails", "AaaUser", new String[] {"INITIATORID"}, new String[] {"USER_ID"}, Join.LEFT_JOIN));
			// AaaUser is joined a second time under the alias ChangeOwner, so the owner's row
			// stays apart from the initiator's row.
			query.addJoin(new Join("ChangeDetails", "AaaUser", new String[] {"TECHNICIANID"}, new String[] {"USER_ID"}, "ChangeDetails", "ChangeOwner", Join.LEFT_JOIN));
			query.addJoin(new Join("ChangeDetails", "SDUser", new String[] {"INITIATORID"}, new String[] {"USERID"}, Join.LEFT_JOIN));
		}
		query.setCriteria(new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL));
		// Services are sorted by SERVICEID in ascending order.
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeToService", "SERVICEID"), true));
		return DataAccessUtil.getInstance().get(query);
	}
}
