package test;

import java.io.File;

import junit.framework.TestCase;

import ky.mindshare.net.group.MemberStore;
import ky.mindshare.net.group.MindshareGroupMember;

public class TestMemberRegistry extends TestCase
{
	/**
	 * Both tests write to this same file, so testLoad reads whatever the last save left there.
	 */
	File file = new File("test/testsorage.txt");
	MemberStore store = new MemberStore(new MindshareGroupMember("Myself"));
	
	protected void setUp() throws Exception
	{
		super.setUp();
		store = new MemberStore(new MindshareGroupMember("Myself"));
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testLoad()
	{
		store.save(file);
		
		try{
			// A load failure is printed, not rethrown, so only a failed assertion fails this test.
			assertTrue(new MemberStore(file).getLocalMember().getUserName().equals("Myself"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void testSave()
	{
		store.save(file);
	}

}
