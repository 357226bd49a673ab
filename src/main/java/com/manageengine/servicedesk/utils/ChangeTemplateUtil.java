package com.manageengine.servicedesk.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ChangeTemplateUtil
{
	private static ChangeTemplateUtil instance = null;

	public static synchronized ChangeTemplateUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeTemplateUtil();
		}
		return instance;
	}

	public Boolean isTemplateDeleted(Long templateId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public ArrayList getUDFFields(Long templateId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Set gettemplateMandatoryFields(Long templateId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public HashMap getdisplayDBNameMapping() throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}
}
