package ky.mindshare.net.group;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.storage.BasicShareableStorage;
import ky.mindshare.net.jxta.PeerGroupManager;
import ky.mindshare.util.FileOrDirExclusionFilter;

/** Factory class for creating and loading MindshareGroups from persistent storage. */
public class GroupFactory {

	/**
	 * This accepts regular files whose names end in ".group", including a file named exactly
	 * ".group" as written by groupToDisk.
	 */
	private static class GroupFileFilter implements FileFilter {

		public boolean accept(File f) {
			if (!(f.isFile() && f.getName().endsWith(".group")))
				return false;
			//other invalid files could be rejected here, by what criteria?
			return true;
		}
	}

	/** Loads Mindshare Groups from the file system. */
	public static List loadGroups() throws Exception {
		List groups = new Vector();
		GroupFileFilter grpFilt = new GroupFileFilter();
		FileFilter dirFilter = FileOrDirExclusionFilter.newDirOnlyFilter();
		File groupsRoot = getStorageRoot();
		// A missing or non-directory root yields an empty list, not an error.
		if ((!groupsRoot.exists()) || (!groupsRoot.isDirectory()))
			return groups;
		// Each subdirectory of the groups root is one group. Folders without a .group file are
		// skipped.
		File[] gd = groupsRoot.listFiles(dirFilter);
		for (int i = 0; i < gd.length; i++) {
			//now for each dir that matches, find a group file
			File[] gf = gd[i].listFiles(grpFilt);
			if (gf.length > 0) {
				// Only the first match is used. If a folder holds several .group files, which one
				// wins depends on listFiles order.
				GroupDescriptor gdesc = GroupDescriptor.fromFile(gf[0]);
				MindshareGroup grp = new MindshareGroup(gdesc, gd[i]);
				groups.add(grp);
			}
		}
		return groups;
	}

	/** Creates a Mindshare group from an invitation. */
	public static MindshareGroup createGroup(File invitaion) throws Exception {
		if ((invitaion == null) || (!invitaion.exists()))
			throw new Exception("Invitation null or missing.");
		GroupDescriptor gd = GroupDescriptor.fromFile(invitaion);
		return createGroup(gd);
	}

	public static MindshareGroup newGroup(String groupName, String groupDesc) throws Exception {
		PeerGroupManager mgr = new PeerGroupManager(groupName, groupDesc);
		// A fresh id is generated for each new group. An invitation instead reuses the id stored
		// in its file.
		return createGroup(new GroupDescriptor(new UTF8UniqueId(), groupName, mgr.getAdv()));
	}

	private static MindshareGroup createGroup(GroupDescriptor descriptor) throws Exception {
		assert (descriptor != null);
		return new MindshareGroup(descriptor, groupToDisk(descriptor));
	}

	/** Write group to persistant storage on the file system. */
	private static File groupToDisk(GroupDescriptor descriptor) throws Exception {
		File storageRoot = getStorageRoot();
		MindshareURI rootUri = new MindshareURI(descriptor.groupId);
		// The folder name comes from the group id, so creating a group again from the same
		// invitation reuses and overwrites its folder.
		File groupDir = new File(storageRoot, BasicShareableStorage.groupFolder(rootUri));
		makeDir(groupDir);
		descriptor.save(new File(groupDir, ".group"));
		return groupDir;
	}

	private static void makeDir(File dir) throws IOException {
		// An existing path is accepted even if it is a file, not a directory.
		if (dir.exists()) {
			//directory already exists.
		
		} else if (dir.mkdirs()) {

		} else {
			throw new IOException("Could not create directory: " + dir.getCanonicalPath());
		}
	}

	private static File getStorageRoot() {
		// This path is relative, so it resolves against the process's working directory.
		return new File("groups");
	}
}
