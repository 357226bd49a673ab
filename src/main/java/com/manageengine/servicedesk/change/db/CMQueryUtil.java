/*
 * Query and write helpers for changes, built on ChangeDetails and the tables linked to it by
 * CHANGEID. They cover chart counts, approval lists, stage and status history, roles, downtimes,
 * status comments, non-login keys, a copy form and full deletion. Reads go through DataAccessUtil;
 * grouped counts go through RelationalAPI or the custom view manager. Writes build Rows with
 * newRow and insert them one at a time with save, which fills generated ids that later rows such
 * as history diffs depend on. The criteria helpers ofChange, and, siteScope and getOpenCriteria
 * are shared across methods.
 */
package com.manageengine.servicedesk.change.db;

import org.json.JSONObject;
import org.json.JSONArray;
import com.manageengine.servicedesk.change.form.PlanningForm;
import com.manageengine.servicedesk.change.form.SubmissionForm;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.change.ChangeManagementUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.manageengine.servicedesk.change.ChangeAdminUtil;
import java.util.Iterator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.persistence.DataObject;
import com.manageengine.servicedesk.change.form.ChangeForm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CMQueryUtil
{
	private static CMQueryUtil instance = null;

	public static synchronized CMQueryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CMQueryUtil();
		}
		return instance;
	}

	public Map getCMCOCRDisplayNames() throws Exception
	{
		// internal name -> display name of the change manager, owner and requester roles
		String[] roles = new String[] {"ChangeManager", "ChangeOwner", "ChangeRequester"};
		// getMap keys the result by INTERNALNAME. Any of the three roles missing from ChangeRoles
		// is missing from the map.
		return DataAccessUtil.getInstance().getMap("ChangeRoles", "INTERNALNAME", "NAME", new Criteria(Column.getColumn("ChangeRoles", "INTERNALNAME"), roles, QueryConstants.IN));
	}

	// The technician's changes created in [startTime, endTime], counted by stage display name.
	public HashMap getChangeCountForTech(Long techId, long startTime, long endTime) throws Exception
	{
		// Both bounds are inclusive. With startTime 1000 and endTime 2000, changes created at
		// exactly 1000 or 2000 are counted.
		Criteria crit = new Criteria(Column.getColumn("ChangeDetails", "TECHNICIANID"), techId, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("ChangeDetails", "CREATEDTIME"), startTime, QueryConstants.GREATER_EQUAL));
		crit = crit.and(new Criteria(Column.getColumn("ChangeDetails", "CREATEDTIME"), endTime, QueryConstants.LESS_EQUAL));
		HashMap counts = new HashMap();
		// Each result row holds the select columns in order: [0] is the stage display name and [1]
		// is the count. Changes with no matching stage definition drop out through the inner join.
		for(Object[] row : RelationalAPI.getInstance().executeQuery(getCountQuery("stage", crit), new ArrayList<Column>()))
		{
			counts.put(row[0], row[1]);
		}
		return counts;
	}

	// Look-ups that charts group changes by: name, ChangeDetails column, look-up table, its id and name columns.
	private static final String[][] CHART_GROUPS = {{"stage", "WFSTAGEID", "ChangeStageDefinition", "STAGEID", "DISPLAYNAME"},
		{"status", "WFSTATUSID", "ChangeStatusDefinition", "STATUSID", "DISPLAYNAME"}, {"priority", "PRIORITYID", "PriorityDefinition", "PRIORITYID", "PRIORITYNAME"},
		{"category", "CATEGORYID", "CategoryDefinition", "CATEGORYID", "CATEGORYNAME"}, {"changetype", "CHANGETYPEID", "ChangeTypeDefinition", "CHANGETYPEID", "NAME"}};

	// (look-up name, count of changes) per value of the look-up named by type.
	private SelectQueryImpl getCountQuery(String type, Criteria crit)
	{
		// Scans the table for type, ignoring case. For example, "Priority" picks the third entry:
		// it joins PRIORITYID to PriorityDefinition.PRIORITYID and groups by PRIORITYNAME.
		for(String[] group : CHART_GROUPS)
		{
			if(group[0].equalsIgnoreCase(type))
			{
				Column name = Column.getColumn(group[2], group[4]);
				SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDetails"));
				// The inner join leaves out changes whose look-up column has no matching
				// definition row.
				query.addJoin(new Join("ChangeDetails", group[2], new String[] {group[1]}, new String[] {group[3]}, Join.INNER_JOIN));
				query.addSelectColumn(name);
				query.addSelectColumn(Column.getColumn("ChangeDetails", "CHANGEID").count());
				query.addGroupByColumn(name);
				// Groups come sorted by name, ascending.
				query.addSortColumn(new SortColumn(name, true));
				query.setCriteria(crit);
				return query;
			}
		}
		// An unknown type throws rather than returning an unfiltered query.
		throw new IllegalArgumentException("Unknown chart type " + type);
	}

	private CVTableModelImpl getChartModel(SelectQueryImpl query) throws Exception
	{
		// Runs the query through the custom view manager and casts the resulting model to the
		// table model the chart widgets use.
		return (CVTableModelImpl) ResourcesUtil.getInstance().getCustomViewManager().getData(new CustomViewRequest(query)).getModel();
	}

	private static Criteria and(Criteria first, Criteria second)
	{
		// A null first criteria means none has been set yet. For example, and(null, x) returns x
		// unchanged.
		return first == null ? second : first.and(second);
	}

	// The caller's criteria and, when a site is given, that site.
	private static Criteria siteScope(Criteria crit, Object siteId)
	{
		// With no site, crit is returned unchanged. A null crit with a site gives just the site
		// criteria.
		return siteId == null ? crit : and(crit, new Criteria(Column.getColumn("ChangeDetails", "SITEID"), siteId, QueryConstants.EQUAL));
	}

	// Changes not in the Close stage.
	private Criteria getOpenCriteria() throws Exception
	{
		// The Close stage id is looked up on each call, not cached. The result compares each
		// change's WFSTAGEID against it.
		Criteria close = new Criteria(Column.getColumn("ChangeStageDefinition", "STAGENAME"), "Close", QueryConstants.EQUAL);
		Object closeId = DataAccessUtil.getInstance().get("ChangeStageDefinition", close).getFirstValue("ChangeStageDefinition", "STAGEID");
		return new Criteria(Column.getColumn("ChangeDetails", "WFSTAGEID"), closeId, QueryConstants.NOT_EQUAL);
	}

	public HashMap getTrimmedChangeDetails(Long changeId) throws Exception
	{
		return trimmed(changeId, false);
	}

	// Rows (name, count): changes by the look-up named by type (stage, status, priority, category, changetype) within the
	// time criteria and site; module "open" leaves closed changes out, widget "mychanges" keeps the signed-in technician's.
	public CVTableModelImpl getCVModelForChart(String module, String type, Criteria timeCriteria, String siteId, String widgetName) throws Exception
	{
		// The filters stack. For example, module "open" with widget "mychanges" gives the
		// signed-in technician's changes outside Close, within the time and site criteria.
		Criteria crit = siteScope(timeCriteria, siteId);
		if("open".equalsIgnoreCase(module))
		{
			crit = and(crit, getOpenCriteria());
		}
		if("mychanges".equalsIgnoreCase(widgetName))
		{
			crit = and(crit, new Criteria(Column.getColumn("ChangeDetails", "TECHNICIANID"), ServiceDeskUtil.getInstance().getUserId(), QueryConstants.EQUAL));
		}
		return getChartModel(getCountQuery(type, crit));
	}

	public CVTableModelImpl getCVModelForChangeTypeChart(Criteria timeCriteria, String siteId) throws Exception
	{
		// Same grouped count as the chart method, with the type fixed to changetype and no module
		// or widget filter.
		return getChartModel(getCountQuery("changetype", siteScope(timeCriteria, siteId)));
	}

	public HashMap getUnapprovedChangesforGV(Criteria criteria, Long siteId) throws Exception
	{
		return getChangesForGV(criteria, siteId, 1L);
	}

	public HashMap<Long, HashMap> getApprovedChangesForGV(Criteria criteria, Long siteId) throws Exception
	{
		return getChangesForGV(criteria, siteId, 2L);
	}

	// Changes of one approval status (1 Requested, 2 Approved) within the criteria and site: id -> title and schedule.
	private HashMap<Long, HashMap> getChangesForGV(Criteria criteria, Long siteId, Long apprStatusId) throws Exception
	{
		// The site criteria comes first and the approval status is added to it. A null criteria
		// with a null site gives the status criteria alone.
		Criteria crit = and(siteScope(criteria, siteId), new Criteria(Column.getColumn("ChangeDetails", "APPR_STATUSID"), apprStatusId, QueryConstants.EQUAL));
		// LinkedHashMap keeps the rows in the order they were fetched.
		HashMap<Long, HashMap> changes = new LinkedHashMap<Long, HashMap>();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeDetails", crit).getRows("ChangeDetails"); it.hasNext();)
		{
			Row row = it.next();
			HashMap details = new HashMap();
			for(String col : new String[] {"TITLE", "SCHEDULEDSTARTTIME", "SCHEDULEDENDTIME"})
			{
				details.put(col, row.get(col));
			}
			changes.put(row.getLong("CHANGEID"), details);
		}
		return changes;
	}

	/**
	 * Moves the change to the given stage and status and lets ChangeManagementUtil adjust the
	 * approval details on the same row. It then saves and records the move in history. A
	 * non-numeric id throws NumberFormatException before anything is written.
	 */
	public void updateStageStatusDetails(String changeId, String authKey, String statusId, String stageId, Long userId) throws Exception
	{
		DataObject changeDO = DataAccessUtil.getInstance().get("ChangeDetails", ofChange("ChangeDetails", changeId));
		Row row = changeDO.getRow("ChangeDetails");
		// The previous values are read before the row is changed, so the history diff can show
		// them.
		Long prevStage = (Long) row.get("WFSTAGEID");
		Long prevStatus = (Long) row.get("WFSTATUSID");
		// WFSTAGEID and STAGEID are both set to the new stage.
		row.set("WFSTAGEID", Long.valueOf(stageId));
		row.set("STAGEID", Long.valueOf(stageId));
		row.set("WFSTATUSID", Long.valueOf(statusId));
		ChangeManagementUtil.getInstance().updateApprovalDetails(changeDO, row, false);
		DataAccessUtil.getInstance().update(changeDO);
		// History gets a diff only for the stage or status that actually changed.
		updateChangeStageStatusHistory(Long.valueOf(changeId), userId, prevStage, Long.valueOf(stageId), prevStatus, Long.valueOf(statusId), "STATUS_CHANGE");
	}

	// Changes the user requested, owns or manages, or holds a change role in (shared roles only with includeShared).
	public Criteria getCritieriaForChangeIdsAssociatedWithUser(Object criteria, String tableAlias, Long userId, Boolean includeShared) throws Exception
	{
		// Collects the change ids from the user's role mappings in Java first. They then become an
		// IN list below.
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeRoleUserMapping"));
		query.addJoin(new Join("ChangeRoleUserMapping", "ChangeRoles", new String[] {"ROLEID"}, new String[] {"ROLEID"}, Join.INNER_JOIN));
		Criteria roleCrit = new Criteria(Column.getColumn("ChangeRoleUserMapping", "USERID"), userId, QueryConstants.EQUAL);
		// A null includeShared counts as false, so shared roles are left out.
		if(!Boolean.TRUE.equals(includeShared))
		{
			roleCrit = roleCrit.and(new Criteria(Column.getColumn("ChangeRoles", "ISSHARED"), false, QueryConstants.EQUAL));
		}
		query.setCriteria(roleCrit);
		ArrayList changeIds = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ChangeRoleUserMapping"); it.hasNext();)
		{
			changeIds.add(it.next().get("CHANGEID"));
		}
		// The result is the role-based ids OR initiator OR technician OR manager. Every column is
		// read through tableAlias, which must name a table or alias that has these columns.
		Criteria crit = new Criteria(Column.getColumn(tableAlias, "CHANGEID"), changeIds.toArray(), QueryConstants.IN);
		for(String col : new String[] {"INITIATORID", "TECHNICIANID", "CHANGEMANAGERID"})
		{
			crit = crit.or(new Criteria(Column.getColumn(tableAlias, col), userId, QueryConstants.EQUAL));
		}
		return crit;
	}

	public Map getTrimmedChangeDetailsForProject(Long changeId) throws Exception
	{
		return trimmed(changeId, true);
	}

	public LinkedHashMap getDownTimeDetails(Long changeId, Long userId) throws Exception
	{
		// Downtime id -> desc, start and end (times as the user reads them), earliest first.
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDownTime"));
		query.setCriteria(new Criteria(Column.getColumn("ChangeDownTime", "CHANGEID"), changeId, QueryConstants.EQUAL));
		// Earliest start first. LinkedHashMap keeps that order under each DOWNTIMEID key.
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeDownTime", "SCHEDULEDSTARTTIME"), true));
		LinkedHashMap downtimes = new LinkedHashMap();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ChangeDownTime"); it.hasNext();)
		{
			Row row = it.next();
			LinkedHashMap downtime = new LinkedHashMap();
			downtime.put("desc", row.get("DESCRIPTION"));
			// Times are formatted for the given user through SDUtil rather than kept as raw
			// values.
			downtime.put("start", SDUtil.getTimeAsString(userId, row.getLong("SCHEDULEDSTARTTIME"), "-"));
			downtime.put("end", SDUtil.getTimeAsString(userId, row.getLong("SCHEDULEDENDTIME"), "-"));
			downtimes.put(row.get("DOWNTIMEID"), downtime);
		}
		return downtimes;
	}

	public ChangeForm getChangeForm(Long changeId, Long userId) throws Exception
	{
		// the change as a copy reads it: its submission values, roles, additional fields and downtimes
		DataAccessUtil da = DataAccessUtil.getInstance();
		// The ChangeDetails row must exist; otherwise getRow gives null and the next getLong call
		// throws.
		Row change = da.get("ChangeDetails", ofChange("ChangeDetails", changeId)).getRow("ChangeDetails");
		SubmissionForm form = new SubmissionForm();
		form.setTemplateId(change.getLong("TEMPLATEID"));
		form.setWorkflowId(change.getLong("WFID"));
		form.setSiteId(change.getLong("SITEID"));
		form.setGroupId(change.getLong("GROUPID"));
		form.setCategoryID(change.getLong("CATEGORYID"));
		form.setSubCategoryId(change.getLong("SUBCATEGORYID"));
		form.setItemId(change.getLong("ITEMID"));
		form.setTitle((String) change.get("TITLE"));
		form.setChangeTypeId(change.getLong("CHANGETYPEID"));
		form.setRfcId(change.getLong("REASONFORCHANGEID"));
		form.setRiskId(change.getLong("RISKID"));
		form.setPriorityId(change.getLong("PRIORITYID"));
		form.setImpactId(change.getLong("IMPACTID"));
		form.setUrgencyId(change.getLong("URGENCYID"));
		form.setFullDescription((String) da.get("ChangeToDescription", ofChange("ChangeToDescription", changeId)).getFirstValue("ChangeToDescription", "FULL_DESCRIPTION"));
		Map<String, Long> roles = new HashMap<String, Long>();
		// Basic roles are keyed by their ChangeDetails column name, for example "TECHNICIANID",
		// mapped to the user id.
		for(String column : new String[] {"TECHNICIANID", "CHANGEMANAGERID", "INITIATORID"})
		{
			roles.put(column, change.getLong(column));
		}
		form.setBasicRolesDetail(roles);
		form.setReqName(ServiceDeskUtil.getInstance().getUserName(change.getLong("INITIATORID")));
		form.setAssetId(columnValues("ChangeToAsset", "ASSETID", changeId));
		form.setServiceId(columnValues("ChangeToService", "SERVICEID", changeId));
		Map fields = new HashMap();
		// The UDF row is copied whole and CHANGEID is then removed, so only field values remain. A
		// change with no UDF row gives an empty map.
		Row udf = da.get("ChangeUDFValues", ofChange("ChangeUDFValues", changeId)).getRow("ChangeUDFValues");
		if(udf != null)
		{
			fields.putAll(udf.getValues());
			fields.remove("CHANGEID");
		}
		form.setAdditional_fields(fields);
		// {roleId: {roleName: [{userId or groupId: userName}, ...]}}
		Map users = HdServiceDeskUtil.getInstance().getAllUser();
		JSONObject changeRoles = new JSONObject();
		for(Iterator<Row> it = da.get("ChangeRoleUserMapping", ofChange("ChangeRoleUserMapping", changeId)).getRows("ChangeRoleUserMapping"); it.hasNext();)
		{
			Row row = it.next();
			String roleId = String.valueOf(row.get("ROLEID"));
			// The first mapping row of a role creates {internalName: []}. Later rows of that role
			// append to the same array.
			if(!changeRoles.has(roleId))
			{
				changeRoles.put(roleId, new JSONObject().put(ChangeAdminUtil.getInstance().getRoleInternalName(row.getLong("ROLEID")), new JSONArray()));
			}
			JSONObject role = changeRoles.getJSONObject(roleId);
			// Group-based mappings have a null USERID, so GROUPID is used for them instead.
			Object member = row.get(row.get("USERID") == null ? "GROUPID" : "USERID");
			// The role object holds exactly one key, the internal name put above. A member missing
			// from the users map is written with an empty name.
			role.getJSONArray(role.keys().next()).put(new JSONObject().put(String.valueOf(member), users.getOrDefault(member, "")));
		}
		form.setChangeRolesDetail(changeRoles);
		LinkedHashMap downtimes = new LinkedHashMap();
		for(Iterator<Row> it = da.get("ChangeDownTime", ofChange("ChangeDownTime", changeId)).getRows("ChangeDownTime"); it.hasNext();)
		{
			Row row = it.next();
			LinkedHashMap downtime = new LinkedHashMap();
			// Raw times, not formatted ones. These are the keys saveDownTime reads back, so a
			// copied change can save its downtimes unchanged.
			downtime.put("description", row.get("DESCRIPTION"));
			downtime.put("start", row.get("SCHEDULEDSTARTTIME"));
			downtime.put("end", row.get("SCHEDULEDENDTIME"));
			downtime.put("changeid", String.valueOf(changeId));
			downtimes.put(row.get("DOWNTIMEID"), downtime);
		}
		PlanningForm planning = new PlanningForm();
		planning.setDowntimeDetails(downtimes);
		ChangeForm changeForm = new ChangeForm();
		changeForm.setSubmissionForm(form);
		changeForm.setPlanningForm(planning);
		return changeForm;
	}

	public void saveDownTime(LinkedHashMap downtimes, String changeId, String operation) throws Exception
	{
		// the downtimes as new rows of the change
		for(Object value : downtimes.values())
		{
			Map downtime = (Map) value;
			// Only description, start and end are read; the map's keys are ignored. Each entry
			// becomes a separate inserted row for the given change.
			save(newRow("ChangeDownTime", "CHANGEID", Long.valueOf(changeId), "DESCRIPTION", downtime.get("description"),
				"SCHEDULEDSTARTTIME", downtime.get("start"), "SCHEDULEDENDTIME", downtime.get("end")));
		}
	}

	public void updateHistoryMandatoryFields(Set fields, Long changeId) throws Exception
	{
		// one history entry; a diff per mandatory field that is still empty
		Row history = newRow("ChangeHistory", "CHANGEID", changeId, "OPERATION", "MANDATORYSKIPPED", "OPERATIONOWNERID", ServiceDeskUtil.getInstance().getUserId(),
			"OPERATIONTIME", System.currentTimeMillis());
		// The history row is saved first, so its generated HISTORYID is on the row before the
		// diffs refer to it.
		save(history);
		for(Object field : fields)
		{
			// Both values are empty strings, which records that the field was skipped while still
			// empty.
			save(newRow("ChangeHistoryDiff", "HISTORYID", history.get("HISTORYID"), "COLUMNNAME", field, "PREV_VALUE", "", "CURRENT_VALUE", ""));
		}
	}

	/**
	 * getChangeRoleVsType maps a role id to its type. An id it does not know gives false.
	 */
	public Boolean isRoleAllUsers(Long roleId) throws Exception
	{
		// a role any user may hold (ROLETYPE USER), not only technicians or groups
		return "USER".equals(ChangeAdminUtil.getInstance().getChangeRoleVsType().get(roleId));
	}

	public void copyChangeRoles(HashMap roleIdVsUsers, Long changeId) throws Exception
	{
		for(Object roleId : roleIdVsUsers.keySet())
		{
			// a support-group role holds groups
			String column = "SUPGRP".equals(ChangeAdminUtil.getInstance().getChangeRoleVsType().get(roleId)) ? "GROUPID" : "USERID";
			// Each value must be a String[] of numeric ids. Each id becomes its own mapping row.
			for(String id : (String[]) roleIdVsUsers.get(roleId))
			{
				save(newRow("ChangeRoleUserMapping", "CHANGEID", changeId, "ROLEID", roleId, column, Long.valueOf(id)));
			}
		}
	}

	public Map getActiveChangeTypeDefinition(Object siteId) throws Exception
	{
		// The siteId argument is not used in the lookup. The result holds only rows with ISACTIVE
		// true, as id mapped to name.
		return DataAccessUtil.getInstance().getMap("ChangeTypeDefinition", "CHANGETYPEID", "NAME", new Criteria(Column.getColumn("ChangeTypeDefinition", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL));
	}

	public Map getActiveReasonForChangeDetails(Object siteId) throws Exception
	{
		return DataAccessUtil.getInstance().getMap("ReasonForChangeDefinition", "REASONFORCHANGEID", "NAME", new Criteria(Column.getColumn("ReasonForChangeDefinition", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL));
	}

	public Map getActiveRiskDetails(Object siteId) throws Exception
	{
		return DataAccessUtil.getInstance().getMap("RiskDefinition", "RISKID", "NAME", new Criteria(Column.getColumn("RiskDefinition", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL));
	}

	// the values of a column of the change's rows in a mapping table
	private static ArrayList<Long> columnValues(String table, String column, Long changeId) throws Exception
	{
		ArrayList<Long> values = new ArrayList<Long>();
		// Values come in the order the table query returns them.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(table, ofChange(table, changeId)).getRows(table); it.hasNext();)
		{
			values.add(it.next().getLong(column));
		}
		return values;
	}

	public void updateStatusComments(String changeId, String stageId, String statusId, String userId, String comments) throws Exception
	{
		// COMMENTEDON is the current time in milliseconds. All ids are parsed from strings, so a
		// non-numeric id throws before the insert.
		save(newRow("ChangeStatusComments", "CHANGEID", Long.valueOf(changeId), "WFSTAGEID", Long.valueOf(stageId), "WFSTATUSID", Long.valueOf(statusId),
			"COMMENTS", comments, "COMMENTEDBY", Long.valueOf(userId), "COMMENTEDON", System.currentTimeMillis()));
	}

	// The change's status comments (of one stage when stageId is given), by time, oldest first when ascending.
	public DataObject getStatusCommentsDO(boolean ascending, Long changeId, Long stageId) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("ChangeStatusComments", "CHANGEID"), changeId, QueryConstants.EQUAL);
		if(stageId != null)
		{
			crit = crit.and(new Criteria(Column.getColumn("ChangeStatusComments", "WFSTAGEID"), stageId, QueryConstants.EQUAL));
		}
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeStatusComments"));
		query.setCriteria(crit);
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeStatusComments", "COMMENTEDON"), ascending));
		// COMMENTID breaks ties between comments made at the same time, sorted in the same
		// direction.
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeStatusComments", "COMMENTID"), ascending));
		return DataAccessUtil.getInstance().get(query);
	}

	public DataObject getCmCoCrDO(Long changeId) throws Exception
	{
		// The change row with its manager, owner and requester ids.
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDetails"));
		// Only these four columns are selected, so other ChangeDetails columns are not fetched.
		for(String col : new String[] {"CHANGEID", "CHANGEMANAGERID", "TECHNICIANID", "INITIATORID"})
		{
			query.addSelectColumn(Column.getColumn("ChangeDetails", col));
		}
		query.setCriteria(new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL));
		return DataAccessUtil.getInstance().get(query);
	}

	public void updateChangeStageStatusHistory(Long changeId, Long userId, Long prevStageId, Long curStageId, Long prevStatusId, Long curStatusId, String operation) throws Exception
	{
		// one ChangeHistory row; its diffs hold the stage and status ids that changed ("" for none before)
		Row history = newRow("ChangeHistory", "CHANGEID", changeId, "OPERATION", operation, "OPERATIONOWNERID", userId, "OPERATIONTIME", System.currentTimeMillis());
		// Saved before the diffs so they can carry its generated HISTORYID.
		save(history);
		Object[][] diffs = {{"STAGEID", prevStageId, curStageId}, {"WFSTATUSID", prevStatusId, curStatusId}};
		for(Object[] diff : diffs)
		{
			// A diff is written only when the new value is present and differs. With stage 3→3 and
			// status 5→7, one diff is written: WFSTATUSID "5" → "7". A null previous value is
			// written as "".
			if(diff[2] != null && !diff[2].equals(diff[1]))
			{
				save(newRow("ChangeHistoryDiff", "HISTORYID", history.get("HISTORYID"), "COLUMNNAME", diff[0], "PREV_VALUE", diff[1] == null ? "" : diff[1].toString(), "CURRENT_VALUE", diff[2].toString()));
			}
		}
	}

	public DataObject getAllIncidentsOfChangeAsDO(Long changeId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDetails"));
		for(String table : new String[] {"IncidentToChangeMapping", "IncidentCausedByChange"})
		{
			// Left joins keep the change row even when it has no incidents of either kind.
			query.addJoin(new Join("ChangeDetails", table, new String[] {"CHANGEID"}, new String[] {"CHANGEID"}, Join.LEFT_JOIN));
		}
		query.setCriteria(ofChange("ChangeDetails", changeId));
		return DataAccessUtil.getInstance().get(query);
	}

	public boolean deleteChange(Long changeId) throws Exception
	{
		DataAccessUtil dau = DataAccessUtil.getInstance();
		// An unknown change id returns false and deletes nothing.
		if(dau.get("ChangeDetails", ofChange("ChangeDetails", changeId)).isEmpty())
		{
			return false;
		}
		// the rows of the history's diffs and of the descriptive fields' attachments first
		for(String[] child : new String[][] {{"ChangeHistory", "HISTORYID", "ChangeHistoryDiff"}, {"ChangeDescriptiveField", "FIELDID", "ChangeAttachment"}})
		{
			// Key and value are both the id column, so keySet gives the distinct ids. The
			// dependent rows in ChangeHistoryDiff and ChangeAttachment are deleted by those ids.
			// This runs before the parent tables below are cleared, because the ids are read from
			// them.
			Object[] ids = dau.getMap(child[0], child[1], child[1], ofChange(child[0], changeId)).keySet().toArray();
			dau.delete(new Criteria(Column.getColumn(child[2], child[1]), ids, QueryConstants.IN));
		}
		for(String table : new String[] {"ChangeHistory", "ChangeStatusComments", "ChangeToDescription", "ChangeAttachment", "ChangeDownTime", "ChangeDescriptiveField",
			"ChangeUDFValues", "ChangeRoleUserMapping", "ChangeToService", "IncidentToChangeMapping", "IncidentCausedByChange", "ChangeToProjects", "ChangeNonLoginKey", "ChangeDetails"})
		{
			// ChangeDetails comes last, after every table that refers to the change by CHANGEID.
			dau.delete(ofChange(table, changeId));
		}
		// with the CMDB on, the asset (CI) links are dropped by its update (ProblemAndChangeUtil.updateCMDB)
		if(!HdServiceDeskUtil.getInstance().isCMDBEnabled())
		{
			dau.delete(ofChange("ChangeToAsset", changeId));
		}
		return true;
	}

	// The change's history entries in order, each with its ChangeHistoryDiff rows.
	public DataObject getChangeHistoryDO(Long changeId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeHistory"));
		// The left join keeps history entries that have no diff rows.
		query.addJoin(new Join("ChangeHistory", "ChangeHistoryDiff", new String[] {"HISTORYID"}, new String[] {"HISTORYID"}, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("ChangeHistory", "CHANGEID"), changeId, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeHistory", "OPERATIONTIME"), true));
		// HISTORYID orders entries that share the same OPERATIONTIME.
		query.addSortColumn(new SortColumn(Column.getColumn("ChangeHistory", "HISTORYID"), true));
		return DataAccessUtil.getInstance().get(query);
	}

	// The CAB approvers of the change (AaaUser rows, with their ApprovalDetails); callers pass flag false.
	public DataObject getChangeCABUsersDO(Long changeId, boolean flag) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Change_ApprovalLevel"));
		query.addJoin(new Join("Change_ApprovalLevel", "ApprovalDetails", new String[] {"LEVELID"}, new String[] {"LEVELID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ApprovalDetails", "AaaUser", new String[] {"APPROVERID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		// Change_ApprovalLevel stores the change id in EntityID. Levels are matched on it, and
		// approvers come ordered by APPROVALID.
		query.setCriteria(new Criteria(Column.getColumn("Change_ApprovalLevel", "EntityID"), changeId, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn("ApprovalDetails", "APPROVALID"), true));
		return DataAccessUtil.getInstance().get(query);
	}

	// Open changes (not closed) that the user owns as technician.
	public Long getMyOpenChangesCount(Long userId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDetails"));
		query.addSelectColumn(Column.getColumn("ChangeDetails", "CHANGEID").count());
		query.setCriteria(new Criteria(Column.getColumn("ChangeDetails", "TECHNICIANID"), userId, QueryConstants.EQUAL).and(getOpenCriteria()));
		// The count query returns a single row. Its first column is read as a Number so any
		// numeric type the driver returns converts to long.
		return ((Number) RelationalAPI.getInstance().executeQuery(query, new ArrayList<Column>()).get(0)[0]).longValue();
	}

	public DataObject getChangeAttachmentDetails(Long changeId) throws Exception
	{
		return DataAccessUtil.getInstance().get("ChangeAttachment", ofChange("ChangeAttachment", changeId));
	}

	public DataObject getDownTimeDO(Long changeId) throws Exception
	{
		return DataAccessUtil.getInstance().get("ChangeDownTime", ofChange("ChangeDownTime", changeId));
	}

	public DataObject getChangeRoleUserMappingDO(Long changeId) throws Exception
	{
		return DataAccessUtil.getInstance().get("ChangeRoleUserMapping", ofChange("ChangeRoleUserMapping", changeId));
	}

	public void deleteNonLoginKeys(Long changeId, ArrayList userIds) throws Exception
	{
		Criteria crit = ofChange("ChangeNonLoginKey", changeId).and(new Criteria(Column.getColumn("ChangeNonLoginKey", "USERID"), userIds.toArray(), QueryConstants.IN));
		DataObject keys = DataAccessUtil.getInstance().get("ChangeNonLoginKey", crit);
		// The fetched key rows are deleted in the DataObject, and update applies that to the
		// database.
		keys.deleteRows("ChangeNonLoginKey", null);
		DataAccessUtil.getInstance().update(keys);
	}

	public void updateNonLoginKeyDetails(Long changeId, Long userId, String authKey) throws Exception
	{
		Criteria crit = ofChange("ChangeNonLoginKey", changeId).and(new Criteria(Column.getColumn("ChangeNonLoginKey", "USERID"), userId, QueryConstants.EQUAL));
		DataObject keys = DataAccessUtil.getInstance().get("ChangeNonLoginKey", crit);
		Row row = keys.getRow("ChangeNonLoginKey");
		// With no key yet for this change and user, a new row is added. Otherwise the existing
		// AUTHKEY is overwritten, leaving one key per change and user.
		if(row == null)
		{
			row = newRow("ChangeNonLoginKey", "CHANGEID", changeId, "USERID", userId);
			keys.addRow(row);
		}
		row.set("AUTHKEY", authKey);
		keys.updateRow(row);
		DataAccessUtil.getInstance().update(keys);
	}

	private static Criteria ofChange(String table, Object changeId)
	{
		return new Criteria(Column.getColumn(table, "CHANGEID"), changeId, QueryConstants.EQUAL);
	}

	public static Row newRow(String table, Object... columnsAndValues)
	{
		Row row = new Row(table);
		// Arguments come in name/value pairs. ("T", "A", 1, "B", 2) sets A=1 and B=2. An odd count
		// throws at i + 1, and a name that is not a String throws a ClassCastException.
		for(int i = 0; i < columnsAndValues.length; i += 2)
		{
			row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return row;
	}

	// inserts the row; generated ids are filled into it
	public static void save(Row row) throws Exception
	{
		// Each call wraps one row in a fresh DataObject, so rows are inserted one at a time.
		DataObject dataObject = new DataObject();
		dataObject.addRow(row);
		DataAccessUtil.getInstance().update(dataObject);
	}

	// Changes the user requested, owns, manages, holds a change role in or approves as a CAB member.
	public HashSet getChangeIdsSetAssociatedWithUser(Long userId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Change_ApprovalLevel"));
		query.addJoin(new Join("Change_ApprovalLevel", "ApprovalDetails", new String[] {"LEVELID"}, new String[] {"LEVELID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("ApprovalDetails", "APPROVERID"), userId, QueryConstants.EQUAL));
		ArrayList cabChangeIds = new ArrayList();
		// Every approval level where the user is an approver gives its EntityID, which is the
		// change id.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("Change_ApprovalLevel"); it.hasNext();)
		{
			cabChangeIds.add(it.next().get("EntityID"));
		}
		// Shared roles are included, and the criteria is read against ChangeDetails itself.
		Criteria crit = getCritieriaForChangeIdsAssociatedWithUser(null, "ChangeDetails", userId, true);
		crit = crit.or(new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), cabChangeIds.toArray(), QueryConstants.IN));
		HashSet changeIds = new HashSet();
		// The ids are taken from matching ChangeDetails rows and gathered in a HashSet, so a
		// change found by several routes appears once.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeDetails", crit).getRows("ChangeDetails"); it.hasNext();)
		{
			changeIds.add(it.next().getLong("CHANGEID"));
		}
		return changeIds;
	}

	// Count query of the user's changes that are approved (identifier "approved") or else still awaiting approval.
	public SelectQueryImpl getApprovedUnApprovedCntSQL(Long userId, String identifier) throws Exception
	{
		// Any identifier other than "approved" selects status 1.
		Long apprStatusId = "approved".equalsIgnoreCase(identifier) ? 2L : 1L;
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeDetails"));
		query.addSelectColumn(Column.getColumn("ChangeDetails", "CHANGEID").count());
		// The id set is computed now and embedded in the returned query, which the caller runs.
		Criteria crit = new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), getChangeIdsSetAssociatedWithUser(userId).toArray(), QueryConstants.IN);
		query.setCriteria(crit.and(new Criteria(Column.getColumn("ChangeDetails", "APPR_STATUSID"), apprStatusId, QueryConstants.EQUAL)));
		return query;
	}

	// id, title, stage, status and owner names of a change; for projects also its scheduled times
	private HashMap trimmed(Long changeId, boolean withSchedule) throws Exception
	{
		Row row = DataAccessUtil.getInstance().get("ChangeDetails", ofChange("ChangeDetails", changeId)).getRow("ChangeDetails");
		HashMap details = new HashMap();
		details.put("CHANGEID", changeId);
		details.put("TITLE", row.get("TITLE"));
		// Stage, status and technician ids are turned into display names through ChangeAdminUtil
		// and SDUtil.
		details.put("STAGE", ChangeAdminUtil.getInstance().getStageDisplayName(row.getLong("WFSTAGEID")));
		details.put("STATUS", ChangeAdminUtil.getInstance().getStatusDisplayName(row.getLong("WFSTATUSID"), true));
		details.put("TECHNICIAN", SDUtil.getTechName(row.getLong("TECHNICIANID"), null));
		if(withSchedule)
		{
			details.put("SCHEDULEDSTARTTIME", row.get("SCHEDULEDSTARTTIME"));
			details.put("SCHEDULEDENDTIME", row.get("SCHEDULEDENDTIME"));
		}
		return details;
	}
}
