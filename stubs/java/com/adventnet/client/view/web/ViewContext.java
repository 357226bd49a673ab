// Stand-in for the list-view framework: the context of one list view, filled by the host.
package com.adventnet.client.view.web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ViewContext
{
	private Object viewModel;
	private HttpServletRequest request;
	private Map<String, Object> stateParameters = new HashMap<String, Object>();
	private String referenceId;
	private String uniqueId;

	public ViewContext(Object viewModel, HttpServletRequest request, String referenceId, String uniqueId)
	{
		this.viewModel = viewModel;
		this.request = request;
		this.referenceId = referenceId;
		this.uniqueId = uniqueId;
	}

	public Object getViewModel()
	{
		return viewModel;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public Object getStateParameter(String name)
	{
		return stateParameters.get(name);
	}

	public void setStateParameter(String name, Object value)
	{
		stateParameters.put(name, value);
	}

	public String getReferenceId()
	{
		return referenceId;
	}

	public String getUniqueId()
	{
		return uniqueId;
	}
}
