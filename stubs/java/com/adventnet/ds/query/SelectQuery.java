// Stand-in for the platform's query model: a select query (see SelectQueryImpl).
package com.adventnet.ds.query;

public interface SelectQuery
{
	void addSelectColumn(Column column);

	void addJoin(Join join);

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void setRange(Range range);

	void addSortColumn(SortColumn sortColumn);
}
