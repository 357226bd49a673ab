/*
 * Looks up configuration items (CI table) through the DataAccessUtil singleton. One method maps a
 * resource id to its CIID and the other maps a CIID to its CINAME. Each reads the first matching
 * row of a single-table fetch.
 */
package com.adventnet.servicedesk.cmdb.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class CMDBUtil
{
	private static CMDBUtil instance = null;

	/**
	 * Created lazily on first call; synchronized so concurrent first callers share one instance.
	 */
	public static synchronized CMDBUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CMDBUtil();
		}
		return instance;
	}

	public Long getCIIDForResourceId(Long resourceId) throws Exception
	{
		return (Long) DataAccessUtil.getInstance().get("CI", new Criteria(Column.getColumn("CI", "RESOURCEID"), resourceId, QueryConstants.EQUAL)).getFirstValue("CI", "CIID");
	}

	public String getCINameToDisplay(Long ciId) throws Exception
	{
		return (String) DataAccessUtil.getInstance().get("CI", new Criteria(Column.getColumn("CI", "CIID"), ciId, QueryConstants.EQUAL)).getFirstValue("CI", "CINAME");
	}
}
