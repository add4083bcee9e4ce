package ky.mindshare.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The abstract class definition for a tree model; usful for most use cases as
 * it manages tree node listeners and changes. Its listeners are Swing components, so changes
 * made on other threads reach them on the event dispatch thread.
 */
public abstract class AbstractTreeModel implements TreeModel {
	/**
	 * Listeners are notified in the order they were registered.
	 */
	private Vector treeModelListeners = new Vector();

	/**
	 * Null and already-registered listeners are ignored, so each listener receives each event
	 * once.
	 */
	public void addTreeModelListener(TreeModelListener l) {
		if ((l != null) && (!treeModelListeners.contains(l))) {
			treeModelListeners.addElement(l);
		}
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		if (l != null) {
			treeModelListeners.removeElement(l);
		}
	}

	public abstract void valueForPathChanged(TreePath path, Object newValue);

	public void fireTreeNodesChanged(final TreeModelEvent e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTreeNodesChanged(e);
				}
			});
			return;
		}
		Enumeration listeners = treeModelListeners.elements();
		while (listeners.hasMoreElements()) {
			TreeModelListener tml = (TreeModelListener) listeners.nextElement();
			tml.treeNodesChanged(e);
		}
	}

	/**
	 * A path count of 1 is the root itself. An insert under the root or under a leaf is reported
	 * as a whole structure change instead.
	 */
	public void fireTreeNodesInserted(TreePath root, int[] indices,
			Object[] children) {
		// The length of the TreePath should be greater than one and its last
		// component no leaf; if it isn't, fire a StructureChanged instead.
		if ((root.getPathCount() != 1) && (!this.isLeaf(root.getLastPathComponent()))){
			fireTreeNodesInserted(new TreeModelEvent(this, root, indices,
					children));
		}else{
			// This event carries no indices, so listeners requery every child below root.
			fireTreeStructureChanged(new TreeModelEvent(this, root));
		}
	}

	public void fireTreeNodesInserted(final TreeModelEvent e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTreeNodesInserted(e);
				}
			});
			return;
		}
		Enumeration listeners = treeModelListeners.elements();
		while (listeners.hasMoreElements()) {
			TreeModelListener tml = (TreeModelListener) listeners.nextElement();
			tml.treeNodesInserted(e);
		}
	}

	public void fireTreeNodesRemoved(TreeModelEvent e) {
		Enumeration listeners = treeModelListeners.elements();
		while (listeners.hasMoreElements()) {
			TreeModelListener tml = (TreeModelListener) listeners.nextElement();
			tml.treeNodesRemoved(e);
		}
	}

	/**
	 * Use this method to fire when children need to be requeried but the roots
	 * have not changed.
	 */
	public void fireTreeStructureChanged(final TreeModelEvent e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTreeStructureChanged(e);
				}
			});
			return;
		}
		Enumeration listeners = treeModelListeners.elements();
		while (listeners.hasMoreElements()) {
			TreeModelListener tml = (TreeModelListener) listeners.nextElement();
			tml.treeStructureChanged(e);
		}
	}
	
	public abstract Object getRoot();

	public abstract int getChildCount(Object parent);

	public abstract boolean isLeaf(Object node);

	public abstract Object getChild(Object parent, int index);

	public abstract int getIndexOfChild(Object parent, Object child);

}
