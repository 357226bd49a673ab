package com.manageengine.servicedesk.change;

import com.adventnet.persistence.DataObject;
import java.util.HashMap;

public class CMSubmission
{
	private static CMSubmission instance = null;

	public static synchronized CMSubmission getInstance()
	{
		if(instance == null)
		{
			instance = new CMSubmission();
		}
		return instance;
	}

	public DataObject addChange(HashMap values, String authKey, String operation) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public DataObject getChangeDetailsTable(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public DataObject fetchChangeDetailsTable(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
