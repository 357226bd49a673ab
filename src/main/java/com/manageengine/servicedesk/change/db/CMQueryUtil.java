package com.manageengine.servicedesk.change.db;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.persistence.DataObject;
import com.manageengine.servicedesk.change.form.ChangeForm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CMQueryUtil
{
	private static CMQueryUtil instance = null;

	public static synchronized CMQueryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CMQueryUtil();
		}
		return instance;
	}

	public Map getCMCOCRDisplayNames() throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public HashMap getChangeCountForTech(Long techId, long startTime, long endTime) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public HashMap getTrimmedChangeDetails(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public CVTableModelImpl getCVModelForChart(String module, String type, Criteria timeCriteria, String siteId, String widgetName) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public CVTableModelImpl getCVModelForChangeTypeChart(Criteria timeCriteria, String siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public HashMap getUnapprovedChangesforGV(Criteria criteria, Long siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public HashMap<Long, HashMap> getApprovedChangesForGV(Criteria criteria, Long siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public void updateStageStatusDetails(String changeId, String authKey, String statusId, String stageId, Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public Criteria getCritieriaForChangeIdsAssociatedWithUser(Object criteria, String tableAlias, Long userId, Boolean includeShared) throws Exception
	{
		throw new UnsupportedOperationException("[change-scope]");
	}

	public Map getTrimmedChangeDetailsForProject(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public LinkedHashMap getDownTimeDetails(Long changeId, Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public ChangeForm getChangeForm(Long changeId, Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void saveDownTime(LinkedHashMap downtimes, String changeId, String operation) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void updateHistoryMandatoryFields(Set fields, Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Boolean isRoleAllUsers(Long roleId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void copyChangeRoles(HashMap roleIdVsUsers, Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Map getActiveChangeTypeDefinition(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Map getActiveReasonForChangeDetails(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Map getActiveRiskDetails(Object siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void updateStatusComments(String changeId, String stageId, String statusId, String userId, String comments) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public DataObject getStatusCommentsDO(boolean flag, Long changeId, Long stageId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public DataObject getCmCoCrDO(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-notify]");
	}

	public void updateChangeStageStatusHistory(Long changeId, Long userId, Long prevStageId, Long curStageId, Long prevStatusId, Long curStatusId, String operation) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public DataObject getAllIncidentsOfChangeAsDO(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public boolean deleteChange(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public DataObject getChangeHistoryDO(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public DataObject getChangeCABUsersDO(Long changeId, boolean flag) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public Long getMyOpenChangesCount(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public DataObject getChangeAttachmentDetails(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public DataObject getDownTimeDO(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-read]");
	}

	public DataObject getChangeRoleUserMappingDO(Long changeId) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public void deleteNonLoginKeys(Long changeId, ArrayList userIds) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public void updateNonLoginKeyDetails(Long changeId, Long userId, String authKey) throws Exception
	{
		throw new UnsupportedOperationException("[change-update]");
	}

	public HashSet getChangeIdsSetAssociatedWithUser(Long userId) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}

	public SelectQueryImpl getApprovedUnApprovedCntSQL(Long userId, String identifier) throws Exception
	{
		throw new UnsupportedOperationException("[change-lists]");
	}
}
