package com.adventnet.servicedesk.common;

import com.adventnet.persistence.DataObject;
import java.util.HashMap;

public class ProblemAndChangeUtil
{
	private static ProblemAndChangeUtil instance = null;

	public static synchronized ProblemAndChangeUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProblemAndChangeUtil();
		}
		return instance;
	}

	public DataObject getColumnAliases(String tableName) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public boolean assignOwner(Long entityId, Long ownerId, String module, DataObject entityDO) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public void checkAndAddDetail(DataObject dataObject, HashMap details, String tableName, String idColumn, Object idValue, String nameColumn, String key, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public void checkAndAddBooleanDetail(DataObject dataObject, HashMap details, String tableName, String idColumn, Object idValue, String valueColumn, String key, Boolean defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public void updateCMDB(String module, String operation, DataObject entityDO) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}
}
