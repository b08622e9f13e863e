/*
 * A Thread that opens a Blaise_Paper for the grading pane, taking the file either from a chooser
 * or from a path carried in the action command, and installs it as the parent frame's document. It
 * writes shared state on the pane's parent (document, current draft, save file) from this thread
 * and passes the Swing view swap to the event thread with invokeLater. A progress view is started
 * just before loading and stopped in the finally block on every exit from the try.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.Constants;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
* BlaiseGradingPaneOpenThread is a thread which is run by the open action, namely to open
* a new document (Blaise_Paper)
*/
class BlaiseGradingPaneOpenThread extends Thread {

	private final ActionEvent actionEvent;
	/**
	 * Gives access to the grading pane (bgp) and its owner, whose components and state this thread
	 * changes.
	 */
	final BlaiseGradingPane.OpenAction openAction;

	/** Parameterized constructor. Stores the open action and the triggering event
	*/
	BlaiseGradingPaneOpenThread( BlaiseGradingPane.OpenAction oa, ActionEvent ae ) {
		openAction = oa;
		actionEvent = ae;
	}

	/** The main 'function' of the action thread. Opens a new Blaise Paper, showing an error on an IO Exception
	*/
	public void run() {
		System.out.println("OpenAction.thread");
		File openFile;
		System.out.println("ae.getActionCommand()");
		String command = actionEvent.getActionCommand();

		// A command equal to the action's NAME means a plain open request, so a chooser is shown;
		// any other command is used as a file path, e.g. "/tmp/p.bp" opens that file with no
		// chooser.
		if(command.equals(BlaiseGradingPane.OpenAction.NAME)) {
			openFile = BlaiseGradingPane.getFileFromChooser( openAction.bgp.parent, Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG );
		}
		else{
			openFile = new File(command);
		}

		// A null file or a path that does not exist ends the thread quietly, before any progress
		// view is started.
		if(openFile == null)
			return;
		if(!openFile.exists())
			return;

		Blaise_Paper paper;

		System.out.println("Opening Blaise Paper... (before try)");

		try {

			/** Open the Blaise Document */

			System.out.println("Opening Blaise Paper... (after try)");
			openAction.bgp.startProgView("Opening Blaise Paper...");
			paper = openAction.bgp.getBPFromFile(openFile);

			// A null paper returns at once, but the finally block still stops the progress view.
			if(paper == null)
					return;

			// The new paper replaces the parent's document, and the current draft is cleared
			// before the drafts window is rebuilt.
			openAction.bgp.parent.document = paper;
			openAction.bgp.parent.current_draft = null;

			System.out.println("Updating drafts window");

			// Component changes run later on the event thread, so they may happen after the save
			// file and title below are set.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					openAction.bgp.parent.updateDraftsWindow();

					openAction.owner.draftMessageLabel.setText("<html><h3>Please select the draft you would like to mark.</h3></html>");
                // The grading view is swapped for the prompt label only once; clearing the flag
                // stops a later open from removing a view that is no longer there.
                if (openAction.bgp.STATEMarkingModeActive == true) {
                    openAction.bgp.remove(openAction.owner.gradingView);
                    openAction.bgp.add(openAction.owner.draftMessageLabel);
                    openAction.bgp.STATEMarkingModeActive = false;
                }
                else{
						System.out.println("****** STATEMarkingMode NOT ACTIVE ******");
					}

				} // run()
			});


			// The save file and window title change only after a paper has loaded.
			openAction.bgp.parent.saveFile = openFile;
			openAction.bgp.myUIStateDelegate.setTitle(openAction.bgp.parent.saveFile.getAbsolutePath());
			openAction.bgp.myUIStateDelegate.resetButtonsAndMenus();

			/** catch IOExceptions while opening */

		} catch (IOException e) {
			System.out.println("Uh oh, IOException...");
			// After the progress view is stopped, an error dialog is shown and the thread returns;
			// the finally block then runs as well.
			openAction.bgp.stopProgView();
			JOptionPane.showMessageDialog( openAction.bgp.parent,"An Error Occurred that prevented the Blaise Document from opening.", "Cannot Open Paper", JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			openAction.bgp.stopProgView();
		}
		return;
	}

} // end BlaiseGradingPaneOpenThread
