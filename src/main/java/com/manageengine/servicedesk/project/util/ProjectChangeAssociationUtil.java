/*
 * Works on the links between changes and projects stored in ChangeToProjects. notifyProjectOwner
 * joins these links to ProjectDetails to collect distinct owner ids. When the template is enabled,
 * it passes them to ChangeODAPIUtil.notifyUsingTemplate. getParentChildProjects lists a change's
 * linked project ids in the ArrayList<Long> form that cancelChildProjectOnChangeDelete accepts.
 * That method sets each listed project's STATUSNAME to "Canceled" and saves all of them in one
 * update.
 */
package com.manageengine.servicedesk.project.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.manageengine.servicedesk.change.CMSubmission;
import com.manageengine.servicedesk.changes.util.ChangeODAPIUtil;
import java.util.ArrayList;
import java.util.Iterator;

public class ProjectChangeAssociationUtil
{
	private static ProjectChangeAssociationUtil instance = null;

	public static synchronized ProjectChangeAssociationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ProjectChangeAssociationUtil();
		}
		return instance;
	}

	public void notifyProjectOwner(Long changeId, String template) throws Exception
	{
		// The owners of the projects the change is linked to, each once.
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeToProjects"));
		query.addJoin(new Join("ChangeToProjects", "ProjectDetails", new String[] {"PROJECTID"}, new String[] {"PROJECTID"}, Join.INNER_JOIN));
		// The NOT_EQUAL null criterion leaves out linked projects that have no owner.
		query.setCriteria(new Criteria(Column.getColumn("ChangeToProjects", "CHANGEID"), changeId, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("ProjectDetails", "OWNERID"), null, QueryConstants.NOT_EQUAL)));
		ArrayList<Long> owners = new ArrayList<Long>();
		// Rows are read from the joined ProjectDetails table because OWNERID lives there. The
		// contains check keeps each owner once, so two linked projects with the same owner give
		// one entry.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ProjectDetails"); it.hasNext();)
		{
			Long owner = it.next().getLong("OWNERID");
			if(!owners.contains(owner))
			{
				owners.add(owner);
			}
		}
		// No notice is stored when no owner is found or the template is disabled, and the change
		// details are fetched only after this check passes.
		if(!owners.isEmpty() && NotificationUtil.getInstance().isNotificationEnabled(template))
		{
			ChangeODAPIUtil.getInstance().notifyUsingTemplate(owners, changeId, template, CMSubmission.getInstance().fetchChangeDetailsTable(changeId), null);
		}
	}

	public ArrayList<Long> getParentChildProjects(Long changeId) throws Exception
	{
		// the projects that the change is the parent of
		ArrayList<Long> projectIds = new ArrayList<Long>();
		Criteria crit = new Criteria(Column.getColumn("ChangeToProjects", "CHANGEID"), changeId, QueryConstants.EQUAL);
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeToProjects", crit).getRows("ChangeToProjects"); it.hasNext();)
		{
			projectIds.add((Long) it.next().get("PROJECTID"));
		}
		return projectIds;
	}

	public void cancelChildProjectOnChangeDelete(ArrayList<Long> projectIds) throws Exception
	{
		// The project ids go into an IN criterion as an Object array.
		Criteria crit = new Criteria(Column.getColumn("ProjectDetails", "PROJECTID"), projectIds.toArray(), QueryConstants.IN);
		DataObject projects = DataAccessUtil.getInstance().get("ProjectDetails", crit);
		for(Iterator<Row> it = projects.getRows("ProjectDetails"); it.hasNext();)
		{
			Row row = it.next();
			// Each row is changed in memory and marked with updateRow, and nothing is written
			// until the single update after the loop.
			row.set("STATUSNAME", "Canceled");
			projects.updateRow(row);
		}
		DataAccessUtil.getInstance().update(projects);
	}
}
