// Stand-in for the list-view framework: the rows of a custom view, held in a Swing table model.
package com.adventnet.model.table;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

import javax.swing.table.DefaultTableModel;

public class CVTableModelImpl extends DefaultTableModel implements CVTableModel, TableNavigatorModel
{
	public CVTableModelImpl(Object[][] rows, Object[] columnNames)
	{
		super(rows, columnNames);
	}

	public int getTotalRecordsCount()
	{
		return getRowCount();
	}
}
