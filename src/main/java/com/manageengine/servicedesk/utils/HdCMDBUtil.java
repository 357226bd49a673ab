/*
 * Lazily creates one shared HdCMDBUtil; the method is synchronized so concurrent first calls still
 * get a single instance.
 */
package com.manageengine.servicedesk.utils;

public class HdCMDBUtil
{
	private static HdCMDBUtil instance = null;

	public static synchronized HdCMDBUtil getInstance()
	{
		if(instance == null)
		{
			instance = new HdCMDBUtil();
		}
		return instance;
	}
}
