// Stand-in for the list-view framework: runs a custom view's query into a table model (a COUNT cell as Integer).
package com.adventnet.customview;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.model.table.CVTableModelImpl;

import java.util.ArrayList;
import java.util.List;

public class CustomViewManager
{
	public ViewData getData(CustomViewRequest request) throws Exception
	{
		List<Column> columns = new ArrayList<Column>();
		List<Object[]> rows = RelationalAPI.getInstance().executeQuery(request.getSelectQuery(), columns);
		Object[] names = new Object[columns.size()];
		for(int i = 0; i < names.length; i++)
		{
			Column col = columns.get(i);
			names[i] = col.getColumnAlias() != null ? col.getColumnAlias() : col.getColumnName();
			for(Object[] row : rows)
			{
				if("COUNT".equals(col.getFunction()) && row[i] != null)
				{
					row[i] = ((Number) row[i]).intValue();
				}
			}
		}
		return new ViewData(new CVTableModelImpl(rows.toArray(new Object[0][]), names));
	}
}
