// Stand-in for the REST API framework: an entity type by name.
package com.manageengine.sdpod.v3api.entity;

public class Entity
{
	private String name;

	private Entity(String name)
	{
		this.name = name;
	}

	public static Entity getByName(String name)
	{
		return new Entity(name);
	}

	public String getName()
	{
		return name;
	}
}
