/*
 * Holds one raw LinkedHashMap of downtime details, which keeps insertion order. The setter stores
 * the given map itself, so later changes the caller makes to it show here.
 */
package com.manageengine.servicedesk.change.form;

import java.util.LinkedHashMap;

public class PlanningForm
{
	private LinkedHashMap downtimeDetails;

	public LinkedHashMap getDowntimeDetails()
	{
		return downtimeDetails;
	}

	public void setDowntimeDetails(LinkedHashMap downtimeDetails)
	{
		this.downtimeDetails = downtimeDetails;
	}
}
