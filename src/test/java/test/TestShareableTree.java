/*
 * Builds a ShareableTree from eleven ShareableFile entries under one group URI, mixing files at
 * several depths, explicit folder entries and one repeated path. It then checks that a MetaFolder
 * filled from the tree nests entries by folder, that the tree's file list drops the duplicate and
 * is strictly sorted, and that a folder entry sent through BEncoder and BDecoder compares equal to
 * itself. setUp rebuilds the tree before each test, so tests share no state.
 */
package test;

import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;

public class TestShareableTree extends TestCase
{
	UTF8UniqueId user = new UTF8UniqueId();
	UTF8UniqueId group = new UTF8UniqueId();
	/**
	 * Its path is null; it serves only as a base for child() calls.
	 */
	MindshareURI groupURI = new MindshareURI(user, group, null);
	ShareableTree tree = null;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		List<ShareableFile> list = new LinkedList<ShareableFile>();
		
		list.add(new ShareableFile(groupURI.child("file.txt"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/foo/bar/beta.txt"), 0L, 0L, null));
		// Same path as the first entry, the duplicate the tree is expected to drop.
		list.add(new ShareableFile(groupURI.child("file.txt"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/foo/alpha.txt"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/foo/bar/alpha.txt"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/foo/gamma.txt"), 0L, 0L, null));
		
		list.add(new ShareableFile(groupURI.child("/foo/a/alpha.txt"), 0L, 0L, null));
		// The trailing slash makes this a folder entry with no file listed directly under it,
		// unlike /qux/ below, which stays empty.
		list.add(new ShareableFile(groupURI.child("/bar/"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/foo/a/beta.txt"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/bar/beta.txt"), 0L, 0L, null));
		list.add(new ShareableFile(groupURI.child("/qux/"), 0L, 0L, null));
		
		tree = new ShareableTree(groupURI, 0, list);
	}
	
	public void testFillMetaFolder() throws URISyntaxException
	{
		MindshareURI root = groupURI.child("/");
		
		MetaFolder folder = new MetaFolder(root);
		
		folder.add(tree);
		
		// The three top-level folders are foo, bar and qux, whether they come from nested file
		// paths or from explicit folder entries.
		assertEquals(3, folder.countSubFolders());
		
		// The contents list the three sub folders with the file.
		assertEquals(4, folder.getContents().size());

		// nested files sit under their folders, where findFolder finds them
		MetaFolder bar = folder.findFolder(groupURI.child("/foo/bar/"));
		assertEquals("/foo/bar/", bar.getURI().getPath());
		// /foo/bar/ holds beta.txt and alpha.txt.
		assertEquals(2, bar.size());
	}

	public void testFileListStructure()
	{
		// Eleven entries shrink to ten, as the duplicate is dropped, and the rest must come back
		// in strictly ascending order.
		assertEquals(10, tree.getFileList().size());
		List<ShareableFile> list = tree.getFileList();
		for(int i = 1; i<list.size(); i++)
		{
			assertTrue(list.get(i-1).compareTo(list.get(i)) < 0);
		}
	}

	public void testReceivedFoldersCompareByPath() throws Exception
	{
		// a folder entry as a peer's tree brings it, with no hashes
		Map folder = BDecoder.decode(BEncoder.encode(new ShareableFile(groupURI.child("/qux/"), 0L, 0L, null).bEncode()));
		// Two entries decoded from the same map must be equal even though neither has a hash to
		// compare.
		assertEquals(new ShareableFile(folder), new ShareableFile(folder));
	}
}
