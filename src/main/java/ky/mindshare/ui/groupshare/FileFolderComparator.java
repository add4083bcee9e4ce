package ky.mindshare.ui.groupshare;

import java.util.Comparator;

import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.ShareableFile;

/**
 * compare two objects.  Objects of the same class are ordered by name,
 * ignoring case; otherwise a ShareableFile comes before a folder.
 */
public class FileFolderComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		int result = 0;
		// Mixed pairs put files before folders in either argument order, so the ordering stays
		// consistent; any class other than ShareableFile is treated as a MetaFolder.
		if (o2.getClass().equals(o1.getClass())) {
			String one;	
			String two;	
		    if (o1 instanceof ShareableFile) {
		    	one = ((ShareableFile) o1).getName();
		    	two = ((ShareableFile) o2).getName();
		    } else {
		    	one = ((MetaFolder) o1).getURI().getLastPathComponent();
		    	two = ((MetaFolder) o2).getURI().getLastPathComponent();
		    }
		    // Case is ignored, so "a.txt" and "A.txt" compare as equal.
		    result = one.compareToIgnoreCase(two);
			return result;
		} else {
			result = (o1 instanceof ShareableFile) ? -1 : 1;
		}
		return result;
	}

}
