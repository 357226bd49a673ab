// Stand-in for the list-view framework: a table model that knows its record count.
package com.adventnet.idioms.tablenavigator;

public interface TableNavigatorModel
{
	int getTotalRecordsCount();

	Object getValueAt(int row, int column);
}
