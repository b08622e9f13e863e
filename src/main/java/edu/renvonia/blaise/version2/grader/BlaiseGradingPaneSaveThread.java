/*
 * Saves the grader's work on the current draft. It puts any held scribble back in the list, builds
 * or updates this grader's comment from the main view and pane state, and adds it to the draft. It
 * then marks the draft modified and writes the whole paper to the parent's save file. After the
 * write it fires the pane's open action and waits on openThread, so the saved paper is loaded
 * again. A progress view covers the run and is stopped in finally; with no save file the comment
 * stays on the in-memory draft and nothing is written or reopened.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.GraderFileHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

class BlaiseGradingPaneSaveThread extends Thread {

    private final BlaiseGradingPane.SaveAction action;

    BlaiseGradingPaneSaveThread(BlaiseGradingPane.SaveAction action) {
        this.action = action;
    }

    public void run() {
        try {
            action.bgp.startProgView("Saving Blaise Paper...");

            // A scribble being moved was taken out of the list, so it goes back before saving or
            // the comment would lack it.
            if (action.bgp.aSelection) {
                action.bgp.scribbles.addElement(action.owner.selected);
                action.bgp.aSelection = false;
            }
            // The pane is left in scribble-creation mode after a save.
            action.bgp.state = action.owner.CREATE_SCRIBBLE;

            // Without a main view there is no text or size to save, so it reports and stops.
            if (action.bgp.mainView == null) {
                JOptionPane.showMessageDialog(action.bgp.parent, "There was an error saving the draft.", "Save Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            Dimension dimen = action.bgp.mainView.getSize();

            // The grader's comment is taken off the draft here and added back at 572, after it is
            // built or updated.
            Blaise_Comment comment = action.bgp.parent.current_draft.removeComment(action.bgp.graderName);

            System.out.println("Notes:" + action.bgp.notes);

            // First save for this grader: a new comment with an empty first argument, the paper,
            // grader and draft IDs, the privacy flag, the grade, the view size and the current
            // body.
            if (comment == null) {//case that user hasn't commented yet

                comment = new Blaise_Comment("",
                        action.bgp.parent.document.getPaperID(),
                        action.bgp.graderID,
                        action.bgp.parent.current_draft.getDraftID(),
                        action.bgp.commentPrivate,
                        action.bgp.graderName,
                        action.bgp.assigned_grade,
                        Double.toString(dimen.getWidth()), Double.toString(dimen.getHeight()),
                        action.bgp.mainView.getText(),
                        action.bgp.scribbles,
                        action.bgp.checkCorrections());
                comment.setNotes(action.bgp.notes);
            } else {
                // Existing comment: body, size, scribbles, corrections, grade and notes are
                // overwritten, while its IDs and privacy flag stay as they were.
                comment.setBody(action.bgp.mainView.getText());
                // Size is stored as strings, so a 612 by 800 view gives "612.0" and "800.0".
                comment.setAspectX(Double.toString(dimen.getWidth()));
                comment.setAspectY(Double.toString(dimen.getHeight()));
                comment.setScribbles(action.bgp.scribbles);
                comment.setCorrections(action.bgp.checkCorrections());
                comment.setAssignedGrade(action.bgp.assigned_grade);
                comment.setNotes(action.bgp.notes);
            }

            action.bgp.parent.current_draft.addComment(comment);

            action.bgp.parent.current_draft.setIsModified("YES");
            if (action.bgp.parent.saveFile != null) {
                // Writes the whole document, not only this draft, to the save file.
                BlaiseFile bf = new BlaiseFile(action.bgp.parent.document, action.bgp.parent.saveFile, new GraderFileHandler());
                bf.savePaper();
            } else {
                // No save file: the comment is on the in-memory draft, but nothing is written and
                // no reload happens.
                System.out.println("*** NO saveFile ***");
                return;
            }

            //the other thread to open again
            action.bgp.openAction.actionPerformed(new ActionEvent(action.bgp, ActionEvent.ACTION_PERFORMED, action.bgp.parent.saveFile.getAbsolutePath()));
            // Waits on openThread before the progress view stops; an interrupt just ends the wait.
            try {
                action.bgp.openThread.join();
            } catch (InterruptedException ie) {//we don't care
            }

        } catch (IOException e) {
            // Stopped before the error dialog and again in finally, so on this path stopProgView
            // is called twice.
            action.bgp.stopProgView();
            JOptionPane.showMessageDialog(action.bgp.parent, "An Error Occurred that prevented the Blaise Document from saving.", "Cannot Save Paper", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            action.bgp.stopProgView();
        }
    }
}
