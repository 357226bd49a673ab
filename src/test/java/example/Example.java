/*
 * Seeds two problems, one with a known error, notes, two incidents and two tasks and one with none
 * of these, then signs in a technician with three problem roles and prints every shown
 * problem-list column. render builds the list's select query, turns it into a table model through
 * the custom view manager and gives each column its own configuration row and TransformerContext.
 * The order per column is the visibility hook, then renderHeader, initCellRendering and one
 * renderCell per model row. Each step's rendered attributes are collected. main must call reset
 * before signIn, because reset also signs out.
 */
package example;

import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.LookUpUtil;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.common.listview.SDDefaultTransformer;
import com.adventnet.servicedesk.problem.transformer.ProblemToIncidentTransformer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpServletRequest;

import testsupport.TestDb;

// Plays the list-view framework for the problem list: data in the database, a technician signed in, the list's
// table model from the custom view, then the transformer driven column by column; prints each header and cell.
public class Example
{
	/**
	 * Each pair is a column alias and a display name. The alias is the property the context reads
	 * from each row, and the array index becomes the context's column index.
	 */
	static final String[][] COLUMNS = {{"CheckBox", ""}, {"Notes", ""}, {"Edit", ""}, {"TITLE", "Title"}, {"DESCRIPTION", "Description"},
		{"PRIORITYNAME", "Priority"}, {"ORIGINATORNAME", "Requester"}, {"Resolution", "Known error"}, {"INCIDENTS", "Incidents"}, {"TASKS", "Tasks"}};

	public static void main(String[] args) throws Exception
	{
		// Drops and recreates the schema, so every run starts from data.sql alone.
		TestDb.reset();
		problems();
		// Id 7 stays clear of the requesters 1 and 2 that problems() adds to AaaUser. signIn
		// inserts its own AaaUser row.
		TestDb.signIn(7L, "Tina", "ViewProblems", "ModifyProblems", "EditProblems");
		for(Map.Entry<String, List<Map>> column : render(new MockHttpServletRequest()).entrySet())
		{
			System.out.println("== " + column.getKey());
			column.getValue().forEach(cell -> System.out.println("   " + cell));
		}
	}

	// Two problems: 1 (VIP requester, High, known error, notes, two incidents, one of two tasks done), 2 (none of it).
	public static void problems() throws Exception
	{
		TestDb.insert("AaaUser", "USER_ID", 1L, "FIRST_NAME", "Rita");
		TestDb.insert("SDUser", "USERID", 1L, "ISVIPUSER", true);
		TestDb.insert("AaaUser", "USER_ID", 2L, "FIRST_NAME", "Sam");
		TestDb.insert("PriorityDefinition", "PRIORITYNAME", "High", "PRIORITYCOLOR", "#ff0000");
		// The priority row gets its id from the database, so the id is read back by name. The
		// title keeps its leading and trailing spaces.
		TestDb.insert("Problem", "PROBLEMID", 1L, "TITLE", " Mail server drops connections ", "DESCRIPTION", "Since the update", "ORIGINATORID", 1L,
			"PRIORITYID", TestDb.value("SELECT PRIORITYID FROM PriorityDefinition WHERE PRIORITYNAME = 'High'"), "KNOWNERROR", true, "NOTESPRESENT", true);
		// Problem 2 has no priority and markup in its title and description.
		TestDb.insert("Problem", "PROBLEMID", 2L, "TITLE", "<b>Printer</b> queue stuck", "DESCRIPTION", "Jams on <i>tray 2</i>", "ORIGINATORID", 2L);
		// Both incidents and both tasks go to problem 1. Task 1 gets STATUSID 5 and task 2 gets
		// STATUSID 1.
		for(long incident = 1; incident <= 2; incident++) // with a task each, the first closed
		{
			TestDb.insert("WorkOrder", "WORKORDERID", incident, "TITLE", "No mail " + incident);
			TestDb.insert("ProblemToIncidentMapping", "PROBLEMID", 1L, "WORKORDERID", incident);
			TestDb.insert("TaskDetails", "TASKID", incident, "TITLE", "Check relay " + incident, "STATUSID", incident == 1 ? 5L : 1L);
			TestDb.insert("ProblemToTaskDetails", "PROBLEMID", 1L, "TASKID", incident);
		}
	}

	// Per shown column: its header, then initCellRendering and its cells. Column alias -> header and cells.
	public static Map<String, List<Map>> render(MockHttpServletRequest request) throws Exception
	{
		// Left joins keep problem 2, which has no priority, with null PRIORITYNAME and
		// PRIORITYCOLOR.
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Problem"));
		query.addJoin(new Join("Problem", "PriorityDefinition", new String[] {"PRIORITYID"}, new String[] {"PRIORITYID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("Problem", "AaaUser", new String[] {"ORIGINATORID"}, new String[] {"USER_ID"}, Join.LEFT_JOIN));
		for(String name : new String[] {"PROBLEMID", "TITLE", "DESCRIPTION", "KNOWNERROR", "NOTESPRESENT", "ORIGINATORID"})
		{
			query.addSelectColumn(Column.getColumn("Problem", name));
		}
		query.addSelectColumn(Column.getColumn("PriorityDefinition", "PRIORITYNAME"));
		query.addSelectColumn(Column.getColumn("PriorityDefinition", "PRIORITYCOLOR"));
		Column requester = Column.getColumn("AaaUser", "FIRST_NAME");
		// With this alias the model names the column ORIGINATORNAME, which matches its COLUMNS
		// entry.
		requester.setColumnAlias("ORIGINATORNAME");
		query.addSelectColumn(requester);
		// Ascending by id, so model row 0 is problem 1 and row 1 is problem 2.
		query.addSortColumn(new SortColumn(Column.getColumn("Problem", "PROBLEMID"), true));
		CVTableModelImpl model = (CVTableModelImpl)LookUpUtil.getCVManagerForTable().getData(new CustomViewRequest(query)).getModel();
		ViewContext view = new ViewContext(new TableViewModel(model), request, "ProblemList", "ProblemList");
		ProblemToIncidentTransformer transformer = new ProblemToIncidentTransformer();
		// the host calls this protected hook of the transformer
		Method shown = SDDefaultTransformer.class.getDeclaredMethod("checkIfColumnRendererable", TransformerContext.class);
		shown.setAccessible(true);
		// Keeps the printout in COLUMNS order.
		Map<String, List<Map>> list = new LinkedHashMap<String, List<Map>>();
		for(int c = 0; c < COLUMNS.length; c++)
		{
			Row config = new Row("ACColumnConfiguration");
			config.set("COLUMNALIAS", COLUMNS[c][0]);
			config.set("DISPLAYNAME", COLUMNS[c][1]);
			// Only DESCRIPTION is marked not visible. Only TITLE gets a link, and every column
			// names PROBLEMID as its link parameter.
			config.set("VISIBLE", !"DESCRIPTION".equals(COLUMNS[c][0]));
			config.set("LINK", "TITLE".equals(COLUMNS[c][0]) ? "ProblemDetails.cc" : null);
			config.set("LINKPARAMS", "PROBLEMID");
			DataObject configDO = new DataObject();
			configDO.addRow(config);
			TransformerContext context = new TransformerContext(view, COLUMNS[c][0], configDO, c);
			// A rejected column is skipped entirely and gets no entry in the result.
			if(!(Boolean)shown.invoke(transformer, context))
			{
				continue;
			}
			// The header attributes come first, then one map per row, so each shown column here
			// ends up with three maps.
			List<Map> cells = new ArrayList<Map>();
			transformer.renderHeader(context);
			cells.add(context.getRenderedAttributes());
			// Runs once per column, after the header and before any cell.
			transformer.initCellRendering(context);
			for(int r = 0; r < model.getRowCount(); r++)
			{
				// Keys are the model's column names, its aliases where set. Aliases that were
				// never selected, such as INCIDENTS or TASKS, give a null property value.
				Map<String, Object> values = new HashMap<String, Object>();
				for(int i = 0; i < model.getColumnCount(); i++)
				{
					values.put(model.getColumnName(i), model.getValueAt(r, i));
				}
				// Must come before renderCell. It points the context at this row and swaps in a
				// fresh attribute map, so the maps already collected are not written over.
				context.setRow(r, values);
				transformer.renderCell(context);
				cells.add(context.getRenderedAttributes());
			}
			list.put(COLUMNS[c][0], cells);
		}
		return list;
	}
}
