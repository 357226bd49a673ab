/*
 * Answers task counts, summaries and filter criteria for service-desk tasks, mostly by building
 * SelectQuery and Criteria objects over TaskDetails and the tables that link tasks to requests,
 * projects and other entities. Status filters start from getPendingCompletedTasksCriteria, which
 * turns the configured closing rule into a list of status ids read from a cached StatusDefinition
 * data object; most count and list methods reuse it. A user's saved filter name goes through
 * getTaskCriteriaForType and getCriteriaForType to become Criteria, which are then combined with
 * scope and trash criteria from TaskScopeUtils. Request task lists go through getTasksForRequests,
 * whose header-first row list formatTaskDetails turns into maps, and getTaskCount at the end gets
 * its count through a list API call instead of SQL.
 */
package com.adventnet.servicedesk.tasks;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.UserPersonalizationAPI;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.utils.DButilities;
import com.manageengine.sdpod.v3api.utils.TaskUtil;
import com.manageengine.servicedesk.project.util.ProjectPermissionUtil;
import com.manageengine.servicedesk.project.util.ProjectUtil;
import com.manageengine.servicedesk.tasks.TaskClosingRulesUtil;
import com.manageengine.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-call state; the only shared fields are the lazily created singleton and the static
 * filter-name map.
 */
public class TaskSummaryUtils
{
    private static Logger logger= Logger.getLogger(TaskSummaryUtils.class.getName());
    /**
     * Holds the one instance handed out by getInstance; it may be an instance supplied by
     * ServiceDeskUtil and not a plain TaskSummaryUtils.
     */
    private static TaskSummaryUtils taskSummaryUtils = null;
    /**
     * Synchronized so that concurrent first calls create only one instance. The registered
     * "TaskSummary_UTIL" class is tried first, and a plain instance is built only when that lookup
     * yields null. A lookup exception is logged and not rethrown, so the field can still be null
     * when returned.
     */
    public static synchronized TaskSummaryUtils getInstance()
    {
    	try
    	{
    		if(taskSummaryUtils==null)
    		{
    			taskSummaryUtils = (TaskSummaryUtils) ServiceDeskUtil.getUtilClassInstance("TaskSummary_UTIL", null);
    			if(taskSummaryUtils== null){
    				taskSummaryUtils = new TaskSummaryUtils();
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		logger.log(Level.INFO, ex.getMessage(),ex);
    	}

    	return taskSummaryUtils;
    }
    /**
     * Loads every TaskDetails row whose MODULE equals the argument and returns how many there are.
     * An empty data object gives 0.
     */
    public int getTaskCount(String module) throws Exception
    {
        int count = 0;
        Criteria associatedTaskCriteria = new Criteria(Column.getColumn("TaskDetails","MODULE"),module, QueryConstants.EQUAL);
        DataObject associatedTaskDO = DataAccessUtil.getInstance().get("TaskDetails",associatedTaskCriteria);
        if(!associatedTaskDO.isEmpty()){
            count = associatedTaskDO.size("TaskDetails");
        }
    	return count;
    }

    /**
     * Formats the counts as "(completed/all)"; for example, 5 tasks with 2 completed gives
     * "(2/5)".
     */
    public String getTaskCnt(Long entityid,String module) throws Exception {
    	JSONObject taskCnt = getTaskCntAsJson(entityid, module);
    	return "("+taskCnt.opt("completedTasks")+"/"+taskCnt.opt("allTasks")+")";
    }
    
    /**
     * Wraps the single id in a list so the multi-entity getEntityTasksDO can be reused. allTasks
     * is the number of TaskDetails rows that come back. completedTasks counts those rows that
     * match the completed-status criteria.
     */
    public JSONObject getTaskCntAsJson(Long entityid,String module) throws Exception{
    	JSONObject taskCnt = new JSONObject();
    	ArrayList entityIds = new ArrayList();
		entityIds.add(entityid);
		DataObject taskDO = getEntityTasksDO(entityIds, module);
    	int allTasks = 0;
    	int completedTasks = 0;
    	// A null or empty result leaves both counts at zero.
    	if(taskDO == null || taskDO.isEmpty()){
    	}
    	else if((allTasks = taskDO.size("TaskDetails")) <= 0){
    		allTasks = 0;
    	}
    	else{
    		// The filter is applied in memory to the loaded rows, so no second query is made; only
    		// STATUSID was selected, which is the column this criteria tests.
    		Iterator rows = taskDO.getRows("TaskDetails",getPendingCompletedTasksCriteria(true, true));
    		while(rows.hasNext()){
    			rows.next();
    			completedTasks++;
    		}
    	}
    	taskCnt.put("allTasks",allTasks);
    	taskCnt.put("completedTasks",completedTasks);
    	return taskCnt;
    }
    
    /**
     * Returns up to a handful of the current user's pending tasks as [TASKID, TITLE, start time
     * text] lists. The result is null when the query yields no TaskDetails table.
     */
    public ArrayList getUserTaskSummaryList() throws Exception
    {
        Long userId = ServiceDeskUtil.getInstance().getUserId();
        ArrayList task = null;
        SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("TaskDetails"));
        sql.addSelectColumn(Column.getColumn("TaskDetails", "*"));
        // Sorts by status first and then by scheduled start, both ascending, so within one status
        // the earliest tasks come first.
        sql.addSortColumn(new SortColumn(Column.getColumn("TaskDetails","STATUSID"), true), 0);
        sql.addSortColumn(new SortColumn(Column.getColumn("TaskDetails","SCHEDULEDSTARTTIME"), true), 1);
        Criteria userCrit = new Criteria(Column.getColumn("TaskDetails","OWNERID"), userId, QueryConstants.EQUAL);
        Criteria statusCrit = getPendingCompletedTasksCriteria(false, true);
        sql.setCriteria(statusCrit.and(userCrit));
        // A left join keeps tasks that are not tied to any work order; the joined columns give the
        // trash filters below something to test.
        sql.addJoin(new Join("TaskDetails", "WorkOrderToTaskDetails", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
        sql.addSelectColumn(Column.getColumn("WorkOrderToTaskDetails", "*"));
        // Drops tasks whose parent request or release is in the trash, using criteria built by
        // TaskScopeUtils on top of the status and owner criteria.
        Criteria crit = TaskScopeUtils.getInstance().addRequestTrashCriteria(sql.getCriteria());
        crit = TaskScopeUtils.getInstance().addReleaseTrashCriteria(crit);
        sql.setCriteria(crit);
        // When the change or release module is disabled, tasks of that module are excluded so the
        // summary does not link to modules the user cannot open.
        if(!ServiceDeskUtil.getInstance().isModuleEnabled("ChangeModule")){
            Criteria existingCrit = sql.getCriteria();
            existingCrit = existingCrit.and(new Criteria(Column.getColumn("TaskDetails","MODULE"), "change", QueryConstants.NOT_EQUAL));
            sql.setCriteria(existingCrit);
        }
        if(!ServiceDeskUtil.getInstance().isModuleEnabled("ReleaseModule")){
            Criteria existingCrit = sql.getCriteria();
            existingCrit = existingCrit.and(new Criteria(Column.getColumn("TaskDetails","MODULE"), "release", QueryConstants.NOT_EQUAL));
            sql.setCriteria(existingCrit);
        }
        // Caps the rows fetched, since this list feeds a short summary.
        sql.setRange(new Range(0,6));
        DataObject tasksDO = DataAccessUtil.getInstance().get(sql);
        if(!tasksDO.containsTable("TaskDetails")){
            return null;
        }
        ArrayList taskArray = new ArrayList();
        Iterator itr = tasksDO.getRows("TaskDetails");
        while(itr.hasNext()){
            Row taskRow = (Row)itr.next();
            task = new ArrayList();
            task.add(taskRow.get("TASKID"));
            task.add(taskRow.get("TITLE"));
            // A null SCHEDULEDSTARTTIME is shown as "N/A"; the time is formatted for the current
            // user.
            task.add(SDUtil.getTimeAsString(HdServiceDeskUtil.getInstance().getUserId(), (Long)taskRow.get("SCHEDULEDSTARTTIME"), "N/A"));
            taskArray.add(task);
        }
        return taskArray;
    }
    public List<Object[]> getTasksForRequests(ArrayList requestIds) throws Exception
    {
        return getTasksForRequests(requestIds, false);
    }

    public List<Object[]> getTasksForRequests(ArrayList requestIds, boolean allColumns) throws Exception
    {
    	return getTasksForRequests(requestIds, allColumns, false);
    }
    
    /**
     * Returns null for a null or empty id list, before any query is built. Otherwise each result
     * row holds the selected task columns for a task linked to one of the given work orders.
     */
    public List<Object[]> getTasksForRequests(ArrayList requestIds, boolean allColumns, boolean applyTechScope) throws Exception
    {
        if(requestIds == null || requestIds.isEmpty())
        {
            return null;
        }
        SelectQuery sq = getSelectQueryForTaskDetails(allColumns);
        // Orders tasks by TASKINDEX ascending, so they come back in their stored order within the
        // request.
        SortColumn scol = new SortColumn(Column.getColumn("TaskDetails","TASKINDEX"), true);
        sq.addSortColumn(scol);
            String[] baseStatusColumns =  {"STATUSID"};
            String[] referencedStatusColumns = {"STATUSID"};
            // The left join keeps tasks whose status has no StatusDefinition row. It supplies the
            // status columns that getSelectQueryForTaskDetails selects when allColumns is true.
            Join statusJoin = new Join("TaskDetails", "StatusDefinition", baseStatusColumns, referencedStatusColumns, Join.LEFT_JOIN);
            sq.addJoin(statusJoin);
        // The request ids are matched through the mapping table, which is the base table of the
        // shared query.
        Criteria requestCrit = new Criteria(Column.getColumn("WorkOrderToTaskDetails","WORKORDERID"), requestIds.toArray(), QueryConstants.IN);
        // When asked, the user's task scope is ANDed in; a null scope leaves the request filter
        // alone.
        if(applyTechScope){
        	Criteria scopeCriteria = TaskScopeUtils.getInstance().getScopeCriteriaForUser();
        	if(scopeCriteria!=null)
        	{
        		requestCrit = requestCrit.and(scopeCriteria);
        	}
        }
        sq.setCriteria(requestCrit);
        sq.setRange(new Range(1,0));        
        logger.log(Level.FINE, "Select query : {0}", sq);
        // The allColumns flag is passed on so the row reader knows which column set the query
        // selected.
        return DButilities.getInstance().executeAndGetValueFromDB(sq, allColumns);
    }
    
    /**
     * StatusDefinition columns are selected when allColumns is true, but this method never joins
     * StatusDefinition. Any caller that passes true must add that join itself. TaskDescription is
     * always joined, though its columns are selected only with allColumns.
     */
    public SelectQuery getSelectQueryForTaskDetails(boolean allColumns)
    {
        SelectQuery sq = new SelectQueryImpl(new Table("WorkOrderToTaskDetails"));
        sq.addSelectColumn(Column.getColumn("WorkOrderToTaskDetails","TASKID"));
        sq.addSelectColumn(Column.getColumn("WorkOrderToTaskDetails","WORKORDERID"));

        sq.addSelectColumn(Column.getColumn("TaskDetails","TASKID"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","OWNERID"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","STATUSID"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","ISOVERDUE"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","ESTIMATEDEFFORTDAYS"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","ESTIMATEDEFFORTHOURS"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","ESTIMATEDEFFORTMINUTES"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","MARKEDGROUP"));
        sq.addSelectColumn(Column.getColumn("TaskDetails","MARKEDTECHNICIAN"));

        String[] workOrderTaskColumns = {"TASKID"};
        String[] taskColumns = {"TASKID"};
        // The inner join keeps only mapping rows that have a matching TaskDetails row.
        Join taskJoin = new Join("WorkOrderToTaskDetails", "TaskDetails", workOrderTaskColumns, taskColumns, Join.INNER_JOIN);
        sq.addJoin(taskJoin);
        
        Join joinDesc = new Join("TaskDetails", "TaskDescription", taskColumns, new String[] {"TASKID"}, Join.LEFT_JOIN);
        sq.addJoin(joinDesc);
        
        if(allColumns)
        {
	        sq.addSelectColumn(Column.getColumn("TaskDetails","ACTUALENDTIME"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","ACTUALSTARTTIME"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","CREATEDBY"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","CREATEDDATE"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","GROUPID"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","SCHEDULEDENDTIME"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","SCHEDULEDSTARTTIME"));
	        sq.addSelectColumn(Column.getColumn("TaskDetails","TITLE"));
	        
	        sq.addSelectColumn(Column.getColumn("StatusDefinition","STATUSID"));
	        sq.addSelectColumn(Column.getColumn("StatusDefinition","STATUSNAME"));
	        
	        sq.addSelectColumn(Column.getColumn("TaskDescription","TASKID"));
	        sq.addSelectColumn(Column.getColumn("TaskDescription","DESCRIPTION"));
        }
        
       return sq;
        
    }
    
    /**
     * Counts tasks for the filter the user saved for the home view, which defaults to "OPEN".
     */
    public Integer getTaskCountForUser() throws Exception
    {
        String type = getUserPreferenceForTaskFilter("HomeAllTasks");
        return getTaskCountForUser(type);
    }
    
    /**
     * Returns null when the count query yields no model or no rows. Otherwise it returns the
     * single aggregate value, cast to Integer.
     */
    public Integer getTaskCountForUser(String type) throws Exception
    {
        Integer count = null;
        
       // An unknown filter name gives null criteria, and then only the scope and trash criteria
       // limit the count.
       Criteria newCriteria = getTaskCriteriaForType(type);
       Criteria scopeCriteria = TaskScopeUtils.getInstance().getScopeCriteriaForUser();
	   // Scope criteria are merged instead of replaced, so a filter is never lost when the user
	   // also has a scope.
	   if(scopeCriteria!=null)
	   {
		   if(newCriteria!=null){
			   newCriteria = newCriteria.and(scopeCriteria);
		   }
		   else
		   {
			   newCriteria = scopeCriteria;
		   }
	   }

       SelectQuery query = new SelectQueryImpl(new Table("TaskDetails"));
       Column col = Column.getColumn("TaskDetails", "TASKID");
       // count() turns the column into COUNT(TASKID), so the query returns one row with one value.
       col = col.count();
       query.addSelectColumn(col);
       query.setRange(new Range(1, 0));
       newCriteria = TaskScopeUtils.getInstance().addRequestTrashCriteria(newCriteria);
       newCriteria = TaskScopeUtils.getInstance().addReleaseTrashCriteria(newCriteria);
       if(newCriteria!=null){
           query.setCriteria(newCriteria);
       }
       logger.log(Level.FINE, "Select query : {0}", query);
       CustomViewManager cvMgr = ResourcesUtil.getInstance().getCustomViewManager();
       // The query runs through the custom view manager, and the result is read back from its
       // table model.
       ViewData viewData = cvMgr.getData(new CustomViewRequest(query));
       CVTableModel model = (CVTableModel)viewData.getModel();
       logger.log(Level.FINE, "Select query : {0}", model);
       if(model != null)
       {
           int rowcount = model.getRowCount();
           // Reads cell (0,0), the only cell the aggregate query produces.
           if(rowcount > 0 )
           {
               count = (Integer) model.getValueAt(0, 0);
               logger.log(Level.FINE, "Count is : {0}, object type : {1}", new Object [] {count,count.getClass().getName()});
           }
       }
       return count;
    }
    
    /**
     * Expects the first array to be a header of column names and each later array to be one task
     * row. Each row becomes a map from column name to value. For example, header
     * ["TASKID","OWNERID"] and row [5,7] give {TASKID=5, OWNERID=7}. A null or empty list gives
     * null, and a header-only list gives an empty Vector.
     */
    public Vector formatTaskDetails(List<Object[]> resultObj) throws Exception
    {
        if(resultObj == null || resultObj.size() == 0)
        {
            return null;
        }
        HashMap taskMap;
        HashMap colIndex = new HashMap();     
        Vector taskVector = new Vector();
        int rowCount =  resultObj.size();
        // Header positions are stored by name, so the rows are read by index whatever the column
        // order.
        Object[] headerArr = resultObj.get(0);
        int colCount = headerArr.length;
        for(int i = 0 ; i < colCount ; i++){
            colIndex.put(headerArr[i],new Integer(i));
        }
        // Starts at 1 to skip the header.
        for(int i = 1 ; i < rowCount ; i++)
        {
           taskMap = new HashMap();
           taskVector.add(taskMap);
           // The header entries are cast to String here, so every header value must be a String.
           Set set = colIndex.keySet(); 
           Iterator iter = set.iterator();
           while(iter.hasNext())
           {
                String colName = (String)iter.next() ;
                Integer colInt = (Integer)colIndex.get(colName);
                Object obj = resultObj.get(i)[colInt];
                taskMap.put(colName,obj);
           }
        }
        return taskVector;
    }
    
    /*
     * Returns the task filter the user has saved for the home task view
     * (key "TASKDETAILS_VIEW") or the request task view (key
     * "TASKDETAILS_VIEW_REQUEST"); defaults to "OPEN".
     */
      public String getUserPreferenceForTaskFilter() throws Exception
       {
             return getUserPreferenceForTaskFilter("HomeAllTasks");
      }
      
      public String getUserPreferenceForTaskFilter(String from) throws Exception
       {
        String type;
        // Only the exact value "request" reads the request-view key; any other value, including
        // "HomeAllTasks", reads the home-view key.
        if(from.equals("request")){
             type = UserPersonalizationAPI.getUserPreference("TASKDETAILS_VIEW_REQUEST", WebClientUtil.getAccountId());
        }
        else{
             type = UserPersonalizationAPI.getUserPreference("TASKDETAILS_VIEW", WebClientUtil.getAccountId());
        }
        if(type == null)
        {
             type = "OPEN";
        }
        return type;
      }
      /**
       * Lazily filled by getTaskFilterDisplayName and guarded by that method's class lock.
       */
      private static HashMap keyHash;
      
      /**
       * Maps a filter name to its i18n key and builds the map on first use. A null type is treated
       * as "OPEN". Names not in the map, such as "COMPLETED" or "MYCLOSED", give null.
       */
      public static synchronized String getTaskFilterDisplayName(String type){
          if(keyHash == null)  {
                keyHash = new  HashMap();
                keyHash.put("MYOPEN","sdp.tasks.globle.MyOpen");
                keyHash.put("MYOVERDUE","sdp.tasks.globle.MyOverdue");
                keyHash.put("MYDUETODAY","sdp.tasks.globle.MyDueToday");
                keyHash.put("MYALLTASKS", "sdp.tasks.globle.MyAllTasks");
                keyHash.put("MYPENDING", "sdp.tasks.globle.MyPendingTasks");
                keyHash.put("OPEN", "sdp.tasks.globle.OpenTasks");
                keyHash.put("PENDING", "sdp.project.ganttfilter.pendingtasks");
                keyHash.put("OVERDUE","sdp.tasks.globle.Overdue");
                keyHash.put("DUETODAY","sdp.tasks.globle.DueToday");
                keyHash.put("GROUPTASKS","sdp.tasks.global.grouppending");
                keyHash.put("ALLTASKS", "sdp.tasks.globle.AllTasks");
                keyHash.put("UNASSIGNEDTASKS","sdp.tasks.globle.Unassignedtask");

                // For MSP or SCP setups the map is passed to an override point; as shown, that
                // hook returns the map unchanged.
                if(ServiceDeskUtil.isMSPOrSCP()){
                    getMSPModifiedTaskFilterDispames(keyHash);
                }
         }
         if(type == null){
                 type = "OPEN";
         }
         return (String)keyHash.get(type);
      }
      public static HashMap getMSPModifiedTaskFilterDispames(HashMap keyHash){
            return keyHash;
      }
      
      /**
       * Turns a saved filter name into task criteria; "MY" names add the current user as owner. A
       * name not listed here gives null. A null name is treated as "OPEN".
       */
      public Criteria getTaskCriteriaForType(String type)throws Exception
      {
        if(type == null)
            {
                type = "OPEN";
            }
            Criteria newCriteria = null;
            Long userId = HdServiceDeskUtil.getInstance().getUserId();

            if(type.equals("OPEN"))
            {
                newCriteria= getCriteriaForType("All","Open",null);
            }
            else if(type.equals("PENDING"))
            {
                newCriteria= getCriteriaForType("All","Pending",null);
            }
            else if(type.equals("COMPLETED"))
            {
                newCriteria= getCriteriaForType("All","Completed",null);
            }
            else if(type.equals("OVERDUE"))
            {
                newCriteria= getCriteriaForType("All","OverDue",null);
            }
            else if(type.equals("DUETODAY"))
            {
                newCriteria= getCriteriaForType("All","Today",null);
            }
            else if(type.equals("MYOPEN"))
            {
                newCriteria= getCriteriaForType("All","Open",userId);
            }
            else if(type.equals("MYPENDING"))
            {
                newCriteria= getCriteriaForType("All","Pending",userId);
            }
            else if(type.equals("MYOVERDUE"))
            {
                newCriteria= getCriteriaForType("All","OverDue",userId);
            }
            else if(type.equals("MYDUETODAY"))
            {
                newCriteria= getCriteriaForType("All","Today",userId);
            }
            else if(type.equals("MYALLTASKS"))
            {
                newCriteria =  new Criteria(Column.getColumn("TaskDetails","OWNERID"), userId, QueryConstants.EQUAL);
            }
            else if(type.equals("MYCLOSED"))
            {
                newCriteria =  new Criteria(Column.getColumn("TaskDetails","OWNERID"), userId, QueryConstants.EQUAL);
                // The status id from getStatusID is rewrapped as a new Long before comparison.
                Criteria cr=new Criteria(Column.getColumn("TaskDetails","STATUSID"), new Long(HdServiceDeskUtil.getInstance().getStatusID("Closed").longValue()), QueryConstants.EQUAL);
                newCriteria = cr.and(newCriteria);
            }
            else if(type.equals("GROUPTASKS"))
            {
            	// Builds the "group tasks" filter: pending tasks that are in one of the
            	// technician's groups or owned by the technician.
            	ArrayList al = HdServiceDeskUtil.getInstance().getGroupsForTechnician(userId);
            	Object[] groupIds = null;
            	if(!al.isEmpty()){
            		groupIds = al.toArray();
            	}
            	else{
            		// With no groups, a single -1 id keeps the IN list non-empty, so only the
            		// owner condition can match.
            		groupIds = new Long[1];
            		groupIds[0]= new Long(-1);
            	}
                newCriteria= getCriteriaForType("All","Pending",null);
                Criteria criteria = new Criteria(Column.getColumn("TaskDetails","GROUPID"), groupIds, QueryConstants.IN);
                criteria = criteria.or(new Criteria(Column.getColumn("TaskDetails","OWNERID"),userId, QueryConstants.EQUAL));
                newCriteria =  newCriteria.and(criteria);

            }
            else if(type.equals("UNASSIGNEDTASKS"))
            {
                newCriteria= getCriteriaForType("All","Pending",null);
                // Unassigned means pending with a null OWNERID.
                newCriteria =  newCriteria.and(new Criteria(Column.getColumn("TaskDetails","OWNERID"), null, QueryConstants.EQUAL));

            }
            return newCriteria;
      }
      
    /**
     * Builds status, module, owner and due-date criteria for one filter. "Open" matches the single
     * Open status id. "Completed" uses the completed-status list, and every other type uses the
     * pending-status list. "Today" and "OverDue" also add conditions on SCHEDULEDENDTIME.
     */
    protected Criteria getCriteriaForType(String module , String type , Long userId)throws Exception
    {
        Criteria reqCrit = null;
        SelectQueryImpl  sql = new SelectQueryImpl(Table.getTable("TaskDetails"));
        sql.addSelectColumn(Column.getColumn("TaskDetails","TASKID"));
        // Today's date comes from the default time zone; the locale only picks the calendar rules.
        Calendar cal = new GregorianCalendar(Locale.US);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        Calendar cal1 = new GregorianCalendar(Locale.US);
        // dt1 is today at 23:59:59 and dt2 is today at 00:00:00; they bound the "Today" window.
        cal1.set(year,month,day,23,59,59);
        Date dt1 = cal1.getTime();
        Calendar cal2 = new GregorianCalendar(Locale.US);
        cal2.set(year,month,day,0,0,0);
        Date dt2 = cal2.getTime();
        if("Open".equals(type)){
            reqCrit = new Criteria(Column.getColumn("TaskDetails","STATUSID"),HdServiceDeskUtil.getInstance().getStatusID("Open"), QueryConstants.EQUAL);
        }
        else{
        	reqCrit = getPendingCompletedTasksCriteria(type.equals("Completed"), true);
        }

        // "All" skips the module filter; any other value, including null, adds MODULE equality.
        if(module==null || !"All".equals(module))
        {
            Criteria cr=new Criteria(Column.getColumn("TaskDetails","MODULE"), module, QueryConstants.EQUAL);
            reqCrit = cr.and(reqCrit);
        }
        if(userId!=null)
        {
            Criteria userCrit = new Criteria(Column.getColumn("TaskDetails","OWNERID"), userId, QueryConstants.EQUAL);
            reqCrit = reqCrit.and(userCrit);
        }
        // Both bounds are strict, so a task is due today when its end time falls after midnight
        // and before 23:59:59.
        if(type.equals("Today"))
        {
            Criteria endTime = new Criteria(Column.getColumn("TaskDetails","SCHEDULEDENDTIME"), new Long(dt1.getTime()), QueryConstants.LESS_THAN);
            Criteria startTime = new Criteria(Column.getColumn("TaskDetails","SCHEDULEDENDTIME"), new Long(dt2.getTime()) , QueryConstants.GREATER_THAN);
            reqCrit = reqCrit.and(endTime.and(startTime));
        }
        else if(type.equals("OverDue"))
        {
            // An end time above 0 and before now counts as overdue; the lower bound leaves out
            // tasks whose end time is 0.
            Criteria endTime = new Criteria(Column.getColumn("TaskDetails","SCHEDULEDENDTIME"), new Long(System.currentTimeMillis()), QueryConstants.LESS_THAN);
            Criteria startTime = new Criteria(Column.getColumn("TaskDetails","SCHEDULEDENDTIME"), new Long(0) , QueryConstants.GREATER_THAN);
            reqCrit = reqCrit.and(endTime.and(startTime));
        }
        return reqCrit;
    } 
    /**
     * Uses TaskDetails as the table whose STATUSID is matched.
     */
    public Criteria getPendingCompletedTasksCriteria(boolean isCompleted, boolean skipCompletionStatus) throws Exception{
    	return getPendingCompletedTasksCriteria(isCompleted, skipCompletionStatus,"TaskDetails");
    }
    /**
     * Returns "baseTableName.STATUSID IN (ids)", where the ids are the StatusDefinition rows that
     * count as completed (isCompleted true) or pending (false). If no status matches, the IN list
     * is empty.
     */
    public Criteria getPendingCompletedTasksCriteria(boolean isCompleted, boolean skipCompletionStatus,String baseTableName) throws Exception{
        SelectQuery filterSQL = new SelectQueryImpl(new Table("StatusDefinition"));

        filterSQL.addSelectColumn(Column.getColumn("StatusDefinition", "STATUSID"));
        // The flag is reset to false, so the completion status always comes from
        // TaskClosingRulesUtil.
        skipCompletionStatus=false;
        String completionStatus = skipCompletionStatus?"completed":TaskClosingRulesUtil.getInstance().getTaskClosingRulesStatus();
        
        Criteria crit ;
        
        // With the "closed" rule, only the Closed status counts as completed, and every other
        // status counts as pending.
        if("closed".equals(completionStatus))
        {
            int comparator = isCompleted ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL;
            crit = new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), HdServiceDeskUtil.getInstance().getStatusID("Closed") , comparator);
        }
        else
        {
           // With any other rule, the ISPENDING flag decides: pending statuses when isCompleted is
           // false and non-pending ones when it is true.
           crit  = new Criteria(new Column("StatusDefinition", "ISPENDING"), Boolean.valueOf(!isCompleted) , QueryConstants.EQUAL);
        }
        ArrayList statusIds = new ArrayList();
        // Uses the cached StatusDefinition data object when it is there, so the criteria are
        // evaluated in memory.
        DataObject statusDefDO = (DataObject) CacheUtil.getFromCache("ADMIN_CONF_STATUS");
        Iterator statusRows = null;
        if(statusDefDO != null)
        {
            statusRows = statusDefDO.getRows("StatusDefinition",crit);
        }
        else
        {
            // On a cache miss, all StatusDefinition rows are loaded and cached under the same key
            // for StatusDefinition, and then filtered.
            DataObject dobj = DataAccessUtil.getInstance().get("StatusDefinition", (Criteria)null);
            List tableNames = new ArrayList();
            tableNames.add("StatusDefinition");
            CacheUtil.addToCache("ADMIN_CONF_STATUS",dobj,tableNames);
            statusRows = dobj.getRows("StatusDefinition",crit);
        }
        while(statusRows.hasNext())
        {
            Row statusDefRow = (Row) statusRows.next();
            statusIds.add(statusDefRow.get("STATUSID"));
        }
       // The ids are applied to the caller's table, so the result can target TaskDetails or any
       // table that has a STATUSID column.
       return new Criteria(Column.getColumn(baseTableName, "STATUSID"), statusIds.toArray() , QueryConstants.IN);
    }
    
    /**
     * Retrieves the task count for the given entity list and module.
     * @param entityList List of project/milestone for which count needs to be fetched
     * @param module
     * @param isCompleted
     * @return
     * @throws Exception
     */
    public HashMap getTaskDataCount(ArrayList entityList,String module,Boolean isCompleted) throws Exception{
    	// Element 0 of the module details is the mapping table and element 1 is its entity column,
    	// the same layout getEntityTasksDO uses.
    	String mappingTableDetails[] =TaskUtil.getInstance().getTaskTableDetailsForModule(module);
    	
		SelectQueryImpl taskQuery =ProjectUtil.getInstance().getBaseTaskCountSQL(mappingTableDetails[1],mappingTableDetails[0],entityList);
		// Restricts tasks to the given entity ids, then ANDs in the pending or completed status
		// filter chosen by isCompleted.
		Criteria crit = new Criteria(Column.getColumn(mappingTableDetails[0], mappingTableDetails[1]), entityList.toArray(), QueryConstants.IN);
		if(isCompleted)
		{
			crit = crit.and(getPendingCompletedTasksCriteria(isCompleted, true));
		}
		else
		{ 
			crit = crit.and(getPendingCompletedTasksCriteria(isCompleted, true));
		}
		// Keeps any criteria the base count query already carries by ANDing them in.
		if(taskQuery.getCriteria()!=null)
		{
			crit = crit.and(taskQuery.getCriteria());
		}
		taskQuery.setCriteria(crit);
    	return ProjectUtil.getInstance().getProjectEntityCountMap(taskQuery);
    }
    
    /**
     * Prepares a TaskDetails query that selects the owner's user id and first name through a max
     * aggregate. It also left-joins every task mapping table plus the description and project
     * tables, so callers can add criteria on any of them.
     */
    public SelectQueryImpl getTaskCountSelectQuery() throws Exception{
    	SelectQueryImpl taskSqlImpl = new SelectQueryImpl(Table.getTable("TaskDetails"));
    	taskSqlImpl.addSelectColumn(ServiceDeskUtil.getInstance().addMaxAggregateFunction(Column.getColumn("AaaUser", "USER_ID")));
    	taskSqlImpl.addSelectColumn(ServiceDeskUtil.getInstance().addMaxAggregateFunction(Column.getColumn("AaaUser", "FIRST_NAME")));
        String[] baseTableColumns = {"OWNERID"};
        String[] referencedTableColumns = {"USER_ID"};
        Join join_task_user = new Join("TaskDetails","AaaUser",baseTableColumns,referencedTableColumns,Join.LEFT_JOIN);
        taskSqlImpl.addJoin(join_task_user);
        
        taskSqlImpl.addJoin(new Join("TaskDetails", "WorkOrderToTaskDetails", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
        taskSqlImpl.addJoin(new Join("TaskDetails", "ProblemToTaskDetails", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
        taskSqlImpl.addJoin(new Join("TaskDetails", "ChangeToTaskDetails", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
        taskSqlImpl.addJoin(new Join("TaskDetails", "ReleaseToTasks", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
        taskSqlImpl.addJoin(new Join("TaskDetails", "TaskDescription", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
        taskSqlImpl.addJoin(new Join("TaskDetails", "TaskToProjects", new String[] {"TASKID"}, new String[] {"TASKID"}, Join.LEFT_JOIN));
         return taskSqlImpl;
    }
    public Criteria getProjectScopeCriteria(Criteria scopeCriteria) throws Exception{
    	return getProjectScopeCriteria(scopeCriteria,null);
    }
    /**
     * Returns (given scope AND module not project/milestone), OR'd with (module is
     * project/milestone AND project permission scope) only when the user may view the Projects
     * tab. Without that permission, project and milestone tasks are left out. A null scope becomes
     * the module exclusion alone.
     */
    public Criteria getProjectScopeCriteria(Criteria scopeCriteria,String entity) throws Exception{
    	Criteria projNotCriteria = new Criteria(Column.getColumn("TaskDetails", "MODULE"),new String[]{"milestone" , "project"},QueryConstants.NOT_IN);
    	Criteria projCriteria = new Criteria(Column.getColumn("TaskDetails", "MODULE"),new String[]{"milestone" , "project"},QueryConstants.IN);
    	projCriteria = projCriteria.and(ProjectPermissionUtil.getInstance().getProjectScopeCriteria("tasks","TaskToProjects",null,null));
    	
		if(scopeCriteria!=null)
		{
			scopeCriteria = scopeCriteria.and(projNotCriteria);
		}
		else
		{
			scopeCriteria = projNotCriteria;
		}
    	if(ProjectPermissionUtil.getInstance().isUserAllowedToViewProjectsTab())
    	{
    		scopeCriteria = scopeCriteria.or(projCriteria);
    	}
    	
    	return scopeCriteria;
    }
    
    /**
     * Loads the TASKID and STATUSID of tasks linked to any of the given entities through the
     * module's mapping table.
     */
    public DataObject getEntityTasksDO(ArrayList entityList,String module) throws Exception{
    	String mappingTableDetails[] =TaskUtil.getInstance().getTaskTableDetailsForModule(module);
		SelectQueryImpl taskQuery =new SelectQueryImpl(Table.getTable("TaskDetails"));
		taskQuery.addJoin(new Join("TaskDetails" ,mappingTableDetails[0] , new String[]{"TASKID"} , new String[]{"TASKID"},Join.LEFT_JOIN));
	    taskQuery.addSelectColumn(Column.getColumn("TaskDetails","TASKID"));
	    taskQuery.addSelectColumn(Column.getColumn("TaskDetails","STATUSID"));
    	// Only modules whose mapping column is PROJECTID get a project permission filter; other
    	// modules are filtered by entity id alone.
    	if(!("PROJECTID".equals(mappingTableDetails[1])))
    	{
    	}
    	else
    	{
    		Long projectid = null;
    		// A specific project id is passed to the permission check only when exactly one entity
    		// is given; otherwise null is passed.
    		if(entityList.size() ==1 )
    		{
    			projectid = (Long) entityList.get(0);
    		}
    		taskQuery.setCriteria(ProjectPermissionUtil.getInstance().getProjectScopeCriteria("tasks",mappingTableDetails[0],projectid,null));
    	}
		// The entity filter is ANDed with the permission criteria when there are any.
		Criteria crit = new Criteria(Column.getColumn(mappingTableDetails[0], mappingTableDetails[1]), entityList.toArray(), QueryConstants.IN);
		if(taskQuery.getCriteria()!=null)
		{
			crit = crit.and(taskQuery.getCriteria());
		}
		taskQuery.setCriteria(crit);
    	return DataAccessUtil.getInstance().get(taskQuery);
    }
    
    /**
     * Fills the request attributes "taskmodel", with task maps from formatTaskDetails, and
     * "requestSubject" for the task list view, and returns true. It returns false for requester
     * users, for users who cannot view the request, and when any exception is thrown inside the
     * try block.
     */
    public boolean getTasksForRequestListView(HttpServletRequest request)
    {
    	Long requestId = new Long(request.getParameter("requestId"));
    	try
    	{
			boolean hasAccess = TaskScopeUtils.userAllowedToViewEntity("request", requestId);
        	// Requesters are turned away even when they have access to the request.
        	if( ServiceDeskUtil.getInstance().getUserType().equalsIgnoreCase("Requester")  || 
        		!hasAccess)
        	{
        		 return false;
        	}
        	boolean applyTechScope = true;
        	if(hasAccess)
        	{
        		if(TaskScopeUtils.getInstance().getScopeCriteriaForUser()!=null)
        		{
        			applyTechScope = false;
        		}
        	}
            ArrayList requestIds = new ArrayList();
            requestIds.add(requestId);
             // Full columns are fetched because the list view shows titles, times, status names
             // and descriptions.
             List<Object[]> resultObj = getInstance().getTasksForRequests(requestIds,true,applyTechScope);
             Vector taskVector =getInstance().formatTaskDetails(resultObj);
             //Get the request subject
             Object subject = WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "TITLE", requestId, "WORKORDERID");
             // A request without a title shows the localized "not assigned" text.
             if(subject == null)
             {
                subject = SDPAPIUtil.getI18NString("sdp.request.common.notassigned");
             }
             request.setAttribute("requestSubject", subject);
            request.setAttribute("taskmodel", taskVector);
    	}
    	catch(Exception e)
    	{
            logger.log(Level.INFO, "Exception thrown while fetching tasks for request ListView",e);
            return false;
    	}
    	return true;
    }
    
	/**
	 * Gets a task count through the list API and not through SQL. It asks only for ids plus the
	 * total count and returns 0 unless the call succeeds.
	 */
	public long getTaskCount(String module, String moduleId, String grandParentId, String stageId) throws Exception {
		// Builds the REST path from the module. For example, module "milestone", moduleId 12 and
		// grandParentId 3 give "/projects/3/milestones/12/tasks", and template modules end in
		// "/task_templates".
		String reqPath = "/"+module+"s/"+moduleId;
		reqPath +=module.contains("template") ? "/task_templates": "/tasks";
		reqPath = "milestone_template".equals(module)? "/project_templates/"+grandParentId+reqPath : reqPath;
		reqPath = "milestone".equals(module)? "/projects/"+grandParentId+reqPath : reqPath;
		
		// Modules starting with "cm_" replace the whole path with "module/id/tasks", which has no
		// leading slash.
		if(module.startsWith("cm_")){
			reqPath = module+"/"+moduleId+"/tasks";
		}
		JSONObject list_info = new JSONObject();
		// Only the id field is requested, and the API is asked for a total count.
		list_info.put("fields_required",new JSONArray().put("id")).put("get_total_count", true);
		// Release tasks are also filtered to the given stage.
		if("release".equals(module)){
			JSONObject searchCriteria = new JSONObject();
			searchCriteria.put("field","stage");
			searchCriteria.put("condition","eq");
			searchCriteria.put("value", stageId);
			list_info.put("search_criteria",searchCriteria);
		}
		String[] arr = module.split("_");
		// The entity name comes from the part before the first underscore, with "milestone"
		// renamed to "project". For example, "milestone_template" becomes "project_task_template",
		// and "release" becomes "release_task".
		String entityName = module.contains("template") ? arr[0]+"_task_template" : arr[0]+"_task";
		entityName = entityName.replace("milestone", "project");
		APIRequest response = SDPAPIUtil.invokeListAPICall(entityName, list_info,reqPath,SDPAPIUtil.getLoggedInUser(), Boolean.valueOf(false), Boolean.valueOf(false));
		long taskCount = 0l;
		if(SDPAPIUtil.isAPICallSuccessfull(response)){
			taskCount = list_info.getLong("total_count");
		}
    	return taskCount;
	}

}
