/*
 * Waits for the pane's worker thread to finish, then has the parent mark the draft; an interrupt
 * while waiting skips the marking.
 */
package edu.renvonia.blaise.version2.grader;

class BlaiseGradingPaneMarkDraftThread extends Thread {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneMarkDraftThread(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void run() {
        try {
            pane.myThread.join();
            pane.parent.markDraft();
        } catch (InterruptedException e) {
        }
    }
}
