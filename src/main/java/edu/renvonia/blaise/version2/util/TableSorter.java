package edu.renvonia.blaise.version2.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another table model sorted by one
 * column.  A click on a column header of the table sorts by that column;
 * a second click on the same header reverses the order.
 */
public class TableSorter extends AbstractTableModel {
	private TableModel tableModel;
	private int sortColumn = -1;
	private boolean ascending = true;
	// view row -> model row, null until needed again; set only once sorted,
	// since the portal's threads read it beside the event thread
	private volatile Integer[] viewToModel;

	public TableSorter( TableModel tableModel ) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener( new TableModelListener() {
			public void tableChanged( TableModelEvent e ) {
				viewToModel = null;
				if( e.getFirstRow() == TableModelEvent.HEADER_ROW )
					fireTableStructureChanged();
				else
					fireTableDataChanged();
			}
		});
	}

	/** Sorts by a column when its header is clicked */
	public void setTableHeader( final JTableHeader header ) {
		header.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				TableColumnModel columns = header.getColumnModel();
				int viewColumn = columns.getColumnIndexAtX( e.getX() );
				if( viewColumn == -1 ) return;
				int column = columns.getColumn( viewColumn ).getModelIndex();
				if( column == sortColumn )
					ascending = !ascending;
				else {
					sortColumn = column;
					ascending = true;
				}
				viewToModel = null;
				fireTableDataChanged();
			}
		});
	}

	/** Returns the row in the sorted model's rows that is shown at viewIndex */
	public int modelIndex( int viewIndex ) {
		if( sortColumn == -1 ) return viewIndex;
		Integer[] order = viewToModel;
		if( order == null ) {
			order = new Integer[tableModel.getRowCount()];
			for( int i = 0; i < order.length; i++ )
				order[i] = new Integer(i);
			Arrays.sort( order, new Comparator() {
				public int compare( Object a, Object b ) {
					Object o1 = tableModel.getValueAt( ((Integer)a).intValue(), sortColumn );
					Object o2 = tableModel.getValueAt( ((Integer)b).intValue(), sortColumn );
					int result;
					if( o1 == null || o2 == null )
						result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
					else if( o1 instanceof Comparable && o1.getClass() == o2.getClass() )
						result = ((Comparable)o1).compareTo( o2 );
					else
						result = o1.toString().compareTo( o2.toString() );
					return ascending ? result : -result;
				}
			});
			viewToModel = order;
		}
		return order[viewIndex].intValue();
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName( int column ) {
		return tableModel.getColumnName( column );
	}

	public Object getValueAt( int row, int column ) {
		return tableModel.getValueAt( modelIndex( row ), column );
	}
}
