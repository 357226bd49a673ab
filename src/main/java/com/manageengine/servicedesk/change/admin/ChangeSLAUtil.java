/*
 * Singleton that looks up a change SLA's name by its id with one ChangeSLA query.
 */
package com.manageengine.servicedesk.change.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class ChangeSLAUtil
{
	private static ChangeSLAUtil instance = null;

	public static synchronized ChangeSLAUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeSLAUtil();
		}
		return instance;
	}

	public String getName(Long slaId) throws Exception
	{
		// Reads NAME from the ChangeSLA row whose SLAID matches; the cast requires a String.
		return (String) DataAccessUtil.getInstance().get("ChangeSLA", new Criteria(Column.getColumn("ChangeSLA", "SLAID"), slaId, QueryConstants.EQUAL)).getFirstValue("ChangeSLA", "NAME");
	}
}
