/*
 * Waits for the pane's worker thread, then asks whether to finalize the open paper. Yes dispatches
 * the pane's "Finalize Paper" action. No closes the session through parent.done() unless the pane
 * was cancelled. An interrupt while waiting drops the prompt silently.
 */
package edu.renvonia.blaise.version2.grader;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class BlaiseGradingPaneAskFinalizeThread extends Thread {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneAskFinalizeThread(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void run() {
        try {
            // Blocks until the pane's running worker thread ends, so the prompt appears only after
            // that work.
            pane.myThread.join();

            // With no document loaded there is nothing to finalize.
            if (pane.parent.document == null) {
                return;
            }

            int answer = JOptionPane.showConfirmDialog(pane.thisPane, "Would you like to finalize the current paper?", "Would You Like To Finalize?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            // The dialog has only Yes and No, so this branch is reached by closing it, which does
            // nothing.
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (answer == JOptionPane.NO_OPTION) {
                if (!pane.cancel) {
                    pane.parent.done();
                }

                return;
            }
            pane.actionPerformed(new ActionEvent(" ", 0, "Finalize Paper"));
        } catch (InterruptedException e) {
        }
    }
}
