/*
 * Reads change template settings: whether a template is deleted, its additional fields as
 * FieldDetail objects, its mandatory field labels, and the map from field labels to ChangeDetails
 * names. Each lookup by template filters its table on TEMPLATEID through the shared ofTemplate
 * helper. The one lazily created instance holds no state.
 */
package com.manageengine.servicedesk.utils;

import java.util.Iterator;
import java.util.HashSet;
import java.util.Arrays;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.common.FieldDetail;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Column;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ChangeTemplateUtil
{
	private static ChangeTemplateUtil instance = null;

	public static synchronized ChangeTemplateUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ChangeTemplateUtil();
		}
		return instance;
	}

	public Boolean isTemplateDeleted(Long templateId) throws Exception
	{
		// TRUE only when ISDELETED equals Boolean.TRUE, so a null flag counts as not deleted.
		return Boolean.TRUE.equals(DataAccessUtil.getInstance().get("ChangeTemplate", ofTemplate("ChangeTemplate", templateId)).getFirstValue("ChangeTemplate", "ISDELETED"));
	}

	public ArrayList getUDFFields(Long templateId) throws Exception
	{
		// the additional fields (ChangeUDFDefinition) on the template
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ChangeUDFDefinition"));
		// The inner join keeps only the definitions whose COLUMNNAME is linked to the template in
		// ChangeTemplateUDF.
		query.addJoin(new Join("ChangeUDFDefinition", "ChangeTemplateUDF", new String[] {"COLUMNNAME"}, new String[] {"COLUMNNAME"}, Join.INNER_JOIN));
		query.setCriteria(ofTemplate("ChangeTemplateUDF", templateId));
		ArrayList fields = new ArrayList();
		for(Iterator<Row> it = DataAccessUtil.getInstance().get(query).getRows("ChangeUDFDefinition"); it.hasNext();)
		{
			Row row = it.next();
			FieldDetail field = new FieldDetail();
			field.setIsUDF(true);
			field.setName((String) row.get("COLUMNNAME"));
			// The form name is set to the column name itself.
			field.setFormName(field.getName());
			field.setDisplayName((String) row.get("DISPLAYNAME"));
			field.setType((String) row.get("FIELDTYPE"));
			// a pick list's values, comma separated
			String values = (String) row.get("PICKLIST");
			// split keeps any spaces around values, so "a, b" gives "a" and " b". Arrays.asList
			// returns a fixed-size list, unlike the empty ArrayList used when PICKLIST is null.
			field.setAllowedValues(values == null ? new ArrayList() : Arrays.asList(values.split(",")));
			fields.add(field);
		}
		return fields;
	}

	public Set gettemplateMandatoryFields(Long templateId) throws Exception
	{
		// the labels of the template's mandatory fields
		return new HashSet(DataAccessUtil.getInstance().getMap("ChangeTemplateMandatory", "FIELDNAME", "TEMPLATEID", ofTemplate("ChangeTemplateMandatory", templateId)).keySet());
	}

	public HashMap getdisplayDBNameMapping() throws Exception
	{
		// field label -> the ChangeDetails value it names
		return DataAccessUtil.getInstance().getMap("ChangeFieldMapping", "DISPLAYNAME", "DBNAME", null);
	}

	/**
	 * Builds the TEMPLATEID equality criteria for the given table, which every lookup by template
	 * here uses.
	 */
	private static Criteria ofTemplate(String table, Long templateId)
	{
		return new Criteria(Column.getColumn(table, "TEMPLATEID"), templateId, QueryConstants.EQUAL);
	}
}
