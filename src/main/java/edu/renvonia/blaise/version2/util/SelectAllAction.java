/*
 * Swing action that selects every row of the table it was built with, whether it is fired from a
 * button, menu item or key binding.
 */
package edu.renvonia.blaise.version2.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * This action selects every paper in the search results table.
 */
public class SelectAllAction extends AbstractAction {
    public static final String NAME = "select-all-action";

    private JTable table;

    public SelectAllAction(JTable table) {
        super(NAME);
        this.table = table;
        putValue(SHORT_DESCRIPTION, "Select all papers in search results");
        // NAME serves as both the display name and the action command.
        putValue(ACTION_COMMAND_KEY, NAME);
    }

    public void actionPerformed(ActionEvent ae) {
        table.selectAll();
    }
}
