/*
 * Declares the persistent store for shareable trees, each built, loaded or updated by its URI.
 */
package ky.mindshare.core.storage;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableTree;

/**
 * Provides Persistent storage for Mindshare Indexables and attachments.
 */
public interface ShareableStorage {

	/**
	 * Byte length of an MD5 digest.
	 */
	public static final int MD5_SIZE = 16;

	public ShareableTree buildTree(final MindshareURI rootUri);

	public ShareableTree loadTree(MindshareURI parentUri, boolean resetRegistry);

	public void updateTree(MindshareURI uri, byte[] rootHash);

}
