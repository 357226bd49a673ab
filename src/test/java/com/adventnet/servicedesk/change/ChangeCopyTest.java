/*
 * Drives ChangeManagementUtil.copyChange and getModifiedDesc against a test database and a
 * temporary server home. seed resets the tables and per-thread caches, points ServerHome at the
 * temp folder, signs in four users and builds change 50 with lookups, custom fields, descriptive
 * fields, attachments, roles and the files behind them. Each test copies the change as user 1 and
 * reads the copy back with plain SQL. The file helper writes each file with its own relative path
 * as content, so every file exists where the change rows point.
 */
package com.adventnet.servicedesk.change;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.TestDb.*;

import com.adventnet.db.api.RelationalAPI;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangeCopyTest
{
	@TempDir
	Path home;
	ChangeManagementUtil cm = ChangeManagementUtil.getInstance();

	static void sql(String sql, Object... params) throws Exception
	{
		// Runs one parameterized update; params fill the ? marks in order.
		RelationalAPI.getInstance().prepare(sql, Arrays.asList(params), false).executeUpdate();
	}

	void file(String path) throws Exception
	{
		// Paths resolve against the temp home, the same folder seed writes into ServerHome.
		File f = home.resolve(path).toFile();
		// Missing parent folders are made first, since paths such as inlineimages/Change/50/a.png
		// are nested.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), path);
	}

	// the columns of a change, comma separated (empty for null)
	static Object row(Object id, String columns) throws Exception
	{
		// Example: "TITLE RISKID" becomes SELECT CONCAT('', TITLE, ',', RISKID) FROM ChangeDetails
		// WHERE CHANGEID = ?.
		return value("SELECT CONCAT('', " + String.join(", ',', ", columns.split(" ")) + ") FROM ChangeDetails WHERE CHANGEID = ?", id);
	}

	@BeforeEach
	void seed() throws Exception
	{
		// Both the tables and the per-thread change caches are cleared; otherwise a change cached
		// in an earlier test could be read in place of the fresh rows.
		reset();
		cm.resetThreadLocal();
		// Points ServerHome at the temp folder so the files written below are where copyChange
		// looks for them.
		sql("UPDATE GlobalConfig SET PARAMVALUE = ? WHERE PARAMETER = 'ServerHome'", home.toString());
		signIn(2, "Tom");
		// User 2 gets a Technician SDUser row; copiesOnlyLiveValues relies on it when a technician
		// is kept without a group.
		insert("SDUser", "USERID", 2, "USERTYPE", "Technician");
		signIn(3, "Rita");
		// Max holds the SDChangeManager role and is the seeded change manager, user 4.
		signIn(4, "Max", "SDChangeManager");
		signIn(1, "Ann");
		// Table and name-column pairs; the loop gives each lookup one row named x, which change 50
		// refers to as id 1.
		String[] defs = {"ChangeTypeDefinition", "NAME", "PriorityDefinition", "PRIORITYNAME", "UrgencyDefinition", "NAME", "ImpactDefinition", "NAME",
			"ReasonForChangeDefinition", "NAME", "RiskDefinition", "NAME", "ChangeWorkflow", "NAME", "ServiceDefinition", "NAME",
			"CategoryDefinition", "CATEGORYNAME", "ChangeTemplate", "TEMPLATENAME", "QueueDefinition", "QUEUENAME"};
		for(int i = 0; i < defs.length; i += 2)
		{
			insert(defs[i], defs[i + 1], "x");
		}
		// Sub-category and item hang under category 1 and sub-category 1; copiesOnlyLiveValues
		// moves the sub-category away to make both stale.
		insert("SubCategoryDefinition", "CATEGORYID", 1, "NAME", "s");
		insert("ItemDefinition", "SUBCATEGORYID", 1, "NAME", "i");
		insert("QueueTechnician", "QUEUEID", 1, "TECHNICIANID", 2);
		// Template 1 marks Subcategory as mandatory, which is what sets MANDATORYSKIPPED when the
		// copy cannot keep it.
		insert("ChangeTemplateMandatory", "TEMPLATEID", 1, "FIELDNAME", "Subcategory");
		// A pick-list UDF with values prod and test; the template lists UDF_CHAR1, while UDF_DATE1
		// is not listed and is expected to come back empty.
		insert("ChangeUDFDefinition", "COLUMNNAME", "UDF_CHAR1", "FIELDTYPE", "Pick List", "PICKLIST", "prod,test");
		insert("ChangeTemplateUDF", "TEMPLATEID", 1, "COLUMNNAME", "UDF_CHAR1");
		// The source sits at WFSTAGEID 4; the copy is expected back at stage 1.
		insert("ChangeDetails", "CHANGEID", 50, "TITLE", "Upgrade", "TEMPLATEID", 1, "WFID", 1, "CHANGETYPEID", 1, "PRIORITYID", 1, "URGENCYID", 1,
			"IMPACTID", 1, "REASONFORCHANGEID", 1, "RISKID", 1, "CATEGORYID", 1, "SUBCATEGORYID", 1, "ITEMID", 1, "GROUPID", 1, "TECHNICIANID", 2,
			"CHANGEMANAGERID", 4, "INITIATORID", 3, "WFSTAGEID", 4);
		insert("ChangeUDFValues", "CHANGEID", 50, "UDF_CHAR1", "prod", "UDF_DATE1", 5);
		insert("ChangeToDescription", "CHANGEID", 50, "FULL_DESCRIPTION", "<img src=\"/inlineimages/Change/50/a.png\" />");
		file("inlineimages/Change/50/a.png");
		// Service 9 has no definition row, so only service 1 should be copied.
		insert("ChangeToService", "CHANGEID", 50, "SERVICEID", 1);
		insert("ChangeToService", "CHANGEID", 50, "SERVICEID", 9);
		insert("ChangeToAsset", "CHANGEID", 50, "ASSETID", 7);
		// Field 60 (roll_out_plan) holds an inline image under its own field folder; field 61
		// (review_details) holds plain text.
		insert("ChangeDescriptiveField", "FIELDID", 60, "CHANGEID", 50, "NAME", "roll_out_plan", "DESCRIPTION",
			"<img src=\"/inlineimages/Change/50/change_descriptive_field/60/r.png\" />");
		file("inlineimages/Change/50/change_descriptive_field/60/r.png");
		insert("ChangeDescriptiveField", "FIELDID", 61, "CHANGEID", 50, "NAME", "review_details", "DESCRIPTION", "done");
		// One attachment on the change itself and one on each descriptive field, each with a real
		// file so copying it can succeed.
		for(Object[] a : new Object[][] {{"CHANGEID", 50, "f"}, {"FIELDID", 60, "p"}, {"FIELDID", 61, "q"}})
		{
			insert("ChangeAttachment", a[0], a[1], "ATTACHMENTNAME", a[2], "ATTACHMENTPATH", "att/" + a[2]);
			file("att/" + a[2]);
		}
		insert("ChangeDownTime", "CHANGEID", 50, "DESCRIPTION", "db", "SCHEDULEDSTARTTIME", 100, "SCHEDULEDENDTIME", 200);
		// CAB: group 1; requester role: user 3 and a gone user
		insert("ChangeRoleUserMapping", "CHANGEID", 50, "ROLEID", 4, "GROUPID", 1);
		insert("ChangeRoleUserMapping", "CHANGEID", 50, "ROLEID", 1, "USERID", 3);
		insert("ChangeRoleUserMapping", "CHANGEID", 50, "ROLEID", 1, "USERID", 99);
		// An Add auto action for changes that sets SLAID to 3, which the copy is expected to
		// carry.
		insert("AutoAction", "MODULE", "change", "OPERATION", "Add", "TABLENAME", "ChangeDetails", "COLUMNNAME", "SLAID", "COLUMNVALUE", "3");
		// User 1 subscribes to ChangeCreated, giving the one creation notice counted in
		// copiesAChange.
		insert("NotificationTemplateUsers", "TEMPLATENAME", "ChangeCreated", "USERID", 1);
	}

	@Test
	void copiesAChange() throws Exception
	{
		// The result map holds the new change id and whether a mandatory field had to be left
		// empty.
		HashMap result = cm.copyChange(50L, 1L);
		Object id = result.get("CHANGEID");
		assertEquals(false, result.get("MANDATORYSKIPPED"));
		// Trace: title and lookup ids 1, technician 2, manager 4, initiator 3, template and
		// workflow 1 come across; stage 4 becomes 1 with status 1, OLDCHANGEID records source 50,
		// and SLAID 3 comes from the auto action.
		assertEquals("Upgrade,1,1,1,1,1,1,1,1,1,1,1,2,4,3,1,1,50,3", row(id, "TITLE WFSTAGEID WFSTATUSID CHANGETYPEID REASONFORCHANGEID RISKID PRIORITYID "
			+ "IMPACTID URGENCYID CATEGORYID ITEMID GROUPID TECHNICIANID CHANGEMANAGERID INITIATORID TEMPLATEID WFID OLDCHANGEID SLAID"));
		// The image path moves from folder 50 to the new id, and the next line checks the file was
		// really copied there.
		assertEquals("<img src=\"/inlineimages/Change/" + id + "/a.png\" />", value("SELECT FULL_DESCRIPTION FROM ChangeToDescription WHERE CHANGEID = ?", id));
		assertTrue(home.resolve("inlineimages/Change/" + id + "/a.png").toFile().exists());
		// live service, asset, pick-list value (no date), roles in the pool, own and plan attachments (not review
		// details'), empty review details, downtime at 0, status comment, creation notice
		assertEquals("1,7,prod,,3/ /1,1,1,1,0,Copied from an existing change,1", value("SELECT CONCAT((SELECT COUNT(*) FROM ChangeToService WHERE CHANGEID = ?1), ',', "
			+ "(SELECT ASSETID FROM ChangeToAsset WHERE CHANGEID = ?1), ',', (SELECT CONCAT(UDF_CHAR1, ',', UDF_DATE1) FROM ChangeUDFValues WHERE CHANGEID = ?1), ',', "
			+ "(SELECT LISTAGG(CONCAT(USERID, '/', GROUPID), ' ') WITHIN GROUP (ORDER BY ROLEID) FROM ChangeRoleUserMapping WHERE CHANGEID = ?1), ',', (SELECT COUNT(*) FROM ChangeAttachment WHERE CHANGEID = ?1), ',', "
			+ "(SELECT COUNT(*) FROM ChangeAttachment a JOIN ChangeDescriptiveField f ON a.FIELDID = f.FIELDID WHERE f.CHANGEID = ?1), ',', "
			+ "(SELECT COUNT(*) FROM ChangeDescriptiveField WHERE CHANGEID = ?1 AND DESCRIPTION IS NULL), ',', "
			+ "(SELECT SCHEDULEDSTARTTIME FROM ChangeDownTime WHERE CHANGEID = ?1), ',', (SELECT COMMENTS FROM ChangeStatusComments WHERE CHANGEID = ?1), ',', "
			+ "(SELECT COUNT(*) FROM Notification WHERE CHANGEID = ?1 AND RECIPIENTID = 1))", id));
		// The copied plan gets a new field id, found by name, and its image path must name both
		// the new change and that new field.
		Object plan = value("SELECT FIELDID FROM ChangeDescriptiveField WHERE CHANGEID = ? AND NAME = 'roll_out_plan'", id);
		assertEquals("<img src=\"/inlineimages/Change/" + id + "/change_descriptive_field/" + plan + "/r.png\" />",
			value("SELECT DESCRIPTION FROM ChangeDescriptiveField WHERE FIELDID = ?", plan));
	}

	@Test
	void refusesADeletedTemplateAndRollsBackAFailedCopy() throws Exception
	{
		// With every template deleted, copyChange refuses with the COPY_TEMPLATEERROR message.
		sql("UPDATE ChangeTemplate SET ISDELETED = TRUE");
		assertEquals(ChangeManagementUtil.COPY_TEMPLATEERROR, assertThrows(Exception.class, () -> cm.copyChange(50L, 1L)).getMessage());
		// Restores the template so the second attempt gets past the template check.
		sql("UPDATE ChangeTemplate SET ISDELETED = FALSE");
		// a plan attachment's file is gone: the copy fails after adding the change
		Files.delete(home.resolve("att/p"));
		// This copy fails partway, after its change row has been added.
		assertThrows(Exception.class, () -> cm.copyChange(50L, 1L));
		// Only seed rows remain: change 50, its description, its three attachments, its downtime
		// and no status comment, so neither failed copy left anything behind.
		assertEquals("1,1,3,1,0", value("SELECT CONCAT((SELECT COUNT(*) FROM ChangeDetails), ',', (SELECT COUNT(*) FROM ChangeToDescription), ',', "
			+ "(SELECT COUNT(*) FROM ChangeAttachment), ',', (SELECT COUNT(*) FROM ChangeDownTime), ',', (SELECT COUNT(*) FROM ChangeStatusComments))"));
	}

	@Test
	void copiesOnlyLiveValues() throws Exception
	{
		// An inactive type and priority, a sub-category moved to category 2 and an empty group
		// make those values stale for the copy.
		sql("UPDATE ChangeTypeDefinition SET ISACTIVE = FALSE");
		sql("UPDATE PriorityDefinition SET ISACTIVE = FALSE");
		sql("UPDATE SubCategoryDefinition SET CATEGORYID = 2");
		sql("DELETE FROM QueueTechnician");
		HashMap result = cm.copyChange(50L, 1L);
		// The template's mandatory Subcategory could not be kept, so the flag is true.
		assertEquals(true, result.get("MANDATORYSKIPPED"));
		// Trace: type and priority dropped as inactive, category 1 kept, sub-category and its item
		// dropped, group 1 kept, technician 2 dropped as no longer in group 1.
		assertEquals(",,1,,,1,", row(result.get("CHANGEID"), "CHANGETYPEID PRIORITYID CATEGORYID SUBCATEGORYID ITEMID GROUPID TECHNICIANID"));
		// The cleared sub-category is recorded in the new change's history.
		assertEquals("SUBCATEGORYID", value("SELECT COLUMNNAME FROM ChangeHistoryDiff d JOIN ChangeHistory h ON d.HISTORYID = h.HISTORYID WHERE h.CHANGEID = ?",
			result.get("CHANGEID")));
		// without a group, a technician who is still a user is copied
		sql("UPDATE ChangeDetails SET GROUPID = NULL WHERE CHANGEID = 50");
		assertEquals("2", row(cm.copyChange(50L, 1L).get("CHANGEID"), "TECHNICIANID"));
	}

	@Test
	void rewritesInlineImagesOnlyInsideTheFolder() throws Exception
	{
		// b.png is missing: a.png keeps its new path, b.png's image is dropped
		assertEquals("<img src=\"/inlineimages/Change/77/a.png\" />",
			cm.getModifiedDesc("<img src=\"/inlineimages/Change/50/a.png\" /><img src=\"/inlineimages/Change/50/b.png\" />", "Change", 77L, 50L, null));
		// Arguments are description, module folder, new id and old id; the surviving image is
		// copied into folder 77.
		assertTrue(home.resolve("inlineimages/Change/77/a.png").toFile().exists());
		// a good image after the missing one still gets its new path
		assertEquals("<img src=\"/inlineimages/Change/79/a.png\" />",
			cm.getModifiedDesc("<img src=\"/inlineimages/Change/50/b.png\" /><img src=\"/inlineimages/Change/50/a.png\" />", "Change", 79L, 50L, null));
		// A file at the top of the temp home, three levels above inlineimages/Change/50.
		file("secret");
		// The src climbs out of the image folder through ../ segments to reach that file.
		String out = "<img src=\"/inlineimages/Change/50/../../../secret\" />";
		// Such an image is removed entirely, leaving an empty description.
		assertEquals("", cm.getModifiedDesc(out, "Change", 78L, 50L, null));
		// No folder is even created for change 78.
		assertFalse(home.resolve("inlineimages/Change/78").toFile().exists());
	}
}
