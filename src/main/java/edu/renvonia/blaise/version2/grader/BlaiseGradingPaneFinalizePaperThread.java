/*
 * Waits for the pane's worker thread, then, unless the pane was cancelled, ends the paper session
 * and stores the paper. With a save file set, the paper is written as XML. Without one, it is
 * moved from the ungraded to the graded tablet lists and both files are rewritten. A failed XML
 * write shows an error and returns before the success message and parent.done(). An interrupt
 * while waiting ends the thread without doing anything.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_XML;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class BlaiseGradingPaneFinalizePaperThread extends Thread {

    private final ActionEvent actionEvent;
    private final BlaiseGradingPane pane;

    BlaiseGradingPaneFinalizePaperThread(BlaiseGradingPane pane, ActionEvent actionEvent) {
        this.pane = pane;
        this.actionEvent = actionEvent;
    }

    public void run() {
        try {
            pane.myThread.join();

            if (!pane.cancel) {

                // Called before either storage path, so any change it makes to the document goes
                // into what is written.
                pane.thisPane.finishedPaperSession(actionEvent);

                // Write the paper to disk.  Only do if not from tablet.
                if (pane.parent.saveFile != null) {
                    Blaise_XML xml = new Blaise_XML();
                    if (!xml.printPaperToFile(pane.parent.saveFile.getAbsolutePath(), pane.parent.document)) {
                        JOptionPane.showMessageDialog(pane.parent, "There was an error saving the paper.", "Error Saving", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    // The document is removed from both lists before the add, so it does not stay
                    // in the ungraded list after finalizing.
                    TabletPapers.removeUngraded(pane.parent.document);
                    TabletPapers.removeGraded(pane.parent.document);
                    TabletPapers.addGradedPaper(pane.parent.document);

                    // Both files are rewritten only after the in-memory lists change, then the
                    // tables reload to show the new lists.
                    TabletPapers.writeUngradedFile();
                    TabletPapers.writeGradedFile();

                    TabletPapers.reloadTables();
                }

                JOptionPane.showMessageDialog(pane.parent, "Paper was finalized successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                pane.parent.done();
            }
        } catch (InterruptedException e) {
        }
    }
}
