package com.adventnet.servicedesk.utils;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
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
		logger.log(Level.INFO, "Rolling back: {0}", message);
		ResourcesUtil.getInstance().getUserTransaction().rollback();
	}

	public Long getUserId() throws Exception
	{
		Credential credential = AuthUtil.getUserCredential();
		return credential == null ? null : credential.getUserId();
	}

	public boolean isModuleEnabled(String moduleName) throws Exception
	{
		return Boolean.parseBoolean(getSetting(moduleName));
	}

	// A value of the settings table (GlobalConfig), null when unset.
	public String getSetting(String parameter) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL);
		return (String) DataAccessUtil.getInstance().get("GlobalConfig", criteria).getFirstValue("GlobalConfig", "PARAMVALUE");
	}

	public Column addMaxAggregateFunction(Column column) throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public String getUserType() throws Exception
	{
		throw new UnsupportedOperationException("[tasks]");
	}

	public List getRolesForUser(Long userId) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, 2));
		query.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "USER_ID"), userId, QueryConstants.EQUAL));
		List roles = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("AaaRole"); it.hasNext();)
		{
			roles.add(it.next().get("NAME"));
		}
		return roles;
	}

	public Map getUserSites(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-scope]");
	}

	public Long getUserSite(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-scope]");
	}

	public boolean isSiteEnabled() throws Exception
	{
		return Boolean.parseBoolean(getSetting("SiteEnabled"));
	}

	public String getUserName(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public boolean isUserContainsRole(String roleName) throws Exception
	{
		Credential credential = AuthUtil.getUserCredential();
		return credential != null && credential.getRoles().contains(roleName);
	}

	public String getServerHomeDir() throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Long getReferedSiteID(Long siteId, Integer moduleType) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public String getUserEMailID(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public void populateSystemLog(String module, String operation, String message, String details, int logType, int severity) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}
}
