/*
 * Connects the group share toolbar buttons, the table's context menu and the keyboard to an
 * EditFunctions object. Every button and menu item reports to actionPerformed, which branches on
 * the event source or the action command. Delete and new folder go to the editor, the Give button
 * opens a popup of online members, and the other commands show a work-in-progress notice. The
 * member list is rebuilt into the Give popup or the Give submenu each time one is shown, so it
 * follows members as they come online or go offline.
 */
package ky.mindshare.ui.groupshare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import ky.mindshare.core.MetaFolder;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.ui.util.SwixMLFileLoader;

import org.swixml.SwingEngine;

public class EditController
	implements ActionListener, MouseListener, KeyListener {
		
	private static final String CMD_OPEN = "cut";
	private static final String CMD_CUT = "cut";
	private static final String CMD_COPY = "copy";
	private static final String CMD_PASTE = "paste";
	private static final String CMD_DELETE = "delete";
	private static final String CMD_NEW_FOLDER = "newFolder";
	private static final String CMD_RENAME = "rename";
		
	ImageIcon onlineUser;
	
	EditFunctions editor;
	
	JButton bCut;
	JButton bCopy;
	JButton bPaste;
	JButton bNewFolder;
	JButton bDelete;
	JButton bGive;
	
	JPopupMenu editPopup;
	JPopupMenu givePopup;
	JMenuItem miOpen;
	JMenuItem miNewFolder;
	JMenuItem miCut;
	JMenuItem miCopy;
	JMenuItem miPaste;
	JMenuItem miDelete;
	JMenuItem miRename;
	JMenu mGive;
	JMenu mHighlight;

	JTable table;


	public EditController(SwingEngine engine, EditFunctions editor) {
		this.editor = editor;
		// Components are looked up by id in the map of the rendered XUL, so each key here must
		// match an id in that file.
		Map map = engine.getIdMap();
		editPopup = (JPopupMenu) map.get("editPopup"); //$NON-NLS-1$
		
		/** buttons on toolbar. */
		bCut = (JButton) map.get("bCut"); //$NON-NLS-1$
		bCopy = (JButton) map.get("bCopy"); //$NON-NLS-1$
		bPaste = (JButton) map.get("bPaste"); //$NON-NLS-1$
		bNewFolder = (JButton) map.get("bNewFolder"); //$NON-NLS-1$
		bDelete = (JButton) map.get("bDelete"); //$NON-NLS-1$
		bGive = (JButton) map.get("bGive"); //$NON-NLS-1$
		bCut.addActionListener(this);
		bCopy.addActionListener(this);
		bPaste.addActionListener(this);
		bNewFolder.addActionListener(this);
		bDelete.addActionListener(this);
		bGive.addActionListener(this);
		
		/** menu items in pop-up. */
		miOpen = (JMenuItem) map.get("miOpen"); //$NON-NLS-1$
		miNewFolder = (JMenuItem) map.get("miNewFolder"); //$NON-NLS-1$
		miCut = (JMenuItem) map.get("miCut"); //$NON-NLS-1$
		miCopy = (JMenuItem) map.get("miCopy"); //$NON-NLS-1$
		miPaste = (JMenuItem) map.get("miPaste"); //$NON-NLS-1$
		miDelete = (JMenuItem) map.get("miDelete"); //$NON-NLS-1$
		miRename = (JMenuItem) map.get("miRename"); //$NON-NLS-1$
		miOpen.addActionListener(this);
		miNewFolder.addActionListener(this);
		miCut.addActionListener(this);
		miCopy.addActionListener(this);
		miPaste.addActionListener(this);
		miDelete.addActionListener(this);
		miRename.addActionListener(this);
		
		/** Menu Give ... */
		mGive = (JMenu) map.get("mGive"); //$NON-NLS-1$
		mHighlight = (JMenu) map.get("mHighlight"); //$NON-NLS-1$
				
		// The Give button's popup is built in code rather than in the XUL, and buildGiveMenu
		// refills it on each click.
		givePopup = new JPopupMenu();

		// The table comes from the editor, so mouse and key events are taken on the same table
		// whose selection the editor acts on.
		table = editor.getTable();
		
		table.addMouseListener(this);
		table.addKeyListener(this);
		
		onlineUser = SwixMLFileLoader.getIcon(engine, "online.png"); //$NON-NLS-1$
	}
	
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		// The Give button is matched by its source rather than its command, and this test runs
		// first.
		if (ae.getSource() == bGive) {
			buildGiveMenu(givePopup);
			givePopup.show(bGive, 0, bGive.getHeight());
		} else if (cmd.equals(CMD_DELETE)) {
			editor.delete();
		} else if (cmd.equals(CMD_NEW_FOLDER)) {
			editor.newFolder();
		} else if (cmd.equals(CMD_CUT)) {
			// The cut command does something only when a row is selected: it shows a notice naming
			// "open folder" or "open file", chosen by the type of the row's first-column value.
			int row = table.getSelectedRow();
			if (row != -1) {
				if (table.getValueAt(row, 0) instanceof MetaFolder) {
					showWorkInProgress("open folder"); //$NON-NLS-1$
				} else {
					showWorkInProgress("open file"); //$NON-NLS-1$
				}
			}
		} else {
			// Any other command ends here, including the "giveto:" commands of the member items.
			showWorkInProgress(cmd);
		}	
	}
	
	private void showWorkInProgress(String label) {
		JOptionPane.showMessageDialog(
			table,
			label	+ " is not yet Implemented.", //$NON-NLS-1$
			"Work In Progress", //$NON-NLS-1$
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * called to show pop-up menu, regardless of type.
	 * @param me
	 */
	private void showPopup(MouseEvent me) {
		// isPopupTrigger is true on mouse press on some platforms and on release on others, so
		// both mouse handlers call this.
		if (me.isPopupTrigger()) {
			// With nothing selected, the row under the pointer is selected first so the menu's
			// actions have a target. An existing selection is kept even when the click lands on
			// another row.
			if (table.getSelectedRow() == -1) {
				int row = table.rowAtPoint(me.getPoint());
				table.getSelectionModel().addSelectionInterval(row, row);
			}
			buildGiveMenu(mGive);
			editPopup.show(table, me.getX(), me.getY());
		}
	}
	
	/**
	 * Each online member becomes an item whose action command is "giveto:" plus the member id, and
	 * that command is routed back to actionPerformed.
	 */
	private void buildGiveMenu(JPopupMenu menu) {
		menu.removeAll();
		MindshareGroupMember[] members = editor.getMembersOnline();
		for (int i=0; i < members.length; i++) {
			JMenuItem item =
				new JMenuItem(members[i].getUserName(), onlineUser);
			item.setActionCommand("giveto:" + members[i].getMemberId()); //$NON-NLS-1$
			item.addActionListener(this);
			menu.add(item);
		}		
	}
	
	/**
	 * Works like the popup variant, for the Give submenu inside the table's context menu.
	 */
	private void buildGiveMenu(JMenu menu) {
		menu.removeAll();
		MindshareGroupMember[] members = editor.getMembersOnline();
		for (int i=0; i < members.length; i++) {
			JMenuItem item =
				new JMenuItem(members[i].getUserName(), onlineUser);
			item.setActionCommand("giveto:" + members[i].getMemberId()); //$NON-NLS-1$
			item.addActionListener(this);
			menu.add(item);
		}		
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent me) {
		showPopup(me);
	}

	public void mouseReleased(MouseEvent me) {
		showPopup(me);
	}

	public void keyPressed(KeyEvent arg0) {
		if (arg0.getKeyChar() == 'T') {
			System.out.println("copy"); //$NON-NLS-1$
		}
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
		// Character 0x7F is the DEL character, so typing Delete removes the selected rows through
		// the editor.
		if (arg0.getKeyChar() == '\u007F') {
			editor.delete();
		}
	}

}
