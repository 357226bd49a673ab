// Stand-in for the platform's query model: a condition on a column, or two joined by AND / OR, also matched against loaded rows.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.lang.reflect.Array;

public class Criteria
{
	private Column column;
	private Object value;
	private int comparator;
	private Criteria left;
	private Criteria right;
	private String operator;

	public Criteria(Column column, Object value, int comparator)
	{
		this.column = column;
		this.value = value;
		this.comparator = comparator;
	}

	private Criteria(Criteria left, String operator, Criteria right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Criteria and(Criteria criteria)
	{
		return criteria == null ? this : new Criteria(this, "AND", criteria);
	}

	public Criteria or(Criteria criteria)
	{
		return criteria == null ? this : new Criteria(this, "OR", criteria);
	}

	public Column getColumn()
	{
		return column;
	}

	public Object getValue()
	{
		return value;
	}

	public int getComparator()
	{
		return comparator;
	}

	public Criteria getLeftCriteria()
	{
		return left;
	}

	public Criteria getRightCriteria()
	{
		return right;
	}

	public String getOperator()
	{
		return operator;
	}

	public boolean matches(Row row)
	{
		if(operator != null)
		{
			return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
		}
		Object actual = row.get(column.getColumnName());
		Object expected = value instanceof Column ? row.get(((Column) value).getColumnName()) : value;
		switch(comparator)
		{
			case QueryConstants.EQUAL:
				return same(actual, expected);
			case QueryConstants.NOT_EQUAL:
				return !same(actual, expected);
			case QueryConstants.LIKE:
				return actual != null && actual.toString().toLowerCase().matches(expected.toString().toLowerCase().replace("%", ".*").replace("*", ".*"));
			case QueryConstants.IN:
			case QueryConstants.NOT_IN:
				boolean found = false;
				for(int i = 0; expected != null && expected.getClass().isArray() && i < Array.getLength(expected); i++)
				{
					found = found || same(actual, Array.get(expected, i));
				}
				return found == (comparator == QueryConstants.IN);
			default:
				if(actual == null || expected == null)
				{
					return false;
				}
				int order = compare(actual, expected);
				return comparator == QueryConstants.GREATER_THAN ? order > 0 : comparator == QueryConstants.GREATER_EQUAL ? order >= 0 : comparator == QueryConstants.LESS_THAN ? order < 0 : order <= 0;
		}
	}

	// Numbers match numbers whatever their Java type: "5" equals 5L.
	private static boolean same(Object a, Object b)
	{
		if(a == null || b == null)
		{
			return a == b;
		}
		return compare(a, b) == 0;
	}

	private static int compare(Object a, Object b)
	{
		try
		{
			return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
		}
		catch(NumberFormatException e)
		{
			return a.toString().compareTo(b.toString());
		}
	}

	public String toString()
	{
		if(operator != null)
		{
			return "(" + left + " " + operator + " " + right + ")";
		}
		Object shown = value != null && value.getClass().isArray() ? java.util.Arrays.deepToString(new Object[] {value}) : value;
		return column + " [" + comparator + "] " + shown;
	}
}
