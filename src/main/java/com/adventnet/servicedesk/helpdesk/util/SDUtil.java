/*
 * Static formatting and lookup helpers for help-desk display. Dates and times are formatted in the
 * user's locale, with a default text for unset times. Definition ids such as site, category,
 * priority and urgency resolve to names through one shared single-row lookup. Id-to-name maps of
 * definition tables come from DataAccessUtil.getMap and are copied into Hashtables.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class SDUtil
{
	public static String getTimeAsString(Long userId, Long time, String defaultText) throws Exception
	{
		// Medium date style with a short time style.
		return format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, ResourcesUtil.getInstance().getLocale(userId)), time, defaultText);
	}

	public static String getDateAsString(Long userId, Long time, String defaultText, Boolean mediumStyle) throws Exception
	{
		// the medium date style (e.g. "Dec 16, 2026"), else the short one
		int style = Boolean.TRUE.equals(mediumStyle) ? DateFormat.MEDIUM : DateFormat.SHORT;
		return format(DateFormat.getDateInstance(style, ResourcesUtil.getInstance().getLocale(userId)), time, defaultText);
	}

	public static String getSiteName(Long siteId, String defaultValue) throws Exception
	{
		// Each name lookup below passes its definition table, id column and name column to name().
		return name("SiteDefinition", "SITEID", "SITENAME", siteId, defaultValue);
	}

	public static String getCategoryName(Long categoryId, String defaultValue) throws Exception
	{
		return name("CategoryDefinition", "CATEGORYID", "CATEGORYNAME", categoryId, defaultValue);
	}

	public static String getSubCategoryName(Long subCategoryId, String defaultValue) throws Exception
	{
		return name("SubCategoryDefinition", "SUBCATEGORYID", "NAME", subCategoryId, defaultValue);
	}

	public static String getItemName(Long itemId, String defaultValue) throws Exception
	{
		return name("ItemDefinition", "ITEMID", "NAME", itemId, defaultValue);
	}

	public static String getPriorityName(Long priorityId, String defaultValue) throws Exception
	{
		return name("PriorityDefinition", "PRIORITYID", "PRIORITYNAME", priorityId, defaultValue);
	}

	public static String getImpactName(Long impactId, String defaultValue) throws Exception
	{
		return name("ImpactDefinition", "IMPACTID", "NAME", impactId, defaultValue);
	}

	public static String getUrgencyName(Long urgencyId, String defaultValue) throws Exception
	{
		return name("UrgencyDefinition", "URGENCYID", "NAME", urgencyId, defaultValue);
	}

	public static String getTechName(Long techId, String defaultValue) throws Exception
	{
		// Technician names come from the same user lookup as any other user.
		return getUserName(techId, defaultValue);
	}

	public static String getUserName(Long userId, String defaultValue) throws Exception
	{
		// A null from ServiceDeskUtil means no name, and defaultValue is returned.
		String name = ServiceDeskUtil.getInstance().getUserName(userId);
		return name == null ? defaultValue : name;
	}

	public static Hashtable urgencyDefinition(Object siteId, boolean includeInactive) throws Exception
	{
		// inactive urgencies too, to name those already set on records
		return definitions("UrgencyDefinition", "URGENCYID", "NAME", !includeInactive);
	}

	/**
	 * Only active urgencies (ISACTIVE true).
	 */
	public static Map urgencyDefinition(Object siteId) throws Exception
	{
		return definitions("UrgencyDefinition", "URGENCYID", "NAME", true);
	}

	public static Map impactDefinition(Object siteId) throws Exception
	{
		return definitions("ImpactDefinition", "IMPACTID", "NAME", true);
	}

	/**
	 * Services are always read with inactive rows included.
	 */
	public static Hashtable serviceDefinition(Object siteId, boolean flag) throws Exception
	{
		return definitions("ServiceDefinition", "SERVICEID", "NAME", false);
	}

	public static Map serviceDefinition() throws Exception
	{
		return definitions("ServiceDefinition", "SERVICEID", "NAME", false);
	}

	private static String format(DateFormat format, Long time, String defaultText)
	{
		// Zero and negative times count as unset. Example: time 0 or -5 returns defaultText, and
		// 86400000 formats one day after the epoch.
		return time == null || time <= 0 ? defaultText : format.format(new Date(time));
	}

	// the name column of the row with this id, or defaultValue when there is none
	private static String name(String table, String idColumn, String nameColumn, Long id, String defaultValue) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn(table, idColumn), id, QueryConstants.EQUAL);
		Object name = DataAccessUtil.getInstance().get(table, criteria).getFirstValue(table, nameColumn);
		// toString lets a non-String name column still yield text.
		return name == null ? defaultValue : name.toString();
	}

	// id -> name of a definition table, only the rows with ISACTIVE true when activeOnly
	private static Hashtable definitions(String table, String idColumn, String nameColumn, boolean activeOnly) throws Exception
	{
		// A null criteria reads every row of the table, per getMap.
		Criteria criteria = activeOnly ? new Criteria(Column.getColumn(table, "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL) : null;
		// Copying into a Hashtable drops the row order of the LinkedHashMap and throws
		// NullPointerException if any row has a null id or name.
		return new Hashtable(DataAccessUtil.getInstance().getMap(table, idColumn, nameColumn, criteria));
	}
}
