// Stand-in for the list-view framework: what a cell transformer is handed for one column and cell, filled by the host.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TransformerContext
{
	private ViewContext viewContext;
	private String propertyName;
	private DataObject columnConfiguration;
	private HashMap renderedAttributes = new HashMap();
	private Map<String, Object> rowValues = new HashMap<String, Object>();
	private int rowIndex;
	private int columnIndex;

	public TransformerContext(ViewContext viewContext, String propertyName, DataObject columnConfiguration, int columnIndex)
	{
		this.viewContext = viewContext;
		this.propertyName = propertyName;
		this.columnConfiguration = columnConfiguration;
		this.columnIndex = columnIndex;
	}

	// Moves the context to a row: its values by column name, and a fresh set of rendered attributes.
	public void setRow(int rowIndex, Map<String, Object> rowValues)
	{
		this.rowIndex = rowIndex;
		this.rowValues = rowValues;
		this.renderedAttributes = new HashMap();
	}

	public HttpServletRequest getRequest()
	{
		return viewContext.getRequest();
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public DataObject getColumnConfiguration()
	{
		return columnConfiguration;
	}

	public ViewContext getViewContext()
	{
		return viewContext;
	}

	public HashMap getRenderedAttributes()
	{
		return renderedAttributes;
	}

	public Object getAssociatedPropertyValue(String name)
	{
		return rowValues.get(name);
	}

	public Object getPropertyValue()
	{
		return rowValues.get(propertyName);
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}
}
