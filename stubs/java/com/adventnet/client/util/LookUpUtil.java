// Stand-in for the list-view framework: finds the custom view manager.
package com.adventnet.client.util;

import com.adventnet.customview.CustomViewManager;

public class LookUpUtil
{
	private static final CustomViewManager MANAGER = new CustomViewManager();

	public static CustomViewManager getCVManagerForTable()
	{
		return MANAGER;
	}
}
