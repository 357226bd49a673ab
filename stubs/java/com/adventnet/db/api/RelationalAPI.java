// Stand-in for the platform's database layer: the embedded H2 database, a connection per thread, and queries made into SQL.
package com.adventnet.db.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelationalAPI
{
	/**
	 * Unlike the platform's database layer, which works on the database the product is set up
	 * with, this stub uses one in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it, with its rows,
	 * for as long as the JVM runs, even while no connection is open.
	 */
	private static final String URL = "jdbc:h2:mem:helpdesk;DB_CLOSE_DELAY=-1";
	private static final String[] OPERATORS = {" = ", " <> ", " LIKE ", null, " >= ", " > ", " <= ", " < ", " IN ", " NOT IN "};
	private static RelationalAPI instance = null;
	private static boolean created = false;
	private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();
	private final Map<String, List<String>> tableColumns = new HashMap<String, List<String>>();

	public static synchronized RelationalAPI getInstance()
	{
		if(instance == null)
		{
			instance = new RelationalAPI();
		}
		return instance;
	}

	/**
	 * Unlike the platform, which hands out a connection from its data source for the caller to
	 * close, this stub keeps one open connection per thread and returns that same one on every
	 * call, so callers must not close it; the first connection made in the JVM also runs
	 * schema.sql and data.sql.
	 */
	public Connection getConnection() throws SQLException
	{
		Connection con = connection.get();
		if(con == null)
		{
			con = DriverManager.getConnection(URL);
			connection.set(con);
			synchronized(RelationalAPI.class)
			{
				if(!created)
				{
					try(Statement st = con.createStatement())
					{
						st.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
						st.execute("RUNSCRIPT FROM 'classpath:data.sql'");
					}
					created = true;
				}
			}
		}
		return con;
	}

	public String getSelectSQL(SelectQuery query) throws SQLException
	{
		return buildSelect((SelectQueryImpl) query, new ArrayList<Object>(), new ArrayList<Column>());
	}

	// Runs the query; columns receives the selected columns, "*" expanded, in the order of the values.
	public List<Object[]> executeQuery(SelectQuery query, List<Column> columns) throws SQLException
	{
		List<Object> params = new ArrayList<Object>();
		String sql = buildSelect((SelectQueryImpl) query, params, columns);
		List<Object[]> rows = new ArrayList<Object[]>();
		try(PreparedStatement ps = prepare(sql, params, false); ResultSet rs = ps.executeQuery())
		{
			while(rs.next())
			{
				Object[] row = new Object[columns.size()];
				for(int i = 0; i < row.length; i++)
				{
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public PreparedStatement prepare(String sql, List<Object> params, boolean returnKeys) throws SQLException
	{
		PreparedStatement ps = returnKeys ? getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : getConnection().prepareStatement(sql);
		for(int i = 0; i < params.size(); i++)
		{
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	// The table name of every alias of the query, keys upper-case.
	public Map<String, String> getTableNames(SelectQueryImpl query)
	{
		Map<String, String> names = new LinkedHashMap<String, String>();
		names.put(query.getTable().getTableAlias().toUpperCase(), query.getTable().getTableName());
		for(Join join : query.getJoins())
		{
			names.put(join.getReferencedTable().getTableAlias().toUpperCase(), join.getReferencedTable().getTableName());
		}
		return names;
	}

	private String buildSelect(SelectQueryImpl query, List<Object> params, List<Column> columns) throws SQLException
	{
		Table base = query.getTable();
		StringBuilder sql = new StringBuilder(" FROM ").append(base.getTableName()).append(' ').append(base.getTableAlias());
		for(Join join : query.getJoins())
		{
			Table ref = join.getReferencedTable();
			sql.append(join.getJoinType() == Join.INNER_JOIN ? " INNER JOIN " : " LEFT JOIN ").append(ref.getTableName()).append(' ').append(ref.getTableAlias()).append(" ON ");
			for(int i = 0; i < join.getBaseColumns().length; i++)
			{
				sql.append(i > 0 ? " AND " : "").append(join.getBaseTable().getTableAlias()).append('.').append(join.getBaseColumns()[i]);
				sql.append(" = ").append(ref.getTableAlias()).append('.').append(join.getReferencedColumns()[i]);
			}
		}
		Map<String, String> names = getTableNames(query);
		List<Column> selected = new ArrayList<Column>(query.getSelectColumns());
		if(selected.isEmpty())
		{
			for(String alias : names.keySet())
			{
				selected.add(Column.getColumn(alias, "*"));
			}
		}
		for(Column col : selected)
		{
			if("*".equals(col.getColumnName()))
			{
				for(String name : columnsOf(names.get(col.getTableAlias().toUpperCase())))
				{
					columns.add(Column.getColumn(col.getTableAlias(), name));
				}
			}
			else
			{
				columns.add(col);
			}
		}
		StringBuilder select = new StringBuilder("SELECT ");
		for(int i = 0; i < columns.size(); i++)
		{
			select.append(i > 0 ? ", " : "").append(render(columns.get(i)));
		}
		if(query.getCriteria() != null)
		{
			sql.append(" WHERE ").append(getCriteriaSQL(query.getCriteria(), params));
		}
		for(int i = 0; i < query.getGroupByColumns().size(); i++)
		{
			sql.append(i > 0 ? ", " : " GROUP BY ").append(render(query.getGroupByColumns().get(i)));
		}
		for(int i = 0; i < query.getSortColumns().size(); i++)
		{
			SortColumn sort = query.getSortColumns().get(i);
			sql.append(i > 0 ? ", " : " ORDER BY ").append(render(sort.getColumn())).append(sort.isAscending() ? " ASC" : " DESC");
		}
		if(query.getRange() != null)
		{
			int count = query.getRange().getNumOfObjects();
			sql.append(" OFFSET ").append(Math.max(query.getRange().getStartIndex() - 1, 0)).append(" ROWS");
			sql.append(count > 0 ? " FETCH NEXT " + count + " ROWS ONLY" : "");
		}
		return select.append(sql).toString();
	}

	private static String render(Column col)
	{
		String name = col.getTableAlias() + "." + col.getColumnName();
		return col.getFunction() == null ? name : col.getFunction() + "(" + name + ")";
	}

	// The SQL of a criteria, its values appended to params in order.
	public String getCriteriaSQL(Criteria criteria, List<Object> params)
	{
		if(criteria.getOperator() != null)
		{
			return "(" + getCriteriaSQL(criteria.getLeftCriteria(), params) + " " + criteria.getOperator() + " " + getCriteriaSQL(criteria.getRightCriteria(), params) + ")";
		}
		String col = render(criteria.getColumn());
		Object value = criteria.getValue();
		int comparator = criteria.getComparator();
		if(value instanceof Column)
		{
			return col + OPERATORS[comparator] + render((Column) value);
		}
		if(value == null)
		{
			return col + (comparator == QueryConstants.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
		}
		if(value.getClass().isArray())
		{
			int length = Array.getLength(value);
			if(length == 0)
			{
				return comparator == QueryConstants.NOT_IN ? "1 = 1" : "1 = 0";
			}
			StringBuilder in = new StringBuilder(col).append(OPERATORS[comparator]).append('(');
			for(int i = 0; i < length; i++)
			{
				in.append(i > 0 ? ", ?" : "?");
				params.add(Array.get(value, i));
			}
			return in.append(')').toString();
		}
		params.add(value);
		return col + OPERATORS[comparator] + "?";
	}

	public List<String> columnsOf(String tableName) throws SQLException
	{
		List<String> names = tableColumns.get(tableName.toUpperCase());
		if(names == null)
		{
			names = new ArrayList<String>();
			try(ResultSet rs = getConnection().getMetaData().getColumns(null, "PUBLIC", tableName.toUpperCase(), null))
			{
				while(rs.next())
				{
					names.add(rs.getString("COLUMN_NAME"));
				}
			}
			tableColumns.put(tableName.toUpperCase(), names);
		}
		return names;
	}
}
