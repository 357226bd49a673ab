/*
 * Checks the read-side helpers of ChangeManagementUtil that turn change rows into history entries,
 * status comment lists, CAB member maps, counts and chart models. setUp resets the database, signs
 * in Ann as user 1 and seeds four changes from one table of technician, initiator, stage, created
 * time, approval status, type and site, plus a role mapping for change 2 and an approval level for
 * change 1. Each test reads through the utility and compares against values traced from that seed.
 */
package com.adventnet.servicedesk.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.TestDb.insert;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.manageengine.servicedesk.change.db.CMQueryUtil;
import java.util.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestDb;

class ChangeListsTest
{
	ChangeManagementUtil cm = ChangeManagementUtil.getInstance();

	@BeforeEach
	void setUp() throws Exception
	{
		TestDb.reset();
		TestDb.signIn(1, "Ann");
		insert("AaaUser", "USER_ID", 2L, "FIRST_NAME", "Bob");
		insert("AaaUser", "USER_ID", 3L, "FIRST_NAME", "Cy");
		insert("ChangeTypeDefinition", "CHANGETYPEID", 1L, "NAME", "Minor");
		insert("ChangeTypeDefinition", "CHANGETYPEID", 2L, "NAME", "Major");
		// id, technician, initiator, stage, created, approval status, type, site
		long[][] changes = {{1, 1, 1, 2, 100, 2, 1, 1}, {2, 1, 1, 6, 500, 1, 1, 2}, {3, 2, 3, 2, 5000, 1, 2, 1}, {4, 2, 2, 1, 9000, 3, 2, 2}};
		// Created times 100, 500, 5000 and 9000 let tests cut the set with a time bound;
		// technician 1 owns changes 1 and 2, technician 2 changes 3 and 4.
		for(long[] c : changes)
		{
			insert("ChangeDetails", "CHANGEID", c[0], "TITLE", "C" + c[0], "TECHNICIANID", c[1], "INITIATORID", c[2], "WFSTAGEID", c[3],
				"CREATEDTIME", c[4], "APPR_STATUSID", c[5], "CHANGETYPEID", c[6], "SITEID", c[7]);
		}
		// User 3 is tied to change 2 only through role 3.
		insert("ChangeRoleUserMapping", "CHANGEID", 2L, "ROLEID", 3L, "USERID", 3L);
		// Change 1's approval level lists Cy with status 2 and Bob with status 1.
		insert("Change_ApprovalLevel", "LEVELID", 1L, "EntityID", 1L);
		insert("ApprovalDetails", "LEVELID", 1L, "APPROVERID", 3L, "STATUSID", 2L);
		insert("ApprovalDetails", "LEVELID", 1L, "APPROVERID", 2L, "STATUSID", 1L);
	}

	@Test
	void historyTurnsIdsIntoNames() throws Exception
	{
		insert("CategoryDefinition", "CATEGORYID", 1L, "CATEGORYNAME", "Net");
		insert("ImpactDefinition", "IMPACTID", 1L, "NAME", "High");
		insert("SubCategoryDefinition", "SUBCATEGORYID", 1L, "NAME", "Wifi");
		insert("ItemDefinition", "ITEMID", 1L, "NAME", "AP");
		insert("PriorityDefinition", "PRIORITYID", 1L, "PRIORITYNAME", "Low");
		insert("ChangeHistory", "HISTORYID", 7L, "CHANGEID", 1L, "OPERATION", "UPDATE", "OPERATIONOWNERID", 2L, "OPERATIONTIME", 10L);
		String[][] diffs = {{"CATEGORYID", "1", "9"}, {"IMPACTID", "9", "1"}, {"SUBCATEGORYID", "1", "9"}, {"ITEMID", "1", "9"},
			{"STAGEID", "", "2"}, {"PRIORITYID", "1", "9"}, {"Technician", "None", "3"}, {"CREATEDTIME", "0", "100"}, {"TITLE", "", "New"}};
		for(String[] d : diffs)
		{
			insert("ChangeHistoryDiff", "HISTORYID", 7L, "COLUMNNAME", d[0], "PREV_VALUE", d[1], "CURRENT_VALUE", d[2]);
		}
		// Each history entry is a two-item list: a map of who, what and when, then the list of
		// changed fields.
		List entry = (List) cm.getChangeHistory("1", 1L).get(0);
		Map details = (Map) entry.get(0);
		assertEquals(List.of("Bob", "UPDATE", 10L), List.of(details.get("USER_NAME"), details.get("OPERATION"), details.get("DATE")));
		// Compared as a set, so the order of field rows does not matter.
		Set shown = new HashSet((List) entry.get(1));
		// Time values are expected in the format SDUtil gives for user 1.
		String t0 = SDUtil.getTimeAsString(1L, 0L, "N/A"), t1 = SDUtil.getTimeAsString(1L, 100L, "N/A");
		// Known ids show names, unknown id 9 and empty values show None, STAGEID is shown as
		// STATUS, and a technician of None reads UnAssigned.
		assertEquals(Set.of(List.of("CATEGORY", "Net", "None"), List.of("IMPACT", "None", "High"), List.of("SUB CATEGORY", "Wifi", "None"),
			List.of("ITEM", "AP", "None"), List.of("STATUS", "None", "Planning"), List.of("PRIORITY", "Low", "None"),
			List.of("Technician", "UnAssigned", "Cy"), List.of("CREATEDTIME", t0, t1), List.of("TITLE", "None", "New")), shown);
		// A change without history gives an empty list.
		assertEquals(List.of(), cm.getChangeHistory("2", 1L));
	}

	@Test
	void statusCommentsAllOrOfOneStage() throws Exception
	{
		insert("ChangeStatusComments", "CHANGEID", 1L, "WFSTAGEID", 1L, "WFSTATUSID", 2L, "COMMENTS", "late", "COMMENTEDBY", 3L, "COMMENTEDON", 300L);
		insert("ChangeStatusComments", "CHANGEID", 1L, "WFSTAGEID", 2L, "WFSTATUSID", 4L, "COMMENTEDBY", 2L, "COMMENTEDON", 200L);
		insert("ChangeStatusComments", "CHANGEID", 1L, "WFSTAGEID", 1L, "WFSTATUSID", 1L, "COMMENTS", "go", "COMMENTEDBY", 2L, "COMMENTEDON", 100L);
		// A null stage returns the comments of every stage.
		Map all = cm.getStatusCommentsForStage("1", null, 1L);
		List<String> seen = new ArrayList<String>();
		for(Object c : all.values())
		{
			Map m = (Map) c;
			seen.add(m.get("statusname") + "/" + m.get("commentedby") + "/" + m.get("comments") + "/" + m.get("stageid"));
		}
		// Ordered by comment time 100, 200, 300; status ids 1, 4 and 2 show as Requested, In
		// Progress and Approved, and a missing comment comes back null.
		assertEquals(List.of("Requested/Bob/go/1", "In Progress/Bob/null/2", "Approved/Cy/late/1"), seen);
		// Keys are positions from 0, and times are formatted for user 1.
		assertEquals(SDUtil.getTimeAsString(1L, 100L, "N/A"), ((Map) all.get(0)).get("commentedon"));
		Map stage1 = cm.getStatusCommentsForStage("1", "1", 1L);
		// Stage 1 keeps only its two comments, still in time order.
		assertEquals(List.of("go", "late"), List.of(((Map) stage1.get(0)).get("comments"), ((Map) stage1.get(1)).get("comments")));
	}

	@Test
	void cabMembersAndEmptyCab() throws Exception
	{
		CMQueryUtil q = CMQueryUtil.getInstance();
		// Role 4 of change 1 maps to id/name pairs, Cy before Bob.
		assertEquals(Map.of(4L, List.of(List.of(3L, "Cy"), List.of(2L, "Bob"))), cm.getChangeCABUsers(q.getChangeCABUsersDO(1L, false)));
		// With no members the role maps to null, not an empty list; singletonMap is used because
		// Map.of rejects null values.
		assertEquals(Collections.singletonMap(4L, null), cm.getChangeCABUsers(q.getChangeCABUsersDO(2L, false)));
	}

	@Test
	void counts() throws Exception
	{
		// Technician 1 has changes 1 and 2, but change 2 is at stage 6, shown as Close in the
		// charts, leaving one open.
		assertEquals(1L, cm.getMyOpenChangesCount(1L));
		// Of technician 1's changes only change 1, created at 100, falls between 50 and 400, and
		// it is at Planning.
		assertEquals(Map.of("Planning", 1L), cm.getChangeCountForTech(1L, 50, 400));
	}

	@Test
	void dashboardCharts() throws Exception
	{
		// Created before 1000: change 1 at Planning and change 2 at Close.
		Criteria early = new Criteria(Column.getColumn("ChangeDetails", "CREATEDTIME"), 1000L, QueryConstants.LESS_THAN);
		assertEquals(Map.of("Planning", 1, "Close", 1), rows(cm.getCVModelForChart("all", "stage", early, null, null)));
		// The open view drops the closed change.
		assertEquals(Map.of("Planning", 1), rows(cm.getCVModelForChart("open", "stage", early, null, null)));
		assertEquals(Map.of("Planning", 1), rows(cm.getCVModelForChart("all", "stage", null, "1", "mychanges")));
		// Across all sites there are two changes of each type.
		assertEquals(Map.of("Minor", 2, "Major", 2), rows(cm.getCVModelForChangeTypeChart(null, null)));
		assertEquals(Map.of("Minor", 1, "Major", 1), rows(cm.getCVModelForChangeTypeChart(null, "1")));
		// Only change 1 carries approval status 2.
		assertEquals(Set.of(1L), cm.getApprovedChangesForGV(null, null).keySet());
		HashMap unapproved = cm.getUnapprovedChangesforGV(null, 1L);
		// The map is keyed by change id with a row map per change; for user 1 change 3 is its only
		// entry.
		assertEquals("C3", ((Map) unapproved.get(3L)).get("TITLE"));
		assertEquals(1, unapproved.size());
	}

	@Test
	void changesOfUserAndApprovalCounts() throws Exception
	{
		// User 3 approves 1, has a role on 2 and initiated 3; user 2 approves 1, is technician of
		// 3 and 4 and initiated 4.
		assertEquals(Set.of(1L, 2L, 3L), cm.getChangeIdsSetAssociatedWithUser(3L));
		assertEquals(Set.of(1L, 3L, 4L), cm.getChangeIdsSetAssociatedWithUser(2L));
		for(Object[] c : new Object[][] {{"approved", 1L}, {"unapproved", 2L}})
		{
			// Of user 3's changes, change 1 has approval status 2 and changes 2 and 3 status 1,
			// giving 1 approved and 2 unapproved.
			assertEquals(c[1], RelationalAPI.getInstance().executeQuery(cm.getApprovedUnApprovedCntSQL(3L, (String) c[0]), new ArrayList<Column>()).get(0)[0]);
		}
	}

	private static Map rows(CVTableModelImpl model)
	{
		// Column 0 is the label and column 1 the count; a repeated label keeps the last count.
		Map map = new HashMap();
		for(int i = 0; i < model.getRowCount(); i++)
		{
			map.put(model.getValueAt(i, 0), model.getValueAt(i, 1));
		}
		return map;
	}
}
