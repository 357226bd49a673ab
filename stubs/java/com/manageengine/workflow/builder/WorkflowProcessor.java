// Stand-in for the workflow engine: no closure rule is configured, so no check ever blocks a change.
package com.manageengine.workflow.builder;

import com.manageengine.sdpod.v3api.bean.EntityBeanObject;

public class WorkflowProcessor
{
	private static WorkflowProcessor instance = null;

	public static synchronized WorkflowProcessor getInstance()
	{
		if(instance == null)
		{
			instance = new WorkflowProcessor();
		}
		return instance;
	}

	// The id of the closure rule that blocks the entity, or null when none does.
	public Long closureRuleCheck(String entity, Long entityId, EntityBeanObject bean)
	{
		return null;
	}
}
