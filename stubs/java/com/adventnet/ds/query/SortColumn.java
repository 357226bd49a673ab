// Stand-in for the platform's query model: a column to sort by.
package com.adventnet.ds.query;

public class SortColumn
{
	private Column column;
	private boolean ascending;

	public SortColumn(Column column, boolean ascending)
	{
		this.column = column;
		this.ascending = ascending;
	}

	public Column getColumn()
	{
		return column;
	}

	public boolean isAscending()
	{
		return ascending;
	}
}
