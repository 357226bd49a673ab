// Stand-in for the REST API framework: an API call and its result.
package com.manageengine.sdpod.v3api;

public class APIRequest
{
	public APIResult result;

	public APIRequest(APIResult result)
	{
		this.result = result;
	}
}
