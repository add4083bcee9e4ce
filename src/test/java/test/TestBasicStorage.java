/*
 * Checks that BasicShareableStorage can derive a group folder from a MindshareURI built from fresh
 * user and group ids; the test passes as long as groupFolder returns without throwing.
 */
package test;

import java.io.File;

import junit.framework.TestCase;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.storage.BasicShareableStorage;

public class TestBasicStorage extends TestCase
{
	File root = new File("test/");
	private UTF8UniqueId groupId = new UTF8UniqueId();
	private UTF8UniqueId userId = new UTF8UniqueId();
	MindshareURI uri = new MindshareURI(userId, groupId, "/foo/bar/file.txt");

	BasicShareableStorage store;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		// Resolves the relative test directory against the working directory before each test.
		root = root.getAbsoluteFile();
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testDirGen()
	{
		BasicShareableStorage.groupFolder(uri);
	}

}
