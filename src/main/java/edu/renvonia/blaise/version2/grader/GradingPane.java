package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.GraderFileHandler;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.SelectAllAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 *	<p> The pane of the papers the grader has checked out.  Each paper is kept
 *	 as a .bls file in the grader's paper directory and recorded in the grader's
 *	 <code>PaperStore</code>, so the papers are still there after a restart and
 *	 in cached (offline) mode.
 *	<p> From here a paper is opened in the document grader, graded papers are
 *	 checked in (or staged) and staged papers are returned to the students.
 *  @see PaperStore
 *  @see CheckinDialog
 *  @see StagingDialog
 *  @see Blaise_Document_Grader
 */
public class GradingPane extends AbstractPortalPane implements CheckinCallBack
{
	/////////////////////////////////////////////////////////////////////////////
	// Variables //
	//////////////////////////////////////////////////////////////////////////////////
	/** Status of a paper not graded yet */
	static final String UNGRADED = "Ungraded";
	/** Status of a paper whose grading has started */
	static final String WORKING = "Working";
	/** Status of a paper whose grading is finished */
	static final String GRADED = "Graded";

	BlaiseGradingPortal parent;

	/** The grader's checked out papers */
	PaperStore store;

	/** Table of the checked out papers */
	JTable table;

	GradingTableModel tableModel;

	/** Buttons for grading and for checking in papers */
	JButton gradeB, checkinB;

	/////////////////////////////////////////////////////////////////////////////
	// Inner Classes //
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 *	<p> The model of the table of the <code>GradingPane</code>; its rows are
	 *	 the entries of the paper store.
	 */
	static class GradingTableModel extends AbstractTableModel
	{
		/** Names of each column */
		private final String[] columns;
		/** The entries of the paper store, in the order they were added */
		private Vector entries;
		private final GradingPane pane;
		//--------------------------------------------------------------------------

		public GradingTableModel(GradingPane pane) {
			this.pane = pane;
			columns = new String[]{"Course", "Assignment", "Student",
			 "Draft Count", "Turn-in Date", "Status"};
			entries = new Vector();
		}
		//--------------------------------------------------------------------------

		public int getRowCount() { return entries.size(); }
		//--------------------------------------------------------------------------

		public String getColumnName(int i) { return columns[i]; }
		//--------------------------------------------------------------------------

		public int getColumnCount() { return columns.length; }
		//--------------------------------------------------------------------------

		/** Returns the value of the cell requested, depending on the column. */
		public Object getValueAt(int row, int column) {
			PaperStore.Entry entry = (PaperStore.Entry)entries.elementAt(row);
			switch(column) {
				case 0:
				 return entry.getCourse();
				case 1:
				 return pane.parent.getGraderInfo().getAssignmentNameForID(entry.getAssignmentID());
				case 2:
				 return entry.getFirstName() + ' ' + entry.getLastName();
				case 3:
				 return entry.getDraftCount();
				case 4:
				 return entry.getTurninDate();
				case 5:
				 return entry.getStatus();
				default:
				 return "Invalid";
			}
		}
		//--------------------------------------------------------------------------

		/** Returns the store entry at the given row */
		public PaperStore.Entry getEntryAt(int row) {
			return (PaperStore.Entry)entries.elementAt(row);
		}
		//--------------------------------------------------------------------------

		/** Reads the rows again from the paper store */
		public void refresh() {
			Vector ids = new Vector( pane.store.getPaperIDs() );
			Vector newEntries = new Vector();
			for( int i=0; i<ids.size(); i++ ) {
				PaperStore.Entry entry = pane.store.getEntry( (String)ids.elementAt(i) );
				if( entry != null )
					newEntries.addElement( entry );
			}
			entries = newEntries;
			fireTableDataChanged();
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/**
	 *	<p> Opens the selected paper in the document grader.
	 */
	static class GradeAction extends AbstractAction
	{
		public static final String NAME = "grade-paper-action";
		final GradingPane pane;
		//--------------------------------------------------------------------------

		public GradeAction(GradingPane pane) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION, "Grade the selected paper");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			PaperStore.Entry entry = pane.tableModel.getEntryAt( pane.table.getSelectedRow() );
			try {
				new Blaise_Document_Grader( pane.graderInterface(entry) );
			}
			catch( IOException e ) {
				JOptionPane.showMessageDialog( pane.parent,
				 "Could not open the Blaise Paper for grading.\n(Exception:" + e + ')',
				 "An Error Occurred", JOptionPane.ERROR_MESSAGE );
			}
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/**
	 *	<p> Checks in the selected papers through a <code>CheckinDialog</code>.
	 */
	static class CheckinAction extends AbstractAction
	{
		public static final String NAME = "checkin-papers-action";
		final GradingPane pane;
		//--------------------------------------------------------------------------

		public CheckinAction(GradingPane pane) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION, "Check in the selected papers");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			int[] selected = pane.table.getSelectedRows();
			final Vector entries = new Vector();
			for( int i=0; i<selected.length; i++ )
				entries.addElement( pane.tableModel.getEntryAt(selected[i]) );

			Thread thread = new Thread() {
				public void run() {
					if( !pane.parent.offerOnline() ) return;
					new CheckinDialog( pane.parent, entries, pane );
				}
			};
			thread.start();
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/**
	 *	<p> Returns the staged papers to the students through a <code>StagingDialog</code>.
	 */
	static class StagingAction extends AbstractAction
	{
		public static final String NAME = "return-staged-action";
		final GradingPane pane;
		//--------------------------------------------------------------------------

		public StagingAction(GradingPane pane) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION, "Return the staged papers to the students");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			Thread thread = new Thread() {
				public void run() {
					if( !pane.parent.offerOnline() ) return;
					new StagingDialog( pane.parent, pane.parent.getGraderInfo() );
				}
			};
			thread.start();
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/**
	 *	<p> Reads the grader's paper store.
	 */
	public GradingPane(BlaiseGradingPortal _parent) {
		super(_parent);
		parent = _parent;
		store = new PaperStore( parent.getUserID() );
		tableModel = new GradingTableModel(this);
		tableModel.refresh();
	}
	//--------------------------------------------------------------------------

	/** The papers are kept locally, so nothing changes with the login type */
	protected void onlineStatusChange(int loginType) {
	}
	//--------------------------------------------------------------------------

	/**
	 *	<p> Saves the checked out papers as .bls files in the grader's paper
	 *	 directory and records them in the paper store.  Called from the
	 *	 checkout thread.
	 */
	public void addCheckedOutPapers(Vector papers) {
		GraderInfo gi = parent.getGraderInfo();
		File dir = new File( Constants.getGraderPaperDirectory() );
		dir.mkdirs();
		for( int i=0; i<papers.size(); i++ ) {
			Blaise_Paper paper = (Blaise_Paper)papers.elementAt(i);
			File file = new File( dir, paper.getPaperID() + ".bls" );
			try {
				new BlaiseFile( paper, file, new BackendFileHandler() ).savePaper();
			}
			catch( IOException e ) {
				JOptionPane.showMessageDialog( parent,
				 "Could not save the checked out Blaise Paper.\n(Exception:" + e + ')',
				 "An Error Occurred", JOptionPane.ERROR_MESSAGE );
				continue;
			}
			String course = gi.getCourseNameForID( Long.parseLong(paper.getCourseID()) );
			store.addPaper( paper, course, gi.getName(false), file.getPath(), UNGRADED );
		}
		writeStore();
		refreshLater();
	}
	//--------------------------------------------------------------------------

	/**
	 *	<p> Opens the paper of the entry and returns the interface through which
	 *	 the document grader grades it.  While graded, the grader's own comments
	 *	 are "My Marks".
	 */
	PortalToGraderInterface graderInterface(PaperStore.Entry entry) throws IOException {
		final File file = new File( entry.getPaperFilePath() );
		final Blaise_Paper paper = new Blaise_Paper();
		new BlaiseFile( paper, file, new GraderFileHandler() ).openPaper();
		paper.clearGraderInfo( parent.getUserID(), parent.getGraderInfo().getName(false) );

		return new PortalToGraderInterface() {
			public Blaise_Paper getPaper() { return paper; }
			public File getPaperFile() { return file; }
			public GraderInfo getGraderInfo() { return parent.getGraderInfo(); }
			public void setStatusWorking(String paperID) { setStatus(paperID, WORKING); }
			public void setStatusGraded(String paperID) { setStatus(paperID, GRADED); }
			public void setStatusUngraded(String paperID) { setStatus(paperID, UNGRADED); }
			public void done(String paperID) { finishSession(paperID); }
		};
	}
	//--------------------------------------------------------------------------

	/** Changes the status of a paper in the store and the table */
	void setStatus(String paperID, String status) {
		store.modifyEntry( paperID, null, status );
		writeStore();
		refreshLater();
	}
	//--------------------------------------------------------------------------

	/**
	 *	<p> Ends a grading session: the grader's comments in the paper's file get
	 *	 the grader's ID and name again.
	 */
	void finishSession(String paperID) {
		PaperStore.Entry entry = store.getEntry(paperID);
		// checked in while the grader was open
		if( entry == null ) return;
		try {
			Blaise_Paper paper = new Blaise_Paper();
			BlaiseFile bf = new BlaiseFile( paper, new File(entry.getPaperFilePath()), new BackendFileHandler() );
			bf.openPaper();
			paper.setGraderInfo( parent.getUserID(), parent.getGraderInfo().getName(false) );
			bf.savePaper();
		}
		catch( IOException e ) {
			System.out.println("Could not save the grader's name in the paper. (Error: " + e + ")");
			JOptionPane.showMessageDialog( parent,
			 "Could not save the grader's name in the Blaise Paper.\n(Exception:" + e + ')',
			 "An Error Occurred", JOptionPane.ERROR_MESSAGE );
		}
	}
	//--------------------------------------------------------------------------

	/** Removes a checked in paper from the store, the table and the disk */
	public void handleEntry(PaperStore.Entry e) {
		store.removeEntry(e);
		new File( e.getPaperFilePath() ).delete();
		refreshLater();
	}
	//--------------------------------------------------------------------------

	public void checkinDone(boolean success) {
		refreshLater();
		writeStore();
	}
	//--------------------------------------------------------------------------

	private void writeStore() {
		synchronized( store ) {
			try {
				store.writeStore();
			}
			catch( final IOException e ) {
				System.out.println("PaperStore could not be written. (Error: " + e + ")");
				SwingUtilities.invokeLater( new Runnable() { public void run() {
					JOptionPane.showMessageDialog( parent,
					 "Could not record the checked out papers.\n(Exception:" + e + ')',
					 "An Error Occurred", JOptionPane.ERROR_MESSAGE );
				}} );
			}
		}
	}
	//--------------------------------------------------------------------------

	private void refreshLater() {
		SwingUtilities.invokeLater( new Runnable() { public void run() {
			tableModel.refresh();
		}} );
	}
	//--------------------------------------------------------------------------

	/** Returns the message to be placed at the top of this pane */
	protected JLabel getHeader() {
		return new JLabel("Grade the papers you have checked out.  When they are graded check them in.", SwingConstants.LEFT);
	}
	//--------------------------------------------------------------------------

	protected Component getUpperPanel() {
		return new JPanel();
	}
	//--------------------------------------------------------------------------

	/** Returns the table of the checked out papers */
	protected Component getLowerPanel() {
		table = new JTable( tableModel );
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);
		table.setFocusable(false);
		table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int count = table.getSelectedRowCount();
				gradeB.setEnabled( count == 1 );
				checkinB.setEnabled( count > 0 );
			}
		});
		return new JScrollPane(table);
	}
	//--------------------------------------------------------------------------

	/** Returns the buttons placed at the bottom */
	protected AbstractButton[] getBottomButtons() {
		JButton[] buttons = new JButton[4];
		buttons[0] = new JButton( new SelectAllAction(table) );
		buttons[0].setText("Select All");
		buttons[0].setFocusable(false);

		buttons[1] = new JButton( new GradeAction(this) );
		buttons[1].setText("Grade Paper");
		buttons[1].setEnabled(false);
		buttons[1].setFocusable(false);
		gradeB = buttons[1];

		buttons[2] = new JButton( new CheckinAction(this) );
		buttons[2].setText("Check In Papers");
		buttons[2].setEnabled(false);
		buttons[2].setFocusable(false);
		checkinB = buttons[2];

		buttons[3] = new JButton( new StagingAction(this) );
		buttons[3].setText("Return Staged Papers");
		buttons[3].setFocusable(false);

		return buttons;
	}
	//--------------------------------------------------------------------------

}
