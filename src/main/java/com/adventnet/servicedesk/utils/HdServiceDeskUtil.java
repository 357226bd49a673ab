/*
 * Help-desk settings and user lookups on top of ServiceDeskUtil. Scheme, server URL and feature
 * flags come from the inherited getSetting, with flags parsed as booleans. Other methods map
 * technician, user and group ids to names through joined queries, reading names from AaaUser rows.
 * getAllUser and getUsersforRole share the users helper, which replaces missing first names with
 * an empty string.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HdServiceDeskUtil extends ServiceDeskUtil
{
	/**
	 * A separate instance from ServiceDeskUtil.getInstance(); this static method hides the
	 * parent's rather than overriding it.
	 */
	private static HdServiceDeskUtil instance = null;

	public static synchronized HdServiceDeskUtil getInstance()
	{
		if(instance == null)
		{
			instance = new HdServiceDeskUtil();
		}
		return instance;
	}

	// The id of a task status (StatusDefinition) by name.
	public Long getStatusID(String statusName) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("StatusDefinition", "STATUSNAME"), statusName, QueryConstants.EQUAL);
		return (Long) DataAccessUtil.getInstance().get("StatusDefinition", criteria).getFirstValue("StatusDefinition", "STATUSID");
	}

	public Hashtable getAllTechnician() throws Exception
	{
		// A null site means no site filter, so every technician is returned.
		return getAllTechnician(null);
	}

	public Hashtable getAllTechnician(Long siteId) throws Exception
	{
		// technician id -> name (SDUser.USERTYPE "Technician"); with a site, only those of that site (UserSite)
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("SDUser"));
		// The inner join keeps only SDUser rows with a matching AaaUser row, which supplies the
		// name.
		query.addJoin(new Join("SDUser", "AaaUser", new String[] {"USERID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		Criteria criteria = new Criteria(Column.getColumn("SDUser", "USERTYPE"), "Technician", QueryConstants.EQUAL);
		if(siteId != null)
		{
			// The UserSite join is added only when a site is given, so the unfiltered query has no
			// per-site duplicates.
			query.addJoin(new Join("SDUser", "UserSite", new String[] {"USERID"}, new String[] {"USERID"}, Join.INNER_JOIN));
			criteria = criteria.and(new Criteria(Column.getColumn("UserSite", "SITEID"), siteId, QueryConstants.EQUAL));
		}
		query.setCriteria(criteria);
		// Names are copied without the empty-string substitution of users(), so a null FIRST_NAME
		// makes the Hashtable throw NullPointerException.
		return new Hashtable(DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get(query), "AaaUser", "USER_ID", "FIRST_NAME"));
	}

	public String getScheme() throws Exception
	{
		return getSetting("ServerScheme");
	}

	public String getSDWebUrl() throws Exception
	{
		return getSetting("ServerURL");
	}

	public boolean isHtmlEnabledForNotification() throws Exception
	{
		// parseBoolean is true only for "true" in any case; a null or other setting reads as
		// false.
		return Boolean.parseBoolean(getSetting("HtmlNotification"));
	}

	public Hashtable getAllUser() throws Exception
	{
		// Every AaaUser row is read, with no filter.
		return (Hashtable) users(new SelectQueryImpl(Table.getTable("AaaUser")), new Hashtable());
	}

	// The ids of the groups (queues) the technician belongs to.
	public ArrayList getGroupsForTechnician(Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("QueueTechnician", "TECHNICIANID"), userId, QueryConstants.EQUAL);
		ArrayList groups = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("QueueTechnician", criteria).getRows("QueueTechnician"); it.hasNext();)
		{
			groups.add(it.next().get("QUEUEID"));
		}
		return groups;
	}

	public LinkedHashMap getUsersforRole(Long roleId, Object siteId) throws Exception
	{
		// the users holding the (AaaRole) role
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("AaaUser"));
		query.addJoin(new Join("AaaUser", "AaaAuthorizedRole", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), roleId, QueryConstants.EQUAL));
		return (LinkedHashMap) users(query, new LinkedHashMap());
	}

	public boolean isCMDBEnabled() throws Exception
	{
		return Boolean.parseBoolean(getSetting("CMDBEnabled"));
	}

	public Map getQueueTechnicians(String groupId) throws Exception
	{
		// technician id -> name of the group's (queue's) technicians
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("QueueTechnician"));
		query.addJoin(new Join("QueueTechnician", "AaaUser", new String[] {"TECHNICIANID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		// Long.valueOf throws NumberFormatException when groupId is not a number.
		query.setCriteria(new Criteria(Column.getColumn("QueueTechnician", "QUEUEID"), Long.valueOf(groupId), QueryConstants.EQUAL));
		// Returns the LinkedHashMap as is, keeping row order.
		return DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get(query), "AaaUser", "USER_ID", "FIRST_NAME");
	}

	// user id -> name (empty when unset) of the AaaUser rows of the query
	private Map users(SelectQueryImpl query, Map users) throws Exception
	{
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("AaaUser"); it.hasNext();)
		{
			Row row = it.next();
			// The empty-string default keeps Hashtable callers from a NullPointerException on a
			// null name.
			users.put(row.get("USER_ID"), row.get("FIRST_NAME") == null ? "" : row.get("FIRST_NAME"));
		}
		return users;
	}
}
