package ky.mindshare.util;

import java.io.File;
import java.io.FileFilter;

public class FileOrDirExclusionFilter implements FileFilter {
	private final boolean condition; 
	public static FileFilter newFileOnlyFilter() {
		return new FileOrDirExclusionFilter(false);
	}
	public static FileFilter newDirOnlyFilter()  {
		return new FileOrDirExclusionFilter(true);
	}
	private FileOrDirExclusionFilter(boolean condition) {
		this.condition=condition;
	}
	//accepts only directories when condition is true, only files when it is false
	public boolean accept(File pathname) {
		// Exact match on the flag: true keeps only directories, false keeps only non-directories.
		if(pathname.isDirectory() == condition) {
			return true;
		} else {
			return false;
		}
	}
}
