/*
 * Tests MemberStore persistence in two ways. A store holding one local member is written to a file
 * and read back with its name intact. A group's member registry file, filled with content of its
 * own, must keep its bytes after the group is loaded again and saved.
 */
package test;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

import ky.mindshare.config.GlobalConfig;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MemberStore;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;

public class TestMemberRegistry extends TestCase
{
	File file = new File("test/testsorage.txt");
	MemberStore store = new MemberStore(new MindshareGroupMember("Myself"));
	
	protected void setUp() throws Exception
	{
		super.setUp();
		// Rebuilt before each test so that each save starts from a store holding only the local
		// member.
		store = new MemberStore(new MindshareGroupMember("Myself"));
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testLoad() throws Exception
	{
		store.save(file);
		
		assertTrue(new MemberStore(file).getLocalMember().getUserName().equals("Myself"));
	}
	
	public void testSave()
	{
		store.save(file);
	}

	public void testUnreadableRegistryIsKept() throws Exception
	{
		GlobalConfig.getInstance().load();
		MindshareGroup group = GroupFactory.newGroup("Members", "");
		// The registry file sits inside the group's directory, next to the .group file read back
		// below.
		File registry = new File(group.getGroupDir(), ".members");
		FileOutputStream out = new FileOutputStream(registry);
		out.write("d7:Friendsle".getBytes());
		out.close();

		// the group loaded again, as at the next start
		GroupFactory.createGroup(new File(group.getGroupDir(), ".group")).members.save();
		// The string written above is twelve bytes, so an unchanged length shows the save did not
		// rewrite the file.
		assertEquals(12, registry.length());
	}

}
