package ky.mindshare.ui.groupshare;

import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.ui.Fusebox;
import ky.mindshare.ui.buddylist.BuddyListController;
import ky.mindshare.ui.util.SharedFileChooser;
import ky.mindshare.ui.util.SwixMLFileLoader;

import org.swixml.SwingEngine;

public class FileTableCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * no highlighting.
	 */	
	public static final String HIGHLIGHT_NONE = "hightlight none"; //$NON-NLS-1$
	
	/**
	 * alter highlighting to show which files are altered for user.
	 */	
	public static final String HIGHLIGHT_USER = "hightlight user"; //$NON-NLS-1$
	
	/**
	 * alter highlighting to show which files are altered in synchronized view.
	 */	
	public static final String HIGHLIGHT_SYNCHRONIZED = "hightlight synchronized"; //$NON-NLS-1$
	
	/**
	 * Shared across all instances; SimpleDateFormat is not thread-safe, so this relies on
	 * rendering only on the event thread.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat();
	private static NumberFormat sizeFormat = NumberFormat.getInstance();
	
	private String highlight = HIGHLIGHT_NONE;
	
	/**
	 * Taken from Fusebox when the renderer is built, so the controller must already exist by then.
	 */
	private BuddyListController buddyList = Fusebox.buddyListController;
	
	private Font boldFont;
	private Font normalFont;
	
	Icon folderIcon;
	Icon fileIcon;
	
	/** provide some right justification for data. */
	Border emptyBorder = new EmptyBorder(0,3,0,3);
	
	public FileTableCellRenderer(SwingEngine engine) {
		super();
		
		normalFont = this.getFont();
		boldFont = normalFont.deriveFont(Font.BOLD);
	
		folderIcon = SharedFileChooser.getFolderIcon();
		fileIcon = SwixMLFileLoader.getIcon(engine, "file.png"); //$NON-NLS-1$
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel jl =
		 (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		jl.setBorder(emptyBorder);		
		    
		// The switch uses model column numbers, so it keeps working after the user drags columns
		// into a new order.
		int modelCol = table.convertColumnIndexToModel(column);
		
		// Model column 0 is read for the whole row so every cell in a row gets the same
		// highlighting, wherever the user has dragged that column.
		Object file = table.getValueAt(row, table.convertColumnIndexToView(0));
		normalFont = table.getFont();
		boldFont = normalFont.deriveFont(Font.BOLD);
		highlight(file);
		// the label is shared by all cells, so only the name column keeps an icon
		jl.setIcon(null);
		
		switch(modelCol) {
			case 0: 
				jl.setHorizontalAlignment(SwingConstants.LEFT);
				if (value instanceof ShareableFile) {
					jl.setText( ((ShareableFile) value).getName());
					jl.setIcon(fileIcon);
				} else {
					// A folder keeps the text the superclass rendered from the value.
					jl.setIcon(folderIcon);
				}
				break;
			case 2:
				jl.setHorizontalAlignment(SwingConstants.RIGHT);
				if (value != null) {
					// Column 2 must hold Long values here; any other type throws
					// ClassCastException.
					jl.setText(getSizeDescription(((Long) value).longValue()));
				}
				break;
			case 4:
				jl.setHorizontalAlignment(SwingConstants.LEFT);
				if (value != null) {
					// Column 4 holds milliseconds since the epoch, also as Long.
					jl.setText(getDateString(((Long) value).longValue()));
				}
				break;	
			default:
			    jl.setHorizontalAlignment(SwingConstants.LEFT);
			    jl.setIcon(null);
			    break;
			}
		
		return jl;
	}
	
	//  TODO finish
	private void highlight(Object file) {
		// In user mode, a row that is neither a file nor a folder throws; folders leave the font
		// from the previous cell.
		if (highlight == HIGHLIGHT_USER) {
			/** graphically indicate which file is for "for" that user. */
			UTF8UniqueId userId = buddyList.getSelectedMember().getMemberId();
			if (file instanceof ShareableFile) {
				if (((ShareableFile) file).getURI().getUser().equals(userId)) {
					setBoldText();
				} else {
					setNormalText();
				}
			} else if (file instanceof MetaFolder) {
				// TODO Folders
			} else {
				throw new ClassCastException(file.getClass().getName());
			}
		} else if (highlight == HIGHLIGHT_SYNCHRONIZED){
			/** show that for some file some user version is in synchronized. */
			
		} else {
			setNormalText();
		}
	}

	private void setBoldText() {
		setFont(boldFont);
	}
	
	private void setNormalText() {
		setFont(normalFont);
	}
		
	/**
	 * given a number of bytes, format to english for # of KB.
	 * @param bytes
	 */
	private String getSizeDescription(long bytes) {
		StringBuffer sb = new StringBuffer();
		
		// Sizes from 1024 bytes up are shown in whole KB rounded down, e.g. 1536 bytes shows as "1
		// KB".
		if (bytes < 1024) {
			sb.append(sizeFormat.format(bytes));
			sb.append(" bytes"); //$NON-NLS-1$
		} else {
			sb.append(sizeFormat.format(bytes/1024));
			sb.append(" KB"); //$NON-NLS-1$
		}
		
		return sb.toString();
	}
	
	private String getDateString(long time) {
		Date date = new Date(time);
		return dateFormat.format(date);
	}

	/**
	 * @param highlight the highlight to set can be any one of 
	 * <code>HIGHLIGHT_NONE</code>, 
	 * <code>HIGHLIGHT_USER</code>, or 
	 * <code>HIGHLIGHT_SYNCHRONIZED</code>
	 */
	public void setHighlight(String highlight) {
		// Any other value, even an equal string that is a different object, falls back to
		// HIGHLIGHT_NONE.
		if (highlight == HIGHLIGHT_NONE || 
			highlight == HIGHLIGHT_USER || 
			highlight == HIGHLIGHT_SYNCHRONIZED) {
			System.out.println("set highlighting to: " + highlight); //$NON-NLS-1$
			this.highlight = highlight;
		}
		// default to none
		else this.highlight = HIGHLIGHT_NONE;
	}
}
