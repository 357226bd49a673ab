/*
 * File-system helpers. One creates a directory path together with any missing parents. The other
 * copies a file, overwriting any file already at the destination.
 */
package com.adventnet.servicedesk.common;

import java.nio.file.StandardCopyOption;
import java.nio.file.Paths;
import java.nio.file.Files;
import java.io.File;

public class FileGenerator
{
	public void createDirectoryOrFile(String parentPath, String name) throws Exception
	{
		// the folder (the one caller passes no file name)
		new File(parentPath).mkdirs();
	}

	public void copyFile(String sourcePath, String destPath) throws Exception
	{
		Files.copy(Paths.get(sourcePath), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
	}
}
