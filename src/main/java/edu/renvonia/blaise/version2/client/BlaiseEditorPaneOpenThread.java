package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.Constants;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * BlaiseEditorPaneOpenThread is the thread run by the open action: it opens a
 * Blaise Paper (chosen by the user, or named by the action command) and puts
 * its working draft into the editor.
 */
class BlaiseEditorPaneOpenThread extends Thread {

    private final ActionEvent actionEvent;
    final BlaiseEditorPane.OpenAction openAction;

    /** Stores the open action and the triggering event */
    BlaiseEditorPaneOpenThread(BlaiseEditorPane.OpenAction oa, ActionEvent ae) {
        openAction = oa;
        actionEvent = ae;
    }

    public void run() {
        final BlaiseEditorPane bep = openAction.bep;

        // Wait until the user has answered whether to save the current paper
        try {
            // Polls every 100 ms until the open action has its answer to the save question. An
            // interrupt abandons the open.
            while (!openAction.saveRan)
                Thread.sleep(100);
        } catch (InterruptedException e) {
            return;
        }
        // Reset so the next open waits for its own answer.
        openAction.saveRan = false;
        int save = openAction.save;
        // NO goes straight on without saving.
        if (save == JOptionPane.CANCEL_OPTION || save == JOptionPane.CLOSED_OPTION)
            return; // cancels the action
        else if (save == JOptionPane.YES_OPTION) {
            try {
                // With YES, the open waits for the save, and a failed save stops it.
                bep.saveThread.join();
            } catch (InterruptedException e) {}
            if (bep.saveFailed)
                return; // the paper stays open with its changes
        }

        File openFile;
        String command = actionEvent.getActionCommand();
        // The action's own name means ask the user; any other command is taken as a path.
        if (command.equals(BlaiseEditorPane.OpenAction.NAME))
            openFile = BlaiseEditorPane.getFileFromChooser(bep.parent,
                    Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG);
        else
            openFile = new File(command);
        if (openFile == null)
            return;

        try {
            bep.startProgView("Opening Blaise Paper...");

            // a file that is not a paper leaves the open paper's files alone
            bep.getBPFromFile(openFile, false);
            // need to delete any files already in the temp directory for blaise
            bep.deleteExistingDir();
            // Read again now that the temp folder is cleared. An exception from the first read
            // skips that clearing.
            Blaise_Paper p = bep.getBPFromFile(openFile);

            bep.parent.document = p;
            bep.saveFile = openFile;

            // Final copy for the inner class.
            final File file = openFile;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The working draft goes into the editor, or its external body link
                    boolean external = bep.parent.document.getWorkingDraft().hasExternalBody();
                    bep.myUIStateDelegate.setExternalBody(external);
                    if (!external) {
                        bep.mainView.setText(bep.parent.document.getWorkingBody());
                        // an empty working draft leaves the editor empty
                        Document doc = bep.mainView.getDocument();
                        try {
                            // Text that is only whitespace after loading is replaced by an empty
                            // editor.
                            if (doc.getText(0, doc.getLength()).trim().length() == 0)
                                bep.mainView.setText("");
                        } catch (BadLocationException e) {}
                    }

                    bep.myUIStateDelegate.setTitle(file.getAbsolutePath());
                    bep.parent.updateDraftsWindow();
                    bep.myUIStateDelegate.resetButtonsAndMenus();
                    // For an external body the editor is made read-only in a later event, once
                    // this one has finished.
                    if (external)
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                bep.mainView.setEditable(false); // after the reset
                            }
                        });
                }
            });
        } catch (Exception e) {
            // not a Blaise Paper, or it could not be read
            System.out.println(e);
            // Stopped before the error dialog so the progress view is gone while the dialog shows;
            // finally stops it again.
            bep.stopProgView();
            JOptionPane.showMessageDialog(bep.parent, "An Error Occurred " +
                    "that prevented the Blaise Document from opening.",
                    "Cannot Open Paper", JOptionPane.ERROR_MESSAGE);
        } finally {
            bep.stopProgView();
        }
    }
}
