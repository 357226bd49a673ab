/*
 * Holds only a lazily created, synchronized singleton accessor and has no other behaviour.
 */
package com.manageengine.servicedesk.actionplugin.workorder.util;

public class RequestActionExecutionUtil
{
	private static RequestActionExecutionUtil instance = null;

	public static synchronized RequestActionExecutionUtil getInstance()
	{
		if(instance == null)
		{
			instance = new RequestActionExecutionUtil();
		}
		return instance;
	}
}
