package com.adventnet.servicedesk.helpdesk.util;

public class ApprovalUtil
{
	public static String getApprStatusName(Long statusId, String defaultValue) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
