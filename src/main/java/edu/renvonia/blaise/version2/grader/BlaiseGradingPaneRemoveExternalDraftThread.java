/*
 * Detaches the external body from the working draft, clears the pane's external-body flag and
 * deletes the linked internal copy if it exists on disk.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Draft;

import java.io.File;

class BlaiseGradingPaneRemoveExternalDraftThread extends Thread {

    private final BlaiseGradingPane.RemoveExternalDraftAction action;

    BlaiseGradingPaneRemoveExternalDraftThread(BlaiseGradingPane.RemoveExternalDraftAction action) {
        this.action = action;
    }

    public void run() {

        Blaise_Draft draft = action.bgp.parent.document.getWorkingDraft();
        // Fetched before removeExternalBody, so the file can still be found and deleted after the
        // link is dropped.
        File internalFile = draft.getExternalBodyLink();

        draft.removeExternalBody();
        action.bgp.myUIStateDelegate.setExternalBody(false);

        if (internalFile != null && internalFile.exists()) {
            internalFile.delete();
        }
    }
}
