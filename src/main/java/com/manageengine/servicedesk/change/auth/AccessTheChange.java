/*
 * Decides whether a user may edit a change, and lists the assets and services linked to a change
 * as maps with id and text keys. The two permission methods read the ChangeDetails row from a
 * DataObject the caller has already loaded, so changeDO must hold that row. The edit check also
 * queries the role mappings. The asset and service lookups each query their link table by change
 * id and shape every row through item. getInstance creates one shared instance lazily, and the
 * class keeps no other state.
 */
package com.manageengine.servicedesk.change.auth;

import java.util.Hashtable;
import com.manageengine.servicedesk.change.ChangeAdminUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.cmdb.util.CMDBUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessTheChange
{
	private static AccessTheChange instance = null;

	/**
	 * Synchronized so that two threads making the first call at the same moment still create only
	 * one instance.
	 */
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
		// "MAIN" -> {"edit"}: users holding a role in the change, and the requester in Submission, may edit the stage
		Row row = changeDO.getRow("ChangeDetails");
		// Matches on both change and user, so a mapping row for any role the user holds in this
		// change is enough.
		Criteria crit = new Criteria(Column.getColumn("ChangeRoleUserMapping", "CHANGEID"), Long.valueOf(changeId), QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("ChangeRoleUserMapping", "USERID"), userId, QueryConstants.EQUAL));
		// Either side grants edit. The second side needs the user to be the change's initiator and
		// the given stage to be the Submission stage. stageId is dereferenced only when the role
		// check fails and the ids match.
		boolean edit = !DataAccessUtil.getInstance().get("ChangeRoleUserMapping", crit).isEmpty()
			|| (userId.equals(row.get("INITIATORID")) && stageId.equals(ChangeAdminUtil.getInstance().getStageId("Submission")));
		// The value is an autoboxed primitive, so it is never null, which Hashtable would reject.
		Hashtable<String, Boolean> main = new Hashtable<String, Boolean>();
		main.put("edit", edit);
		// Section name maps to that section's flags. Only MAIN is filled here.
		Map permissions = new HashMap();
		permissions.put("MAIN", main);
		return permissions;
	}

	public boolean toAllowGlobalEdit(Long userId, Long changeId, DataObject changeDO, EntityBeanObject bean) throws Exception
	{
		// the change's manager and owner, and administrators, may edit every stage
		Row row = changeDO.getRow("ChangeDetails");
		// Checked in order: manager id, technician id, then the SDAdmin role. The role lookup runs
		// only when neither id matches.
		return userId.equals(row.get("CHANGEMANAGERID")) || userId.equals(row.get("TECHNICIANID")) || ServiceDeskUtil.getInstance().getRolesForUser(userId).contains("SDAdmin");
	}

	public List<HashMap> getAssetsForChange(Long changeId) throws Exception
	{
		// Each asset by the name of its configuration item.
		List<HashMap> assets = new ArrayList<HashMap>();
		CMDBUtil cmdb = CMDBUtil.getInstance();
		Criteria criteria = new Criteria(Column.getColumn("ChangeToAsset", "CHANGEID"), changeId, QueryConstants.EQUAL);
		// Rows come in the query's order; no sort is applied.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeToAsset", criteria).getRows("ChangeToAsset"); it.hasNext();)
		{
			Long assetId = it.next().getLong("ASSETID");
			// The asset id is a resource id. It is mapped to its CI id first, and the name is
			// looked up from that CI id.
			assets.add(item(assetId, cmdb.getCINameToDisplay(cmdb.getCIIDForResourceId(assetId))));
		}
		return assets;
	}

	public List<HashMap> getServicesForChange(Long changeId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeToService"));
		// The inner join drops links whose service has no ServiceDefinition row.
		query.addJoin(new Join("ChangeToService", "ServiceDefinition", new String[] {"SERVICEID"}, new String[] {"SERVICEID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("ChangeToService", "CHANGEID"), changeId, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn("ServiceDefinition", "NAME"), true));
		List<HashMap> services = new ArrayList<HashMap>();
		// Rows are read from ServiceDefinition because it holds both SERVICEID and NAME. They come
		// sorted by name, so "Email" comes before "Network".
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ServiceDefinition"); it.hasNext();)
		{
			Row row = it.next();
			services.add(item(row.get("SERVICEID"), row.get("NAME")));
		}
		return services;
	}

	/**
	 * Shapes one entry for the UI as {"id": id, "text": text}.
	 */
	private HashMap item(Object id, Object text)
	{
		HashMap map = new HashMap();
		map.put("id", id);
		map.put("text", text);
		return map;
	}
}
