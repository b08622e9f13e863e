package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.util.Constants;

import javax.swing.JFileChooser;

class BlaiseGradingPaneClosure16 extends Thread {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneClosure16(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void run() {
        try {
            pane.myThread.join();

            pane.parent.saveFile = BlaiseGradingPane.getFileFromChooser(pane.parent, Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG);

            if (pane.parent.saveFile == null) {
                return;
            }
            if (pane.parent.saveFile.getName().endsWith(".kjm")) {
                pane.doThread(BlaiseGradingPane.OPEN, "Opening paper...");
            }
        } catch (InterruptedException e) {
        }
    }
}
