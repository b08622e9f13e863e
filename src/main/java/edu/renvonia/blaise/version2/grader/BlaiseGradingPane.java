/*
 * Provides the marking workspace for one draft of a paper. It builds the menu bar and toolbar,
 * loads the current draft's text and any earlier marks by the same grader into a comment view, and
 * lets the grader draw scribbles, add notes, insert line breaks and mark word corrections. Mode
 * switching, undo/redo and file work go through nested Action classes that all point back to this
 * pane, and the inner UIStateDelegate keeps menu enablement and the draft menus in step with the
 * draft list. The state field selects one of four editing modes, and undo, redo and updateUndoUI
 * branch on it. Saving and opening run on background threads that report through a shared
 * ProgressView, and prepareBlaiseCommentView must run before any code that uses mainView,
 * layeredView or the toolbar fields.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.Blaise_XML;
import edu.renvonia.blaise.version2.documents.DocumentOpener;
import edu.renvonia.blaise.version2.documents.GraderFileHandler;
import edu.renvonia.blaise.version2.documents.Note;
import edu.renvonia.blaise.version2.documents.Scribble;
import edu.renvonia.blaise.version2.recognizer.Recognizer;
import edu.renvonia.blaise.version2.util.AboutDialog;
import edu.renvonia.blaise.version2.util.BlaiseCommentView;
import edu.renvonia.blaise.version2.util.BlaiseCommentViewInterface;
import edu.renvonia.blaise.version2.util.BlaiseFileFilter;
import edu.renvonia.blaise.version2.util.BlaiseLayeredCommentPane;
import edu.renvonia.blaise.version2.util.BlaiseSplitPane;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.CorrectionSet;
import edu.renvonia.blaise.version2.util.DraftViewEvent;
import edu.renvonia.blaise.version2.util.DraftViewListener;
import edu.renvonia.blaise.version2.util.EditModeManager;
import edu.renvonia.blaise.version2.util.ExternalFileView;
import edu.renvonia.blaise.version2.util.PaperInfoDialog;
import edu.renvonia.blaise.version2.util.ProgressView;
import edu.renvonia.blaise.version2.util.find.FindFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class BlaiseGradingPane extends JPanel implements ActionListener, BlaiseCommentViewInterface, ComponentListener {
    
    /**
     * When true, GradeDraftAction dumps the layout panels and populateGradeDraftMenu prints the
     * index it received to standard output.
     */
    private static final boolean        DEBUG = true;
    
    private static final int            NO_SAVE_NEEDED = 999;
    
    /** Link to this pane, used by the inner classes. */
    BlaiseGradingPane thisPane;
    
    /**
     * Holds the toolbar (north) and the scrolled comment view (center); it is rebuilt by each
     * prepareBlaiseCommentView call and swapped in for draftMessageLabel while marking mode is
     * active.
     */
    JPanel gradingView;
    
    /** The shared view for progress displays. */
    private ProgressView progView;
    
    /**
     * Created after createMenuBar, because its constructor schedules resetButtonsAndMenus, which
     * reads and changes the menu item fields.
     */
    UIStateDelegate myUIStateDelegate;
    
    /**
     * Layer over mainView where notes are displayed; its EditModeManager works out edit mode from
     * state each time it is asked.
     */
    BlaiseLayeredCommentPane layeredView;
    
    /**
     * Text view of the draft being marked; null until the first prepareBlaiseCommentView call, and
     * doSave and setModified both check for that.
     */
    BlaiseCommentView mainView;
    
    /** The thread that saves the current paper in the background. */
    private Thread saveThread;
    
    /** The thread that opens a new paper in the background. */
    Thread openThread;
    
    private boolean fileChooserClosed = false;
    
    /** The parent container of this grading pane. */
    BlaiseSplitPane parent;
    
    /**
     * Placeholder message shown in place of gradingView whenever no draft is being marked.
     */
    JLabel draftMessageLabel;
    JScrollPane scroll;
    JScrollBar bar;
    
    /**
     * Set by FindInTextAction; prepareBlaiseCommentView points it at the new mainView if the
     * window is still visible.
     */
    private FindFrame findFrame = null;
    /**
     * Collects text edits from mainView's document through UIStateDelegate.undoableEditHappened;
     * undo and redo use it in edit mode and in any mode other than scribble and insert-space.
     */
    private UndoManager undoManager = new UndoManager();
    
    /** Keep track of whether or not we are in standalone mode. */
    boolean STATEStandalone = false;
    
    /** Keep track of whether or not the grading view is currently showing. */
    boolean STATEMarkingModeActive = false;
    
    private static final String QUIETLY = "do-action-quietly";
    
    JMenuBar menubar;
    
    private JMenu fileMenu;
    
    private JMenuItem undoMI, redoMI, cutMI, copyMI, pasteMI;
    private JMenuItem openMI, saveMI, findNotesMI, findTextMI, paperInfoMI, scribbleModeMI,
                      editModeMI, notesModeMI, spacesModeMI, finishGradingPaperMI, finishGradingDraftMI,
                      deleteSelectedMI;
    private JMenu  selectDraftM, gradeDraftM, scribbleWidthM, noteColorM;    
    private Action copyAction, cutAction, pasteAction, selectAllAction;
    
    private HelpAction helpAction;
    private AboutAction aboutAction; 
    private ExitAction exitAction;
    OpenAction openAction;
    private SaveAction saveAction;
    private UndoAction undoAction;
    private RedoAction redoAction;
    private GradeDraftAction gradeDraftAction;
    private FinishGradingDraftAction finishGradingDraftAction;
    private FinishGradingPaperAction finishGradingPaperAction;
    private PaperInformationAction paperInformationAction;
    private FindInTextAction findInTextAction;
    private FindInNotesAction findInNotesAction;
    private DeleteSelectedAction deleteSelectedAction;
    private ScribbleAction switchScribbleAction;
    private EditAction switchEditAction;
    private InsertSpaceAction switchInsertSpacesAction;
    private NotesAction switchNotesAction;
    
	/**
	 * Job type codes handed to doThread and on to the background thread it starts.
	 */
	public static byte SAVE = 0;             //background thread values
    public static byte OPEN = 1;
    /**
     * Values for lastGesture: SPELLING, CAPITALIZE and DELETE match correction sets 0, 1 and 2 in
     * corrections, so "Undo Last Gesture" knows which set to trim.
     */
    private byte NONE = 0;                  //Last Gesture tracking values
    private byte SPELLING = 1;
    private byte DELETE = 2;
    private byte CAPITALIZE = 3;
    private byte lastGesture = NONE;
    JMenuItem formatScrib;
    /**
     * Set to true by finishedDraftSession; doSave reads it to drop the active draft after the save
     * and then clears it.
     */
    boolean started = false;
    /**
     * Grade typed in finishedDraftSession, possibly empty; doSave writes it into this grader's
     * comment.
     */
    String assigned_grade = "";
    
	/**
	 * Width and height at which the draft is laid out, with -1 meaning not yet known.
	 * prepareBlaiseCommentView restores them from an earlier comment, and doSave stores the view's
	 * current size back, so a reopened draft keeps the size it was saved at.
	 */
	int aspect_x;
	int aspect_y;
	
	//STATES
	int CREATE_SCRIBBLE = 0;
	int EDIT_SCRIBBLE = 1;
	int INSERT_SPACE = 2;
	int CREATE_NOTES = 3;
	/**
	 * Active editing mode, holding one of the four mode values above; the mode actions set it and
	 * undo, redo and updateUndoUI branch on it. prepareBlaiseCommentView, doSave and
	 * finishedPaperSession reset it to CREATE_SCRIBBLE.
	 */
	int state;
	
	/**
	 * Scribbles drawn on the draft. A selected scribble is taken out of this vector into selected
	 * with aSelection true; each mode switch, save and deselect appends it back at the end.
	 */
	Vector scribbles;
	/**
	 * Stack of scribbles taken off by undo or removeLastScribbles and popped again by redo;
	 * removeAllScribbles replaces it with the whole old scribbles vector.
	 */
	private Vector removedScribbles = new Vector();//For the Undo and Redo functions
	/**
	 * Document offsets of inserted line breaks; insert-space undo pops the last one and removes
	 * one character there, and redo pushes it back.
	 */
	Vector spaces = new Vector();               //For the insert space feature
	private Vector removedSpaces = new Vector();//For the Undo and Redo functions
	int current_x;
	int current_y;
	int width;
	Color color;
	Scribble selected;
    private Scribble tempScribble;
    
	/**
	 * True only while selected holds a scribble that is out of scribbles; getSelected returns null
	 * otherwise.
	 */
	boolean aSelection;
	Scribble current;
	/**
	 * The ten colour swatches built by initializeToolbar; they are null until then, and
	 * deactivateSwatches clears all of their highlights.
	 */
	colorSwatch c1;
	colorSwatch c2;
	colorSwatch c3;
	colorSwatch c4;
	colorSwatch c5;
	colorSwatch c6;
	colorSwatch c7;
	colorSwatch c8;
	colorSwatch c9;
	colorSwatch c10;
	
	/**
	 * Notes on this draft, loaded from the grader's earlier comment and displayed on layeredView;
	 * DeleteSelectedAction removes the ones selected there.
	 */
	Vector notes;
	/**
	 * Highest numeric note ID seen while loading the grader's earlier notes; reset to 0 only when
	 * such a comment is found.
	 */
	int lastNoteID;
	
	int gest_x;
	int gest_y;
	
	Vector gest_lines;
	
	Recognizer recognizer;
	
	int preX;
	int preY;

	int postX;
	int postY;

	int X;
	int Y;

	int prevCaretPos;
	
	int Count = 0;
	/**
	 * Three CorrectionSets in fixed order, spelling at 0, capitalize at 1 and delete at 2; the
	 * word-marking methods and "Undo Last Gesture" index into it by position.
	 */
	Vector corrections;
	Point initial;
	
	JLabel currentModeLabel;
	JPanel currentModePanel;
    
    //The Tool Bar
    JToggleButton scribbleButton, editButton, spacesButton, notesButton;
    JToolBar toolBar;
    JComboBox sizeBox;
    JPanel tempPanel;
    JPanel widthAchiever, heightAchiever;
    JFrame gestureFrame;
    
	/**
	 * Identity stamped on saved comments; the constructor overwrites these defaults, and earlier
	 * marks are found by matching graderName.
	 */
	String graderID = "-42";
	String graderName = "Sensei";
	/**
	 * "YES" or "NO", chosen in finishedDraftSession and passed into a newly created comment by
	 * doSave.
	 */
	String commentPrivate = "NO";
		  
    /*
     * Constructor
     */
    public BlaiseGradingPane( BlaiseSplitPane parent ) {
        // Standalone is the default, so the placeholder asks the user to open a paper rather than
        // pick a draft.
        this( parent , true );
    }
    
    
    /**
     * Every action is created before createMenuBar, which builds menu items from them. The marking
     * view is not built until a draft is chosen, so only a placeholder label is added here.
     * graderID and graderName replace the field defaults, and prepareBlaiseCommentView later finds
     * earlier marks under that name.
     */
    public BlaiseGradingPane( BlaiseSplitPane parent, boolean standalone ) {
        this.parent = parent;
        this.STATEStandalone = standalone;
        this.thisPane = this;
        setLayout( new BorderLayout() );
        graderID = "";
        graderName = "My Marks";
        
        // Create all Actions
        openAction = new OpenAction(this, this);
        aboutAction = new AboutAction(this, this);
        exitAction = new ExitAction(this, this);
        saveAction = new SaveAction(this, this);
        undoAction = new UndoAction(this, this);
        redoAction = new RedoAction(this, this);
        gradeDraftAction = new GradeDraftAction(this, this);
        finishGradingDraftAction = new FinishGradingDraftAction(this, this);
        finishGradingPaperAction = new FinishGradingPaperAction(this, this);
        paperInformationAction = new PaperInformationAction(this, this);
        findInTextAction = new FindInTextAction(this, this);
        findInNotesAction = new FindInNotesAction(this, this);
        switchScribbleAction = new ScribbleAction(this, this);
        switchEditAction = new EditAction(this, this);
        switchInsertSpacesAction = new InsertSpaceAction(this, this);
        switchNotesAction = new NotesAction(this, this);
        deleteSelectedAction = new DeleteSelectedAction(this, this);
        helpAction = new HelpAction(this, this);
        
        System.out.println("Creating menu bar");
        // The menu bar must exist before the delegate, whose reset and populate calls fill and
        // enable its items.
        createMenuBar();
        System.out.println("Setting up myUIStateDelegate");
        myUIStateDelegate = new UIStateDelegate(this);
        // The delegate listens for draft view events so the Grade Draft and Select Draft menus are
        // rebuilt when the draft list or selection changes.
        parent.draft_pane.addDraftViewListener(myUIStateDelegate);
        if(parent.draft_pane != null){
            myUIStateDelegate.populateGradeDraftMenu();
            myUIStateDelegate.populateSelectDraftMenu();
        }
        System.out.println("done.");
        setBackground(Color.WHITE);
        // The wording depends on whether the grader opens a paper file or picks drafts from the
        // list.
        if( STATEStandalone ) {
            draftMessageLabel = new JLabel( "<html><h3>Please open the paper you would like to mark.</h3></html>", JLabel.CENTER );
        }else { draftMessageLabel = new JLabel( "<html><h3>Please select the draft you would like to mark.</h3></html>", JLabel.CENTER ); }
        add( draftMessageLabel );
        
        /*
         * Closing the parent window is handled by this pane's listener.
         */
        parent.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        // The window's own close is switched off above, so closing goes through this listener
        // instead.
        parent.addWindowListener( new BlaiseGradingPaneWindowCloser(this) );
    }
        
	//************************************************************		  
  
	private void prepareBlaiseCommentView()
	{	  
		// Rebuilds the whole marking view for parent.current_draft: it resets all marks and the
		// mode, loads the draft body, and, if a comment by the same graderName exists, replaces
		// the body with that comment's text and loads its size, scribbles, corrections and notes.
		// Only the first matching comment is used. If current_draft is null it returns right after
		// creating mainView, leaving gradingView as it was.
		System.out.println("*** Preparing to enter MarkingMode...");
		Vector incoming_grades;
		// -1 marks each size as unknown until a saved comment or resize supplies it.
		aspect_x = -1;
		aspect_y = -1;
		state = CREATE_SCRIBBLE;
		corrections = new Vector();
		notes = new Vector();
		initial = new Point();
		scribbles = new Vector();
		aSelection = false;
		width = 1;
		color = Color.RED;
		//-----------------------------------Correction Set Initialization
		mainView = new BlaiseCommentView( thisPane );
        mainView.isOriginal = false;
	    // Fresh empty sets; ranges loaded from an earlier comment are copied into these by type
	    // name, and the three are appended to corrections in this order further down.
	    CorrectionSet spellingSet = new CorrectionSet(Color.GREEN, "Spelling Error");
	    CorrectionSet capitalizeSet = new CorrectionSet(new Color(179, 0, 221), "Capitalize");
	    CorrectionSet deleteSet = new CorrectionSet(Color.RED, "Delete");
		//---------------------------------------------------------------------------------
		
		if(parent.current_draft==null)
			return;
		
		// Start from the draft's own text; it is replaced below if this grader has marked the
		// draft before.
		mainView.setText( parent.current_draft.getBody() );
		incoming_grades = parent.current_draft.getComments();
		for(int i = 0; i < incoming_grades.size(); i++)
		{
			Blaise_Comment gradeobject = (Blaise_Comment)incoming_grades.elementAt(i);
			// Earlier marks are matched by grader name only.
			if( gradeobject.getGraderName().equals( graderName ) )
			{
				System.out.println("Draft has already been marked by this grader...");			
				// Aspect values are stored as decimal strings (doSave writes them with
				// Double.toString), so they are parsed as double and truncated; for example
				// "612.0" gives 612.
				aspect_x = (int)Double.parseDouble(gradeobject.getAspectX());
				aspect_y = (int)Double.parseDouble(gradeobject.getAspectY());
				mainView.setText(gradeobject.getBody());
                // Lay the text out at the saved width.
                mainView.specialWidth = aspect_x;
				//----------------------------Add scribbles to the view
				Vector vec = gradeobject.getScribbles();
				for(int j = 0; j < vec.size(); j++)
					scribbles.addElement((Scribble)vec.elementAt(j));

				//------------------------------------Add corrections and match up the appropriate corrections
				Vector cor = gradeobject.getCorrections();
				for(int j = 0; j < cor.size(); j++)
				{
					CorrectionSet cur = (CorrectionSet)cor.elementAt(j);
					Vector starts = cur.getStarts();
					Vector ends = cur.getEnds();
					// Each stored set's starts and ends are paired by index; a set whose type
					// matches none of the three names is skipped.
					if(cur.getType().equals("Spelling Error"))
					{
						for(int c = 0; c < starts.size(); c++)
							spellingSet.add(((Integer)starts.elementAt(c)).intValue(), ((Integer)ends.elementAt(c)).intValue());
					}
					else if(cur.getType().equals("Capitalize"))
					{
						for(int c = 0; c < starts.size(); c++)
							capitalizeSet.add(((Integer)starts.elementAt(c)).intValue(), ((Integer)ends.elementAt(c)).intValue());
					}
					else if(cur.getType().equals("Delete"))
					{
						for(int c = 0; c < starts.size(); c++)
							deleteSet.add(((Integer)starts.elementAt(c)).intValue(), ((Integer)ends.elementAt(c)).intValue());
					}
				}

				//---------------------------------Add the notes
				Vector not = gradeobject.getNotes();
				System.out.println( "gradeobject.getNotes:"+not );
				
				Note n;
				lastNoteID = 0;
				for(int j = 0; j < not.size(); j++) {
					n = (Note)not.elementAt(j);
					notes.addElement( n );
					// Note IDs are numeric strings; a non-numeric one makes Integer.parseInt throw
					// NumberFormatException out of this method.
					int id = Integer.parseInt( n.getNoteID() );
					if( id > lastNoteID )
						lastNoteID = id;
				}
				// Stop at the first comment from this grader.
				break;
			}
		}
        	//----------------------------------------------------
		System.out.println("Loading Corrections...");
		//----------------Add Correction sets to the Correction vector
		corrections.add(spellingSet);
		corrections.add(capitalizeSet);
		corrections.add(deleteSet);
        // The listeners go on the newly created mainView, so each rebuilt view gets exactly one of
        // each.
        mainView.addMouseListener( new BlaiseGradingPaneMouseListener(this) );
        mainView.addMouseMotionListener( new BlaiseGradingPaneMouseMotionListener(this) );
        
        // Do the layout
		gradingView = new JPanel(new BorderLayout());
	    gradingView.setBackground( Color.GRAY );
		// tempPanel puts layeredView in the center with two gray filler panels east and south;
		// resize sizes those fillers so the text keeps its fixed width inside the scroll pane.
		tempPanel = new JPanel(new BorderLayout());
	    widthAchiever = new JPanel();
	    heightAchiever = new JPanel();
		widthAchiever.setBackground( Color.GRAY );
		heightAchiever.setBackground( Color.GRAY );
		// Edit mode for the layered pane is derived from state; deselectAll returns a selected
		// scribble to scribbles and repaints.
		layeredView = new BlaiseLayeredCommentPane( mainView, new EditModeManager() {
		    public boolean getEditMode() {
		        if (state == EDIT_SCRIBBLE) return true;
		        else return false;
			}
			public void deselectAll() {
			    if( aSelection ) {
			        scribbles.addElement(selected);
			        aSelection = false;
			        thisPane.repaint();
			    }
			}
		});
	    //--------------------------------- Adding Items to components
		tempPanel.add(layeredView, BorderLayout.CENTER);
		tempPanel.add(heightAchiever,BorderLayout.EAST );
		tempPanel.add(widthAchiever, BorderLayout.SOUTH);
		// With no saved width the text is laid out at this pane's width minus 20 pixels; for
		// example an 820-pixel pane gives aspect_x 800.
		Dimension mvD = mainView.getPreferredSize();
		Dimension pD = getSize();
		if( aspect_x == -1 ) aspect_x = pD.width-20;
		mainView.setDimensions(aspect_x, mvD.height);
		// On OS X the vertical scroll bar is always shown; elsewhere only when needed.
		if( Constants.isOSX() ) {
		    scroll = new JScrollPane( tempPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		}else scroll = new JScrollPane( tempPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		gradingView.add( initializeToolbar(), BorderLayout.NORTH );
        gradingView.add( scroll, BorderLayout.CENTER );
		
        // Notes can only be displayed once layeredView exists.
        int size = notes.size();
        for( int i=0; i<size; i++ ) ((Note)notes.elementAt(i)).display( layeredView, true );
		// resize runs before updatePaperUI, which registers the undo listener on the new document
		// and clears the modified flag.
		resize();
        myUIStateDelegate.updatePaperUI();
		if( findFrame != null && findFrame.isVisible() ) findFrame.setJTextComponent( mainView );
	}
	
	//************************************************************	
	
	public void resize() {
	    // With a known aspect_x, fixes mainView and layeredView at aspect_x by aspect_y, taking a
	    // missing aspect_y from mainView's current height. If the text is wider than gradingView
	    // the south filler is widened to the text width and horizontal scrolling is allowed; if
	    // narrower the east filler takes the rest. Example: panel 900, text 700 gives an east
	    // filler 200 by 1 and no horizontal bar. With aspect_x still -1 it adopts gradingView's
	    // width, so the next call takes the fixed-size branch.
	    if( aspect_x != -1 ) {
	        if( aspect_y == -1 ) aspect_y = mainView.getHeight();
		    mainView.specialWidth = -1;
		    mainView.setDimensions(aspect_x, aspect_y);
		    layeredView.setPreferredSize( new Dimension( aspect_x, aspect_y ) );
		    layeredView.setSize( new Dimension( aspect_x, aspect_y ) );
		    layeredView.revalidate();
		    Dimension dimen = mainView.getSize();
		    System.out.println("mainView.getSize():"+dimen);
		    Dimension panelSize = gradingView.getSize();
		    System.out.println("gradingView.getSize():"+panelSize);
			if(dimen.getWidth() > panelSize.getWidth())
			{
				scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				Dimension wide_dimen = new Dimension((int)dimen.getWidth(), 1);
				widthAchiever.setPreferredSize(wide_dimen);
				widthAchiever.setMaximumSize(wide_dimen);
				widthAchiever.setMinimumSize(wide_dimen);
				widthAchiever.setSize(wide_dimen);
				heightAchiever.setSize(new Dimension(1, 1));
				heightAchiever.setPreferredSize(new Dimension( 1, 1 ) );
			}else if(dimen.getWidth() < panelSize.getWidth())
			{
				scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				Dimension high_dimen = new Dimension((int)panelSize.getWidth() - (int)dimen.getWidth(), 1);
				heightAchiever.setPreferredSize( high_dimen );
				heightAchiever.setMaximumSize( high_dimen );
				heightAchiever.setMinimumSize( high_dimen );
				heightAchiever.setSize( high_dimen );
				widthAchiever.setSize( new Dimension( 1, 1 ) );
				widthAchiever.setPreferredSize( new Dimension( 1, 1 ) );
			}else{
				scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			}
		    parent.setStatus("  Now marking draft at: "+aspect_x+" x "+aspect_y+"");
	    }else{
		    mainView.specialWidth = gradingView.getWidth();
		    System.out.println("gradingView.getWidth():"+mainView.specialWidth);
		    aspect_x = gradingView.getWidth();
		    parent.setStatus("  Now marking draft");
	    }
		widthAchiever.validate();
		heightAchiever.validate();
		layeredView.validate();
		tempPanel.validate();
		scroll.validate();
		gradingView.validate();
		validate();
  	}
  
	//************************************************************	
        
    public Blaise_Paper getBPFromFile( File file, boolean open ) throws IOException {
        // Reads a paper file into a new Blaise_Paper; open set to true reads through
        // GraderFileHandler and false through BackendFileHandler. An IOException from openPaper
        // reaches the caller.
        Blaise_Paper bp = new Blaise_Paper();
        BlaiseFile bf;
        if( open ) bf = new BlaiseFile( bp, file, new GraderFileHandler() );
        else bf = new BlaiseFile( bp, file, new BackendFileHandler() );
        bf.openPaper();
        return bp;
    }
    /**
     * Reads the file through GraderFileHandler, as the two-argument form does with open set to
     * true.
     */
    public Blaise_Paper getBPFromFile( File file ) throws IOException { return getBPFromFile( file, true ); }
  
	//************************************************************  
    
    public static File getFileFromChooser( Component owner, String startDir, int dialogType ) {
        // Limits the chooser to .bls files by default.
        return getFileFromChooser( owner, startDir, dialogType, true );
    }

    /**
     * Shows a modal file chooser and returns the chosen file, or null on cancel. With blaiseLimit,
     * open and save dialogs get a .bls filter and single selection, and a saved name lacking .bls
     * in any case gets it appended: choosing "essay" returns "essay.bls" while "Essay.BLS" is
     * kept. Dialog types other than open and save show an open dialog.
     */
    public static File getFileFromChooser( Component owner, String startDir, int dialogType, boolean blaiseLimit ) {
	    JFileChooser jfileDialog = new JFileChooser( startDir );
        jfileDialog.setDialogType( dialogType );
        int optionSelected = JFileChooser.CANCEL_OPTION ;
	
	    if (blaiseLimit) {
	        if( dialogType == JFileChooser.OPEN_DIALOG ) {
	            jfileDialog.setMultiSelectionEnabled( false );
	            jfileDialog.addChoosableFileFilter( new BlaiseFileFilter( "bls", "A Saved Blaise Paper (*.bls)" ) );
                optionSelected = jfileDialog.showOpenDialog( owner );
            }else if( dialogType == JFileChooser.SAVE_DIALOG ) {
                jfileDialog.setMultiSelectionEnabled( false );
                jfileDialog.addChoosableFileFilter( new BlaiseFileFilter( "bls", "A Saved Blaise Paper (*.bls)" ) );
                optionSelected = jfileDialog.showSaveDialog( owner );
            }else optionSelected = jfileDialog.showOpenDialog( owner );
        }else if( dialogType == JFileChooser.OPEN_DIALOG ) {
            optionSelected = jfileDialog.showOpenDialog( owner );
        }else if( dialogType == JFileChooser.SAVE_DIALOG ) {
            optionSelected = jfileDialog.showSaveDialog( owner );
        }else optionSelected = jfileDialog.showOpenDialog( owner );
	    
	    if( optionSelected == JFileChooser.APPROVE_OPTION ) {
		    File file = jfileDialog.getSelectedFile();
		    if( dialogType == JFileChooser.SAVE_DIALOG && blaiseLimit ) {
		        String name = file.getName();
		        if( !name.toLowerCase().endsWith( ".bls" ) ) return new File( file.getAbsolutePath() + ".bls" );
		    }
		    return file;
	    }
	    return null;
    }
  
	//************************************************************	
	
    synchronized void startProgView( String title, int timeSeconds, boolean isIndeterminate ) {
        // Replaces any open progress view, closing the old one with done() first; synchronized
        // with stopProgView so the two do not interleave on progView.
        if( progView == null ) {
            System.out.println( "Creating new progress view" );
            progView = new ProgressView( parent, title, timeSeconds, isIndeterminate );
        }else{ 
            progView.done(); 
            System.out.println( "Creating newer progress view" );
            progView = new ProgressView( parent, title, timeSeconds, isIndeterminate );
        }
    }
    /**
     * Indeterminate progress with no time estimate.
     */
    void startProgView( String title ) { startProgView( title, 0, true ); }
  
    /**
     * Closes and forgets the progress view; a second call finds null and does nothing.
     */
    synchronized void stopProgView() {
		if( progView != null ) {
            progView.done();
            progView = null;
        }
    }
  
    //***************************************************************  
    
    public static class ScribbleAction extends AbstractAction {
        /**
         * The pane builds each action with itself for both constructor arguments, so owner and bgp
         * refer to the same pane in every action below.
         */
        private BlaiseGradingPane bgp;
        public static final String NAME = "switch-scribble-mode";
        private final BlaiseGradingPane owner;
        
        public ScribbleAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Switch to Scribble Mode" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Puts any selected scribble back into scribbles and deselects note icons before
         * switching, so no selection carries into the new mode; the toggle button and undo menu
         * then follow the new state. It needs scribbleButton, which exists only after
         * prepareBlaiseCommentView has built the toolbar.
         */
        public void actionPerformed( ActionEvent ae ) {
            if( owner.aSelection ) {
                owner.scribbles.addElement( owner.selected );
                owner.aSelection = false;
            }
            owner.layeredView.deselectAllIcons();
            owner.state = owner.CREATE_SCRIBBLE;
            owner.scribbleButton.setSelected( true );
            owner.myUIStateDelegate.updateUndoUI();
            owner.repaint();
        }
    }
    
    public static class EditAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "switch-edit-mode";
        private final BlaiseGradingPane owner;
        
        public EditAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Switch to Edit Mode" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Same sequence as ScribbleAction but enters edit mode, where undo and redo go through
         * undoManager.
         */
        public void actionPerformed( ActionEvent ae ) {
            if( owner.aSelection ) {
                owner.scribbles.addElement( owner.selected );
                owner.aSelection = false;
            }
            owner.layeredView.deselectAllIcons();
            owner.state = owner.EDIT_SCRIBBLE;
            owner.editButton.setSelected( true );
            owner.myUIStateDelegate.updateUndoUI();
            owner.repaint();
        }
    }
    
    public static class InsertSpaceAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "switch-insert-space-mode";
        private final BlaiseGradingPane owner;
        
        public InsertSpaceAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Switch to Insert Space Mode" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * In this mode undo and redo work on the spaces and removedSpaces stacks.
         */
        public void actionPerformed( ActionEvent ae ) {
            if( owner.aSelection ) {
                owner.scribbles.addElement( owner.selected );
                owner.aSelection = false;
            }
            owner.layeredView.deselectAllIcons();
            owner.state = owner.INSERT_SPACE;
            owner.spacesButton.setSelected( true );
            owner.myUIStateDelegate.updateUndoUI();
            owner.repaint();
        }
    }
    
    public static class NotesAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "switch-notes-mode";
        private final BlaiseGradingPane owner;
        
        public NotesAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Switch to Notes Mode" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Unlike the other mode actions, note icons stay selected when entering notes mode.
         */
        public void actionPerformed( ActionEvent ae ) {
            if( owner.aSelection ) {
                owner.scribbles.addElement( owner.selected );
                owner.aSelection = false;
            }
            owner.state = owner.CREATE_NOTES;
            owner.notesButton.setSelected( true );
            owner.myUIStateDelegate.updateUndoUI();
            owner.repaint();
        }
    }
    
    public static class ExitAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "exit-application";
		final BlaiseGradingPane owner;
		
        public ExitAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
			this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Exit Blaise Grader" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        /**
         * The exit work runs on a newly started thread rather than on the thread that fired the
         * event.
         */
        public void actionPerformed(ActionEvent ae) {
            Thread thread = new BlaiseGradingPaneExitThread(this);
            thread.start();
        }
    }
    
    public static class HelpAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "help-action";
        private final BlaiseGradingPane owner;
        
        public HelpAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Get help using the Blaise Grader" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * The help page path is relative to the working directory; if the opener fails, its error
         * message is shown in a dialog.
         */
        public void actionPerformed( ActionEvent ae ) {
            DocumentOpener docO = new DocumentOpener( new File( "docs/grader/index.html" ) );
            if(!docO.open() ) {
                javax.swing.JOptionPane.showMessageDialog( bgp.parent, docO.getErrorMsg(), "Could not open help", javax.swing.JOptionPane.ERROR_MESSAGE );
            }
        }
    }
    
    public static class AboutAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "about-action";
        private final BlaiseGradingPane owner;
        
        public AboutAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Find out about Blaise, and the Blaise Grader" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
			System.out.println("AboutAction");
        }
        
        public void actionPerformed( ActionEvent ae ) {
            new AboutDialog( bgp.parent, AboutDialog.GRADER_TYPE );
        }
    }
    
	/*************************************************************/
    
    public static class UndoAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "undo-action";
        private final BlaiseGradingPane owner;
        
        public UndoAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Undo the last performed action" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
				}
        
        /**
         * Undo depends on the mode. Scribble mode moves the last scribble to removedScribbles;
         * insert-space mode removes the last inserted break and shifts later marks back; edit mode
         * and any other mode call undoManager.undo. Failures are printed, and the menus are
         * refreshed in finally either way.
         */
        public void actionPerformed( ActionEvent ae ) {
		    try {
		        if (owner.state == owner.CREATE_SCRIBBLE) {
                    if (bgp.scribbles.size() > 0) {
                        bgp.tempScribble = (Scribble) bgp.scribbles.remove(bgp.scribbles.size() - 1);
                        bgp.removedScribbles.add(bgp.tempScribble);
                        bgp.repaint();
			}
                } else if( owner.state == owner.EDIT_SCRIBBLE)
                    bgp.undoManager.undo();
                else if( owner.state == owner.INSERT_SPACE ) {
                    if (bgp.spaces.size() > 0) {
                        HTMLEditorKit kit = (HTMLEditorKit)bgp.mainView.getEditorKit();
                        HTMLDocument doc = (HTMLDocument)bgp.mainView.getDocument();
                        Integer Caret  = (Integer)bgp.spaces.remove(bgp.spaces.size() - 1);
                        bgp.removedSpaces.add(Caret);
                        // A break takes one character, so one character is removed at its offset.
                        // Example: a break at 40 makes a scribble at 55 move to 54, leaves one at
                        // 40 where it is, and turns a correction spanning 50 to 58 into 49 to 57.
                        doc.remove(Caret.intValue(), 1);
                        // the marks after the removed break move back with their words
                        for (int i = 0; i < bgp.scribbles.size(); i++) {
                            Scribble scrib = (Scribble) bgp.scribbles.elementAt(i);
                            if (scrib.getOffset() > Caret.intValue()) scrib.setOffset(scrib.getOffset() - 1);
                        }
                        for (int i = 0; i < bgp.corrections.size(); i++) {
                            Vector starts = ((CorrectionSet) bgp.corrections.elementAt(i)).getStarts();
                            Vector ends = ((CorrectionSet) bgp.corrections.elementAt(i)).getEnds();
                            for (int j = 0; j < starts.size(); j++)
                                if (((Integer) starts.elementAt(j)).intValue() > Caret.intValue()) {
                                    starts.setElementAt(new Integer(((Integer) starts.elementAt(j)).intValue() - 1), j);
                                    ends.setElementAt(new Integer(((Integer) ends.elementAt(j)).intValue() - 1), j);
                                }
                        }
                    }
                }else bgp.undoManager.undo();
		    }catch (CannotUndoException e) { e.printStackTrace();
            }catch (Exception ex) { ex.printStackTrace();
            }finally { 
                bgp.myUIStateDelegate.updateUndoUI();
            }
		}
    }
	
	/*************************************************************/
	
    public static class RedoAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "redo-action";
        private final BlaiseGradingPane owner;
        
        public RedoAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Redo the last undone action" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Mirrors undo: scribble mode moves the last removed scribble back, insert-space mode
         * reinserts a BR at the saved offset, and other modes call undoManager.redo; the menus are
         * refreshed in finally.
         */
        public void actionPerformed(ActionEvent ae) {
			try {
			    if (owner.state == owner.CREATE_SCRIBBLE) {
                    if (bgp.removedScribbles.size() > 0) {
                        bgp.tempScribble = (Scribble) bgp.removedScribbles.remove(bgp.removedScribbles.size() - 1);
                        bgp.scribbles.add( owner.tempScribble );
                        bgp.repaint();
				}
                } else if( owner.state == owner.EDIT_SCRIBBLE)
                    bgp.undoManager.redo();
                else if( owner.state == owner.INSERT_SPACE ) {
                    if (bgp.removedSpaces.size() > 0) {
                        Integer prevCaret;
                        HTMLEditorKit kit = (HTMLEditorKit)bgp.mainView.getEditorKit();
                        HTMLDocument doc = (HTMLDocument)bgp.mainView.getDocument();
                        prevCaret = (Integer)bgp.removedSpaces.remove(bgp.removedSpaces.size() - 1);
                        bgp.spaces.add(prevCaret);
                        kit.insertHTML(doc, prevCaret.intValue(), "<BR>", 0, 0, HTML.Tag.BR);
                        // incrementOffset also moves marks sitting exactly at the offset, since it
                        // tests with >=.
                        bgp.incrementOffset(prevCaret.intValue());
                    }
			}else bgp.undoManager.redo();
			}catch (CannotRedoException e) { e.printStackTrace(); 
            }catch (Exception ex) { ex.printStackTrace(); 
			}finally {
                bgp.myUIStateDelegate.updateUndoUI();
			}
		}
    }
	
	/*************************************************************/
	
    public static class OpenAction extends AbstractAction {
        BlaiseGradingPane bgp;
        public static final String NAME = "open-paper";
        final BlaiseGradingPane owner;
		
        public OpenAction( BlaiseGradingPane owner, BlaiseGradingPane bgpIN ) {
            super( NAME );
            this.owner = owner;
            bgp = bgpIN;
            putValue( Action.SHORT_DESCRIPTION, "Open an existing Blaise Paper for editing" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
			System.out.println("OpenAction: "+NAME);
        }
        
        /**
         * Each open starts a new thread kept in openThread; the event goes with it, which is how
         * openAction(String) hands over a filename as the action command.
         */
        public void actionPerformed( ActionEvent ae ) {
            bgp.openThread = new BlaiseGradingPaneOpenThread(this, ae);
            
            bgp.openThread.start();
        }
    }
	
	/*************************************************************/
    
    public static class SaveAction extends AbstractAction {
        BlaiseGradingPane bgp;
        public static final String NAME = "save-paper";
        final BlaiseGradingPane owner;
        
        public SaveAction( BlaiseGradingPane owner, BlaiseGradingPane bgpIN ) {
            super( NAME );
            this.owner = owner;
            bgp = bgpIN;
            putValue( Action.SHORT_DESCRIPTION, "Saves changes made to the current Blaise Paper" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
			System.out.println("SaveAction: "+NAME);
        }
        
        /**
         * Each save starts a new thread kept in saveThread, which the finish actions join to wait
         * for the save to end.
         */
        public void actionPerformed( ActionEvent ae ) {
            bgp.saveThread = new BlaiseGradingPaneSaveThread(this);
            
            bgp.saveThread.start();
        }
    }
	
	/*************************************************************/
    
    public static class GradeDraftAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        /**
         * -1 means use the draft pane's selection when the action runs; once resolved, that index
         * is stored and reused on later runs.
         */
        private int selectedIndex;
        public static final String NAME = "mark-draft-action";
        private final BlaiseGradingPane owner;
            
        public GradeDraftAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            this( owner, bgp, -1 );
        }
            
        public GradeDraftAction( BlaiseGradingPane owner, BlaiseGradingPane bgp, int index ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            selectedIndex = index;
            putValue( Action.SHORT_DESCRIPTION, "Mark the specified draft" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Does nothing if the parent reports the same draft. Otherwise, for a draft that differs
         * from the current one, it removes the old marking view or the placeholder, rebuilds the
         * view for the new draft, adds it, and places the split divider at one third of the
         * parent's height. No save happens here.
         */
        public void actionPerformed( ActionEvent ae ) {
            if( bgp.parent.isSameDraft() ) return;
            
            if( bgp.parent.current_draft != null ) {
                System.out.println( "Do we need to save this draft?" );
            }
            
            if( selectedIndex == -1 )
                selectedIndex = bgp.parent.draft_pane.getSelectedDraftIndex();
            if( selectedIndex >= 0 ) {
                final Blaise_Draft selectedDraft = bgp.parent.document.getDraft( selectedIndex );
                if( bgp.parent.current_draft == null ||
                        !selectedDraft.equals( bgp.parent.current_draft ) ) {
                    bgp.parent.current_draft = selectedDraft;
                    if( owner.STATEMarkingModeActive ) {
                        bgp.remove( owner.gradingView );
                        owner.STATEMarkingModeActive = false;
                    }else bgp.remove( owner.draftMessageLabel );
                    
                    bgp.prepareBlaiseCommentView();
                    bgp.add( owner.gradingView );
                    owner.STATEMarkingModeActive = true;
                    bgp.myUIStateDelegate.updateUndoUI();
                    // For example a parent 900 pixels high puts the divider at 300.
                    bgp.parent.split.setDividerLocation( bgp.parent.getHeight() / 3 );
                    bgp.parent.split.validate();
                    bgp.parent.setTitle( "Blaise: " + bgp.parent.current_draft.getTitle() );
                    bgp.parent.validate();
                    bgp.resize();
                    
                    if( DEBUG ) {
                        System.out.println( "----------" );
                        System.out.println( "heightAchiever:" + owner.heightAchiever );
                        System.out.println( "widthAchiever:" + owner.widthAchiever );
                        System.out.println( "tempPanel:" + owner.tempPanel );
                        System.out.println( "layeredView:" + owner.layeredView );
                        System.out.println( "scroll" + owner.scroll );
                        System.out.println( "gradingView:" + owner.gradingView );
                        System.out.println( "mainView:" + owner.mainView );
                    }
                }
            }
        }
    }
    
    /*************************************************************/
    
    public static class AddExternalGradeAction extends AbstractAction {
        BlaiseGradingPane bgp;
        public static final String NAME = "add-external-draft-action";
        private final BlaiseGradingPane owner;
        
        public AddExternalGradeAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Set the specified external document as the current grading draft" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
            
        /**
         * The work runs in BlaiseGradingPaneAddExternalGradeThread, started fresh on each call.
         */
        public void actionPerformed( ActionEvent ae ) {
            Thread thread = new BlaiseGradingPaneAddExternalGradeThread(this);
            
            thread.start();
        }
    }
    
    /*************************************************************/
    
    public static class RemoveExternalDraftAction extends AbstractAction {
        BlaiseGradingPane bgp;
        public static final String NAME = "remove-external-draft-action";
        private final BlaiseGradingPane owner;
        
        public RemoveExternalDraftAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Detach the external document from being the current grading draft" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
            
        /**
         * The work runs in BlaiseGradingPaneRemoveExternalDraftThread, started fresh on each call.
         */
        public void actionPerformed( ActionEvent ae ) {
            Thread thread = new BlaiseGradingPaneRemoveExternalDraftThread(this);
            
            thread.start();
        }
    }
    
    /*************************************************************/
    
    public static class ShowDraftAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        private int index;
        public static final String NAME = "show-draft-action";
        private final BlaiseGradingPane owner;
            
        public ShowDraftAction( BlaiseGradingPane owner, BlaiseGradingPane bgp, int index ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            this.index = index;
            putValue( Action.SHORT_DESCRIPTION, "Show the selected graded draft" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Only changes the draft pane's selection; marking the draft is a separate action.
         */
        public void actionPerformed( ActionEvent ae ) {
            bgp.parent.draft_pane.selectDraft( index );
        }
    }
    
    /*************************************************************/
    
    public static class FinishGradingDraftAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "finish-grading-draft-action";
        private final BlaiseGradingPane owner;
        
        public FinishGradingDraftAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Finish grading the selected draft" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Starts a save, reports the paper's status as working through parent.PtGI while the save
         * runs, then waits for saveThread to end before swapping the marking view for the
         * placeholder.
         */
        public void actionPerformed( ActionEvent ae ) {
            bgp.saveAction.actionPerformed( null );
            System.out.println("FinishGradingDraft - Saved.");
            bgp.parent.PtGI.setStatusWorking( bgp.parent.document.getPaperID() );
            System.out.println("FinishGradingDraft - Portal notified of Working.");
            try {
                // Blocks until the save thread ends; an interrupt only cuts the wait short.
                bgp.saveThread.join();
            } catch( InterruptedException ie ){;}
            owner.draftMessageLabel.setText( "<html><h3>Please select the draft you would like to mark.</h3></html>" );
            if( bgp.STATEMarkingModeActive ) {
                bgp.remove( owner.gradingView );
                bgp.add( owner.draftMessageLabel );
                bgp.STATEMarkingModeActive = false;
            }
            
            System.out.println("FinishGradingDraft - BCV removed.");
        }
    }
    
    /*************************************************************/
    
    public static class FinishGradingPaperAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "finish-grading-paper-action";
        private final BlaiseGradingPane owner;
        
        public FinishGradingPaperAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Finish grading the current paper" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Same sequence as finishing a draft, but reports the paper as graded and finally calls
         * parent.done().
         */
        public void actionPerformed(ActionEvent ae) {
            bgp.saveAction.actionPerformed( null );
            bgp.parent.PtGI.setStatusGraded( bgp.parent.document.getPaperID() );
            try {
                bgp.saveThread.join();
            } catch( InterruptedException ie ) {;}
            owner.draftMessageLabel.setText( "<html><h3>Please select the draft you would like to mark.</h3></html>" );
            if( bgp.STATEMarkingModeActive ) {
                bgp.remove( owner.gradingView );
                bgp.add( owner.draftMessageLabel );
                bgp.STATEMarkingModeActive = false;
            }            
            bgp.parent.done();
        }
    }
    
    /*************************************************************/
    
    public static class PaperInformationAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "paper-information-action";
        private final BlaiseGradingPane owner;
        
        public PaperInformationAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Get information about the current paper" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        public void actionPerformed( ActionEvent ae ) {
            Container c = bgp;
            // Walks up the parent chain to the nearest Frame to own the dialog; the pane must sit
            // inside a Frame, or the walk reaches null.
            do c = c.getParent(); while( !(c instanceof Frame) );
            new PaperInfoDialog( (Frame)c, bgp.parent.document );
        }
    }
    
    /*************************************************************/
    
    public static class FindInTextAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "find-in-text-action";
        private final BlaiseGradingPane owner;
        
        public FindInTextAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Find a string of text in the current draft" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * The returned find window is kept so a later rebuild can point it at the new mainView.
         */
        public void actionPerformed( ActionEvent ae ) {
            bgp.findFrame = FindFrame.showFind( bgp.mainView );
        }
    }
    
    /*************************************************************/
    
    public static class FindInNotesAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "find-in-notes-action";
        private final BlaiseGradingPane owner;
        
        public FindInNotesAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Find a string of text in the curret set of notes" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        public void actionPerformed( ActionEvent ae ) {
        
        }
    }
    
    /*************************************************************/
    
    public static class ShowHideNotesAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "show-hide-notes-action";
        private final BlaiseGradingPane owner;
        
        public ShowHideNotesAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Show or hide common notes" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        public void actionPerformed( ActionEvent ae ) {
        
        }
    }
    
    /*************************************************************/
    
    public static class SetScribbleWidthAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        private int index;
        public static final String NAME = "set-scribble-width-action";
        private final BlaiseGradingPane owner;
        
        public SetScribbleWidthAction( BlaiseGradingPane owner, BlaiseGradingPane bgp, int index ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            this.index = index;
            putValue( Action.SHORT_DESCRIPTION, "Set scribble to selected width" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * index is the width itself, 1 to 15 from the menu, while sizeBox lists widths from 1,
         * hence index - 1. Selecting in sizeBox also fires its item listener, which sets the same
         * width; sizeBox must already exist.
         */
        public void actionPerformed( ActionEvent ae ) {
            bgp.width = index;
            owner.sizeBox.setSelectedIndex( bgp.width-1 );
        }
    }
    
    /*************************************************************/
	
    public static class DeleteSelectedAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        private int index;
        public static final String NAME = "delete-selected-action";
        private final BlaiseGradingPane owner;
            
        public DeleteSelectedAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            this.index = index;
            putValue( Action.SHORT_DESCRIPTION, "If in Edit mode, delete any selected scribbles or notes" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        /**
         * Removes the notes selected on layeredView from both the layer and notes, and drops any
         * selected scribble. A selected scribble is already out of scribbles, so clearing selected
         * deletes it for good.
         */
        public void actionPerformed(ActionEvent ae) {
    	    Vector selNotes = bgp.layeredView.getSelectedIconNotes();
            owner.layeredView.removeSelectedNotes();
            int size = selNotes.size();
            for( int i=0; i<size; i++ ) bgp.notes.remove( selNotes.elementAt(i) );
            if( owner.aSelection ) {
                owner.selected = null;
                owner.aSelection = false;
            }
            bgp.repaint();
        }
    }
	
	/*************************************************************/
	
    public static class SetModifiedAction extends AbstractAction {
        private BlaiseGradingPane bgp;
        public static final String NAME = "set-modified-action";
        private final BlaiseGradingPane owner;
        
        public SetModifiedAction( BlaiseGradingPane owner, BlaiseGradingPane bgp ) {
            super( NAME );
            this.owner = owner;
            this.bgp = bgp;
            putValue( Action.SHORT_DESCRIPTION, "Set this document to be modified" );
            putValue( Action.ACTION_COMMAND_KEY, NAME );
        }
        
        public void actionPerformed( ActionEvent ae ) {
            bgp.myUIStateDelegate.setModified( true );
        }
    }
	
	/*************************************************************/	
	
	Thread myThread = new Thread();
	/**
	 * Set by finishedDraftSession when either dialog is cancelled, and checked straight afterwards
	 * so the follow-up thread is not started; myThread above holds the thread that it or saveMarks
	 * last returned.
	 */
	boolean cancel = false;
	Thread temp_thread;
	
    /**
     * Handles string action commands by exact text match; commands it does not recognise are
     * ignored.
     */
    public void actionPerformed( ActionEvent actionevent ) {
		if( actionevent.getActionCommand().compareTo( "Exit" ) == 0 ) {
			// Saves the marks first when a draft is open, then asks about finalizing on a separate
			// thread.
			if( parent.current_draft != null ) myThread = saveMarks( actionevent );
			Thread thread = new BlaiseGradingPaneAskFinalizeThread(this);
            thread.start();
        }else if( actionevent.getActionCommand().compareTo( "Finalize Paper" ) == 0 ) {
		    cancel = false;
		    // finishedDraftSession asks for a grade and privacy and then starts a save; the
		    // finalize thread starts only if neither dialog was cancelled.
		    if( parent.current_draft != null ) myThread = finishedDraftSession( actionevent );
		    if( !cancel && myThread != null ) {
                Thread thread = new BlaiseGradingPaneFinalizePaperThread(this, actionevent);
                thread.start();
            }   
		}else if( actionevent.getActionCommand().compareTo( "Mark Draft" ) == 0 ) {
		    // With no draft open nothing is saved and myThread keeps whatever it last held, which
		    // then decides between the mark-draft thread and a direct parent.markDraft() call.
		    if( parent.isSameDraft() ) return;
		    cancel = false;
		    if( parent.current_draft != null ) myThread = finishedDraftSession( actionevent );
		    if( !cancel && myThread != null ) {
                Thread thread = new BlaiseGradingPaneMarkDraftThread(this);
                thread.start();
            }  else if( !cancel ) parent.markDraft();
        }else if( actionevent.getActionCommand().compareTo( "Finalize Draft" ) == 0 ) {
            // Asks for a grade and privacy and saves, but starts no follow-up thread.
            if( parent.current_draft != null ) finishedDraftSession( actionevent );
            else System.out.println( "Error" );
        }else if( actionevent.getActionCommand().compareTo( "Save Markings" ) == 0 ) {
			// Saves without the grade and privacy dialogs.
			if( parent.current_draft != null ) saveMarks( actionevent );
		}else if( actionevent.getActionCommand().compareTo( "Open From File" ) == 0 ) {
            cancel = false;
            // With a draft open, the grader first finishes it, and the open-from-file thread
            // starts only if that was not cancelled.
            if( parent.current_draft != null ) {
                myThread = finishedDraftSession( actionevent );
                if( !cancel && myThread != null ) {
                    Thread thread = new BlaiseGradingPaneOpenFromFileThread(this);
                    thread.start();
                }
            }else{
                // Without a draft, the chooser starts in the user's directory.
                File file = getFileFromChooser( parent, Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG );
                if( file == null ) return;
                // Only .kjm files are opened here and other choices are ignored; the file becomes
                // parent.saveFile, which doOpen reads and doSave writes back to.
                if( file.getName().endsWith( ".kjm" ) ) {
                    parent.saveFile = file;
                    doThread( OPEN, "Opening paper..." );
                    parent.standalone = false;
                }
            }
		}else if( actionevent.getActionCommand().compareTo( "Format Selected Scribble" ) == 0 ) {
			FormatScribble format;
	        // Examine if there is a scribble selected
		    if( aSelection ) {
	            // With a scribble selected the format dialog edits that scribble; otherwise it
	            // edits the pen width and colour for new scribbles and brings sizeBox in line. An
	            // accepted format clears the swatch highlights in both cases.
	            format = new FormatScribble( this, selected.getWidth(), selected.getColor() );
	            format.setVisible( true );
	            if( format.isAccepted() ) {
	                selected.setWidth( format.getLineWidth() );
	                selected.setColor( format.getLineColor() );
	                deactivateSwatches();
	            }
	        }else{
	            format = new FormatScribble( this, width, color );
	            format.setVisible( true );
	            if( format.isAccepted() ) {
	                width = format.getLineWidth();
	                color = format.getLineColor();
	                sizeBox.setSelectedIndex( width - 1 );
	                deactivateSwatches();
	            }
	        }
	        format.dispose();
	    }else if( actionevent.getActionCommand().compareTo( "Undo Last Gesture" ) == 0 ) {
		    // Removes the last range from the correction set of the last word gesture, then
		    // forgets the gesture so a second undo does nothing.
		    if( lastGesture == NONE ) return;
            if( lastGesture == SPELLING ) {
		        CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(0);
		        correctionset.removeLast();
		    }else if( lastGesture == CAPITALIZE ) {
		        CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(1);
		        correctionset.removeLast();
		    }else if( lastGesture == DELETE ) {
		        CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(2);
		        correctionset.removeLast();
		    }
		    lastGesture = NONE;
		    repaint();
	    }else if( actionevent.getActionCommand().compareTo( "Undo Last Scribble" ) == 0 ) {
		    removeLastScribbles();
		}else if( actionevent.getActionCommand().compareTo( "Clear All Scribbles" ) == 0 ) {
		    removeAllScribbles();
		}else if( actionevent.getActionCommand().compareTo( "Delete Selected Scribble" ) == 0 ) {
		    // Deselecting here discards the selected scribble, since it had already been taken out
		    // of scribbles.
		    aSelection = false;
            selected = new Scribble();
            repaint();
        }else if( actionevent.getActionCommand().compareTo("Edit Mode") == 0) {
		    changeToEditMode(actionevent);
		}else if( actionevent.getActionCommand().compareTo("Scribble Mode") == 0) {
		    changeToScribbleMode(actionevent);
	    }
	}
       
	//************************************************************  
  
  	private Thread saveMarks(ActionEvent actionevent) {
	    // Starts a background save with a progress message and returns the thread so callers can
	    // join it.
	    return doThread( SAVE, "Saving current draft..." );
    }
  
	//************************************************************  
	
    final Thread doThread( final byte type, final String message ) {
        // Creates progView directly without closing an earlier one, unlike startProgView; doSave
        // closes it with done(), as does doOpen after a successful parse.
        progView = new ProgressView( parent, message, 0, true );
        Thread thread = new BlaiseGradingPaneBackgroundThread(this, type);
        thread.start();
        return thread;
    }
  
	//************************************************************  
	
  	final void doSave() {
	    // Saves this grader's marks into the current draft. It puts any selected scribble back,
	    // returns to scribble mode, updates this grader's comment (or creates one) with the
	    // current text, view size, scribbles, corrections and grade, and marks the draft modified.
	    // Then it writes the whole paper as XML to parent.saveFile or, with no save file,
	    // refreshes the paper in the TabletPapers ungraded list and writes that list out.
	    if( aSelection ) {
            scribbles.addElement(selected);
            aSelection = false;
        }
        state = CREATE_SCRIBBLE;
	  
    	if( mainView == null ) {
			JOptionPane.showMessageDialog( this, "There was an error saving the draft.", "Error Saving", JOptionPane.ERROR_MESSAGE );
        }else{
		    // The view's current size is stored as the aspect values that prepareBlaiseCommentView
		    // reads back.
		    Dimension dimen = mainView.getSize();
		    // This grader's old comment is taken off the draft here and added back, updated,
		    // further down.
		    Blaise_Comment comment = parent.current_draft.removeComment( graderName );
		    if( comment == null ) {
                comment = new Blaise_Comment( "", parent.document.getPaperID(), graderID, parent.current_draft.getDraftID(), commentPrivate, graderName, assigned_grade, Double.toString(dimen.getWidth()), Double.toString(dimen.getHeight()), mainView.getText(), scribbles, checkCorrections() );
            }else{
                comment.setBody( mainView.getText() );
                comment.setAspectX( Double.toString( dimen.getWidth() ) );
                comment.setAspectY( Double.toString( dimen.getHeight() ) );
                comment.setScribbles( scribbles );
                // Corrections are stored only if some set holds a range.
                comment.setCorrections( checkCorrections() );
                comment.setAssignedGrade( assigned_grade );
            }
            parent.current_draft.addComment( comment );
            parent.current_draft.setIsModified( "YES" );
            parent.updateDraftsWindow();
            parent.validate();
            
	        if( parent.saveFile != null ) {
	            Blaise_XML xml = new Blaise_XML();
                if( !xml.printPaperToFile( parent.saveFile.getAbsolutePath(), parent.document ) )
                    JOptionPane.showMessageDialog( this, "There was an error saving the draft.", "Error Saving", JOptionPane.ERROR_MESSAGE );
	        }else{
		        TabletPapers.removeUngraded( parent.document );
                TabletPapers.addUngradedPaper( parent.document );
                TabletPapers.writeUngradedFile();
		    }
      	    
      	    progView.done();
		    // After a finish-draft save started is true, so the pane drops its active draft and
		    // lets the window resize again.
		    if( started ) {
			    parent.noActiveDraft();
		        parent.setStatus( "  No Draft Selected For Marking" );
		        parent.setResizable( true );
	        }
		    started = false;
        }
    }
	
	//************************************************************
	
	final void doOpen() {
    	// Parses parent.saveFile and makes its first paper the current document; an empty result
    	// is reported as a permission error and the current document stays.
    	Blaise_XML xml = new Blaise_XML();
	    Vector paperVec = xml.parse( parent.saveFile.getAbsolutePath() );
	    if( paperVec.size() == 0 ) {
			JOptionPane.showMessageDialog( this, "You do not have permission to modify that file.", "Access Violation", JOptionPane.ERROR_MESSAGE );
			return;
		}
		
	    parent.document = (Blaise_Paper)paperVec.elementAt(0);
	    parent.updateDraftsWindow();
	    parent.noActiveDraft();
	    progView.done();
	}
  
	//************************************************************
	
	final Vector checkCorrections() {
	    // Returns the live corrections vector when any set has at least one range, otherwise a new
	    // empty vector, so a comment without corrections stores none.
	    for( int i=0; i<corrections.size(); i++ ) {
		    CorrectionSet set = (CorrectionSet)corrections.elementAt(i);
		    if( set.size() > 0) return corrections;
		}
	    return new Vector();
	}
	
	//************************************************************  
  
    private Thread finishedDraftSession( ActionEvent actionevent ) {
		// Asks for an optional grade, then about sharing the markings; an empty grade is accepted,
		// but cancelling either dialog sets cancel and returns a fresh unstarted Thread, so
		// callers get a non-null result and skip their follow-up.
		assigned_grade = (String)JOptionPane.showInputDialog( this, "Please enter a grade for this draft (optional).", "Assign Grade", JOptionPane.QUESTION_MESSAGE, null, null, "" );
		if( assigned_grade == null ) { 
			cancel = true;
  		    return new Thread(); 
		}
		
	    commentPrivate = "NO";
		int answer = JOptionPane.showConfirmDialog( this, "Make markings on current draft visible to other graders?", "Make Current Draft Comments Private?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
    
		if( answer == JOptionPane.YES_OPTION ) {
			commentPrivate = "YES";
    	}else if( answer == JOptionPane.NO_OPTION ) {
			commentPrivate = "NO";
    	}else if( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION ) {
			cancel = true;
			return new Thread();
		}
	    // Tells doSave to drop the active draft once this save completes.
	    started = true;
    	return saveMarks( actionevent );
    }
  
	//************************************************************
		
	final void finishedPaperSession( ActionEvent actionevent ) {
	    // Puts back any selected scribble and returns to scribble mode without saving.
	    if(aSelection) {
            scribbles.addElement(selected);
            aSelection = false;
        }
        state = CREATE_SCRIBBLE;
        repaint();
	}

	//************************************************************  

    private void changeToScribbleMode(ActionEvent actionevent) {
	    // Same as ScribbleAction except that note icons stay selected; the event is not read.
	    if(aSelection) {
            scribbles.addElement(selected);
            aSelection = false;
        }
        state = CREATE_SCRIBBLE;
        scribbleButton.setSelected(true);
        myUIStateDelegate.updateUndoUI();
        repaint();
    }

	//************************************************************  

    private void changeToEditMode(ActionEvent actionevent) {
	    // Same as EditAction except that note icons stay selected; the event is not read.
	    if(aSelection) {
            scribbles.addElement(selected);
            aSelection = false;
        }
        state = EDIT_SCRIBBLE;
        editButton.setSelected(true);
        myUIStateDelegate.updateUndoUI();
        repaint();
    }
  
	//************************************************************  
	
	public void  deactivateSwatches()
	{
	    // Needs the swatches built by initializeToolbar; before that these fields are null.
	    c1.setActive(false);
	    c2.setActive(false);
	    c3.setActive(false);
	    c4.setActive(false);
	    c5.setActive(false);
	    c6.setActive(false);
	    c7.setActive(false);
	    c8.setActive(false);
	    c9.setActive(false);
	    c10.setActive(false);
	}
	  
	//************************************************************  
  
	public void setActive(colorSwatch newSwatch) {   
	    // Picking a swatch sets the pen colour and switches to scribble mode; the made-up event's
	    // command is never read.
	    color = newSwatch.getColor();
	    changeToScribbleMode(new ActionEvent(new Object(), 1, "Scribble"));
	}  
  
	//************************************************************

	public void getNewColor(colorSwatch colorswatch) {     
	    // Lets the grader redefine a swatch: an accepted format sets both the pen width and colour
	    // and gives the swatch that colour.
	    FormatScribble format = new FormatScribble(this, width, color);
	    format.setVisible(true);
	    if( format.isAccepted() ) {
	       width = format.getLineWidth();
	       color = format.getLineColor();
	       colorswatch.setColor(color);
	    }
	}

	//************************************************************  
	
	public Vector getScribbles(){return scribbles;}
 
	//************************************************************  
  
	public Vector getNotes() {return notes;}
  
	//************************************************************  
  
	public Vector getCorrections() {return corrections;}
                
	//************************************************************  
  
	public boolean areScribblesVisible() {return true;}
  
	//************************************************************  
  
	public boolean areCorrectionsVisible() {return true;}
	
	//************************************************************
  
	public Scribble getSelected() {
    	// Null unless a scribble is currently held out of scribbles as the selection.
    	if(aSelection) return selected;
    	return null;
  	}
	
	//************************************************************
	
	public void componentHidden(ComponentEvent e){}
	public void componentMoved(ComponentEvent e){}
	
	//************************************************************  
	
    public void componentResized(ComponentEvent e){resize();}
	public void componentShown(ComponentEvent e){}
  
	//************************************************************  
  
	private boolean isEnded( String s ) 
	{
	  // Characters that end a word for the word-marking gestures; for example, in "cat, dog" the
	  // comma ends "cat".
	  return s.equals(" ") || s.equals(".") || s.equals(",") || s.equals("?") || s.equals("(") || s.equals(";") || s.equals("\n") || s.equals("\t");
	}
	
	//************************************************************
  
  	public static void main( String args[] ) throws Exception {
    	// Parses a paper file at a fixed path and opens its first paper in a new split pane.
    	Blaise_XML xml = new Blaise_XML();
    	Vector papers = xml.parse("D:\\Blaise\\data\\blaise_grade.kjm");
	    BlaiseSplitPane p = new BlaiseSplitPane( (byte) 1, (Blaise_Paper)papers.elementAt(0) );
	}
	
	public void quitAction() {
        // Runs the exit action later on the event thread, so a caller on another thread can
        // request a quit.
        SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				exitAction.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, ExitAction.NAME) );
			}
		});
	}
	
    public void openAction( final String filename ) {
        // The filename travels as the event's action command.
        if(filename == null) throw new IllegalArgumentException("Invalid filename");
        
		System.out.println("public void openAction()");
        openAction.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, filename) );
    }
	
	public void aboutAction() {
		
		aboutAction.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_FIRST, AboutAction.NAME) );
	}
	
	public void removeAllScribbles(){
        // The old vector becomes removedScribbles as a whole, replacing any scribbles removed
        // earlier, so redo restores them one at a time from the end.
        removedScribbles = scribbles;
		scribbles = new Vector();
        repaint();
	}
	public void removeLastScribbles(){
		// Same stack move as scribble-mode undo, but the undo menu is not refreshed.
		if( scribbles.size() > 0 ) {
            tempScribble = (Scribble) scribbles.remove( scribbles.size() - 1 );
            removedScribbles.add( tempScribble );
            repaint();
        }
	}
    public void undoRemoveLastScribbles() {
        // Reverses removeLastScribbles by moving the most recently removed scribble back to the
        // end of scribbles.
        if( removedScribbles.size() > 0 ) {
            tempScribble = (Scribble) removedScribbles.remove( removedScribbles.size() - 1 );
            scribbles.add( tempScribble );
            repaint();
		}
    }
	
	final void removeSelectedScribbles(int i) {
	    // Takes scribble i out of scribbles into selected; it stays out until something sees
	    // aSelection true and appends it back.
	    selected = (Scribble)scribbles.elementAt(i);
	    scribbles.removeElementAt(i);
	}
  
	//************************************************************  
	
	final int isSelectedScribbles(Point point) {
	    // Returns the index of the smallest-area scribble that contains the point, or -1 if none
	    // does. Example: nested scribbles of area 500 and 120 that both contain the point give the
	    // 120 one, so a small mark inside a larger one can still be picked.
	    double smallestArea = -1;
	    int index = -1;
	    for( int j = 0; j < scribbles.size(); j++) {
		    Scribble scrib = (Scribble)scribbles.elementAt(j);
		    if( scrib.contains(point) ) {
		        if( scrib.area() < smallestArea || smallestArea == -1) {
			        smallestArea = scrib.area();
			        index = j;
			    }
		    }
		}
	    return index;
	}
	
	//************************************************************
	
	private void spellingError(int i) {
	    // Marks the word around offset i in the spelling set. It scans forward to the first
	    // word-ending character and backward to the one before the word, then stores start + 1 to
	    // end. Example: in "a cat sat" with i = 3, end stops at the space at 5, start at the space
	    // at 1, and 2 to 5 is stored. A space at i marks nothing, and scanning past either end of
	    // the text throws BadLocationException, which is caught so nothing is added.
	    CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(0);
	    try {
		    String letter = mainView.getText(i, 1);
		    if( !letter.equals(" ") ) {
	            String scanned = letter;
		        int end = i;
		        do scanned = mainView.getText(++end, 1); while( !isEnded(scanned) );
	            scanned = letter;
		        int start = i;
		        do scanned = mainView.getText(--start, 1); while( !isEnded(scanned) );
		        correctionset.add(++start, end);
		        lastGesture = SPELLING;
		    }
	    }catch(BadLocationException badlocationexception){;}
	}

	//************************************************************    
	
	private void capitalizeError(int i) {
	    // Same word scan as spellingError, recorded in the capitalize set at index 1.
	    CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(1);
	    try {
	        String letter = mainView.getText(i, 1);
	        if( !letter.equals(" ") ) {
	            String scanned = letter;
	            int end = i;
	            do scanned = mainView.getText(++end, 1); while( !isEnded(scanned) );
	            scanned = letter;
	            int start = i;
	            do scanned = mainView.getText(--start, 1); while( !isEnded(scanned) );
			    correctionset.add(++start, end);
		        lastGesture = CAPITALIZE;
	        }
	    }catch(BadLocationException badlocationexception){;}
	}
		

	//************************************************************  
	
    private void deleteError(int i) {
	    // Same word scan as spellingError, recorded in the delete set at index 2.
	    CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(2);   
	    try {
	        String letter = mainView.getText(i, 1);
	        if( !letter.equals(" ") ) {
		        String scanned  = letter;
	            int end = i;
	            do scanned = mainView.getText(++end, 1); while( !isEnded(scanned) );
	            scanned = letter;
	            int start = i;
	            do scanned  = mainView.getText(--start, 1); while( !isEnded(scanned) );
		        correctionset.add(++start, end);
			    lastGesture = DELETE;
	        }
	    }catch( BadLocationException badlocationexception ) {;}
	}
	
	//************************************************************    
	
	private void verticalInsert( int i ) {
	    // Inserts a line break before the character element at offset i, shifts later marks
	    // forward by one from that element's start, and grows aspect_y by 20 pixels before fitting
	    // the layout again; for example 600 becomes 620. When aspect_y is not yet positive, resize
	    // runs first so it can take the height from the view.
	    System.out.println("Aspect_Y: "+aspect_y);
	    if(aspect_y <= 0) resize();
	    try {
		    HTMLDocument htmldocument = (HTMLDocument)mainView.getDocument();
		    Element element = htmldocument.getCharacterElement(i);
            htmldocument.insertBeforeStart(element, "<br>");
	        incrementOffset( element.getStartOffset() );
	        // A break is not a correction, so "Undo Last Gesture" has nothing to remove
	        // afterwards.
	        lastGesture = NONE;
		    aspect_y += 20;
	        resize();
	    }catch(BadLocationException badlocationexception){;}
	    catch(IOException ioexception){;}	  
	}

	//************************************************************    
  
  	void incrementOffset( int i ) {
	    // Shifts each scribble at or after offset i forward by one and lets each CorrectionSet
	    // move its own ranges through increment; for example a break at 30 moves a scribble at 30
	    // to 31.
	    for( int j = 0; j < scribbles.size(); j++) {
		    Scribble scrib = (Scribble)scribbles.elementAt(j);
		    if( scrib.getOffset() >= i ) scrib.setOffset( scrib.getOffset() + 1 );
		}
	    for( int k = 0; k < corrections.size(); k++) {
		    CorrectionSet correctionset = (CorrectionSet)corrections.elementAt(k);
		    correctionset.increment(i);
		}
	}

	//************************************************************
	
	private void createMenuBar() {
        // Builds the seven menus from the shared Action objects and sets each item's text, since
        // the actions' names are internal command strings. Shortcuts use the platform menu key
        // from the toolkit, and the Exit and About items are added only when not on OS X.
        menubar = new JMenuBar();
		
        fileMenu = new JMenu( "File" );
        JMenu editMenu = new JMenu( "Edit" );
        JMenu viewMenu = new JMenu( "View" );
        JMenu markupMenu = new JMenu( "Markup" );
        JMenu scribblesMenu = new JMenu( "Scribbles" );
        JMenu notesMenu = new JMenu( "Notes" );
        JMenu helpMenu = new JMenu( "Help" );
        
        menubar.add( fileMenu );
        menubar.add( editMenu );
        menubar.add( viewMenu );
        menubar.add( markupMenu );
        menubar.add( scribblesMenu );
        menubar.add( notesMenu );
        menubar.add( helpMenu );
        
		int aKey = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        
        openMI = new JMenuItem( openAction );
        openMI.setText("Open...");
        openMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, aKey ) );
        fileMenu.add( openMI );
        
        saveMI = new JMenuItem( saveAction );
        saveMI.setText( "Save Markings" );
        saveMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, aKey ) );
        fileMenu.add( saveMI );
        fileMenu.addSeparator();
        
        finishGradingDraftMI = new JMenuItem( finishGradingDraftAction );
        finishGradingDraftMI.setText( "Finish Grading Draft" );
        // Shift and Alt with the F shortcut tell finishing a draft apart from finishing the whole
        // paper.
        finishGradingDraftMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, aKey | ActionEvent.SHIFT_MASK ) );
        fileMenu.add( finishGradingDraftMI );
        
        finishGradingPaperMI = new JMenuItem( finishGradingPaperAction );
        finishGradingPaperMI.setText( "Finish Grading Paper" );
        finishGradingPaperMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, aKey | ActionEvent.ALT_MASK ) );
        fileMenu.add( finishGradingPaperMI );
        fileMenu.addSeparator();
        
        paperInfoMI = new JMenuItem( paperInformationAction );
        paperInfoMI.setText( "Paper Information" );
        paperInfoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, aKey ) );
        fileMenu.add( paperInfoMI );
        
        if( !Constants.isOSX() ) {
            fileMenu.addSeparator();
            
            JMenuItem item = new JMenuItem( exitAction );
            item.setText( "Exit" );
            item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F4, ActionEvent.ALT_MASK ) );
            fileMenu.add( item );
		}
    
		undoMI = new JMenuItem( undoAction );
		undoMI.setText("Undo");
		undoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey) );
		editMenu.add( undoMI );
		
		redoMI = new JMenuItem( redoAction );
		redoMI.setText( "Redo" );
		redoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey | ActionEvent.SHIFT_MASK ) );
		editMenu.add( redoMI );
        
        editMenu.addSeparator();

		cutMI = new JMenuItem(cutAction);
		cutMI.setText("Cut");
		cutMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, aKey ) );
		editMenu.add(cutMI);
		
		copyMI = new JMenuItem(copyAction);
		copyMI.setText("Copy");
		copyMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, aKey ) );
		editMenu.add(copyMI);
		
		pasteMI = new JMenuItem(pasteAction);
		pasteMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, aKey ) );
		pasteMI.setText("Paste");
		editMenu.add(pasteMI);
		
		selectDraftM = new JMenu();
		selectDraftM.setText("Select Draft");
		viewMenu.add(selectDraftM);
		
		gradeDraftM = new JMenu();
		gradeDraftM.setText("Grade Draft");
        markupMenu.add(gradeDraftM);
        markupMenu.addSeparator();
        
        scribbleModeMI = new JMenuItem(switchScribbleAction);
        scribbleModeMI.setText("Scribbles Mode");
        markupMenu.add(scribbleModeMI);
		
		notesModeMI = new JMenuItem(switchNotesAction);
        notesModeMI.setText("Notes Mode");
        markupMenu.add(notesModeMI);
		
		editModeMI = new JMenuItem(switchEditAction);
        editModeMI.setText("Edit Mode");
        markupMenu.add(editModeMI);

		spacesModeMI = new JMenuItem(switchInsertSpacesAction);
        spacesModeMI.setText("Insert Spaces Mode");
        markupMenu.add(spacesModeMI);
		
		scribbleWidthM = new JMenu();
		scribbleWidthM.setText("Scribble Width");
		scribblesMenu.add(scribbleWidthM);
		
		// Widths 1 to 15, matching the sizeBox entries.
		for( int i=1; i<=15; i++ ) {
			JMenuItem item = new JMenuItem( new SetScribbleWidthAction(this, this, i) );
			item.setText( ""+i );
			scribbleWidthM.add( item );
		}
		
		deleteSelectedMI = new JMenuItem( deleteSelectedAction );
		deleteSelectedMI.setText("Delete Selection");
		// Backspace with no modifier deletes the current selection.
		deleteSelectedMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0 ) );
		notesMenu.add(deleteSelectedMI);
		notesMenu.addSeparator();
		
		noteColorM = new JMenu();
		noteColorM.setText("Note Color (NI)");
		notesMenu.add(noteColorM);
		notesMenu.addSeparator();
		
		JMenuItem item = new JMenuItem( helpAction );
		item.setText( "Blaise Grader Help" );
		item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_SLASH, aKey | ActionEvent.SHIFT_MASK ) );
		helpMenu.add( item );
		
		if( !Constants.isOSX() ) {
            item = new JMenuItem(aboutAction);
            item.setText("About");
            helpMenu.add( item );
        }
	}
	
	/**
	 * Returns the bar built in the constructor; the pane does not install it anywhere itself.
	 */
	public JMenuBar getMenuBar() {
		return menubar;
	}
	
    private JToolBar initializeToolbar() {
		// Called from prepareBlaiseCommentView each time a draft is loaded, so the mode buttons,
		// sizeBox and swatches are replaced each time, with scribble mode selected to match the
		// state reset there.
		String path = Constants.getIconPath();
		String scribbleIcon = "scribble.png";
        String editIcon = "edit.png";
        String gestureIcon = "gesture.png";
        String noteIcon = "noteicon.png";
        
		scribbleButton = new JToggleButton(new ImageIcon(path+scribbleIcon));
		scribbleButton.setToolTipText("Scribble Mode");
		scribbleButton.setFocusable(false);
		scribbleButton.addActionListener(switchScribbleAction);
		scribbleButton.setSelected( true );

		editButton = new JToggleButton(new ImageIcon(path+editIcon));
		editButton.setToolTipText("Edit Mode");
		editButton.setFocusable(false);
		editButton.addActionListener(switchEditAction);
		
		spacesButton = new JToggleButton(new ImageIcon(path+gestureIcon));
		spacesButton.setToolTipText("Insert Spaces Mode");
		spacesButton.setFocusable(false);
		spacesButton.addActionListener(switchInsertSpacesAction);
		
		notesButton = new JToggleButton(new ImageIcon(path+noteIcon));
		notesButton.setToolTipText("Add Notes Mode");
		notesButton.setFocusable(false);
		notesButton.addActionListener(switchNotesAction);
		
		// The group makes the four mode buttons exclusive, so selecting one from an action
		// deselects the others.
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(scribbleButton);
		modeGroup.add(editButton);
		modeGroup.add(spacesButton);
		modeGroup.add(notesButton);
		
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.addSeparator();
		toolBar.add(scribbleButton);
		toolBar.add(notesButton);
		toolBar.add(editButton);
		toolBar.add(spacesButton);
		toolBar.addSeparator();
		sizeBox = new JComboBox();
		String sizes[] = {	"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
		for( int i=0; i<sizes.length; i++ ) sizeBox.addItem(sizes[i]);
		sizeBox.setEditable(false);
		// sizeBox index is width minus 1; width is 1 after prepareBlaiseCommentView.
		sizeBox.setSelectedIndex(width-1);
		sizeBox.addItemListener( new ItemListener() {
		    public void itemStateChanged(ItemEvent itemevent) {
			    String value;
			    try {
			        value = (String)sizeBox.getSelectedItem();
			        // A value that does not parse is ignored and the width stays as it was.
			        if(value.equals("0")) return;
			        width = Integer.parseInt(value);
			    }catch( NumberFormatException numberformatexception ) {;}
			}
		});
		sizeBox.setPreferredSize(new Dimension(45, 30));
		sizeBox.setMinimumSize(new Dimension(45, 30));
		sizeBox.setMaximumSize(new Dimension(45, 30));
		sizeBox.setSize(new Dimension(45, 30));
		toolBar.add(sizeBox);
		toolBar.addSeparator();
		// c1 starts active to match the default red pen.
		c1 = new colorSwatch(Color.RED, true, thisPane);
		c2 = new colorSwatch(Color.ORANGE, false, thisPane);
		c3 = new colorSwatch(Color.YELLOW, false, thisPane);
		c4 = new colorSwatch(Color.GREEN, false, thisPane);
		c5 = new colorSwatch(Color.CYAN, false, thisPane);
		c6 = new colorSwatch(Color.BLUE, false, thisPane);
		c7 = new colorSwatch(new Color(114, 0, 203), false, thisPane);
		c8 = new colorSwatch(Color.MAGENTA, false, thisPane);
		c9 = new colorSwatch(Color.WHITE, false, thisPane);
		c10 = new colorSwatch(Color.WHITE, false, thisPane);
		toolBar.add(c1);
		toolBar.add(c2);
		toolBar.add(c3);
		toolBar.add(c4);
		toolBar.add(c5);
		toolBar.add(c6);
		toolBar.add(c7);
		toolBar.add(c8);
		toolBar.add(c9);
		toolBar.add(c10);
		return toolBar;
    }
  
    /** Keeps the menus and undo state of this BlaiseGradingPane in step with the current draft.
      * Note that the UIStateDelegate also implements UndoableEditListener. */
    class UIStateDelegate implements CaretListener, DraftViewListener, UndoableEditListener {
        BlaiseGradingPane bgp;
        
        public UIStateDelegate( BlaiseGradingPane bgpIN ) {
            bgp = bgpIN;
            System.out.println("In");
                
            System.out.println("Out");
            // resetButtonsAndMenus runs later on the event thread, after the constructor has
            // returned.
            resetButtonsAndMenus();
        }
        
        public void caretUpdate(CaretEvent e) {
    
        }
    
        /** Listen for the DraftViewEvents and update the two internal menus. */
        public void draftViewChanged( DraftViewEvent e ) {
            System.out.println( e );
            // VIEW_UPDATE rebuilds both menus from the draft pane's current selection,
            // DRAFT_SELECTED from the event's index; other change types are ignored.
            int change = e.getChangeType();
            if( change == DraftViewEvent.VIEW_UPDATE ) {
                populateGradeDraftMenu();
                populateSelectDraftMenu();
            }else if( change == DraftViewEvent.DRAFT_SELECTED ) {
                populateGradeDraftMenu( e.getSelectedIndex() );
                populateSelectDraftMenu( e.getSelectedIndex() );
            }
        }
        
        public void undoableEditHappened( UndoableEditEvent e ) {
		    // Every text edit on the current mainView document arrives here once updatePaperUI has
		    // registered this listener.
		    System.out.println(e);
        	bgp.undoManager.addEdit( e.getEdit() );
        	updateUndoUI();
        }
        
        public void updateUndoUI() {
			// Menu texts come from undoManager in every mode, while enablement follows the mode:
			// scribble mode uses the sizes of scribbles and removedScribbles, insert-space mode
			// uses spaces and removedSpaces, and edit, notes and other modes use
			// undoManager.canUndo and canRedo.
			int aKey = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			System.out.println("updateUndoUI()");
		    bgp.undoMI.setText( bgp.undoManager.getUndoPresentationName() );
		    bgp.redoMI.setText( bgp.undoManager.getRedoPresentationName() );
            
            if( state == CREATE_SCRIBBLE ) {
                if( bgp.scribbles.size() > 0 ) { 
					bgp.undoMI.setEnabled( true );
					bgp.undoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
				}else bgp.undoMI.setEnabled( false );
				if( bgp.removedScribbles.size() > 0 ) {
					bgp.redoMI.setEnabled( true );
					bgp.redoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
				}else bgp.redoMI.setEnabled( false );
            }else if( state == EDIT_SCRIBBLE ) {
				bgp.undoMI.setEnabled( bgp.undoManager.canUndo() );
				bgp.undoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
				bgp.redoMI.setEnabled( bgp.undoManager.canRedo() );
				bgp.redoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
            }else if( state == INSERT_SPACE ) {
                if( bgp.spaces.size() > 0 ) { 
					bgp.undoMI.setEnabled( true );
					bgp.undoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
				}else bgp.undoMI.setEnabled( false );
				if( bgp.removedSpaces.size() > 0 ) {
					bgp.redoMI.setEnabled( true );
					bgp.undoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
				}else bgp.redoMI.setEnabled( false );
            }else {
				bgp.undoMI.setEnabled( bgp.undoManager.canUndo() );
				bgp.undoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
				bgp.redoMI.setEnabled( bgp.undoManager.canRedo() );
				bgp.redoMI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, aKey ) );
			}
        }
		
		public void updatePaperUI() {
			// Enables the marking menus once a view exists, registers for edits on the new
			// document, and clears the modified flag so a freshly loaded draft starts unmodified.
			System.out.println("updatePaperUI()");
            int aKey = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		    bgp.saveMI.setEnabled( true );
			bgp.scribbleWidthM.setEnabled( true );
			bgp.noteColorM.setEnabled( true );
			bgp.scribbleModeMI.setEnabled( true );
			bgp.editModeMI.setEnabled( true );
			bgp.notesModeMI.setEnabled( true );
			bgp.spacesModeMI.setEnabled( true );
			bgp.finishGradingDraftMI.setEnabled( true );
			bgp.finishGradingPaperMI.setEnabled( true );
			bgp.paperInfoMI.setEnabled( true );
			bgp.deleteSelectedMI.setEnabled( true );
			bgp.mainView.getDocument().addUndoableEditListener( this );
			setModified( false );
		}
        
        public void setTitle( final String title ) {
            // A null title is replaced by a placeholder through a second call; the parent's title
            // is set later on the event thread.
            if( title == null ) {
                setTitle( "No Blaise documents opened" );
            }else SwingUtilities.invokeLater( new Runnable() {
                public void run() { bgp.parent.setTitle( "Blaise Grader: " + title ); }
            });
        }
        
        /** Used to keep track of the status of the external grade event. */
        private boolean hasExternal = false;
        /** Used for the external document functionality. */
        private ExternalFileView efView = null;
        /** Used to keep track of the state of the external property. */
        private Blaise_Draft efDraft = null;
        
        /**
         * Turning an external body on installs an ExternalFileView over mainView for the working
         * draft and makes mainView read-only; turning it off uninstalls it and makes mainView
         * editable. When it is already on, it reinstalls only if the working draft has changed;
         * any other call with the unchanged state does nothing. Each real change marks the view
         * modified.
         */
        public void setExternalBody( boolean hasExternal ) {
            if( hasExternal && this.hasExternal ) {
                if( efDraft == bgp.parent.document.getWorkingDraft() ) return;
                efView.uninstall();
            }else if( this.hasExternal == hasExternal ) return;
            
            this.hasExternal = hasExternal;
            efDraft = bgp.parent.document.getWorkingDraft();
            // The file view is created once and reused for later installs.
            if( efView == null ) efView = new ExternalFileView( bgp.parent );
 
            setModified( true );
            bgp.mainView.setEditable( !hasExternal );
            if( hasExternal ) {
                efView.install( bgp.mainView, efDraft );
            }else efView.uninstall();
        }
        
        final void resetButtonsAndMenus() {
            // On the event thread, clears the undo history and disables every marking item until a
            // draft is loaded, leaving Paper Information on. Outside standalone mode the Open item
            // is removed from the File menu. It then rebuilds both draft menus and clears the
            // modified flag.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    System.out.println("updateUndoUI()");
                    bgp.undoManager.discardAllEdits();
                    bgp.undoMI.setEnabled( false );
                    bgp.undoMI.setText( bgp.undoManager.getUndoPresentationName() );
                    bgp.redoMI.setEnabled( false );
                    bgp.redoMI.setText( bgp.undoManager.getRedoPresentationName() );
                    
                    bgp.cutMI.setEnabled(false);
                    bgp.copyMI.setEnabled(false);
                    bgp.pasteMI.setEnabled(false);
                    
                    bgp.saveMI.setEnabled( false );
                    // Outside standalone mode papers are not opened from a file, so the Open item
                    // is taken off the menu.
                    if( !bgp.STATEStandalone ) bgp.fileMenu.remove( bgp.openMI );
                    bgp.paperInfoMI.setEnabled( true );
                    bgp.scribbleModeMI.setEnabled( false );
                    bgp.notesModeMI.setEnabled( false );
                    bgp.editModeMI.setEnabled( false );
                    bgp.spacesModeMI.setEnabled( false );
                    bgp.scribbleWidthM.setEnabled( false );
                    bgp.noteColorM.setEnabled( false );
                    bgp.selectDraftM.setEnabled( false );
                    bgp.gradeDraftM.setEnabled( false );
                    bgp.finishGradingPaperMI.setEnabled( false );
                    bgp.finishGradingDraftMI.setEnabled( false );
                    bgp.deleteSelectedMI.setEnabled( false );
                    populateGradeDraftMenu();
                    populateSelectDraftMenu();
                    bgp.parent.document.hasDrafts();
                    bgp.parent.document.getWorkingDraft().hasExternalBody();
                    setModified(false);
                }
            });
        }
        
        /**
         * Applies the enabled flag later on the event thread.
         */
        public void setEnabled( final AbstractButton button, final boolean enabled ) {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    button.setEnabled( enabled );
                }
            });
        }
        
        public void populateGradeDraftMenu() {
            // Uses the draft pane's current selection.
            populateGradeDraftMenu( bgp.parent.draft_pane.getSelectedDraftIndex() );
        }
        
        /**
         * With no selection (-1) it shows a single disabled "No Drafts" item and disables the
         * menu. Otherwise it lists every draft, each with its own GradeDraftAction fixed to that
         * index, and gives shortcuts to the first ten: drafts 0 to 8 use the menu key with 1 to 9
         * and draft 9 uses the menu key with 0.
         */
        private void populateGradeDraftMenu( int index ) {
            if( DEBUG ) System.out.println( "populateGradeDraftMenu.index: " + index );
            if( index == -1 ) {
                bgp.gradeDraftM.removeAll();
                JMenuItem item = new JMenuItem();
                item.setEnabled( false );
                item.setText( "No Drafts" );
                bgp.gradeDraftM.add( item );
                bgp.gradeDraftM.setEnabled( false );
            }else{
                String[] list = bgp.parent.draft_pane.getDraftList();
                int aKey = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                bgp.gradeDraftM.removeAll();
                bgp.gradeDraftM.setEnabled( true );
                
                for ( int i=0; i<list.length; i++ ) {
                    JMenuItem item = new JMenuItem( new GradeDraftAction( BlaiseGradingPane.this, bgp, i ) );
                    item.setText( list[i] );
                    // For example i = 2 gives VK_1 + 2, the 3 key.
                    if( i>= 0 && i<9 )
                        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_1 + i, aKey ) );
                    else if( i==9 )
                        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_0, aKey ) );
                    bgp.gradeDraftM.add( item );
                }
                if( list.length == 0 ) {
                    JMenuItem item = new JMenuItem();
                    item.setEnabled( false );
                    item.setText( "No Drafts" );
                    bgp.gradeDraftM.add( item );
                }
            }
        }
        
        public void populateSelectDraftMenu() {
            populateSelectDraftMenu( bgp.parent.draft_pane.getSelectedDraftIndex() );
        }
        
        /**
         * Rebuilds Select Draft the same way but as check items, ticking the one at index;
         * choosing one selects that draft in the draft pane.
         */
        private void populateSelectDraftMenu( int index ) {
            if( index == -1 ) {
                bgp.selectDraftM.removeAll();
                JMenuItem item = new JMenuItem();
                item.setEnabled( false );
                item.setText( "No Drafts" );
                bgp.selectDraftM.add( item );
                bgp.selectDraftM.setEnabled( false );
            }else{
                String[] list = bgp.parent.draft_pane.getDraftList();
                bgp.selectDraftM.removeAll();
                bgp.selectDraftM.setEnabled( true );
                
                for ( int i=0; i<list.length; i++ ) {
                    JMenuItem item = new JCheckBoxMenuItem( new ShowDraftAction( BlaiseGradingPane.this, bgp, i ) );
                    item.setText( list[i] );
                    bgp.selectDraftM.add( item );
                    if( i == index ) item.setSelected( true );
                }
                if( list.length == 0 ) {
                    JMenuItem item = new JMenuItem();
                    item.setEnabled( false );
                    item.setText( "No Drafts" );
                    bgp.selectDraftM.add( item );
                }
            }
        }
        
        /**
         * Before the first view is built there is nothing to flag, so it only prints a message.
         */
        public void setModified( boolean modified ) {
            if( bgp.mainView != null ) bgp.mainView.setModified( modified );
            else System.out.println( "No BlaiseCommentView enabled." );
        }
    }
}
