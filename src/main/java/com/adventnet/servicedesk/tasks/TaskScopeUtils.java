/*
 * Builds the criteria that decide which tasks a user may see. Trashed requests or releases are
 * excluded, and non-admins are limited to their own and their groups' tasks. The trash filters
 * first collect the task ids of trashed parents, then exclude them with NOT IN. Callers combine
 * these criteria with their own by passing them in or ANDing the results. A separate check decides
 * whether the current user may view a given request.
 */
package com.adventnet.servicedesk.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class TaskScopeUtils
{
	private static TaskScopeUtils instance = null;

	public static synchronized TaskScopeUtils getInstance()
	{
		if(instance == null)
		{
			instance = new TaskScopeUtils();
		}
		return instance;
	}

	// Leaves out the tasks of requests in the trash.
	public Criteria addRequestTrashCriteria(Criteria criteria) throws Exception
	{
		return excludeTrashed(criteria, "WorkOrderToTaskDetails", "WorkOrder", "WORKORDERID");
	}

	// Leaves out the tasks of releases in the trash.
	public Criteria addReleaseTrashCriteria(Criteria criteria) throws Exception
	{
		return excludeTrashed(criteria, "ReleaseToTasks", "ReleaseDetails", "RELEASEID");
	}

	/**
	 * Shared by both trash filters: the mapping table links tasks to the parent entity, whose
	 * ISTRASHED flag is tested.
	 */
	private Criteria excludeTrashed(Criteria criteria, String mappingTable, String entityTable, String idColumn) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable(mappingTable));
		// The inner join drops mapping rows whose parent row is missing.
		query.addJoin(new Join(mappingTable, entityTable, new String[] {idColumn}, new String[] {idColumn}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(mappingTable, "TASKID"));
		query.setCriteria(new Criteria(Column.getColumn(entityTable, "ISTRASHED"), Boolean.TRUE, QueryConstants.EQUAL));
		List taskIds = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows(mappingTable); it.hasNext();)
		{
			taskIds.add(it.next().get("TASKID"));
		}
		// Example: tasks 5 and 9 sit under trashed requests, giving TaskDetails.TASKID NOT IN (5,
		// 9).
		Criteria notTrashed = new Criteria(Column.getColumn("TaskDetails", "TASKID"), taskIds.toArray(), QueryConstants.NOT_IN);
		// A null criteria returns the exclusion alone; otherwise it is ANDed onto the caller's
		// criteria.
		return criteria == null ? notTrashed : criteria.and(notTrashed);
	}

	// The tasks the signed-in technician may see: all with ViewAllTasks (null), else their own and their groups' tasks.
	public Criteria getScopeCriteriaForUser() throws Exception
	{
		ServiceDeskUtil sdUtil = ServiceDeskUtil.getInstance();
		// A null result means no restriction, so callers must handle null before ANDing.
		if(sdUtil.isUserContainsRole("ViewAllTasks"))
		{
			return null;
		}
		Long userId = sdUtil.getUserId();
		Criteria scope = new Criteria(Column.getColumn("TaskDetails", "OWNERID"), userId, QueryConstants.EQUAL);
		ArrayList groups = HdServiceDeskUtil.getInstance().getGroupsForTechnician(userId);
		// A technician with no groups is limited to OWNERID alone; otherwise it is OWNERID equal
		// OR GROUPID in the groups.
		return groups.isEmpty() ? scope : scope.or(new Criteria(Column.getColumn("TaskDetails", "GROUPID"), groups.toArray(), QueryConstants.IN));
	}

	// A request may be seen by its requester and by users with ViewRequests.
	public static boolean userAllowedToViewEntity(String module, Long entityId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), entityId, QueryConstants.EQUAL);
		// A missing request gives a null row and a false result.
		Row request = DataAccessUtil.getInstance().get("WorkOrder", criteria).getRow("WorkOrder");
		ServiceDeskUtil sdUtil = ServiceDeskUtil.getInstance();
		// Objects.equals handles a null REQUESTERID or user id without throwing.
		return request != null && (sdUtil.isUserContainsRole("ViewRequests") || Objects.equals(request.getLong("REQUESTERID"), sdUtil.getUserId()));
	}
}
