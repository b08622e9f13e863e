package edu.renvonia.blaise.version2.grader;

class BlaiseGradingPaneClosure15 extends Thread {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneClosure15(BlaiseGradingPane pane) {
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
