/*
 * Reports the current paper as done to the parent's PtGI. It then exits the JVM when the pane runs
 * standalone, or otherwise hands control back to the parent.
 */
package edu.renvonia.blaise.version2.grader;

class BlaiseGradingPaneExitThread extends Thread {

    private final BlaiseGradingPane.ExitAction action;

    BlaiseGradingPaneExitThread(BlaiseGradingPane.ExitAction action) {
        this.action = action;
    }

    public void run() {
        // Runs before the branch, so the report happens on both paths.
        action.owner.parent.PtGI.done(action.owner.parent.document.getPaperID());

        if (action.owner.STATEStandalone) {
            System.exit(0);
        } else {
            action.owner.parent.done();
        }
    }
}
