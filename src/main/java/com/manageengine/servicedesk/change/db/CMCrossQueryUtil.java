/*
 * Small database helpers for changes: whether a user has a login account, the id of the
 * change-manager role, and reading and deleting a change's attachments. Each method builds an
 * equality Criteria on one column and runs it through DataAccessUtil. The only state is the lazily
 * created singleton.
 */
package com.manageengine.servicedesk.change.db;

import java.util.Arrays;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Column;
import com.adventnet.persistence.DataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CMCrossQueryUtil
{
	private static CMCrossQueryUtil instance = null;

	public static synchronized CMCrossQueryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CMCrossQueryUtil();
		}
		return instance;
	}

	public static Boolean isLoginUser(String userId) throws Exception
	{
		// a user with a login account (AaaLogin), not one who acts only through links
		Criteria crit = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Long.valueOf(userId), QueryConstants.EQUAL);
		// One or more AaaLogin rows for the id means the user can log in. userId must be numeric,
		// or Long.valueOf throws.
		return !DataAccessUtil.getInstance().get("AaaLogin", crit).isEmpty();
	}

	public Long getSDCMRoleID() throws Exception
	{
		// the help-desk role of change managers
		Criteria crit = new Criteria(Column.getColumn("AaaRole", "NAME"), "SDChangeManager", QueryConstants.EQUAL);
		// Takes ROLE_ID from the first matching AaaRole row.
		return (Long) DataAccessUtil.getInstance().get("AaaRole", crit).getFirstValue("AaaRole", "ROLE_ID");
	}

	public void deleteChangeAttachment(Long attachmentId) throws Exception
	{
		// the row and its file under the server home
		Criteria crit = new Criteria(Column.getColumn("ChangeAttachment", "ATTACHMENTID"), attachmentId, QueryConstants.EQUAL);
		// The stored path is relative. AttachmentUtil resolves it to an absolute path before the
		// file is removed.
		String path = (String) DataAccessUtil.getInstance().get("ChangeAttachment", crit).getFirstValue("ChangeAttachment", "ATTACHMENTPATH");
		AttachmentUtil.getInstance().deleteAttachments(Arrays.asList(AttachmentUtil.getInstance().getAbsolutePath(path)));
		// The row is deleted after the file. If the file removal throws, the row stays and still
		// points at the path.
		DataAccessUtil.getInstance().delete(crit);
	}

	public ArrayList getAttachments(DataObject changeDO) throws Exception
	{
		// the change's attachments: maps of ATTACHMENTID, ATTACHMENTNAME, ATTACHMENTPATH
		Criteria crit = new Criteria(Column.getColumn("ChangeAttachment", "CHANGEID"), changeDO.getFirstValue("ChangeDetails", "CHANGEID"), QueryConstants.EQUAL);
		ArrayList attachments = new ArrayList();
		// Rows come in the order the query returns them. A change with no attachments yields an
		// empty list.
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("ChangeAttachment", crit).getRows("ChangeAttachment"); it.hasNext();)
		{
			Row row = it.next();
			HashMap attachment = new HashMap();
			// Only these three columns are copied into each map; every other column of the row is
			// left out.
			for(String col : new String[] {"ATTACHMENTID", "ATTACHMENTNAME", "ATTACHMENTPATH"})
			{
				attachment.put(col, row.get(col));
			}
			attachments.add(attachment);
		}
		return attachments;
	}
}
