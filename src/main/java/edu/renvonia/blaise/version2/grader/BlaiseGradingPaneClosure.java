package edu.renvonia.blaise.version2.grader;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BlaiseGradingPaneClosure extends WindowAdapter {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneClosure(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void windowClosing(WindowEvent e) {
        pane.quitAction();
    }
}
