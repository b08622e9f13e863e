/*
 * Sets each table column's preferred width from its header text as the column is added, and
 * centers cell contents for the "Course" and "Draft Count" columns. The column is then passed to
 * the default model.
 */
package edu.renvonia.blaise.version2.util;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class BlaiseTableColumnModel extends DefaultTableColumnModel
{
	/**
	 * overridden method which applies column width settings
	 */
	public void addColumn(TableColumn tc)
	{
		// The cast assumes the header value is a String. A header of another type throws
		// ClassCastException, and a null header throws NullPointerException at equals.
		String col = (String)(tc.getHeaderValue());
		if (col.equals("SSN"))
			tc.setPreferredWidth(75);
		else if (col.equals("First"))
			tc.setPreferredWidth(125);
		else if (col.equals("Last"))
			tc.setPreferredWidth(125);
		else if (col.equals("Most Recent Title"))
			tc.setPreferredWidth(300);
		else if (col.equals("Course"))
		{
			// Each centered column gets its own renderer instance rather than a shared one.
			DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
			cr.setHorizontalAlignment( SwingConstants.CENTER );
			tc.setCellRenderer(cr);
			tc.setPreferredWidth(125);
		}
		else if (col.equals("Draft Count"))
		{
			DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
			cr.setHorizontalAlignment( SwingConstants.CENTER );
			tc.setCellRenderer(cr);
			tc.setPreferredWidth(75);
		}
		else
			tc.setPreferredWidth(75);

		// The superclass call comes last, so the column is registered with its width and renderer
		// already applied.
		super.addColumn(tc);
	}
}
