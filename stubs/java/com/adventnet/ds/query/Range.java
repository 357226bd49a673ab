// Stand-in for the platform's query model: rows from start (1-based) and how many (0 or less: all).
package com.adventnet.ds.query;

public class Range
{
	private int startIndex;
	private int numOfObjects;

	public Range(int startIndex, int numOfObjects)
	{
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getNumOfObjects()
	{
		return numOfObjects;
	}
}
