// Stand-in for the REST API framework: the operation of an API call.
package com.manageengine.sdpod.v3api;

public enum EntityOperation
{
	GET
}
