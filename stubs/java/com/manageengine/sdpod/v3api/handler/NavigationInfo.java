// Stand-in for the REST API framework: the path of an API call (e.g. /changes/5/attachments).
package com.manageengine.sdpod.v3api.handler;

public class NavigationInfo
{
	private String path;

	public NavigationInfo(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
}
