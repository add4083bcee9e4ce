/*
 * Drives the group share panel. It renders GroupPanel.xul, shows one folder of the group's
 * Groupshare in a sorted table, and lets the user move up, go home, open folders with a double
 * click and drop files in. currentPath is the shared state: each navigation changes it and then
 * calls setFolder, which loads that folder's view into the table model and the address box.
 * Changes to the Groupshare tree and to the selected buddy also refresh the table.
 */
package ky.mindshare.ui.groupshare;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import ky.mindshare.core.Groupshare;
import ky.mindshare.core.GroupshareChangeListener;
import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.message.TreeAvailability;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.ui.AbstractDynamicController;
import ky.mindshare.ui.Fusebox;
import ky.mindshare.ui.buddylist.BuddyListController;
import ky.mindshare.ui.buddylist.BuddyListListener;
import ky.mindshare.ui.util.SwixMLFileLoader;

import org.apache.log4j.Logger;
import org.swixml.SwingEngine;

/**
 * the controller for running the GroupShareView
 */
public class GroupShareController extends AbstractDynamicController 
	implements MouseListener, ActionListener, GroupshareChangeListener, BuddyListListener {

	private static final Logger LOG = 
		Logger.getLogger(GroupShareController.class);
	
	private static final String UIFILE = "GroupPanel.xul"; //$NON-NLS-1$
	
	// UI elements
	private JTable table;
	private JScrollPane scrollpane;
	private JTextField addressBox;
	private JButton bUp;
	private JButton bHome;
	
	private MindshareGroup group;
	private Groupshare groupshare; 

	private SortedFileTable fileTable = null; 

	/**
	 * home is the group's root URI, built from the group id, and navigation falls back to it.
	 */
	private final MindshareURI home;
	private MindshareURI currentPath;
	
	private BuddyListController buddyList = Fusebox.buddyListController;
	
	public GroupShareController(MindshareGroup group) 
			throws URISyntaxException {
		// These are set before the EditFunctions below is created, because its constructor reads
		// getGroupshare.
		this.groupshare = group.groupshare;
		this.group = group;
		
		SwingEngine swix = SwixMLFileLoader.render(UIFILE, this);
		Map idMap = swix.getIdMap();
		// root is inherited from AbstractDynamicController and is set here to the rendered panel.
		root = swix.getRootComponent();
		
		scrollpane = (JScrollPane) idMap.get("tableScrollPane"); //$NON-NLS-1$
		table = (JTable) idMap.get("GroupShareTable"); //$NON-NLS-1$
		bUp = (JButton) idMap.get("bNavigateUp"); //$NON-NLS-1$
		bHome = (JButton) idMap.get("bHome"); //$NON-NLS-1$
		addressBox = (JTextField) idMap.get("AddreddBox"); //$NON-NLS-1$
		
		// The EditController is not stored; its constructor registers it as a listener on the
		// buttons, the menu items and the table.
		new EditController(
			swix,
			new EditFunctions(table, this));
		
		fileTable = new SortedFileTable(groupshare);
		// TableSorter wraps the folder model. Cells of class ShareableFile sort with
		// FileFolderComparator, so files come before folders and names compare without regard to
		// case.
		TableSorter sorter = new TableSorter(table, fileTable);
		sorter.setColumnComparator(
			ShareableFile.class, 
			new FileFolderComparator());
		table.setModel(sorter);
		sorter.setTableHeader(table.getTableHeader());
		
		home = new MindshareURI(group.getGroupId());
		currentPath = home;
		addressBox.setText(currentPath.getDirectoryPart());
		
		scrollpane.getViewport().setBackground(Color.WHITE);
		
		table.setShowGrid(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(true);
		table.setIntercellSpacing(new Dimension(0,0));
		FileTableCellRenderer renderer = new FileTableCellRenderer(swix);
		new HighlightChooser(swix, renderer);
		// One renderer instance serves all four column classes, so every cell gets the same
		// border, font and highlighting.
		table.setDefaultRenderer(Object.class, renderer);
		table.setDefaultRenderer(String.class, renderer);
		table.setDefaultRenderer(Integer.class, renderer);
		table.setDefaultRenderer(Long.class, renderer);
		
		// Drops are accepted on the scroll pane too, so a drop on the empty space below the rows
		// imports into the current folder.
		new ImportDragDropListener(table, this);
		new ImportDragDropListener(scrollpane, this);
		
		table.addMouseListener(this);
		
		bUp.addActionListener(this);
		bHome.addActionListener(this);

		groupshare.getTreeSet().addGroupshareChangedListener(this);
		buddyList.addListener(this);
		
		// Called last, once the model, the address box and currentPath are all set.
		setFolder();
	}
	
	private void changePath(String text) {
		addressBox.setText(text);
	}
	
	/**
	 * @return the currently viewed folder which may be home.
	 */
	protected MindshareURI getCurrentPath() {
		return currentPath;
	} 
		
	/**
	 * used by (Edit)Controller and Functions.
	 * @return the Groupshare object used.
	 */
	protected Groupshare getGroupshare() {
		return groupshare;
	}
	
	protected MindshareGroup getGroup() {
		return group;
	}

	/**
	 * called by drag and drop listener to quickly import dragged and
	 * dropped items.
	 */
	public void importFiles(List data, JComponent c, Point pt) {
		// A drop onto a folder row imports into that folder. A drop onto a file row or onto the
		// empty viewport goes into the folder on view.
		if (c == table) {
			int row = table.rowAtPoint(pt);
			Object file = table.getValueAt(row, 0);
			if (file instanceof MetaFolder) {
				MindshareURI path = ((MetaFolder) file).getURI();
				groupshare.importFiles(data, path);
			} else {
				groupshare.importFiles(data, currentPath);
			}
		} else if (c == scrollpane) {
			groupshare.importFiles(data, currentPath);
		} 
	}

	private void setFolder() {
		MetaFolder folder = groupshare.getView(currentPath);
		addressBox.setText(currentPath.getDirectoryPart());
		fileTable.setFolder(folder);
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("navigateUp")) { //$NON-NLS-1$
			try {
				// parent returns null above the top level, and the path then resets to home. If
				// parent throws, currentPath keeps its old value and the same folder is reloaded.
				currentPath = currentPath.parent();
				if (currentPath == null) {
					currentPath = home;
				}
			} catch (URISyntaxException urise) {
				LOG.error(null, urise);
			}
			setFolder();
		} else if (ae.getActionCommand().equals("navHome")) { //$NON-NLS-1$
			currentPath = home;
			setFolder();
		}

		// TODO all this
		else {
			JOptionPane.showMessageDialog(
				table,
				ae.getActionCommand()	+ " is not yet Implemented.", //$NON-NLS-1$
				"Work In Progress", //$NON-NLS-1$
				JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Called when the Groupshare tree changes, and reloads the folder on view.
	 */
	public void viewChange() {
		setFolder();
	}

	public void mouseClicked(MouseEvent me) {
		// Only a double left click counts; the first click of the pair has already selected the
		// row read below.
		if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2 ) {
			me.consume();
			int row = table.getSelectedRow();
			Object file = table.getValueAt(row, 0);
			if (file instanceof MetaFolder) {
				currentPath = ((MetaFolder)file).getURI();
				setFolder();
			} else {
				JOptionPane.showMessageDialog(
					table,
					"Open is not yet Implemented.", //$NON-NLS-1$
					"Work In Progress", //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	/**
	 * The renderer's user highlighting reads the selected buddy, so all rows are redrawn for the
	 * new choice.
	 */
	public void selectedBuddyChanged(MindshareGroupMember buddy) {
		// refresh file table
		fileTable.fireTableDataChanged();
	}

	
	public void treeAvailabilityChanged(TreeAvailability treeAvailability) {
		
	}

	public void treeWanted() {
		
	}
	
}
