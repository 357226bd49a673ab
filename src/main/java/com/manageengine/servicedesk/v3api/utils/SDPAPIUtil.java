/*
 * Answers a few API-style requests straight from the database and wraps each answer in an
 * APIRequest whose result JSON carries a response_status with a status code and a status text.
 * invokeListAPICall splits the url path into module, entity id and list name, hands task lists to
 * getTaskList and change attachments to ChangeODAPIUtil; invokeAPICall serves a change's
 * descriptive fields. isAPICallSuccessfull reads the status back from such a result, and the other
 * helpers look up the logged-in user, resource strings and navigation info.
 */
package com.manageengine.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.APIResult;
import com.manageengine.sdpod.v3api.EntityOperation;
import com.manageengine.sdpod.v3api.handler.NavigationInfo;
import com.manageengine.sdpod.v3api.utils.TaskUtil;
import com.manageengine.servicedesk.changes.util.ChangeODAPIUtil;
import java.util.Iterator;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SDPAPIUtil
{
	/**
	 * Strings come from the resource bundle of the logged-in user.
	 */
	public static String getI18NString(String key) throws Exception
	{
		return new SDResourceBundle(getLoggedInUser()).getString(key);
	}

	// A list call served from the database. The path's last segment names the list (e.g. "tasks"), the two before it
	// the module and entity id (/changes/5/tasks, /projects/3/milestones/7/tasks, cm_x/5/tasks); the entity name
	// must fit the path ("change_task", "project_task_template"). On success the result holds the list and listInfo,
	// into which "total_count" is written; else it reports failure.
	public static APIRequest invokeListAPICall(String entityName, JSONObject listInfo, String urlPath, Long userId, Boolean firstFlag, Boolean secondFlag) throws Exception
	{
		// Example: "/changes/5/tasks" gives [changes, 5, tasks]; the leading slash is removed
		// first so the first segment is not empty.
		String[] path = StringUtils.removeStart(urlPath, "/").split("/");
		String list = path[path.length - 1];
		// "tasks" gives "task", "task_templates" gives "task_template".
		String item = StringUtils.removeEnd(list, "s");
		JSONArray rows = null;
		// Trace for "change_task" on /changes/5/tasks: it ends with "task", and removing "task"
		// then "_" leaves "change", which "changes" starts with; shorter paths or other entity
		// names leave rows null.
		if(path.length >= 3 && entityName.endsWith(item) && path[0].startsWith(StringUtils.removeEnd(StringUtils.removeEnd(entityName, item), "_")))
		{
			// The segment before the id: cm_ names stay whole, others lose a trailing s ("changes"
			// becomes "change", "milestones" becomes "milestone").
			String module = path[path.length - 3].startsWith("cm_") ? path[path.length - 3] : StringUtils.removeEnd(path[path.length - 3], "s");
			// A non-numeric id makes Long.valueOf throw NumberFormatException out of the method.
			Long entityId = Long.valueOf(path[path.length - 2]);
			if("tasks".equals(list) || "task_templates".equals(list))
			{
				rows = getTaskList(module, entityId, listInfo.optJSONObject("search_criteria"));
			}
			else if("attachments".equals(list) && "change".equals(module))
			{
				// optInt yields 0 when row_count is absent.
				rows = ChangeODAPIUtil.getInstance().getAttachments("CHANGEID", entityId, listInfo.optInt("row_count"));
			}
		}
		JSONObject result = new JSONObject();
		// Null covers every unmatched case: a path that does not fit, another list name, or a
		// module getTaskList does not know.
		if(rows == null)
		{
			result.put("response_status", new JSONObject().put("status_code", 4000).put("status", "failed"));
		}
		else
		{
			// Written into the caller's own listInfo, so the caller sees total_count too; it is
			// the number of rows returned.
			listInfo.put("total_count", rows.length());
			result.put(list, rows).put("list_info", listInfo).put("response_status", new JSONObject().put("status_code", 2000).put("status", "success"));
		}
		return new APIRequest(new APIResult(result));
	}

	// The ids of the tasks (or task templates) of a module entity, null for an unknown module.
	private static JSONArray getTaskList(String module, Long entityId, JSONObject search) throws Exception
	{
		// mapping[0] is the task table and mapping[1] the column holding the entity id.
		String[] mapping = TaskUtil.getInstance().getTaskTableDetailsForModule(module);
		if(mapping == null)
		{
			return null;
		}
		Criteria criteria = new Criteria(Column.getColumn(mapping[0], mapping[1]), entityId, QueryConstants.EQUAL);
		// For these modules rows must also match the module name in the MODULE column.
		if(module.startsWith("cm_") || module.endsWith("_template"))
		{
			criteria = criteria.and(new Criteria(Column.getColumn(mapping[0], "MODULE"), module, QueryConstants.EQUAL));
		}
		// The search adds one more equality; its condition is not consulted, and a search without
		// "field" makes getString throw JSONException.
		if(search != null)
		{
			// e.g. {"field":"stage","condition":"eq","value":"2"} compares column STAGEID
			criteria = criteria.and(new Criteria(Column.getColumn(mapping[0], search.getString("field").toUpperCase() + "ID"), search.opt("value"), QueryConstants.EQUAL));
		}
		JSONArray rows = new JSONArray();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(mapping[0], criteria).getRows(mapping[0]); it.hasNext();)
		{
			// Only TASKID is kept per row, returned under "id".
			rows.put(new JSONObject().put("id", it.next().get("TASKID")));
		}
		return rows;
	}

	public static Long getLoggedInUser() throws Exception
	{
		return ServiceDeskUtil.getInstance().getUserId();
	}

	public static boolean isAPICallSuccessfull(APIRequest apiRequest) throws Exception
	{
		// getJSONObject throws JSONException when the result has no response_status.
		return "success".equals(apiRequest.result.getResultJSON(EntityOperation.GET).getJSONObject("response_status").optString("status"));
	}

	public static NavigationInfo getNavigationInfo(String urlPath) throws Exception
	{
		return new NavigationInfo(urlPath);
	}

	public static APIRequest invokeAPICall(String entityName, Object input, EntityOperation operation, Object entityId, NavigationInfo navInfo, Object listInfo, Boolean firstFlag, Long userId, Boolean secondFlag, Object extra) throws Exception
	{
		// Served from the database: GET /changes/{id}/descriptive_fields (the change's descriptive fields, ids as text).
		// Anything else reports failure.
		String[] path = StringUtils.removeStart(navInfo.getPath(), "/").split("/");
		// The path must be exactly changes/{id}/descriptive_fields with GET and that entity name;
		// anything else fails.
		boolean ok = operation == EntityOperation.GET && "change_descriptive_field".equals(entityName) && path.length == 3 && "changes".equals(path[0]) && "descriptive_fields".equals(path[2]);
		// The change plan JSON is the response body; the status is added into it on the next line.
		JSONObject result = ok ? ChangeODAPIUtil.getInstance().getChangePlan(Long.valueOf(path[1]), null, true) : new JSONObject();
		return new APIRequest(new APIResult(result.put("response_status", new JSONObject().put("status_code", ok ? 2000 : 4000).put("status", ok ? "success" : "failed"))));
	}
}
