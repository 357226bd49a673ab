/*
 * Tests TaskSummaryUtils: task counts per module and entity, the user's task summary list, tasks
 * of requests, filter preferences and counts, the criteria behind each task filter, project
 * scoping and the request list view. Tasks are inserted through task and tied to parents through
 * mapTasks, and ids runs a criteria over TaskDetails and returns the matching task ids sorted.
 * Settings change by writing GlobalConfig through set, and each test starts from an empty
 * database.
 */
package com.adventnet.servicedesk.tasks;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.TestDb.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.*;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.time.LocalDate;
import java.util.*;
import org.junit.jupiter.api.*;
import org.springframework.mock.web.MockHttpServletRequest;

class TaskSummaryTasksTest
{
	TaskSummaryUtils ts = TaskSummaryUtils.getInstance();

	@BeforeEach
	void setUp() throws Exception
	{
		reset();
	}

	static void task(long id, String module, Long owner, Long group, long status, Long time) throws Exception
	{
		// Start and end times are both set to time, and TASKINDEX equals the id.
		insert("TaskDetails", "TASKID", id, "TITLE", "T" + id, "MODULE", module, "OWNERID", owner, "GROUPID", group, "STATUSID", status,
			"SCHEDULEDSTARTTIME", time, "SCHEDULEDENDTIME", time, "TASKINDEX", id);
	}

	static void mapTasks(String table, String col, long... entityAndTask) throws Exception
	{
		// Arguments come in pairs of entity id then task id, so 5, 1, 5, 2 maps tasks 1 and 2 to
		// entity 5.
		for(int i = 0; i < entityAndTask.length; i += 2)
		{
			insert(table, col, entityAndTask[i], "TASKID", entityAndTask[i + 1]);
		}
	}

	static void set(String name, String value) throws Exception
	{
		RelationalAPI.getInstance().prepare("UPDATE GlobalConfig SET PARAMVALUE = ? WHERE PARAMETER = ?", List.of(value, name), false).executeUpdate();
	}

	static String ids(Criteria c) throws Exception
	{
		Set<Object> s = new TreeSet<Object>();
		SelectQueryImpl q = new SelectQueryImpl(Table.getTable("TaskDetails"));
		// The left join lets criteria name TaskToProjects columns while still matching tasks in no
		// project, such as task 3 in the project scope test.
		q.addJoin(new Join("TaskDetails", "TaskToProjects", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
		q.setCriteria(c);
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(q).getRows("TaskDetails"); it.hasNext();)
		{
			s.add(it.next().get("TASKID"));
		}
		return s.toString();
	}

	static ArrayList list(Object... o)
	{
		return new ArrayList(List.of(o));
	}

	@Test
	void entityCounts() throws Exception
	{
		task(1, "problem", null, null, 1, null); task(2, "problem", null, null, 5, null); task(3, "problem", null, null, 4, null); task(4, "problem", null, null, 1, null);
		mapTasks("ProblemToTaskDetails", "PROBLEMID", 5, 1, 5, 2, 5, 3, 6, 4);
		assertEquals(4, ts.getTaskCount("problem"));
		assertEquals(0, ts.getTaskCount("change"));
		// Problem 5 has tasks 1, 2 and 3; task 2 (status 5) and task 3 (status 4) make up the 2.
		assertEquals("(2/3)", ts.getTaskCnt(5L, "problem"));
		assertEquals(0, ts.getTaskCntAsJson(7L, "problem").getInt("allTasks"));
		// With false each problem maps to its status 1 tasks, one each; with true the other tasks
		// are counted, and problem 6, having none, is left out.
		assertEquals(Map.of(5L, 1L, 6L, 1L), ts.getTaskDataCount(list(5L, 6L), "problem", false));
		assertEquals(Map.of(5L, 2L), ts.getTaskDataCount(list(5L, 6L), "problem", true));
		set("TaskClosingRule", "closed");
		// Under the "closed" rule only task 2 counts, giving 1/3.
		assertEquals("(1/3)", ts.getTaskCnt(5L, "problem"));
	}

	@Test
	void userTaskSummaryList() throws Exception
	{
		signIn(1, "Me");
		// With no tasks the result is null rather than an empty list.
		assertNull(ts.getUserTaskSummaryList());
		// Task 2 hangs off trashed work order 2 and task 3 off trashed release 1, so neither
		// reaches the list.
		insert("WorkOrder", "WORKORDERID", 2L, "ISTRASHED", true);
		insert("ReleaseDetails", "RELEASEID", 1L, "ISTRASHED", true);
		task(1, "request", 1L, null, 2, 100L); task(2, "request", 1L, null, 1, 100L); task(3, "release", 1L, null, 1, 100L); task(4, "change", 1L, null, 1, 300L);
		task(5, "request", 1L, null, 5, 0L); task(6, "release", 1L, null, 1, null); task(7, "request", 1L, null, 1, 200L); task(8, "request", 2L, null, 1, 0L);
		for(long i = 9; i < 12; i++)
		{
			task(i, "problem", 1L, null, 3, 40L + i);
		}
		mapTasks("WorkOrderToTaskDetails", "WORKORDERID", 2, 2); mapTasks("ReleaseToTasks", "RELEASEID", 1, 3);
		List<List> list = ts.getUserTaskSummaryList();
		// Tasks 5 and 8 drop out for status 5 and another owner. Status 1 tasks come first (6 with
		// no time, 7 at 200, 4 at 300), then task 1 at status 2, then 9 and 10; task 11 qualifies
		// like them but is not among these six.
		assertEquals("[6, 7, 4, 1, 9, 10]", list.stream().map(e -> e.get(0)).toList().toString());
		// Task 6 has no scheduled time and shows N/A.
		assertEquals(List.of(6L, "T6", "N/A"), list.get(0));
		set("ChangeModule", "false");
		set("ReleaseModule", "false");
		// With those modules off, change task 4 and release task 6 drop out, leaving 7, 1, 9, 10
		// and 11.
		assertEquals(5, ts.getUserTaskSummaryList().size());
	}

	@Test
	void tasksForRequests() throws Exception
	{
		signIn(1, "Me");
		task(1, "request", 1L, null, 1, null); task(2, "request", 2L, null, 5, null); task(3, "request", 1L, null, 1, null);
		mapTasks("WorkOrderToTaskDetails", "WORKORDERID", 10, 1, 10, 2, 11, 3);
		insert("TaskDescription", "TASKID", 1L, "DESCRIPTION", "d1");
		assertEquals(3, ts.getTasksForRequests(list(10L)).size());
		// Row 0 is task 1 with its description; row 1 is task 2, whose status 5 is named Closed.
		Vector<Map> v = ts.formatTaskDetails(ts.getTasksForRequests(list(10L), true));
		assertEquals("d1", v.get(0).get("TaskDescription.DESCRIPTION"));
		assertEquals("Closed", v.get(1).get("StatusDefinition.STATUSNAME"));
		assertEquals(2, ts.getTasksForRequests(list(10L), false, true).size());
		// An empty request list formats to null.
		assertNull(ts.formatTaskDetails(ts.getTasksForRequests(list())));
	}

	@Test
	void countForUserAndFilters() throws Exception
	{
		signIn(1, "Me", "ViewAllTasks");
		task(1, "request", 1L, null, 1, null); task(2, "request", 2L, null, 1, null); task(3, "request", 1L, null, 5, null);
		// With no stored preference the filter is OPEN, and tasks 1 and 2 are the two in status 1.
		assertEquals("OPEN", ts.getUserPreferenceForTaskFilter());
		assertEquals(2, ts.getTaskCountForUser());
		insert("UserPersonalization", "ACCOUNT_ID", 1L, "PREFNAME", "TASKDETAILS_VIEW", "PREFVALUE", "MYOPEN");
		insert("UserPersonalization", "ACCOUNT_ID", 1L, "PREFNAME", "TASKDETAILS_VIEW_REQUEST", "PREFVALUE", "COMPLETED");
		// The request-specific preference wins over the general MYOPEN one.
		assertEquals("COMPLETED", ts.getUserPreferenceForTaskFilter("request"));
		assertEquals(1, ts.getTaskCountForUser());
		assertEquals(1, ts.getTaskCountForUser("COMPLETED"));
		signIn(2, "Other");
		// User 2, signed in without ViewAllTasks, counts only task 2, the open task it owns.
		assertEquals(1, ts.getTaskCountForUser("OPEN"));
		assertEquals("sdp.tasks.globle.MyOpen", TaskSummaryUtils.getTaskFilterDisplayName("MYOPEN"));
		assertEquals("sdp.tasks.globle.OpenTasks", TaskSummaryUtils.getTaskFilterDisplayName(null));
		// A filter without a display name key, such as COMPLETED, gives null.
		assertNull(TaskSummaryUtils.getTaskFilterDisplayName("COMPLETED"));
	}

	@Test
	void criteriaOfEachType() throws Exception
	{
		signIn(1, "Me");
		insert("QueueTechnician", "QUEUEID", 7L, "TECHNICIANID", 1L);
		// 23:59 today, so task 2 is due today but not overdue, while task 1 at 1000 ms is long
		// past.
		long today = java.sql.Timestamp.valueOf(LocalDate.now().atTime(23, 59)).getTime();
		task(1, "request", 1L, null, 1, 1000L); task(2, "problem", 1L, null, 2, today); task(3, "change", 2L, 7L, 1, null);
		task(4, "request", null, 8L, 1, null); task(5, "request", 1L, null, 5, null); task(6, "request", 2L, null, 4, null);
		// Each case reads TYPE=[expected ids], and the assertion rebuilds the same string so a
		// failure names its type; task 3 is in GROUPTASKS because user 1 sits in queue 7.
		String[] cases = {"OPEN=[1, 3, 4]", "PENDING=[1, 2, 3, 4]", "COMPLETED=[5, 6]", "OVERDUE=[1]", "DUETODAY=[2]", "MYOPEN=[1]", "MYPENDING=[1, 2]",
			"MYOVERDUE=[1]", "MYDUETODAY=[2]", "MYALLTASKS=[1, 2, 5]", "MYCLOSED=[5]", "GROUPTASKS=[1, 2, 3]", "UNASSIGNEDTASKS=[4]"};
		for(String c : cases)
		{
			assertEquals(c, c.split("=")[0] + "=" + ids(ts.getTaskCriteriaForType(c.split("=")[0])));
		}
		assertNull(ts.getTaskCriteriaForType("X"));
		signIn(2, "Other");
		// User 2 owns tasks 3 and 6, but task 6 is in status 4, counted as completed above, so
		// only 3 shows.
		assertEquals("[3]", ids(ts.getTaskCriteriaForType("GROUPTASKS")));
		set("TaskClosingRule", "closed");
		// Under the "closed" rule task 6, status 4, moves from completed to pending.
		assertEquals("[5]", ids(ts.getPendingCompletedTasksCriteria(true, false)));
		assertEquals("[1, 2, 3, 4, 6]", ids(ts.getPendingCompletedTasksCriteria(false, true, "TaskDetails")));
	}

	@Test
	void countQueryAndProjectScope() throws Exception
	{
		signIn(1, "Me", "ViewProjects");
		insert("ProjectDetails", "PROJECTID", 1L, "OWNERID", 1L);
		insert("ProjectDetails", "PROJECTID", 2L, "OWNERID", 2L);
		task(1, "project", 1L, null, 1, null); task(2, "milestone", 2L, null, 1, null); task(3, "request", 2L, null, 1, null);
		mapTasks("TaskToProjects", "PROJECTID", 1, 1, 2, 2);
		SelectQueryImpl q = ts.getTaskCountSelectQuery();
		q.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TASKID"), 1L, QueryConstants.EQUAL));
		// Column 1 of the count query holds the owner's name, here that of signed-in user 1.
		assertEquals("Me", RelationalAPI.getInstance().executeQuery(q, new ArrayList<Column>()).get(0)[1]);
		// User 1 sees task 1 in its own project and task 3, which is in no project; task 2 sits in
		// user 2's project.
		assertEquals("[1, 3]", ids(ts.getProjectScopeCriteria(null)));
		signIn(2, "Other");
		// User 2 holds no project role and keeps only task 3 of the tasks it owns.
		assertEquals("[3]", ids(ts.getProjectScopeCriteria(new Criteria(Column.getColumn("TaskDetails", "OWNERID"), 2L, QueryConstants.EQUAL), "tasks")));
		assertEquals(1, ts.getEntityTasksDO(list(2L), "project").size("TaskDetails"));
		// User 2 gets its own project 2's task but none from project 1; ViewAllProjects then
		// yields both.
		assertTrue(ts.getEntityTasksDO(list(1L), "project").isEmpty());
		signIn(3, "Admin", "ViewAllProjects");
		assertEquals(2, ts.getEntityTasksDO(list(1L, 2L), "project").size("TaskDetails"));
	}

	@Test
	void requestListView() throws Exception
	{
		insert("WorkOrder", "WORKORDERID", 10L, "TITLE", "Printer", "REQUESTERID", 3L);
		insert("WorkOrder", "WORKORDERID", 11L);
		task(1, "request", 2L, null, 1, null);
		mapTasks("WorkOrderToTaskDetails", "WORKORDERID", 10, 1);
		for(long u = 1; u < 4; u++)
		{
			insert("SDUser", "USERID", u, "USERTYPE", u < 3 ? "Technician" : "Requester");
		}
		signIn(1, "Tech", "ViewRequests");
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setParameter("requestId", "10");
		// User 1, a technician with ViewRequests, gets the request title and its one task set as
		// request attributes.
		assertTrue(ts.getTasksForRequestListView(req));
		assertEquals("Printer", req.getAttribute("requestSubject"));
		assertEquals(1, ((Vector) req.getAttribute("taskmodel")).size());
		req.setParameter("requestId", "11");
		assertTrue(ts.getTasksForRequestListView(req));
		// Request 11 has no title and shows Not Assigned.
		assertEquals("Not Assigned", req.getAttribute("requestSubject"));
		signIn(2, "Other");
		// User 2 has no roles and is refused.
		assertFalse(ts.getTasksForRequestListView(req));
		signIn(3, "Requester");
		req.setParameter("requestId", "10");
		// User 3 raised request 10 but is a requester and is still refused.
		assertFalse(ts.getTasksForRequestListView(req));
	}

	@Test
	void restTaskCount() throws Exception
	{
		signIn(1, "Me");
		mapTasks("ChangeToTaskDetails", "CHANGEID", 5, 1, 5, 2);
		insert("TaskTemplateDetails", "MODULE", "problem_template", "PARENTID", 5L);
		for(int i = 0; i < 2; i++)
		{
			insert("TaskTemplateDetails", "MODULE", "milestone_template", "PARENTID", 7L);
		}
		insert("TaskToProjects", "PROJECTID", 3L, "MILESTONEID", 7L, "TASKID", 3L);
		insert("CustomModuleToTasks", "MODULE", "cm_foo", "ENTITYID", 5L, "TASKID", 4L);
		insert("ReleaseToTasks", "RELEASEID", 5L, "STAGEID", 2L, "TASKID", 5L);
		insert("ReleaseToTasks", "RELEASEID", 5L, "STAGEID", 3L, "TASKID", 6L);
		// Fields are module, entity id, project id for milestones, release stage id and expected
		// count; split keeps inner empty fields, so "change,5,,,2" gives five parts with two empty
		// strings.
		String[] cases = {"change,5,,,2", "problem_template,5,,,1", "milestone,7,3,,1", "milestone_template,7,3,,2", "cm_foo,5,,,1",
			"release,5,,2,1", "foo,5,,,0"};
		// No TaskDetails rows exist here, so the counts come from mapping and template rows alone,
		// and an unknown module counts 0.
		for(String c : cases)
		{
			String[] a = c.split(",");
			assertEquals(Long.parseLong(a[4]), ts.getTaskCount(a[0], a[1], a[2], a[3]), c);
		}
	}
}
