/*
 * Has the same shape as PaperDownloadQuery: TransmissionQuery plus a getPapers Vector getter.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

public interface PaperSearchQuery extends TransmissionQuery{

	public Vector getPapers();
}
