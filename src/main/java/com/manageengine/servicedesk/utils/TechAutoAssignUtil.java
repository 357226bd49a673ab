package com.manageengine.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.util.Iterator;
import java.util.Vector;

public class TechAutoAssignUtil
{
	private static TechAutoAssignUtil instance = null;

	public static synchronized TechAutoAssignUtil getInstance()
	{
		if(instance == null)
		{
			instance = new TechAutoAssignUtil();
		}
		return instance;
	}

	// The groups (QueueTechnician) the technician belongs to.
	public Vector getQueueForTech(Long techId) throws Exception
	{
		Vector queues = new Vector();
		Criteria criteria = new Criteria(Column.getColumn("QueueTechnician", "TECHNICIANID"), techId, QueryConstants.EQUAL);
		for(Iterator<Row> it = DataAccessUtil.getInstance().get("QueueTechnician", criteria).getRows("QueueTechnician"); it.hasNext();)
		{
			queues.add(it.next().get("QUEUEID"));
		}
		return queues;
	}
}
