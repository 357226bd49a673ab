package com.adventnet.servicedesk.common;

public class FileGenerator
{
	public void createDirectoryOrFile(String parentPath, String name) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}

	public void copyFile(String sourcePath, String destPath) throws Exception
	{
		throw new UnsupportedOperationException("[change-copy]");
	}
}
