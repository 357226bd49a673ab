package com.adventnet.servicedesk.utils;

public class AeSdpBridgeImpl
{
	public Boolean isValidCategory(Long categoryId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Boolean isCSAssociated(Long categoryId, Long subCategoryId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Boolean isSIAssociated(Long subCategoryId, Long itemId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Boolean isValidSite(Long siteId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public Boolean isSGRelated(Long siteId, Long groupId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public boolean isGTRelated(Long groupId, Long technicianId) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}
}
