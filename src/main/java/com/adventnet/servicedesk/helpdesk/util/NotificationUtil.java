/*
 * Fills notification text with values from a DataObject and reports whether a named notification
 * template is enabled.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.manageengine.servicedesk.security.XSSEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class NotificationUtil
{
	private static NotificationUtil instance = null;

	public static synchronized NotificationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NotificationUtil();
		}
		return instance;
	}

	public String getReplacedString(String text, DataObject dataObject, ArrayList colNames, boolean toEncode) throws Exception
	{
		// Each name is "Table.COLUMN": $COLUMN becomes that column's value ("-" when empty).
		for(Object name : colNames)
		{
			// Split on a literal dot; a name without a dot throws ArrayIndexOutOfBoundsException
			// at tableCol[1].
			String[] tableCol = name.toString().split("\\.");
			Object value = dataObject.getFirstValue(tableCol[0], tableCol[1]);
			// HTML encoding is applied only when toEncode is set; "-" is never encoded.
			String val = value == null ? "-" : toEncode ? XSSEncoder.getInstance().encodeHTML(value.toString()) : value.toString();
			// The \b stops $STATUS from matching inside $STATUSID. quoteReplacement keeps any $ or
			// \ in the value from being read as group references.
			text = text.replaceAll("\\$" + tableCol[1] + "\\b", Matcher.quoteReplacement(val));
		}
		return text;
	}

	public boolean isNotificationEnabled(String notificationType) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("NotificationTemplate", "TEMPLATENAME"), notificationType, QueryConstants.EQUAL);
		// Boolean.TRUE.equals treats a null ISENABLED, or no value at all, as disabled.
		return Boolean.TRUE.equals(DataAccessUtil.getInstance().get("NotificationTemplate", criteria).getFirstValue("NotificationTemplate", "ISENABLED"));
	}
}
