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

	// The text without surrounding blanks, cut to length characters and "..." when longer.
	public String getTrimmedString(String text, int length) throws Exception
	{
		text = text.trim();
		return text.length() > length ? text.substring(0, length) + "..." : text;
	}

	// The text without its HTML tags, trimmed as getTrimmedString does.
	public String getUnHTMLTrimmedString(String text, int length) throws Exception
	{
		return getTrimmedString(text.replaceAll("<[^>]*>", ""), length);
	}
}
