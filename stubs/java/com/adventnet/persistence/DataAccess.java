// Stand-in for the platform's persistence layer: loads DataObjects (one Row per table of a joined row), writes their changes, transactions per thread.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class DataAccess
{
	private static final RelationalAPI API = RelationalAPI.getInstance();

	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	public static DataObject get(SelectQuery query) throws DataAccessException
	{
		try
		{
			List<Column> columns = new ArrayList<Column>();
			List<Object[]> result = API.executeQuery(query, columns);
			Map<String, String> names = API.getTableNames((SelectQueryImpl) query);
			Map<String, Set<Map<String, Object>>> seen = new HashMap<String, Set<Map<String, Object>>>();
			DataObject dataObject = new DataObject();
			for(Object[] values : result)
			{
				Map<String, Row> rows = new LinkedHashMap<String, Row>();
				for(int i = 0; i < values.length; i++)
				{
					Column col = columns.get(i);
					String alias = col.getTableAlias().toUpperCase();
					Row row = rows.computeIfAbsent(alias, a -> new Row(names.getOrDefault(a, a)));
					row.set(col.getColumnAlias() != null ? col.getColumnAlias() : col.getColumnName(), values[i]);
				}
				for(Map.Entry<String, Row> entry : rows.entrySet())
				{
					Row row = entry.getValue();
					boolean allNull = !row.getValues().values().stream().anyMatch(v -> v != null);
					if(!allNull && seen.computeIfAbsent(entry.getKey(), a -> new HashSet<Map<String, Object>>()).add(row.getValues()))
					{
						row.markStored();
						dataObject.append(entry.getKey(), row);
					}
				}
			}
			return dataObject;
		}
		catch(SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	// Writes the rows added, changed and deleted in the DataObject.
	public static DataObject update(DataObject dataObject) throws DataAccessException
	{
		try
		{
			for(Row row : dataObject.getDeletedRows())
			{
				List<Object> params = new ArrayList<Object>();
				String where = whereOf(row, params);
				execute("DELETE FROM " + row.getTableName() + " WHERE " + where, params, null);
			}
			dataObject.getDeletedRows().clear();
			for(Row row : dataObject.getChangedRows())
			{
				List<Object> params = new ArrayList<Object>();
				StringBuilder sql = new StringBuilder();
				for(Map.Entry<String, Object> value : row.getValues().entrySet())
				{
					sql.append(sql.length() > 0 ? ", " : "").append(value.getKey()).append(row.getStoredValues() == null ? "" : " = ?");
					params.add(value.getValue());
				}
				if(row.getStoredValues() == null)
				{
					execute("INSERT INTO " + row.getTableName() + " (" + sql + ") VALUES (" + "?, ".repeat(params.size() - 1) + "?)", params, row);
				}
				else
				{
					String where = whereOf(row, params);
					execute("UPDATE " + row.getTableName() + " SET " + sql + " WHERE " + where, params, null);
				}
				row.markStored();
			}
			dataObject.getChangedRows().clear();
			return dataObject;
		}
		catch(SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	public static void delete(Criteria criteria) throws DataAccessException
	{
		try
		{
			List<Object> params = new ArrayList<Object>();
			String where = API.getCriteriaSQL(criteria, params);
			execute("DELETE FROM " + criteria.getColumn().getTableAlias() + " WHERE " + where, params, null);
		}
		catch(SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private static void execute(String sql, List<Object> params, Row keyTarget) throws SQLException
	{
		try(PreparedStatement ps = API.prepare(sql, params, keyTarget != null))
		{
			ps.executeUpdate();
			if(keyTarget != null)
			{
				ResultSet keys = ps.getGeneratedKeys();
				for(int i = 1; keys.next() && i <= keys.getMetaData().getColumnCount(); i++)
				{
					keyTarget.set(keys.getMetaData().getColumnName(i), keys.getObject(i));
				}
			}
		}
	}

	// Finds a stored row by its primary key, or by all its stored values in a table without one.
	private static String whereOf(Row row, List<Object> params) throws SQLException
	{
		List<String> keys = new ArrayList<String>();
		try(ResultSet rs = API.getConnection().getMetaData().getPrimaryKeys(null, "PUBLIC", row.getTableName().toUpperCase()))
		{
			while(rs.next())
			{
				keys.add(rs.getString("COLUMN_NAME"));
			}
		}
		if(keys.isEmpty())
		{
			keys.addAll(row.getStoredValues().keySet());
		}
		StringBuilder where = new StringBuilder();
		for(String key : keys)
		{
			Object value = row.getStoredValues().get(key);
			where.append(where.length() > 0 ? " AND " : "").append(key).append(value == null ? " IS NULL" : " = ?");
			if(value != null)
			{
				params.add(value);
			}
		}
		return where.toString();
	}

	// The transaction of this thread's connection.
	public static UserTransaction getUserTransaction()
	{
		return new UserTransaction()
		{
			// Calling begin again while a transaction is open just turns auto-commit off again in
			// this stub, with no error, whereas JTA throws NotSupportedException for a nested
			// begin.
			public void begin() throws javax.transaction.SystemException
			{
				try
				{
					API.getConnection().setAutoCommit(false);
				}
				catch(SQLException e)
				{
					throw new javax.transaction.SystemException(e.getMessage());
				}
			}

			public void commit() throws javax.transaction.SystemException
			{
				end(true);
			}

			public void rollback() throws javax.transaction.SystemException
			{
				end(false);
			}

			// When auto-commit is already on, commit and rollback return quietly in this stub,
			// whereas JTA throws IllegalStateException when the thread has no transaction.
			private void end(boolean commit) throws javax.transaction.SystemException
			{
				try
				{
					Connection con = API.getConnection();
					if(!con.getAutoCommit())
					{
						if(commit)
						{
							con.commit();
						}
						else
						{
							con.rollback();
						}
						con.setAutoCommit(true);
					}
				}
				catch(SQLException e)
				{
					throw new javax.transaction.SystemException(e.getMessage());
				}
			}

			// Ignored in this stub, so a later commit still commits; under JTA this marks the
			// transaction so that rollback is its only outcome.
			public void setRollbackOnly()
			{
			}

			// Only NO_TRANSACTION or ACTIVE come back in this stub, never a marked-rollback or
			// other JTA state.
			public int getStatus() throws javax.transaction.SystemException
			{
				try
				{
					return API.getConnection().getAutoCommit() ? Status.STATUS_NO_TRANSACTION : Status.STATUS_ACTIVE;
				}
				catch(SQLException e)
				{
					throw new javax.transaction.SystemException(e.getMessage());
				}
			}

			// The timeout is ignored in this stub; under JTA it bounds the transactions that later
			// begin calls start.
			public void setTransactionTimeout(int seconds)
			{
			}
		};
	}
}
