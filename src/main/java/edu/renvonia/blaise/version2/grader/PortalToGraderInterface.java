package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;

import java.io.File;

/**
 *
 * <p>Title: PortalToGraderInterface.java</p>
 * <p>Description: The interface which the Blaise grading module panes
 * implement in order to communicate with the BlaiseGradingPortal object.</p>
 *
 */
public interface PortalToGraderInterface 
{
	public Blaise_Paper getPaper();
	public File getPaperFile();
	public GraderInfo getGraderInfo();
	/**
	 * Each status call names its paper by ID string. The three setters cover the working, graded
	 * and ungraded states.
	 */
	public void setStatusWorking(String paperID);
	public void setStatusGraded(String paperID);
	public void setStatusUngraded(String paperID);
	public void done(String paperID);
}
