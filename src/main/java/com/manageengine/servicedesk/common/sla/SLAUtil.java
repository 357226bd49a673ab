/*
 * A lazily created singleton with no other members; the synchronized getInstance makes concurrent
 * first calls share one instance.
 */
package com.manageengine.servicedesk.common.sla;

public class SLAUtil
{
	private static SLAUtil instance = null;

	public static synchronized SLAUtil getInstance()
	{
		if(instance == null)
		{
			instance = new SLAUtil();
		}
		return instance;
	}
}
