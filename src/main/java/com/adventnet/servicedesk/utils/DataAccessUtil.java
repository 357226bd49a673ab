package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class DataAccessUtil
{
	private static DataAccessUtil instance = null;

	public static synchronized DataAccessUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DataAccessUtil();
		}
		return instance;
	}

	public DataObject get(String tableName, Criteria criteria) throws Exception
	{
		return DataAccess.get(tableName, criteria);
	}

	public DataObject get(SelectQuery query) throws Exception
	{
		return DataAccess.get(query);
	}

	// Writes the rows added, changed and deleted in the DataObject.
	public DataObject update(DataObject dataObject) throws Exception
	{
		return DataAccess.update(dataObject);
	}

	public void delete(Criteria criteria) throws Exception
	{
		DataAccess.delete(criteria);
	}
}
