// Stand-in for the list-view framework: the table model of a custom view.
package com.adventnet.model.table;

public interface CVTableModel
{
	int getRowCount();

	Object getValueAt(int row, int column);
}
