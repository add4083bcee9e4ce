/*
 * Sorts directories before files, then by case-sensitive name, so directory "b" precedes file "a".
 */
package ky.mindshare.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		File f1=(File)o1;
		File f2=(File)o2;
		if(f1.isDirectory() != f2.isDirectory()) {
			if(f1.isDirectory())
				return -1;
			else
				return 1;
		} else {
			return f1.getName().compareTo(f2.getName());
		}
	}
}
