/*
 * Gives access to the signed-in user, the installation settings and lookups of users, roles and
 * sites. Most lookups build an equality Criteria on one table, fetch through DataAccessUtil and
 * take the first value of one column. getSetting reads GlobalConfig and drives the module flags,
 * the site mode, the server home and the class names that getUtilClassInstance loads. getUserId
 * takes the id from the current AuthUtil credential, and getUserType and populateSystemLog depend
 * on it. The class is a lazily created, synchronized singleton.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceDeskUtil
{
	private static final Logger logger = Logger.getLogger(ServiceDeskUtil.class.getName());
	private static ServiceDeskUtil instance = null;

	public static synchronized ServiceDeskUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ServiceDeskUtil();
		}
		return instance;
	}

	/**
	 * Loads the class named by the setting and calls its no-argument constructor. Returns null
	 * when the setting is unset. A name that cannot be loaded throws ClassNotFoundException, and a
	 * class without a no-argument constructor throws NoSuchMethodException.
	 */
	public static Object getUtilClassInstance(String key, Object param) throws Exception
	{
		String className = getInstance().getSetting(key);
		return className == null ? null : Class.forName(className).getDeclaredConstructor().newInstance();
	}

	public static boolean isMSPLicense() throws Exception
	{
		// Licence check: this installation holds no MSP licence.
		return false;
	}

	public static boolean isMSPOrSCP()
	{
		// Licence check: this installation holds neither an MSP nor an SCP licence.
		return false;
	}

	public static SDAuthorizationUtil getSDAuthorizationUtil() throws Exception
	{
		return new SDAuthorizationUtil();
	}

	public static void rollback(String message) throws Exception
	{
		// Logs at INFO first, then rolls back the thread's UserTransaction. Under JTA this throws
		// IllegalStateException when no transaction is associated with the thread.
		logger.log(Level.INFO, "Rolling back: {0}", message);
		ResourcesUtil.getInstance().getUserTransaction().rollback();
	}

	public Long getUserId() throws Exception
	{
		Credential credential = AuthUtil.getUserCredential();
		// Null when no user is signed in, so callers such as getUserType then query with a null
		// id.
		return credential == null ? null : credential.getUserId();
	}

	public boolean isModuleEnabled(String moduleName) throws Exception
	{
		// parseBoolean returns true only for "true" in any case, so an unset (null) setting or any
		// other text counts as disabled.
		return Boolean.parseBoolean(getSetting(moduleName));
	}

	// A value of the settings table (GlobalConfig), null when unset.
	public String getSetting(String parameter) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL);
		// The cast requires PARAMVALUE to hold a String.
		return (String) DataAccessUtil.getInstance().get("GlobalConfig", criteria).getFirstValue("GlobalConfig", "PARAMVALUE");
	}

	public Column addMaxAggregateFunction(Column column) throws Exception
	{
		// Gives the column's MAX aggregate form, for use in a select list.
		return column.maximum();
	}

	// "Requester" or "Technician" (SDUser.USERTYPE) of the signed-in user.
	public String getUserType() throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("SDUser", "USERID"), getUserId(), QueryConstants.EQUAL);
		return (String) DataAccessUtil.getInstance().get("SDUser", criteria).getFirstValue("SDUser", "USERTYPE");
	}

	public List getRolesForUser(Long userId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		// With the inner join, only authorized roles that have a matching AaaRole row are
		// returned.
		query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "USER_ID"), userId, QueryConstants.EQUAL));
		List roles = new ArrayList();
		// Collects NAME from each AaaRole row of the result; a user with no roles gets an empty
		// list.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("AaaRole"); it.hasNext();)
		{
			roles.add(it.next().get("NAME"));
		}
		return roles;
	}

	// The user's sites (UserSite) by Long site id, with their names; a UserSite row with SITEID 0 gives key 0L.
	public Map getUserSites(Long userId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("UserSite"));
		// The left join keeps UserSite rows whose SITEID has no SiteDefinition row; such sites map
		// to a null name.
		query.addJoin(new Join("UserSite", "SiteDefinition", new String[] {"SITEID"}, new String[] {"SITEID"}, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("UserSite", "USERID"), userId, QueryConstants.EQUAL));
		DataObject dataObject = DataAccessUtil.getInstance().get(query);
		// LinkedHashMap keeps the order of the UserSite rows; a repeated SITEID overwrites the
		// earlier entry.
		Map sites = new LinkedHashMap();
		for(Iterator<Row> it = dataObject.getRows("UserSite"); it.hasNext();)
		{
			Long siteId = it.next().getLong("SITEID");
			// Finds the joined definition inside the DataObject already fetched, without a second
			// query.
			Row site = dataObject.getRow("SiteDefinition", new Criteria(Column.getColumn("SiteDefinition", "SITEID"), siteId, QueryConstants.EQUAL));
			sites.put(siteId, site == null ? null : site.get("SITENAME"));
		}
		return sites;
	}

	// The user's own site (their first UserSite row), null when they have none.
	public Long getUserSite(Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("UserSite", "USERID"), userId, QueryConstants.EQUAL);
		return (Long) DataAccessUtil.getInstance().get("UserSite", criteria).getFirstValue("UserSite", "SITEID");
	}

	public boolean isSiteEnabled() throws Exception
	{
		// Parsed like isModuleEnabled: only "true" in any case turns site mode on.
		return Boolean.parseBoolean(getSetting("SiteEnabled"));
	}

	// The user's name (AaaUser.FIRST_NAME), null for an unknown user.
	public String getUserName(Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL);
		return (String) DataAccessUtil.getInstance().get("AaaUser", criteria).getFirstValue("AaaUser", "FIRST_NAME");
	}

	public boolean isUserContainsRole(String roleName) throws Exception
	{
		Credential credential = AuthUtil.getUserCredential();
		// Checks the roles carried on the credential, not the AaaAuthorizedRole table that
		// getRolesForUser reads. Returns false when nobody is signed in.
		return credential != null && credential.getRoles().contains(roleName);
	}

	public String getServerHomeDir() throws Exception
	{
		return getSetting("ServerHome");
	}

	public Long getReferedSiteID(Long siteId, Integer moduleType) throws Exception
	{
		// the site whose settings of the module (4: groups) this site uses (SiteReference), else the site itself
		Criteria criteria = new Criteria(Column.getColumn("SiteReference", "SITEID"), siteId, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("SiteReference", "MODULETYPE"), moduleType, QueryConstants.EQUAL));
		Long refered = (Long) DataAccessUtil.getInstance().get("SiteReference", criteria).getFirstValue("SiteReference", "REFEREDSITEID");
		// For example, if site 5 refers to site 1 for module 4, the method returns 1. If site 5
		// has no SiteReference row for that module, it returns 5.
		return refered == null ? siteId : refered;
	}

	public String getUserEMailID(Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("SDUser", "USERID"), userId, QueryConstants.EQUAL);
		return (String) DataAccessUtil.getInstance().get("SDUser", criteria).getFirstValue("SDUser", "EMAILID");
	}

	public void populateSystemLog(String module, String operation, String message, String details, int logType, int severity) throws Exception
	{
		Row row = new Row("SystemLog");
		// values and columns are parallel arrays, so index i of one pairs with index i of the
		// other; reorder both together. LOGTIME is in epoch milliseconds, and USERID is null when
		// nobody is signed in.
		Object[] values = {module, operation, message, details, logType, severity, getUserId(), System.currentTimeMillis()};
		String[] columns = {"MODULE", "OPERATION", "MESSAGE", "DETAILS", "LOGTYPE", "SEVERITY", "USERID", "LOGTIME"};
		for(int i = 0; i < columns.length; i++)
		{
			row.set(columns[i], values[i]);
		}
		DataObject dataObject = new DataObject();
		dataObject.addRow(row);
		// Writes the single new SystemLog row through DataAccessUtil.update.
		DataAccessUtil.getInstance().update(dataObject);
	}
}
