package com.adventnet.servicedesk.change;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.cmdb.util.CMDBUtil;
import com.adventnet.servicedesk.common.FieldDetail;
import com.adventnet.servicedesk.common.FileGenerator;
import com.adventnet.servicedesk.common.ProblemAndChangeUtil;
import com.adventnet.servicedesk.helpdesk.CommonListForm;
import com.adventnet.servicedesk.helpdesk.util.ApprovalUtil;
import com.adventnet.servicedesk.helpdesk.util.HdNotificationUtil;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.notification.util.NotificationStringParser;
import com.adventnet.servicedesk.query.util.HdSelectQueryUtil;
import com.adventnet.servicedesk.setup.util.UserAdminUtil;
import com.adventnet.servicedesk.util.QueueUtil;
import com.adventnet.servicedesk.utils.AeSdpBridgeImpl;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.manageengine.mdh.MDHSettings;
import com.manageengine.mdh.MDHThreadLocal;
import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.EntityOperation;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import com.manageengine.sdpod.v3api.entity.Entity;
import com.manageengine.sdpod.v3api.entity.EntityFields;
import com.manageengine.sdpod.v3api.entity.Field;
import com.manageengine.sdpod.v3api.handler.NavigationInfo;
import com.manageengine.sdpod.v3api.utils.UserAPIUtil;
import com.manageengine.servicedesk.actionplugin.util.ActionExecutionUtil;
import com.manageengine.servicedesk.actionplugin.workorder.util.RequestActionExecutionUtil;
import com.manageengine.servicedesk.change.CMSubmission;
import com.manageengine.servicedesk.change.ChangeAdminUtil;
import com.manageengine.servicedesk.change.admin.ChangeSLAUtil;
import com.manageengine.servicedesk.change.admin.ChangeWFConfigUtil;
import com.manageengine.servicedesk.change.api.ChangeOldUIUtil;
import com.manageengine.servicedesk.change.auth.AccessTheChange;
import com.manageengine.servicedesk.change.db.CMCrossQueryUtil;
import com.manageengine.servicedesk.change.db.CMQueryUtil;
import com.manageengine.servicedesk.change.form.ChangeConfigurationForm;
import com.manageengine.servicedesk.change.form.ChangeForm;
import com.manageengine.servicedesk.change.form.PlanningForm;
import com.manageengine.servicedesk.change.form.SubmissionForm;
import com.manageengine.servicedesk.changes.approvals.CMApprovalUtil;
import com.manageengine.servicedesk.changes.listener.ChangeApprovalListener;
import com.manageengine.servicedesk.changes.util.ChangeODAPIUtil;
import com.manageengine.servicedesk.common.ReadOnlyMap;
import com.manageengine.servicedesk.common.sla.SLAUtil;
import com.manageengine.servicedesk.project.util.ProjectChangeAssociationUtil;
import com.manageengine.servicedesk.security.XSSEncoder;
import com.manageengine.servicedesk.setup.util.PriorityUtil;
import com.manageengine.servicedesk.utils.ChangeTemplateUtil;
import com.manageengine.servicedesk.utils.HdCMDBUtil;
import com.manageengine.servicedesk.utils.TechAutoAssignUtil;
import com.manageengine.servicedesk.v3api.utils.SDPAPIUtil;
import com.manageengine.workflow.builder.WorkflowProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance in cmUtil. The helpers it needs live in static fields filled by the
 * constructor, so static members such as dataAccess or cmQUtil stay null until an instance has
 * been built.
 */
public class ChangeManagementUtil {

	/**
	 * The one cached instance. handleChangeNotification and notifyAndProcessWorkflow call through
	 * this field rather than through this, so from any object they reach the cached instance.
	 */
	private static ChangeManagementUtil cmUtil = null;
	
	private static ChangeAdminUtil cmAdmin = null;

	private static Logger logger = Logger.getLogger(ChangeManagementUtil.class.getName());

	private ResourcesUtil rUtil = null;
	
	private ProblemAndChangeUtil pcUtil = null;
	
	/**
	 * Public static helpers that other classes can read directly; like the private ones, they are
	 * assigned only by the constructor.
	 */
	public static DataAccessUtil dataAccess = null;
	
	public static ChangeTemplateUtil chgTpltUtil = null;
    
    public static ServiceDeskUtil serviceDeskUtil = null;

	public static final String STRING_ZERO = "0";

	public static RelationalAPI relApi = null;
	
	public static NotificationFactory notifFac = null;
	
	public static NotificationUtil nUtil = null;
	
	public static NotificationStringParser nParser = null;
	
	public static HdServiceDeskUtil hdUtil = null;
	
	private static RequestActionExecutionUtil raUtil = null;
	
	private static CMApprovalUtil cmApprovalUtil = null;
	
	private static ActionExecutionUtil aeUtil = null;
	
	/**
	 * Per-thread cache map. Keys used here are ChangeDetails, ChangeDetailsFull,
	 * ChangeAttachmentDetails, ChangeDescriptionIDs, ChangeDownTimeDetails,
	 * ROLEIDS_<userId>_<changeId>, PreApp and CloseMandFields. Entries stay for the life of the
	 * thread until resetThreadLocal or one of the reset methods clears them.
	 */
	public static ThreadLocal<HashMap> thLocalRef = new ThreadLocal<HashMap>();

	public static CMQueryUtil cmQUtil = null;
	
	public static CMCrossQueryUtil cmCQUtil = null;
	
	public static HdCMDBUtil hdCmdbUtil = null;
	
	public static CMDBUtil cmdbUtil = null;
	
	/**
	 * Thrown as the exception message by copyChange when ChangeTemplateUtil reports the source
	 * change's template as deleted.
	 */
	public static final String COPY_TEMPLATEERROR = "Template is deleted";
	
	/**
	 * Mode marker passed to CMSubmission.addChange and CMQueryUtil.saveDownTime during copyChange.
	 */
	public static final String COPY = "COPY";
	
	/**
	 * Fallback STATUSCOMMENTS text for a copied change when the localized
	 * sdp.change.copy.statuscomments string cannot be read.
	 */
	public static final String COPY_STATUSCOMMENTSERROR = "Error while fetching default statuscomments.kindly update it";
	
	private static ChangeSLAUtil changeSLAUtil = null;

    private static SLAUtil slaUtil = null;

	private static ChangeWFConfigUtil cwfUtil = null;

	/**
	 * Fills every helper field from its singleton in the order written. The first getInstance that
	 * throws is logged and ends the block, so that field and all later ones stay null, while the
	 * object itself is still built and handed back to getInstance.
	 */
	protected ChangeManagementUtil() {
		try {
			rUtil = ResourcesUtil.getInstance();
			pcUtil = ProblemAndChangeUtil.getInstance();
			dataAccess = DataAccessUtil.getInstance();
			chgTpltUtil = ChangeTemplateUtil.getInstance();
			serviceDeskUtil = ServiceDeskUtil.getInstance();
			relApi = RelationalAPI.getInstance();
			notifFac = NotificationFactory.getInstance();
			nUtil = NotificationUtil.getInstance();
			nParser = NotificationStringParser.getInstance();
			hdUtil = HdServiceDeskUtil.getInstance();
			cmQUtil = CMQueryUtil.getInstance();
			cmCQUtil = CMCrossQueryUtil.getInstance();
			cmAdmin = ChangeAdminUtil.getInstance();
			hdCmdbUtil = HdCMDBUtil.getInstance();
			cmdbUtil = CMDBUtil.getInstance();
			changeSLAUtil = ChangeSLAUtil.getInstance();
        	slaUtil = SLAUtil.getInstance();
			cwfUtil = ChangeWFConfigUtil.getInstance();
			raUtil = RequestActionExecutionUtil.getInstance();
			aeUtil = ActionExecutionUtil.getInstance();
			cmApprovalUtil = CMApprovalUtil.getInstance();
        } catch (Exception e) {
			logger.log(Level.SEVERE, "Error getting instance of apis" + e.getMessage());
		}

	}

	/**
	 * Lazily builds the shared instance. An object registered with ServiceDeskUtil under
	 * CHANGE_MANAGEMENT_UTIL is used first, and a plain one only when none is returned. If
	 * creation throws, the exception is logged and null is returned, and the next call tries
	 * again.
	 */
	public static ChangeManagementUtil getInstance() {
		logger.entering("ChangeManagementUtil", "getInstance()");
		if (cmUtil == null) {
			try {
				cmUtil = (ChangeManagementUtil) ServiceDeskUtil.getUtilClassInstance("CHANGE_MANAGEMENT_UTIL", null);
				if (cmUtil == null) {
					cmUtil = new ChangeManagementUtil();
				}
			} catch (Exception exc) {
				logger.log(Level.SEVERE, "Exception in ChangeManagementUtil.getInstance :: ", exc);
			}
		}
		logger.exiting("ChangeManagementUtil", "getInstance()");
		return cmUtil;
	}

	/**
	 * Returns whatever CMQueryUtil gives; on any exception the stack trace is printed and the
	 * empty HashMap made above is returned, so a failure never yields null here.
	 */
	public Map getCMCOCRDisplayNames() {

		Map cmcocrMap = new HashMap();
		try {
			cmcocrMap = cmQUtil.getCMCOCRDisplayNames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmcocrMap;
	}

	/**
	 * Maps each Change_Fields column alias, lowercased, to its column name. For example, alias
	 * "Cost Center" on UDF_CHAR3 gives the key "cost center" -> "UDF_CHAR3". A later row with the
	 * same lowercased alias overwrites the earlier one.
	 */
	public HashMap getUDFAliasesMap() throws Exception {
		DataObject obj = pcUtil.getColumnAliases("Change_Fields");
		Iterator iter = obj.getRows("ColumnAliases");
		HashMap<String, String> udfFields = new HashMap<String, String>();
		while (iter.hasNext()) {
			Row current = (Row) iter.next();
			String aliasName = (String) current.get("ALIASNAME");
			aliasName = aliasName.toLowerCase();
			udfFields.put(aliasName, (String) current.get("COLUMNNAME"));
		}
		return udfFields;
	}
	
	/**
	 * Delegates to CMQueryUtil with startTime and endTime passed through unchanged.
	 */
	public HashMap getChangeCountForTech(Long techId, long startTime, long endTime) throws Exception {
		return cmQUtil.getChangeCountForTech(techId, startTime, endTime);
	}
	
	/**
	 * Replaces only the first literal occurrence of variable; it is not treated as a regex.
	 * Example: content "Hi $Name, $Name", variable "$Name" and replaceVal "Ann" give "Hi Ann,
	 * $Name". Content without the variable comes back unchanged.
	 */
	public String replaceVariable(String content, String variable, String replaceVal){
		StringBuffer contentBfr = new StringBuffer(content);
		int startIx = content.indexOf(variable);
		if(startIx != -1){
			int endIx = startIx + variable.length();	
			contentBfr = contentBfr.replace(startIx, endIx, replaceVal);
		}
		return contentBfr.toString();
	}
	
	/**
	 * Formats dateVal for userID's locale through SDUtil, handing it the localized sdp.common.na
	 * text along with the value. A null userID is replaced by HdServiceDeskUtil.getUserId().
	 */
	public String getDateAsString(Long userID, Long dateVal) throws Exception{
		if(userID == null){
			userID = HdServiceDeskUtil.getInstance().getUserId();
		}
		Locale locale = ResourcesUtil.getInstance().getLocale(userID);
		SDResourceBundle bnd = new SDResourceBundle(locale);
		String naStr = bnd.getString("sdp.common.na");
		return SDUtil.getDateAsString(userID, dateVal, naStr, Boolean.TRUE);
	}
	
	/**
	 * Same steps as getDateAsString but through SDUtil.getTimeAsString, without the extra Boolean
	 * flag. Used here for scheduled times, status comment times and history times.
	 */
	public String getTimeAsString(Long userID, Long dateVal) throws Exception{
		if(userID == null){
			userID = HdServiceDeskUtil.getInstance().getUserId();
		}
		Locale locale = ResourcesUtil.getInstance().getLocale(userID);
		SDResourceBundle bnd = new SDResourceBundle(locale);
		String naStr = bnd.getString("sdp.common.na");
		return SDUtil.getTimeAsString(userID, dateVal, naStr);
	}
	
	/**
	 * Builds display strings for a calendar entry from the thread-cached ChangeDetails row: stage
	 * and status display names, site name ("NA" when none), group name, technician name, category
	 * chain, priority and change type with their colours, urgency, scheduled start and end times,
	 * overdue flag and SLA name. Technician, priority, urgency and change type map to null when
	 * the row holds no id, and PRIORITYCOLOR and CHANGETYPECOLOR are then absent.
	 */
	public HashMap<String, String> getCalendarChangeDetails(Long changeId, Long userId) throws Exception{
		
		logger.log(Level.FINER, "getcalendarchangedetails() changeid::"+changeId+" uid::"+userId);
		
		HashMap<String, String> calVals = new HashMap<String, String>(9);
		
		// Comes from the thread cache, which returns whatever ChangeDetails DataObject is already
		// cached, so the caller must make sure it belongs to changeId.
		DataObject changeDO = getChangeDetailsFromThreadLocal(changeId);
		
		Row changeRow = changeDO.getRow("ChangeDetails");		
		calVals.put("TITLE", (String)changeRow.get("TITLE"));
		
		calVals.put("WFSTAGEID", ChangeAdminUtil.getInstance().getStageDisplayName((Long)changeRow.get("WFSTAGEID")));
		calVals.put("WFSTATUSID", ChangeAdminUtil.getInstance().getStatusDisplayName((Long)changeRow.get("WFSTATUSID"), true));
		calVals.put("SITE", SDUtil.getSiteName((Long)changeRow.get("SITEID"), "NA"));
		calVals.put("GROUP", QueueUtil.getInstance().getQueueName((Long)changeRow.get("GROUPID"),(Long)changeRow.get("SITEID")));
									
		Long tech = (Long)changeRow.get("TECHNICIANID");
		if(tech != null){
			// getAllTechnician maps technician id to name; an id missing from that map gives null.
			calVals.put("TECHNICIANID", (String)(hdUtil.getAllTechnician()).get(tech));
		}else{
			calVals.put("TECHNICIANID", null);
		}
		
		calVals.put("CATEGORYID", SDUtil.getCategoryName((Long)changeRow.get("CATEGORYID"), ""));
		calVals.put("SUBCATEGORYID", SDUtil.getSubCategoryName((Long)changeRow.get("SUBCATEGORYID"),""));
		calVals.put("ITEMID", SDUtil.getItemName((Long)changeRow.get("ITEMID"),""));
		
		// Each priority id maps to a list whose index 0 is the name and index 1 the colour, as
		// read just below.
		HashMap<Long,ArrayList<Object>> priorities = PriorityUtil.getInstance().getPriorityDefinition(true);
		
		if(changeRow.get("PRIORITYID") != null){
			calVals.put("PRIORITYID", (String) priorities.get((Long)changeRow.get("PRIORITYID")).get(0));
			calVals.put("PRIORITYCOLOR", (String) priorities.get((Long)changeRow.get("PRIORITYID")).get(1));
		}else{
			calVals.put("PRIORITYID", null);
		}
		
		Hashtable urgencies = SDUtil.urgencyDefinition(null, true);
		Long changeTypeId = (Long) changeRow.get("CHANGETYPEID");
		// Looked up before the null check on changeTypeId; only the name and color keys of the
		// result are read.
		HashMap changeType = cmAdmin.getChangeTypeForID(changeTypeId);
		Long urgency = (Long) changeRow.get("URGENCYID");
		
		if(urgency != null){
			calVals.put("URGENCYID", (String) urgencies.get(urgency));
		}else{
			calVals.put("URGENCYID", null);
		}
		
		if(changeTypeId != null){
			calVals.put("CHANGETYPEID", (String) changeType.get("name"));
			calVals.put("CHANGETYPECOLOR", (String) changeType.get("color"));
		}else{
			calVals.put("CHANGETYPEID", null);
		}
		
		calVals.put("SCHEDULEDSTARTTIME", getTimeAsString(userId, (Long)changeRow.get("SCHEDULEDSTARTTIME")));
		calVals.put("SCHEDULEDENDTIME", getTimeAsString(userId, (Long)changeRow.get("SCHEDULEDENDTIME")));
		
		// Stored as a string to fit the String map; a null flag stays null rather than becoming
		// "null".
		Object overDue = changeRow.get("ISOVERDUE");
		calVals.put("ISOVERDUE", overDue==null ? null : overDue.toString());
		calVals.put("SLAID", ChangeSLAUtil.getInstance().getName((Long)changeRow.get("SLAID")));
		
		logger.log(Level.FINER, "getcalendarchangedetails() calval::"+calVals);
		
		return calVals;
	}

	public HashMap getTrimmedChangeDetails(Long changeid) throws Exception {
		return cmQUtil.getTrimmedChangeDetails(changeid);
	}
	
	/**
	 * Returns id -> DataObject, each loaded through ChangeApprovalListener's site-rule fetch in
	 * list order; a duplicate id is fetched again and overwrites its entry. Any failure is logged
	 * and rethrown, so no partial map reaches the caller.
	 */
	public HashMap<Long,DataObject> getALLChangeDO(List<Long> changeID) throws Exception{
		logger.log(Level.INFO,"IN change api,get all operation..\n Getting Dataobjects for the list of changeId's"+changeID);
		HashMap<Long,DataObject> changeDOMap = new HashMap<Long,DataObject>();
		Iterator<Long> changeIDIterator = changeID.iterator();
		try{
			while(changeIDIterator.hasNext()){
				Long changeId = changeIDIterator.next();
				DataObject changeDO = ChangeApprovalListener.getInstance().getChangeDOWithSiteRule(changeId.toString());
				changeDOMap.put(changeId, changeDO);
				// Clears the cached ChangeDetails after each id, so nothing cached while handling
				// this id is served when the next one is processed.
				resetChangeDetailsInThreadLocal();
			}
			return changeDOMap;
		}catch(Exception e){
			logger.log(Level.INFO,"Exception while getting dataobjects for getall operation(change api)\n" + e);
			throw e;
		}
			
	}
	
	/**
	 * Sets ownerID as owner on each change the user may edit and reports the rest. The result
	 * holds editrestrictlist (ids the user may edit neither in Submission nor globally) and
	 * siterestrictlist (ids where assignOwner returned false). Ids that match no row appear in
	 * neither set. Example: ids 5 and 6, the user may edit only 5, and assignOwner(5) returns
	 * false: editrestrictlist is {6} and siterestrictlist is {5}.
	 */
	public HashMap changeBulkAssign(String[] changes, Long userID, Long ownerID) throws Exception { 
		HashMap idMap = new HashMap();
		try
		{
			ArrayList tableName = new ArrayList();
			tableName.add("ChangeDetails");
			HashSet editRestrictList =new HashSet();
			HashSet siteRestrictList =new HashSet();
			// One query loads all requested ChangeDetails rows; the ids stay strings in the IN
			// list.
			Criteria detCri = new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changes, QueryConstants.IN);
			DataObject bulkDO = DataAccessUtil.getInstance().get("ChangeDetails", detCri);
			Iterator itr = bulkDO.getRows("ChangeDetails");
			while(itr.hasNext()){
				Row chRow = (Row)itr.next();
				// Builds a DataObject holding just this change's row, which the permission checks
				// and assignOwner take.
				DataObject singleDO = bulkDO.getDataObject(tableName, chRow);
				Long changeId = (Long) chRow.get("CHANGEID");
				logger.log(Level.INFO,"changebulkassign changeid::"+changeId);
				Long submnStageId = ChangeAdminUtil.getInstance().getStageId("Submission");
				Hashtable<String, Boolean> subPermVals = (Hashtable)AccessTheChange.getInstance().getUIPermissionsForChange(singleDO, null, changeId.toString(), submnStageId,userID).get("MAIN");
				boolean editSubmnTab = subPermVals.get("edit");
				EntityBeanObject newBean = null;
				// Global edit is checked with no API bean; either this or Submission-stage edit
				// permission is enough to proceed.
				boolean cmcoEdit = AccessTheChange.getInstance().toAllowGlobalEdit(userID, changeId, singleDO, newBean);
				boolean siteRestriction = false;
				logger.log(Level.INFO,"changebulkassign permission::"+(editSubmnTab || cmcoEdit));
				if(!editSubmnTab && !cmcoEdit){
					editRestrictList.add(changeId);
				}else{
				 	// assignOwner performs the assignment; only a false result is recorded, as a
				 	// site restriction.
				 	siteRestriction = ProblemAndChangeUtil.getInstance().assignOwner(changeId, ownerID, "Change", singleDO);
				 	if(!siteRestriction)
					siteRestrictList.add(changeId);
				
				}
			}
			idMap.put("editrestrictlist",editRestrictList);
			idMap.put("siterestrictlist",siteRestrictList);
			logger.log(Level.INFO,"changebulkassign editRestrictList::"+editRestrictList+"::siteRestrictList::"+siteRestrictList);
			return idMap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Chart and approval-view data come straight from CMQueryUtil; the criteria and site id are
	 * passed through unchanged.
	 */
	public CVTableModelImpl getCVModelForChart(String mod, String type, Criteria critTime, String siteId,String widgetName) throws Exception {
		return cmQUtil.getCVModelForChart(mod, type, critTime, siteId, widgetName);
	}
	
	public CVTableModelImpl getCVModelForChangeTypeChart(Criteria critTime, String siteId) throws Exception {
		return cmQUtil.getCVModelForChangeTypeChart(critTime, siteId);
	}
	
	public HashMap getUnapprovedChangesforGV(Criteria crit, Long siteId) throws Exception {
		return cmQUtil.getUnapprovedChangesforGV(crit,siteId);
	}

	public HashMap<Long, HashMap> getApprovedChangesForGV(Criteria crit, Long siteId) throws Exception {
		return cmQUtil.getApprovedChangesForGV(crit,siteId);
	}

	/**
	 * Takes statusID before stageID, unlike updateChangeStatusDetails, and passes them to
	 * CMQueryUtil in that order.
	 */
	private void updateChangeStageStatus(String changeID, String authKey, String statusID, String stageID, Long userID)throws Exception {
		cmQUtil.updateStageStatusDetails(changeID, authKey, statusID, stageID, userID);
	}
	
	/**
	 * Same as the two-argument form with the ChangeDetails alias.
	 */
	public Criteria getQueueTechCriteria(Vector queue) {
		return getQueueTechCriteria(queue, null);
	}
	
	/**
	 * Builds GROUPID IN (queue ids) on the given alias, or on ChangeDetails when the alias is
	 * null. A null or empty vector yields null, meaning no group condition.
	 */
	public Criteria getQueueTechCriteria(Vector queue, String tableAlias) {
		Criteria crit_q = null;
		if(tableAlias == null){
			tableAlias = "ChangeDetails";
		}
		if((queue != null) && (queue.size() != 0)){
			//queue values can have null values...So, have to think of  that.
			crit_q = new Criteria(Column.getColumn(tableAlias, "GROUPID"), queue.toArray(), QueryConstants.IN);            
		}
		return crit_q;
	}

	/**
	 * Start of the overload chain: tableAlias defaults to null (ChangeDetails),
	 * toIncludeSharedChanges to true, and userID to the logged-in credential.
	 */
	public Criteria getSiteAndGroupRestrictionCriteriaForChange(String siteId) throws Exception {
		return getSiteAndGroupRestrictionCriteriaForChange(siteId,null);
	}
	
	public Criteria getSiteAndGroupRestrictionCriteriaForChange(String siteId, String tableAlias) throws Exception {
		return getSiteAndGroupRestrictionCriteriaForChange(siteId,tableAlias,true);
	}

	/**
	 * Builds the criteria that limit which changes userID may see, optionally narrowed to siteId;
	 * a null result means no restriction. Exactly one of the four scope flags is set from the
	 * roles, and together with siteId it decides how the site condition, the group condition and
	 * roleCriteria (changes associated with the user) combine. Example: a user with ViewChanges
	 * and ViewAssociatedSiteData asks for siteId "0"; it becomes "-2", the user's sites give an IN
	 * list, and the result is sites OR roleCriteria.
	 */
	public Criteria getSiteAndGroupRestrictionCriteriaForChange(String siteId, String tableAlias, Boolean toIncludeSharedChanges,Long userID) throws Exception {
		Criteria siteCrit = null;
		Criteria queuCrit = null;
		Criteria finalCrit = null;
		Criteria roleCriteria = null;
		//to handle changes view access through site&group..As there is no separate role like for request - ViewScopedRequest
		Boolean isQueueRes = false, isSiteRes = false, isAssignedToHim = false,isAll = false;
		Map sites = new Hashtable();
		if(tableAlias == null){
			tableAlias = "ChangeDetails";
		}
		// With no userID the roles come from the current login credential; otherwise
		// ServiceDeskUtil looks them up for that user.
		List roleList;
		if(userID == null)
		{
			Credential cred = AuthUtil.getUserCredential();
			userID = cred.getUserId();
			roleList = cred.getRoles();
		}
		else
			roleList = ServiceDeskUtil.getInstance().getRolesForUser(userID);
		
		// Role checks run in order and the first match decides: queue, then scoped, then site,
		// then MSP account, else full view. A user without ViewChanges only sees changes
		// associated with them.
		if(roleList.contains("ViewChanges"))
		{
			if(roleList.contains("ViewQueueReq"))
			{
				isQueueRes = true;
				// Outside MSP the queue list comes from the technician's auto-assign groups; under
				// MSP, HdSelectQueryUtil builds the GROUPID condition directly.
				if(!ServiceDeskUtil.isMSPLicense())
				{
					Vector vect=  TechAutoAssignUtil.getInstance().getQueueForTech(userID);
					queuCrit = getQueueTechCriteria(vect, tableAlias);
				}
				else
					queuCrit = HdSelectQueryUtil.getInstance().getQueueCriteria(userID,tableAlias,"GROUPID");
			}
			else if(roleList.contains("ViewScopedReq"))
			{
				isAssignedToHim = true;			
			}
			else if(roleList.contains("ViewAssociatedSiteData"))
			{
				isSiteRes = true;
			}
			else if(ServiceDeskUtil.isMSPLicense() && roleList.contains("ViewAssociatedAccountData"))
			{
				isSiteRes = true;
			}
			else
			{
				isAll = true;			
			}
		}
		else
		{
			isAssignedToHim = true;			
		}

		// Site id conventions used below: "-2" means every site the user can see, "-1" means
		// changes with no site, "" or "0" means no site filter (for a site-scoped user, the same
		// as "-2"), and any other value is one site id. siteId must not be null, because equals
		// is called on it directly.
		if(isSiteRes && (siteId.equals("") || siteId.equals("0")))
		{
			siteId = "-2";
		}
		// The user's sites are looked up unless the user is both SDAdmin and in full-view scope.
		// getSiteCriteria may still return null when the user has no sites and lacks
		// ViewRequestsNotInAnySite.
		if(siteId.equals("-2") && (!roleList.contains("SDAdmin") || !isAll)){
			siteCrit = getSiteCriteria(tableAlias,userID);
		}
		else if(!siteId.equals("") && !siteId.equals("-2") && !siteId.equals("0")){
			if(siteId.equals("-1")){
				siteCrit = new Criteria(Column.getColumn(tableAlias, "SITEID"), null, QueryConstants.EQUAL);
			}else{
				Boolean siteAccess = false;
				// This test holds whenever the user has ViewChanges or any of ViewQueueReq,
				// ViewScopedReq or ViewAssociatedSiteData; such users must have the site among
				// getUserSites. All others are checked against their single user site.
				if(roleList.contains("ViewChanges") || (!roleList.contains("ViewChanges") && (roleList.contains("ViewQueueReq") || roleList.contains("ViewScopedReq") || roleList.contains("ViewAssociatedSiteData"))))
				{
					sites = ServiceDeskUtil.getInstance().getUserSites(userID);
					siteAccess = (sites != null && !sites.isEmpty() && sites.containsKey(Long.valueOf(siteId)));
				}
				else if(!roleList.contains("ViewChanges"))
				{
					String siteIDForRequester =  ServiceDeskUtil.getInstance().getUserSite(userID).toString();
					siteAccess = siteIDForRequester.equals(siteId);
				}
				// A site outside the user's scope fails the whole call instead of returning an
				// empty filter.
				if(!siteAccess)
				{
					throw new Exception("Site mentioned does not falls under the scope of user");
				}
				else
				{
					siteCrit = new Criteria(Column.getColumn(tableAlias, "SITEID"), siteId, QueryConstants.EQUAL);
				}
			}
		}

		// Built for every user, with toIncludeSharedChanges passed through, but not used for
		// SDAdmin or full-view users.
		roleCriteria = cmQUtil.getCritieriaForChangeIdsAssociatedWithUser(null,tableAlias,userID, toIncludeSharedChanges);
		if(roleList.contains("SDAdmin") || isAll)
		{
			// Admins and full-view users asking for all sites or no filter are unrestricted.
			// Otherwise only the site condition applies, which is null for "".
			if(siteId.equals("-2") || siteId.equals("0"))
			{
				return null;
			}
			else
			{
				finalCrit= siteCrit;
			}
		}
		else
		{
			// Site-scoped users see their sites OR their own changes, queue users see their own
			// changes OR their groups' changes, and the rest see only their own changes. Only one
			// flag is true, so at most one of these assignments runs.
			if(siteId.equals("-2"))
			{
				if(isSiteRes)
				{
					if(siteCrit != null)
						finalCrit = siteCrit.or(roleCriteria);
					else
						finalCrit = roleCriteria;
				}
				if(isQueueRes)
				{
					Criteria roleOrGroupCrit = roleCriteria;
					if(queuCrit != null)
						roleOrGroupCrit = roleOrGroupCrit.or(queuCrit);
					finalCrit = roleOrGroupCrit;
				}
				if(isAssignedToHim)
				{
					finalCrit = roleCriteria;
				}
			}
			else
			{
				// For a specific site, "-1" or no filter, the site condition is ANDed with what
				// the scope allows, except that site-scoped users get the site condition alone.
				// Example: a queue user with siteId "7" gets SITEID = 7 AND (own changes OR
				// GROUPID IN queues).
				if(isSiteRes)
				{
					finalCrit = siteCrit;
				}
				if(isQueueRes)
				{
					Criteria roleOrGroupCrit = roleCriteria;
					if(queuCrit != null)
						roleOrGroupCrit = roleOrGroupCrit.or(queuCrit);
					if(siteCrit != null)
						finalCrit = siteCrit.and(roleOrGroupCrit);
					else
						finalCrit = roleOrGroupCrit;
				}
				if(isAssignedToHim)
				{
					if(siteCrit != null)
						finalCrit = siteCrit.and(roleCriteria);
					else
						finalCrit = roleCriteria;
				}
			}
		}
		logger.log(Level.FINE,"Criteria used in sgt"+finalCrit);
		return finalCrit;
	}

	/**
	 * Four-argument entry with userID null, so the current credential's roles are used.
	 */
	public Criteria getSiteAndGroupRestrictionCriteriaForChange(String siteId, String tableAlias, Boolean toIncludeSharedChanges) throws Exception {
		return getSiteAndGroupRestrictionCriteriaForChange(siteId,tableAlias,toIncludeSharedChanges,null);
	}

	public Map getTrimmedChangeDetailsForProject(Long changeid) throws Exception {
		return cmQUtil.getTrimmedChangeDetailsForProject(changeid);
	}

	/**
	 * Same as the eight-argument form with actualUserId null.
	 */
	public LinkedHashMap updateChangeStatusDetails(String changeID, String authKey, String stageID, String userID, String statusID, String wfID, String comments) throws Exception{
		return updateChangeStatusDetails(changeID, authKey, stageID, userID, statusID, wfID, comments, null);
	}
	
	/**
	 * Moves a change to the given stage and status. If the change has a workflow, the target
	 * status is put into its API bean, the workflow closure rule is checked, and any
	 * close-mandatory fields still empty make it throw ServiceDeskException before anything is
	 * written. Then stage/status, status comments and completion notifications are written in that
	 * order, and a summary map for the client is returned. The next stage and status stay empty
	 * strings, so the map's new names are empty too.
	 */
	public LinkedHashMap updateChangeStatusDetails(String changeID, String authKey, String stageID, String userID, String statusID, String wfID, String comments, Long actualUserId) throws Exception{
		logger.log(Level.FINER,"updatechangestatusdetails() changeid::"+changeID+" stageid::"+stageID+" userid::"+userID+" statusid::"+statusID+" wfid::"+wfID+"comments::"+comments);

		String currentStageId = stageID;
		String currentStatusId = statusID;
		String nextStageId = "";
		String nextStatusId = "";
		LinkedHashMap resultMap =null;
		
		try{		 
			Long appSgID = ChangeAdminUtil.getInstance().getStageId("Approval");
			ChangeAdminUtil.getInstance().getStatusId(appSgID, "Approved");	
			// The change type is read from the thread-cached ChangeDetails row.
			DataObject chgDO = getChangeDetailsFromThreadLocal(new Long(changeID));
			Row changeRow = chgDO.getRow("ChangeDetails");
			Long changeTypeID = (Long) changeRow.get("CHANGETYPEID");
			Boolean preApprSt = ChangeODAPIUtil.getInstance().isChangePreApproved(changeTypeID);
			
			Long stageIdL = Long.valueOf(stageID);
			Long statusIDL = Long.valueOf(statusID);
			String displayName = ChangeAdminUtil.getInstance().getStatusDisplayName(statusIDL, true);
			
			// Fetches the change as an API bean; its status object is changed only in memory, so
			// the closure rule sees the status being set.
			EntityBeanObject newBean = ChangeODAPIUtil.getInstance().getChange(Long.valueOf(changeID), true, false);
			JSONObject status = newBean.getJSONObject("status");
			JSONObject list = null;
			if (!newBean.isNull("workflow")) {
			status.put("id", statusIDL);
			status.put("name", displayName);
			// The result and whether it is non-null are both passed on to getCloseMandFields,
			// along with the stage.
			Long statusOfNextStage = WorkflowProcessor.getInstance().closureRuleCheck("change", Long.valueOf(changeID), newBean);
			list = ChangeODAPIUtil.getInstance().getCloseMandFields(Long.valueOf(changeID), stageIdL,statusOfNextStage!=null,statusOfNextStage );
			}
			// A non-empty list of unfilled close-mandatory fields stops the update before any
			// write.
			if ((list != null) && (list.length() != 0)) {
				throw new ServiceDeskException("Close Mandatory fields need to be filled");
			}

			logger.log(Level.INFO,"updateChangeStatusDetails(): To trigger auto approval ?: changeID"+changeID+"IsPreapproved: "+ preApprSt +" changetypeid: "+ changeTypeID + " > "+nextStageId+" apsg"+appSgID);
			logger.log(Level.FINE,"updateChangeStatusDetails() :: Next stage-status not configured in workflow.");

			// Stage/status update first, then comments, then notification; the notification step
			// sends only for the Close stage's Completed or Canceled status.
			updateChangeStageStatus(changeID, authKey, statusID, stageID, new Long(userID));
			updateChangeStatusComments(changeID,stageID,statusID,userID,comments);
			updateChangeStatusNotification(wfID,changeID,stageID,statusID,comments,Long.valueOf(userID));
			resultMap = getStatusDataToClient(wfID, userID, changeID, currentStageId, currentStatusId, nextStageId, nextStatusId);
			
			return resultMap;
		}catch(ServiceDeskException sde){
                     // ServiceDeskException is rethrown as is, without the stack trace printed for
                     // other exceptions.
                     throw sde;
	
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * True when content holds $NonLoginLink or $ApprovalLink. subject is not read, and null
	 * content gives false.
	 */
	public Boolean verifyNonLoginLink(String subject,String content)
	{		
		if((content!=null) && ((content.contains("$NonLoginLink") || content.contains("$ApprovalLink"))))
		{
			return true;
		}

		return false;
	}

	/**
	 * Loads the change with the site rule applied, then formats it with the DataObject overload.
	 */
	public HashMap getChangeDetails(String changeId, HttpServletRequest request) throws Exception {

		logger.log(Level.FINER,"getchangedetails() changeid::"+changeId);
		return getChangeDetails(ChangeApprovalListener.getInstance().getChangeDOWithSiteRule(changeId), request);
	}

	/**
	 * Flattens a change DataObject into one map: raw ids (CATEGORYID, PRIORITYID and so on) plus
	 * their localized display names (CATEGORY, PRIORITY and so on), description, times, initiator
	 * and owner names, VIP flag, site when sites are enabled, and service and asset maps. Missing
	 * lookups fall back to the bundle's not-assigned, not-analysed or n/a texts. request supplies
	 * the bundle's locale and receives a SITEID attribute.
	 */
	public HashMap getChangeDetails(DataObject dataObject, HttpServletRequest request) throws Exception {

		logger.log(Level.FINER,"getchangedetails() do::"+dataObject);
		long start = System.currentTimeMillis();
		Row changeRow = dataObject.getRow("ChangeDetails");
		Row descRow = dataObject.getRow("ChangeToDescription");
		SDResourceBundle bnd= new SDResourceBundle(request);
		String notAssigned = bnd.getString("sdp.common.notassigned");
		String noSite = bnd.getString("sdp.admin.org.technician.organizationdefault");
		Long changeId = (Long) changeRow.get("CHANGEID");		
		HashMap details = new HashMap();
		
		
		Hashtable urgencies = SDUtil.urgencyDefinition(null, true);
		ReadOnlyMap changeTypes = ChangeAdminUtil.getAllChangeTypeDefinition();

		// A change without a ChangeToDescription row gets an empty FULL_DESCRIPTION rather than
		// null.
		Object fullDesc = (descRow != null)?descRow.get("FULL_DESCRIPTION"):null;

		details.put("CHANGEID", changeId);
		details.put("TITLE", changeRow.get("TITLE"));
		details.put("FULL_DESCRIPTION", fullDesc == null ? "" : fullDesc);
		details.put("SCHEDULEDENDTIME", changeRow.get("SCHEDULEDENDTIME"));
		details.put("SCHEDULEDSTARTTIME", changeRow.get("SCHEDULEDSTARTTIME"));
		details.put("CREATEDTIME", changeRow.get("CREATEDTIME"));
		details.put("COMPLETEDTIME",changeRow.get("COMPLETEDTIME"));
		// Initiator and owner names come from the AaaUser and ChangeOwner rows in the DataObject;
		// "UnKnown" and the not-assigned text are the fallbacks.
		pcUtil.checkAndAddDetail(dataObject,details,"AaaUser", "INITIATORID", changeRow.get("INITIATORID"), "FIRST_NAME", "INITIATOR", "UnKnown");
		pcUtil.checkAndAddDetail(dataObject,details,"ChangeOwner", "TECHNICIANID", changeRow.get("TECHNICIANID"), "FIRST_NAME", "TECHNICIAN", notAssigned);
		// The VIP flag is read only when is_vipuser is among the allowed API keys; otherwise it is
		// false.
		if(UserAPIUtil.getInstance().getAllowedAPIKeys().contains("is_vipuser") ){
			pcUtil.checkAndAddBooleanDetail(dataObject,details,"SDUser", "INITIATORID", changeRow.get("INITIATORID"),"ISVIPUSER", "ISVIPUSER", Boolean.FALSE);
		}
		else{
			details.put("ISVIPUSER", false);

		}

		details.put("CATEGORYID", changeRow.get("CATEGORYID"));
		details.put("SUBCATEGORYID", changeRow.get("SUBCATEGORYID"));
		details.put("ITEMID", changeRow.get("ITEMID"));
		details.put("PRIORITYID", changeRow.get("PRIORITYID"));
		details.put("STAGEID", changeRow.get("STAGEID"));
		details.put("URGENCYID", changeRow.get("URGENCYID"));
		details.put("CHANGETYPEID", changeRow.get("CHANGETYPEID"));
		details.put("APPR_STATUSID", changeRow.get("APPR_STATUSID"));
		details.put("IMPACTID", changeRow.get("IMPACTID"));		

		// SITEID goes into the map and the request only when sites are enabled; an empty-string id
		// is stored as null.
		if (ServiceDeskUtil.getInstance().isSiteEnabled()) {
			if (changeRow.get("SITEID") != null && !changeRow.get("SITEID").equals("")) {
				details.put("SITEID", changeRow.get("SITEID"));
			}else{
				details.put("SITEID", null);
			}
			request.setAttribute("SITEID", changeRow.get("SITEID"));
		}

		String unassigned = bnd.getString("sdp.common.notassigned");
		String notanalyzed = bnd.getString("sdp.itil.common.notanalysed");
		String na = bnd.getString("sdp.common.na");

		// Urgency and change type default to the not-analysed text when the row has no id; an id
		// unknown to the definition maps gives null.
		String urgency = notanalyzed;
		if(changeRow.get("URGENCYID") != null){
			urgency = (String)urgencies.get(changeRow.get("URGENCYID"));
		}

		String changeType = notanalyzed;
		if(changeRow.get("CHANGETYPEID") != null){
			changeType = (String)changeTypes.get(changeRow.get("CHANGETYPEID"));
		}

		details.put("CATEGORY", SDUtil.getCategoryName((Long) changeRow.get("CATEGORYID"), unassigned));
		details.put("SUBCATEGORY", SDUtil.getSubCategoryName((Long) changeRow.get("SUBCATEGORYID"),unassigned));
		details.put("ITEM", SDUtil.getItemName((Long)changeRow.get("ITEMID"), unassigned));
		details.put("PRIORITY", SDUtil.getPriorityName((Long)changeRow.get("PRIORITYID"), unassigned));
		details.put("STAGE", ChangeManagementUtil.cmAdmin.getStageName((Long)changeRow.get("STAGEID"), unassigned));
		details.put("APPRSTATUS", ApprovalUtil.getApprStatusName((Long)changeRow.get("APPR_STATUSID"), na));
		details.put("URGENCY", urgency);
		details.put("CHANGETYPE", changeType);
		if (ServiceDeskUtil.getInstance().isSiteEnabled()) {
			details.put("SITE", SDUtil.getSiteName((Long) changeRow.get("SITEID"), noSite));
		}
		details.put("IMPACT", SDUtil.getImpactName((Long)changeRow.get("IMPACTID"), notanalyzed));		
		// The LinkedHashMap keeps ChangeToService row order; values are service names from the
		// service definition, null for unknown ids.
		LinkedHashMap serviceMap = new LinkedHashMap();
		if(dataObject.containsTable("ChangeToService")){
			Iterator iter = dataObject.getRows("ChangeToService");
			Hashtable serMap = SDUtil.serviceDefinition(null, true);
			while(iter.hasNext()){
				Row serRow = (Row) iter.next();
				serviceMap.put(serRow.get("SERVICEID"),serMap.get(serRow.get("SERVICEID")));			
			}
		}
		details.put("SERVICEID", serviceMap);		
		HashMap assetMap = new HashMap();
		if(dataObject.containsTable("ChangeToAsset")){
			Iterator iter = dataObject.getRows("ChangeToAsset");
			while(iter.hasNext()){
				Row assetRow = (Row) iter.next();				
				Long assetId = (Long)assetRow.get("ASSETID");
				// Each asset id is mapped to its CI id, and the asset is shown by that CI's
				// display name.
				Long ciid = CMDBUtil.getInstance().getCIIDForResourceId(assetId);
				String assetName =  cmdbUtil.getCINameToDisplay(ciid);
				assetMap.put(assetId,assetName);
			}
		}
		details.put("ASSETID", assetMap);
		
		long end = System.currentTimeMillis();
        logger.log(Level.FINEST, "Time Taken : getChangeDetails : $0 ms", (end-start));
        logger.log(Level.FINEST, "Exiting ChangeManagementUtil.getChangeDetails()");
		logger.log(Level.FINER,"getchangedetails() details::"+details);
		return details;
	}

	/**
	 * Replaces every $ChangeLink in content with a detail-page URL built from the scheme, web URL,
	 * change id and current helpdesk id; subject is returned untouched. Example: changeId 42 and
	 * helpdesk 7 give .../ui/changes?mode=detail&entity_id=42&PORTALID=7.
	 */
	public Hashtable replaceLink(String subject, String content,Long userid,Long changeId) throws Exception {
		logger.log(Level.INFO,"replacelink()  userid::"+userid+" changeid::"+changeId);
		Hashtable ht = new Hashtable();

		Long portalID = MDHThreadLocal.getHelpdesk();
		String url = HdServiceDeskUtil.getInstance().getScheme()+"://" + hdUtil.getSDWebUrl()+"/ui/changes?mode=detail&entity_id=";
		String toReplace = "ChangeLink";
		url+=changeId+"&PORTALID="+portalID;
		content = content.replaceAll("\\$"+toReplace,url);		
		ht.put("subject", subject);
		ht.put("content", content);
		return ht;
	}
	
	/**
	 * Delegates to CMCrossQueryUtil; copyBasicRoles uses the same id to list change managers.
	 */
	public Long getSDCMRoleID() throws Exception{
		return cmCQUtil.getSDCMRoleID();
	}
	
	/**
	 * Role variable replacement lives in ChangeODAPIUtil; getReplacedString runs this before the
	 * single-role form.
	 */
	public String replaceRolesVariables(String text, Long changeId) throws Exception{
		return ChangeODAPIUtil.getInstance().replaceRolesVariables(text, changeId);
	}
	
	public String replaceSingleRolesVariables(String text, Long changeId) throws Exception{
		return ChangeODAPIUtil.getInstance().replaceSingleRolesVariables(text, changeId);
	}
	
	/**
	 * Fills $StatusComments with the HTML-encoded comments ("-" when null) and $StatusSetBy with
	 * the encoded user name ("-" when userID is null).
	 */
	public String replaceStatusComments(String retText, String comments, Long userID) throws Exception{

		logger.log(Level.FINER, "replacestatuscomments() text::"+retText+" comments::"+comments);

		if(comments == null){
			comments = "-";		
		}else{
			// Dollar signs in the comments become ##_## before insertion and are turned back
			// afterwards; any ##_## already present in the text also turns into $.
			comments = comments.replaceAll("\\$", "##_##");
		}
		// quoteReplacement keeps backslashes and dollars in the encoded comment from being read as
		// group references by replaceAll.
		retText = retText.replaceAll("\\$StatusComments", Matcher.quoteReplacement(XSSEncoder.getInstance().encodeHTML(comments)));
		retText = retText.replaceAll("##_##","\\$");
		logger.log(Level.FINER,"replacestatuscomments() rettext::"+retText);
		// The user name is looked up only when the template uses $StatusSetBy.
		if(retText!=null && retText.contains("$StatusSetBy"))
		{
			String userName;
			if(userID == null)
				userName =  "-";
			else
				userName = XSSEncoder.getInstance().encodeHTML(ServiceDeskUtil.getInstance().getUserName(userID));
			retText = retText.replaceAll("\\$StatusSetBy", userName);
		}
		return retText;
	}

	/**
	 * Runs the substitutions in a fixed order: NotificationUtil's column variables, role lists,
	 * single roles, status comments, downtime table, assets and services, then associated
	 * requests. toencode reaches only the NotificationUtil step.
	 */
	public String getReplacedString(String text, DataObject chgDO, ArrayList colNames, String comments, Long userID, boolean toencode) throws Exception {
		
		logger.log(Level.FINER, "getreplacedstring() text::"+text+" chgdo::"+chgDO+" colnames::"+colNames+" comments::"+comments);
		String retText = nUtil.getReplacedString(text, chgDO, colNames, toencode);
		Row chRow = chgDO.getRow("ChangeDetails");
		Long changeId = (Long)chRow.get("CHANGEID");
		retText = replaceRolesVariables(retText, changeId);
		retText = replaceSingleRolesVariables(retText, changeId);
		retText = replaceStatusComments(retText, comments, userID);
		retText = replaceDowntimeVariable(retText, chgDO);
		retText = replaceAssetsAndServices(retText, chgDO);
		retText = replaceAssociatedRequestsVar(changeId, retText, userID);
		logger.log(Level.FINER, "getreplacedstring() rettext::"+retText);

		return retText;
	}
	/**
	 * Replaces $associated_requests with two labelled lists of request ids: requests linked to the
	 * change (IncidentToChangeMapping) and requests caused by it (IncidentCausedByChange). With
	 * HTML notifications each id is a link and the labels are bold; otherwise the ids are plain
	 * and comma-separated, with a newline before the second label.
	 */
	private String replaceAssociatedRequestsVar(Long changeId, String text, Long userId) throws Exception {
		String associatedRequests = "";

		// Left joins keep the ChangeDetails row even when either link table has no rows for the
		// change.
		SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("ChangeDetails"));
		sql.addJoin(new Join("ChangeDetails", "IncidentCausedByChange", new String[] { "CHANGEID" }, new String[] { "CHANGEID" }, Join.LEFT_JOIN));
		sql.addJoin(new Join("ChangeDetails", "IncidentToChangeMapping", new String[] { "CHANGEID" }, new String[] { "CHANGEID" }, Join.LEFT_JOIN));
		sql.setCriteria(new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), changeId, QueryConstants.EQUAL));
		sql.addSelectColumn(Column.getColumn("ChangeDetails", "CHANGEID"));
		sql.addSelectColumn(Column.getColumn("IncidentToChangeMapping", "*"));
		sql.addSelectColumn(Column.getColumn("IncidentCausedByChange", "*"));
		DataObject DO = DataAccessUtil.getInstance().get(sql);
		Iterator<Row> causedByRequest = DO.getRows("IncidentToChangeMapping");
		Iterator<Row> causedByChange = DO.getRows("IncidentCausedByChange");

		ResourceBundle bnd = ResourcesUtil.getInstance().getResourceBundle(ResourcesUtil.getInstance().getLocale(userId));
		// The helpdesk id for the links comes from MDHSettings for this change, not from the
		// current thread.
		Long portalId = MDHSettings.getInstance().getHelpdeskId(changeId);		
		if (HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification()) {
			associatedRequests = "<br>" + "<b>" + bnd.getString("sdp.change.changedetails.incidentscauseschange") + "</b> : ";
		} else {
			associatedRequests = bnd.getString("sdp.change.changedetails.incidentscauseschange") + ": ";
		}
		while (causedByRequest.hasNext()) {
			Row requestRow = causedByRequest.next();
			Long requestId = requestRow.getLong("WORKORDERID");
			String baseUrl = HdNotificationUtil.getInstance().getWebURL(null);
			String url = HdNotificationUtil.getInstance().getRequestLinkForNotifcaiton(baseUrl, requestId, portalId);
				
			if (HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification()) {
				associatedRequests += "<a href='" + url + "'>" + requestId + "</a>, ";
			} else {
				associatedRequests += requestId + ", ";
			}

		}
		// Drops the last two characters, the ", " after the final id. Example: ids 11 and 12 build
		// "...: 11, 12, ", which becomes "...: 11, 12".
		associatedRequests = associatedRequests.substring(0, associatedRequests.length() - 2);

		if (HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification()) {
			associatedRequests += "<br>" + "<b>" +bnd.getString("sdp.change.changedetails.incidentscausedbychange") + "</b> : ";
		} else {
			associatedRequests +=  "\n" + bnd.getString("sdp.change.changedetails.incidentscausedbychange") + ": ";
		}
		while (causedByChange.hasNext()) {
			Row requestRow = causedByChange.next();
			Long requestId = requestRow.getLong("WORKORDERID");
			String baseUrl = HdNotificationUtil.getInstance().getWebURL(null);
			String url = HdNotificationUtil.getInstance().getRequestLinkForNotifcaiton(baseUrl, requestId, portalId);
			if (HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification()) {
				associatedRequests += "<a href='" + url + "'>" + requestId + "</a>, ";
			} else {
				associatedRequests += requestId + ", ";
			}
		}
		associatedRequests = associatedRequests.substring(0, associatedRequests.length() - 2);

		text = text.replaceAll("\\$associated_requests", associatedRequests);

		return text;
	}
	
	
	public String getReplacedString(String text, DataObject chgDO, ArrayList colNames, String comments, boolean toencode) throws Exception {
		return getReplacedString(text, chgDO, colNames, comments, null, toencode);
	}
	
	/**
	 * Replaces $Downtime, as a whole word via \b, with an HTML table holding the description,
	 * start and end of each downtime entry, or with nothing when the change has none. Errors are
	 * printed and the text is returned as far as it got.
	 */
	public String replaceDowntimeVariable(String source,DataObject changeDO)	{
		try {			
			Long changeId = (Long)changeDO.getFirstValue("ChangeDetails", "CHANGEID");
			if(source.contains("$Downtime"))
			{
				// Downtime entries come from CMQueryUtil for the change id in the DataObject,
				// formatted for serviceDeskUtil's user.
				LinkedHashMap downtimeDetails = cmQUtil.getDownTimeDetails(changeId, serviceDeskUtil.getUserId());
				String replaceText = "";
				if(downtimeDetails.size()>0)
				{
					SDResourceBundle bnd = new SDResourceBundle(serviceDeskUtil.getUserId());
					replaceText = "<table cellspacing=\"10\"><tr><td>"+bnd.getString("sdp.change.downtime.schedule.description")+"</td><td>"+bnd.getString("sdp.change.downtime.schedule.starttime")+"</td><td>"+bnd.getString("sdp.change.downtime.schedule.endtime")+"</td></tr>";
					Iterator itr = downtimeDetails.keySet().iterator();
					while(itr.hasNext())
					{						
						LinkedHashMap dtMap = (LinkedHashMap)downtimeDetails.get(itr.next());
						// Only the description is HTML-encoded; start and end are inserted as
						// stored in the map.
						replaceText += "<tr><td>"+XSSEncoder.getInstance().encodeHTML(dtMap.get("desc").toString())+"</td><td>"+dtMap.get("start")+"</td><td>"+dtMap.get("end")+"</td></tr>";
					}
					replaceText+="</table>";
					// quoteReplacement escapes $ and backslashes in the table so replaceAll
					// inserts them literally.
					replaceText = Matcher.quoteReplacement(replaceText);
					source = source.replaceAll("\\$Downtime\\b", replaceText);
				}
				else
				{
					source = source.replaceAll("\\$Downtime\\b", replaceText);
				}
			}
		}
		catch (Exception e) {	
			e.printStackTrace();
		}
		return source;
	}
	
	/**
	 * Replaces $Assets and $Services with comma-joined names, without spaces and HTML-encoded;
	 * $Assets becomes empty when the Assets module is off. Example: services named Mail and VPN
	 * give "Mail,VPN". Exceptions are printed and the text replaced so far is returned.
	 */
	public String replaceAssetsAndServices(String notificationContent, DataObject changeDO) throws DataAccessException {
		Long changeId = (Long) changeDO.getFirstValue("ChangeDetails",
				"CHANGEID");
		try {
			if (notificationContent.contains("$Assets")) {
				String replaceText = "";
				if (ServiceDeskUtil.getInstance().isModuleEnabled("Assets")) {
					List<HashMap> assets = AccessTheChange.getInstance()
							.getAssetsForChange(changeId);
					if (assets.size() > 0) {
						for (Map asset : assets) {
							replaceText += asset.get("text") + ",";
						}
						// Removes the final comma the loop leaves.
						replaceText = replaceText.substring(0,
								replaceText.length() - 1);
					}
				}
				
				notificationContent = notificationContent
						.replaceAll("\\$Assets\\b", Matcher.quoteReplacement(XSSEncoder.getInstance().encodeHTML(replaceText)));
			}
			if (notificationContent.contains("$Services")) {
				List<HashMap> services = AccessTheChange.getInstance()
						.getServicesForChange(changeId);
				String replaceText = "";
				if (services.size() > 0) {
					for (Map service : services) {
						replaceText += service.get("text") + ",";
					}
					replaceText = replaceText.substring(0,
							replaceText.length() - 1);
				}
				notificationContent = notificationContent
						.replaceAll("\\$Services\\b",
								Matcher.quoteReplacement(XSSEncoder.getInstance().encodeHTML(replaceText)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationContent;
	}
	
	/**
	 * Site condition for userID: SITEID IN the user's sites, ORed with SITEID IS NULL when
	 * ViewRequestsNotInAnySite holds; just SITEID IS NULL with that role and no sites; null with
	 * neither. The role check takes no user id, unlike getUserSites.
	 */
	public Criteria getSiteCriteria(String tableAlias, Long userID) throws Exception{

		Criteria siteCrit = null;
		Map sites = ServiceDeskUtil.getInstance().getUserSites(userID);
		if(sites != null && (!sites.isEmpty())){
			Object[] siteArr = sites.keySet().toArray();
			siteCrit = new Criteria(Column.getColumn(tableAlias, "SITEID"), siteArr, QueryConstants.IN);
			if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewRequestsNotInAnySite")){ //user has option to see requests not associated with any site along with his sites
				siteCrit = siteCrit.or(new Criteria(Column.getColumn(tableAlias, "SITEID"), null, QueryConstants.EQUAL));
			}
		}else if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewRequestsNotInAnySite")){
			siteCrit = new Criteria(Column.getColumn(tableAlias, "SITEID"), null, QueryConstants.EQUAL);
		}

		return siteCrit;
	}
	
	/**
	 * Fixed-size list from Arrays.asList, so callers cannot add to it.
	 */
	public List<String> getUnwantedFieldsForChangeFAFR()
	{
		return Arrays.asList("STATUSCOMMENTS","DESCRIPTION");
	}
	
	/**
	 * Returns a one-entry array offering the all-technicians option: id ALL_TECH_ID, localized
	 * name prefixed with $, and isTag true.
	 */
	public JSONArray getLabelDetails(Long userID) throws JSONException, Exception
	{
		JSONArray extraOptionArray = new JSONArray();
		JSONObject extraOption_allTech = new JSONObject();
		extraOption_allTech.put("id",UserAdminUtil.ALL_TECH_ID);
		extraOption_allTech.put("name", "$"+rUtil.getLocalisedValue(userID,"sdp.request.share.alltechs"));
		extraOption_allTech.put("isTag", true);
		extraOptionArray.put(extraOption_allTech);
		return extraOptionArray;
	}

	/**
	 * Sends the creation notifications for a new change. Email and SMS templates go to their
	 * configured users when those notifications are enabled, then role notifications go to the
	 * owner, manager and requester present in bfKeyVals. Any failure is logged and swallowed, so
	 * it never reaches the caller.
	 */
	public void handleChangeNotification(HashMap bfKeyVals, DataObject changeDO)
	{
		try {
			Long changeID = (Long) changeDO.getFirstValue("ChangeDetails", "CHANGEID");
			ArrayList<Long> crtTechUsers = new ArrayList<Long>();
			if(nUtil.isNotificationEnabled("ChangeCreated")){
				crtTechUsers = ChangeODAPIUtil.getInstance().getUsersToBeNotified("ChangeCreated");
				if(crtTechUsers != null && crtTechUsers.size() != 0){
					logger.log(Level.FINE, "addChange(): Notify CreateTech users "+Arrays.asList(crtTechUsers));
					ChangeODAPIUtil.getInstance().notifyUsingTemplate(crtTechUsers,changeID, "ChangeCreated",changeDO,null);
				}
			}
			if(nUtil.isNotificationEnabled("ChangeCreated_SMS")){
				crtTechUsers = ChangeODAPIUtil.getInstance().getUsersToBeNotified("ChangeCreated_SMS");
				if(crtTechUsers != null && crtTechUsers.size() != 0){
					logger.log(Level.FINE, "addChange(): Notify CreateTech_SMS users "+Arrays.asList(crtTechUsers));
					ChangeODAPIUtil.getInstance().notifyUsingTemplate(crtTechUsers,changeID, "ChangeCreated_SMS",changeDO,null);
				}
			}

			HashMap<String, String> notifyCMCOCR = new HashMap<String, String>(2);
			// A role is notified only when bfKeyVals holds a value other than "0" for it, and the
			// initiator must also not be blank. The map tells notifyCMCOCR which ChangeDetails
			// column holds each role's user.
			if(bfKeyVals.get("TECHNICIANID") != null && !bfKeyVals.get("TECHNICIANID").equals("0")){
				notifyCMCOCR.put("ChangeOwner","TECHNICIANID");
			}
			if(bfKeyVals.get("CHANGEMANAGERID") != null && !bfKeyVals.get("CHANGEMANAGERID").equals("0")){
				notifyCMCOCR.put("ChangeManager","CHANGEMANAGERID");
			}
			if(bfKeyVals.get("INITIATORID") != null && !(bfKeyVals.get("INITIATORID").toString()).trim().equals("")){
				if(!bfKeyVals.get("INITIATORID").equals("0")){
					notifyCMCOCR.put("ChangeRequester","INITIATORID");
				}
			}
			// Goes through the cached instance; notifyCMCOCR reads the user ids from the saved
			// change row, not from bfKeyVals.
			cmUtil.notifyCMCOCR(changeDO, notifyCMCOCR);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while sending change notifications");
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a new change from an existing one and returns CHANGEID (the new id) and
	 * MANDATORYSKIPPED. Inside a user transaction, it reads the source form, refuses the copy if
	 * the template is deleted, and filters the submission values to what is still active. It then
	 * adds the change in COPY mode, logs missing mandatory fields to history, and copies
	 * attachments, roles, plan attachments and downtimes before commit. Auto actions and
	 * notifications run after commit, and any exception rolls back and is rethrown.
	 */
	public HashMap copyChange(Long changeId,Long userID) throws Exception
	{
		try {
			logger.log(Level.INFO," In copy change of changeManagement for changeid"+changeId+" by user "+userID);
			
			/*Check for template and if not deleted start the Copy operation*/
			ResourcesUtil.getInstance().getUserTransaction().begin();
			ChangeForm changeFormObject = cmQUtil.getChangeForm(changeId, userID);
			SubmissionForm submissionFormObject = changeFormObject.getSubmissionForm();
			Long tempID = submissionFormObject.getTemplateId();
			// A deleted template aborts the copy with COPY_TEMPLATEERROR as the message.
			Boolean isDeleted = ChangeTemplateUtil.getInstance().isTemplateDeleted(tempID);
			if(isDeleted){
				throw new Exception(COPY_TEMPLATEERROR);
			}
			// Clears the ChangeDetails cached while the form was built, so later lookups in this
			// thread load the new change.
			resetChangeDetailsInThreadLocal();
			ArrayList udf_Fields = chgTpltUtil.getUDFFields(tempID);
			Hashtable availableReq = HdServiceDeskUtil.getInstance().getAllUser();
			// availableReq holds all current users; it is used to drop requesters and technicians
			// who no longer exist.
			HashMap values = getSubmissionStageValues(submissionFormObject,changeId, udf_Fields, availableReq);
			DataObject newChangeObject = CMSubmission.getInstance().addChange(values, "", COPY);
			
			
			Row newChangeRow=newChangeObject.getRow("ChangeDetails");
			Long newChangeId=(Long)newChangeRow.get("CHANGEID");
			// Compares the copied values with the template's mandatory fields; the missing ones
			// are written to the new change's history.
			Boolean isMandatorySkipped = logSkippedMandatoryFields(values, tempID, newChangeId, udf_Fields);
			copyChangeAttachments(newChangeId, changeId);
			copychangeRoles(submissionFormObject,newChangeId,userID);
			copyPlanStgDtlsAndAttch(changeFormObject,newChangeId,changeId);
			 
			if(submissionFormObject.getWorkflowId()==null)
			{
			}
			
			ResourcesUtil.getInstance().getUserTransaction().commit();
			// Auto actions for Add run only after commit, on the new change's DataObject.
			ActionExecutionUtil.getInstance().invokeAutoActionExecutor(newChangeObject, null,newChangeId, "Add", 
					"change", null);
			// A notification failure is logged here and does not reach the outer catch.
			try{
				handleChangeNotification(values, newChangeObject);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while sending change notifications");
				e.printStackTrace();
			}
			HashMap result=new HashMap();
			result.put("CHANGEID", newChangeId);
			result.put("MANDATORYSKIPPED", false);
			if(isMandatorySkipped){
				result.put("MANDATORYSKIPPED", true);
			}
			return result;
		} catch (Exception e) {
			// Rolls back the user transaction begun above, then the original exception is
			// rethrown.
			ServiceDeskUtil.rollback("Exception while copying a change");
			e.printStackTrace();				
			throw e;
		}
	}
	
	/**
	 * Copies the source plan's downtimes to the new change, with start and end reset to 0 and
	 * changeid pointing to the new change, then saves them in COPY mode.
	 */
	private void copyDownTimeDetails(ChangeForm changeFormObject,Long changeId, Long oldChangeId) throws Exception
	{
		try
		{
			PlanningForm planningFormObject = changeFormObject.getPlanningForm();
			LinkedHashMap downTimeMap = planningFormObject.getDowntimeDetails();
			Set downTimeSet = downTimeMap.keySet();
			Iterator downTimeIterator = downTimeSet.iterator();
			while (downTimeIterator.hasNext()) {
				Map downTime = (Map) downTimeMap
						.get(downTimeIterator.next());
				downTime.put("start", new Long("0"));
				downTime.put("end", new Long("0"));
				downTime.put("changeid", String.valueOf(changeId));
			}
			cmQUtil.saveDownTime(downTimeMap,String.valueOf(changeId),COPY);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Sets APPR_STATUSID on changeRow from the workflow position: 2 in Approval/Approved, 3 in
	 * Approval/Rejected, 2 for a pre-approved change type, and 1 in Submission, Planning or
	 * Approval or when isPreApprovalReset. In any other case the stored value is kept, or 1 when
	 * there is none. Example: a change in another stage with stored 2 and a normal change type
	 * keeps 2. The change is made on changeDO only; this method calls no database update.
	 */
	public void updateApprovalDetails(DataObject changeDO, Row changeRow, boolean isPreApprovalReset) throws Exception{
		
		Long appStg = cmAdmin.getStageId("Approval");
		Long appSts = cmAdmin.getApprovedStatusId(appStg);
		Long rejSts = cmAdmin.getStatusId(appStg, "Rejected");
		Long stgId = (Long) changeRow.get("WFSTAGEID");
		Long stsId = (Long) changeRow.get("WFSTATUSID");
		
		logger.log(Level.INFO,"updateApprovalDetails() :: current stage id : "+stgId+", current status id : "+stsId+" ,isPreApprovalReset : "+isPreApprovalReset);
		
		Long approvalStatusId = (Long) changeRow.get("APPR_STATUSID");
		
		//Default approval status : Requested
		if( approvalStatusId == null){
		    approvalStatusId = 1L; 
		}
		
		//else if stage, status is "Approval", "Approved"
		if(stgId != null && stsId != null && appStg.equals(stgId) && appSts.equals(stsId)){
            approvalStatusId = 2L;
		}
		//else if stage, status is "Approval", "Rejected"
		else if(stgId != null && stsId != null && appStg.equals(stgId) && rejSts.equals(stsId)){
            approvalStatusId = 3L;
		}
		
		else{
		//else if pre-approved change type selected. So set ,"Approved" status
		Long changeTypeId = (Long) changeRow.get("CHANGETYPEID");
		logger.log(Level.INFO,"updateApprovalDetails() :: changeTypeId : "+changeTypeId);
		if(ChangeODAPIUtil.getInstance().isChangePreApproved(changeTypeId)){
		    approvalStatusId = 2L;
		}
		else{
		    //For Submission, Planning, Approval stages :: Approval status should be Requested.
			Long submnId = cmAdmin.getStageId("Submission");
			Long plngId = cmAdmin.getStageId("Planning");
		    logger.log(Level.INFO,"The current Stage: "+stgId);
		    if( stgId.equals(submnId) ||
			stgId.equals(plngId)||
			stgId.equals(appStg) || isPreApprovalReset
			){
			approvalStatusId = 1L;
		    }
		}
		}
		logger.log(Level.INFO,"updateApprovalDetails() :: approval status set as : "+approvalStatusId);
		changeRow.set("APPR_STATUSID", approvalStatusId);
		changeDO.updateRow(changeRow);
	}
	
	/**
	 * Same site-rule fetch as ChangeApprovalListener, but a failure is printed and null is
	 * returned.
	 */
	public DataObject getChangeDOWithSiteRule(String changeId){
		DataObject dataObject = null;
		try {
			dataObject = ChangeApprovalListener.getInstance().getChangeDOWithSiteRule(changeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}
	
	/**
	 * Works out which template-mandatory fields the copied values lack. Names mapped by
	 * getdisplayDBNameMapping become DB names; the rest are matched by lowercased display name to
	 * UDF form names. If values lacks any, they are written to the change's history and true is
	 * returned. Example: mandatory {priority, my field}, mapping priority -> PRIORITYID, a UDF
	 * displayed as "My Field" with form name UDF_CHAR1, and values without UDF_CHAR1: history gets
	 * {UDF_CHAR1} and the result is true.
	 */
	private Boolean logSkippedMandatoryFields(HashMap values, Long tempId, Long changeId, ArrayList udf_fields) throws Exception{
		ChangeTemplateUtil tpltObj = ChangeTemplateUtil.getInstance();
		Set manValues = tpltObj.gettemplateMandatoryFields(tempId);
		Set manFields = new HashSet();
		HashMap displayDBMap = tpltObj.getdisplayDBNameMapping();
		if(displayDBMap != null && !displayDBMap.isEmpty()){			
			Set displaySet = displayDBMap.keySet();
			Iterator displayIter = displaySet.iterator();
			while(displayIter.hasNext()){
				String fieldName = (String)displayIter.next();
				if(manValues.contains(fieldName)){
					manFields.add(displayDBMap.get(fieldName));
					// Mapped names are removed, so only unmapped ones go through the UDF search
					// below.
					manValues.remove(fieldName);
				}
			}
		}
		if(manValues != null && !manValues.isEmpty()){
			String fieldName = null;
			Iterator manValueIterator = manValues.iterator();
			while(manValueIterator.hasNext()){
				String manValue = (String)manValueIterator.next();
				Iterator udfIterator = udf_fields.iterator();
				while(udfIterator.hasNext()){
					FieldDetail fd = (FieldDetail)udfIterator.next();
					if(fd.getIsUDF()){
						fieldName = fd.getDisplayName();
						// Template names are compared as they are against the lowercased display
						// name, so they must be held in lowercase to match.
						if(fieldName.toLowerCase().equals(manValue)){
							manFields.add(fd.getFormName());                
							break;
						}
					}
				}
			}
		}
		if(!values.keySet().containsAll(manFields)){
			Set tempSet = new HashSet(manFields);
			tempSet.toArray();
			tempSet.removeAll(values.keySet());
			logger.log(Level.INFO,"Following mandatory fields are not set in the copy change process"+tempSet);
			CMQueryUtil.getInstance().updateHistoryMandatoryFields(tempSet, changeId);
			return true;
		}
		return false;
	}
	/**
	 * Copies the source change's attachments to the new change. It lists them through the v3 list
	 * call on /changes/{old}/attachments with row_count 50, then hands each stored file, its
	 * description and authentication id to AttachmentUtil against /changes/{new}/attachments as
	 * the current user.
	 */
	private void copyChangeAttachments(Long newChangeId, Long oldChangeId) throws Exception {
		
		Long userId = HdServiceDeskUtil.getInstance().getUserId();
		String oldAttPath = "/changes/"+oldChangeId+"/attachments";
		JSONObject listInfo = new JSONObject();
		listInfo.put("row_count", 50);
		APIRequest oldAttReq = SDPAPIUtil.invokeListAPICall("attachment", listInfo, oldAttPath, userId, Boolean.TRUE, Boolean.FALSE);
		JSONArray oldAttachments = oldAttReq.result.getResultJSON(EntityOperation.GET).getJSONArray("attachments");
		
		Entity entity = Entity.getByName("change");
		Field attachField = EntityFields.getFieldByName(entity, "attachments");
		String urlPath = "/changes/"+newChangeId+"/attachments";
		NavigationInfo navInfo = SDPAPIUtil.getNavigationInfo(urlPath);	
		
		for (int j = 0; j < oldAttachments.length(); j++) {
			JSONObject attachObject = oldAttachments.getJSONObject(j);
			String description = attachObject.optString("description");
			String filePath = attachObject.getString("path");
			File file = new File(AttachmentUtil.getInstance().getAbsolutePath(filePath));
			Long authId = attachObject.optLong("authentication_id");
			AttachmentUtil.getInstance().handleAttachments(file, authId, navInfo, entity, newChangeId, attachField, userId,
					description);
		}
	}

	// Copies the inline images referenced in the description to the new change's folder and rewrites their paths.
	public String getModifiedDesc(String description, String moduleName, Long changeID, Long oldChangeId, Long planid) throws Exception {
		try {
			String modDesc = null;
			if(description != null){
				// Splitting on "<img" puts each image tag's tail at index 1 and up; index 0 is the
				// text before the first image, so the loop starts at 1.
				String[] descriptionParts = description.split("<img");
				String inline_image = null;
				modDesc = description;
				for(int i = 1; i < descriptionParts.length; i++){
					boolean error = false;
					// skips 'src="' together with the leading '/' of the path
					String srcPath = descriptionParts[i].substring(descriptionParts[i].indexOf("src=\"") + 6);
					// Keeps the path up to the closing quote. Example: the part '
					// src="/inlineimages/Change/42/pic.png" />' gives
					// inlineimages/Change/42/pic.png.
					srcPath = srcPath.substring(0, srcPath.indexOf("\""));
					String destPath = new String();
					String attachmentPathHome = serviceDeskUtil.getServerHomeDir();
					if(moduleName.equals("Change")){
						// For module Change, the file name is what follows the old id and one
						// separator. With oldChangeId 42, indexOf gives 20 and the name starts at
						// 23, giving pic.png. The source is rebuilt under inlineimages/Change/42,
						// and the target folder is inlineimages/Change/<changeID> under the server
						// home.
						int length = srcPath.indexOf(String.valueOf(oldChangeId));
						inline_image = srcPath.substring(length + String.valueOf(oldChangeId).length() + 1);
						srcPath = "inlineimages" + File.separator + "Change" + File.separator + oldChangeId + File.separator + inline_image;
						destPath = attachmentPathHome + File.separator + "inlineimages" + File.separator + "Change" + File.separator + changeID;
					}else if(moduleName.equals("Change_descriptive_fields")){
						String fieldName = "change_descriptive_field";
						int moduleIndex = srcPath.lastIndexOf("/");
						// 25 is the length of "change_descriptive_field/", so this takes the
						// descriptive field id that follows it, up to the next slash; the target
						// folder uses planid instead.
						String descriptiveFieldId = descriptionParts[i].substring(descriptionParts[i].indexOf("change_descriptive_field/") + 25);
						descriptiveFieldId = descriptiveFieldId.substring(0, descriptiveFieldId.indexOf("/"));
						inline_image = srcPath.substring(moduleIndex + File.separator.length());
						srcPath = "inlineimages" + File.separator + "Change" + File.separator + oldChangeId + File.separator + fieldName + File.separator + Long.valueOf(descriptiveFieldId) + File.separator + inline_image;
						destPath = attachmentPathHome + File.separator + "inlineimages" + File.separator + "Change" + File.separator + changeID + File.separator + fieldName + File.separator + planid;
					}
					try{
						// Both the source file and the target file must resolve inside the
						// inlineimages folder; otherwise the image is handled as a failed copy.
						String imagesHome = attachmentPathHome + File.separator + "inlineimages";
						checkInsideFolder(imagesHome, attachmentPathHome + File.separator + srcPath);
						checkInsideFolder(imagesHome, destPath + File.separator + inline_image);
						FileGenerator fileGen = new FileGenerator();
						// Creates the target folder before the file is copied into it.
						fileGen.createDirectoryOrFile(destPath, "");
						destPath = destPath + File.separator + inline_image;
						fileGen.copyFile(attachmentPathHome + File.separator + srcPath, destPath);
					}catch(Exception e){
						e.printStackTrace();
						error = true;
					}
					// error is this image's own: a failed copy drops only this image. This branch
					// goes on from modDesc, so the paths already rewritten are kept.
					if(error){
						descriptionParts[i].indexOf("<br />");
						// On error the tag is removed only when it appears exactly as <img
						// src="/path" />; other spellings stay in the text.
						String sub = "<img src=\"/" + srcPath + "\" />";
						modDesc = modDesc.replace(sub, "");
						logger.log(Level.FINE,"the modified desc"+modDesc);
					}else{
						// The target path is made relative to the server home, and backslashes
						// become slashes, so the src uses forward slashes whatever File.separator
						// is.
						destPath = destPath.replace(attachmentPathHome, "");
						if(srcPath.contains("\\") || destPath.contains("\\")){
							srcPath = StringUtils.replace(srcPath, "\\", "/");
							destPath = StringUtils.replace(destPath, "\\", "/");
						}
						// Each occurrence of the old /path in the description is replaced by the
						// new relative path.
						modDesc = modDesc.replace("/" + srcPath, destPath);
					}
				}
			}
			return modDesc;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Throws unless path resolves, after getCanonicalPath removes .. and links, to something
	 * strictly inside baseDir. Example: with base /home/inlineimages, the path
	 * /home/inlineimages/../conf/x fails and /home/inlineimages/Change/9/a.png passes. The
	 * trailing separator in the check also rejects a sibling such as /home/inlineimagesX.
	 */
	private static void checkInsideFolder(String baseDir, String path) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		if(!targetPath.startsWith(basePath + File.separator)){
			throw new IOException("Path is outside the inline images folder: " + path);
		}
	}

	/**
	 * Copies category, subcategory and item as strings, each only when the level above was copied
	 * and the value itself still qualifies. The category must be valid, the subcategory linked to
	 * the category, and the item linked to the subcategory. Values that fail are logged and left
	 * out.
	 */
	private void copyCSIValues(SubmissionForm submissionFormObject, HashMap values) throws Exception {
		Long categoryID = submissionFormObject.getCategoryID();
		Long subCategoryID = submissionFormObject.getSubCategoryId();
		Long itemID = submissionFormObject.getItemId();
		AeSdpBridgeImpl sdpBridge = new AeSdpBridgeImpl();
		Boolean isvalidCat = sdpBridge.isValidCategory(categoryID);
		if(categoryID != null && isvalidCat){
			values.put("CATEGORYID", String.valueOf(categoryID));
			if(subCategoryID != null){
				Boolean isCS = sdpBridge.isCSAssociated(categoryID, subCategoryID);
				if(isCS){
					values.put("SUBCATEGORYID", String.valueOf(subCategoryID));
					if(itemID != null){
						Boolean isSI = sdpBridge.isSIAssociated(subCategoryID, itemID);
						if(isSI){
							values.put("ITEMID", String.valueOf(itemID));
						}else{
							logger.log(Level.INFO,"Item :"+SDUtil.getItemName(itemID, null)+" which are set for not further usage,hence  not copied ");
						}
					}
				}else if(subCategoryID != null){
					logger.log(Level.INFO,"Sub category value : "+SDUtil.getSubCategoryName(subCategoryID, null)+" which are set for not further usage,hence  not copied ");
				}
			}
		}else if(categoryID != null){
			logger.log(Level.INFO,"Category value : "+SDUtil.getCategoryName(categoryID, null)+" which is  set for not further usage,hence  not copied ");
		}
	}

	/**
	 * Rebuilds the source change's role assignments on the new change. For each role, the allowed
	 * pool is all users for all-user roles, all technicians plus the all-technicians option for
	 * SDSharedRole, the referred site's groups for support-group roles, and the site's technicians
	 * otherwise. Ids outside the pool are logged and dropped, and the result, role id -> array of
	 * id strings, is saved through CMQueryUtil.
	 */
	private void copychangeRoles(SubmissionForm submissionFormObject, Long changeId, Long userId) throws Exception {
		try {
			JSONObject rolesVsUsers = submissionFormObject.getChangeRolesDetail();
			Iterator roleKey = rolesVsUsers.keys();
			Long siteId = submissionFormObject.getSiteId();
			Hashtable allUsers = HdServiceDeskUtil.getInstance().getAllUser();
			// Groups come from the site that getReferedSiteID resolves, while technicians come
			// from siteId directly.
			Hashtable allGroups = QueueUtil.getInstance().getAllQueues(serviceDeskUtil.getReferedSiteID(siteId, Integer.valueOf(4)));
			Hashtable techniciansAlone = HdServiceDeskUtil.getInstance().getAllTechnician(siteId);
			HashMap roleidVsUsers = new HashMap();
			HashMap<Long, String> roleIdVsUserType = ChangeAdminUtil.getInstance().getChangeRoleVsType();
			Hashtable allSiteTech = hdUtil.getAllTechnician();
			while(roleKey.hasNext()){
				String roleId = (String) roleKey.next();
				Long id = Long.parseLong(roleId);
				Hashtable availableTech = new Hashtable();
				Boolean isAlluserRole = CMQueryUtil.getInstance().isRoleAllUsers(id);
				Boolean isSupportGroupRole = "SUPGRP".equals(roleIdVsUserType.get(id));
				if(isAlluserRole){
					availableTech = allUsers;
				}else if("SDSharedRole".equalsIgnoreCase(cmAdmin.getRoleInternalName(id))){
					allSiteTech.put(UserAdminUtil.ALL_TECH_ID, "$"+rUtil.getLocalisedValue(userId,"sdp.request.share.alltechs"));
					availableTech = allSiteTech;
				}else if(isSupportGroupRole){
					availableTech = allGroups;
				}else{
					availableTech = techniciansAlone;
				}
				// Each role entry is an object whose first key is the role name and whose value is
				// an array of single-key objects {userId: name}; only the first key of each is
				// read.
				JSONObject roleJobject = rolesVsUsers.getJSONObject(roleId);
				Iterator roleNameKey = roleJobject.keys();
				String roleName = (String) roleNameKey.next();
				JSONArray userArray = roleJobject.getJSONArray(roleName);
				int len = userArray.length();
				ArrayList<String> userList = new ArrayList<String>();
				for(int i = 0; i < len; i++){
					JSONObject userPair = userArray.getJSONObject(i);
					Iterator userNameKey = userPair.keys();
					String user_Id = (String) userNameKey.next();
					Set techSet = availableTech.keySet();
					Long user = Long.valueOf(user_Id);
					// The id is compared as a Long, so it matches only pools keyed by Long.
					if(techSet.contains(user)){
						userList.add(user_Id);
					}else{
						logger.log(Level.INFO," Technician "+userPair.get(user_Id)+"is deleted");
					}
				}
				String[] user = new String[userList.size()];
				userList.toArray(user);
				roleidVsUsers.put(id, user);
			}
			cmQUtil.copyChangeRoles(roleidVsUsers, changeId);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Copies plan attachments from the old change to the plan of the same name on the new change,
	 * skipping review_details and close_details, then copies downtimes. The new change's plans are
	 * read first to map plan name -> new plan id.
	 */
	private void copyPlanStgDtlsAndAttch(ChangeForm changeFormObject, Long changeId, Long oldChangeId)
			throws Exception {
		ChangeODAPIUtil chgUtil = ChangeODAPIUtil.getInstance();		
		JSONObject allPlans = chgUtil.getChangePlan(changeId, null, true);
		JSONArray planArray = allPlans.getJSONArray("descriptive_fields");
		HashMap ids = new HashMap();
		for (int i = 0; i < planArray.length(); i++) {
			JSONObject planObject = planArray.getJSONObject(i);
			ids.put(planObject.getString("name"), planObject.getString("id"));
		}
		JSONObject allOldPlans = chgUtil.getChangePlan(oldChangeId, null, true);
		planArray = allOldPlans.getJSONArray("descriptive_fields");
		Long userId = HdServiceDeskUtil.getInstance().getUserId();
		for (int i = 0; i < planArray.length(); i++) {
			JSONObject planObject = planArray.getJSONObject(i);
			Long oldDescId = planObject.getLong("id");
			
			// Each old plan is fetched again by id to get its attachment list.
			JSONObject result = chgUtil.getChangePlan(oldChangeId, oldDescId, true);			
			String planName = result.getString("name");
			if (planName.equals("review_details") || planName.equals("close_details")) {
				continue;
			}

			String newPlanId = (String)ids.get(planName);					
			String desc = planObject.isNull("description") ? null : planObject.getString("description");					
			
			JSONArray attachArray = result.getJSONArray("attachments");
			Entity entity = Entity.getByName("change_descriptive_field");
			Field attachField = EntityFields.getFieldByName(entity, "attachments");
			String urlPath = "/changes/" + changeId + "/" + "descriptive_fields" + "/" + newPlanId + "/attachments";
			NavigationInfo navInfo = SDPAPIUtil.getNavigationInfo(urlPath);
			for (int j = 0; j < attachArray.length(); j++) {
				JSONObject attachObject = attachArray.getJSONObject(j);
				String description = attachObject.optString("description");
				String filePath = attachObject.getString("path");
				File file = new File(AttachmentUtil.getInstance().getAbsolutePath(filePath));
				Long authId = attachObject.optLong("authentication_id");
				AttachmentUtil.getInstance().handleAttachments(file, authId, navInfo, entity, Long.valueOf(newPlanId), attachField,
						userId, description);
			}
		}
		
		// Downtimes are copied last, after all plan attachments.
		copyDownTimeDetails(changeFormObject, changeId, oldChangeId);
	}
	
	/**
	 * Builds the values map that CMSubmission.addChange takes for a copy. Each lookup id (change
	 * type, reason, risk, priority, impact, urgency, category chain, site, group, workflow) is
	 * copied as a string only while still active; otherwise it is logged and left out. The copy
	 * always starts in Submission/Requested with the localized copy comment and the same
	 * TEMPLATEID.
	 */
	public HashMap getSubmissionStageValues(SubmissionForm submissionFormObject,Long changeId, ArrayList udfDetails, Hashtable availableReq) throws Exception
	{
		try {
			logger.log(Level.FINE,"In submissionstagevalues for changeId"+changeId);
			HashMap values = new HashMap();
			values.put("TITLE", submissionFormObject.getTitle());

			if (submissionFormObject.getFullDescription() != null) {
				values.put("FULL_DESCRIPTION", submissionFormObject.getFullDescription());
			}
			Long changeTypeId = submissionFormObject.getChangeTypeId();
			// Each active-definition map is keyed by id; an empty map, or an id not among its
			// keys, drops the value.
			Map changeTypeMap = cmQUtil.getActiveChangeTypeDefinition(null);
			if((changeTypeId != null) && !changeTypeMap.isEmpty() && (changeTypeMap.keySet().contains(changeTypeId))){
				values.put("CHANGETYPEID", String.valueOf(changeTypeId));
			}else if(changeTypeId != null){
				logger.log(Level.INFO,"Change type value is set for not further usage,hence it is not copied ");
			}
			Long rfcId = submissionFormObject.getRfcId();
			Map reasonForChangeMap = cmQUtil.getActiveReasonForChangeDetails(null);
			if((rfcId != null) && !reasonForChangeMap.isEmpty() && (reasonForChangeMap.keySet().contains(rfcId))) {
				values.put("REASONFORCHANGEID", String.valueOf(rfcId));
			}else if(rfcId != null){
				logger.log(Level.INFO," Reason for change value is set for not further usage,hence it is not copied ");

			}
			Long riskID = submissionFormObject.getRiskId();
			Map riskMap =  cmQUtil.getActiveRiskDetails(null);
			if((riskID != null) && !riskMap.isEmpty() && (riskMap.keySet().contains(riskID))) {
				values.put("RISKID", String.valueOf(riskID));
			}else if(riskID != null){
				logger.log(Level.INFO," Risk value which is set for not further usage,hence it is not copied ");
			}
			Long priorityID = submissionFormObject.getPriorityId();
			Map priorityMap = WorkOrderUtil.getInstance().priorityDefinition(null);
			if((priorityID != null)&& !priorityMap.isEmpty() && (priorityMap.keySet().contains(priorityID))) {
				values.put("PRIORITYID", String.valueOf(priorityID));
			}else if(priorityID != null){
				logger.log(Level.INFO,"Priority value : "+SDUtil.getPriorityName(priorityID, null)+" which is set for not further usage,hence it is not copied ");
			}
			Long impactID = submissionFormObject.getImpactId();
			Map impactMap = SDUtil.impactDefinition(null);
			if((impactID != null) && !impactMap.isEmpty() && (impactMap.keySet().contains(impactID))) {
				values.put("IMPACTID", String.valueOf(impactID));
			}else if(impactID != null){
				logger.log(Level.INFO,"Impact value : "+SDUtil.getImpactName(impactID, null)+" which is set for not further usage,hence it is not copied ");
			}
			Long urgencyID = submissionFormObject.getUrgencyId();
			Map urgencyMap =  SDUtil.urgencyDefinition(null);
			if((urgencyID != null) && !urgencyMap.isEmpty()&& (urgencyMap.keySet().contains(urgencyID))){
				values.put("URGENCYID", String.valueOf(urgencyID));
			}else if(urgencyID != null){
				logger.log(Level.INFO,"Urgency value : "+SDUtil.getUrgencyName(urgencyID, null)+" which is set for not further usage,hence it is not copied ");
			}

			copyCSIValues(submissionFormObject, values);
			copyAssetServices(submissionFormObject, values);

			Long siteId = submissionFormObject.getSiteId();
			AeSdpBridgeImpl sdpBridge = new AeSdpBridgeImpl();
			if(siteId != null){
				Boolean isvalid = (sdpBridge.isValidSite(siteId));
				if(isvalid){
					values.put("SITEID", String.valueOf(siteId));
				}else{
					logger.log(Level.INFO," Site value "+SDUtil.getSiteName(siteId, null)+" which is set for not further usage,hence  not copied ");
				}
			}
			Long groupId = submissionFormObject.getGroupId();
			// A group is copied only when the site was copied or there is no site, and isSGRelated
			// confirms the pair; it is asked with a null site when there is none.
			if((groupId != null)&&((siteId != null && values.containsKey("SITEID")) || (siteId == null))){
				Boolean isSGrelated = sdpBridge.isSGRelated(siteId, groupId);
				if(isSGrelated){
					values.put("GROUPID", String.valueOf(groupId));
				}else{
					logger.log(Level.INFO," Group value "+QueueUtil.getInstance().getQueueName(groupId, null)+"which is set for not further usage,hence  not copied ");
				}
			}
			// Roles come after site and group because copyBasicRoles reads GROUPID from values to
			// decide whether the technician is copied.
			copyBasicRoles(submissionFormObject, values,availableReq);
			copyAdditionalFields(submissionFormObject, values,udfDetails);
			// Stage and status are reset whatever stage the source change was in.
			values.put("WFSTATUSID",String.valueOf(ChangeAdminUtil.getInstance().getStatusId(ChangeAdminUtil.getInstance().getStageId("Submission"),"Requested")));
			values.put("WFSTAGEID", String.valueOf(ChangeAdminUtil.getInstance().getStageId("Submission")));
			try{
			Locale locale = ResourcesUtil.getInstance().getLocale(serviceDeskUtil.getUserId());
			SDResourceBundle bnd = new SDResourceBundle(locale);
			values.put("STATUSCOMMENTS", bnd.getString("sdp.change.copy.statuscomments"));
			}catch(Exception e){
				logger.log(Level.INFO,"Exception while fetching resourcebundle "+e);
				values.put("STATUSCOMMENTS", COPY_STATUSCOMMENTSERROR);
			}
			values.put("TEMPLATEID", String.valueOf(submissionFormObject.getTemplateId()));
			Long wfId = submissionFormObject.getWorkflowId();
			Map workFlowMap = cwfUtil.getActiveWorkflows(null);
			// The workflow id is copied only while it is among the active workflows; otherwise
			// WFID is absent.
			if(wfId != null && workFlowMap != null){
			if(workFlowMap.containsKey(wfId)){
				values.put("WFID", String.valueOf(wfId));
			}
		}
			// OLDCHANGEID stays a Long, while the other single-value entries are Strings.
			values.put("OLDCHANGEID",changeId);
			return values;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception in change management"+e);
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Copies TECHNICIANID, CHANGEMANAGERID and any other basic role id, such as INITIATORID, only
	 * when the person still qualifies. It then sets reqName to the requester name when INITIATORID
	 * was copied and a name exists, and to an empty string otherwise.
	 */
	private void copyBasicRoles(SubmissionForm submissionFormObject, HashMap values,Hashtable availableReq) throws Exception {
		Long groupId = submissionFormObject.getGroupId();
		Long siteId = submissionFormObject.getSiteId();
		AeSdpBridgeImpl sdpBridge = new AeSdpBridgeImpl();
		Map<String, Long> roles = null;
		if(submissionFormObject.getBasicRolesDetail() != null) {
			roles = submissionFormObject.getBasicRolesDetail();
			Iterator roleIterator = roles.keySet().iterator();
			while(roleIterator.hasNext()){
				String key = (String)roleIterator.next();
				Long id = roles.get(key);
				// Sites of the role holder, read for every role but used only in the technician
				// branch.
				Map techSites = HdServiceDeskUtil.getInstance().getUserSites(id);				
				// A technician is copied only in one of these cases: a copied group the technician
				// belongs to, a site the technician serves, with no site a technician who is still a
				// user, or, with neither site nor group, a technician whose sites include 0L.
				if(key.equals("TECHNICIANID") && id != null) {
					//site - group - technician
					if(values.containsKey("GROUPID")){
						if(groupId != null && sdpBridge.isGTRelated(groupId, id)){
							values.put(key, String.valueOf(roles.get(key)));
						}
					}else if(siteId != null && techSites != null && techSites.containsKey(siteId)){
						values.put(key, String.valueOf(roles.get(key)));
					}else if(siteId == null && availableReq.containsKey(id)){
						values.put(key, String.valueOf(roles.get(key)));
					}
					else if(siteId == null && groupId == null){
						if(techSites.containsKey(0L)){
							values.put(key, String.valueOf(roles.get(key)));
						}
						logger.log(Level.INFO," Technician value "+id+" which is set for not further usage,hence  not copied ");
					}
				}
				else if(key.equals("CHANGEMANAGERID") && id != null){
					// A change manager is kept only when listed among the users holding the
					// change-manager role.
					LinkedHashMap cmHash = hdUtil.getUsersforRole(cmCQUtil.getSDCMRoleID(), null);
					if( cmHash != null && cmHash.containsKey(id) ){
						values.put(key, String.valueOf(roles.get(key)));
					}else{
						logger.log(Level.INFO," Change Manager value "+id+" which is set for not further usage,hence  not copied ");
					}
				} 
				//requester gets copied at last(after site is set)
				else{
					// Any other role, the requester included, is kept if its id is among all
					// current users.
					if(id != null &&  availableReq.keySet().contains(id)){
						values.put(key, String.valueOf(roles.get(key)));
					}else{
						logger.log(Level.INFO," Requester value "+id+"which is set for not further usage,hence  not copied ");
					}
				}
			}
		}
		if(values.containsKey("INITIATORID") && submissionFormObject.getReqName() != null){
			values.put("reqName", String.valueOf(submissionFormObject.getReqName()));
		}else{
			values.put("reqName", "");
		}

	}

	/**
	 * ASSETID is copied as a String array of every asset id without checks, while SERVICEID keeps
	 * only ids still in the service definition. Either key is absent when the form's collection is
	 * null.
	 */
	private void copyAssetServices(SubmissionForm submissionFormObject, HashMap values) throws Exception {
		if(submissionFormObject.getAssetId() != null) {			
			String[] elements=new String[submissionFormObject.getAssetId().size()];
			Collection<Long> assetsList = submissionFormObject.getAssetId();
			Object[] asset=assetsList.toArray();
			for(int index=0;index<submissionFormObject.getAssetId().size();index++)
			{
				elements[index] = String.valueOf(asset[index]);
			}			
			values.put("ASSETID", elements);
		}

		if(submissionFormObject.getServiceId() != null) {
			ArrayList<String> elementList = new ArrayList<String>();
			Collection<Long> servicesList = submissionFormObject.getServiceId();
			Object[] services=servicesList.toArray();
			Map serviceMap = SDUtil.serviceDefinition();
			for(int index=0;index<submissionFormObject.getServiceId().size();index++)
			{
				Long serviceId = (Long) services[index];
				if(serviceMap.keySet().contains(serviceId)){
				elementList.add(String.valueOf(services[index]));
			}
				else
				{
					logger.log(Level.INFO," ServicesAffected has a value which is set for not further usage,hence  not copied ");
				}
			}
			String elements[] = new String[elementList.size()];
			elementList.toArray(elements);
			values.put("SERVICEID", elements);
		}
	}

	/**
	 * Copies additional field values as strings. UDF_DATE fields and null values are skipped; a
	 * UDF_CHAR field needs a matching field in udf_Fields and, for a Pick List, a value still
	 * among the allowed values; all other fields are copied as they are. A UDF_CHAR field with no
	 * match in udf_Fields is not copied.
	 */
	private void copyAdditionalFields(SubmissionForm submissionFormObject, HashMap values,List udf_Fields) throws Exception {
		Map additionalFields = submissionFormObject.getAdditional_fields();
		Set additionalset = additionalFields.keySet();
		Iterator keyIterator = additionalset.iterator();
		while(keyIterator.hasNext()){
			String fieldName = String.valueOf(keyIterator.next());
			Object fieldValue = additionalFields.get(fieldName);
			if(!fieldName.startsWith("UDF_DATE")){
				if(fieldValue != null){
					if (fieldName.startsWith("UDF_CHAR")) {
						Iterator udfIterator = udf_Fields.iterator();
						while(udfIterator.hasNext()){
							FieldDetail fd = (FieldDetail) udfIterator.next();
							// A pick list value outside the allowed list is logged, and the search
							// goes on without copying it.
							if(fd.getName().equals(fieldName) && fd.getType().equals("Pick List"))
							{
								List allowedValues = fd.getAllowedValues();
								if(allowedValues.contains(fieldValue)){
									values.put(fieldName, String.valueOf(fieldValue));
									break;							
								}
								else {
									logger.log(Level.INFO," Additional Field Value "+fieldValue+" is set for not further usage,hence not copied ");
								}
							}
							else if (fd.getName().equals(fieldName)) {
								values.put(fieldName, String.valueOf(fieldValue));
								break;
							}
						}
					}else {
						values.put(fieldName, String.valueOf(fieldValue));
					}
				}
			}
		}
	}

	/**
	 * Returns catId and catName from the thread-cached ChangeDetails, with the last row winning
	 * when there are several. On any error it prints the stack trace and returns null.
	 */
	public HashMap getCategoryForChange(String changeId) throws Exception {

		logger.log(Level.FINER,"getchangedetailsforactionset() changeid::"+changeId);
		try {
			HashMap map = new LinkedHashMap();
			Long cId = new Long(changeId);
			DataObject obj = getInstance().getChangeDetailsFromThreadLocal(cId);
			Iterator itr = obj.getRows("ChangeDetails");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				logger.log(Level.FINER,"getchangedetailsforactionset() row::"+row);
				Long categoryId = (Long) row.get("CATEGORYID");
				String categoryName = SDUtil.getCategoryName(categoryId, "");
				map.put("catId", categoryId);
				map.put("catName", categoryName);		
			}		
			logger.log(Level.FINE,"getcategorydetailsforchange() map::"+map);
			return map;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up the report column whose display key is sdp.admin.change.stage and whose column name
	 * is DISPLAYNAME, and returns its COLUMN_ID as a string; the first matching row is used.
	 */
	public String getStageId_Report() throws Exception
	{

		Criteria crit = new Criteria(Column.getColumn("ReportColumnDetails", "DISPLAY_NAME"), "sdp.admin.change.stage", QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("ReportColumnDetails", "COLUMN_NAME"), "DISPLAYNAME", QueryConstants.EQUAL));
		DataObject dataObject = DataAccessUtil.getInstance().get("ReportColumnDetails",crit);
		Row row = dataObject.getRow("ReportColumnDetails");
		logger.log(Level.FINER,"getstageid_report() row::"+row);
		String stageId = row.get("COLUMN_ID").toString();
		logger.log(Level.FINER,"getstageid_report() stageid::"+stageId);
		return stageId;
	}

	public void deleteChangeAttachment(Long attId) throws Exception {
		cmCQUtil.deleteChangeAttachment(attId);
	}

	/**
	 * Stores the status comment through CMQueryUtil; updateChangeStatusDetails calls this right
	 * after the stage/status update.
	 */
	public void updateChangeStatusComments(String changeID, String stageID, String statusID, String userID, String comments) throws Exception {

		cmQUtil.updateStatusComments(changeID, stageID, statusID, userID, comments);
	}


	/**
	 * Returns the change's status comments as an ordered map from a 0-based counter to {comments,
	 * stageid, statusname, commentedby, commentedon}, filtered to stageID when one is given; a
	 * null stageID means all stages. Any exception is printed and null returned.
	 */
	public LinkedHashMap getStatusCommentsForStage(String changeID, String stageID,Long userID)  throws Exception{

		try {

			logger.log(Level.FINER,"getstatuscommentsforstage() changeid::"+changeID+" stageid::"+stageID+" userID::"+userID);
			Long changeIdL = Long.parseLong(changeID);
			Long stageIDL = null;
			if(stageID!=null){
				stageIDL = Long.parseLong(stageID);
			}
			DataObject dataObject = cmQUtil.getStatusCommentsDO(true,changeIdL,stageIDL);
			LinkedHashMap commentsMap = new LinkedHashMap();
			LinkedHashMap innerMap = new LinkedHashMap();
			Criteria cri = new Criteria(Column.getColumn("ChangeStatusComments","CHANGEID"),changeID,QueryConstants.EQUAL);
			if(stageID!=null){
				cri = cri.and(new Criteria(Column.getColumn("ChangeStatusComments","WFSTAGEID"),stageID,QueryConstants.EQUAL));
			}
			logger.log(Level.FINER,"getstatuscommentsforstage() cri::"+cri);
			Iterator itr = dataObject.getRows("ChangeStatusComments",cri);
			int count = 0;
			while(itr.hasNext()) {
				// The counter is never a key yet at this point, so every row gets its own inner
				// map.
				if(commentsMap.get(count)==null){
					innerMap = new LinkedHashMap();
				}
				Row row = (Row) itr.next();
				if(row.get("COMMENTS")==null){
					innerMap.put("comments",null);					
				}
				else{
					innerMap.put("comments",row.get("COMMENTS").toString());
				}
				Long statusid = (Long) row.get("WFSTATUSID");
				ReadOnlyMap statusmap = cmAdmin.getAllStatusDefinition();
				Long stageid = (Long) row.get("WFSTAGEID");
				innerMap.put("stageid", stageid);				
				innerMap.put("statusname", statusmap.get(statusid).toString());
				innerMap.put("commentedby", ServiceDeskUtil.getInstance().getUserName((Long) row.get("COMMENTEDBY")));
				// The comment time is formatted for userID's locale.
				innerMap.put("commentedon", getTimeAsString(userID,(Long) row.get("COMMENTEDON")));
				commentsMap.put(count,innerMap);
				count++;
			}
			logger.log(Level.FINER,"getstatuscommentsforstage() map::"+commentsMap);
			return commentsMap;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the ChangeClosed template to its configured users when that notification is enabled;
	 * nothing is sent when the list is empty or null.
	 */
	private void notifySplUsersOnCompletion(Long changeID) throws Exception {
		ArrayList<Long> clsTechUsers = new ArrayList<Long>();
		if(nUtil.isNotificationEnabled("ChangeClosed")){
			clsTechUsers = ChangeODAPIUtil.getInstance().getUsersToBeNotified("ChangeClosed");
		}
		if(clsTechUsers != null && clsTechUsers.size() != 0){
			logger.log(Level.FINE, "addChange(): Notify Close Tech users "+Arrays.asList(clsTechUsers));
			DataObject changeDO = getChangeDetailsFromThreadLocal(changeID);
			ChangeODAPIUtil.getInstance().notifyUsingTemplate(clsTechUsers,changeID, "ChangeClosed",changeDO,null);
		}
	}

	/**
	 * Sends closing notifications only when the stage is Close and the status is that stage's
	 * Completed or Canceled: the ChangeClosed users and the associated project owner are notified.
	 * It always returns null.
	 */
	public LinkedHashMap updateChangeStatusNotification(String wfId, String changeID, String stageID, String statusID, String comments, Long actionTakenBy) throws Exception {

		
		Long statusIDL = new Long(statusID);
		Long stageIDL = new Long(stageID);
		boolean isCompl = statusIDL.equals(ChangeAdminUtil.getInstance().getStatusId(stageIDL,"Completed"));
		boolean isCncl = statusIDL.equals(ChangeAdminUtil.getInstance().getStatusId(stageIDL,"Canceled"));
		if(stageIDL.equals(ChangeAdminUtil.getInstance().getStageId("Close")) && (isCompl|| isCncl )) {
			notifySplUsersOnCompletion(new Long(changeID));
			ProjectChangeAssociationUtil.getInstance().notifyProjectOwner(new Long(changeID), "Notify_Project_onChange_Closed_Cancelled_Rejected");
		}
		
		return null;
	}

	/**
	 * Builds role id -> (user id string -> email) for the roles the workflow configures for
	 * statusID. Users mapped to those roles on the change are read first; addCUsers then adds the
	 * owner, manager, requester and CAB approvers by role. A status with no configured roles gives
	 * an empty map.
	 */
	public LinkedHashMap getToAddress(String wfId, String changeID, String stageID, String statusID) throws Exception {

		logger.log(Level.FINER,"gettoaddress() changeid::"+changeID+" stageid::"+stageID+" statusid::"+statusID);
		LinkedHashMap<Long, LinkedHashMap> roleToUserMap = new LinkedHashMap<Long, LinkedHashMap>();
		DataObject dObj = cwfUtil.getRolesAssociatedWithStatus(Long.parseLong(wfId), statusID);
		if (!dObj.isEmpty()) {
			ArrayList<Long> notifyRoles = new ArrayList<Long>();
			Iterator<Row> iter = dObj.getRows("changewf_rolesconfigurations");
			while (iter.hasNext()) {
				notifyRoles.add((Long) iter.next().get("ROLEID"));
			}

			Criteria notCri = new Criteria(Column.getColumn("ChangeRoleUserMapping","CHANGEID"),changeID,QueryConstants.EQUAL);
			notCri = notCri.and(new Criteria(Column.getColumn("ChangeRoleUserMapping","ROLEID"), notifyRoles.toArray(), QueryConstants.IN));
			// Group-only mappings, where USERID is null, are excluded, so only individual users
			// get addresses here.
			Criteria includeOnlyUsers = new Criteria(Column.getColumn("ChangeRoleUserMapping","USERID"),null,QueryConstants.NOT_EQUAL); 
			notCri = notCri.and(includeOnlyUsers) ;

			logger.log(Level.FINER,"gettoaddress() :: notcri : " + notCri);
			DataObject notDO = DataAccessUtil.getInstance().get("ChangeRoleUserMapping",notCri);

			for(int i =0; i<notifyRoles.size(); i++){
				LinkedHashMap userToAddressMap = new LinkedHashMap<Long,String>();
				Long roleId = notifyRoles.get(i);

				// Filters the one fetched DataObject per role, so every configured role gets its
				// own inner map, empty when nobody is mapped; addCUsers relies on that map
				// existing.
				Iterator notItr = notDO.getRows("ChangeRoleUserMapping",new Criteria(Column.getColumn("ChangeRoleUserMapping","ROLEID"), roleId, QueryConstants.EQUAL));
				while(notItr.hasNext()){
					Row not = (Row) notItr.next();
					String toAddress = null;
					Long userId = (Long)not.get("USERID");
					toAddress = NotificationFactory.getInstance().getNotifyToAddress(userId ,"E-Mail");
					userToAddressMap.put(userId.toString() ,toAddress);
				}
				roleToUserMap.put(roleId, userToAddressMap);
			}
			addCUsers(null, changeID, roleToUserMap, notifyRoles);
		}
		
		logger.log(Level.FINER,"gettoaddress() addresstable::"+roleToUserMap);
		return roleToUserMap;
	}
	
	/**
	 * Adds built-in role holders to roleToUserMap: ChangeManager, ChangeOwner and ChangeRequester
	 * from the change row, and for CAB every approver on the change's approval levels. It expects
	 * an inner map for every id in notifyRoles, as getToAddress prepares. The chgDo argument is
	 * replaced by the thread-cached change.
	 */
	private void addCUsers(DataObject chgDo, String changeID, LinkedHashMap<Long, LinkedHashMap> roleToUserMap, ArrayList<Long> notifyRoles) throws Exception{
		logger.log(Level.FINER,"addcusers() chgdo::"+chgDo+" changeid::"+changeID+" addresstable::"+roleToUserMap+" notifyRoles : "+notifyRoles);
		ReadOnlyMap<Long,String> idVsName = ChangeAdminUtil.getInstance().getRoleIdVsInternalName();
		
		Long chgIdL = new Long(changeID);
		chgDo = getChangeDetailsFromThreadLocal(chgIdL);
		// CMQueryUtil's DataObject is used only when the cache gives null.
		if(chgDo == null){
			chgDo = cmQUtil.getCmCoCrDO(chgIdL);
		}
		
		Row vals = chgDo.getRow("ChangeDetails");
		for(int i =0; i< notifyRoles.size(); i++){
			Long userId = null;
			Long notifyto = notifyRoles.get(i);
			if(idVsName.get(notifyto).equals("ChangeManager"))
			{
				userId = (Long) vals.get("CHANGEMANAGERID");
			}
			else if(idVsName.get(notifyto).equals("ChangeOwner"))
			{
				userId = (Long) vals.get("TECHNICIANID");

			}

			else if(idVsName.get(notifyto).equals("ChangeRequester"))
			{       
				userId =(Long) vals.get("INITIATORID");
			}
			else if(idVsName.get(notifyto).equals("CAB")){					
				// CAB approvers come from the approval SQL filtered on this change's EntityID;
				// each non-null APPROVERID gets its email.
				SelectQuery sq = ChangeOldUIUtil.getInstance().getChangeToApprovalSql(false);
				sq.addSelectColumn(Column.getColumn("ApprovalDetails","APPROVALID"));
				sq.addSelectColumn(Column.getColumn("ApprovalDetails","APPROVERID"));
				Criteria cri = new Criteria(Column.getColumn("Change_ApprovalLevel","EntityID"),changeID,QueryConstants.EQUAL);
				sq.setCriteria(cri);
				logger.log(Level.FINER,"getcusers() sql::"+RelationalAPI.getInstance().getSelectSQL(sq));
				DataObject dObj = DataAccessUtil.getInstance().get(sq);
				Iterator<Row> cabRows = dObj.getRows("ApprovalDetails");
				while(cabRows.hasNext()){
					String toaddress = null;
					Row cr = cabRows.next();
					Long cabUsr = (Long) cr.get("APPROVERID");
					if(cabUsr != null){
						toaddress= ServiceDeskUtil.getInstance().getUserEMailID((Long)cr.get("APPROVERID"));
						LinkedHashMap innerMap = roleToUserMap.get(notifyto);
						innerMap.put(cabUsr.toString(), toaddress);
					}
				}
			}
			// For the three single-user roles, a missing id adds nothing.
			if(userId != null){
				String toaddress = notifFac.getNotifyToAddress(userId, "E-Mail");
				LinkedHashMap innerMap = roleToUserMap.get(notifyto);
				innerMap.put(userId.toString(), toaddress);
			}			
		}	
	}

	/**
	 * Parses each non-null string to a Long and delegates; null stays null, and a non-numeric
	 * string throws NumberFormatException.
	 */
	public void updateChangeStageStatusHistory(String changeid, Long userID, String prevStg, String curStg, String prevSts, String curSts, String operation) throws Exception {
		logger.log(Level.FINER,"updatechangestagestatusHistory() changeid::"+changeid+" uid::"+userID+" prevStg::"+prevStg+" curStg::"+curStg+" prevsts::"+prevSts+" cursts::"+curSts+" operation::"+operation );
		Long changeidL = null;
		Long prevStgL = null;
		Long curStgL = null;
		Long prevStsL = null;
		Long curStsL = null;

		if(changeid != null){
			changeidL = new Long(changeid);
		}
		if(prevStg != null){
			prevStgL = new Long(prevStg);
		}
		if(curStg != null){
			curStgL = new Long(curStg);
		}
		if(prevSts != null){
			prevStsL = new Long(prevSts);
		}
		if(curSts != null){
			curStsL = new Long(curSts);
		}
		updateChangeStageStatusHistory(changeidL, userID, prevStgL, curStgL, prevStsL, curStsL, operation);
	}
	 

	public void updateChangeStageStatusHistory(Long changeid, Long userID, Long prevStgId, Long curStgId, Long prevStsId, Long curStsId, String operation) throws Exception {
		
		cmQUtil.updateChangeStageStatusHistory(changeid, userID, prevStgId, curStgId, prevStsId, curStsId, operation);
	}

	/**
	 * Converts the ids to strings, with null staying null, and passes them to
	 * updateChangeStatusNotification through the cached instance.
	 */
	public void notifyAndProcessWorkflow(Long chgID, Long sgID, Long stID, Long wfID, Long userID, String stComments) throws Exception{

		logger.log(Level.FINER,"notifyandprocessworkflow() chgid::"+chgID+" sgid::"+sgID+" stid:"+stID+" wfid::"+wfID+" uid::"+userID+"stcomm::"+stComments);
		String chgIDStr = null;
		String sgIDStr = null;
		String stIDStr = null;
		String wfIDStr = null;
		if(chgID != null){
			chgIDStr = chgID.toString();
		}
		if(sgID != null){
			sgIDStr = sgID.toString();
		}
		if(stID != null){
			stIDStr = stID.toString();
		}
		if(wfID != null){
			wfIDStr = wfID.toString();
		}

		cmUtil.updateChangeStatusNotification(wfIDStr, chgIDStr, sgIDStr, stIDStr, stComments, userID);
	}
	
	/**
	 * Packs the ids and their display names for the client. The current stage and status must
	 * exist in the admin maps, while blank next ids give empty names. Example: next ids "" produce
	 * newStageName and newStatusName "".
	 */
	private LinkedHashMap getStatusDataToClient(String wfID, String userID, String changeID, String currentStageId, String currentStatusId, String nextStageId, String nextStatusId) throws Exception {
		
		LinkedHashMap stMap = new LinkedHashMap();
		
		ReadOnlyMap<Long, String> stageMap = cmAdmin.getAllStageIDWithName();
		ReadOnlyMap statusMap = cmAdmin.getAllStatusDefinition();
		
		String currentStatusName = statusMap.get(new Long(currentStatusId)).toString();
		String newStatusName = "";
		if(!nextStatusId.trim().equals("")){
			newStatusName = statusMap.get(new Long(nextStatusId)).toString();
		}
		String currentStageName = stageMap.get(new Long(currentStageId)).toString();
		String newStageName = "";
		if(!nextStageId.trim().equals("")){
			newStageName = stageMap.get(new Long(nextStageId)).toString();
		}
		
		stMap.put("wfId", wfID);
		stMap.put("userId", userID);
		stMap.put("changeId", changeID);
		
		stMap.put("currentStageId", currentStageId);
		stMap.put("currentStatusId", currentStatusId);
		stMap.put("newStageId", nextStageId);
		stMap.put("newStatusId", nextStatusId);
		stMap.put("currentStatusName", currentStatusName);
		stMap.put("newStatusName", newStatusName);
		stMap.put("currentStageName", currentStageName);
		stMap.put("newStageName", newStageName);
		
		logger.log(Level.FINER,"updatechangestatusdetails() map::"+stMap);
		return stMap;
	}
	
	/**
	 * Extension -> icon CSS class; jpg and jpeg share attachicon-jpg, and other extensions are
	 * absent.
	 */
	public HashMap getAttClasses() throws Exception{
		HashMap classMap = new HashMap();
		classMap.put("pdf", "attachicon-pdf");
		classMap.put("bmp", "attachicon-bmp");
		classMap.put("doc", "attachicon-doc");
		classMap.put("gif", "attachicon-gif");
		classMap.put("jpg", "attachicon-jpg");
		classMap.put("jpeg", "attachicon-jpg");
		classMap.put("png", "attachicon-png");
		classMap.put("txt", "attachicon-txt");	
		
		logger.log(Level.FINER,"getattclasses() map::"+classMap);
		return classMap;
	}


	/**
	 * Returns dObj (the cached ChangeDetails DataObject) with statusId, stageId and wfId from its
	 * row, the last row winning; on any error it prints and returns null.
	 */
	public HashMap getChangeDetailsForActionSet(String changeId) throws Exception {

		logger.log(Level.FINER,"getchangedetailsforactionset() changeid::"+changeId);
		try {
			HashMap map = new LinkedHashMap();
			Long cId = new Long(changeId);
			DataObject obj = getInstance().getChangeDetailsFromThreadLocal(cId);
			Iterator itr = obj.getRows("ChangeDetails");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				logger.log(Level.FINER,"getchangedetailsforactionset() row::"+row);
				Long statusId = (Long) row.get("WFSTATUSID");
				Long stageId = (Long) row.get("WFSTAGEID");
				Long wfId = (Long) row.get("WFID");
				map.put("dObj", obj);
				map.put("statusId", statusId);
				map.put("stageId", stageId);
				map.put("wfId", wfId);
			}
			logger.log(Level.FINER,"getchangedetailsforactionset() map::"+map);
			return map;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	


	/**
	 * Turns each map entry into a CommonListForm with id key.toString() and name value.toString(),
	 * in the map's iteration order.
	 */
	public static ArrayList getAsArrayList(Map mapOrHash) throws Exception {

		logger.log(Level.FINER,"getasarraylist() map::"+mapOrHash);
		ArrayList list =new ArrayList(mapOrHash.size());
		Iterator iter = mapOrHash.keySet().iterator();
		while(iter.hasNext()){			
			Object key = iter.next();
			CommonListForm form =new CommonListForm();
			form.setName(mapOrHash.get(key).toString());
			form.setId(key.toString());
			list.add(form);			
		}
		logger.log(Level.FINER,"getasarraylist() list::"+list);

		return list;
	}

	/**
	 * Delegates to CMCrossQueryUtil's static check.
	 */
	public static Boolean isLoginUser(String userid) throws Exception {

		logger.log(Level.FINER,"isloginuser() userid::"+userid);

		return CMCrossQueryUtil.isLoginUser(userid);
	}

	/**
	 * True when the cached ChangeDetails row has an SLAID.
	 */
	public boolean doesChangeHaveSLA(Long changeId) throws Exception {
		DataObject changeDO = getChangeDetailsFromThreadLocal(changeId);
		Long slaId = (Long)changeDO.getFirstValue("ChangeDetails", "SLAID");
		return slaId != null;
	}
	
	public Long getChangeSLAID(Long changeId) throws Exception{
		DataObject changeDO = getChangeDetailsFromThreadLocal(changeId);
		return (Long) changeDO.getFirstValue("ChangeDetails", "SLAID");
	}

	public ArrayList getAttachments(DataObject chgDO) throws Exception
	{
		return cmCQUtil.getAttachments(chgDO);
	}
	
	/**
	 * notifyCMCOCR maps a role internal name to the ChangeDetails column holding its user, e.g.
	 * ChangeOwner -> TECHNICIANID. Each non-null id becomes a one-element list under that role's
	 * id, and ChangeODAPIUtil.notifyRoles is called once when at least one role has a user.
	 * Failures are logged, not thrown.
	 */
	public void notifyCMCOCR(DataObject chgDO, HashMap<String, String> notifyCMCOCR)
	{
		try {			
			logger.log(Level.FINER,"notifycmcocr() chdo::"+chgDO+" map::"+notifyCMCOCR);
			Row notifR = chgDO.getRow("ChangeDetails");
			Long chId =(Long) notifR.get("CHANGEID");
			HashMap<Long , ArrayList> roleVsId = new HashMap<Long , ArrayList>();
			Iterator<String> notifIt = notifyCMCOCR.keySet().iterator();
			while(notifIt.hasNext()){

				String roleName = notifIt.next();
				String dbId = notifyCMCOCR.get(roleName);
				Long val = (Long)notifR.get(dbId);
				if(val!=null)
				{
					ArrayList usrId = new ArrayList(1);
					usrId.add(val);
					roleVsId.put(ChangeAdminUtil.getInstance().getRoleID(roleName), usrId);
				}
			}
			logger.log(Level.FINER,"notifycmcocr() rolevsid::"+roleVsId);
			if(!roleVsId.isEmpty()){
				ChangeODAPIUtil.getInstance().notifyRoles(roleVsId,chId);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while notifying Users "+notifyCMCOCR,e);
		}
	}

	/**
	 * Deletes without cancelling child projects, since a null cancelAssocProject never equals
	 * "true".
	 */
	public boolean deleteChange(Long changeId) throws Exception{
		return deleteChange(changeId, null);
	}
	
	/**
	 * Deletes the change and cleans up around it. CMQueryUtil removes the data, child projects are
	 * cancelled when cancelAssocProject is "true" and there are any, stored attachment files are
	 * deleted, the CMDB is told when enabled, and linked requests are detached with HASCHANGE or
	 * HASCAUSEDBYCHANGE. The system log entry is written only when the delete returned true, but
	 * the clean-up runs either way.
	 */
	public boolean deleteChange(Long changeId,String cancelAssocProject) throws Exception {

		logger.log(Level.FINER,"deleteChange() changeid::"+changeId);
		// Linked incidents, attachment paths and the change with its assets (for the CMDB) are read
		// before the delete, because those rows and files are no longer reachable afterwards.
		DataObject dataObject = cmQUtil.getAllIncidentsOfChangeAsDO(changeId);
        List attachmentPath = AttachmentUtil.getInstance().getAttachmentsPathList("change", changeId, null);
		ArrayList<Long> childProjectIDs = ProjectChangeAssociationUtil.getInstance().getParentChildProjects(changeId);
		DataObject changeDO = CMSubmission.getInstance().getChangeDetailsTable(changeId);
		// The delete runs after the reads above and before the clean-up below.
		boolean res = cmQUtil.deleteChange(changeId);
		// Child projects are cancelled only for the literal string "true" and when there is at
		// least one.
		if( ("true".equals(cancelAssocProject)) && (childProjectIDs.size()>0)) {
		ProjectChangeAssociationUtil.getInstance().cancelChildProjectOnChangeDelete(childProjectIDs);	
		}
		
    	// Uses the attachment paths captured before the delete.
    	AttachmentUtil.getInstance().deleteAttachments(attachmentPath);
		
        if(HdServiceDeskUtil.getInstance().isCMDBEnabled()){
			pcUtil.updateCMDB("change", "DeleteChange", changeDO);
		}
		
		Iterator woIdList = null;
		Iterator woIdCausedByChgList = null;
		if(dataObject.containsTable("IncidentToChangeMapping")) {
			woIdList = dataObject.getRows("IncidentToChangeMapping");
		}
		if(dataObject.containsTable("IncidentCausedByChange")) {
			woIdCausedByChgList = dataObject.getRows("IncidentCausedByChange");
		}
		if(woIdList != null) {
			WorkOrderUtil.getInstance().detachMappedIncidents(woIdList,"HASCHANGE");
		}
		if(woIdCausedByChgList != null) {
			WorkOrderUtil.getInstance().detachMappedIncidents(woIdCausedByChgList,"HASCAUSEDBYCHANGE");

		}
		logger.log(Level.FINER,"deletechange() res::"+res);
		if(res==true)
		{
			String user = SDUtil.getTechName(serviceDeskUtil.getUserId(), "N/A");
			serviceDeskUtil.populateSystemLog("Change","", "Change with ID: "+changeId+" is deleted","", 2, 3);
			logger.log(Level.FINE,"Change with ID: "+changeId+" is deleted by "+user);
		}

		return res;
	}

	/**
	 * Returns one entry per ChangeHistory row, each a two-element list: a map of USER_NAME,
	 * USER_ID, DATE and OPERATION, and a list of [label, previous, current] for its diff rows.
	 * Known id columns are shown by name, with "None" as the fallback; other columns show raw
	 * values, with an empty or null previous value shown as None.
	 */
	public ArrayList getChangeHistory(String changeId, Long userID) throws Exception {

		long start = System.currentTimeMillis();
        
		logger.log(Level.FINER,"getchangehistory() changeid::"+changeId+" userID::"+userID);
		DataObject dataObject = cmQUtil.getChangeHistoryDO(new Long(changeId));
		ArrayList list = new ArrayList();
		if(dataObject.containsTable("ChangeHistory")){ 
			Iterator hist = dataObject.getRows("ChangeHistory");				

			while(hist.hasNext())
			{
				ArrayList mainList = new ArrayList();
				HashMap histDetails = new HashMap();
				Row curRow = (Row)hist.next();
				histDetails.put("USER_NAME",SDUtil.getUserName((Long)curRow.get("OPERATIONOWNERID"), " "));
				histDetails.put("USER_ID",curRow.get("OPERATIONOWNERID"));
				histDetails.put("DATE",(Long)curRow.get("OPERATIONTIME"));
				histDetails.put("OPERATION", curRow.get("OPERATION"));
				ArrayList histDiffDetails = new ArrayList();
				Criteria crit = new Criteria(Column.getColumn("ChangeHistoryDiff", "HISTORYID"),(curRow.get("HISTORYID")),QueryConstants.EQUAL);

				// Diff rows are picked from the same DataObject by HISTORYID.
				Iterator diff = dataObject.getRows("ChangeHistoryDiff",crit);
				while(diff.hasNext()) {
					Row diffRow = (Row) diff.next();
					ArrayList diffDetails = new ArrayList();
					String columnName = (String)diffRow.get("COLUMNNAME");
					String prev = (String)diffRow.get("PREV_VALUE");
					String curr = (String)diffRow.get("CURRENT_VALUE");
					if("CATEGORYID".equals(columnName)){
						diffDetails.add("CATEGORY");
						diffDetails.add(SDUtil.getCategoryName(new Long(prev),"None"));
						diffDetails.add(SDUtil.getCategoryName(new Long(curr),"None")); 
					}
					else if("IMPACTID".equals(columnName)){
						diffDetails.add("IMPACT");
						diffDetails.add(SDUtil.getImpactName(new Long(prev),"None"));
						diffDetails.add(SDUtil.getImpactName(new Long(curr),"None")); 
					}
					else if("SUBCATEGORYID".equals(columnName)){
						diffDetails.add("SUB CATEGORY");
						diffDetails.add(SDUtil.getSubCategoryName(new Long(prev),"None"));
						diffDetails.add(SDUtil.getSubCategoryName(new Long(curr),"None")); 
					}
					else if("ITEMID".equals(columnName)){
						diffDetails.add("ITEM");
						diffDetails.add(SDUtil.getItemName(new Long(prev),"None"));
						diffDetails.add(SDUtil.getItemName(new Long(curr),"None")); 
					}
					else if("STAGEID".equals(columnName)){
						diffDetails.add("STATUS");
						if(prev.equals("")){
							diffDetails.add("None");
						}else{
							diffDetails.add(cmAdmin.getStageName(new Long(prev),"None"));
						}
						diffDetails.add(cmAdmin.getStageName(new Long(curr),"None")); 
					}
					else if("PRIORITYID".equals(columnName)){
						diffDetails.add("PRIORITY");
						diffDetails.add(SDUtil.getPriorityName(new Long(prev),"None"));
						diffDetails.add(SDUtil.getPriorityName(new Long(curr),"None")); 
					}
					else if("Technician".equals(columnName)){
						diffDetails.add("Technician");
						if(prev.equals("None")){									
							diffDetails.add("UnAssigned");
						}else{									
							diffDetails.add(SDUtil.getUserName(new Long(prev),"UnAssigned"));
						}
						if(curr.equals("None")){									
							diffDetails.add("UnAssigned");
						}else{									
							diffDetails.add(SDUtil.getUserName(new Long(curr),"UnAssigned")); 
						}
					}
					else if("CREATEDTIME".equals(columnName)){
						diffDetails.add(columnName);
						diffDetails.add(getTimeAsString(userID,new Long(prev)));
						diffDetails.add(getTimeAsString(userID,new Long(curr)));
					}
					else{
						diffDetails.add(columnName);
						String value = (String) diffRow.get("PREV_VALUE");
						if(value == null || value.equals(""))
						{
							value = "None";
						}								
						diffDetails.add(value);
						diffDetails.add((String)diffRow.get("CURRENT_VALUE"));
					}
					histDiffDetails.add(diffDetails);										
				}
				mainList.add(histDetails);
				mainList.add(histDiffDetails);
				list.add(mainList);
			}
		}
		long end = System.currentTimeMillis();
        logger.log(Level.FINEST, "Time Taken : getChangeHistory : $0 ms", end-start);
		logger.log(Level.FINER,"getchangehistory() list::"+list);
		return list;
	}

	/**
	 * Loads the change's CAB users through CMQueryUtil and shapes them with the public overload.
	 */
	private HashMap<Long,ArrayList> getChangeCABUsers(Long changeId) throws Exception {

		logger.log(Level.FINER,"getchangecabusers() changeid::"+changeId);
		DataObject cabList = cmQUtil.getChangeCABUsersDO(changeId,false);
		return getChangeCABUsers(cabList);
	}

	/**
	 * Returns a one-key map under the CAB role id. Its value is a list of [userId, firstName]
	 * pairs from the AaaUser rows, or null when there are none; deleteNonLoginKeys checks for that
	 * null.
	 */
	public HashMap<Long,ArrayList> getChangeCABUsers(DataObject cabList) throws Exception{

		HashMap<Long,ArrayList> cabVsUsr = new HashMap<Long,ArrayList>();
		ArrayList<ArrayList> wrap = new ArrayList<ArrayList>();
		cabVsUsr.put(ChangeAdminUtil.getInstance().getRoleID("CAB"), wrap);
		boolean isEmpty = true;
		Iterator<Row> iter = cabList.getRows("AaaUser");
		while(iter.hasNext()){
			isEmpty = false;
			Row row = iter.next();
			Long userId = (Long)row.get("USER_ID");
			ArrayList user = new ArrayList(2);
			user.add(0, userId);
			Criteria critUser = new Criteria(Column.getColumn("AaaUser", "USER_ID"),userId,QueryConstants.EQUAL);
			Row nameR = cabList.getRow("AaaUser",critUser);
			String usrName = (String) nameR.get("FIRST_NAME");
			user.add(1, usrName);
			wrap.add(user);
		}
		if(isEmpty){
			cabVsUsr.put(ChangeAdminUtil.getInstance().getRoleID("CAB"), null);
		}

		logger.log(Level.FINER,"getchangecabusers() cabuser::"+cabVsUsr);
		return cabVsUsr;
	}
	
	public Long getMyOpenChangesCount(Long userId) throws Exception{
		return cmQUtil.getMyOpenChangesCount(userId);
	}
	
	/**
	 * Drops the whole per-thread map, clearing all cached keys at once.
	 */
	public void resetThreadLocal() throws Exception{
		thLocalRef.set(null);
	}
	
	/**
	 * Returns the cached ChangeDetails DataObject if there is one, whatever changeId is passed;
	 * otherwise loads it for changeId and caches it. Callers that switch to another change in the
	 * same thread must reset first, as getALLChangeDO and copyChange do.
	 */
	public DataObject getChangeDetailsFromThreadLocal(Long changeId) throws Exception{
		
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl != null){
			DataObject chgDO = (DataObject)hMapLcl.get("ChangeDetails");
			if(chgDO != null){
				return chgDO;
			}else{
				return setChangeDetailsInThreadLocal(null, changeId);
			}
		}
		return setChangeDetailsInThreadLocal(null, changeId);
	}
	
	/**
	 * Caches chgDO under ChangeDetails, or CMSubmission's fetch for changeId when chgDO is null,
	 * creating the per-thread map if needed, and returns it.
	 */
	public DataObject setChangeDetailsInThreadLocal(DataObject chgDO, Long changeId) throws Exception{
		if(chgDO == null){
			chgDO = CMSubmission.getInstance().fetchChangeDetailsTable(changeId);
		}
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("ChangeDetails", chgDO);
		return chgDO;
	}
	
	/**
	 * Clears ChangeDetails and ChangeDetailsFull together, keeping the map and its other keys.
	 */
	public void resetChangeDetailsInThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			return;
		}
		if((hMapLcl.get("ChangeDetailsFull") != null) || (hMapLcl.get("ChangeDetails") != null)){
			hMapLcl.put("ChangeDetails", null);
			hMapLcl.put("ChangeDetailsFull", null);
		}
	}
	/**
	 * Same cache pattern for attachment details from CMQueryUtil; once cached, the entry is
	 * returned whatever changeId is passed.
	 */
	public DataObject getChangeAttachmentsFromThreadLocal(Long changeId) throws Exception{
		
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl != null){
			DataObject chgDO = (DataObject)hMapLcl.get("ChangeAttachmentDetails");
			if(chgDO != null){
				return chgDO;
			}else{
				return setChangeAttachmentsInThreadLocal(null, changeId);
			}
		}
		return setChangeAttachmentsInThreadLocal(null, changeId);
	}
	
	public DataObject setChangeAttachmentsInThreadLocal(DataObject chgDO, Long changeId) throws Exception{
		if(chgDO == null){
			chgDO = cmQUtil.getChangeAttachmentDetails(changeId);
		}
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("ChangeAttachmentDetails", chgDO);
		return chgDO;
	}
	
	public void resetChangeAttachmentsInThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			return;
		}
		if(hMapLcl.get("ChangeAttachmentDetails") != null){
			hMapLcl.put("ChangeAttachmentDetails", null);
		}
	}

    /**
     * Cached map from plan kind (IMPACTDESC, ROLLOUTPLAN, BACKOUTPLAN, CHECKLIST, REVIEW) to
     * descriptive field id; like the other caches, it is reused whatever changeId is passed.
     */
    public HashMap getChangeDescriptionIdsFromThreadLocal(Long changeId, Long userId) throws Exception{
		
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl != null){
			HashMap descIDS = (HashMap)hMapLcl.get("ChangeDescriptionIDs");
			if(descIDS != null){
				return descIDS;
			}else{
				return setChangeDescriptionIdsInThreadLocal(changeId, userId);
			}
		}
		return setChangeDescriptionIdsInThreadLocal(changeId, userId);
	}
    
    /**
     * Reads the change's descriptive fields through the v3 API as userId and maps each plan name
     * listed in the switch to its column-style key; the result is cached and returned.
     */
    public HashMap setChangeDescriptionIdsInThreadLocal(Long changeId, Long userId) throws Exception{
    	String urlPath = "/changes/"+changeId+"/"+"descriptive_fields";
		NavigationInfo navInfo = SDPAPIUtil.getNavigationInfo(urlPath);	
		APIRequest apiRequest = SDPAPIUtil.invokeAPICall("change_descriptive_field", null, EntityOperation.GET, null, navInfo, null, Boolean.TRUE, userId, Boolean.FALSE, null);
		JSONObject allPlans = apiRequest.result.getResultJSON(EntityOperation.GET);
    	JSONArray planArray = allPlans.getJSONArray("descriptive_fields");
		HashMap ids = new HashMap();
		for (int i = 0; i < planArray.length(); i++) {
			JSONObject planObject = planArray.getJSONObject(i);
			String planName = planObject.getString("name");
			String value = null; 
			switch(planName){
			case "impact_details" :  value = "IMPACTDESC"; break;
			case "roll_out_plan" :   value = "ROLLOUTPLAN"; break;
			case "back_out_plan" :   value = "BACKOUTPLAN"; break;
			case "checklist" :   value = "CHECKLIST"; break;
			case "review_details" :   value = "REVIEW"; break;
			}
			ids.put(value,planObject.getString("id"));
		}
		
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("ChangeDescriptionIDs", ids);
		return ids;
	}

	/**
	 * Same cache pattern for downtime details from CMQueryUtil.getDownTimeDO.
	 */
	public DataObject getChangeDownTimeDetailsFromThreadLocal(Long changeId)throws Exception{
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl != null){
			DataObject chgDO = (DataObject)hMapLcl.get("ChangeDownTimeDetails");
			if(chgDO != null){
				return chgDO;
			}else{
				return setChangeDownTimeDetailsInThreadLocal(null, changeId);
			}
		}
		return setChangeDownTimeDetailsInThreadLocal(null, changeId);
	}
	
	public DataObject setChangeDownTimeDetailsInThreadLocal(DataObject chgDO, Long changeId) throws Exception{
		if(chgDO == null){
			chgDO = cmQUtil.getDownTimeDO(changeId);
		}
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("ChangeDownTimeDetails", chgDO);
		return chgDO;
	}
	
	public void resetChangeDownTimeDetailsInThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			return;
		}
		if(hMapLcl.get("ChangeDownTimeDetails") != null){
			hMapLcl.put("ChangeDownTimeDetails", null);
		}
	}
	
	/**
	 * Role ids cached per user and change under ROLEIDS_<userId>_<changeId>; the result is null
	 * when nothing is cached or the map does not exist yet. Unlike the change caches, this key
	 * carries the change id.
	 */
	public List getUsersRoleFromThreadLocal(String userId, String changeId){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl != null){
			return (List)hMapLcl.get("ROLEIDS_"+userId+"_"+changeId);
		}
		return null;
	}
	
	public void setUsersRolesInThreadLocal(String userId, String changeId, List roleIds){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("ROLEIDS_"+userId+"_"+changeId, roleIds);
	}
	
	/**
	 * PreApp is a presence marker: a non-null value means set, and the reset stores null rather
	 * than removing the key.
	 */
	private void setPreAppFlagInThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("PreApp", new Object());
	}
	
	private void resetPreAppFlagInThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("PreApp", null);
	}
	
	private Object getPreAppFlagFromThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl != null){
			return hMapLcl.get("PreApp");
		}
		return null;
	}

	/**
	 * Precondition: a setter has already created this thread's map; with none, hMapLcl is null.
	 */
	public JSONObject getCloseMandFieldsFromThreadLocal() throws Exception {
		HashMap hMapLcl = thLocalRef.get();
		return (JSONObject)hMapLcl.get("CloseMandFields");
	}
	
	public void setCloseMandFieldsInThreadLocal(JSONObject closeMandFields) throws Exception{
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			hMapLcl = new HashMap();
			thLocalRef.set(hMapLcl);
		}
		hMapLcl.put("CloseMandFields", closeMandFields);
	}
	
	public void resetCloseMandFieldsInThreadLocal(){
		HashMap hMapLcl = thLocalRef.get();
		if(hMapLcl == null){
			return;
		}
		if(hMapLcl.get("CloseMandFields") != null){
			hMapLcl.put("CloseMandFields", null);
		}
	}

	/**
	 * Deletes non-login keys only for users in delList who no longer play any part in the change:
	 * users or group technicians mapped to its roles, its owner, manager and initiator, and its
	 * CAB approvers. Example: with delList {3, 8} and user 3 as owner, only user 8's key is
	 * deleted.
	 */
	public void deleteNonLoginKeys(Long changeId,ArrayList delList) throws Exception {

		logger.log(Level.FINER,"deletenonloginkeys() changeid::"+changeId+" dellist::"+delList);
		ArrayList<Long> playingUsrs = new ArrayList<Long>();    
		DataObject dObj = cmQUtil.getChangeRoleUserMappingDO(changeId);
		Iterator<Row> rows = dObj.getRows("ChangeRoleUserMapping");
		while(rows.hasNext()){
			Row entry = rows.next();
			Long uId = (Long)entry.get("USERID");
			// A group mapping counts every technician of that group as playing a part.
			if(uId != null){
				playingUsrs.add(uId);
			}else{
				Long gId = (Long)entry.get("GROUPID");
				if(gId != null){
					Set<Long> userSet = HdServiceDeskUtil.getInstance().getQueueTechnicians(gId.toString()).keySet();
					playingUsrs.addAll(userSet);
				}
			}
		}

		// Uses the thread-cached ChangeDetails, so the cached change must be changeId.
		DataObject obj = getChangeDetailsFromThreadLocal(changeId);
		Row data = obj.getRow("ChangeDetails");
		playingUsrs.add((Long)data.get("TECHNICIANID"));
		playingUsrs.add((Long)data.get("CHANGEMANAGERID"));
		playingUsrs.add((Long)data.get("INITIATORID"));

		HashMap cabMap = getChangeCABUsers(changeId);
		ArrayList cab = (ArrayList)cabMap.get(ChangeAdminUtil.getInstance().getRoleID("CAB"));

		if(cab != null)
		{
			Iterator cabIterator = cab.iterator();
			while (cabIterator.hasNext()) 
			{
				ArrayList temp= (ArrayList) cabIterator.next();
				playingUsrs.add((Long)temp.get(0));
			}
		}
		logger.log(Level.FINER,"Playing Users "+playingUsrs+" Users to be deleted "+delList);
		Iterator<Long> ir = delList.iterator();
		ArrayList usersToBeDeleted = new ArrayList();
		while(ir.hasNext()){
			Long uId = ir.next();
			if(!playingUsrs.contains(uId)){
				usersToBeDeleted.add(uId);
			}
		}

		logger.log(Level.FINER,"deletenonloginkeys() userstobedeleted::"+usersToBeDeleted);
		if(!usersToBeDeleted.isEmpty()){
			cmQUtil.deleteNonLoginKeys(changeId,usersToBeDeleted);
		}
	}

	/**
	 * Stores the key for the user and change through CMQueryUtil.
	 */
	public void updateNonLoginKeyDetails(Long changeID, Long userID, String authkey) throws Exception {
		cmQUtil.updateNonLoginKeyDetails(changeID, userID, authkey);
	}

	public void getallowedValuesForSiteInChange(FieldDetail fd,Long userId,boolean isOverWrite,Object siteval) throws Exception {

	}

	public void handleChangeMSPConfigurations(boolean saveParam,ChangeConfigurationForm configForm, DataObject configDO,List<Long> updatedIds) throws Exception{

	}

	public HashSet getChangeIdsSetAssociatedWithUser(Long userID) throws Exception {	
		
	    return cmQUtil.getChangeIdsSetAssociatedWithUser(userID);
	}
	public SelectQueryImpl getApprovedUnApprovedCntSQL(Long userID, String identifier) throws Exception {
		
		return cmQUtil.getApprovedUnApprovedCntSQL(userID, identifier);	
	}
}
