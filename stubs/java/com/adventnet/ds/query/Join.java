// Stand-in for the platform's query model: a join on equal columns; type 1 is a left join, 2 an inner join.
package com.adventnet.ds.query;

public class Join
{
	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;
	private Table baseTable;
	private Table referencedTable;
	private String[] baseColumns;
	private String[] referencedColumns;
	private int joinType;

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType)
	{
		this(baseTable, referencedTable, baseColumns, referencedColumns, baseTable, referencedTable, joinType);
	}

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, String baseAlias, String referencedAlias, int joinType)
	{
		this.baseTable = new Table(baseTable, baseAlias);
		this.referencedTable = new Table(referencedTable, referencedAlias);
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.joinType = joinType;
	}

	public Table getBaseTable()
	{
		return baseTable;
	}

	public Table getReferencedTable()
	{
		return referencedTable;
	}

	public String[] getBaseColumns()
	{
		return baseColumns;
	}

	public String[] getReferencedColumns()
	{
		return referencedColumns;
	}

	public int getJoinType()
	{
		return joinType;
	}
}
