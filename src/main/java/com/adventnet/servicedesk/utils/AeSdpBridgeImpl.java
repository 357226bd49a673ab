/*
 * Validation checks on ids. Each asks whether a row exists with the given column values, such as a
 * non-deleted category or a technician in a group. All of them go through exists, which ANDs one
 * equality condition per column-value pair.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

public class AeSdpBridgeImpl
{
	public Boolean isValidCategory(Long categoryId) throws Exception
	{
		return exists("CategoryDefinition", "CATEGORYID", categoryId, "ISDELETED", false);
	}

	public Boolean isCSAssociated(Long categoryId, Long subCategoryId) throws Exception
	{
		// Example: subcategory 4 under category 2 checks SUBCATEGORYID=4 AND CATEGORYID=2 AND
		// ISDELETED=false.
		return exists("SubCategoryDefinition", "SUBCATEGORYID", subCategoryId, "CATEGORYID", categoryId, "ISDELETED", false);
	}

	public Boolean isSIAssociated(Long subCategoryId, Long itemId) throws Exception
	{
		return exists("ItemDefinition", "ITEMID", itemId, "SUBCATEGORYID", subCategoryId, "ISDELETED", false);
	}

	public Boolean isValidSite(Long siteId) throws Exception
	{
		return exists("SiteDefinition", "SITEID", siteId, "ISDELETED", false);
	}

	public Boolean isSGRelated(Long siteId, Long groupId) throws Exception
	{
		return exists("QueueDefinition", "QUEUEID", groupId, "SITEID", siteId);
	}

	public boolean isGTRelated(Long groupId, Long technicianId) throws Exception
	{
		return exists("QueueTechnician", "QUEUEID", groupId, "TECHNICIANID", technicianId);
	}

	// a row of the table with these column values (a null value: the column is empty)
	private static Boolean exists(String table, Object... columnsAndValues) throws Exception
	{
		Criteria criteria = null;
		// Arguments are read as pairs; an odd count throws ArrayIndexOutOfBoundsException at i +
		// 1.
		for(int i = 0; i < columnsAndValues.length; i += 2)
		{
			Criteria c = new Criteria(Column.getColumn(table, (String) columnsAndValues[i]), columnsAndValues[i + 1], QueryConstants.EQUAL);
			criteria = criteria == null ? c : criteria.and(c);
		}
		// Never null, so the boolean-returning caller unboxes it without risk.
		return !DataAccessUtil.getInstance().get(table, criteria).isEmpty();
	}
}
