/*
 * Checks the reading side of ChangeManagementUtil: its replaceable singleton, details maps for
 * calendar and detail views, site rules, small lookups and per-thread caches. setUp resets data
 * and caches, signs in user 30 and seeds change 1 with every lookup filled and change 2 with only
 * a title, so each read is compared once full and once empty. Cached change data is held per
 * thread and not per change id, so tests call resetThreadLocal before reading a second change.
 */
package com.adventnet.servicedesk.change;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.TestDb.insert;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.helpdesk.CommonListForm;
import java.lang.reflect.Field;
import java.util.*;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import testsupport.TestDb;

class ChangeReadTest
{
	ChangeManagementUtil cm = ChangeManagementUtil.getInstance();
	/**
	 * Collects the attributes getChangeDetails sets on the request.
	 */
	MockHttpServletRequest req = new MockHttpServletRequest();
	/**
	 * Scheduled start of change 1, compared back as a raw millisecond value.
	 */
	static final long START_TIME = 1797000000000L;

	/**
	 * Empty subclass that proves getInstance builds the class named in GlobalConfig.
	 */
	public static class Custom extends ChangeManagementUtil
	{
	}

	@BeforeEach
	void setUp() throws Exception
	{
		TestDb.reset();
		cm.resetThreadLocal();
		TestDb.signIn(30, "Admin");
		// Each row is a table name followed by column/value pairs; change 1 refers to the lookups
		// as id 1, and its urgency is inactive.
		Object[][] rows = {{"AaaUser", "USER_ID", 10L, "FIRST_NAME", "Req"}, {"AaaUser", "USER_ID", 20L, "FIRST_NAME", "Tech"},
			{"SDUser", "USERID", 10L, "ISVIPUSER", true}, {"SDUser", "USERID", 20L, "USERTYPE", "Technician"},
			{"CategoryDefinition", "CATEGORYNAME", "HW"}, {"SubCategoryDefinition", "NAME", "Laptop"}, {"ItemDefinition", "NAME", "Battery"},
			{"PriorityDefinition", "PRIORITYNAME", "High", "PRIORITYCOLOR", "#f00"}, {"UrgencyDefinition", "NAME", "Urgent", "ISACTIVE", false},
			{"ImpactDefinition", "NAME", "Wide"}, {"ChangeTypeDefinition", "NAME", "Major", "COLOR", "#00f"},
			{"SiteDefinition", "SITENAME", "Paris"}, {"QueueDefinition", "QUEUENAME", "Network", "SITEID", 1L}, {"ChangeSLA", "NAME", "Gold"},
			{"ChangeDetails", "CHANGEID", 1L, "TITLE", "Up", "INITIATORID", 10L, "TECHNICIANID", 20L, "CATEGORYID", 1L, "SUBCATEGORYID", 1L, "ITEMID", 1L, "PRIORITYID", 1L,
				"URGENCYID", 1L, "IMPACTID", 1L, "CHANGETYPEID", 1L, "STAGEID", 2L, "WFSTAGEID", 2L, "WFSTATUSID", 4L, "APPR_STATUSID", 2L, "SITEID", 1L, "GROUPID", 1L,
				"SLAID", 1L, "ISOVERDUE", true, "SCHEDULEDSTARTTIME", START_TIME},
			{"ChangeDetails", "CHANGEID", 2L, "TITLE", "Bare"}, {"ChangeToDescription", "CHANGEID", 1L, "FULL_DESCRIPTION", "Desc"},
			{"ServiceDefinition", "NAME", "Mail"}, {"ServiceDefinition", "NAME", "Web"}, {"ChangeToService", "CHANGEID", 1L, "SERVICEID", 2L},
			{"ChangeToService", "CHANGEID", 1L, "SERVICEID", 1L}, {"CI", "CINAME", "Srv-01", "RESOURCEID", 500L},
			{"ChangeToAsset", "CHANGEID", 1L, "ASSETID", 500L}};
		for(Object[] r : rows)
		{
			// Splits each row into its table and the pairs after it.
			insert((String) r[0], Arrays.copyOfRange(r, 1, r.length));
		}
	}

	static void set(String p, String v) throws Exception
	{
		// Updates one GlobalConfig parameter through a prepared statement.
		RelationalAPI.getInstance().prepare("UPDATE GlobalConfig SET PARAMVALUE = ? WHERE PARAMETER = ?", List.<Object>of(v, p), false).executeUpdate();
	}

	static List<Object> vals(Map m, String... keys)
	{
		// Values in key order; missing keys give null, which toList keeps.
		return Arrays.stream(keys).map(m::get).toList();
	}

	@Test
	void instance() throws Exception
	{
		// The query helper is a static field, ready without any call.
		assertNotNull(ChangeManagementUtil.cmQUtil);
		Field f = ChangeManagementUtil.class.getDeclaredField("cmUtil");
		f.setAccessible(true);
		insert("GlobalConfig", "PARAMETER", "CHANGE_MANAGEMENT_UTIL", "PARAMVALUE", Custom.class.getName());
		try
		{
			// Clearing the cached instance makes the next getInstance read CHANGE_MANAGEMENT_UTIL
			// and build Custom.
			f.set(null, null);
			assertTrue(ChangeManagementUtil.getInstance() instanceof Custom);
		}
		finally
		{
			// Restores the shared instance so later tests keep using cm.
			f.set(null, cm);
		}
	}

	@Test
	void calendar() throws Exception
	{
		// User 30 reads change 1: ids become names and colors, the inactive urgency still shows,
		// and ISOVERDUE comes back as text.
		Map<String, String> c = cm.getCalendarChangeDetails(1L, 30L);
		assertEquals(List.of("Up", "Planning", "In Progress", "Paris", "Network", "Tech", "HW", "Laptop", "Battery", "High", "#f00",
			"Urgent", "Major", "#00f", "true", "Gold"), vals(c, "TITLE", "WFSTAGEID", "WFSTATUSID", "SITE", "GROUP", "TECHNICIANID",
			"CATEGORYID", "SUBCATEGORYID", "ITEMID", "PRIORITYID", "PRIORITYCOLOR", "URGENCYID", "CHANGETYPEID", "CHANGETYPECOLOR", "ISOVERDUE", "SLAID"));
		// Without this, the cached data would still be change 1.
		cm.resetThreadLocal();
		c = cm.getCalendarChangeDetails(2L, 30L);
		// A change with nothing set gives null names, NA for site and N/A for the missing end
		// time.
		assertEquals(Arrays.asList(null, null, null, null, "NA", "N/A"), vals(c, "PRIORITYID", "CHANGETYPEID", "URGENCYID", "TECHNICIANID", "SITE",
			"SCHEDULEDENDTIME"));
	}

	@Test
	void details() throws Exception
	{
		Map d = cm.getChangeDetails("1", req);
		assertEquals(List.of("Req", "Tech", true, "HW", "High", "Planning", "Approved", "Urgent", "Major", "Wide", "Desc"), vals(d, "INITIATOR",
			"TECHNICIAN", "ISVIPUSER", "CATEGORY", "PRIORITY", "STAGE", "APPRSTATUS", "URGENCY", "CHANGETYPE", "IMPACT", "FULL_DESCRIPTION"));
		// Services and assets come as id-to-name maps, and with sites off no SITE key is added.
		assertEquals("{1=Mail, 2=Web} {500=Srv-01} false", d.get("SERVICEID") + " " + d.get("ASSETID") + " " + d.containsKey("SITE"));
		// Gives user 30 site 1 and turns sites on, so the site rule admits change 1.
		insert("UserSite", "USERID", 30L, "SITEID", 1L);
		set("SiteEnabled", "true");
		set("AllowedAPIKeys", "");
		// The data object from the site rule feeds the same details method, which now adds site
		// name and id.
		d = cm.getChangeDetails(cm.getChangeDOWithSiteRule("1"), req);
		assertEquals(List.of("Paris", 1L, false), vals(d, "SITE", "SITEID", "ISVIPUSER"));
		// The site id is also put on the request.
		assertEquals(1L, req.getAttribute("SITEID"));
		cm.resetThreadLocal();
		d = cm.getChangeDetails("2", req);
		// Defaults for a bare change: organization site, no technician, Not Analysed urgency and
		// type, N/A approval, empty service and asset maps.
		assertEquals(Arrays.asList("Organization default", null, "Not Assigned", "Not Analysed", "Not Analysed", "N/A", Map.of(), Map.of()),
			vals(d, "SITE", "SITEID", "TECHNICIAN", "URGENCY", "CHANGETYPE", "APPRSTATUS", "SERVICEID", "ASSETID"));
	}

	@Test
	void all() throws Exception
	{
		// Data objects keyed by change id.
		var all = cm.getALLChangeDO(List.of(1L, 2L));
		assertEquals("Up", all.get(1L).getFirstValue("ChangeDetails", "TITLE"));
		assertEquals("Bare", all.get(2L).getFirstValue("ChangeDetails", "TITLE"));
		set("SiteEnabled", "true");
		// With sites on and no UserSite row for user 30, the site rule yields null.
		assertNull(cm.getChangeDOWithSiteRule("1"));
	}

	@Test
	void smallReads() throws Exception
	{
		assertEquals(List.of("Planning", "In Progress", "Tech"), vals(cm.getTrimmedChangeDetails(1L), "STAGE", "STATUS", "TECHNICIAN"));
		assertEquals(START_TIME, cm.getTrimmedChangeDetailsForProject(1L).get("SCHEDULEDSTARTTIME"));
		assertEquals("HW", cm.getCategoryForChange("1").get("catName"));
		// The action-set map exposes status id 4 under statusId.
		assertEquals(4L, cm.getChangeDetailsForActionSet("1").get("statusId"));
		// Change 1 has SLA 1.
		assertEquals("true 1", cm.doesChangeHaveSLA(1L) + " " + cm.getChangeSLAID(1L));
		cm.resetThreadLocal();
		// Change 2 has no SLA.
		assertFalse(cm.doesChangeHaveSLA(2L));
		insert("ChangeAttachment", "CHANGEID", 2L, "ATTACHMENTNAME", "a.txt");
		// Attachments come from the cached data object of change 2 as a list of row maps.
		assertEquals("a.txt", ((Map) cm.getAttachments(cm.getChangeDetailsFromThreadLocal(2L)).get(0)).get("ATTACHMENTNAME"));
		insert("ColumnAliases", "TABLENAME", "Change_Fields", "COLUMNNAME", "UDF_CHAR1", "ALIASNAME", "Env");
		// Alias names are lower-cased and mapped to their column.
		assertEquals(Map.of("env", "UDF_CHAR1"), cm.getUDFAliasesMap());
		assertEquals("1", cm.getStageId_Report());
		assertEquals(TestDb.value("SELECT ROLE_ID FROM AaaRole WHERE NAME = 'SDChangeManager'"), cm.getSDCMRoleID());
		assertEquals("Change Owner", cm.getCMCOCRDisplayNames().get("ChangeOwner"));
		insert("AaaLogin", "USER_ID", 10L);
		// Only a user with an AaaLogin row counts as a login user.
		assertEquals("true false", ChangeManagementUtil.isLoginUser("10") + " " + ChangeManagementUtil.isLoginUser("20"));
		assertTrue(cm.getDateAsString(null, START_TIME).contains("2026"));
		// A null time reads N/A.
		assertEquals("N/A", cm.getTimeAsString(30L, null));
	}

	@Test
	void plain() throws Exception
	{
		// Only the first occurrence is replaced.
		assertEquals("a 1 b $X", cm.replaceVariable("a $X b $X", "$X", "1"));
		assertEquals("attachicon-jpg", cm.getAttClasses().get("jpeg"));
		// Each map entry becomes a CommonListForm with its id and name.
		CommonListForm f = (CommonListForm) ChangeManagementUtil.getAsArrayList(Map.of(7L, "Seven")).get(0);
		assertEquals("7 Seven", f.getId() + " " + f.getName());
		assertEquals(List.of("STATUSCOMMENTS", "DESCRIPTION"), cm.getUnwantedFieldsForChangeFAFR());
		JSONObject tag = cm.getLabelDetails(30L).getJSONObject(0);
		// The first label is the all-technicians tag with id -1.
		assertEquals("-1 $All Technicians true", tag.get("id") + " " + tag.get("name") + " " + tag.get("isTag"));
	}

	@Test
	void caches() throws Exception
	{
		// Until reset the cache ignores the id, so both calls return the same object.
		assertSame(cm.getChangeDetailsFromThreadLocal(1L), cm.getChangeDetailsFromThreadLocal(2L));
		cm.resetChangeDetailsInThreadLocal();
		// After the reset, the next read fills the cache with the requested change.
		assertEquals("Bare", cm.getChangeDetailsFromThreadLocal(2L).getFirstValue("ChangeDetails", "TITLE"));
		insert("ChangeAttachment", "CHANGEID", 1L);
		insert("ChangeDownTime", "CHANGEID", 1L);
		assertFalse(cm.getChangeAttachmentsFromThreadLocal(1L).isEmpty() || cm.getChangeDownTimeDetailsFromThreadLocal(1L).isEmpty());
		cm.resetChangeAttachmentsInThreadLocal();
		cm.resetChangeDownTimeDetailsInThreadLocal();
		// After resetting, change 2 has neither attachments nor downtime, so both reads are empty.
		assertTrue(cm.getChangeAttachmentsFromThreadLocal(2L).isEmpty() && cm.getChangeDownTimeDetailsFromThreadLocal(2L).isEmpty());
		insert("ChangeDescriptiveField", "CHANGEID", 1L, "NAME", "roll_out_plan");
		insert("ChangeDescriptiveField", "CHANGEID", 1L, "NAME", "checklist");
		// Field names lose their underscores and are upper-cased, mapped to field ids as text.
		assertEquals(Map.of("ROLLOUTPLAN", "1", "CHECKLIST", "2"), cm.getChangeDescriptionIdsFromThreadLocal(1L, 30L));
		cm.setUsersRolesInThreadLocal("30", "1", List.of(2L));
		// Roles are stored per user and change pair.
		assertEquals(List.of(2L), cm.getUsersRoleFromThreadLocal("30", "1"));
		cm.setCloseMandFieldsInThreadLocal(new JSONObject());
		assertNotNull(cm.getCloseMandFieldsFromThreadLocal());
		cm.resetCloseMandFieldsInThreadLocal();
		// The reset leaves the close mandatory fields null.
		assertNull(cm.getCloseMandFieldsFromThreadLocal());
		cm.resetThreadLocal();
		// resetThreadLocal empties the whole thread-local holder.
		assertNull(ChangeManagementUtil.thLocalRef.get());
	}
}
