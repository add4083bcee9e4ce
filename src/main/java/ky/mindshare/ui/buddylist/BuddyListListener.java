/*
 * Callback for code that wants to know which member is selected in the buddy list.
 */
package ky.mindshare.ui.buddylist;

import ky.mindshare.net.group.MindshareGroupMember;

public interface BuddyListListener
{
	public void selectedBuddyChanged(MindshareGroupMember member);
	
}
