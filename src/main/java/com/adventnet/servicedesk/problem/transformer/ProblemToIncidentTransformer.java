/*
 * Renders the cells of a problem list view: per-row associated-incident counts, task progress
 * bars, hover details on the title, notes and edit links, and coloured priority markers.
 * initCellRendering reads the PROBLEMID of every row from the table model and uses those ids to
 * fill the three maps. For the INCIDENTS and TITLE columns it queries grouped incident counts and
 * caches them on the request. For TASKS it fetches pending and completed counts. renderCell then
 * looks each row's id up in those maps, so initCellRendering has to run for a column before its
 * cells are rendered. checkIfColumnRendererable hides the Edit and CheckBox columns by permission,
 * and renderHeader widens the TASKS header.
 */
package com.adventnet.servicedesk.problem.transformer;

import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.LookUpUtil;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.common.StringUtil;
import com.adventnet.servicedesk.common.listview.SDDefaultTransformer;
import com.adventnet.servicedesk.setup.util.UserAdminUtil;
import com.adventnet.servicedesk.tasks.TaskSummaryUtils;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.mdh.MDHThreadLocal;
import com.manageengine.servicedesk.security.XSSEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Transformer for the list view of Problems
 */
public class ProblemToIncidentTransformer extends SDDefaultTransformer{
	
	/**
	 * Maps a problem id to its associated incident count. initCellRendering replaces it on each
	 * call, possibly with the map already cached on the request. Problems with no incidents have
	 * no entry.
	 */
	private HashMap incidentMapping = null;
	/**
	 * Maps a problem id to its pending task count as a Long. It is filled only while rendering the
	 * TASKS column and is an empty map for every other column.
	 */
	private HashMap pendingTasksMap = null;
    /**
     * Maps a problem id to its completed task count as a Long. Like the pending map, it is filled
     * only for the TASKS column.
     */
    private HashMap completedTasksMap = null;
    private static Logger logger = Logger.getLogger(ProblemToIncidentTransformer.class.getName());
    
    /**
     * This method is used to initialize the incident count and task counts for the given set of problem ids.
     */
    @Override
    public void initCellRendering(TransformerContext context) throws Exception {
        HttpServletRequest request = context.getRequest();
        incidentMapping = new HashMap();
        String propName = context.getPropertyName();
        // When the context carries no property name, the column alias from ACColumnConfiguration
        // is used instead. Every overridden method repeats this fallback, and the later equals
        // calls on propName depend on it being non-null.
        if (propName == null) 
        {
            propName = (String)context.getColumnConfiguration().getFirstValue("ACColumnConfiguration", "COLUMNALIAS");
        }
        
        ArrayList problemIds = new ArrayList();
        // Assumes the view model is a TableViewModel backed by a CVTableModelImpl; any other model
        // fails the cast.
        CVTableModelImpl tableImpl = (CVTableModelImpl)((TableViewModel)context.getViewContext().getViewModel()).getTableModel();
        int rowCount  = tableImpl.getRowCount();
        int colCount  = tableImpl.getColumnCount();
        // Stays 0 when no column is named PROBLEMID, so the first column's values would then be
        // collected as ids.
        int pridPosition = 0;
        // Only the columns that need per-problem data collect ids; for every other column
        // problemIds stays empty.
        if("INCIDENTS".equalsIgnoreCase(propName) || "TASKS".equalsIgnoreCase(propName) || propName.equalsIgnoreCase("TITLE")) {
	        //To find the column of problem id from Table Model
	        for(int i=0;i<colCount;i++)
	        {
	        	String colName = tableImpl.getColumnName(i);
	        	logger.log(Level.FINE,"Col Name : {0}, position : {1}",new Object[]{colName,i});
	        	// The match is exact and case-sensitive, and the first matching column wins.
	        	if("PROBLEMID".equals(colName))
	        	{
	        		pridPosition = i;
	        		break;
	        	}
	        }
	        //Save problem ids to an arraylist
	        if(rowCount > 0)
	        {
	        	// Collects one id per row, in row order, from the column found above.
	        	for(int i=0;i<rowCount;i++)
	        	{
	        		Object problemIdValue = tableImpl.getValueAt(i, pridPosition);
	        		problemIds.add(problemIdValue);
	        	}
	        }
        }
        //Calculate and save Associated incidents count for the above problem ids
        if("INCIDENTS".equals(propName) || propName.equalsIgnoreCase("TITLE")) {
        	// The request attribute lets a later column in the same request reuse the counts
        	// instead of querying again.
        	if(request.getAttribute("ProblemToIncidentMapping")!=null){
        		incidentMapping = (HashMap) request.getAttribute("ProblemToIncidentMapping");
        	}
        	else{
        		// Builds the equivalent of SELECT PROBLEMID, COUNT(PROBLEMID) AS count FROM
        		// ProblemToIncidentMapping WHERE PROBLEMID IN (ids) GROUP BY PROBLEMID.
        		SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("ProblemToIncidentMapping"));
            	Column problem = Column.getColumn("ProblemToIncidentMapping","PROBLEMID");
            	sql.addGroupByColumn(problem);
            	Column incidents = problem.count();
            	incidents.setColumnAlias("count");
            	sql.addSelectColumn(problem);
            	sql.addSelectColumn(incidents);
            	sql.setRange(new Range(1, -1));
            	Criteria crit = new Criteria(Column.getColumn("ProblemToIncidentMapping", "PROBLEMID"), problemIds.toArray(), QueryConstants.IN);
            	sql.setCriteria(crit);

        		CustomViewManager manager = LookUpUtil.getCVManagerForTable();
            	CustomViewRequest req = new CustomViewRequest(sql);
            	ViewData viewData = manager.getData(req);
            	TableNavigatorModel model = (TableNavigatorModel)viewData.getModel();
            	// Column 0 is the id and column 1 the count, matching the order of addSelectColumn
            	// above. For example, ids 5 and 7 with three and one mapping rows give {5=3, 7=1}.
            	for(int i=0;i<model.getTotalRecordsCount();i++)
            	{
            	   Object id=model.getValueAt(i, 0);
            	   Object count=model.getValueAt(i, 1);
            	   incidentMapping.put(id, count);
            	}
            	request.setAttribute("ProblemToIncidentMapping", incidentMapping);
        	}
        }
        // Both task maps are reset on every call, so columns other than TASKS see empty maps
        // rather than counts from an earlier column.
        pendingTasksMap = new HashMap();
        completedTasksMap = new HashMap();
        if("TASKS".equals(propName))
        {
        	//Calculate and save the number of pending tasks in the given set of problems
        	pendingTasksMap = TaskSummaryUtils.getInstance().getTaskDataCount(problemIds, "problem",false);
        	//Calculate and save the number of completed tasks in the given set of problems
        	completedTasksMap = TaskSummaryUtils.getInstance().getTaskDataCount(problemIds, "problem",true);
        }
        
        // The superclass is initialised only after all the maps are ready.
        super.initCellRendering(context);
    }
    
    @Override
    public void renderCell(TransformerContext tableContext)throws Exception{
    	String propName = tableContext.getPropertyName();
    	HashMap columnProperties = tableContext.getRenderedAttributes();
        HttpServletRequest request = tableContext.getViewContext().getRequest();
        SDResourceBundle bnd =new SDResourceBundle(request);
        if (propName == null) 
        {
            propName = (String)tableContext.getColumnConfiguration().getFirstValue("ACColumnConfiguration", "COLUMNALIAS");
        }
    	// The superclass renders first; the branches below then overwrite or remove attributes it
    	// set, such as VALUE and LINK.
    	super.renderCell(tableContext);
    	
        if(propName.equals("Notes")){
            String hrefId = "note"+tableContext.getAssociatedPropertyValue("PROBLEMID").toString();
            Boolean hasNotes = (Boolean)tableContext.getAssociatedPropertyValue("NOTESPRESENT");
            String addNotesTitle=bnd.getString("sdp.requests.notes.addnotes.title");
            // Both branches open the same notes dialog. The only difference is the grid-icon-off
            // class, which marks problems that have no notes yet.
            if (hasNotes.booleanValue()){
                columnProperties.put("LINK","javascript:showConversationInDialog('/common/ViewConversationsFromList.jsp?mode=view&module=problems&id="+tableContext.getAssociatedPropertyValue("PROBLEMID").toString()+"&view=notes','width=350px')" );
                columnProperties.put("LINK_ATTR","title ='"+XSSEncoder.getInstance().encodeHTMLAttribute(addNotesTitle)+" ' class='list-sprite icon-sm notes-icon' style='width: 18px;' id="+hrefId+"");
            }
            else{
            	columnProperties.put("LINK","javascript:showConversationInDialog('/common/ViewConversationsFromList.jsp?mode=view&module=problems&id="+tableContext.getAssociatedPropertyValue("PROBLEMID").toString()+"&view=notes','width=350px')" );
            	columnProperties.put("LINK_ATTR","title = '"+XSSEncoder.getInstance().encodeHTMLAttribute(addNotesTitle)+" ' class='list-sprite icon-sm notes-icon grid-icon-off' style='width: 18px;' id="+hrefId+"");
            }
        }
        // Under an MSP license the originator name gets the account-manager icon; the VIP icon is
        // applied in every case.
        if(propName.equals("ORIGINATORNAME")){
        	if (ServiceDeskUtil.isMSPLicense()){
        		Long userId = (Long)tableContext.getAssociatedPropertyValue("ORIGINATORID");
        		String reqName=(String)tableContext.getRenderedAttributes().get("VALUE");
        		reqName=UserAdminUtil.getInstance().getAccMgrNameWithIcon(reqName,userId);
        		tableContext.getRenderedAttributes().put("VALUE",reqName);
        	}
        	UserAdminUtil.getInstance().setVIPIconWithName(tableContext);
        }
        if (propName.equals("Edit")){
	    	String editTitle = bnd.getString("sdp.problem.actions.edittext");
	    	// The text value is replaced by an edit icon that links to the edit page for this
	    	// problem id.
	    	columnProperties.put("VALUE","<img src='/images/spacer.gif' title='"+XSSEncoder.getInstance().encodeHTMLAttribute(editTitle)+"' class='editicon'>");
	        columnProperties.put("LINK", "/ui/problems?mode=edit&entity_id="+tableContext.getAssociatedPropertyValue("PROBLEMID").toString());
	        columnProperties.put("LINK_ATTR","target = '_self'  data-spa-module=\"problems\" data-spa-page=\"problem-edit\" data-spa=\"true\" id=\"editProblem\"");
        }
        // Shows Yes or No from the KNOWNERROR flag; for No, the link is dropped so plain text is
        // shown. The cell is left as the superclass rendered it when the flag is null.
        if(propName.equals("Resolution") && tableContext.getAssociatedPropertyValue("KNOWNERROR") != null){
            Boolean kError = (Boolean)tableContext.getAssociatedPropertyValue("KNOWNERROR");
            if(kError){
                    columnProperties.put("VALUE","Yes");
            }
            else{
                columnProperties.remove("LINK");
                columnProperties.put("VALUE","No");
            }
        }
        if(propName.equals("TITLE")) {
            // Runs for every TITLE cell, so the ids are gathered in the order the rows are
            // rendered.
            setProblemListToSession(tableContext); 
            String title = (String)tableContext.getPropertyValue();
                if (ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(tableContext.getRequest(), "ViewProblems")) {
                    String viewlink = (String) tableContext.getViewContext().getStateParameter("viewlink");
                    tableContext.getAssociatedPropertyValue("INCIDENTS");
                    Object id = tableContext.getAssociatedPropertyValue("PROBLEMID");
                    // Builds the hover HTML from the problem id, the title trimmed to 50
                    // characters, the incident count when there is one, and the description. User
                    // text is HTML-encoded before being added.
                    String dispTitle = "<b>";
                    dispTitle = dispTitle + bnd.getString("sdp.problem.problemId");
                    dispTitle = dispTitle + " :</b> " + id.toString() + " <br>";
                    dispTitle = dispTitle + "<b>";
                    dispTitle = dispTitle + bnd.getString("sdp.common.title");
                    dispTitle = dispTitle + " :</b>";
                    String trimmedTitle = StringUtil.getInstance().getTrimmedString(title, 50);
                    dispTitle = dispTitle + XSSEncoder.getInstance().encodeHTML(trimmedTitle);
                    dispTitle = dispTitle + " </br>";
                    if(incidentMapping.get(id)!=null){
	                    dispTitle = dispTitle + "<b>" + bnd.getString("sdp.problem.details.associatedincidents") + ":</b>";
	                    dispTitle = dispTitle + incidentMapping.get(id).toString();
	                    dispTitle = dispTitle + " <br>";
                   	}
                    dispTitle = dispTitle + "<b>" + bnd.getString("sdp.common.desc") + " :</b>";
                    dispTitle = dispTitle + (tableContext.getAssociatedPropertyValue("DESCRIPTION") != null ? XSSEncoder.getInstance().encodeHTML(String.valueOf(tableContext.getAssociatedPropertyValue("DESCRIPTION"))) : "");
                    dispTitle = dispTitle + "<br>";
                    // Identifies the cell by view, row and column. For example, reference V, row
                    // 2, column 3 gives "rVr2c3".
                    String key = "r" + tableContext.getViewContext().getReferenceId() + "r" + tableContext.getRowIndex() + "c" + tableContext.getColumnIndex();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(" id='");
                    buffer.append(key+"_A' ");
                    buffer.append("onMouseOver=\"parent.showDetailsInDialog('");
                    buffer.append(key+"_A')\"");
                    buffer.append(" onMouseOut='parent.closeDialog();' ");
                    // The hover HTML is attribute-encoded into the title, while the raw HTML is
                    // also kept under COMP_MESSAGE.
                    columnProperties.put("LINK_ATTR","rel=\"uitooltip-track\" title='"+XSSEncoder.getInstance().encodeHTMLAttribute(dispTitle)+"'");
                    columnProperties.put("COMP_MESSAGE", dispTitle);
                    String link = (String)columnProperties.get("LINK");
                    // Inserts mode=detail after each '?' in the link, then removes the final
                    // character of the link. This requires the superclass to have set LINK. For
                    // example, "/a?id=4&" becomes "/a?mode=detail&id=4".
                    link = link.replaceAll("\\?", "?mode=detail&");
                    link = link.substring(0,link.length()-1);
                    // The FROM parameter picks the link style. With no value, single-page-app
                    // attributes are added. "Filter" opens the link in a new tab, and
                    // "ChangeFilter" replaces the link with a preview call.
                    String fromValue = tableContext.getRequest().getParameter("FROM");
                    if ((fromValue == null)){
                    	columnProperties.put("LINK_ATTR",columnProperties.get("LINK_ATTR")+"  data-spa-module=\"problems\" data-spa-page=\"problems-details\" data-spa=\"true\"");
                    }
                    if(fromValue != null  && "Filter".equals(fromValue)){columnProperties.put("TARGET", "_blank");}   
                    if("ChangeFilter".equals(fromValue)){link="javascript:parent.showProblemPView('"+id.toString()+"')";}
                    columnProperties.put("LINK",link);
                } else{ 
    				// Without the ViewProblems permission the title is shown without a link.
    				columnProperties.remove("LINK");
                }
            // Whatever the permission, the displayed value is the title with HTML stripped,
            // trimmed to a length chosen from the screen width.
            columnProperties.put("VALUE",StringUtil.getInstance().getUnHTMLTrimmedString(title,getTrimLengthForScreenWidth(tableContext)));
            // The ProblemsForAsset view opens problems in a new tab and gives a relative link a
            // leading slash. For example, "ui/problems?x" becomes "/ui/problems?x".
            if(tableContext.getViewContext().getUniqueId() != null && tableContext.getViewContext().getUniqueId().equals("ProblemsForAsset")){
                columnProperties.put("TARGET", "_blank");
                String link = (String)columnProperties.get("LINK");
                if (link != null && !link.isEmpty() && link.charAt(0) != '/') {
                    link = '/' + link;
                    columnProperties.put("LINK",link);
                }                    
            }
        } else if(propName.equals("INCIDENTS")){
        	Object problemId = tableContext.getAssociatedPropertyValue("PROBLEMID");
        	// The value is null when the problem has no incidents mapped.
        	columnProperties.put("VALUE", incidentMapping.get(problemId));
	    } else if(propName.equals("TASKS")){
	        Object id = tableContext.getAssociatedPropertyValue("PROBLEMID");
	        // A missing count is treated as zero.
	        Long pendingCount = pendingTasksMap.get(id)!=null?(Long)pendingTasksMap.get(id):0L;
	        Long completedCount = completedTasksMap.get(id)!=null?(Long)completedTasksMap.get(id):0L;
	        // Gives an integer percentage, truncated. For example, 1 pending and 2 completed give
	        // 200/3 = 66. A total of zero yields 0 instead of dividing by zero.
	        Long per = pendingCount+completedCount>0? (completedCount * 100) /(pendingCount+completedCount):0L;
	        // The label shows completed over total, for example "2/3".
	        String valueStr = "<div class='progress'><span><b style='width:"+per+"%'>&nbsp;</b></span><em>"+completedCount+"/"+(pendingCount+completedCount)+"</em></div>";
	        columnProperties.put("VALUE",valueStr);
	    }else if(propName.equals("PRIORITYNAME")){//for coloring the Priority Column
	    	String priName = (String)columnProperties.get("VALUE");
	    	// When ACTUAL_VALUE is present, the name is taken from TRIMMED_VALUE, and both keys
	    	// are removed so they are not rendered again.
	    	if(columnProperties.get("ACTUAL_VALUE") != null){
	    		priName = (String)columnProperties.remove("TRIMMED_VALUE");
	    		columnProperties.remove("ACTUAL_VALUE");
	    	}
            String priColor = (String)tableContext.getAssociatedPropertyValue("PRIORITYCOLOR");
            String pri_col="<span class='arrowBG' style='background:"+priColor+"'><span class='transArrow'></span></span>";
            // A missing name or "-" is shown as "-" with a swatch that has no border or arrow.
            if(priName == null || priName.equals("-")){
            	priName="-";
            	pri_col="<span class='arrowBG' style='background:"+priColor+";border:none;'></span>";
            }
            // An empty or missing colour also falls back to the borderless swatch.
            if(priColor == null || priColor.equals("")){
            	pri_col="<span class='arrowBG' style='background:"+priColor+";border:none;'></span>";
            }
            // Puts the swatch and the name in a one-row table. VALUE is then set to the
            // StringBuilder itself rather than a String.
            StringBuilder tableFix=new StringBuilder("<table border='0' cellspacing='0' cellpadding='0' id='statusfixtable'><tr><td>");
            tableFix.append(pri_col).append("</td><td nowrap class='").append(columnProperties.get("CSSCLASS")).append("'>&nbsp;").append(priName).append("</td></tr></table>");
            
            columnProperties.put("VALUE", tableFix);
	    }
    }
    
    @Override
    public void renderHeader(TransformerContext transCtx) {
    	// The superclass renders the header first. Any error below is only logged at INFO level,
    	// leaving the header as the superclass produced it.
    	super.renderHeader(transCtx);
        try{
	    	HashMap renAttr = transCtx.getRenderedAttributes();
	    	DataObject colDO = transCtx.getColumnConfiguration();
	    	String propName = transCtx.getPropertyName();
	        if (propName == null) 
	        {
	            propName = (String)colDO.getFirstValue("ACColumnConfiguration", "COLUMNALIAS");
	        }
	        if(propName.equals("TASKS"))
	        {
	        	// Appends a 25-pixel-wide spacer image to widen the TASKS header.
	        	renAttr.put("VALUE",renAttr.get("VALUE").toString()+"<img src=\"/images/spacer.gif\" width=\"25\" height=\"1\">");
	        }
        }
        catch(Exception ex){
            logger.log(Level.INFO, " Exception occurs while rendering headers of listview : {0}", ex.getMessage());
        }
    }
    
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext transCtx) throws Exception {
        // Starts from the superclass decision; the rules below can only hide a column, never show
        // one.
        boolean showColumn  = super.checkIfColumnRendererable(transCtx);
    	try{
	        HttpServletRequest request = transCtx.getViewContext().getRequest();
	        String propName = transCtx.getPropertyName();
	    	DataObject colDO = transCtx.getColumnConfiguration();
	        if (propName == null) 
	        {
	            propName = (String)colDO.getFirstValue("ACColumnConfiguration", "COLUMNALIAS");
	        } 
	        // Edit is hidden when the user lacks ModifyProblems, or when the view is opened with
	        // FROM=Filter.
	        if("Edit".equals(propName))
	        {
	        	if(!ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(request, "ModifyProblems"))
	        	{
	        		showColumn =  false;
	        	}
	        	if((request.getParameter("FROM") != null) && ("Filter".equals(request.getParameter("FROM"))))
	            {
	                showColumn =  false;
	            }
	        }
            // CheckBox is hidden only when the user has neither EditProblems nor DeleteProblems.
            if("CheckBox".equals(propName)){
                if(!ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(request, "EditProblems")
                        && !ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(request, "DeleteProblems")){
                    showColumn =  false;
                }
            }
    	}
	   catch (Exception ex) 
	   {
	       // On an error the decision made so far is returned.
	       ex.printStackTrace();
	   }
        return showColumn;
    }
    
    /**
     * Adds this row's problem id to a list kept on the request. The same list object is stored in
     * the session under a key suffixed with the current helpdesk taken from MDHThreadLocal.
     */
    private void setProblemListToSession(TransformerContext tableContext) throws Exception{
        HttpServletRequest request = tableContext.getViewContext().getRequest();
        ArrayList prIdList = (ArrayList)request.getAttribute("PRID_LIST"); 
        // A new list is started when there is none yet, or on row 0 when the fromListView
        // parameter is present, so each list load begins afresh.
        if (prIdList == null || (request.getParameter("fromListView") != null && tableContext.getRowIndex() == 0)){
            prIdList = new ArrayList();
        }
        // PROBLEMID must be a Long here or the cast fails.
        prIdList.add((Long)tableContext.getAssociatedPropertyValue("PROBLEMID"));
        request.setAttribute("PRID_LIST", prIdList);
        request.getSession().setAttribute("PRID_LIST_"+MDHThreadLocal.getHelpdesk(), prIdList);
    }
}
