package ky.mindshare.ui.groupshare;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column; a second click on the same header reverses the order. Columns
 * sort by the comparator set for their class, else by their values' natural order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private TableModel model;
	private Map comparators = new HashMap();
	/**
	 * rows[i] is the model row shown at view row i. Its length is the model's row count at the
	 * last sort.
	 */
	private Integer[] rows = new Integer[0];
	/**
	 * -1 means unsorted, so rows stays in model order.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(JTable table, TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		sort();
	}

	public void setColumnComparator(Class type, Comparator comparator) {
		comparators.put(type, comparator);
	}

	public void setTableHeader(final JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// columnAtPoint gives -1 outside every column, and the conversion passes -1
				// through.
				int column = header.getTable().convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
				if (column == -1) {
					return;
				}
				// A new column starts ascending, and the same column flips direction.
				ascending = column != sortColumn || !ascending;
				sortColumn = column;
				sort();
				fireTableDataChanged();
			}
		});
	}

	private void sort() {
		// Rebuilt from model order every time, so it always matches the model's current row count.
		rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Integer.valueOf(i);
		}
		if (sortColumn == -1) {
			return;
		}
		// Looked up by the column's exact class, so a superclass's comparator is not used.
		final Comparator comparator = (Comparator) comparators.get(model.getColumnClass(sortColumn));
		// Arrays.sort on objects is stable, so equal values keep their model order.
		Arrays.sort(rows, new Comparator() {
			public int compare(Object row1, Object row2) {
				Object o1 = model.getValueAt(((Integer) row1).intValue(), sortColumn);
				Object o2 = model.getValueAt(((Integer) row2).intValue(), sortColumn);
				int result;
				if (o1 == null || o2 == null) {
					// empty cells, such as a folder's size, come first
					result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
				} else if (comparator != null) {
					result = comparator.compare(o1, o2);
				} else if (o1 instanceof Comparable) {
					result = ((Comparable) o1).compareTo(o2);
				} else {
					result = o1.toString().compareTo(o2.toString());
				}
				// Negating the whole result also puts empty cells last when descending.
				return ascending ? result : -result;
			}
		});
	}

	public void tableChanged(TableModelEvent e) {
		// Any model change can move every row, so the whole table is redrawn.
		sort();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(rows[row].intValue(), column);
	}
}
