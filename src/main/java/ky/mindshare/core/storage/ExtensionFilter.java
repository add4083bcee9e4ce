/*
 * Accepts non-directory paths whose absolute path ends with the given text; the match is
 * case-sensitive, so ".tree" matches "a.tree" but not "a.TREE".
 */
package ky.mindshare.core.storage;

import java.io.File;
import java.io.FileFilter;

public class ExtensionFilter implements FileFilter {
	private String extension;
	
	public ExtensionFilter(final String extension) {
		this.extension = extension;
	}

	public boolean accept(File pathname) {
		if(!pathname.isDirectory()) {
			if(pathname.getAbsolutePath().endsWith(extension)) {
				return true;
			}
		}
		
		return false;
	}
}
