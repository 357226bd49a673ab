package com.adventnet.servicedesk.setup.util;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.HashMap;

public class UserAdminUtil
{
	// id of the "all technicians" tag entry, never a user id
	public static final Long ALL_TECH_ID = -1L;

	private static UserAdminUtil instance = null;

	public static synchronized UserAdminUtil getInstance()
	{
		if(instance == null)
		{
			instance = new UserAdminUtil();
		}
		return instance;
	}

	// MSP edition: the name with the account manager icon when the user holds the AccountManager role.
	public String getAccMgrNameWithIcon(String name, Long userId) throws Exception
	{
		if(ServiceDeskUtil.getInstance().getRolesForUser(userId).contains("AccountManager"))
		{
			return name + "<span class='accmgr-icon'></span>";
		}
		return name;
	}

	// The VIP icon after the name in the cell of a requester (ORIGINATORID) who is a VIP user.
	public void setVIPIconWithName(TransformerContext context) throws Exception
	{
		Criteria vip = new Criteria(Column.getColumn("SDUser", "USERID"), context.getAssociatedPropertyValue("ORIGINATORID"), QueryConstants.EQUAL);
		vip = vip.and(new Criteria(Column.getColumn("SDUser", "ISVIPUSER"), Boolean.TRUE, QueryConstants.EQUAL));
		if(!DataAccessUtil.getInstance().get("SDUser", vip).isEmpty())
		{
			HashMap attributes = context.getRenderedAttributes();
			attributes.put("VALUE", attributes.get("VALUE") + "<span class='vip-icon' title='VIP'></span>");
		}
	}
}
