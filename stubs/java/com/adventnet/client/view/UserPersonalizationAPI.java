// Stand-in for the list-view framework: preferences stored per account (table UserPersonalization).
package com.adventnet.client.view;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

public class UserPersonalizationAPI
{
	public static String getUserPreference(String name, Long accountId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("UserPersonalization", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("UserPersonalization", "PREFNAME"), name, QueryConstants.EQUAL));
		return (String) DataAccess.get("UserPersonalization", criteria).getFirstValue("UserPersonalization", "PREFVALUE");
	}
}
