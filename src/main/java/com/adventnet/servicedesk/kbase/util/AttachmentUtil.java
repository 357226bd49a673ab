/*
 * Stores and removes change attachments on disk under the server home directory. handleAttachments
 * copies a file into a per-entity folder and saves a ChangeAttachment row with the relative path.
 * getAttachmentsPathList reads those rows back and resolves them to absolute paths, which
 * deleteAttachments then removes. The stored paths are relative, so they always pass through
 * getAbsolutePath.
 */
package com.adventnet.servicedesk.kbase.util;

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
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.manageengine.servicedesk.change.db.CMQueryUtil;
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
		// The path is resolved against the server home directory, so a relative path like
		// attachments/... lands inside it.
		return new File(ServiceDeskUtil.getInstance().getServerHomeDir(), path).getPath();
	}

	public void handleAttachments(File file, Long authId, NavigationInfo navInfo, Entity entity, Long entityId, Field attachField, Long userId, String description) throws Exception
	{
		// a copy of the file under the server home, as an attachment (ChangeAttachment) of the change or of its descriptive field
		String path = "attachments/" + entity.getName() + "/" + entityId + "/" + file.getName();
		// Example: entity "change", id 15, file a.txt gives attachments/change/15/a.txt under the
		// server home.
		File target = new File(getAbsolutePath(path));
		// Files.copy does not create missing folders, so the parent must exist first.
		target.getParentFile().mkdirs();
		// A file with the same name in the same entity folder overwrites the earlier copy.
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The relative path is stored, not the absolute one. Change attachments key on CHANGEID
		// and any other entity on FIELDID.
		CMQueryUtil.save(CMQueryUtil.newRow("ChangeAttachment", "change".equals(entity.getName()) ? "CHANGEID" : "FIELDID", entityId, "ATTACHMENTNAME", file.getName(),
			"ATTACHMENTPATH", path, "DESCRIPTION", description));
	}

	public List getAttachmentsPathList(String module, Long entityId, Object subEntityId) throws Exception
	{
		// the files of the change's attachments and of its descriptive fields' (the caller's module is "change")
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeAttachment"));
		// A left join keeps attachments that have no descriptive-field row, i.e. those attached to
		// the change directly.
		query.addJoin(new Join("ChangeAttachment", "ChangeDescriptiveField", new String[] {"FIELDID"}, new String[] {"FIELDID"}, Join.LEFT_JOIN));
		// The OR collects both direct attachments and those of the change's descriptive fields.
		query.setCriteria(new Criteria(Column.getColumn("ChangeAttachment", "CHANGEID"), entityId, QueryConstants.EQUAL)
			.or(new Criteria(Column.getColumn("ChangeDescriptiveField", "CHANGEID"), entityId, QueryConstants.EQUAL)));
		List paths = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ChangeAttachment"); it.hasNext();)
		{
			paths.add(getAbsolutePath((String) it.next().get("ATTACHMENTPATH")));
		}
		return paths;
	}

	public void deleteAttachments(List paths) throws Exception
	{
		for(Object path : paths)
		{
			// deleteIfExists skips files that are already gone instead of failing.
			Files.deleteIfExists(new File(path.toString()).toPath());
		}
	}
}
