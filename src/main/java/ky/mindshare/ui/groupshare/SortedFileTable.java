/*
 * Table model that lists the entries of one MetaFolder in five read-only columns. setFolder
 * replaces the rows and notifies listeners. getValueAt picks values by column index, according to
 * whether the row is a ShareableFile or another entry. sortBy and toggleSortOrder store the sort
 * column and direction.
 */
package ky.mindshare.ui.groupshare;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import ky.mindshare.core.Groupshare;
import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.ShareableFile;

import org.apache.log4j.Logger;

public class SortedFileTable extends AbstractTableModel {
	
	private static final Logger LOG = Logger.getLogger(SortedFileTable.class);

	private static final String[] columns = { "Name", "Type", "Size", "Owner", "Modified" };
	/**
	 * The indexes line up with columns. Column 0 reports ShareableFile even for folder rows, whose
	 * value there is the folder object itself.
	 */
	private static final Class[] columnClasses = { ShareableFile.class, String.class, Long.class, String.class, Long.class };
	private String sortby = null;
	private boolean ascending = true;
	
	/**
	 * Holds the raw objects from getContents. Any entry that is not a ShareableFile is cast to
	 * MetaFolder when the owner column is read.
	 */
	Vector table = new Vector(50);
	private static final String EmptyString = "";
	private static final Hashtable typeMetadata = new Hashtable();
	private Groupshare groupshare;
	
	private MetaFolder currentFolder;
	private String currentPath = "/";
	
	public SortedFileTable(Groupshare g) {
		groupshare = g;

	}
	
	public void  setFolder(MetaFolder mf) {
		currentFolder = mf;
		// Clearing before addAll leaves exactly the new folder's entries. fireTableDataChanged
		// then makes attached tables query the row count and cell values again.
		table.clear();
		table.addAll(mf.getContents());
		fireTableDataChanged();
	}
	
	public void toggleSortOrder() {
		ascending = !ascending;
	}
	
	public void sortBy(String column) {
		sortby = column;
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	public int getRowCount() {
		return table.size();
	}
	
	public int findColumn (String columnName) {
		
		// Matches header names exactly and case-sensitively: "Size" gives 2, and "size" gives -1.
		for (int i = 0; i < columns.length; i++){
			if (columnName.equals(columns[i])) {
				return i;
			}
		}
		return -1;
	}
	
	public Class getColumnClass (int col) {
		// col must be 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
		return columnClasses[col];
	}
	
	public String getColumnName (int col) {
		return columns[col];
	}
	
	public boolean isCellEditable (int row, int col) {
		return false;
	}
	
	public Object getValueAt (int row, int col) {
		Object o = table.get(row);
		
		if (o instanceof ShareableFile) {
			ShareableFile sf = (ShareableFile) o;
			
			switch (col) {
				case 0:
					return sf;
				case 1:
					return getTypeDescription(sf);
				case 2:
					// Size and modified time are boxed as Long to match columnClasses, so tables
					// treat them as numbers.
					return new Long(sf.length());
				case 3:
					// Resolves the owner's display name from the user part of the file's URI
					// through groupshare.
					return groupshare.getMemberName(sf.getURI().getUser());
				case 4:
					return new Long(sf.modified());
				default:
					return "";
			}
		} else {
			
			// Non-file rows have null size and modified cells. A column outside 0 to 4 falls
			// through to the final return null.
			switch (col) {
				case 0:
					return o;
				case 1:
					return "Folder";
				case 2:
					return null;
				case 3:
					return getOwners((MetaFolder)o);
				case 4:
					return null;
			}
		}
		
		return null;
	}
	
	private String getOwners (MetaFolder source) {
		return EmptyString;
	}
	
	private String getTypeDescription (ShareableFile sf) {
		return "not yet";
	}
	
	public String getCurrentPath() {
		return currentPath;
	}
}
