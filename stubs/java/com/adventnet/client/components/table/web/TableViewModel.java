// Stand-in for the list-view framework: the view model of a list, holding its table model.
package com.adventnet.client.components.table.web;

public class TableViewModel
{
	private Object tableModel;

	public TableViewModel(Object tableModel)
	{
		this.tableModel = tableModel;
	}

	public Object getTableModel()
	{
		return tableModel;
	}
}
