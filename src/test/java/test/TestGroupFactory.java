/*
 * Covers creating a group with GroupFactory and accepting its invitation file, and
 * BuddyListModel's lookup from a member node to its group. Each test first loads the global
 * config, as the program does at start.
 */
package test;

import java.io.File;

import junit.framework.TestCase;

import ky.mindshare.config.GlobalConfig;
import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.net.group.services.presence.MindsharePeerStatus;
import ky.mindshare.ui.buddylist.BuddyListModel;

public class TestGroupFactory extends TestCase
{
	protected void setUp()
	{
		// as the program does at start
		GlobalConfig.getInstance().load();
	}

	public void testInvitationMakesTheSameGroup() throws Exception
	{
		MindshareGroup created = GroupFactory.newGroup("Friends", "our files");
		// newGroup writes an invitation named .group in the group's folder. Accepting it must
		// reproduce the group id, name, JXTA group ID and description.
		File invitation = new File(created.getGroupDir(), ".group");
		assertTrue(invitation.isFile());

		MindshareGroup accepted = GroupFactory.createGroup(invitation);
		assertEquals(created.getGroupId(), accepted.getGroupId());
		assertEquals("Friends", accepted.getName());
		assertEquals(created.getPeerGroupManager().getGroupID(), accepted.getPeerGroupManager().getGroupID());
		assertEquals("our files", accepted.getPeerGroupManager().getAdv().getDescription());
	}

	public void testMemberNodeSelectsItsOwnGroup() throws Exception
	{
		MindshareGroup first = GroupFactory.newGroup("A friends", "");
		MindshareGroup second = GroupFactory.newGroup("B friends", "");
		Kernel.getInstance().addGroup(first);
		Kernel.getInstance().addGroup(second);
		// The same member joins both groups, so only the node passed in tells groupForNode which
		// group to return.
		MindsharePeerStatus bob = new MindsharePeerStatus(new MindshareGroupMember("bob"));
		first.members.newMember(bob);
		second.members.newMember(bob);

		BuddyListModel model = new BuddyListModel();
		// Asking for the second group first shows the lookup does not just return the first group
		// the kernel holds.
		assertSame(second, model.groupForNode(second.members.getMember(bob.mid)));
		assertSame(first, model.groupForNode(first.members.getMember(bob.mid)));
	}

	public void testMissingInvitationIsRefused()
	{
		try {
			// Any exception passes; only a returned group fails.
			GroupFactory.createGroup(new File("no-such.group"));
			fail("a missing invitation made a group");
		} catch (Exception expected) {
		}
	}
}
