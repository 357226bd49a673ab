// Stand-in for the platform's query model: the select query that RelationalAPI turns into SQL.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery
{
	private Table table;
	private List<Column> selectColumns = new ArrayList<Column>();
	private List<Join> joins = new ArrayList<Join>();
	private List<SortColumn> sortColumns = new ArrayList<SortColumn>();
	private List<Column> groupByColumns = new ArrayList<Column>();
	private Criteria criteria;
	private Range range;

	public SelectQueryImpl(Table table)
	{
		this.table = table;
	}

	public void addSelectColumn(Column column)
	{
		selectColumns.add(column);
	}

	public void addJoin(Join join)
	{
		joins.add(join);
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}

	public void setRange(Range range)
	{
		this.range = range;
	}

	public void addSortColumn(SortColumn sortColumn)
	{
		sortColumns.add(sortColumn);
	}

	public void addSortColumn(SortColumn sortColumn, int index)
	{
		sortColumns.add(Math.min(index, sortColumns.size()), sortColumn);
	}

	public void addGroupByColumn(Column column)
	{
		groupByColumns.add(column);
	}

	public Table getTable()
	{
		return table;
	}

	public List<Column> getSelectColumns()
	{
		return selectColumns;
	}

	public List<Join> getJoins()
	{
		return joins;
	}

	public List<SortColumn> getSortColumns()
	{
		return sortColumns;
	}

	public List<Column> getGroupByColumns()
	{
		return groupByColumns;
	}

	public Range getRange()
	{
		return range;
	}

	public String toString()
	{
		return "SELECT " + selectColumns + " FROM " + table.getTableName() + " WHERE " + criteria;
	}
}
