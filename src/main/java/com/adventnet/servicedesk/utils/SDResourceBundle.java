package com.adventnet.servicedesk.utils;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

// The messages (ApplicationResources) in the language of a request, a locale or a user.
public class SDResourceBundle
{
	private ResourceBundle bundle;

	public SDResourceBundle(HttpServletRequest request)
	{
		this(request.getLocale());
	}

	public SDResourceBundle(Locale locale)
	{
		bundle = ResourceBundle.getBundle("ApplicationResources", locale);
	}

	public SDResourceBundle(Long userId) throws Exception
	{
		this(ResourcesUtil.getInstance().getLocale(userId));
	}

	public String getString(String key) throws Exception
	{
		return bundle.getString(key);
	}
}
