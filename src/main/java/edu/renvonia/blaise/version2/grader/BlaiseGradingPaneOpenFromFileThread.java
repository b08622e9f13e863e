/*
 * Waits for the pane's worker thread, then asks for a file starting in the user directory. If the
 * name ends in .kjm, it becomes the parent's save file and the pane's open routine starts with a
 * progress message. Cancelling or choosing another extension changes nothing.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.util.Constants;

import java.io.File;

import javax.swing.JFileChooser;

class BlaiseGradingPaneOpenFromFileThread extends Thread {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneOpenFromFileThread(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void run() {
        try {
            pane.myThread.join();

            File file = BlaiseGradingPane.getFileFromChooser(pane.parent, Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG);

            if (file == null) {
                return;
            }
            // Case-sensitive test, so "paper.KJM" is ignored.
            if (file.getName().endsWith(".kjm")) {
                pane.parent.saveFile = file;
                pane.doThread(BlaiseGradingPane.OPEN, "Opening paper...");
            }
        } catch (InterruptedException e) {
        }
    }
}
