/*
 * Confirms and performs the check-in of a set of paper entries. The dialog shows how many papers
 * were picked and offers to stage them rather than check them in now; DoCheckinAction then hides
 * it and, on its own thread, opens each entry's paper file, fills in grader IDs and names on
 * comments, and sends it with a staging or check-in query. Each entry that transmits is passed to
 * the callback's handleEntry, and the first failure stops the loop with an error message.
 * checkinDone always ends the run, with true only when every entry went through.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.TransmissionQuery;
import edu.renvonia.blaise.version2.util.Constants;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class which provides the checkinDialog
 *
 */
public class CheckinDialog extends JDialog {
	/**
	 * Package-visible so DoCheckinAction can reach the grader's ID, info and progress view through
	 * it; when null, the dialog centres on the screen instead.
	 */
	BlaiseGradingPortal parent;
	/**
	 * Holds PaperStore.Entry objects, which the check-in thread casts and processes in order.
	 */
	Vector entries;
	private JCheckBox stageCB;
	CheckinCallBack checkinCallback;
	
	private static final int WIDTH = 270;
	private static final int HEIGHT = 120;
	
	public CheckinDialog(BlaiseGradingPortal parent, Vector entries, CheckinCallBack cicb) {
		super(parent, "Check in Papers", true);
		this.parent = parent;
		this.entries = entries;
		this.checkinCallback = cicb;
		
		// The GUI is built later on the event thread, so the constructor returns before the dialog
		// appears; being modal, setVisible(true) then blocks that event callback until the dialog
		// is hidden.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
	
	private void createAndShowGUI() {
		Container cont = getContentPane();
		cont.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
				
		int size = entries.size();
		
		// One entry reads "1 paper"; any other count, zero included, uses "papers".
		JLabel infoL = new JLabel("You have selected " + size + ((size == 1) ? " paper" : " papers") + " to check in.\n");		
		stageCB = new JCheckBox("Stage checked in papers until later");
		// Checked by default, so unless the user clears it the papers go through getStagePapers
		// rather than getCheckInPapers.
		stageCB.setSelected(true);
		
		JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
	
		JButton checkinB = new JButton(new DoCheckinAction(this));
		checkinB.setText("Check in Papers");
		

		c.weightx = 1;

		//first line
		c.weighty = .3;
		c.gridwidth = 2;
		cont.add(infoL, c);

		//second line
		c.gridy = 1;
		c.weighty = .4;
		cont.add(stageCB, c);


		//third line
		c.gridy = 2;
		c.weighty = .3;
		// Each button spans one column: the first added takes the left cell and gridx = 1 puts the
		// second on the right, with Cancel placed left on OS X and right elsewhere.
		c.gridwidth = 1;
		
		if (Constants.isOSX()) {
			cont.add(cancelB, c);
		} else {
			cont.add(checkinB, c);			
		}
		
		c.gridx = 1;
		
		if (Constants.isOSX()) {
			cont.add(checkinB, c);				
		} else {
			cont.add(cancelB, c);
		}
		
		int pX, pY, pW, pH;
		if(parent == null) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			pX = 0;
			pY = 0;
			pW = screen.width;
			pH = screen.height;
		} else {
			pX = parent.getX();
			pY = parent.getY();
			pW = parent.getWidth();
			pH = parent.getHeight();
		}
		// Centres on the parent; for a parent at x = 100 with width 800, myX = 100 + 400 - 135 =
		// 365.
		int myX = pX + pW/2 - WIDTH/2;
		int myY = pY + pH/2 - HEIGHT/2;

		setSize(WIDTH, HEIGHT);
		//set location to the center of the parent frame
		setLocation(myX, myY);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setResizable(false);

		// Pressing Enter starts the check-in.
		getRootPane().setDefaultButton(checkinB);

		
		
		setVisible(true);
	}
	
        /**
         * Runs the check-in for the dialog's entries; it reads the dialog's checkbox, entries,
         * parent and callback directly.
         */
        static class DoCheckinAction extends AbstractAction {
                public static final String NAME = "do-checkin-paper-action";

                final CheckinDialog dialog;
                
                public DoCheckinAction(CheckinDialog dialog) {
                        super(NAME);

                        this.dialog = dialog;
                        
                        // short description, for tool tips
                        this.putValue(Action.SHORT_DESCRIPTION, "Checkin the currently selected papers.");
                        this.putValue(Action.ACTION_COMMAND_KEY, NAME);
                }
                
                /**
                 * Comments with a null or empty grader ID are claimed for the current user first,
                 * so the following test then renames them too; comments bearing another grader's
                 * ID keep their name.
                 */
                final void updateGraderName(Blaise_Paper paper) {
                	Vector drafts = paper.getDrafts();
                	int dSize = drafts.size();
                	for(int i = 0; i < dSize; i++) {
                		Blaise_Draft d = (Blaise_Draft)drafts.elementAt(i);
                		
                		Vector comments = d.getComments();
                		int cSize = comments.size();
                		
                		for(int j = 0; j < cSize; j++) {
                			Blaise_Comment c = (Blaise_Comment)comments.elementAt(j);
                			
                			String gID = c.getGraderID();
                			if(gID == null || gID.equals(""))
                				c.setGraderID(dialog.parent.getUserID());

                			//if the graderID matches this user's id, change the name in paper
                			if(c.getGraderID().equals(dialog.parent.getUserID()))
	                			c.setGraderName(dialog.parent.getGraderInfo().getName(false));
                		}
                	}
                }
                
                public void actionPerformed(ActionEvent ae) {
                	// Read before hiding, and applied to every entry in this run.
                	final boolean stage = dialog.stageCB.isSelected();
                	
                	dialog.setVisible(false);
                	
                	// Work runs off the event thread so the UI can show progress while files are
                	// opened and transmitted.
                	Thread thread = new Thread() {
                		public void run() {
                			boolean success = false;
                        	try {
	                			dialog.parent.startProgView("Checking in papers...");
	                			
	                			BackendFileHandler handler = new BackendFileHandler();
	                			// One file handler and BlaiseFile are reused, with newJob pointing
	                			// them at each entry's paper in turn.
	                			BlaiseFile bf = new BlaiseFile();
	                			
	                			int size = dialog.entries.size();
	                			
	                			for(int i = 0; i < size; i++) {
	                				PaperStore.Entry entry = (PaperStore.Entry)dialog.entries.elementAt(i);
	                				
	                				Blaise_Paper paper = new Blaise_Paper();
	                				bf.newJob(paper, new File(entry.getPaperFilePath()), handler);
	                				
	                				try {
	                					bf.openPaper();
	                				} catch (IOException e) {
	                					dialog.parent.stopProgView();
	                					System.out.println(e);
	                					JOptionPane.showMessageDialog(dialog.parent, 
	                							"Could not open Blaise Paper for transmission.\n(Exception:" + e + ')', 
	                							"An Error Occurred", JOptionPane.ERROR_MESSAGE);
	                					
	                					// Returning skips the remaining entries; those already
	                					// transmitted have already been handed to the callback,
	                					// and the finally block reports failure.
	                					return;
	                				}
	                				
	                				updateGraderName(paper);

	                				TransmissionQuery tq;
	                				if(stage) {
	                					tq = TransmissionHandler.getStagePapers(paper, TransmissionHandler.GRADER_TYPE);
	                				} else {
	                					tq = TransmissionHandler.getCheckInPapers(paper, TransmissionHandler.GRADER_TYPE);	                					
	                				}
	                				
	                				// A failed transmit stops the run in the same way as an
	                				// unreadable paper, showing the query's message.
	                				if(!tq.transmit()) {
	                					dialog.parent.stopProgView();
	                					JOptionPane.showMessageDialog(dialog.parent, tq.getMessage(), "Transmission Failure", JOptionPane.ERROR_MESSAGE);
	                					
	                					return;
	                				}
	                				
	                				// Only reached after a successful transmit, so the callback
	                				// only ever receives papers that were sent.
	                				dialog.checkinCallback.handleEntry(entry);
	                			}
	                			success = true;
                        	} finally {
                        		// Runs after completion, an early return or an exception, so the
                        		// caller is always told the run ended.
                        		dialog.checkinCallback.checkinDone(success);
                        		dialog.parent.stopProgView();                        		
                        	}
                		}
                	};
                	
                	thread.start();
                	
                } //actionPerformed
                
        }
}
