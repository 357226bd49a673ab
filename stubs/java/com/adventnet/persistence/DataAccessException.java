// Stand-in for the platform's persistence layer: a failure reading or writing the database.
package com.adventnet.persistence;

public class DataAccessException extends Exception
{
	public DataAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
