package com.adventnet.servicedesk.kbase.util;

import com.manageengine.sdpod.v3api.entity.Entity;
import com.manageengine.sdpod.v3api.entity.Field;
import com.manageengine.sdpod.v3api.handler.NavigationInfo;
import java.io.File;
import java.util.List;

public class AttachmentUtil
{
	private static AttachmentUtil instance = null;

	public static synchronized AttachmentUtil getInstance()
	{
		if(instance == null)
		{
			instance = new AttachmentUtil();
		}
		return instance;
	}

	public String getAbsolutePath(String path) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void handleAttachments(File file, Long authId, NavigationInfo navInfo, Entity entity, Long entityId, Field attachField, Long userId, String description) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public List getAttachmentsPathList(String module, Long entityId, Object subEntityId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public void deleteAttachments(List paths) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}
}
