// Stand-in for the REST API framework: the fields of entity types.
package com.manageengine.sdpod.v3api.entity;

public class EntityFields
{
	public static Field getFieldByName(Entity entity, String name)
	{
		return new Field(entity, name);
	}
}
