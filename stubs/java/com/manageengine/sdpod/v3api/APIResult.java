// Stand-in for the REST API framework: the result of an API call.
package com.manageengine.sdpod.v3api;

import org.json.JSONObject;

public class APIResult
{
	private JSONObject json;

	public APIResult(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getResultJSON(EntityOperation operation)
	{
		return json;
	}
}
