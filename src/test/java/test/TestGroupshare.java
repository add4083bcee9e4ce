/*
 * Exercises the local member's groupshare storage: importing a folder, reloading the stored tree,
 * writing a received piece, deleting, and leaving an unreadable tree file untouched. The last test
 * drives AvailableTreeSet through replaceTree and addAvailability. It checks when a version
 * becomes the wanted one and when the active tree only gains a source.
 */
package test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import ky.mindshare.config.GlobalConfig;
import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.message.TreeAvailability;
import ky.mindshare.core.storage.BasicShareableStorage;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MindshareGroup;

import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroupID;

import org.apache.commons.codec.digest.DigestUtils;

public class TestGroupshare extends TestCase
{
	protected void setUp()
	{
		// as the program does at start
		GlobalConfig.getInstance().load();
	}

	public void testImportReloadAndDelete() throws Exception
	{
		MindshareGroup group = GroupFactory.newGroup("Share", "");
		File source = new File("import-" + group.getGroupId());
		new File(source, "docs").mkdirs();
		// PIECE_SIZE plus ten bytes makes two pieces: a full one and one of ten bytes.
		byte[] data = new byte[ShareableFile.PIECE_SIZE + 10];
		Arrays.fill(data, (byte) 7);
		FileOutputStream out = new FileOutputStream(new File(source, "docs/big.bin"));
		out.write(data);
		out.close();

		MindshareURI me = new MindshareURI(group.members.getLocalMember().getMemberId(), group.getGroupId(), null);
		// Importing the folder docs stores its file as /docs/big.bin and gives the tree version 1.
		group.groupshare.importFiles(Arrays.asList(new File[] { new File(source, "docs") }), new MindshareURI(group.getGroupId()));

		ShareableTree tree = new BasicShareableStorage(me).loadTree(me, false);
		assertEquals(1, tree.getVersion());
		ShareableFile file = (ShareableFile) tree.getFileList().get(0);
		assertEquals("/docs/big.bin", file.getURI().getPath());
		assertEquals(2, file.pieceCount());
		byte[] firstPiece = Arrays.copyOf(data, ShareableFile.PIECE_SIZE);
		assertTrue(file.verifyPiece(firstPiece, 0));
		// The whole file is not piece 1, so this check fails.
		assertFalse(file.verifyPiece(data, 1));
		assertEquals(1, group.groupshare.getView(file.getURI()).size());

		// a received piece is written into the member's copy of the file
		assertTrue(new BasicShareableStorage(me).writePiece(me.getUser(), file, 1, new byte[] { 1, 2, 3 }));
		RandomAccessFile copy = new RandomAccessFile("groups/" + BasicShareableStorage.groupFolder(me) + "user-"
				+ me.getUser() + "/docs/big.bin", "r");
		copy.seek(ShareableFile.PIECE_SIZE);
		// Three bytes are read from PIECE_SIZE, and the one at PIECE_SIZE + 2 is the 3 that was
		// written.
		assertEquals(3, copy.read(new byte[3]));
		copy.seek(ShareableFile.PIECE_SIZE + 2);
		assertEquals(3, copy.read());
		copy.close();

		group.groupshare.delete(Arrays.asList(new Object[] { file.getURI() }));
		tree = new BasicShareableStorage(me).loadTree(me, false);
		// Deleting the only file raises the version to 2 and empties the list.
		assertEquals(2, tree.getVersion());
		assertTrue(tree.getFileList().isEmpty());
	}

	public void testUnreadableTreeIsKept() throws Exception
	{
		MindshareGroup group = GroupFactory.newGroup("Damaged", "");
		MindshareURI me = new MindshareURI(group.members.getLocalMember().getMemberId(), group.getGroupId(), null);
		File treeFile = new File("groups/" + BasicShareableStorage.groupFolder(me) + "user-" + me.getUser() + ".tree");
		FileOutputStream out = new FileOutputStream(treeFile);
		// These six bytes open a dictionary and a key but never close, so the stored tree cannot
		// be decoded.
		out.write("d3:abc".getBytes());
		out.close();
		File source = new File("import-" + group.getGroupId() + ".txt");
		new FileOutputStream(source).close();

		group.groupshare.importFiles(Arrays.asList(new File[] { source }), new MindshareURI(group.getGroupId()));
		group.groupshare.delete(Arrays.asList(new Object[] { me.child(source.getName()) }));
		// The file still holds its six bytes after import and delete, so neither step replaced the
		// unreadable tree.
		assertEquals(6, treeFile.length());
	}

	public void testAvailabilityRules()
	{
		UTF8UniqueId group = new UTF8UniqueId();
		MindshareURI bob = new MindshareURI(new UTF8UniqueId(), group, null);
		AvailableTreeSet set = new AvailableTreeSet(null, group, new UTF8UniqueId());
		// The set's active tree for bob is version 1.
		set.replaceTree(new ShareableTree(bob, 1));

		// the same version adds a source to the active tree
		set.addAvailability(availability(bob, 1));
		// An availability of version 1 matches the active tree, so nothing is wanted and the tree
		// gains a source.
		assertNull(set.nextWanted());
		assertNotNull(set.getActiveTree(bob).chooseSource());

		// a newer version is wanted, and a newer one still replaces it
		set.addAvailability(availability(bob, 2));
		// Version 2 becomes wanted first, then version 3 replaces it.
		set.addAvailability(availability(bob, 3));
		assertEquals(3, set.nextWanted().getVersion());
		// A repeat of version 3 leaves the wanted version at 3.
		set.addAvailability(availability(bob, 3));
		assertEquals(3, set.nextWanted().getVersion());

		// an older tree leaves the newer one wanted; the wanted version clears it
		set.replaceTree(new ShareableTree(bob, 2));
		// An active tree of version 2 does not satisfy the wanted version 3.
		assertEquals(3, set.nextWanted().getVersion());
		set.replaceTree(new ShareableTree(bob, 3));
		assertNull(set.nextWanted());
		assertEquals(3, set.getActiveTree(bob).getVersion());

		// an older availability changes nothing
		set.addAvailability(availability(bob, 2));
		// Version 2 is older than the active version 3, so nothing becomes wanted.
		assertNull(set.nextWanted());
		assertEquals(3, set.getActiveTree(bob).getVersion());
	}

	private TreeAvailability availability(MindshareURI uri, int version)
	{
		// The byte array is left empty, and each call sets a new peer ID as the source.
		TreeAvailability availability = new TreeAvailability(uri, version, new byte[0]);
		availability.setSource(IDFactory.newPeerID(PeerGroupID.defaultNetPeerGroupID));
		return availability;
	}
}
