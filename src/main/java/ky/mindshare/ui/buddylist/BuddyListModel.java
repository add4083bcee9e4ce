/*
 * Shows the kernel's group list as a two-level tree: the list object is the hidden root, groups
 * are its children, and each group's members are theirs. Kernel events for connection, group
 * addition, join and leave are turned into tree-model notices, as are group and presence events
 * from each added group. Both the JTree and the controller consume these notices. Child indices
 * are looked up with indexOf and indexOfMember, so a group or member must already be in its
 * collection when the notice is fired.
 */
package ky.mindshare.ui.buddylist;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.net.group.services.presence.PresenceEventListener;
import ky.mindshare.ui.AbstractTreeModel;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.apache.log4j.Logger;

/**
 model for use with the buddylist tree.

 */

public class BuddyListModel extends AbstractTreeModel implements EventSync, PresenceEventListener
{
	private static final Logger LOG = Logger.getLogger(BuddyListModel.class);
	
	// specialized list of groups for the buddylist.
	List groups;
	
	/**
	 * Every tree query reads this list directly, so groups are found by position in it.
	 */
	public BuddyListModel()		
	{
		// get groups from the kernel.
		groups = Kernel.getInstance().getGroups();
	
		// events
		Kernel.getInstance().addSync(this);
	}
	
	public void processEvent(ControllerEvent event) 
	{
		if(event.event == "CONNECTED")
		{
			// On connecting, every group is reported as changed under the root, so cells drawn
			// gray while disconnected are repainted.
			Object[] paths = new Object[] { groups };
			Object[] nodes = groups.toArray();
			this.fireTreeNodesChanged(new TreeModelEvent(
					this, paths, null, nodes));
		}
		else if(event.event == "GROUP_ADDED")
		{
			this.addGroup((MindshareGroup)event.attachment);
		}
		else if(event.event == "JOINED" || event.event == "LEFT")
		{
			this.fireGroupChanged((MindshareGroup)event.source);
		}
	}
	
	/**
	 * Registering with the group routes its JOINED and LEFT events to processEvent and its
	 * presence events to addMember and memberStateChanged.
	 */
	private void addGroup(MindshareGroup group)
	{
		
		group.addSync(this);
		group.addPresenceEventListener(this);
		
		// announce the new group under the root.
		TreePath treePath = new TreePath(groups);
		// The inserted index is the group's position in the list, for example 2 for the third
		// group.
		int[] children = new int[] { groups.indexOf(group) };
		Object[] added = new Object[] { group };
		
		new TreeModelEvent(this, treePath, children, added); 
		this.fireTreeNodesInserted(treePath, children, added);
	}

	/**
	 * Reports the group as changed under the root, so the tree redraws it and the controller
	 * refreshes its button through treeNodesChanged.
	 */
	private void fireGroupChanged(MindshareGroup group)
	{
		TreePath treePath = new TreePath(new Object[] { groups });
		int[] children = new int[] { groups.indexOf(group) };
		Object[] added = new Object[] { group };

		this.fireTreeNodesChanged(new TreeModelEvent(this, treePath, children, added));
		
	}
	
	public void addMember(MindshareGroup group, MindshareGroupMember member)
	{
		LOG.debug("event fired: member added: '" + member.getUserName() + "'");
		// The path runs from the root to the group, and the index is the member's position within
		// that group's members.
		this.fireTreeNodesInserted(new TreePath(new Object[] { groups, group }), 
				new int[] { group.members.indexOfMember(member) },
				new Object[] { member });
	}
	
	public void memberStateChanged(MindshareGroup group, MindshareGroupMember member)
	{
		// so find the member and tell him he's changed
		// first create paths to our new member
		TreePath treePath = new TreePath(new Object[] { groups, group });
		int[] children = new int[] { group.members.indexOfMember(member) };
		Object[] added = new Object[] { member };
		
		// let them know.
		this.fireTreeNodesChanged(new TreeModelEvent(this, treePath, children, added));
	}
	
	/**
	 * Returns null for the root and the group itself for a group node; any other node is treated
	 * as a member. The group is found by looking the member's id up in each group and checking
	 * that it yields this exact object. Null is returned if no group holds that object.
	 */
	public MindshareGroup groupForNode(Object obj)
	{
		if (obj == groups)
			return null;
		else if (obj instanceof MindshareGroup)
			return (MindshareGroup)obj;
			
		MindshareGroupMember member = (MindshareGroupMember)obj;
		UTF8UniqueId id = member.getMemberId();
		
		// enumerate groups for member
		for (Iterator it = groups.iterator(); it.hasNext();)
		{
			MindshareGroup group = (MindshareGroup)it.next();
			// Each group holds its own member object, even for a member id several groups share,
			// so the group holding this very node is returned.
			if (group.members.getMember(id) == member)
				return group;
		}
		
		return null;
	}
	
	// ====================================================================
	// Tree Model Operations
	// ====================================================================

	public Object getRoot()
	{
		return groups;
	}
	
	public int getChildCount(Object parent)
	{		
		if (parent == groups)
		{
			return groups.size();
		}
		else if (parent instanceof MindshareGroup)
		{
			return ((MindshareGroup)parent).members.size();
		}
		// Members have no children, and unknown nodes count as childless.
		return 0;
	}

	public boolean isLeaf(Object node)
	{
		if (node == groups)
			return groups.size() == 0;
		else if (node instanceof MindshareGroup)
		{
			MindshareGroup group = (MindshareGroup)node;
			if (group.members != null)
				return group.members.size() == 0;
			else
				return true;
		}
		else
			return true;
	}

	public Object getChild(Object parent, int index)
	{
		if (parent == groups)
		{
			return groups.get(index);
		}
		else if (parent instanceof MindshareGroup)
		{
			return (((MindshareGroup)parent).members.getMemberAt(index));
		}
		return null;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		// Null arguments and parents that are neither the root nor a group give -1, the TreeModel
		// value for "not a child".
		if(parent == null || child == null)
			return -1;
		
		if (parent == groups)
		{
			return groups.indexOf(child);
		}
		else if (parent instanceof MindshareGroup)
		{
			return ((MindshareGroup)parent).members.indexOfMember((MindshareGroupMember)child);
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue) 
	{
		System.out.println("*** valueForPathChanged : "
				+ path + " --> " + newValue);
	}

}
