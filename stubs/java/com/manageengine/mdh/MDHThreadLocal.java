// Stand-in for the portal layer: the portal (help desk) the thread serves; the host sets it, 1 by default.
package com.manageengine.mdh;

public class MDHThreadLocal
{
	private static final ThreadLocal<Long> HELPDESK = ThreadLocal.withInitial(() -> 1L);

	public static Long getHelpdesk()
	{
		return HELPDESK.get();
	}

	public static void setHelpdesk(Long helpdeskId)
	{
		HELPDESK.set(helpdeskId);
	}
}
