package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.transmission.Assignment;
import edu.renvonia.blaise.version2.transmission.CheckOutPapersQuery;
import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.PaperSearchQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.PaperInfoDialog;
import edu.renvonia.blaise.version2.util.SelectAllAction;
import edu.renvonia.blaise.version2.util.TableSorter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 *	<p> The pane responsible for selecting papers to grade. The set of papers 
 *	 is chosen according to a directed search using several parameters.
 *  @see TransmissionHandler
 *  @see Blaise_Paper
 *  @see PairObject
 */
public class CheckoutPane extends AbstractPortalPane
{
	/////////////////////////////////////////////////////////////////////////////
	// Variables //
	//////////////////////////////////////////////////////////////////////////////////
	/** Debug mode?  */
	private static final boolean debug = true;


	BlaiseGradingPortal parent;

	/** ComboBox containing courses */
	private JComboBox courseCB;
	/** ComboBox containing assignments */
	private JComboBox assignmentCB;

	/** Text field containing name of students */
	private JTextField nameTF;

	/** CheckBox for whether to only show ungraded papers */
	private JCheckBox ungradedCB;

	/** Table of search results */
	private JTable table;


	CheckoutTableModel tableModel;

	/** Sorts the table's rows; view rows map to model rows through it */
	TableSorter sorter;

	/** Buttons for viewing a paper's details and for checking out papers */
	JButton viewInfoB, checkoutB;

	/** Action performing the search */
	private SearchAction searchA;

	/////////////////////////////////////////////////////////////////////////////
	// Inner Classes //
	//////////////////////////////////////////////////////////////////////////////////
	/** 
 	 *	<p> A <code>CheckoutTableModel</code> is used by the <code>JTable</code>
 	 *	 of the <code>CheckoutPane</code> to store information regarding the set of
 	 *	 search results.
     *  @see Blaise_Paper
     */
	static class CheckoutTableModel extends AbstractTableModel 
	{
		/** Names of each column */
		private final String[] columns;
		/** The papers returned by the search */
		private Vector papers;
		private final CheckoutPane pane;
		//--------------------------------------------------------------------------

		public CheckoutTableModel(CheckoutPane pane) {
			this.pane = pane;
			// The order of these names fixes the column indices used in getValueAt. The names must
			// match those tested in CheckoutColumnModel.addColumn.
			columns = new String[]{"Course", "Assignment", "Student", 
			 "Draft Count", "Turn-in Date"};
			papers = new Vector();
		}
		//--------------------------------------------------------------------------

		/** Returns number of papers in search results */
		public int getRowCount() { return papers.size(); }
		//--------------------------------------------------------------------------

		public String getColumnName(int i) { return columns[i]; }
		//--------------------------------------------------------------------------

		public int getColumnCount() { return columns.length; }
		//--------------------------------------------------------------------------

		/** Returns the value of the cell requested, depending on the column. */
		public Object getValueAt(int row, int column) { 
			Blaise_Paper bp = (Blaise_Paper)papers.elementAt(row);
			switch(column) {
				case 0:
				 // The course ID is parsed as a long. A non-numeric ID throws
				 // NumberFormatException while the cell is painted.
				 return pane.parent.getGraderInfo().getCourseNameForID(Long.parseLong(bp.getCourseID()));
				case 1:
				 return bp.getAssignmentNumber();
				case 2:
				 return bp.getFirst() + ' ' + bp.getLast();
				case 3:
				 // The draft count is returned as text. Its column is drawn right-aligned.
				 return Integer.toString(bp.getDrafts().size());
				case 4:
				 return bp.getLastDraft().getTurninDate();
				default:
				 return "Invalid";
			}
		}
		//--------------------------------------------------------------------------

		/** Returns the paper at the given row in the table model */
		public Blaise_Paper getPaperAt(int row) { 
			// A row outside the list, such as -1 from an empty selection, gives
			// IllegalArgumentException here.
			if( row < 0 || row >= getRowCount() )
				throw new IllegalArgumentException("Invalid Row");
			return (Blaise_Paper)papers.elementAt(row); 
		}
		//--------------------------------------------------------------------------

		/** Returns the paperID of the paper at the given row in the table model.
		 *	<p> Performs the overhead of error checking.
		 */
		public String getPaperID(int row) { 
			if( row < 0 || row >= getRowCount() )
				throw new IllegalArgumentException("Invalid Row");
			return ((Blaise_Paper) papers.elementAt(row)).getPaperID();
		}
		//--------------------------------------------------------------------------

		public void removePapers(Vector toRm) {
			// Each paper is looked up in the current list by equality, and one change event is
			// fired after all removals.
			int size = toRm.size();
			int index;
			for( int i=0; i<size; i++ ) {
				index = papers.indexOf( toRm.get(i) );
				papers.remove(index);
			}
			fireTableDataChanged();
		}
		//--------------------------------------------------------------------------

		public void setPapers(Vector papers) {
			// The vector passed in is stored as is, not copied. removePapers later removes
			// elements from that same vector.
			this.papers = papers;
			fireTableDataChanged();
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/** 
	 *	<p> A cell renderer that renders the standard cell renderer in bold.
	 */
	private static class BoldingCellRenderer extends DefaultTableCellRenderer 
	{
		private Font fontB;
		private final CheckoutPane pane;
		//--------------------------------------------------------------------------

		private BoldingCellRenderer(CheckoutPane pane) {
			this.pane = pane;
			fontB = null;
		}
		//--------------------------------------------------------------------------


		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		 boolean hasFocus, int row, int column) 
		{
			// Do super now so as to set up other aspects of the cell.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
			// The bold font is derived from the first cell's font and cached. Later font changes
			// of the table are not picked up.
			if( fontB == null ) {
				fontB = getFont().deriveFont(Font.BOLD);
			}
			setFont(fontB);
			
			// This one component is reused to paint every cell it renders.
			return this;
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/** 
	 *	<p> A model class for the columns of the <code>JTable</code> of the
	 *	 <code>CheckoutPane</code>. It sizes the columns as they are added.
	 *	<p> Table Columns:<nl>
	 *		<li> Course
	 *		<li> Assignment
	 *		<li> Student
	 *		<li> Draft Count
	 *		<li> Turn-in Date
	 *	</nl>
	 */
	static class CheckoutColumnModel extends DefaultTableColumnModel
	{
		/** Width of character in points, for dynamic sizing of table */
		private int charWidth;
		/** Renderer for drawing values right-justified and in bold */
		private BoldingCellRenderer rightBCR;
		/** Selection of the table's rows, which the buttons follow */
		final ListSelectionModel rowSelectionModel = new DefaultListSelectionModel();

		final CheckoutPane pane;
		//--------------------------------------------------------------------

		public CheckoutColumnModel(CheckoutPane pane) {
			super();
			this.pane = pane;
			charWidth = 0;
			rightBCR = new BoldingCellRenderer(pane);
			rightBCR.setHorizontalAlignment(SwingConstants.RIGHT);
			rowSelectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// We will enable checkout button if theyre isnt nothing selected
					boolean some = !rowSelectionModel.isSelectionEmpty();
					// viewInfoB and checkoutB are only assigned in getBottomButtons. That must
					// have run before any selection change reaches this listener.
					pane.viewInfoB.setEnabled(some);
					// Checkout also requires the ungraded-only box to be checked.
					// possiblyEnableCheckoutB applies both rules.
					if( some ) pane.possiblyEnableCheckoutB();
					else pane.checkoutB.setEnabled(false);
				}
			});
		}
		//--------------------------------------------------------------------

		/**
		 *	<p> Overriding version of this function to handle the dynamic sizing
		 *	 of the columns as they are added.
		 */
		public void addColumn( TableColumn tc )
		{			
			// The width of 'm' in the table font is measured once, on the first column added.
			// Widths are multiples of it. If 'm' is 8 pixels wide, Course gets 88 pixels and
			// Assignment gets 160.
			if( charWidth == 0 ) {
				javax.swing.UIDefaults uid = UIManager.getLookAndFeelDefaults();
				Font f = uid.getFont("Table.font");
				FontMetrics metrics = pane.getFontMetrics( f );
				charWidth = metrics.charWidth('m');
			}

			// Columns are matched by exact header text. These strings must stay equal to the names
			// in CheckoutTableModel, or the column keeps its default width.
			String name = (String) tc.getHeaderValue();
			if( name.equals("Course") )
				tc.setPreferredWidth( charWidth * 11 );
			else if( name.equals("Assignment") )
				tc.setPreferredWidth( charWidth * 20 );
			else if( name.equals("Student") )
				tc.setPreferredWidth( charWidth * 20 );
			else if( name.equals("Draft Count") ) {
				tc.setPreferredWidth( charWidth * 11 );
				// Only Draft Count gets the right-aligned renderer. Other columns use the bold
				// default renderer set on the table.
				tc.setCellRenderer(rightBCR);
			}
			else if( name.equals("Turn-in Date") )
				tc.setPreferredWidth( charWidth * 17 );
			super.addColumn(tc);
		}
		//--------------------------------------------------------------------

	}
	//--------------------------------------------------------------------


	/** 
	 *	<p> Checks out the selected papers in a separate thread, hands them to
	 *	 the <code>GradingPane</code> and removes them from the search results.
	 */
	static class CheckoutAction extends AbstractAction
	{
		/** The name, used to store this action in the table. */
		public static final String NAME = "checkout-action";
		final CheckoutPane pane;
		//--------------------------------------------------------------------------

		public CheckoutAction(CheckoutPane pane) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION, "Download the selected papers to be graded");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			// Rows are read on the event thread before the worker starts, so the worker uses this
			// snapshot and not the live table selection.
			final int[] selected = pane.table.getSelectedRows();
			System.out.println(selected.length + " selected papers to checkout");

			Thread thread = new Thread() {

				public void run() {
					// Returning here happens before the try, so stopProgView is not called. The
					// progress view was never started.
					if( !pane.parent.offerOnline() ) return;
					pane.parent.startProgView("Checking out papers...");

					try {
						// Collect the IDs of the selected papers
						Vector ids = new Vector();
						// The selected indices are view rows of the sorted table. Each one goes
						// through sorter.modelIndex before the model lookup, because after a sort
						// view row 0 may hold a different paper than model row 0, and the wrong
						// paper would be checked out.
						for( int i=0; i<selected.length; i++ )
							ids.addElement( new Long( pane.tableModel.getPaperID(pane.sorter.modelIndex(selected[i])) ) );

						CheckOutPapersQuery cpq = TransmissionHandler.getCheckOutPapers(ids, TransmissionHandler.GRADER_TYPE);
						if( cpq.transmit(Constants.getGraderAddress(), Constants.getWriterAddress()) ) {
							GradingPane gp = pane.parent.getGradingPane();
							final Vector papers = cpq.getPapers();
							gp.addCheckedOutPapers(papers);
							// Remove papers from our list, if any
							SwingUtilities.invokeLater( new Runnable() { public void run() {
								// The model is changed through invokeLater so that it, and the
								// table event it fires, run on the Swing event thread and not on
								// the worker.
								pane.tableModel.removePapers( papers );
							}} );
						}
						else {
							// The progress view is closed before the modal error dialog. The
							// finally block calls stopProgView again, so on this path it runs
							// twice.
							pane.parent.stopProgView();
							JOptionPane.showMessageDialog( pane.parent, cpq.getMessage(),
							 "Transmission Failure", JOptionPane.ERROR_MESSAGE );
							// Some papers may have been checked out, use them
							final Vector papers = cpq.getPapers();
							// When a transmission fails, some papers may still have been checked
							// out. These are handed to the grading pane and removed from the
							// results as on success. A null or empty result skips this.
							if( papers != null && papers.size() > 0 ){
								GradingPane gp = pane.parent.getGradingPane();
								gp.addCheckedOutPapers(papers);
								// Remove papers from our list, if any
								SwingUtilities.invokeLater( new Runnable() { public void run() {
									pane.tableModel.removePapers( papers );
								}} );
							}

						}
					}
					finally {
						pane.parent.stopProgView();
					}
				}
			};
			// Transmission runs on this worker thread rather than on the event thread.
			thread.start();
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/** 
	 *	<p> When called, returns the parameters to the defaults.
	 */
	private static class ResetAction extends AbstractAction
	{
		/** The name, used to store this action in the table. */
		public static final String NAME = "reset-search-action";
		private final CheckoutPane pane;
		//--------------------------------------------------------------------------

		public ResetAction(CheckoutPane pane) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION, "Reset search parameters to initial state");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			pane.nameTF.setText("");
			// Index 0 is "All Courses". Its selection refills the assignments, so index 0 of
			// assignmentCB is then "All Assignments". The ungraded box is left as it is.
			pane.courseCB.setSelectedIndex(0);
			pane.assignmentCB.setSelectedIndex(0);
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/** 
	 *	<p> Shows details the information of the currently selected paper.
	 */
	private static class ViewInfoAction extends AbstractAction
	{
		/** The name, used to store this action in the table. */
		public static final String NAME = "view-info-action";
		private final CheckoutPane pane;
		//--------------------------------------------------------------------------

		public ViewInfoAction(CheckoutPane pane) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION, "Displays a dialog with the details of the selected paper");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			// getSelectedRow returns the first selected view row, which is mapped to its model
			// row. The button is enabled only while the selection is non-empty.
			new PaperInfoDialog( pane.parent, pane.tableModel.getPaperAt(pane.sorter.modelIndex(pane.table.getSelectedRow())) );
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/** 
	 *	<p> Sends a query to the online access module for the set of papers using
	 *	 the values of the search criteria.
     *  @see Blaise_Paper
     */
	static class SearchAction extends AbstractAction
	{
		/** The name, used to store this action in the table. */
		public static final String NAME = "search-action";
		final CheckoutPane pane;
		//--------------------------------------------------------------------------

		public SearchAction( CheckoutPane pane ) {
			super(NAME);
			this.pane = pane;
			putValue(SHORT_DESCRIPTION,
			 "Search for papers that match the requirements selected");
			putValue(ACTION_COMMAND_KEY, NAME);
		}
		//--------------------------------------------------------------------------

		public void actionPerformed(ActionEvent ae) {
			// The criteria are read on the event thread, before the worker starts.
			final PairObject selectedCourse = ((PairObject)pane.courseCB.getSelectedItem());
			final PairObject selectedAssignment = ((PairObject)pane.assignmentCB.getSelectedItem());
			final boolean ungradedOnly = pane.ungradedCB.isSelected();
			final String name = pane.nameTF.getText();

			Thread thread = new Thread() {

				public void run() {
					if( !pane.parent.offerOnline() ) {
						System.out.println("offer online failed");
						return;
					}

					System.out.println("gonna perform search (thread started)");
					pane.parent.startProgView("Performing Search...");
					try {
						System.out.println("back from startProgView");
						Vector assignV = null;
						// A null assignment list means no assignment filter. A chosen assignment
						// is sent as its ID in decimal text.
						if( selectedAssignment.assignment != null ) {
							assignV = new Vector();
							assignV.add( Long.toString(selectedAssignment.assignment.getAssignID()) );
						}
						System.out.println("did assignment thingie");
						PaperSearchQuery psq;
						// For graders, we dont need to send grader IDs
						if( BlaiseGradingPortal.isGrader() ) {
							psq = TransmissionHandler.getPaperSearch(ungradedOnly, name, null, null,
							 selectedCourse.course, TransmissionHandler.GRADER_TYPE, null, assignV, null);
							System.out.println("1");
						}
						else {
							psq = TransmissionHandler.getPaperSearch(ungradedOnly, name, null, null,
							 selectedCourse.course, TransmissionHandler.GRADER_TYPE,
							 pane.parent.getGraderInfo().getWriter().getWriterAsGraderIDs(), assignV, null);
							System.out.println("2");
						}
						System.out.println("9");

						if( psq.transmit(Constants.getGraderAddress(), Constants.getWriterAddress()) ) {
							System.out.println("3");
							final Vector papers = psq.getPapers();
							SwingUtilities.invokeLater( new Runnable() { public void run() {
								pane.tableModel.setPapers( papers );
							}} );
							System.out.println("4");
						}
						else {
							System.out.println("5");
							pane.parent.stopProgView();
							JOptionPane.showMessageDialog( pane.parent, psq.getMessage(),
							 "Transmission Failure", JOptionPane.ERROR_MESSAGE );
							System.out.println("6");
							// The finally block still runs after this return, and the trailing
							// print is skipped.
							return;
						}
					}
					finally {
						System.out.println("7");
						pane.parent.stopProgView();
					}
					System.out.println("8");
				}
			};
			thread.start();
		}
		//--------------------------------------------------------------------------

	}
	//--------------------------------------------------------------------------


	/** 
	 *	<p> The contstruct of the pane.  A simple call to the super constructor.
	 */
	public CheckoutPane(BlaiseGradingPortal _parent) {
		super(_parent);
		parent = _parent;
		// getUpperPanel uses this action for the Search button and for Enter in the name field, so
		// it is created here first.
		searchA = new SearchAction(this);
	}
	//--------------------------------------------------------------------------

	/** 
	 *	<p> Refills the course and assignment lists when the login type is <code>LIVE</code>.
	 */
	protected void onlineStatusChange(int loginType) {
		if( loginType == BlaiseGradingPortal.LIVE ) {
			// The course listener already refills the assignments when the first course is
			// re-added. The next call repeats that refill.
			fillInCourses();
			fillInAssignments();
		}
	}
	//--------------------------------------------------------------------------


	/**
	 *	<p> Fills in a combo-box with a list of courses from which the user can
	 *	 search.
	 *	<p> The combo-box's items are <code>PairObject</code>s holding a <code>Course</code>.
	 */
	private void fillInCourses() {
		courseCB.removeAllItems();
		courseCB.addItem( new PairObject(null, "All Courses") );
		GraderInfo gi = parent.getGraderInfo();

		Course[] courses = gi.getCourses();
		String name;
		for( int i=0; i<courses.length; i++ ) {
			name = gi.getCourseNameForID( courses[i].getCourseID() );
			courseCB.addItem( new PairObject( courses[i], name ) );
		}
		// The combo box takes the text field's size so the three criteria controls line up.
		courseCB.setPreferredSize( nameTF.getPreferredSize() );
	}
	//--------------------------------------------------------------------------


	/**
	 *	<p> Fills in a combo-box with a list of assignments from which the user can
	 *	 search
	 *	<p> The combo-box's items are <code>PairObject</code>s holding an <code>Assignment</code>.
	 */
	private void fillInAssignments() {
		assignmentCB.removeAllItems();
		PairObject course = (PairObject) courseCB.getSelectedItem();
		// "All Courses" holds a null course, and only "All Assignments" is offered for it.
		if( course.course == null ) {
			assignmentCB.addItem( new PairObject(null, null, "All Assignments") );
		}
		else {
			GraderInfo gi = parent.getGraderInfo();
			Assignment[] assigns = gi.getAssignments( course.course );
			// "All Assignments" holds a null assignment, so a search with it sends no assignment
			// filter.
			assignmentCB.addItem( new PairObject(null, course.course, "All Assignments") );
			// With no assignments the method returns before the combo box is resized.
			if( assigns == null ) return;

			for( int i=0; i<assigns.length; i++ ) {
				// The label joins the number and the name. For example, 3 and "Essay" give "3
				// Essay".
				String name = Integer.toString( assigns[i].assignNum() ) + ' ' + assigns[i].name();
				assignmentCB.addItem( new PairObject( assigns[i], course.course, name) );
			}
		}
		assignmentCB.setPreferredSize( nameTF.getPreferredSize() );
	}
	//--------------------------------------------------------------------------


	/** Returns the message to be placed at the top of this pane */
	protected JLabel getHeader() {
		return new JLabel("Search for papers to grade with three criteria.  From there checkout the papers to grade them.", SwingConstants.LEFT); 
	}
	//--------------------------------------------------------------------------

	/** Returns a component to be placed at the top of the pane */
	protected Component getUpperPanel() {
		// CRITERIA
		JPanel criteria = new JPanel( new GridBagLayout() );
		GridBagConstraints criteriaC = new GridBagConstraints();
		criteria.setBorder(BorderFactory.createTitledBorder("Search Criteria"));
		criteria.add( Box.createVerticalGlue() );

		// Labels
		JLabel courseL = new JLabel("Course", SwingConstants.RIGHT);
		JLabel assignmentL = new JLabel("Assignment", SwingConstants.RIGHT);
		JLabel nameL = new JLabel("Student Last Name", SwingConstants.RIGHT);

		// Text fields, combo boxes
		nameTF = new JTextField(15);
		Dimension nameD = nameTF.getPreferredSize();
		// The minimum size equals the preferred size, so GridBagLayout does not shrink the field
		// when space is short.
		nameTF.setMinimumSize( nameD );
		
		courseCB = new JComboBox();
		courseCB.setEditable(false);
		courseCB.setFocusable(false);
		fillInCourses();
		// The listener is attached only after fillInCourses. Adding the first item to an empty
		// combo box selects it and fires SELECTED, and fillInAssignments would then run while
		// assignmentCB is still null.
		courseCB.addItemListener(
		 new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if( e.getStateChange() == ItemEvent.SELECTED )
					fillInAssignments();
			}
		});

		assignmentCB = new JComboBox();
		assignmentCB.setEditable(false);
		assignmentCB.setFocusable(false);
		fillInAssignments();

		
		// Lets make HITTING ENTER act like hitting search
		nameTF.addActionListener(searchA);

		// Add to criteria panel
		criteriaC.gridx = 0;
		criteriaC.gridy = 0;
		Insets criteriaI = new Insets(0,0,0,5);
		Insets defaultI = new Insets(0,0,0,0);
		criteriaC.insets = criteriaI;
		criteriaC.anchor = GridBagConstraints.LINE_END;
		criteria.add(courseL, criteriaC);
		criteriaC.gridx = 1;
		criteriaC.insets = defaultI;
		criteria.add(courseCB, criteriaC);
		criteriaC.gridx = 0;
		criteriaC.gridy = 1;
		criteriaC.insets = criteriaI;
		criteria.add(assignmentL, criteriaC);
		criteriaC.gridx = 1;
		criteriaC.insets = defaultI;
		criteria.add(assignmentCB, criteriaC);
		criteriaC.gridx = 0;
		criteriaC.gridy = 2;
		criteriaC.insets = criteriaI;
		criteria.add(nameL, criteriaC);
		criteriaC.gridx = 1;
		criteriaC.insets = defaultI;
		criteria.add(nameTF, criteriaC);
		
		// OPTIONS
		JPanel options = new JPanel();
		options.setLayout( new GridBagLayout() );
		GridBagConstraints optionsC = new GridBagConstraints();
		options.setBorder(BorderFactory.createTitledBorder("Search Options"));

		// TOP
		ungradedCB = new JCheckBox("Ungraded Papers Only", true);
		// Unchecking the box disables checkout at once. Checking it again re-enables checkout only
		// if rows are still selected.
		ungradedCB.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				int state = e.getStateChange();
				if( state == ItemEvent.SELECTED ) {
					possiblyEnableCheckoutB();
				}
				// Not selected
				else if( state == ItemEvent.DESELECTED )
					checkoutB.setEnabled(false);
			}
		});

		optionsC.gridx = 0;
		optionsC.gridwidth = GridBagConstraints.REMAINDER;
		optionsC.gridy = 0;
		// Extra height is split 0.6 to the checkbox row and 0.4 to the button row.
		optionsC.weighty = 0.6;
		options.add( ungradedCB, optionsC );
		
		// BOTTOM
		JButton searchB = new JButton(searchA);
		searchB.setText("Search");
		searchB.setFocusable(false);
		JButton resetB = new JButton( new ResetAction(this) );
		resetB.setText("Reset");
		resetB.setFocusable(false);

		optionsC.gridx = 0;
		optionsC.gridy = 1;
		optionsC.gridwidth = GridBagConstraints.RELATIVE;
		optionsC.weighty = 0.4;
		optionsC.anchor = GridBagConstraints.SOUTH;
		options.add( searchB, optionsC );
		optionsC.gridx = 1;
		optionsC.gridwidth = GridBagConstraints.REMAINDER;
		options.add( resetB, optionsC );
		
		
		// Add it to upper
		JPanel upper = new JPanel( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();

		// Extra width is split 0.55 to the criteria and 0.45 to the options.
		c.weightx = 0.55;
		c.weighty = 1;	

		upper.add(criteria, c);
		c.weightx = 0.45;
		upper.add(options, c);

		return upper;
	}
	//--------------------------------------------------------------------------

	/** Returns a component to be placed in the center of the pane */
	protected Component getLowerPanel() {
		tableModel = new CheckoutTableModel(this);
		sorter = new TableSorter(tableModel);
		CheckoutColumnModel columnModel = new CheckoutColumnModel(this);
		// Because a column model is passed in, JTable does not create columns from the model by
		// itself, so createDefaultColumnsFromModel is called next. That call adds each column
		// through CheckoutColumnModel.addColumn, which sizes it. The selection model is the one
		// the column model listens to, so row selection drives the buttons.
		table = new JTable( sorter, columnModel, columnModel.rowSelectionModel );
		table.createDefaultColumnsFromModel();
		sorter.setTableHeader( table.getTableHeader() );
		// Every column without its own renderer is drawn bold.
		table.setDefaultRenderer( Object.class, new BoldingCellRenderer(this) );
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);
		table.setFocusable(false);

		return new JScrollPane(table);
	}
	//--------------------------------------------------------------------------


	final boolean possiblyEnableCheckoutB()  {
		// Checkout is enabled only when results are limited to ungraded papers and at least one
		// row is selected. In every other case the button is disabled.
		if( ungradedCB.isSelected() ) {
			int numSelected = table.getSelectedRowCount();
			if( numSelected > 0 ) {
				checkoutB.setEnabled(true);
				return true;
			}
		}
		checkoutB.setEnabled(false);
		return false;
	}
	//--------------------------------------------------------------------------

	/** Returns a buttons placed at the bottom */
	protected AbstractButton[] getBottomButtons() {
		// viewInfoB and checkoutB start disabled. The selection listener and the ungraded box
		// enable them later.
		JButton[] buttons = new JButton[3];
		buttons[0] = new JButton( new SelectAllAction(table) );
		buttons[0].setText("Select All");
		buttons[0].setFocusable(false);
		
		buttons[1] = new JButton( new ViewInfoAction(this) );
		buttons[1].setText("View Paper Details");
		buttons[1].setEnabled(false);
		buttons[1].setFocusable(false);
		viewInfoB = buttons[1];
		
		buttons[2] = new JButton(new CheckoutAction(this));
		buttons[2].setText("Check out Papers");
		buttons[2].setEnabled(false);
		buttons[2].setFocusable(false);
		checkoutB = buttons[2];

		return buttons;
	}
	//--------------------------------------------------------------------------

	/**
	 *	<p> A class defining an object to go into combo-box, that maps an
	 *	 object (course, assignment, etc) to a string for display to the user.
	 */
	class PairObject
	{
		public Course course;
		public Assignment assignment;
		public String toString;
		//--------------------------------------------------------------------------

		public PairObject(Course course, String toString) {
			this.course = course;
			this.toString = toString;
			assignment = null;
		}
		//--------------------------------------------------------------------------

		public PairObject(Assignment assignment, Course course, String toString) {
			this.course = course;
			this.toString = toString;
			this.assignment = assignment;
		}
		//--------------------------------------------------------------------------

		public String toString() { return toString; }
		//--------------------------------------------------------------------------

	}



}
