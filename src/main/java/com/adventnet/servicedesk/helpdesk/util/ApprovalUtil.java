/*
 * Resolves an approval status id to its STATUSNAME from ApprovalStatusDefinition, falling back to
 * the caller's default.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class ApprovalUtil
{
	public static String getApprStatusName(Long statusId, String defaultValue) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("ApprovalStatusDefinition", "STATUSID"), statusId, QueryConstants.EQUAL);
		Object name = DataAccessUtil.getInstance().get("ApprovalStatusDefinition", criteria).getFirstValue("ApprovalStatusDefinition", "STATUSNAME");
		// A null name yields defaultValue, so callers get display text instead of null unless they
		// pass null.
		return name == null ? defaultValue : (String) name;
	}
}
