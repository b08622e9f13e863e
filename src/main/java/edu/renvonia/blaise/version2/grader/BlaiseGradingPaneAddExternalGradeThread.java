/*
 * Lets the grader pick a file on disk, asks for confirmation, then copies the file into
 * WorkingDraft/Files under the client paper directory and links that copy as the working draft's
 * external body. The copy runs under a progress view, which the finally block stops whether or not
 * the copy succeeds. If the copy throws IOException, the error is shown. The draft link, the UI
 * flags, any partial copy and the main view's text are then put back as they were before the
 * attempt.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.DocumentUtilities;
import edu.renvonia.blaise.version2.util.Constants;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class BlaiseGradingPaneAddExternalGradeThread extends Thread {

    private final BlaiseGradingPane.AddExternalGradeAction action;

    BlaiseGradingPaneAddExternalGradeThread(BlaiseGradingPane.AddExternalGradeAction action) {
        this.action = action;
    }

    public void run() {

        // A null result means the chooser was dismissed without a file, so nothing changes.
        File attachFile = BlaiseGradingPane.getFileFromChooser(action.bgp.parent, null, JFileChooser.OPEN_DIALOG, false);
        if (attachFile == null) {
            return;
        }

        int answer = JOptionPane.showConfirmDialog(action.bgp.parent, "A copy of the selected file will be made and attached as this grading draft.\nAny new changes made to the original document will not be reflected in this copy.", "Confirm Attachment Request", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

        // Only OK goes on; cancelling or closing the dialog leaves the draft untouched.
        if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
            return;
        } else {//user confirmed, proceed
            // Snapshot of the editor text taken before anything changes, so the catch block can
            // restore it.
            String backupText = action.bgp.mainView.getText();
            // Declared outside the try so the catch block can delete a partial copy; it stays null
            // if the failure comes before the path is built.
            File internalFile = null;

            try {
                action.bgp.startProgView("Attaching external draft as working body...");
                String papDir = Constants.getClientPaperDirectory();
                String attachFilename = attachFile.getName();

                // The copy keeps the source's name, so choosing essay.doc gives <paper
                // dir>WorkingDraft/Files/essay.doc; no separator is added after the paper
                // directory string.
                internalFile = new File(papDir + "WorkingDraft/Files/" + attachFilename);

                DocumentUtilities.duplicateFile(attachFile, internalFile);

                Blaise_Draft draft = action.bgp.parent.document.getWorkingDraft();
                // The draft links to the internal copy, not the user's original, which is why
                // later edits to the original are not seen.
                draft.setExternalBodyLink(internalFile);
                action.bgp.myUIStateDelegate.setExternalBody(true);

            } catch (IOException e) {

                JOptionPane.showMessageDialog(action.bgp.parent, e.toString(), "Could not attach document", JOptionPane.ERROR_MESSAGE);

                //restore original state, because something didn't work
                Blaise_Draft draft = action.bgp.parent.document.getWorkingDraft();
                // Rollback: drop the link, then clear the external-body and modified flags.
                draft.removeExternalBody();
                action.bgp.myUIStateDelegate.setExternalBody(false);
                action.bgp.myUIStateDelegate.setModified(false);

                // The exists check skips deletion when the copy was never created.
                if (internalFile != null && internalFile.exists()) {
                    internalFile.delete();
                }

                action.bgp.mainView.setText(backupText);

            } finally {
                action.bgp.stopProgView();
            }
        }
    }
}
