/*
 * Checks which ChangeDetails rows the change scope criteria select for technician 10 under
 * different role sets and site arguments. Each test signs the user in with chosen roles through
 * as, builds a criteria, and turns it into the sorted list of matching change ids through ids, so
 * results compare as plain strings. setUp rebuilds the same sites, memberships and nine changes
 * before every test.
 */
package com.adventnet.servicedesk.change;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestDb;

class ChangeScopeTest
{
	ChangeManagementUtil cmu = ChangeManagementUtil.getInstance();

	// User 10 has sites 1 and 2 and group 1; changes 5-9 are associated with them (9 through a shared role).
	@BeforeEach
	void setUp() throws Exception
	{
		TestDb.reset();
		for(long s = 1; s <= 3; s++)
		{
			TestDb.insert("SiteDefinition", "SITEID", s, "SITENAME", "S" + s);
		}
		TestDb.insert("UserSite", "USERID", 10L, "SITEID", 1L);
		TestDb.insert("UserSite", "USERID", 10L, "SITEID", 2L);
		TestDb.insert("QueueTechnician", "QUEUEID", 1L, "TECHNICIANID", 10L);
		// Site of each change in id order; null leaves changes 4 and 7 with no site, and those two
		// are what the "-1" argument returns.
		Long[] sites = {1L, 2L, 3L, null, 3L, 1L, null, 3L, 3L};
		for(int i = 0; i < 9; i++)
		{
			// Only change 2 gets group 1, the queue user 10 sits in; changes 5, 6 and 7 name user
			// 10 as initiator, technician and change manager in turn.
			TestDb.insert("ChangeDetails", "CHANGEID", i + 1L, "SITEID", sites[i], "GROUPID", i == 1 ? 1L : null,
				"INITIATORID", i == 4 ? 10L : null, "TECHNICIANID", i == 5 ? 10L : null, "CHANGEMANAGERID", i == 6 ? 10L : null);
		}
		TestDb.insert("ChangeRoles", "ROLEID", 5L, "NAME", "Shared", "ISSHARED", true);
		// Role 3 has no ChangeRoles row here, so change 8 is tied to user 10 by a plain role,
		// unlike change 9.
		TestDb.insert("ChangeRoleUserMapping", "CHANGEID", 8L, "ROLEID", 3L, "USERID", 10L);
		TestDb.insert("ChangeRoleUserMapping", "CHANGEID", 9L, "ROLEID", 5L, "USERID", 10L);
	}

	static String ids(Criteria c) throws Exception
	{
		// The TreeSet sorts and de-duplicates the ids, so the result reads like "[2, 5, 6]"
		// whatever order the rows come back in.
		TreeSet<Long> ids = new TreeSet<Long>();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeDetails", c).getRows("ChangeDetails"); it.hasNext();)
		{
			ids.add(it.next().getLong("CHANGEID"));
		}
		return ids.toString();
	}

	static void as(String... roles) throws Exception
	{
		// Deleting user 10's role and user rows first lets each call set a fresh role list; the
		// tests call this several times and expect results that follow the latest roles.
		DataAccessUtil.getInstance().delete(new Criteria(Column.getColumn("AaaAuthorizedRole", "USER_ID"), 10L, QueryConstants.EQUAL));
		DataAccessUtil.getInstance().delete(new Criteria(Column.getColumn("AaaUser", "USER_ID"), 10L, QueryConstants.EQUAL));
		TestDb.signIn(10, "Tech", roles);
	}

	String scope(String site) throws Exception
	{
		return ids(cmu.getSiteAndGroupRestrictionCriteriaForChange(site));
	}

	@Test
	void groupTechnicianSeesGroupAndOwnChanges() throws Exception
	{
		as("ViewChanges", "ViewQueueReq");
		// Change 2 comes in through group 1 and changes 5 to 9 through the user; 1, 3 and 4 fall
		// outside.
		assertEquals("[2, 5, 6, 7, 8, 9]", scope("-2"));
	}

	@Test
	void unscopedViewersAndSiteArguments() throws Exception
	{
		as("SDAdmin", "ViewChanges");
		String all = "[1, 2, 3, 4, 5, 6, 7, 8, 9]";
		// For an admin "-2" yields no criteria at all, while "0" and "" give criteria matching
		// every change.
		assertNull(cmu.getSiteAndGroupRestrictionCriteriaForChange("-2"));
		assertEquals(all, scope("0"));
		assertEquals(all, scope(""));
		assertEquals("[4, 7]", scope("-1"));
		assertEquals("[1, 6]", ids(cmu.getSiteAndGroupRestrictionCriteriaForChange("1", "ChangeDetails")));
		// Site 3 is not one of user 10's sites, so even an admin is refused with this message.
		Exception e = assertThrows(Exception.class, () -> scope("3"));
		assertEquals("Site mentioned does not falls under the scope of user", e.getMessage());
		as("ViewChanges");
		assertEquals(all, scope("-2"));
	}

	@Test
	void scopedRoles() throws Exception
	{
		as("ViewChanges", "ViewQueueReq");
		assertEquals("[6]", scope("1"));
		assertEquals("[7]", scope("-1"));
		assertEquals("[2, 5, 6, 7, 8, 9]", scope(""));
		as("ViewChanges", "ViewScopedReq");
		assertEquals("[5, 6, 7, 8, 9]", scope("-2"));
		// Passing false as the third argument drops change 9, the one linked only through the
		// shared role.
		assertEquals("[5, 6, 7, 8]", ids(cmu.getSiteAndGroupRestrictionCriteriaForChange("-2", null, false)));
		// Change 2 sits in site 2 but is not associated with the user, so this role finds nothing
		// there.
		assertEquals("[]", scope("2"));
		as("ViewChanges", "ViewAssociatedSiteData");
		assertEquals("[1, 2, 5, 6, 7, 8, 9]", scope("-2"));
		assertEquals("[2]", scope("2"));
		// no site chosen: the user's sites and associated changes, as for "-2"
		assertEquals("[1, 2, 5, 6, 7, 8, 9]", scope("0"));
		assertThrows(Exception.class, () -> scope("3"));
		as("ViewChanges", "ViewAssociatedSiteData", "ViewRequestsNotInAnySite");
		// This role adds change 4, which has no site; change 7 was already in through its manager.
		assertEquals("[1, 2, 4, 5, 6, 7, 8, 9]", scope("-2"));
		// No ViewChanges: associated changes only; a named site must be the user's own site.
		as();
		assertEquals("[5, 6, 7, 8, 9]", scope("-2"));
		assertEquals("[6]", scope("1"));
		assertThrows(Exception.class, () -> scope("3"));
		// A given user id: their roles from the database, whoever is signed in.
		as("ViewChanges", "ViewScopedReq");
		AuthUtil.signIn(null);
		assertEquals("[6]", ids(cmu.getSiteAndGroupRestrictionCriteriaForChange("1", null, true, 10L)));
	}

	@Test
	void siteAndQueueCriteria() throws Exception
	{
		// Changes 1, 2 and 6 lie in sites 1 and 2; user 11 has no UserSite rows and gets null
		// instead.
		assertEquals("[1, 2, 6]", ids(cmu.getSiteCriteria("ChangeDetails", 10L)));
		assertNull(cmu.getSiteCriteria("ChangeDetails", 11L));
		assertEquals("[2]", ids(cmu.getQueueTechCriteria(new Vector(java.util.List.of(1L)))));
		assertNull(cmu.getQueueTechCriteria(new Vector(), "ChangeDetails"));
	}
}
