package com.adventnet.servicedesk.kbase.util;

import com.adventnet.persistence.DataObject;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.ArrayList;
import java.nio.file.Files;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Column;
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
		return new File(ServiceDeskUtil.getInstance().getServerHomeDir(), path).getPath();
	}

	public void handleAttachments(File file, Long authId, NavigationInfo navInfo, Entity entity, Long entityId, Field attachField, Long userId, String description) throws Exception
	{
		// a copy of the file under the server home, as an attachment (ChangeAttachment) of the change or of its descriptive field
		String path = "attachments/" + entity.getName() + "/" + entityId + "/" + file.getName();
		File target = new File(getAbsolutePath(path));
		target.getParentFile().mkdirs();
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Row row = new Row("ChangeAttachment");
		row.set("change".equals(entity.getName()) ? "CHANGEID" : "FIELDID", entityId);
		row.set("ATTACHMENTNAME", file.getName());
		row.set("ATTACHMENTPATH", path);
		row.set("DESCRIPTION", description);
		DataObject dataObject = new DataObject();
		dataObject.addRow(row);
		DataAccessUtil.getInstance().update(dataObject);
	}

	public List getAttachmentsPathList(String module, Long entityId, Object subEntityId) throws Exception
	{
		// the files of the entity's attachments (e.g. ChangeAttachment rows of a change), under the server home
		String table = Character.toUpperCase(module.charAt(0)) + module.substring(1) + "Attachment";
		Criteria crit = new Criteria(Column.getColumn(table, module.toUpperCase() + "ID"), entityId, QueryConstants.EQUAL);
		String home = ServiceDeskUtil.getInstance().getServerHomeDir();
		List paths = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(table, crit).getRows(table); it.hasNext();)
		{
			paths.add(new File(home, (String) it.next().get("ATTACHMENTPATH")).getPath());
		}
		return paths;
	}

	public void deleteAttachments(List paths) throws Exception
	{
		for(Object path : paths)
		{
			Files.deleteIfExists(new File(path.toString()).toPath());
		}
	}
}
