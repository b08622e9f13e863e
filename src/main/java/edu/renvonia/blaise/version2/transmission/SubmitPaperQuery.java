/*
 * Extends TransmissionQuery with one getter that returns a Blaise_Paper.
 */
package edu.renvonia.blaise.version2.transmission;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;

public interface SubmitPaperQuery extends TransmissionQuery{

	public Blaise_Paper getUpdatedPaper();
}
