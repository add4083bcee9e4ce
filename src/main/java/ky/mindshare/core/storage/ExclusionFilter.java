/*
 * Accepts either only directories or only non-directories, depending on which factory built it;
 * chartDirectory uses one of each to split a listing into files and subfolders.
 */
package ky.mindshare.core.storage;

import java.io.File;
import java.io.FileFilter;

public class ExclusionFilter implements FileFilter {
	private final boolean condition;

	public static FileFilter DirsOnly() {
		return new ExclusionFilter(true);
	}

	public static FileFilter FilesOnly() {
		return new ExclusionFilter(false);
	}

	private ExclusionFilter(final boolean condition) {
		this.condition = condition;
	}

	public boolean accept(final File pathname) {
		// With condition false, anything that is not a directory is accepted, not just regular
		// files.
		if (pathname.isDirectory() == condition) {
			return true;
		}

		return false;
	}
}
