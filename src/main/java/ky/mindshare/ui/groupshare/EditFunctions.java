/*
 * Carries out edit actions on the rows selected in the group share table. Each selected row is
 * turned into the URI of its file or folder, and the list is handed to the group's Groupshare. It
 * also supplies the online member list for the Give menus.
 */
package ky.mindshare.ui.groupshare;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import ky.mindshare.core.Groupshare;
import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.net.group.MindshareGroupMember;

public class EditFunctions {
	JTable table;
	ListSelectionModel selectionModel;
	
	GroupShareController controller;
	
	Groupshare groupshare;
	
	public EditFunctions(JTable table, GroupShareController controller) {
		this.table = table;
		this.selectionModel = table.getSelectionModel();
		this.controller = controller;
		// The controller must already hold its Groupshare when this constructor runs, because the
		// Groupshare is cached here.
		this.groupshare = controller.getGroupshare();
	}
	
	protected JTable getTable() {
		return table;
	}
	
	public void cut() {
		
	}
	
	public void copy() {
		
	}
	
	public void paste() { 
		
	}
	
	public void delete() { 
		groupshare.delete(getSelection());
	}
	
	private List getSelection() {
		// The selected rows are view indices, and column 0 of each is read as the file or folder
		// object.
		int rows[] = table.getSelectedRows();
		List selection = new LinkedList();
		MindshareURI uri = null;
		for (int i=0; i < rows.length; i++) {
			Object file = table.getValueAt(rows[i], 0);
			if (file instanceof ShareableFile) {
				uri = ((ShareableFile) file).getURI();	
			} else if (file instanceof MetaFolder) {
				uri = ((MetaFolder) file).getURI();	
			}
			selection.add(uri);
		}
		return selection;
	}
	
	public MindshareGroupMember[] getMembersOnline() {
		return controller.getGroup().members.getOnlineFriends();
	}
	
	public void newFolder() {
		
	}

}
