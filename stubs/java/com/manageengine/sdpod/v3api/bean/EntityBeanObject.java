// Stand-in for the REST API framework: an entity as JSON.
package com.manageengine.sdpod.v3api.bean;

import org.json.JSONObject;

public class EntityBeanObject extends JSONObject
{
}
