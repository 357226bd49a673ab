/*
 * A simple form bean holding a list entry's name and id as strings, set and read through plain
 * accessors.
 */
package com.adventnet.servicedesk.helpdesk;

public class CommonListForm
{
	private String name;
	private String id;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}
}
