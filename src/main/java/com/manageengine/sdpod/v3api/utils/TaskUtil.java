/*
 * Maps a module name to the table that links that module's entities to tasks, and to that table's
 * entity id column. The class is a lazily created, synchronized singleton.
 */
package com.manageengine.sdpod.v3api.utils;

public class TaskUtil
{
	private static TaskUtil instance = null;

	public static synchronized TaskUtil getInstance()
	{
		if(instance == null)
		{
			instance = new TaskUtil();
		}
		return instance;
	}

	// [0] the table mapping the module's entities to their tasks, [1] its entity id column
	public String[] getTaskTableDetailsForModule(String module) throws Exception
	{
		// The prefix and suffix checks run before the switch, so any "cm_" name, even one ending
		// in "_template", maps to CustomModuleToTasks.
		if(module.startsWith("cm_"))
		{
			return new String[] {"CustomModuleToTasks", "ENTITYID"};
		}
		if(module.endsWith("_template"))
		{
			return new String[] {"TaskTemplateDetails", "PARENTID"};
		}
		// A null module throws NullPointerException at startsWith, and an unknown module returns
		// null, which callers must check. "project" and "milestone" share TaskToProjects and
		// differ only in the id column.
		switch(module)
		{
			case "request": return new String[] {"WorkOrderToTaskDetails", "WORKORDERID"};
			case "problem": return new String[] {"ProblemToTaskDetails", "PROBLEMID"};
			case "change": return new String[] {"ChangeToTaskDetails", "CHANGEID"};
			case "release": return new String[] {"ReleaseToTasks", "RELEASEID"};
			case "project": return new String[] {"TaskToProjects", "PROJECTID"};
			case "milestone": return new String[] {"TaskToProjects", "MILESTONEID"};
			default: return null;
		}
	}
}
