/*
 * Static file helpers: an ancestry test on canonical paths and a recursive copy. copy hands each
 * source to copyDirectory, which mirrors directories level by level and passes each regular file
 * to copyFile, collecting the destination File of every file copied.
 */
package ky.mindshare.core.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/** A Uility class to provide static File Path methods. */
class PathUtils {

	private static final Logger LOG = Logger.getLogger(PathUtils.class);

	/** Checks a candidate file (c) to see if it's a descendent of folder (p). */
	public static boolean isChildOf(File p, File c) {
		assert (p.isDirectory());
		assert (p.isAbsolute());
		assert (c.isAbsolute());
		try {
			String pcp = p.getCanonicalPath();
			File cp = c;
			// Only the ancestors of c are compared, never c itself, so isChildOf(p, p) is false;
			// an IOException while canonicalising is logged and also yields false.
			while ((cp = (cp.getParentFile())) != null)
				if (cp.getCanonicalPath().equals(pcp))
					return true;
		} catch (IOException e) {
			LOG.error("error getting canonical path", e);
		}
		return false;
	}

	/** Copy a list of files or directories to a target directory. */
	public static List copy(List sources, File target) throws IOException {
		List copiedFiles = new LinkedList();
		for (Iterator it = sources.iterator(); it.hasNext();) {
			File copyFrom = (File) it.next();
			// A file goes straight to target, and copyDirectory places it inside if target is a
			// directory; a directory gets its own named folder, so sources [a.txt, docs] copied
			// into out give out/a.txt and out/docs/...
			if (copyFrom.isFile()) {
				copiedFiles.addAll(copyDirectory(copyFrom, target));
			} else {
				copiedFiles.addAll(copyDirectory(copyFrom, new File(target, copyFrom.getName())));
			}
		}
		return copiedFiles;
	}

	/** Copy a file or directory. */
	public static List copyDirectory(File copyFrom, File target) throws IOException {

		List copiedFiles = new LinkedList();

		if (copyFrom.isDirectory()) {
			// mkdir creates only the last level, so the parent of target must already exist.
			if (!target.exists())
				target.mkdir();
			String[] canidates = copyFrom.list();
			for (int i = 0; i < canidates.length; i++) {
				copiedFiles.addAll(copyDirectory(new File(copyFrom, canidates[i]), new File(target, canidates[i])));
			}
		} else {
			if (target.isDirectory()) {
				target = new File(target, copyFrom.getName());
				copyFile(copyFrom, target);
			} else {
				copyFile(copyFrom, target);
			}
			// Only files are added, so the returned list holds no directories.
			copiedFiles.add(target);
		}

		return copiedFiles;
	}

	/** Do a file system Copy. */
	public static void copyFile(File src, File dest) throws IOException {

		FileChannel srcChannel = new FileInputStream(src).getChannel();
		if (!dest.exists())
			dest.createNewFile();
		FileChannel dstChannel = new FileOutputStream(dest).getChannel();
		dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		srcChannel.close();
		dstChannel.close();
		// The modification time is copied after both channels are closed.
		dest.setLastModified(src.lastModified());
	}

}
