// Stand-in for the list-view framework: a request for the rows of a query.
package com.adventnet.customview;

import com.adventnet.ds.query.SelectQuery;

public class CustomViewRequest
{
	private SelectQuery selectQuery;

	public CustomViewRequest(SelectQuery selectQuery)
	{
		this.selectQuery = selectQuery;
	}

	public SelectQuery getSelectQuery()
	{
		return selectQuery;
	}
}
