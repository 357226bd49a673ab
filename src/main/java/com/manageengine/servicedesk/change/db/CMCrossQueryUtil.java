package com.manageengine.servicedesk.change.db;

import com.adventnet.persistence.DataObject;
import java.util.ArrayList;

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
		throw new UnsupportedOperationException("[change-read]");
	}

	public Long getSDCMRoleID() throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public void deleteChangeAttachment(Long attachmentId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public ArrayList getAttachments(DataObject changeDO) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}
}
