package edu.renvonia.blaise.version2.grader;

class BlaiseGradingPaneClosure7 extends Thread {

    private final BlaiseGradingPane.ExitAction action;

    BlaiseGradingPaneClosure7(BlaiseGradingPane.ExitAction action) {
        this.action = action;
    }

    public void run() {
        action.pane.parent.PtGI.done(action.pane.parent.document.getPaperID());

        if (action.pane.STATEStandalone) {
            System.exit(0);
        } else {
            action.pane.parent.done();
        }
    }
}
