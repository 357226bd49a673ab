/*
 * A plain bean describing one form field: whether it is user-defined (isUDF), its display, form
 * and internal names, its type and a list of allowed values. Each getter returns the value last
 * set, with no checks.
 */
package com.adventnet.servicedesk.common;

import java.util.List;

public class FieldDetail
{
	private boolean isUDF;
	private String displayName;
	private String formName;
	private String name;
	private String type;
	/**
	 * Untyped raw list stored by reference, so later changes to the caller's list show through the
	 * getter.
	 */
	private List allowedValues;

	public boolean getIsUDF()
	{
		return isUDF;
	}

	public void setIsUDF(boolean isUDF)
	{
		this.isUDF = isUDF;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getFormName()
	{
		return formName;
	}

	public void setFormName(String formName)
	{
		this.formName = formName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public List getAllowedValues()
	{
		return allowedValues;
	}

	public void setAllowedValues(List allowedValues)
	{
		this.allowedValues = allowedValues;
	}
}
