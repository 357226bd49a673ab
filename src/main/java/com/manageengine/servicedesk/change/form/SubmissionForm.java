/*
 * Carries the fields of a change submission as plain properties, each with a getter and a setter
 * and no checks. Template, workflow, site, category, type, risk, priority, impact, urgency and
 * group are referenced by Long id, while title, description and a request name are Strings. Role
 * details, linked asset and service ids, and free-form additional fields sit in collection fields.
 * Every setter stores the reference it is given, so a map or collection passed in stays shared
 * with the caller.
 */
package com.manageengine.servicedesk.change.form;

import java.util.Collection;
import java.util.Map;
import org.json.JSONObject;

public class SubmissionForm
{
	/**
	 * Every id is a boxed Long, so an unset field reads as null rather than zero.
	 */
	private Long templateId;
	private Long workflowId;
	/**
	 * Role details come in two shapes: this JSON object, and basicRolesDetail below, a map from a
	 * String key to one Long id.
	 */
	private JSONObject changeRolesDetail;
	private Long siteId;
	private Long categoryID;
	private Long subCategoryId;
	private Long itemId;
	private String title;
	private String fullDescription;
	private Long changeTypeId;
	private Long rfcId;
	private Long riskId;
	private Long priorityId;
	private Long impactId;
	private Long urgencyId;
	private Long groupId;
	private Map<String, Long> basicRolesDetail;
	private String reqName;
	/**
	 * Despite the singular name, this holds a collection of ids, as does serviceId; the setter
	 * keeps the caller's collection rather than a copy.
	 */
	private Collection<Long> assetId;
	private Collection<Long> serviceId;
	/**
	 * A raw Map, so neither keys nor values are type-checked, and readers must cast what they take
	 * out.
	 */
	private Map additional_fields;

	public Long getTemplateId()
	{
		return templateId;
	}

	public void setTemplateId(Long templateId)
	{
		this.templateId = templateId;
	}

	public Long getWorkflowId()
	{
		return workflowId;
	}

	public void setWorkflowId(Long workflowId)
	{
		this.workflowId = workflowId;
	}

	public JSONObject getChangeRolesDetail()
	{
		return changeRolesDetail;
	}

	public void setChangeRolesDetail(JSONObject changeRolesDetail)
	{
		this.changeRolesDetail = changeRolesDetail;
	}

	public Long getSiteId()
	{
		return siteId;
	}

	public void setSiteId(Long siteId)
	{
		this.siteId = siteId;
	}

	public Long getCategoryID()
	{
		return categoryID;
	}

	public void setCategoryID(Long categoryID)
	{
		this.categoryID = categoryID;
	}

	public Long getSubCategoryId()
	{
		return subCategoryId;
	}

	public void setSubCategoryId(Long subCategoryId)
	{
		this.subCategoryId = subCategoryId;
	}

	public Long getItemId()
	{
		return itemId;
	}

	public void setItemId(Long itemId)
	{
		this.itemId = itemId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getFullDescription()
	{
		return fullDescription;
	}

	public void setFullDescription(String fullDescription)
	{
		this.fullDescription = fullDescription;
	}

	public Long getChangeTypeId()
	{
		return changeTypeId;
	}

	public void setChangeTypeId(Long changeTypeId)
	{
		this.changeTypeId = changeTypeId;
	}

	public Long getRfcId()
	{
		return rfcId;
	}

	public void setRfcId(Long rfcId)
	{
		this.rfcId = rfcId;
	}

	public Long getRiskId()
	{
		return riskId;
	}

	public void setRiskId(Long riskId)
	{
		this.riskId = riskId;
	}

	public Long getPriorityId()
	{
		return priorityId;
	}

	public void setPriorityId(Long priorityId)
	{
		this.priorityId = priorityId;
	}

	public Long getImpactId()
	{
		return impactId;
	}

	public void setImpactId(Long impactId)
	{
		this.impactId = impactId;
	}

	public Long getUrgencyId()
	{
		return urgencyId;
	}

	public void setUrgencyId(Long urgencyId)
	{
		this.urgencyId = urgencyId;
	}

	public Long getGroupId()
	{
		return groupId;
	}

	public void setGroupId(Long groupId)
	{
		this.groupId = groupId;
	}

	public Map<String, Long> getBasicRolesDetail()
	{
		return basicRolesDetail;
	}

	public void setBasicRolesDetail(Map<String, Long> basicRolesDetail)
	{
		this.basicRolesDetail = basicRolesDetail;
	}

	public String getReqName()
	{
		return reqName;
	}

	public void setReqName(String reqName)
	{
		this.reqName = reqName;
	}

	public Collection<Long> getAssetId()
	{
		return assetId;
	}

	public void setAssetId(Collection<Long> assetId)
	{
		this.assetId = assetId;
	}

	public Collection<Long> getServiceId()
	{
		return serviceId;
	}

	public void setServiceId(Collection<Long> serviceId)
	{
		this.serviceId = serviceId;
	}

	public Map getAdditional_fields()
	{
		return additional_fields;
	}

	public void setAdditional_fields(Map additional_fields)
	{
		this.additional_fields = additional_fields;
	}
}
