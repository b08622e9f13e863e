/*
 * Shows a modal dialog in which a grader picks one course or all courses and asks the server to
 * tell those students their papers are graded. The constructor defers building and showing the
 * window to the event thread. The combo box holds PairObject entries, and a null course stands for
 * all courses. DoStagingAction hides the dialog and, on a background thread, gathers the course
 * IDs and sends the staged-papers request. The parent portal shows progress meanwhile, and a
 * failed transmission is reported in an error dialog.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.transmission.Course;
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *
 * <p>Title: StagingDialog.java</p>
 * <p>Description: Displays a dialog after grading a set of papers in order
 * to notify the students that their papers are graded.</p>
 */
public class StagingDialog extends JDialog 
{
    /**
     * May be null; the dialog is then centred on the whole screen.
     */
    BlaiseGradingPortal parent;
	GraderInfo graderInfo;
	//contains both a course and its display name, see PairObject below
	private JComboBox courseCB;
	private static final int WIDTH = 270, HEIGHT = 160;
	
	public StagingDialog(BlaiseGradingPortal parent, GraderInfo graderInfo)
	{
		super(parent, "Staged Paper Return", true);
        this.parent = parent;
		this.graderInfo = graderInfo;
		// Because the dialog is modal, setVisible(true) inside createAndShowGUI blocks until it
		// closes; deferring it lets the constructor return first.
		SwingUtilities.invokeLater(new Runnable(){public void run(){createAndShowGUI();} });
	}
	
	private void createAndShowGUI()
	{
		Container cont = this.getContentPane();
		cont.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		JLabel infoL = new JLabel("<html><center><p>To notify students that their papers" +
									" have been graded simply choose a course.</p></center>" +
									"<html>");
		
		//fill the courseCB with the appropriate courses
		courseCB = new JComboBox();
		// The null course marks the all-courses entry; actionPerformed tests for null to expand it
		// to every course.
		courseCB.addItem(new PairObject(null, "All Courses"));
		Course[] courses = graderInfo.getCourses();
		for(int i = 0; i < courses.length; i++)
		{
			// The label comes from graderInfo's name lookup, keyed by the course ID.
			String name = graderInfo.getCourseNameForID(courses[i].getCourseID());
			courseCB.addItem(new PairObject(courses[i], name));
		}

		JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(
				new ActionListener()
				{ public void actionPerformed(ActionEvent e)
					{ setVisible(false); dispose(); } } );
				
		JButton notifyB = new JButton(new DoStagingAction(this));
		notifyB.setText("Notify Students");
		
		// Row 0 holds the label across both columns, row 1 holds the combo box unstretched, and
		// row 2 holds the two buttons side by side.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.6;
		cont.add(infoL , c);
		
		c.gridy = 1;
        c.weighty = 0.2;
        c.fill = GridBagConstraints.NONE;
		cont.add(courseCB, c);
		
		c.gridy = 2;
		c.gridwidth = 1;
		// The button order follows the platform: on OS X Cancel sits left and Notify right,
		// elsewhere the reverse.
		if(Constants.isOSX())
            cont.add(cancelB, c);
        else
            cont.add(notifyB, c);
		c.gridx = 1;
		if(Constants.isOSX())
            cont.add(notifyB, c);
        else
		    cont.add(cancelB, c);

        int pX,pY,pW,pH;
        if(this.parent == null)
        {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            pX = 0;
            pY = 0;
            pW = screen.width;
            pH = screen.height;
        }
        else
        {
            pX = parent.getX();
            pY = parent.getY();
            pW = parent.getWidth();
            pH = parent.getHeight();
        }

		// Centres on the parent, e.g. a parent at (100,50) sized 800x600 gives x = 100+400-135 =
		// 365 and y = 50+300-80 = 270.
		int my_X = pX + pW/2 - WIDTH/2;
		int my_Y =pY + pH/2 - HEIGHT/2;
		
		setSize(WIDTH, HEIGHT);
		setLocation(my_X, my_Y);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Pressing Enter triggers the notify action.
        getRootPane().setDefaultButton(notifyB);
		setResizable(false);
		setVisible(true);
	}
	
	//this class sends a request to the server to notify the students
	//that their papers are graded
	static class DoStagingAction extends AbstractAction
	{
		public static final String NAME = "do-staging-action";
		final StagingDialog dialog;
		public DoStagingAction(StagingDialog dialog)
		{
			super(NAME);
			this.dialog = dialog;
			putValue(SHORT_DESCRIPTION, "Send students notifications that their papers are graded.");
			putValue(ACTION_COMMAND_KEY, NAME);
		}

		public void actionPerformed(ActionEvent ae)
		{
			//get the course the user selected
			final Course course = ((PairObject)dialog.courseCB.getSelectedItem()).course;
			dialog.setVisible(false);
			Thread thread = new Thread()
			{
				public void run()
				{
					//finally block makes sure the progress view always goes away
					try{
						dialog.parent.startProgView("Sending notification request...");
						Vector cIDs = new Vector();
						// The all-courses entry sends every course ID held by graderInfo;
						// otherwise only the chosen one is sent, each boxed as a Long.
						if(course == null) //all courses
						{
							Course[] courses = dialog.graderInfo.getCourses();
                            for(int i=0;i<courses.length;i++)
                            {
                                cIDs.addElement(new Long(courses[i].getCourseID()));
                            }
						}
						else
						{ cIDs.addElement(new Long(course.getCourseID())); }

						BlaiseGradingPortal portal = dialog.parent;
						TransmissionQuery tq = TransmissionHandler.getSendStagedPapers
													(cIDs, TransmissionHandler.GRADER_TYPE);
						if(!tq.transmit())
						{
							// The progress view is stopped before the error dialog so it does not
							// stay over the message.
							dialog.parent.stopProgView();
							JOptionPane.showMessageDialog(dialog.parent, 	tq.getMessage(), 
												"Transmission Failure", JOptionPane.ERROR_MESSAGE);
						}
					}
					finally
					{
						// Runs on every path, including exceptions, so the progress view is always
						// removed.
						dialog.parent.stopProgView();
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * JComboBox displays items through toString, so each entry shows its label while carrying its
	 * Course.
	 */
	private class PairObject
	{
		public Course course;
		public String toString;
		
		public PairObject(Course course, String toString)
		{
			this.course = course;
			this.toString = toString;
		}
			
		public String toString()
		{ return toString; }
	}
}
