// Stand-in for the platform's query model: a column of a table (or table alias), optionally aggregated.
package com.adventnet.ds.query;

public class Column
{
	private String tableAlias;
	private String columnName;
	private String columnAlias;
	private String function;

	public Column(String tableAlias, String columnName)
	{
		this.tableAlias = tableAlias;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableAlias, String columnName)
	{
		return new Column(tableAlias, columnName);
	}

	public Column count()
	{
		return aggregate("COUNT");
	}

	public Column maximum()
	{
		return aggregate("MAX");
	}

	private Column aggregate(String function)
	{
		Column col = new Column(tableAlias, columnName);
		col.function = function;
		return col;
	}

	public void setColumnAlias(String columnAlias)
	{
		this.columnAlias = columnAlias;
	}

	public String getTableAlias()
	{
		return tableAlias;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getColumnAlias()
	{
		return columnAlias;
	}

	public String getFunction()
	{
		return function;
	}

	public String toString()
	{
		String name = tableAlias + "." + columnName;
		return function == null ? name : function + "(" + name + ")";
	}
}
