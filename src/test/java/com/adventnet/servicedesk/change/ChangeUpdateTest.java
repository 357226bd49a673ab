/*
 * Exercises the ChangeManagementUtil calls that alter a stored change: status moves, comments and
 * history, approval status, bulk assignment, deletion with its files and links, and non-login
 * keys. setUp clears the database and the utility's thread-local state, signs in user 1 and adds
 * change 1 at stage 4, status 9, with technician 2. Each test then checks the rows and files left
 * behind, mostly through plain SQL.
 */
package com.adventnet.servicedesk.change;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.TestDb.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.ServiceDeskException;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class ChangeUpdateTest
{
	ChangeManagementUtil cmu = ChangeManagementUtil.getInstance();

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
		// Clears the utility's thread-local state so nothing held from an earlier test carries
		// into this one.
		cmu.resetThreadLocal();
		signIn(1, "Ann");
		insert("ChangeDetails", "CHANGEID", 1L, "TITLE", "Upgrade", "WFSTAGEID", 4L, "WFSTATUSID", 9L, "TECHNICIANID", 2L);
	}

	static void setting(String name, String value) throws Exception
	{
		// Writes straight into GlobalConfig, so a test can switch settings such as SiteEnabled or
		// CMDBEnabled before calling the code under test.
		RelationalAPI.getInstance().prepare("UPDATE GlobalConfig SET PARAMVALUE = ? WHERE PARAMETER = ?", List.of(value, name), false).executeUpdate();
	}

	// a file att/1/<name>.txt under the server home
	static File file(String name) throws Exception
	{
		// The relative path att/1/<name>.txt matches the ATTACHMENTPATH values the delete tests
		// store, so those deletes can be seen on disk.
		File file = new File("target/server-home/att/1/" + name + ".txt");
		Files.createDirectories(file.getParentFile().toPath());
		Files.writeString(file.toPath(), "x");
		return file;
	}

	@Test
	void closeStoresStatusCommentHistoryAndNotice() throws Exception
	{
		// User 2 is listed for the ChangeClosed template, so closing change 1 should leave one
		// Notification row for that user.
		insert("NotificationTemplateUsers", "TEMPLATENAME", "ChangeClosed", "USERID", 2L);
		// Moves change 1 to stage 6, status 13 with comment "done"; the returned map names the new
		// stage and status.
		Map m = cmu.updateChangeStatusDetails("1", null, "6", "1", "13", null, "done");
		assertEquals("Close", m.get("currentStageName"));
		assertEquals("Completed", m.get("currentStatusName"));
		assertEquals(13L, value("SELECT WFSTATUSID FROM ChangeDetails"));
		cmu.resetThreadLocal(); // the next request reads the change anew
		Map d = cmu.getChangeDetails("1", new MockHttpServletRequest());
		assertEquals(Arrays.asList(6L, "Close"), Arrays.asList(d.get("STAGEID"), d.get("STAGE")));
		// COMMENTEDBY is 1 because user 1 is the one signed in.
		assertEquals("done", value("SELECT COMMENTS FROM ChangeStatusComments WHERE CHANGEID = 1 AND WFSTAGEID = 6 AND COMMENTEDBY = 1"));
		// History keeps the old status 9 against the new 13, both as strings.
		assertEquals("9", value("SELECT PREV_VALUE FROM ChangeHistoryDiff WHERE COLUMNNAME = 'WFSTATUSID' AND CURRENT_VALUE = '13'"));
		assertEquals(1L, value("SELECT COUNT(*) FROM Notification WHERE CHANGEID = 1 AND RECIPIENTID = 2"));
	}

	@Test
	void workflowChangeWithEmptyCloseMandatoryFieldIsRefused() throws Exception
	{
		insert("ChangeDetails", "CHANGEID", 2L, "WFID", 1L, "WFSTAGEID", 4L, "WFSTATUSID", 9L);
		insert("ChangeCloseMandFields", "COLUMNNAME", "PRIORITYID", "DISPLAYNAME", "Priority");
		// Change 2 is in workflow 1, PRIORITYID is a close mandatory field and change 2 leaves it
		// empty, so the move to stage 6, the Close stage, is refused.
		assertThrows(ServiceDeskException.class, () -> cmu.updateChangeStatusDetails("2", null, "6", "1", "13", "1", "x", 1L));
		// Neither status nor comment is written, so the check runs before any update.
		assertEquals(9L, value("SELECT WFSTATUSID FROM ChangeDetails WHERE CHANGEID = 2"));
		assertEquals(0L, value("SELECT COUNT(*) FROM ChangeStatusComments"));
		// a workflow change moving within a non-close stage is not checked
		cmu.updateChangeStatusDetails("2", null, "4", "1", "10", "1", null, 1L);
		assertEquals(10L, value("SELECT WFSTATUSID FROM ChangeDetails WHERE CHANGEID = 2"));
	}

	@Test
	void statusCommentsAndHistory() throws Exception
	{
		cmu.updateChangeStatusComments("1", "4", "9", "2", "started");
		// The fourth argument, 2, becomes COMMENTEDBY rather than the signed-in user.
		assertEquals(2L, value("SELECT COMMENTEDBY FROM ChangeStatusComments WHERE COMMENTS = 'started' AND WFSTATUSID = 9"));
		cmu.updateChangeStageStatusHistory("1", 1L, null, "1", null, "1", "CREATE");
		cmu.updateChangeStageStatusHistory(1L, 2L, 1L, 3L, 1L, 8L, "STATUS_CHANGE");
		// A null previous stage is stored as an empty string.
		assertEquals("", value("SELECT d.PREV_VALUE FROM ChangeHistoryDiff d JOIN ChangeHistory h ON h.HISTORYID = d.HISTORYID WHERE h.OPERATION = 'CREATE' AND d.COLUMNNAME = 'STAGEID'"));
		// The Long overload records user 2 as operation owner and 8 as the new status.
		assertEquals("8", value("SELECT d.CURRENT_VALUE FROM ChangeHistoryDiff d JOIN ChangeHistory h ON h.HISTORYID = d.HISTORYID WHERE h.OPERATIONOWNERID = 2 AND d.COLUMNNAME = 'WFSTATUSID'"));
	}

	@Test
	void approvalStatusByStageStatusAndPreApprovedType() throws Exception
	{
		insert("ChangeTypeDefinition", "CHANGETYPEID", 7L, "NAME", "Standard", "ISPREAPPROVED", true);
		// Each row is stage id, status id, change type id (0 meaning none) and the APPR_STATUSID
		// expected after the call; every row starts at 3, and the third row uses the pre-approved
		// type 7.
		long[][] cases = {{3, 7, 0, 2}, {3, 8, 0, 3}, {4, 9, 7, 2}, {1, 1, 0, 1}};
		for(long[] c : cases)
		{
			Row row = new Row("ChangeDetails");
			row.set("WFSTAGEID", c[0]);
			row.set("WFSTATUSID", c[1]);
			row.set("CHANGETYPEID", c[2] == 0 ? null : c[2]);
			row.set("APPR_STATUSID", 3L);
			cmu.updateApprovalDetails(new DataObject(), row, false);
			// The case array is the failure message, so a failing row names itself.
			assertEquals(c[3], row.get("APPR_STATUSID"), Arrays.toString(c));
		}
	}

	@Test
	void bulkAssignReportsEditAndSiteRestrictions() throws Exception
	{
		setting("SiteEnabled", "true");
		insert("UserSite", "USERID", 7L, "SITEID", 2L);
		insert("ChangeDetails", "CHANGEID", 2L, "CHANGEMANAGERID", 5L);
		insert("ChangeDetails", "CHANGEID", 3L, "CHANGEMANAGERID", 5L, "SITEID", 1L);
		// Change 1 is reported as edit-restricted and change 3, in site 1 which user 7 lacks, as
		// site-restricted; only change 2 takes technician 7.
		Map m = cmu.changeBulkAssign(new String[] {"1", "2", "3"}, 5L, 7L);
		assertEquals(Set.of(1L), m.get("editrestrictlist"));
		assertEquals(Set.of(3L), m.get("siterestrictlist"));
		assertEquals(7L, value("SELECT TECHNICIANID FROM ChangeDetails WHERE CHANGEID = 2"));
		assertNull(value("SELECT TECHNICIANID FROM ChangeDetails WHERE CHANGEID = 3"));
	}

	@Test
	void deleteWithAndWithoutCancellingProjects() throws Exception
	{
		setting("CMDBEnabled", "true");
		// One file is attached to change 1 directly, the other through descriptive field 5.
		File file = file("a"), plan = file("p");
		insert("ChangeAttachment", "CHANGEID", 1L, "ATTACHMENTPATH", "att/1/a.txt");
		insert("ChangeDescriptiveField", "FIELDID", 5L, "CHANGEID", 1L);
		insert("ChangeAttachment", "FIELDID", 5L, "ATTACHMENTPATH", "att/1/p.txt");
		insert("WorkOrder", "WORKORDERID", 10L, "HASCHANGE", true, "HASCAUSEDBYCHANGE", true);
		insert("IncidentToChangeMapping", "CHANGEID", 1L, "WORKORDERID", 10L);
		insert("IncidentCausedByChange", "CHANGEID", 1L, "WORKORDERID", 10L);
		insert("ChangeToAsset", "CHANGEID", 1L, "ASSETID", 3L);
		insert("ChangeDetails", "CHANGEID", 2L);
		for(long p = 1; p <= 2; p++)
		{
			insert("ProjectDetails", "PROJECTID", p, "STATUSNAME", "Open");
			insert("ChangeToProjects", "CHANGEID", p, "PROJECTID", p);
		}
		// The "true" argument also cancels project 1; the one-argument call below leaves project 2
		// Open.
		assertTrue(cmu.deleteChange(1L, "true"));
		assertFalse(file.exists() || plan.exists());
		// Sums what is left of change 1: its row, asset link, both attachments, the descriptive
		// field, and work orders still flagged HASCHANGE or HASCAUSEDBYCHANGE, which work order 10
		// had both set.
		assertEquals(0L, value("SELECT (SELECT COUNT(*) FROM ChangeDetails WHERE CHANGEID = 1) + (SELECT COUNT(*) FROM ChangeToAsset) + (SELECT COUNT(*) FROM ChangeAttachment) + (SELECT COUNT(*) FROM ChangeDescriptiveField)"
			+ " + (SELECT COUNT(*) FROM WorkOrder WHERE HASCHANGE OR HASCAUSEDBYCHANGE)"));
		assertEquals("Canceled", value("SELECT STATUSNAME FROM ProjectDetails WHERE PROJECTID = 1"));
		assertEquals("Change with ID: 1 is deleted", value("SELECT MESSAGE FROM SystemLog WHERE USERID = 1"));
		assertTrue(cmu.deleteChange(2L));
		assertEquals("Open", value("SELECT STATUSNAME FROM ProjectDetails WHERE PROJECTID = 2"));
		// Deleting change 2 a second time returns false since the row is gone.
		assertFalse(cmu.deleteChange(2L));
	}

	@Test
	void deleteOneAttachment() throws Exception
	{
		File file = file("b");
		insert("ChangeAttachment", "ATTACHMENTID", 4L, "CHANGEID", 1L, "ATTACHMENTPATH", "att/1/b.txt");
		cmu.deleteChangeAttachment(4L);
		assertFalse(file.exists());
		assertEquals(0L, value("SELECT COUNT(*) FROM ChangeAttachment"));
	}

	@Test
	void nonLoginKeysKeptForPlayers() throws Exception
	{
		// Change 1 is linked by role 4 to group 9, whose technician is user 3; user 2 is the
		// change's technician.
		insert("ChangeRoleUserMapping", "CHANGEID", 1L, "ROLEID", 4L, "GROUPID", 9L);
		insert("QueueTechnician", "QUEUEID", 9L, "TECHNICIANID", 3L);
		insert("AaaUser", "USER_ID", 3L, "FIRST_NAME", "Cy");
		for(long u : new long[] {2, 3, 4})
		{
			cmu.updateNonLoginKeyDetails(1L, u, "old" + u);
		}
		// A second key for user 3 replaces the first, as the final count of two shows.
		cmu.updateNonLoginKeyDetails(1L, 3L, "k3");
		// Keys for users 2 and 3, both tied to change 1, stay; only user 4's is removed.
		cmu.deleteNonLoginKeys(1L, new ArrayList(List.of(2L, 3L, 4L)));
		assertEquals("old2", value("SELECT AUTHKEY FROM ChangeNonLoginKey WHERE USERID = 2"));
		assertEquals("k3", value("SELECT AUTHKEY FROM ChangeNonLoginKey WHERE USERID = 3"));
		assertEquals(2L, value("SELECT COUNT(*) FROM ChangeNonLoginKey"));
	}
}
