/*
 * A lazily created singleton with no other members; getInstance is synchronized so concurrent
 * first calls share one instance.
 */
package com.manageengine.servicedesk.changes.approvals;

public class CMApprovalUtil
{
	private static CMApprovalUtil instance = null;

	public static synchronized CMApprovalUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CMApprovalUtil();
		}
		return instance;
	}
}
