/*
 * Shared helpers for problem and change records. Reads ColumnAliases rows for a table and assigns
 * an owner to an entity after checking the owner's sites. Copies joined names and flags into
 * detail maps with defaults, and drops a change's asset links. Every write goes through
 * DataAccessUtil.update on the DataObject that was passed in.
 */
package com.adventnet.servicedesk.common;

import java.util.Map;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Column;
import com.adventnet.persistence.DataObject;
import java.util.HashMap;

public class ProblemAndChangeUtil
{
	private static ProblemAndChangeUtil instance = null;

	public static synchronized ProblemAndChangeUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProblemAndChangeUtil();
		}
		return instance;
	}

	public DataObject getColumnAliases(String tableName) throws Exception
	{
		return DataAccessUtil.getInstance().get("ColumnAliases", new Criteria(Column.getColumn("ColumnAliases", "TABLENAME"), tableName, QueryConstants.EQUAL));
	}

	public boolean assignOwner(Long entityId, Long ownerId, String module, DataObject entityDO) throws Exception
	{
		// false when sites are on and the owner does not serve the entity's site (0 = all sites)
		Row row = entityDO.getRow(module + "Details");
		// The row table is built from the module, e.g. module "Change" reads "ChangeDetails", so
		// that row must be in entityDO; a null SITEID skips the site check.
		Long siteId = (Long) row.get("SITEID");
		if(siteId != null && ServiceDeskUtil.getInstance().isSiteEnabled())
		{
			Map sites = ServiceDeskUtil.getInstance().getUserSites(ownerId);
			if(!sites.containsKey(siteId) && !sites.containsKey(0L))
			{
				return false;
			}
		}
		// updateRow registers the changed row in the DataObject before the whole object is written
		// by update.
		row.set("TECHNICIANID", ownerId);
		entityDO.updateRow(row);
		DataAccessUtil.getInstance().update(entityDO);
		return true;
	}

	public void checkAndAddDetail(DataObject dataObject, HashMap details, String tableName, String idColumn, Object idValue, String nameColumn, String key, String defaultValue) throws Exception
	{
		// idColumn -> idValue, key -> the name from the joined row of tableName (defaultValue when unset)
		details.put(idColumn, idValue);
		Row row = dataObject.getRow(tableName);
		// A null idValue forces the default even when a joined row exists. Example: idColumn
		// SITEID, idValue 3, default "-": details gets SITEID→3 and key→the row's name, or "-".
		Object name = idValue == null || row == null ? null : row.get(nameColumn);
		details.put(key, name == null ? defaultValue : name);
	}

	/**
	 * Unlike checkAndAddDetail, the id is not stored in details; only the key gets the value or
	 * the default.
	 */
	public void checkAndAddBooleanDetail(DataObject dataObject, HashMap details, String tableName, String idColumn, Object idValue, String valueColumn, String key, Boolean defaultValue) throws Exception
	{
		Row row = dataObject.getRow(tableName);
		Object value = idValue == null || row == null ? null : row.get(valueColumn);
		// The cast throws ClassCastException if the column holds a non-Boolean value.
		details.put(key, value == null ? defaultValue : (Boolean) value);
	}

	public void updateCMDB(String module, String operation, DataObject entityDO) throws Exception
	{
		// the one caller's operation is "DeleteChange": the CMDB drops the asset (CI) links that the deleted change's DataObject holds
		entityDO.deleteRows("ChangeToAsset", null);
		// The deletions marked on entityDO are written by this update.
		DataAccessUtil.getInstance().update(entityDO);
	}
}
