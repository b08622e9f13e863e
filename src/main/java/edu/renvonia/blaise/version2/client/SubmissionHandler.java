package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;

/**
 * An interface designed to ensure that a class can do all of
 * the things needed to successfully request a submit.
 */
public interface SubmissionHandler {

    /**
     * Save the paper, and return whether it was successful.
     */
    public boolean savePaper(Blaise_Paper paper);

    /**
     * Revert to the state the editor was in before the
     * submission wizard was invoked.
     */
    public void revertToSaved();

    /**
     * Return whether the handler has a working draft that can
     * be finalized.
     */
    public boolean hasWorkingDraft();

    /**
     * Return true if the handler must finalize the current
     * draft, false otherwise.
     */
    public boolean mustFinalizeDraft();

    /**
     * Finalize the working draft, and return true if the
     * finalize was successful.
     */
    public boolean finalizeDraft();

    /**
     * Return the paper being edited.
     */
    public Blaise_Paper getPaper();

    /**
     * Start the progress view with the given text.
     */
    public void startProgView(String text);

    /**
     * Stop the progress view which is currently running.
     */
    public void stopProgView();

    /**
     * Called when the wizard is finished or cancelled.
     */
    public void done();
}
