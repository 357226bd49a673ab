/*
 * A checked exception created from a single message string, passed straight to Exception.
 */
package com.adventnet.servicedesk;

public class ServiceDeskException extends Exception
{
	public ServiceDeskException(String message)
	{
		super(message);
	}
}
