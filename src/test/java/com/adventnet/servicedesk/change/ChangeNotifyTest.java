/*
 * Checks how ChangeManagementUtil fills notification text and picks the receivers of change
 * notifications. setUp resets the database and per-thread caches and seeds users 1 to 4 (Ann, Bob,
 * Cy, Dee) with addresses of the form name@x, change 10 with Ann as initiator, Bob as technician
 * and Cy as manager, and a bare change 11. Tests either render a template string through
 * getReplacedString or trigger a notification and count rows in the Notification table.
 */
package com.adventnet.servicedesk.change;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.TestDb.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.manageengine.servicedesk.change.CMSubmission;
import java.util.*;
import org.junit.jupiter.api.*;

class ChangeNotifyTest
{
	/**
	 * The detail link expected for change 10 on portal 1.
	 */
	static final String LINK = "http://localhost:8080/ui/changes?mode=detail&entity_id=10&PORTALID=1";
	ChangeManagementUtil cm = ChangeManagementUtil.getInstance();

	static void sql(String s) throws Exception
	{
		// Runs raw SQL without parameters, for fixed update statements.
		RelationalAPI.getInstance().getConnection().createStatement().execute(s);
	}

	static Object count(String where) throws Exception
	{
		// The where text is pasted in as is; callers pass "1 = 1" to count every notification.
		return value("SELECT COUNT(*) FROM Notification WHERE " + where);
	}

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		cm.resetThreadLocal();
		String[] names = {"Ann", "Bob", "Cy", "Dee"};
		for(int i = 0; i < 4; i++)
		{
			insert("AaaUser", "USER_ID", i + 1L, "FIRST_NAME", names[i]);
			insert("SDUser", "USERID", i + 1L, "EMAILID", names[i].toLowerCase() + "@x");
		}
		insert("ChangeDetails", "CHANGEID", 10L, "TITLE", "Upgrade", "INITIATORID", 1L, "TECHNICIANID", 2L, "CHANGEMANAGERID", 3L);
		insert("ChangeDetails", "CHANGEID", 11L, "TITLE", "Patch", "INITIATORID", 1L);
	}

	DataObject change(long id) throws Exception
	{
		// Loads the ChangeDetails data object of a change, the form the notification methods take.
		return CMSubmission.getInstance().fetchChangeDetailsTable(id);
	}

	@Test
	void replacedStringFillsEveryVariableInHtml() throws Exception
	{
		// Dee holds role 4, which fills $Role_CAB.
		insert("ChangeRoleUserMapping", "CHANGEID", 10L, "ROLEID", 4L, "USERID", 4L);
		insert("ChangeDownTime", "CHANGEID", 10L, "DESCRIPTION", "DB <down>", "SCHEDULEDSTARTTIME", 0L, "SCHEDULEDENDTIME", 1L);
		insert("ServiceDefinition", "SERVICEID", 1L, "NAME", "Mail");
		insert("ChangeToService", "CHANGEID", 10L, "SERVICEID", 1L);
		insert("IncidentToChangeMapping", "CHANGEID", 10L, "WORKORDERID", 7L);
		insert("IncidentCausedByChange", "CHANGEID", 10L, "WORKORDERID", 8L);
		insert("ChangeToAsset", "CHANGEID", 10L, "ASSETID", 50L);
		insert("CI", "CINAME", "Srv<1>", "RESOURCEID", 50L);
		// The comment fills $StatusComments and user 2 fills $StatusSetBy.
		String text = cm.getReplacedString("$TITLE|$Role_CAB|$ChangeOwner/$ChangeManager/$ChangeRequester|$StatusComments|$StatusSetBy|$Services|$Assets|$associated_requests|$Downtime",
			change(10), new ArrayList(List.of("ChangeDetails.TITLE")), "cost $5 <ok>", 2L, true);
		String req = "<a href='http://localhost:8080/ui/requests?mode=detail&entity_id=";
		// In HTML, values are escaped (<ok> becomes &lt;ok&gt;) while $5 in the comment stays as
		// is; request 7 causing the change and request 8 caused by it become links under their
		// headings, and downtime becomes a table.
		assertTrue(text.startsWith("Upgrade|Dee|Bob/Cy/Ann|cost $5 &lt;ok&gt;|Bob|Mail|Srv&lt;1&gt;|<br><b>Requests that cause this change</b> : " + req + "7&PORTALID=1'>7</a>"
			+ "<br><b>Requests caused by this change</b> : " + req + "8&PORTALID=1'>8</a>|<table cellspacing=\"10\"><tr><td>Description</td>"), text);
		// The downtime description is escaped inside its cell.
		assertTrue(text.contains("<tr><td>DB &lt;down&gt;</td><td>"), text);
	}

	@Test
	void replacedStringInPlainTextWithNothingLinked() throws Exception
	{
		// Turns off HTML notifications and the Assets setting for the plain text run.
		sql("UPDATE GlobalConfig SET PARAMVALUE = 'false' WHERE PARAMETER IN ('HtmlNotification', 'Assets')");
		insert("ChangeToAsset", "CHANGEID", 11L, "ASSETID", 50L);
		insert("ChangeRoleUserMapping", "CHANGEID", 11L, "ROLEID", 4L, "GROUPID", 1L);
		// Empty values print as dashes or nothing, the request headings stay without links and are
		// split by a newline, and downtime prints nothing.
		assertEquals("Patch - - - -|Requests that cause this change\nRequests caused by this change|",
			cm.getReplacedString("$TITLE $Role_CAB $ChangeOwner $StatusComments $StatusSetBy$Services$Assets|$associated_requests|$Downtime",
				change(11), new ArrayList(List.of("ChangeDetails.TITLE")), null, false));
	}

	@Test
	void changeLink() throws Exception
	{
		// $ChangeLink becomes the full detail link for change 10; the returned map holds the text
		// under content.
		assertEquals("Go " + LINK + " now", cm.replaceLink("S", "Go $ChangeLink now", 1L, 10L).get("content"));
		// Text with $NonLoginLink passes; plain text fails even when the first argument holds
		// $ApprovalLink.
		assertTrue(cm.verifyNonLoginLink("s", "a $NonLoginLink"));
		assertFalse(cm.verifyNonLoginLink("$ApprovalLink", "plain"));
	}

	@Test
	void createdChangeNotifiesConfiguredUsersAndRoles() throws Exception
	{
		insert("NotificationTemplateUsers", "TEMPLATENAME", "ChangeCreated", "USERID", 3L);
		insert("NotificationTemplateUsers", "TEMPLATENAME", "ChangeCreated_SMS", "USERID", 4L);
		// The SMS template is disabled, so its subscriber Dee gets nothing.
		sql("UPDATE NotificationTemplate SET ISENABLED = FALSE WHERE TEMPLATENAME = 'ChangeCreated_SMS'");
		// A manager id of "0" produces no notice to Cy.
		cm.handleChangeNotification(new HashMap(Map.of("TECHNICIANID", "2", "CHANGEMANAGERID", "0", "INITIATORID", "1")), change(10));
		// Three notices: Cy as ChangeCreated subscriber, Bob as owner and Ann as requester.
		assertEquals(3L, count("CHANGEID = 10"));
		// Subject and body carry id, title, requester, owner and the change link, sent to Cy's
		// address.
		assertEquals("Change Upgrade was raised by Ann. Owner: Bob. " + LINK, value("SELECT DESCRIPTION FROM Notification WHERE RECIPIENTID = 3 AND TOADDRESS = 'cy@x' AND SUBJECT = 'Change 10 created: Upgrade'"));
		assertEquals(1L, count("RECIPIENTID = 2 AND SUBJECT = 'You own change 10'"));
		assertEquals(1L, count("RECIPIENTID = 1 AND SUBJECT = 'Your change 10'"));
	}

	@Test
	void createdChangeSkipsDisabledTemplatesAndUnsetRoles() throws Exception
	{
		insert("NotificationTemplateUsers", "TEMPLATENAME", "ChangeCreated", "USERID", 3L);
		sql("UPDATE NotificationTemplate SET ISENABLED = FALSE WHERE TEMPLATENAME IN ('ChangeCreated', 'Notify_ChangeRequester')");
		// With the creation and requester templates off, not a single notification is written for
		// change 11.
		cm.handleChangeNotification(new HashMap(Map.of("TECHNICIANID", "2", "INITIATORID", "1")), change(11));
		assertEquals(0L, count("1 = 1"));
	}

	@Test
	void toAddressOfStatusRoles() throws Exception
	{
		insert("ChangeRoles", "NAME", "Reviewer", "INTERNALNAME", "Reviewer");
		for(long role : new long[] {2L, 4L, 100L})
		{
			// Workflow 1 status 13 is set to notify roles 2, 4 and 100.
			insert("changewf_rolesconfigurations", "WFID", 1L, "STATUSID", 13L, "ROLEID", role);
		}
		insert("ChangeRoleUserMapping", "CHANGEID", 10L, "ROLEID", 100L, "USERID", 3L);
		insert("Change_ApprovalLevel", "LEVELID", 1L, "EntityID", 10L);
		insert("ApprovalDetails", "LEVELID", 1L, "APPROVERID", 4L);
		// Each role maps user id to address: role 2 gives technician Bob, role 4 approver Dee,
		// role 100 Cy from the role mapping.
		assertEquals("{2={2=bob@x}, 4={4=dee@x}, 100={3=cy@x}}", cm.getToAddress("1", "10", "6", "13").toString());
		// Status 14 has no configured roles, so the map is empty.
		assertTrue(cm.getToAddress("1", "10", "6", "14").isEmpty());
	}

	@Test
	void closedChangeNotifiesUsersAndProjectOwner() throws Exception
	{
		insert("NotificationTemplateUsers", "TEMPLATENAME", "ChangeClosed", "USERID", 3L);
		insert("ProjectDetails", "PROJECTID", 5L, "TITLE", "P", "OWNERID", 4L);
		insert("ChangeToProjects", "CHANGEID", 10L, "PROJECTID", 5L);
		// The call with 4 and 9 sends nothing; the one with 6 and 14 below sends the closed
		// notices.
		cm.notifyAndProcessWorkflow(10L, 4L, 9L, 1L, 2L, "x");
		assertEquals(0L, count("1 = 1"));
		cm.notifyAndProcessWorkflow(10L, 6L, 14L, 1L, 2L, "x");
		// Cy is subscribed to ChangeClosed.
		assertEquals(1L, count("RECIPIENTID = 3 AND SUBJECT = 'Change 10 closed'"));
		// Dee owns project 5, to which change 10 is linked, and is notified at her address.
		assertEquals(1L, count("RECIPIENTID = 4 AND TOADDRESS = 'dee@x'"));
		sql("UPDATE NotificationTemplate SET ISENABLED = FALSE WHERE TEMPLATENAME = 'ChangeClosed'");
		// With ChangeClosed disabled, the status update still writes one more notification and
		// returns null.
		assertNull(cm.updateChangeStatusNotification("1", "10", "6", "13", "ok", 2L));
		assertEquals(3L, count("1 = 1"));
	}
}
