/*
 * Extends TransmissionQuery with one getter that returns the papers as a Vector.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

public interface PaperDownloadQuery extends TransmissionQuery{

	public Vector getPapers();
}
