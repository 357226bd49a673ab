/*
 * Builds the project filter for the signed-in user and checks the role that shows the projects
 * tab. getProjectScopeCriteria first checks the ViewAllProjects role and returns null when the
 * user holds it. Otherwise it queries ProjectDetails for the projects the user owns and wraps
 * their ids in an IN criterion on the caller's mapping table.
 */
package com.manageengine.servicedesk.project.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjectPermissionUtil
{
	private static ProjectPermissionUtil instance = null;

	public static synchronized ProjectPermissionUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProjectPermissionUtil();
		}
		return instance;
	}

	// The projects (mappingTable.PROJECTID) the signed-in user may see: all with ViewAllProjects (null), else those they own.
	public Criteria getProjectScopeCriteria(String module, String mappingTable, Long projectId, Object context) throws Exception
	{
		ServiceDeskUtil sdUtil = ServiceDeskUtil.getInstance();
		if(sdUtil.isUserContainsRole("ViewAllProjects"))
		{
			return null;
		}
		Criteria owned = new Criteria(Column.getColumn("ProjectDetails", "OWNERID"), sdUtil.getUserId(), QueryConstants.EQUAL);
		if(projectId != null)
		{
			// A given projectId narrows the owned set to that one project, so a project the user
			// does not own yields an empty id list.
			owned = owned.and(new Criteria(Column.getColumn("ProjectDetails", "PROJECTID"), projectId, QueryConstants.EQUAL));
		}
		List ids = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ProjectDetails", owned).getRows("ProjectDetails"); it.hasNext();)
		{
			ids.add(it.next().get("PROJECTID"));
		}
		// Example: a user who owns projects 5 and 9 gets mappingTable.PROJECTID IN (5, 9).
		return new Criteria(Column.getColumn(mappingTable, "PROJECTID"), ids.toArray(), QueryConstants.IN);
	}

	public boolean isUserAllowedToViewProjectsTab() throws Exception
	{
		return ServiceDeskUtil.getInstance().isUserContainsRole("ViewProjects");
	}
}
