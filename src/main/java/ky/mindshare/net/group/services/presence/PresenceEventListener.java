/*
 * Callbacks naming a group and a member, for when the member is added and when its state changes.
 */
package ky.mindshare.net.group.services.presence;

import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;

public interface PresenceEventListener
{
	
	public abstract void addMember( MindshareGroup group, MindshareGroupMember member);
	
	public abstract void memberStateChanged( MindshareGroup group, MindshareGroupMember member);
	
	
}
