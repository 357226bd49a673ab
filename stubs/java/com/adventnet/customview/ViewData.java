// Stand-in for the list-view framework: the result of a custom view request.
package com.adventnet.customview;

public class ViewData
{
	private Object model;

	public ViewData(Object model)
	{
		this.model = model;
	}

	public Object getModel()
	{
		return model;
	}
}
