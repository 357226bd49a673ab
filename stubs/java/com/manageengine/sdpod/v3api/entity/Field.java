// Stand-in for the REST API framework: a field of an entity type.
package com.manageengine.sdpod.v3api.entity;

public class Field
{
	private Entity entity;
	private String name;

	Field(Entity entity, String name)
	{
		this.entity = entity;
		this.name = name;
	}

	public Entity getEntity()
	{
		return entity;
	}

	public String getName()
	{
		return name;
	}
}
