package ky.mindshare.core;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ky.mindshare.core.encoding.BEncodeable;
import ky.mindshare.core.message.PieceAvailability;
import ky.mindshare.core.message.TreeAvailability;

import org.apache.commons.codec.binary.BinaryCodec;
import org.apache.log4j.Logger;

/**
 * In this class and it's descendants, null availability is used
 * as an indicator that we have all the data needed to share, and
 * that we don't need to be downloading this file.
 */
public class ShareableTree implements BEncodeable
{
	/** The log object */
	private static final Logger LOG = Logger.getLogger(ShareableTree.class);

	private static final String FILE_LIST_FIELD = "file-list";
	private static final String VERSION_FIELD = "version";
	private static final String OWNER_FIELD = "owner-id";
	private static final String GROUP_FIELD = "group-id";
	
	/**
	 * The user part of uri is the tree's owner, and the host is the group.
	 */
	public final MindshareURI uri;
	private final int version;
	
	
	private List fileList = new Vector();
	
	// source of the availability -> TreeAvailability
	private Map availabilityCache = new HashMap();

	private LinkedList pieceAvailabilityCache;
	 
	
	public ShareableTree(MindshareURI uri, int version)
	{
		// An owner is required: bEncode and deleteFile call getUser() without a null check.
		assert uri.getUser() != null;
		
		this.uri = uri;
		this.version = version;
	}
	
	public ShareableTree(MindshareURI uri, int version, List fileList)
	{
		this(uri, version);
		if (fileList != null) {
			insertFileList(fileList);
		}
	}
	
	public ShareableTree(Map bmap)
	{
		// Owner and group arrive as raw bytes and must be ID_SIZE long under the UTF8UniqueId
		// assertions.
		UTF8UniqueId ownerId = new UTF8UniqueId((byte[])bmap.get(OWNER_FIELD));
		UTF8UniqueId groupId = new UTF8UniqueId((byte[])bmap.get(GROUP_FIELD));
		this.uri = new MindshareURI(ownerId, groupId, null);
		
		this.version = ((Long)bmap.get(VERSION_FIELD)).intValue();
		
		List serFiles = (List)bmap.get(FILE_LIST_FIELD);
		this.fileList = new Vector(serFiles.size());
		
		for (Iterator iter = serFiles.iterator(); iter.hasNext();) {
			try {
				// Entries with a bad URI are skipped. The IllegalArgumentException from the size
				// check is not caught and aborts the whole decode.
				this.fileList.add(new ShareableFile((Map)iter.next()));
			} catch (URISyntaxException e) {
				LOG.error("Bad URL, skipping...", e);
			}
		}
		
		// The list must stay sorted, because deleteFile uses a binary search.
		Collections.sort(this.fileList);
	}
	
	/**
	 * inserts the file into the tree's file list
	 * this method should be used to initially create the list,
	 * as it returns a ShareableTree with a new version.  A version
	 * with is one newer then this instance.
	 */
	public ShareableTree insertFiles(List files)
	{
		// This instance's list is changed as well. The returned tree holds its own copy of it.
		insertFileList(files);
		return nextVersion();
	}
	
	private void insertFileList(List files) {
		if (fileList == null) {
			fileList = new Vector(files);
		} else {
			fileList.addAll(files);
		}
		
		Collections.sort(fileList);
		// each path is listed once: the stable sort keeps the newer entry after the older, which it replaces
		for (int i = fileList.size() - 1; i > 0; i--) {
			// Walking from the end means a removal never shifts an index still to be checked. For
			// example, [a(old), a(new), b] removes index 0 at i = 1.
			if (((ShareableFile)fileList.get(i - 1)).compareTo(fileList.get(i)) == 0) {
				fileList.remove(i - 1);
			}
		}
	}
	
	/**
	 * deletes a file or directory from the filelist.  If it's a directory, this
	 * structure may now have files whose hashes are the same as files that we 
	 * have been able to download.
	 */
	public ShareableTree deleteFiles(List shareablesToDelete)
	{
		List shareableList = null;
		
		for (Iterator iter = shareablesToDelete.iterator(); iter.hasNext();) {
			MindshareURI uri = (MindshareURI)iter.next();
			
			// Each element must be a MindshareURI, and file URIs must carry a user.
			if (!uri.isDirectory()) {
				// Files whose user differs from the tree owner are left in place.
				deleteFile(uri);
			} else {
				deleteDirectory(uri);
			}
		}
		
		return nextVersion();
	}
	
	private boolean deleteFile(MindshareURI uri) {
		if (!uri.getUser().equals(this.uri.getUser())) {
			return false;
		}
		
		// This works because ShareableFile.compareTo accepts a MindshareURI and fileList is kept
		// sorted.
		int pos = Collections.binarySearch(fileList, uri);
		if (pos >= 0) {
			fileList.remove(pos);
			return true;
		} else {
			return false;
		}
	}
	
	private List deleteDirectory(MindshareURI uri) {
		assert uri.isDirectory() == true;
		
		List rval = new LinkedList();
		ShareableFile file;
		for (Iterator iter = fileList.iterator(); iter.hasNext();) {
			file = (ShareableFile)iter.next();
			
			// This is a prefix match, so "/a/" also removes "/a/b/c.txt", and "/" removes every
			// entry.
			if (file.getURI().getDirectoryPart().startsWith(uri.getDirectoryPart())) {
				iter.remove();
				rval.add(file);
			}
		}
		
		return rval;
	}
	
	public TreeMap bEncode()
	{
		TreeMap treeMap = new TreeMap();

		treeMap.put(OWNER_FIELD, this.uri.getUser().toString());
		treeMap.put(GROUP_FIELD, this.uri.getGroup().toString());
		// Written as an Integer. The map constructor reads the version back as a Long.
		treeMap.put(VERSION_FIELD, new Integer(version));

		List shareList = new LinkedList();		
		if (fileList != null) {
			for (Iterator iter = fileList.iterator(); iter.hasNext();) {
				shareList.add(((ShareableFile)iter.next()).bEncode());
			}
		}
		
		treeMap.put(FILE_LIST_FIELD, shareList);
		return treeMap;
	}
	
	
	public List getFileList()
	{
		return Collections.unmodifiableList(fileList);
	}
	
	private ShareableTree nextVersion()
	{
		ShareableTree next = new ShareableTree(this.uri, this.version + 1);
		// The list is copied, but the ShareableFile objects are shared between versions.
		next.fileList = new Vector(this.fileList);
		return next;
	}
	
	public int getVersion()
	{
		return this.version;
	}
	
	/**
	 * collects the availability for the tree and places it in a TreeAvailability
	 * object.
	 */
	public TreeAvailability getTreeAvailability()
	{
		int pieceCount = 0;
		for (int i = 0; i < fileList.size(); i++) {
			pieceCount += ((ShareableFile)fileList.get(i)).pieceCount();
		}
		
		// One '0' or '1' per piece, concatenated in fileList order. BinaryCodec.fromAscii then
		// packs them into bits, so peers must agree on the file order.
		StringBuffer availBuff = new StringBuffer(pieceCount);
		for (int i = 0; i < fileList.size(); i++) {
			((ShareableFile)fileList.get(i)).putAvailabilityMap(availBuff);
		}
		
		return new TreeAvailability(uri, this.version, BinaryCodec.fromAscii(availBuff.toString().toCharArray()));
		
	}
	
	/**
	 * processes an availability message for this tree.
	 * 
	 * this method caches the information as a source for downloading this tree.
	 */
	public void processAvailability(TreeAvailability availMessage)
	{
		assert availMessage.getVersion() == this.version;
		//setup the availabilityCache
		if (this.availabilityCache == null) {
			this.availabilityCache = new HashMap();
		} 
		// Keeps one message per source. A later message from the same source replaces the earlier
		// one.
		this.availabilityCache.put(availMessage.getSource(), availMessage);
		LOG.debug("Added source for tree");
	}
	
	/**
	 * processes a availability message on this file
	 */
	public void processAvailability(PieceAvailability availMessage)
	{
		if (availMessage.getVersion() != this.version) {
			return;
		}
		
		// if we don't have a file list yet, keep the message for later
		if (this.fileList == null) {
			if (this.pieceAvailabilityCache == null) {
				this.pieceAvailabilityCache = new LinkedList();
			}
			pieceAvailabilityCache.add(availMessage);
			return;
		} else {
			LOG.warn("NYI");
		}
		
		
	}
	
	/**
	 * randomly chooses a source for that tree and returns the TreeAvailability object
	 */
	public TreeAvailability chooseSource()
	{
		TreeAvailability source = null;
		
		if (this.availabilityCache == null || this.availabilityCache.isEmpty()) {
			LOG.debug("no sources for download");
			return null;
		} else {
			LOG.debug("choosing random soure for download");
		}
		
		Object[] ourSources = this.availabilityCache.keySet().toArray();
		// Arrays.asList is backed by ourSources, so shuffling it reorders the array and index 0
		// becomes a random source.
		Collections.shuffle(Arrays.asList(ourSources));
		
		source = (TreeAvailability)this.availabilityCache.get(ourSources[0]);
		
		return source;
	}
}
