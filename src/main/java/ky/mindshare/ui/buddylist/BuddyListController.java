/*
 * Ties the buddy-list JTree and the join/leave toggle button, both looked up in a SwixML engine's
 * id map, to the kernel's groups. When the selection changes, the selected node's group becomes
 * the kernel's active group, registered listeners get the selected member, and the button is
 * refreshed. The button's enabled state, icon and label come from the selected group's state and
 * the kernel's connection. They are recomputed on model change and insert notices and on kernel
 * JOINED, LEFT and LEAVING events. Pressing the button calls join or leave on the kernel's active
 * group, which the selection keeps in step with the tree.
 */
package ky.mindshare.ui.buddylist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.ui.util.SwixMLFileLoader;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.swixml.SwingEngine;

/**
 Controller for managing the buddy list. Encompases the buddylist JTree and is responsible for placing buddies on the tree.

 */

public class BuddyListController implements EventSync, ActionListener, TreeModelListener, TreeSelectionListener
{
	// event listeners
	private Vector listeners;
	
	// the kernel
	private Kernel kernel;
	
	// buddy list
	private JTree buddyList;
	private BuddyListModel model;
	
	// join/leave toggle button and its icons
	private JToggleButton bJoin;
	 ImageIcon joinIcon;
	 ImageIcon leaveIcon;
	
	/**
	 * The engine's id map must hold a JToggleButton under "bToggleJoin" and a JTree under
	 * "buddyList". Registering the tree with the shared ToolTipManager is what lets the renderer's
	 * per-cell tooltip text appear on hover.
	 */
	public BuddyListController(SwingEngine engine)
	{
		// initialize
		this.kernel = Kernel.getInstance();
		this.model = new BuddyListModel();
		this.listeners = new Vector();
		
		// grab buddy list, init controls
		Map idmap = engine.getIdMap();
		this.bJoin = (JToggleButton)idmap.get("bToggleJoin");
		this.bJoin.addActionListener(this);
		this.joinIcon = SwixMLFileLoader.getIcon(engine, "join.png");
		this.leaveIcon = SwixMLFileLoader.getIcon(engine, "leave.png");
		
		// setup the buddylist
		this.buddyList = (JTree)idmap.get("buddyList");
		
		// setup tooltips
		ToolTipManager.sharedInstance().registerComponent(buddyList);
		
		this.buddyList.setModel(this.model);
		this.model.addTreeModelListener(this);
		this.buddyList.addTreeSelectionListener(this);
		// The root is the model's group list itself, so hiding it and showing root handles makes
		// each group look like a top-level, expandable node.
		this.buddyList.setRootVisible(false);
		this.buddyList.setShowsRootHandles(true);
		
		// setup buddy list			
		this.buddyList.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);		
		this.buddyList.setCellRenderer(new BuddyListTreeRenderer(engine));
		
		// get the insides moving
		Kernel.getInstance().addSync(this);
	}
	
	/**
	 * A selected member node is returned as is; for a selected group node the group's local member
	 * is returned instead, so listeners get a member either way.
	 */
	public MindshareGroupMember getSelectedMember()
	{
		Object obj = buddyList.getLastSelectedPathComponent();
		if(obj instanceof MindshareGroupMember)
			return (MindshareGroupMember)obj;
		else
			return ((MindshareGroup)obj).members.getLocalMember();
	}
	
	public void addListener(BuddyListListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Listeners are called in the order they were added, on the thread that changed the selection.
	 */
	private void fireSelectedBuddyChanged(MindshareGroupMember member)
	{
		for(int i = 0; i < listeners.size(); i++)
		{
			((BuddyListListener)listeners.get(i)).selectedBuddyChanged(member);
		}		
	}
	
	/**
	 * All three events only refresh the button, because its label and enabled state are read fresh
	 * from the selected group's state.
	 */
	public void processEvent(ControllerEvent event) 
	{
		if(event.event == "JOINED")
		{
			setButtons();
		}
		else if(event.event == "LEFT" || event.event == "LEAVING")
		{
			setButtons();
		}
	}
	
	/**
	 * Joining disables the button first so it cannot be pressed again mid-join; a later refresh
	 * re-enables it once the group reports LEFT or JOINED.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("toggleJoin"))
		{
			MindshareGroup group = kernel.getActiveGroup();
			if(group.getState() == "LEFT")
			{
				bJoin.setEnabled(false);
				group.join();
			}
			else
			{
				group.leave();
			}
		}
	}
	
	public void valueChanged(TreeSelectionEvent e) 
	{		
		//Returns the last path element of the selection.
		//This method is useful only when the selection model allows a single selection.
		Object selected = buddyList.getLastSelectedPathComponent();
		
		// The selection is null when it is cleared; then only the button is refreshed and
		// listeners are not called.
		if (selected != null)
		{
			// make the group of the selected node the active group
			MindshareGroup selectedGroup = model.groupForNode(selected);
			// groupForNode gives null for the hidden root, in which case the active group is left
			// unchanged.
			if (selectedGroup != null)
				kernel.setActiveGroup(selectedGroup);
			
			fireSelectedBuddyChanged(this.getSelectedMember());
		}
		
		setButtons();
	}
	
	/**
	 * The button is enabled only while connected with a group or member selected whose group is
	 * LEFT or JOINED; any other state, such as LEAVING, disables it. LEFT shows an unselected Join
	 * button, and every other state shows a selected Leave button with the leave icon, so LEAVING
	 * appears as a disabled Leave.
	 */
	private void setButtons()
	{
		Object selected = buddyList.getLastSelectedPathComponent();
		
		// group to work with...
		MindshareGroup selectedGroup = null;
		if(selected != null)
		{
			selectedGroup = model.groupForNode(selected);
		}
		
		if(Kernel.getInstance().isConnected() && selectedGroup != null)
		{
			bJoin.setEnabled(true);
			
			if(selectedGroup.getState() == "LEFT" || selectedGroup.getState() == "JOINED")
				bJoin.setEnabled(true);
			else
				bJoin.setEnabled(false);
			
			if(selectedGroup.getState() == "LEFT")
			{
				bJoin.setSelected(false);
				bJoin.setIcon(this.joinIcon);
				bJoin.setText("Join");
			}
			else
			{
				bJoin.setSelected(true);
				bJoin.setIcon(this.leaveIcon);
				bJoin.setText("Leave");
			}
		}
		else
		{
			bJoin.setEnabled(false);
			bJoin.setSelected(false);
			bJoin.setIcon(this.joinIcon);
			bJoin.setText("Join");			
		}
	}

	public void treeNodesChanged(TreeModelEvent e)
	{
		this.setButtons();
	}
	
	/**
	 * The event path is the parent of the inserted nodes: the root when a group is added, or the
	 * group when a member is added, so that parent is expanded to show its new child.
	 */
	public void treeNodesInserted(TreeModelEvent e)
	{
		this.setButtons();
		
		// now expand the node
		final TreePath path = e.getTreePath();
		
		// Expansion is deferred so the JTree's own model listener handles the insertion before the
		// path is expanded.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				buddyList.expandPath(path);
				
			}
		});

	}
	
	public void treeNodesRemoved(TreeModelEvent e)
	{
	}
	
	public void treeStructureChanged(TreeModelEvent e)
	{
	}
	
}
