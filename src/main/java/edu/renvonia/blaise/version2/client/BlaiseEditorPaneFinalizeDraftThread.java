/*
 * Finalizes the paper's working draft on a background thread. The user confirms (unless the
 * command is quiet) and enters a title, and the code makes sure there is a save file. It then
 * moves the draft's external files into a per-draft folder, stamps the draft with paper ID,
 * number, title and turn-in date, adds it to the paper and installs an empty working draft. The
 * editor is reset on the event thread, then the save action runs. This thread waits on
 * bep.saveThread before copying saveFailed into finalizeCancelled.
 */
package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.DocumentUtilities;
import edu.renvonia.blaise.version2.documents.ExternalFile;
import edu.renvonia.blaise.version2.util.Blaise_Calendar;
import edu.renvonia.blaise.version2.util.Constants;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * BlaiseEditorPaneFinalizeDraftThread is the thread run by the finalize draft action:
 * the working draft becomes the next numbered draft of the paper, a fresh
 * working draft is started and the paper is saved.  On cancel or failure
 * bep.finalizeCancelled is left set, for the actions that join this thread.
 */
class BlaiseEditorPaneFinalizeDraftThread extends Thread {

    /**
     * An action command equal to this skips the confirmation dialog; the title prompt still
     * appears.
     */
    private static final String QUIETLY = "do-action-quietly";

    private final ActionEvent actionEvent;
    final BlaiseEditorPane.FinalizeDraftAction action;

    /** Stores the finalize action and the triggering event */
    BlaiseEditorPaneFinalizeDraftThread(BlaiseEditorPane.FinalizeDraftAction fa, ActionEvent ae) {
        action = fa;
        actionEvent = ae;
    }

    public void run() {
        final BlaiseEditorPane bep = action.bep;
        // Set first so that every early return (declined, no title, no save file, failed move)
        // leaves the finalize marked cancelled; only the last line of run changes it.
        bep.finalizeCancelled = true;
        Blaise_Paper paper = bep.parent.document;
        Blaise_Draft draft = paper.getWorkingDraft();

        if (!QUIETLY.equals(actionEvent.getActionCommand())) {
            int answer = JOptionPane.showConfirmDialog(bep.parent,
                    "A finalized draft can no longer be changed.\n" +
                    "Do you want to finalize the working draft?",
                    "Finalize Draft", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (answer != JOptionPane.OK_OPTION)
                return;
        }

        // The draft count names the new draft, while its files folder uses one less: a count of
        // "3" gives Draft2/Files/ under the client paper directory.
        String number = paper.draftCount();
        String title = (String)JOptionPane.showInputDialog(bep.parent,
                "Please enter a title for draft " + number + ".",
                "Finalize Draft", JOptionPane.QUESTION_MESSAGE, null, null, "");
        // A cancelled input dialog gives null; an empty title is accepted.
        if (title == null)
            return;

        // The finalized paper is saved
        if (bep.saveFile == null || bep.saveFile.getName().equals(""))
            bep.saveFile = BlaiseEditorPane.getFileFromChooser(bep.parent,
                    Constants.getUserDirectory(), JFileChooser.SAVE_DIALOG);
        // Still null when the user cancels the chooser, which cancels the finalize.
        if (bep.saveFile == null)
            return;

        // The draft's files move from the working draft's folder to its own
        File dir = new File(Constants.getClientPaperDirectory() + "Draft" +
                (Integer.parseInt(number) - 1) + "/Files/");
        try {
            dir.mkdirs();
            // A false result from the move becomes an IOException so that it shares the error
            // dialog below with real I/O failures.
            if (!DocumentUtilities.moveExternalFiles(draft, dir))
                throw new IOException("The draft's files could not be moved to " + dir);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(bep.parent, e.toString(),
                    "Cannot Finalize Draft", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Vector files = draft.getExternalFiles();
        // A null list is skipped, and only files that already have a reference are repointed, by
        // file name, into the new folder.
        for (int i = 0; files != null && i < files.size(); i++) {
            ExternalFile ef = (ExternalFile)files.elementAt(i);
            if (ef.getFileReference() != null)
                ef.setFileReference(new File(dir, ef.getFilename()));
        }
        boolean external = draft.hasExternalBody();
        // An external body keeps being external and gets its link repointed only if it had one;
        // otherwise the editor's text becomes the draft body.
        if (external && draft.getExternalBodyLink() != null)
            draft.setExternalBodyLink(new File(dir, draft.getExternalBodyFilename()));
        else if (!external)
            draft.setBody(bep.mainView.getText());

        // The server gives the draft its ID when the paper is submitted
        draft.setDraftID("");
        draft.setPaperID(paper.getPaperID());
        draft.setDraftNumber(number);
        draft.setTitle(title);
        draft.setTurninDate(Blaise_Calendar.getDate());
        paper.addDraft(draft);

        // A fresh working draft
        paper.setWorkingDraft(new Blaise_Draft());
        final boolean wasExternal = external;
        try {
            // invokeAndWait finishes the editor reset on the event thread before the save action
            // is started from this thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (wasExternal)
                        bep.myUIStateDelegate.setExternalBody(false);
                    else
                        bep.mainView.setText("");
                }
            });
        } catch (Exception e) {
            System.out.println(e);
        }

        bep.saveAction.actionPerformed(new ActionEvent(bep,
                ActionEvent.ACTION_PERFORMED, BlaiseEditorPane.SaveAction.NAME));
        try {
            // Joining the save thread means saveFailed is read after that save ends; an interrupt
            // skips the wait.
            bep.saveThread.join();
        } catch (InterruptedException e) {}

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bep.parent.updateDraftsWindow();
            }
        });
        bep.myUIStateDelegate.resetButtonsAndMenus();
        bep.finalizeCancelled = bep.saveFailed;
    }
}
