/*
 * Resolves a user's language and hands out a few platform services. getLocale reads the user's
 * LOCALE from AaaUser and falls back to the JVM default locale. getLocalisedValue passes that
 * locale to getResourceBundle, which loads ApplicationResources, and then looks up the key there.
 * The class is a lazily created singleton reached through getInstance.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.client.util.LookUpUtil;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.transaction.UserTransaction;

public class ResourcesUtil
{
	private static ResourcesUtil instance = null;

	/**
	 * Synchronized so that two threads making the first call at the same time still create only
	 * one instance.
	 */
	public static synchronized ResourcesUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ResourcesUtil();
		}
		return instance;
	}

	public CustomViewManager getCustomViewManager() throws Exception
	{
		return LookUpUtil.getCVManagerForTable();
	}

	public Locale getLocale(Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL);
		Object tag = DataAccessUtil.getInstance().get("AaaUser", criteria).getFirstValue("AaaUser", "LOCALE");
		// A stored tag such as "fr-FR" becomes French/France; a null LOCALE value gives the JVM
		// default locale.
		return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag.toString());
	}

	public ResourceBundle getResourceBundle(Locale locale) throws Exception
	{
		return ResourceBundle.getBundle("ApplicationResources", locale);
	}

	public String getLocalisedValue(Long userId, String key) throws Exception
	{
		// ResourceBundle.getString throws MissingResourceException when neither the bundle nor its
		// parent bundles hold the key.
		return getResourceBundle(getLocale(userId)).getString(key);
	}

	public UserTransaction getUserTransaction() throws Exception
	{
		return DataAccess.getUserTransaction();
	}
}
