// Stand-in for the platform's query model: a table with an optional alias.
package com.adventnet.ds.query;

public class Table
{
	private String tableName;
	private String tableAlias;

	public Table(String tableName)
	{
		this(tableName, tableName);
	}

	public Table(String tableName, String tableAlias)
	{
		this.tableName = tableName;
		this.tableAlias = tableAlias;
	}

	public static Table getTable(String tableName)
	{
		return new Table(tableName);
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getTableAlias()
	{
		return tableAlias;
	}
}
