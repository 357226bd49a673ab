// Stand-in for the sign-in service: keeps the signed-in user of the thread, with their roles from the database.
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuthUtil
{
	private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<Credential>();

	public static Credential getUserCredential()
	{
		return CREDENTIAL.get();
	}

	// Signs the user in on this thread, as the web container would; null signs out.
	public static void signIn(Long userId) throws Exception
	{
		if(userId == null)
		{
			CREDENTIAL.remove();
			return;
		}
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("AaaRole", "*"));
		query.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "USER_ID"), userId, QueryConstants.EQUAL));
		DataObject roles = DataAccess.get(query);
		List names = new ArrayList();
		for(Iterator<Row> it = roles.getRows("AaaRole"); it.hasNext();)
		{
			names.add(it.next().get("NAME"));
		}
		CREDENTIAL.set(new Credential(userId, names));
	}
}
