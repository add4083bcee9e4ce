package ky.mindshare.ui.util;

import javax.swing.JTree;

/**
 * Drop handling for a tree of shared files. Its one caller, GroupShareTreeController, is not
 * started by the program, so this only keeps the tree it is given.
 */
public class FileDropListener {
	private JTree tree;

	/**
	 * Keeps the given tree and adds no listener to it.
	 */
	public FileDropListener(JTree tree) {
		this.tree = tree;
	}
}
