/*
 * Reads change data and configuration tables through DataAccessUtil to build API-facing JSON and
 * beans, and to fill notification text. replaceRolesVariables and replaceSingleRolesVariables
 * substitute user names for role placeholders. notifyUsingTemplate turns a named
 * NotificationTemplate into one Notification row per user and saves them in a single update.
 * notifyRoles and ProjectChangeAssociationUtil supply it with user lists, and getUsersToBeNotified
 * returns such a list. getChangePlan calls getAttachments for each descriptive field. The one
 * lazily created instance holds no state, so the methods can be called in any order.
 */
package com.manageengine.servicedesk.changes.util;

import org.json.JSONArray;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.change.ChangeManagementUtil;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.change.CMSubmission;
import com.manageengine.servicedesk.change.ChangeAdminUtil;
import com.manageengine.servicedesk.change.db.CMQueryUtil;
import com.manageengine.servicedesk.common.ReadOnlyMap;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import org.json.JSONObject;

public class ChangeODAPIUtil
{
	private static ChangeODAPIUtil instance = null;

	public static synchronized ChangeODAPIUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeODAPIUtil();
		}
		return instance;
	}

	public Boolean isChangePreApproved(Long changeTypeId) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("ChangeTypeDefinition", "CHANGETYPEID"), changeTypeId, QueryConstants.EQUAL);
		// Returns TRUE only when the type's ISPREAPPROVED value equals Boolean.TRUE; a null or
		// FALSE flag gives FALSE.
		return Boolean.TRUE.equals(DataAccessUtil.getInstance().get("ChangeTypeDefinition", crit).getFirstValue("ChangeTypeDefinition", "ISPREAPPROVED"));
	}

	public EntityBeanObject getChange(Long changeId, boolean firstFlag, boolean secondFlag) throws Exception
	{
		// the change as the API gives it: id, status, and workflow (null when it has none)
		Criteria crit = new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL);
		Row row = DataAccessUtil.getInstance().get("ChangeDetails", crit).getRow("ChangeDetails");
		Long statusId = (Long) row.get("WFSTATUSID");
		EntityBeanObject bean = new EntityBeanObject();
		bean.put("id", changeId);
		// The status object pairs the WFSTATUSID with the display name ChangeAdminUtil gives for
		// it.
		bean.put("status", new JSONObject().put("id", statusId).put("name", ChangeAdminUtil.getInstance().getStatusDisplayName(statusId, true)));
		// JSONObject.NULL marks a missing workflow as an explicit JSON null instead of a Java
		// null.
		bean.put("workflow", row.get("WFID") == null ? JSONObject.NULL : new JSONObject().put("id", row.get("WFID")));
		return bean;
	}

	public JSONObject getCloseMandFields(Long changeId, Long stageId, boolean hasNextStatus, Long nextStatusId) throws Exception
	{
		// column -> display name of the configured close-mandatory fields still empty, when the change is being closed
		JSONObject emptyFields = new JSONObject();
		// Checks run only when hasNextStatus is true or stageId is the Close stage; for example,
		// hasNextStatus false at any other stage returns {} without reading the change.
		if(!hasNextStatus && !ChangeAdminUtil.getInstance().getStageId("Close").equals(stageId))
		{
			return emptyFields;
		}
		Criteria crit = new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL);
		Row change = DataAccessUtil.getInstance().get("ChangeDetails", crit).getRow("ChangeDetails");
		// Every configured close-mandatory field is looked up by its COLUMNNAME in the change row.
		// A value that is null or only whitespace, such as "   ", puts that column into the result
		// with its DISPLAYNAME.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeCloseMandFields", null).getRows("ChangeCloseMandFields"); it.hasNext();)
		{
			Row field = it.next();
			Object value = change.get((String) field.get("COLUMNNAME"));
			if(value == null || value.toString().trim().isEmpty())
			{
				emptyFields.put((String) field.get("COLUMNNAME"), field.get("DISPLAYNAME"));
			}
		}
		return emptyFields;
	}

	public String replaceRolesVariables(String text, Long changeId) throws Exception
	{
		// $Role_<internal name> becomes the names of the users the change gives that role ("-" for none).
		DataObject roles = DataAccessUtil.getInstance().get("ChangeRoles", null);
		// All role mappings for the change are read once; each role then picks its own rows out of
		// this DataObject by ROLEID.
		DataObject users = DataAccessUtil.getInstance().get("ChangeRoleUserMapping", new Criteria(Column.getColumn("ChangeRoleUserMapping", "CHANGEID"), changeId, QueryConstants.EQUAL));
		for(Iterator<Row> it = roles.getRows("ChangeRoles"); it.hasNext();)
		{
			Row role = it.next();
			StringJoiner names = new StringJoiner(", ");
			for(Iterator<Row> u = users.getRows("ChangeRoleUserMapping", new Criteria(Column.getColumn("ChangeRoleUserMapping", "ROLEID"), role.get("ROLEID"), QueryConstants.EQUAL)); u.hasNext();)
			{
				// group-only rows carry no user
				Long userId = u.next().getLong("USERID");
				if(userId != null)
				{
					names.add(ServiceDeskUtil.getInstance().getUserName(userId));
				}
			}
			// The \b after the name stops $Role_X from also matching inside $Role_XY, and
			// quoteReplacement keeps any $ or \ in a user name literal. Example: two mapped users
			// give "A, B", while none gives "-".
			text = text.replaceAll("\\$Role_" + role.get("INTERNALNAME") + "\\b", Matcher.quoteReplacement(names.length() == 0 ? "-" : names.toString()));
		}
		return text;
	}

	public String replaceSingleRolesVariables(String text, Long changeId) throws Exception
	{
		// $ChangeOwner, $ChangeManager and $ChangeRequester become the names of the users set on the change ("-" for none).
		Row change = CMQueryUtil.getInstance().getCmCoCrDO(changeId).getRow("ChangeDetails");
		// Each pair maps a variable name to the ChangeDetails column that holds that user's id.
		String[][] vars = {{"ChangeOwner", "TECHNICIANID"}, {"ChangeManager", "CHANGEMANAGERID"}, {"ChangeRequester", "INITIATORID"}};
		for(String[] var : vars)
		{
			String name = SDUtil.getUserName(change.getLong(var[1]), "-");
			// The \b leaves a longer token such as $ChangeOwnerX untouched, and quoteReplacement
			// keeps the name literal.
			text = text.replaceAll("\\$" + var[0] + "\\b", Matcher.quoteReplacement(name));
		}
		return text;
	}

	public ArrayList<Long> getUsersToBeNotified(String notificationType) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("NotificationTemplateUsers", "TEMPLATENAME"), notificationType, QueryConstants.EQUAL);
		ArrayList<Long> users = new ArrayList<Long>();
		// Adds one USERID per row for the template name, keeping duplicates and nulls as stored;
		// no rows gives an empty list.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("NotificationTemplateUsers", criteria).getRows("NotificationTemplateUsers"); it.hasNext();)
		{
			users.add(it.next().getLong("USERID"));
		}
		return users;
	}

	public void notifyUsingTemplate(ArrayList<Long> userIds, Long changeId, String template, DataObject changeDO, Object context) throws Exception
	{
		// No mail is sent here: each notice is stored as a Notification row for the mailer.
		Criteria criteria = new Criteria(Column.getColumn("NotificationTemplate", "TEMPLATENAME"), template, QueryConstants.EQUAL);
		Row tpl = DataAccessUtil.getInstance().get("NotificationTemplate", criteria).getRow("NotificationTemplate");
		// Every ChangeDetails column as "ChangeDetails.<col>", handed to getReplacedString
		// together with changeDO.
		ArrayList colNames = new ArrayList();
		for(String col : RelationalAPI.getInstance().columnsOf("ChangeDetails"))
		{
			colNames.add("ChangeDetails." + col);
		}
		ChangeManagementUtil cmUtil = ChangeManagementUtil.getInstance();
		// The subject is filled with false as the last argument, while the body gets
		// isHtmlEnabledForNotification().
		String subject = cmUtil.getReplacedString((String) tpl.get("SUBJECT"), changeDO, colNames, null, false);
		String text = cmUtil.getReplacedString((String) tpl.get("DESCRIPTION"), changeDO, colNames, null, HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification());
		DataObject notices = new DataObject();
		// Placeholders are filled once before the loop, and only replaceLink runs per user because
		// it takes the recipient id. An empty userIds list still calls update with an empty
		// DataObject.
		for(Long userId : userIds)
		{
			Hashtable linked = cmUtil.replaceLink(subject, text, userId, changeId);
			Row row = new Row("Notification");
			row.set("RECIPIENTID", userId);
			// The address is looked up per user for the "E-Mail" channel.
			row.set("TOADDRESS", NotificationFactory.getInstance().getNotifyToAddress(userId, "E-Mail"));
			row.set("SUBJECT", linked.get("subject"));
			row.set("DESCRIPTION", linked.get("content"));
			row.set("CHANGEID", changeId);
			notices.addRow(row);
		}
		// All rows are saved in one update after the loop, so an exception inside the loop stores
		// none of them.
		DataAccessUtil.getInstance().update(notices);
	}

	public JSONObject getChangePlan(Long changeId, Long planId, boolean flag) throws Exception
	{
		// the change's descriptive fields {"descriptive_fields": [{"id", "name", "description", "attachments"}, ...]}, or
		// the one with planId (the callers always ask for the attachments)
		Criteria criteria = new Criteria(Column.getColumn("ChangeDescriptiveField", "CHANGEID"), changeId, QueryConstants.EQUAL);
		if(planId != null)
		{
			// With a planId, the criteria narrows to that one field of the change.
			criteria = criteria.and(new Criteria(Column.getColumn("ChangeDescriptiveField", "FIELDID"), planId, QueryConstants.EQUAL));
		}
		JSONArray plans = new JSONArray();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeDescriptiveField", criteria).getRows("ChangeDescriptiveField"); it.hasNext();)
		{
			Row row = it.next();
			JSONObject plan = new JSONObject().put("id", row.get("FIELDID").toString()).put("name", row.get("NAME")).put("description", row.get("DESCRIPTION"));
			// A rowCount of 0 asks getAttachments for all of the field's attachments.
			plans.put(plan.put("attachments", getAttachments("FIELDID", row.getLong("FIELDID"), 0)));
		}
		// With a planId the single field object is returned unwrapped; if no row matched,
		// getJSONObject(0) on the empty array throws.
		return planId == null ? new JSONObject().put("descriptive_fields", plans) : plans.getJSONObject(0);
	}

	// the attachments (ChangeAttachment) of a change or of a descriptive field (idColumn FIELDID), at most rowCount (0: all)
	public JSONArray getAttachments(String idColumn, Long id, int rowCount) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeAttachment"));
		query.setCriteria(new Criteria(Column.getColumn("ChangeAttachment", idColumn), id, QueryConstants.EQUAL));
		// The range starts at the first row; getChangePlan passes 0 here to get every row.
		query.setRange(new Range(1, rowCount));
		JSONArray attachments = new JSONArray();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ChangeAttachment"); it.hasNext();)
		{
			Row row = it.next();
			// Attachment ids become strings, as field ids do in getChangePlan, while name, path
			// and description keep their stored types.
			attachments.put(new JSONObject().put("id", row.get("ATTACHMENTID").toString()).put("name", row.get("ATTACHMENTNAME"))
				.put("path", row.get("ATTACHMENTPATH")).put("description", row.get("DESCRIPTION")));
		}
		return attachments;
	}

	public void notifyRoles(HashMap<Long, ArrayList> roleVsUsers, Long changeId) throws Exception
	{
		// Each role has its own template, Notify_<internal name>, sent when enabled.
		ReadOnlyMap<Long, String> names = ChangeAdminUtil.getInstance().getRoleIdVsInternalName();
		// The change details are fetched once and shared by the notification for every role.
		DataObject changeDO = CMSubmission.getInstance().fetchChangeDetailsTable(changeId);
		for(Map.Entry<Long, ArrayList> entry : roleVsUsers.entrySet())
		{
			String template = "Notify_" + names.get(entry.getKey());
			// Roles whose template is disabled are skipped, and each enabled one reuses
			// notifyUsingTemplate with that role's user list.
			if(NotificationUtil.getInstance().isNotificationEnabled(template))
			{
				notifyUsingTemplate(entry.getValue(), changeId, template, changeDO, null);
			}
		}
	}
}
