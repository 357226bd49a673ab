/*
 * Checks the problem list grid built by Example.render: which columns appear, the values, links
 * and tooltip text in each cell, and how roles and the FROM request parameter change them. setUp
 * loads the sample problems; render signs in a user with the given roles and returns a map from
 * column name to its list of cell maps, where row 0 is the header and rows 1 and 2 are problems 1
 * and 2.
 */
package com.adventnet.servicedesk.problem.transformer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import example.Example;
import testsupport.TestDb;

class ProblemListTest
{
	/**
	 * Kept as a field so tests can read the attributes render leaves on the request and its
	 * session.
	 */
	private MockHttpServletRequest request;

	@BeforeEach
	void setUp() throws Exception
	{
		TestDb.reset();
		Example.problems();
	}

	private Map<String, List<Map>> render(long userId, String from, String... roles) throws Exception
	{
		TestDb.signIn(userId, "Tech" + userId, roles);
		request = new MockHttpServletRequest();
		request.setParameter("FROM", from);
		return Example.render(request);
	}

	private static String cell(Map<String, List<Map>> list, String column, int row, String attribute)
	{
		// String.valueOf turns a missing attribute into the text "null", which several assertions
		// compare against.
		return String.valueOf(list.get(column).get(row).get(attribute));
	}

	@Test
	void rendersTheProblemList() throws Exception
	{
		Map<String, List<Map>> list = render(7L, null, "ViewProblems", "ModifyProblems", "EditProblems");
		// List.copyOf keeps the map's key order, so this checks the column order too.
		assertEquals(List.of("CheckBox", "Notes", "Edit", "TITLE", "PRIORITYNAME", "ORIGINATORNAME", "Resolution", "INCIDENTS", "TASKS"), List.copyOf(list.keySet()));
		assertEquals("Mail server drops connections", cell(list, "TITLE", 1, "VALUE"));
		assertEquals("Printer queue stuck", cell(list, "TITLE", 2, "VALUE"));
		assertEquals("ProblemDetails.cc?mode=detail&PROBLEMID=1", cell(list, "TITLE", 1, "LINK"));
		assertTrue(cell(list, "TITLE", 1, "LINK_ATTR").endsWith("data-spa-page=\"problems-details\" data-spa=\"true\""));
		// Problem 1's tooltip includes its incident count, 2.
		assertEquals("<b>Problem ID :</b> 1 <br><b>Title :</b>Mail server drops connections </br><b>Associated incidents:</b>2 <br>"
			+ "<b>Description :</b>Since the update<br>", cell(list, "TITLE", 1, "COMP_MESSAGE"));
		// Problem 2 has no incidents, so that line is absent, and the tags in its title and
		// description come out escaped.
		assertEquals("<b>Problem ID :</b> 2 <br><b>Title :</b>&lt;b&gt;Printer&lt;/b&gt; queue stuck </br>"
			+ "<b>Description :</b>Jams on &lt;i&gt;tray 2&lt;/i&gt;<br>", cell(list, "TITLE", 2, "COMP_MESSAGE"));
		assertEquals(List.of(1L, 2L), request.getAttribute("PRID_LIST"));
		// The same id list is also kept on the session under PRID_LIST_1.
		assertEquals(List.of(1L, 2L), request.getSession().getAttribute("PRID_LIST_1"));
		assertEquals("2", cell(list, "INCIDENTS", 1, "VALUE"));
		assertEquals("null", cell(list, "INCIDENTS", 2, "VALUE"));
		assertEquals("Rita<span class='vip-icon' title='VIP'></span>", cell(list, "ORIGINATORNAME", 1, "VALUE"));
		assertEquals("Sam", cell(list, "ORIGINATORNAME", 2, "VALUE"));
		assertEquals("/ui/problems?mode=edit&entity_id=2", cell(list, "Edit", 2, "LINK"));
		assertEquals("Tasks<img src=\"/images/spacer.gif\" width=\"25\" height=\"1\">", cell(list, "TASKS", 0, "VALUE"));
		assertEquals("Title", cell(list, "TITLE", 0, "VALUE"));
	}

	@Test
	void rendersTasksNotesKnownErrorAndPriority() throws Exception
	{
		Map<String, List<Map>> list = render(7L, null, "ViewProblems");
		// Problem 1 shows 1/2 tasks at 50%; problem 2 has no tasks and shows 0/0 at 0%.
		assertTrue(cell(list, "TASKS", 1, "VALUE").contains("width:50%'>&nbsp;</b></span><em>1/2</em>"));
		assertTrue(cell(list, "TASKS", 2, "VALUE").contains("width:0%'>&nbsp;</b></span><em>0/0</em>"));
		assertFalse(cell(list, "Notes", 1, "LINK_ATTR").contains("grid-icon-off"));
		// Only problem 2's notes icon carries the off class.
		assertTrue(cell(list, "Notes", 2, "LINK_ATTR").contains("notes-icon grid-icon-off"));
		assertEquals("Yes", cell(list, "Resolution", 1, "VALUE"));
		assertEquals("No", cell(list, "Resolution", 2, "VALUE"));
		assertTrue(cell(list, "PRIORITYNAME", 1, "VALUE").contains("background:#ff0000'><span class='transArrow'></span></span></td><td nowrap class='null'>&nbsp;High<"));
		// With no priority the colour prints as null and the name as a dash.
		assertTrue(cell(list, "PRIORITYNAME", 2, "VALUE").contains("background:null;border:none;'></span></td><td nowrap class='null'>&nbsp;-<"));
	}

	@Test
	void permissionsHideEditCheckBoxAndTitleLink() throws Exception
	{
		// With no roles the Edit and CheckBox columns drop out, and the title keeps its text but
		// loses its link.
		Map<String, List<Map>> list = render(7L, null);
		assertFalse(list.containsKey("Edit") || list.containsKey("CheckBox"));
		assertEquals("null", cell(list, "TITLE", 1, "LINK"));
		assertEquals("Mail server drops connections", cell(list, "TITLE", 1, "VALUE"));
		// DeleteProblems alone brings back the checkbox but not the edit column.
		list = render(8L, null, "DeleteProblems");
		assertTrue(list.containsKey("CheckBox") && !list.containsKey("Edit"));
	}

	@Test
	void linksFromFilterAndChangeFilter() throws Exception
	{
		// From a filter the Edit column is hidden even with ModifyProblems, and the title opens in
		// a new window without the single-page attributes.
		Map<String, List<Map>> list = render(7L, "Filter", "ViewProblems", "ModifyProblems");
		assertFalse(list.containsKey("Edit"));
		assertEquals("_blank", cell(list, "TITLE", 1, "TARGET"));
		assertEquals("ProblemDetails.cc?mode=detail&PROBLEMID=1", cell(list, "TITLE", 1, "LINK"));
		assertFalse(cell(list, "TITLE", 1, "LINK_ATTR").contains("data-spa"));
		list = render(8L, "ChangeFilter", "ViewProblems", "ModifyProblems");
		assertTrue(list.containsKey("Edit"));
		// From a change filter the title calls a script on the parent page and has no target.
		assertEquals("javascript:parent.showProblemPView('2')", cell(list, "TITLE", 2, "LINK"));
		assertEquals("null", cell(list, "TITLE", 2, "TARGET"));
	}
}
