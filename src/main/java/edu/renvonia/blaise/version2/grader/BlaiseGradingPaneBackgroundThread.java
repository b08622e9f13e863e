/*
 * Runs the pane's save or open routine off the calling thread, picked by the type byte given at
 * construction; any other type value makes run do nothing.
 */
package edu.renvonia.blaise.version2.grader;

class BlaiseGradingPaneBackgroundThread extends Thread {

    private final byte type;
    private final BlaiseGradingPane pane;

    BlaiseGradingPaneBackgroundThread(BlaiseGradingPane pane, byte type) {
        this.pane = pane;
        this.type = type;
    }

    public void run() {
        if (type == BlaiseGradingPane.SAVE) {
            pane.doSave();
        } else if (type == BlaiseGradingPane.OPEN) {
            pane.doOpen();
        }
    }
}
