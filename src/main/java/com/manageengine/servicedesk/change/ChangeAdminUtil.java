/*
 * Lookups over the change definition tables: stages, statuses, types and roles. Single-value
 * lookups go through first, which fetches the rows matching an eq criteria and returns a column of
 * the first one. Whole-table maps come from DataAccessUtil.getMap with no criteria and are wrapped
 * in ReadOnlyMap or copied into a HashMap. The class is a lazily created, synchronized singleton,
 * though some members are static.
 */
package com.manageengine.servicedesk.change;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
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
		// A null criteria reads every ChangeTypeDefinition row, mapping each id to its NAME.
		return new ReadOnlyMap(DataAccessUtil.getInstance().getMap("ChangeTypeDefinition", "CHANGETYPEID", "NAME", null));
	}

	public String getStageDisplayName(Long stageId) throws Exception
	{
		return (String) first("ChangeStageDefinition", "DISPLAYNAME", eq("ChangeStageDefinition", "STAGEID", stageId));
	}

	public String getStatusDisplayName(Long statusId, boolean useDisplayName) throws Exception
	{
		// the display name, else the internal status name
		return (String) first("ChangeStatusDefinition", useDisplayName ? "DISPLAYNAME" : "STATUSNAME", eq("ChangeStatusDefinition", "STATUSID", statusId));
	}

	public HashMap getChangeTypeForID(Long changeTypeId) throws Exception
	{
		HashMap type = new HashMap();
		// For an unknown type this returns an empty map rather than null; the "name" and "color"
		// keys are present only when the type is found.
		Row row = DataAccessUtil.getInstance().get("ChangeTypeDefinition", eq("ChangeTypeDefinition", "CHANGETYPEID", changeTypeId)).getRow("ChangeTypeDefinition");
		if(row != null)
		{
			type.put("name", row.get("NAME"));
			type.put("color", row.get("COLOR"));
		}
		return type;
	}

	public Long getStageId(String stageName) throws Exception
	{
		return (Long) first("ChangeStageDefinition", "STAGEID", eq("ChangeStageDefinition", "STAGENAME", stageName));
	}

	public Long getStatusId(Long stageId, String statusName) throws Exception
	{
		// Both stage and name must match, because status names are looked up within one stage.
		return (Long) first("ChangeStatusDefinition", "STATUSID", eq("ChangeStatusDefinition", "STAGEID", stageId).and(eq("ChangeStatusDefinition", "STATUSNAME", statusName)));
	}

	public Long getApprovedStatusId(Long stageId) throws Exception
	{
		// Returns the first status of the stage that is flagged ISAPPROVED.
		return (Long) first("ChangeStatusDefinition", "STATUSID", eq("ChangeStatusDefinition", "STAGEID", stageId).and(eq("ChangeStatusDefinition", "ISAPPROVED", Boolean.TRUE)));
	}

	public String getStageName(Long stageId, String defaultValue) throws Exception
	{
		Object name = first("ChangeStageDefinition", "STAGENAME", eq("ChangeStageDefinition", "STAGEID", stageId));
		// For example, an unknown stage id with default "Open" returns "Open", because the lookup
		// gives null.
		return name == null ? defaultValue : (String) name;
	}

	public HashMap<Long, String> getChangeRoleVsType() throws Exception
	{
		// new HashMap copies the result of getMap, so the caller may change the returned map.
		return new HashMap(DataAccessUtil.getInstance().getMap("ChangeRoles", "ROLEID", "ROLETYPE", null));
	}

	public String getRoleInternalName(Long roleId) throws Exception
	{
		return (String) first("ChangeRoles", "INTERNALNAME", eq("ChangeRoles", "ROLEID", roleId));
	}

	public ReadOnlyMap getAllStatusDefinition() throws Exception
	{
		return new ReadOnlyMap(DataAccessUtil.getInstance().getMap("ChangeStatusDefinition", "STATUSID", "DISPLAYNAME", null));
	}

	public ReadOnlyMap<Long, String> getRoleIdVsInternalName() throws Exception
	{
		return new ReadOnlyMap(DataAccessUtil.getInstance().getMap("ChangeRoles", "ROLEID", "INTERNALNAME", null));
	}

	public ReadOnlyMap<Long, String> getAllStageIDWithName() throws Exception
	{
		return new ReadOnlyMap(DataAccessUtil.getInstance().getMap("ChangeStageDefinition", "STAGEID", "STAGENAME", null));
	}

	public Long getRoleID(String roleName) throws Exception
	{
		// The reverse of getRoleInternalName: takes an internal name and returns its role id.
		return (Long) first("ChangeRoles", "ROLEID", eq("ChangeRoles", "INTERNALNAME", roleName));
	}

	private static Object first(String table, String column, Criteria criteria) throws Exception
	{
		// Returns the column's value from the first row that matches the criteria.
		return DataAccessUtil.getInstance().get(table, criteria).getFirstValue(table, column);
	}

	private static Criteria eq(String table, String column, Object value)
	{
		// Builds an equality criteria; every single-value lookup in this class uses it.
		return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
	}
}
