/*
 * Routes a window-closing request to the pane's quitAction, so closing the window takes the same
 * path as quitting.
 */
package edu.renvonia.blaise.version2.grader;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BlaiseGradingPaneWindowCloser extends WindowAdapter {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneWindowCloser(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void windowClosing(WindowEvent e) {
        pane.quitAction();
    }
}
