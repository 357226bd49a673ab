/*
 * Lazily creates one shared TechAutoAssignUtil, which lists a technician's groups by copying what
 * HdServiceDeskUtil returns into a new Vector the caller may change freely.
 */
package com.manageengine.servicedesk.utils;

import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import java.util.Vector;

public class TechAutoAssignUtil
{
	private static TechAutoAssignUtil instance = null;

	public static synchronized TechAutoAssignUtil getInstance()
	{
		if(instance == null)
		{
			instance = new TechAutoAssignUtil();
		}
		return instance;
	}

	// The groups the technician belongs to.
	public Vector getQueueForTech(Long techId) throws Exception
	{
		return new Vector(HdServiceDeskUtil.getInstance().getGroupsForTechnician(techId));
	}
}
