package com.adventnet.servicedesk.common;

public class StringUtil
{
	private static StringUtil instance = null;

	public static synchronized StringUtil getInstance()
	{
		if(instance == null)
		{
			instance = new StringUtil();
		}
		return instance;
	}

	public String getTrimmedString(String text, int length) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}

	public String getUnHTMLTrimmedString(String text, int length) throws Exception
	{
		throw new UnsupportedOperationException("[problem-list]");
	}
}
