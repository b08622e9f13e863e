/*
 * Builds the Blaise editing panel: a styled text pane in a scroll pane, an icon toolbar and a
 * seven-menu menu bar. Each toolbar button and menu item is wired to an inner Action object that
 * keeps a back reference to this pane. The file, draft and submission actions mostly run on new
 * threads. They coordinate through shared fields such as saveThread, openThread,
 * finalizeDraftThread, saveFailed, finalizeCancelled and fileChooserClosed, and move text and
 * dialog work onto the Swing event thread with invokeLater or invokeAndWait. saveIfNeeded is the
 * common gate before the open paper is replaced or dropped. UIStateDelegate follows caret moves,
 * undoable edits and draft-view events, and keeps toggles, check boxes, enabled states, the window
 * title and the undo history in step with the text and the parent's paper.
 */
package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.ClientFileHandler;
import edu.renvonia.blaise.version2.documents.DocumentOpener;
import edu.renvonia.blaise.version2.documents.DocumentUtilities;
import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.SubmitPaperQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.Writer;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;
import edu.renvonia.blaise.version2.util.AboutDialog;
import edu.renvonia.blaise.version2.util.BlaiseDraftView;
import edu.renvonia.blaise.version2.util.BlaiseJTextPane;
import edu.renvonia.blaise.version2.util.BlaiseSplitPane;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.DraftViewEvent;
import edu.renvonia.blaise.version2.util.DraftViewListener;
import edu.renvonia.blaise.version2.util.ExternalFileView;
import edu.renvonia.blaise.version2.util.LoginUtility;
import edu.renvonia.blaise.version2.util.PaperSubmissionDisplay;
import edu.renvonia.blaise.version2.util.ProgressView;
import edu.renvonia.blaise.version2.util.RealTimeSpelling;
import edu.renvonia.blaise.version2.util.find.FindFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * This class will create menus and listeners for the Blaise editor.
 */
public class BlaiseEditorPane extends JPanel {

    /**
     * Sentinel that saveIfNeeded returns when the text is unmodified. It differs from the
     * JOptionPane results 0, 1, 2 and -1 that callers compare against. In each caller's if/else
     * chain it matches no branch, so the caller goes straight on without waiting for a save.
     */
    private static final int NO_SAVE_NEEDED = 999;

    BlaiseEditorPane thisPane;
    /**
     * At most one progress dialog is referenced at a time. startProgView replaces it and
     * stopProgView clears it, and both are synchronized on this pane because save, submit and
     * attach threads all call them.
     */
    private ProgressView progView;
    UIStateDelegate myUIStateDelegate;
    /**
     * Gates the email prompt in the constructor. Field initializers run before the constructor
     * body, so when this is false the prompt loop body is skipped and email stays empty.
     */
    boolean encrypt = false;
    PaperCrypto crypt;
    BlaiseJTextPane mainView;
    String email = "";
    private ClientFileHandler cfHandler = new ClientFileHandler();
    /**
     * Threads started by the save, open and finalize actions. Other actions and SubmitAction join
     * them to wait for a result, so each field is assigned before its thread starts.
     */
    Thread saveThread, openThread, finalizeDraftThread;
    /**
     * Set by SaveAction when the file chooser returned no file. saveIfNeeded reads it right after
     * calling SaveAction, so that a save that never started is reported as a cancel.
     */
    private boolean fileChooserClosed = false;
    BlaiseSplitPane parent;
    JScrollPane scroll;
    /**
     * Target path for Save. Null means the paper has no file yet, so Save and Submit first ask for
     * one. New Paper and Save As reset it to null.
     */
    File saveFile = null;
    /**
     * Starts at 1 and grows with each New or Close. It only numbers the untitled window title,
     * such as "Document 2".
     */
    private int documentNumber = 1;
    /**
     * Handle to the last find window. Find Again searches through it and does nothing while it is
     * null.
     */
    private FindFrame findFrame = null;

    /**
     * Receives every edit through UIStateDelegate.undoableEditHappened. resetButtonsAndMenus
     * empties it so undo cannot reach text from a previous paper.
     */
    private UndoManager         undoManager;
    /**
     * Read after joining finalizeDraftThread: true means the finalize was cancelled. Each reader
     * resets it to false so the next finalize starts clean.
     */
    boolean                     finalizeCancelled;
    /**
     * Cleared before each save thread starts and set only in that thread's IOException handler. It
     * therefore has meaning only after saveThread has been joined.
     */
    boolean                     saveFailed; // whether the last save thread failed

    /**
     * Command string passed to FinalizeDraftAction in place of its NAME when a finalize is started
     * by another action (Duplicate Draft, or the submission handler) rather than from the menu.
     */
    private static final String QUIETLY = "do-action-quietly";
    private BoldAction boldAction;
    private ItalicAction italicAction;
    private UnderlineAction underlineAction;
    private Action copyAction, cutAction, pasteAction;
    private LeftAlignAction leftAlignAction;
    private CenterAlignAction centerAlignAction;
    private RightAlignAction rightAlignAction;
    private Action selectAllAction;
    private NewPaperAction newPaperAction;
    OpenAction openAction;
    private CloseAction closeAction;
    SaveAction saveAction;
    private SaveAsAction saveAsAction;
    private MergeAction mergeAction;
    private SubmitAction submitAction;
    private ExitAction exitAction;
    private UndoAction undoAction;
    private RedoAction redoAction;
    private FindAction findAction;
    private FindAgainAction findAgainAction;
    private ToggleScribblesAction toggleScribblesAction;
    private ToggleNotesAction toggleNotesAction;
    private ExpandAllNotesAction expandAllNotesAction;
    private CollapseAllNotesAction collapseAllNotesAction;
    private NewDraftAction newDraftAction;
    private DuplicateDraftAction duplicateDraftAction;
    private AddExternalDraftAction addExternalDraftAction;
    private RemoveExternalDraftAction removeExternalDraftAction;
    FinalizeDraftAction finalizeDraftAction;
    private ToggleRealTimeSpellCheckAction toggleRealTimeSpellCheckAction;
    private ThesaurusAction thesaurusAction;
    private WordCountAction wordCountAction;
    private HelpAction helpAction;
    private AboutAction aboutAction;
    JMenuBar menubar;
    JToolBar toolbar;
    private JMenuItem undoMI, redoMI;
    private JMenuItem cutMI,copyMI,pasteMI,findAgainMI;
    private JMenu showDraftM, showGradedM;
    private JCheckBoxMenuItem toggleScribblesCBMI, toggleNotesCBMI, boldCBMI, italicCBMI,
        underlineCBMI, leftAlignCBMI, centerAlignCBMI, rightAlignCBMI;
    private JMenuItem expandNotesMI, collapseNotesMI, duplicateDraftMI, addExternalDraftMI,
        removeExternalDraftMI;
    private JMenuItem submitPaperMI, finalizeDraftMI;
    private JCheckBoxMenuItem toggleRealTimeSpellCheckCBMI;
    private JButton cutB,copyB,pasteB;
    private JToggleButton boldTB,italicTB,underlineTB,leftAlignTB,rightAlignTB,centerAlignTB;


    /**
     * Builds the pane in a fixed order. The text pane comes first, then the actions that wrap it
     * (the spell-check action reads mainView in its constructor), then the toolbar and menus that
     * wrap the actions, and last the UI delegate, whose handlers touch those buttons and items.
     * Moving any step earlier would reach null fields.
     */
    public BlaiseEditorPane(BlaiseSplitPane parent) {
        this.parent = parent;
        thisPane=this;
        setLayout(new BorderLayout());

        // Runs only while encrypt is set. It checks just the first '@' and the first '.', and
        // neither may be the first or last character. "a@b" fails for having no dot; "x@y." fails
        // because its only dot is last; "a.b@c" passes because its first dot is at index 1 and its
        // '@' at index 3.
        while (email.equals("") && encrypt) {
            email = (String)JOptionPane.showInputDialog(this,
                    "Please enter your email address",
                    "Email Address",
                    JOptionPane.QUESTION_MESSAGE,
                    null,null,
                    "");
            // The dialog returns null only for Cancel or close, and the program then ends instead
            // of running without an address.
            if (email==null)//thus the cancel button was pushed
                System.exit(0);
            int atIndex=email.indexOf('@');
            int dotIndex=email.indexOf('.');
            if (atIndex==-1 || atIndex==0 || atIndex==email.length()-1) {//no '@' in the email
                JOptionPane.showMessageDialog(this, "An email address must contain an '@' symbol in a valid location. ", "FAILURE", JOptionPane.ERROR_MESSAGE);
                email="";
            } else if (dotIndex==-1 || dotIndex==0 || dotIndex==email.length()-1) {//no '.' in the email
                JOptionPane.showMessageDialog(this, "An email address must contain a '.' symbol in a valid location. ", "FAILURE", JOptionPane.ERROR_MESSAGE);
                email="";
            }
        }


        crypt = new PaperCrypto();

        // The text pane starts empty. Every action, the spell checker and the delegate below are
        // bound to this one instance.
        mainView = BlaiseJTextPane.createContent("");

        undoManager = new UndoManager();

        // Indexes the text pane's built-in actions by their NAME value. The standard select-all,
        // cut, copy and paste actions can then be reused by the menus and toolbar, and they act on
        // the text pane.
        Hashtable actionLookup = new Hashtable();
        Action[] actionList = mainView.getActions();
        for (int i = 0; i < actionList.length; i++) {
            actionLookup.put(actionList[i].getValue(Action.NAME),
                                                    actionList[i]);
        }

        selectAllAction = (Action)actionLookup.get(DefaultEditorKit.selectAllAction);
        cutAction       = (Action)actionLookup.get(DefaultEditorKit.cutAction);
        copyAction      = (Action)actionLookup.get(DefaultEditorKit.copyAction);
        pasteAction     = (Action)actionLookup.get(DefaultEditorKit.pasteAction);

        boldAction      = new BoldAction(this);
        italicAction    = new ItalicAction(this);
        underlineAction = new UnderlineAction(this);
        leftAlignAction = new LeftAlignAction(this);
        centerAlignAction=new CenterAlignAction(this);
        rightAlignAction = new RightAlignAction(this);

        newPaperAction  = new NewPaperAction(this);
        openAction      = new OpenAction(this);
        closeAction     = new CloseAction(this);
        saveAction      = new SaveAction(this);
        saveAsAction    = new SaveAsAction(this);
        mergeAction     = new MergeAction(this);
        submitAction    = new SubmitAction(this);
        exitAction      = new ExitAction(this);

        undoAction      = new UndoAction(this);
        redoAction      = new RedoAction(this);
        findAction      = new FindAction(this);
        findAgainAction = new FindAgainAction(this);
        toggleScribblesAction= new ToggleScribblesAction(this);
        toggleNotesAction    = new ToggleNotesAction(this);
        expandAllNotesAction = new ExpandAllNotesAction(this);
        collapseAllNotesAction=new CollapseAllNotesAction(this);

        newDraftAction   = new NewDraftAction(this);
        duplicateDraftAction = new DuplicateDraftAction(this);
        addExternalDraftAction = new AddExternalDraftAction(this);
        removeExternalDraftAction = new RemoveExternalDraftAction(this);
        finalizeDraftAction  = new FinalizeDraftAction(this);
        toggleRealTimeSpellCheckAction =
            new ToggleRealTimeSpellCheckAction(this, null);
        thesaurusAction  = new ThesaurusAction(this);
        wordCountAction  = new WordCountAction(this);

        helpAction  = new HelpAction(this);
        aboutAction = new AboutAction(this);

        Keymap keymap = mainView.getKeymap();
        int aKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_B, aKey), boldAction);
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_I, aKey), italicAction);
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_U, aKey), underlineAction);

        // The toolbar and menu fields must exist before the delegate is built, because it
        // registers as a caret listener and its handlers set those buttons and items.
        createToolBar();
        createMenuBar();
        myUIStateDelegate = new UIStateDelegate(this);
        // The delegate hears draft-view changes from the draft pane, and the Show Draft and Show
        // Graded Draft menus are filled once now from the pane's current lists.
        parent.draft_pane.addDraftViewListener(myUIStateDelegate);
        if (parent.draft_pane != null) {
            myUIStateDelegate.populateShowDraftMenu();
            myUIStateDelegate.populateShowGradedMenu();
        }

        // Spell checking starts on, and the check box is set to match. The action's
        // actionPerformed reads the check box state instead of flipping a flag, so the two must
        // agree from the start.
        toggleRealTimeSpellCheckAction.toggleChecking(true);
        toggleRealTimeSpellCheckCBMI.setSelected(true);

        // Horizontal scrolling is off on every platform. On macOS the vertical bar is always
        // shown; elsewhere it appears only when needed.
        if (Constants.isOSX()) scroll = new JScrollPane(mainView, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        else scroll = new JScrollPane(mainView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scroll.setViewportView(mainView);
        add(scroll,BorderLayout.CENTER);
        // The toolbar sits in a nested panel placed at the top of this pane; the menu bar is not
        // added here.
        JPanel top = new JPanel(new BorderLayout());
        top.add(toolbar, BorderLayout.SOUTH);
        add(top,BorderLayout.NORTH);

        // A null title means untitled, so the window starts as "Untitled 1" on macOS or "Document
        // 1" elsewhere.
        myUIStateDelegate.setTitle(null);

        this.repaint();
        // The frame no longer closes by itself. Closing goes through quitAction, and the exit may
        // still be cancelled at its save prompt, which leaves the window open.
        parent.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        parent.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e)
                    {
                        quitAction();
                    }//end windowClosing
                }//end WindowAdapter
        );//end addWindowListener
    }

    /**
     * On every repaint, forces the text pane's actual, preferred, minimum and maximum sizes to
     * this panel's current size, then pulls keyboard focus back to the text pane.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        mainView.setSize(this.getSize());
        mainView.setPreferredSize(this.getSize());
        mainView.setMinimumSize(this.getSize());
        mainView.setMaximumSize(this.getSize());
        mainView.requestFocus();
    }

    /**
     * Each button is built from an action, has its text cleared so only an icon from the
     * configured icon path shows, and is made non-focusable. Clicks then leave focus, caret and
     * selection in the text pane, where cut, copy and the style actions work.
     */
    private void createToolBar() {
        String iconPath = Constants.getIconPath();
        toolbar = new JToolBar(JToolBar.HORIZONTAL);
        toolbar.setFloatable(false);
        JButton button = new JButton(newPaperAction);
        button.setText("");
        button.setIcon(new ImageIcon(iconPath + "new.png"));
        button.setFocusable(false);
        toolbar.add(button);
        button = new JButton(openAction);
        button.setText("");
        button.setIcon(new ImageIcon(iconPath + "open.png"));
        button.setFocusable(false);
        toolbar.add(button);
        button = new JButton(saveAction);
        button.setText("");
        button.setIcon(new ImageIcon(iconPath + "save.png"));
        button.setFocusable(false);
        toolbar.add(button);
        toolbar.addSeparator();
        cutB = new JButton(cutAction);
        cutB.setText("");
        cutB.setIcon(new ImageIcon(iconPath + "cut.png"));
        cutB.setFocusable(false);
        toolbar.add(cutB);
        copyB = new JButton(copyAction);
        copyB.setText("");
        copyB.setIcon(new ImageIcon(iconPath + "copy.png"));
        copyB.setFocusable(false);
        toolbar.add(copyB);
        pasteB = new JButton(pasteAction);
        pasteB.setText("");
        pasteB.setIcon(new ImageIcon(iconPath + "paste.png"));
        pasteB.setFocusable(false);
        toolbar.add(pasteB);
        toolbar.addSeparator();

        boldTB = new JToggleButton(boldAction);
        boldTB.setText("");
        boldTB.setIcon(new ImageIcon(iconPath + "bold.png"));
        boldTB.setFocusable(false);
        toolbar.add(boldTB);
        italicTB = new JToggleButton(italicAction);
        italicTB.setText("");
        italicTB.setIcon(new ImageIcon(iconPath + "italic.png"));
        italicTB.setFocusable(false);
        toolbar.add(italicTB);
        underlineTB = new JToggleButton(underlineAction);
        underlineTB.setText("");
        underlineTB.setIcon(new ImageIcon(iconPath + "underline.png"));
        underlineTB.setFocusable(false);
        toolbar.add(underlineTB);

        toolbar.addSeparator();

        leftAlignTB = new JToggleButton(leftAlignAction);
        leftAlignTB.setText("");
        leftAlignTB.setIcon(new ImageIcon(iconPath + "leftAlign.png"));
        leftAlignTB.setFocusable(false);
        centerAlignTB = new JToggleButton(centerAlignAction);
        centerAlignTB.setText("");
        centerAlignTB.setIcon(new ImageIcon(iconPath + "centerAlign.png"));
        centerAlignTB.setFocusable(false);
        rightAlignTB = new JToggleButton(rightAlignAction);
        rightAlignTB.setText("");
        rightAlignTB.setIcon(new ImageIcon(iconPath + "rightAlign.png"));
        rightAlignTB.setFocusable(false);
        // Grouping the three alignment toggles means that selecting one deselects the others. The
        // align actions and the caret listener therefore only ever call setSelected(true).
        ButtonGroup alignGroup = new ButtonGroup();
        alignGroup.add(leftAlignTB);
        alignGroup.add(centerAlignTB);
        alignGroup.add(rightAlignTB);

        toolbar.add(leftAlignTB);
        toolbar.add(centerAlignTB);
        toolbar.add(rightAlignTB);
        // Left alignment is marked at start, matching resetButtonsAndMenus.
        leftAlignTB.setSelected(true);

    }

    /**
     * Builds each menu item from one of the shared actions. An item would take the action's NAME
     * (such as "new-paper") as its label, so the visible label is replaced with setText.
     * Accelerators use the platform menu modifier, with Shift for the second command on a key.
     */
    private void createMenuBar() {
        menubar = new JMenuBar();
        JMenu fileMenu          = new JMenu("File");
        JMenu editMenu          = new JMenu("Edit");
        JMenu viewMenu          = new JMenu("View");
        JMenu formatMenu        = new JMenu("Format");
        JMenu draftsMenu        = new JMenu("Drafts");
        JMenu toolsMenu         = new JMenu("Tools");
        JMenu helpMenu          = new JMenu("Help");
        JMenuItem item;
        menubar.add(fileMenu);
        menubar.add(editMenu);
        menubar.add(viewMenu);
        menubar.add(formatMenu);
        menubar.add(draftsMenu);
        menubar.add(toolsMenu);
        menubar.add(helpMenu);

        int aKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        item = new JMenuItem(newPaperAction);
        item.setText("New Paper");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, aKey));
        fileMenu.add(item);

        item = new JMenuItem(openAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, aKey));
        item.setText("Open...");
        fileMenu.add(item);

        item = new JMenuItem(closeAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, aKey));
        item.setText("Close");
        fileMenu.add(item);

        fileMenu.addSeparator();

        item = new JMenuItem(saveAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, aKey));
        item.setText("Save");
        fileMenu.add(item);

        item = new JMenuItem(saveAsAction);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, aKey | InputEvent.SHIFT_MASK));
        item.setText("Save As...");
        fileMenu.add(item);

        fileMenu.addSeparator();

        item = new JMenuItem(mergeAction);
        item.setText("Combine Papers...");
        fileMenu.add(item);

        submitPaperMI = new JMenuItem(submitAction);
        submitPaperMI.setText("Submit Paper...");
        fileMenu.add(submitPaperMI);

        // Only off macOS does the File menu end with Exit, bound to Alt+F4.
        if (!Constants.isOSX()) {
            // This comes automatically on OSX, the next three lines add to the duplication
            fileMenu.addSeparator();

            item = new JMenuItem(exitAction);
            item.setText("Exit");
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
            fileMenu.add(item);
        }

        undoMI = new JMenuItem(undoAction);
        undoMI.setText("Undo");
        undoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, aKey));
        editMenu.add(undoMI);

        redoMI = new JMenuItem(redoAction);
        redoMI.setText("Redo");
        redoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, aKey | InputEvent.SHIFT_MASK));
        editMenu.add(redoMI);

        editMenu.addSeparator();

        cutMI = new JMenuItem(cutAction);
        cutMI.setText("Cut");
        cutMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, aKey));
        editMenu.add(cutMI);

        copyMI = new JMenuItem(copyAction);
        copyMI.setText("Copy");
        copyMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, aKey));
        editMenu.add(copyMI);

        pasteMI = new JMenuItem(pasteAction);
        pasteMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,aKey));
        pasteMI.setText("Paste");
        editMenu.add(pasteMI);

        item = new JMenuItem(selectAllAction);
        item.setText("Select All");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, aKey));
        editMenu.add(item);

        editMenu.addSeparator();

        item = new JMenuItem(findAction);
        item.setText("Find...");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, aKey));
        editMenu.add(item);

        findAgainMI = new JMenuItem(findAgainAction);
        findAgainMI.setText("Find Again");
        findAgainMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, aKey));
        editMenu.add(findAgainMI);

        // Add the View menu for dealing with drafts

        showDraftM = new JMenu("Show Draft");
        viewMenu.add(showDraftM);
        showGradedM = new JMenu("Show Graded Draft");
        viewMenu.add(showGradedM);

        toggleScribblesCBMI = new JCheckBoxMenuItem(toggleScribblesAction);
        toggleScribblesCBMI.setText("Display Scribbles");
        viewMenu.add(toggleScribblesCBMI);

        // The notes items are built and given actions and accelerators here; only their enabled
        // state is managed later, by resetButtonsAndMenus.
        toggleNotesCBMI = new JCheckBoxMenuItem(toggleNotesAction);
        toggleNotesCBMI.setText("Display Notes (NI)");

        expandNotesMI = new JMenuItem(expandAllNotesAction);
        expandNotesMI.setText("Expand All Notes (NI)");
        expandNotesMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET,
                aKey));

        collapseNotesMI = new JMenuItem(collapseAllNotesAction);
        collapseNotesMI.setText("Collapse All Notes (NI)");
        collapseNotesMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET,
                aKey));

        // Add the Format menu for dealing with styles

        JMenu stylesMenu = new JMenu("Styles");

        boldCBMI = new JCheckBoxMenuItem(boldAction);
        boldCBMI.setText("Bold");
        boldCBMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,aKey));
        stylesMenu.add(boldCBMI);

        italicCBMI = new JCheckBoxMenuItem(italicAction);
        italicCBMI.setText("Italic");
        italicCBMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,aKey));
        stylesMenu.add(italicCBMI);

        underlineCBMI = new JCheckBoxMenuItem(underlineAction);
        underlineCBMI.setText("Underline");
        underlineCBMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,aKey));
        stylesMenu.add(underlineCBMI);

        formatMenu.add(stylesMenu);

        JMenu paragraphMenu = new JMenu("Paragraph");

        // The paragraph check boxes have a ButtonGroup separate from the toolbar toggles. The
        // caret listener and resetButtonsAndMenus set both groups to the same choice.
        leftAlignCBMI = new JCheckBoxMenuItem(leftAlignAction);
        leftAlignCBMI.setText("Left Align");
        paragraphMenu.add(leftAlignCBMI);
        centerAlignCBMI = new JCheckBoxMenuItem(centerAlignAction);
        centerAlignCBMI.setText("Center Align");
        paragraphMenu.add(centerAlignCBMI);
        rightAlignCBMI = new JCheckBoxMenuItem(rightAlignAction);
        rightAlignCBMI.setText("Right Align");
        paragraphMenu.add(rightAlignCBMI);
        ButtonGroup alignGroup = new ButtonGroup();
        alignGroup.add(leftAlignCBMI);
        alignGroup.add(centerAlignCBMI);
        alignGroup.add(rightAlignCBMI);

        formatMenu.add(paragraphMenu);

        // Add the Draft Menu

        item = new JMenuItem(newDraftAction);
        item.setText("New Blank Draft");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,aKey | InputEvent.SHIFT_MASK));
        draftsMenu.add(item);

        duplicateDraftMI = new JMenuItem(duplicateDraftAction);
        duplicateDraftMI.setText("Duplicate Existing Draft...");
        draftsMenu.add(duplicateDraftMI);

        draftsMenu.addSeparator();

        addExternalDraftMI = new JMenuItem(addExternalDraftAction);
        addExternalDraftMI.setText("Attach External Document as Draft...");
        draftsMenu.add(addExternalDraftMI);

        removeExternalDraftMI = new JMenuItem(removeExternalDraftAction);
        removeExternalDraftMI.setText("Detach External Document");
        draftsMenu.add(removeExternalDraftMI);

        draftsMenu.addSeparator();

        finalizeDraftMI = new JMenuItem(finalizeDraftAction);
        finalizeDraftMI.setText("Finalize Draft...");
        draftsMenu.add(finalizeDraftMI);

        // Add the Tools Menu

        toggleRealTimeSpellCheckCBMI = new JCheckBoxMenuItem(toggleRealTimeSpellCheckAction);
        toggleRealTimeSpellCheckCBMI.setText("Check Spelling As You Type");
        toolsMenu.add(toggleRealTimeSpellCheckCBMI);

        item = new JMenuItem(thesaurusAction);
        item.setText("Thesaurus... (NI)");
        toolsMenu.add(item);

        toolsMenu.addSeparator();

        item = new JMenuItem(wordCountAction);
        item.setText("Word Count");
        toolsMenu.add(item);

        // Add the Help Menu

        item = new JMenuItem(helpAction);
        item.setText("Blaise Editor Help");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,
                aKey | InputEvent.SHIFT_MASK));
        helpMenu.add(item);

        // About is offered in the Help menu only off macOS.
        if (!Constants.isOSX()) {
            item = new JMenuItem(aboutAction);
            item.setText("About");
            helpMenu.add(item);
        }
    }

    /**
     * Returns the menu bar built in createMenuBar; this pane adds only the toolbar to itself.
     */
    public JMenuBar getMenuBar() {
        return menubar;
    }

    /**
     * Closes any dialog still showing before opening the new one. timeSeconds and isIndeterminate
     * are passed straight to ProgressView.
     */
    synchronized void startProgView(String title, int timeSeconds,
            boolean isIndeterminate) {
        if (progView == null)
            progView = new ProgressView(parent, title, timeSeconds, isIndeterminate);
        else {
            progView.done();
            progView = new ProgressView(parent, title, timeSeconds, isIndeterminate);
        }
    }

    /**
     * Indeterminate form with zero time, which the save, submit and attach actions use.
     */
    void startProgView(String title) {
        startProgView(title, 0, true);
    }

    /**
     * Does nothing when no dialog is open. This matters because the save thread calls it both in
     * its error handler and again in its finally block.
     */
    synchronized void stopProgView() {
        if (progView != null) {
            progView.done();
            progView = null;
        }
    }

    /**
     * A YES result means only that a save thread has started, not that it has finished. Callers
     * must join saveThread and read saveFailed before relying on the file.
     */
    final int saveIfNeeded(boolean confirm) {
        // Returns 0 (JOptionPane.YES_OPTION) if the save action has been started.
        // Returns 1 (JOptionPane.NO_OPTION) if the user has suggested not saving before
        // continuing. Returns 2 (JOptionPane.CANCEL_OPTION) if the user has
        // requested the action be cancelled.
        // Returns NO_SAVE_NEEDED if no save required
        if (mainView.isModified()) {
            // With confirm, the dialog's answer is returned as is: closing the dialog gives
            // CLOSED_OPTION (-1), which every caller treats like Cancel.
            if (confirm) {
	            int answer = JOptionPane.showConfirmDialog(parent,
	                    "If you don't save, your changes will be lost.",
	                    "Save Changes to Document?",
	                    JOptionPane.YES_NO_CANCEL_OPTION,
	                    JOptionPane.QUESTION_MESSAGE);
	            if (answer == JOptionPane.YES_OPTION) {
	                saveAction.actionPerformed(new ActionEvent(this,
	                        ActionEvent.ACTION_PERFORMED, SaveAction.NAME));
	                // SaveAction sets fileChooserClosed when no file was picked. The answer then
	                // becomes Cancel, so the caller stops and the unsaved changes stay in place.
	                if (fileChooserClosed) answer = JOptionPane.CANCEL_OPTION;
	            }
	            return answer;
            } else {
                // Without confirm the save starts at once. The result is YES unless the chooser
                // was cancelled.
                saveAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                        SaveAction.NAME));
                if (fileChooserClosed) return JOptionPane.CANCEL_OPTION;
                else return JOptionPane.YES_OPTION;
            }
        }
        return NO_SAVE_NEEDED;
    }

    /**
     * Every action in this file that calls it without an argument gets the confirming form.
     */
    private int saveIfNeeded() {
        return saveIfNeeded(true);
    }

    /**
     * Queues the exit action on the event thread. The action then moves its prompt and save onto a
     * new thread of its own.
     */
    public void quitAction() {
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        exitAction.actionPerformed(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                ExitAction.NAME));
                    }
                }
        );
    }

    /**
     * The filename travels as the event's action command, the same way MergeAction and
     * revertToSaved pass a path. Null is rejected before any open thread starts.
     */
    public void openAction(String filename) {
        if (filename == null)
            throw new IllegalArgumentException("Invalid filename");
        openAction.actionPerformed(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED,
                filename));
    }

    public void aboutAction() {
        aboutAction.actionPerformed(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED,
                AboutAction.NAME));
    }

    /**
     * Reads a paper file into a new Blaise_Paper. With open true it reads through a
     * ClientFileHandler; with false, through a BackendFileHandler, which is how MergeAction loads
     * its two input papers. IOException reaches the caller.
     */
    public Blaise_Paper getBPFromFile(File file, boolean open)
            throws IOException {
        Blaise_Paper bp = new Blaise_Paper();
        BlaiseFile bf;
        if (open)
            bf = new BlaiseFile(bp, file, new ClientFileHandler());
        else
            bf = new BlaiseFile(bp, file, new BackendFileHandler());
        bf.openPaper();
        return bp;
    }

    /**
     * Defaults to the client handler.
     */
    public Blaise_Paper getBPFromFile(File file) throws IOException {
        return getBPFromFile(file, true);
    }

    /**
     * This is here to localize and clean up the file chooser.  When open or save
     * as is called, we run this to get the new file.
     * @return newFile: file that the user selected to open or save
     */
    public static File getFileFromChooser(Component owner, String startDir,
            int dialogType) {
        // Delegates with blaiseLimit true, so the Blaise file filters and the .bls suffix rule
        // apply.
        return getFileFromChooser(owner, startDir, dialogType, true);
    }

    /**
     * Static slot that carries the chooser's result back to a caller off the event thread. It is
     * one slot shared by all such calls.
     */
    static File chooserFile;

    /**
     * Returns null when the user cancels, or the chosen file otherwise. In a limited save dialog,
     * .bls is appended when the name lacks it in any case: "essay" becomes "essay.bls", while
     * "Essay.BLS" is kept unchanged.
     */
    public static File getFileFromChooser(final Component owner,
            final String startDir, final int dialogType, final boolean blaiseLimit) {
        // Off the event dispatch thread, run the chooser on it and wait for the result
        if (!SwingUtilities.isEventDispatchThread()) {
            // Cleared first, so a failed invokeAndWait (its exception is ignored) yields null, the
            // same as a cancel.
            chooserFile = null;
            // Blocks the calling thread until the recursive call, now on the event thread, has
            // shown the dialog and stored its answer.
            try { SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    chooserFile = BlaiseEditorPane.getFileFromChooser(owner, startDir,
                            dialogType, blaiseLimit);
                }
            }); }
            catch (Exception e) {}

            return chooserFile;
        }

        // A null start directory, as AddExternalDraftAction passes, opens in the chooser's default
        // directory.
        JFileChooser jfileDialog =
            new JFileChooser(startDir);
        jfileDialog.setDialogType(dialogType);

        int optionSelected = JFileChooser.CANCEL_OPTION;

        // Limited open dialogs offer filters for the two Blaise suffixes, limited save dialogs
        // only .bls, and any other dialog type gets a plain open dialog.
        if (blaiseLimit) {
            if (dialogType == JFileChooser.OPEN_DIALOG) {
                //It's important to reset this in case of multiple calls to getFileFromChooser
                jfileDialog.setMultiSelectionEnabled(false);
                jfileDialog.addChoosableFileFilter(new ClientFileFilter("kjm",
                "A Saved Blaise Paper (*.kjm)"));
                jfileDialog.addChoosableFileFilter(new ClientFileFilter("bls",
                "A Saved Blaise Paper (*.bls)"));
                optionSelected = jfileDialog.showOpenDialog(owner);
            } else if (dialogType == JFileChooser.SAVE_DIALOG) {
                jfileDialog.setMultiSelectionEnabled(false);
                jfileDialog.addChoosableFileFilter(new ClientFileFilter("bls",
                "A Saved Blaise Paper (*.bls)"));
                optionSelected = jfileDialog.showSaveDialog(owner);
            } else
                optionSelected = jfileDialog.showOpenDialog(owner);
        } else if (dialogType == JFileChooser.OPEN_DIALOG) {
            optionSelected = jfileDialog.showOpenDialog(owner);
        } else if (dialogType == JFileChooser.SAVE_DIALOG) {
            optionSelected = jfileDialog.showSaveDialog(owner);
        } else {
            optionSelected = jfileDialog.showOpenDialog(owner);
        }
        // Any result other than approve, including closing the window, counts as cancel and
        // returns null.
        if (optionSelected == JFileChooser.APPROVE_OPTION) {
            File file = jfileDialog.getSelectedFile();
            if (dialogType == JFileChooser.SAVE_DIALOG && blaiseLimit) {
                String name = file.getName();
                if (!name.toLowerCase().endsWith(".bls"))
                    return new File(file.getAbsolutePath() + ".bls");
            }
            return file;
        } else
            // User hit cancel
            return null;

    }

    /**
     * Closes the paper held by the shared cfHandler. A failure is only printed, so New Paper and
     * Exit carry on regardless.
     */
    protected void deleteExistingDir() {
        try {
            cfHandler.closePaper();
        } catch (IOException e) {
            System.out.println("While trying to delete paper: " + e);
        }
    }

    /**
     * Prompts to save, then replaces the current paper with a fresh one built from the template
     * file, resets the text, title and menus, and marks it unmodified.
     */
    public class NewPaperAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "new-paper";

        public NewPaperAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Start a new Blaise Paper");
            putValue(Action.ACTION_COMMAND_KEY, NAME);

        }

        public void actionPerformed(ActionEvent ae) {
            // The work runs on a new thread, so joining saveThread and waiting on invokeAndWait
            // never block the event thread that the dialogs and the save depend on.
            Thread thread = new Thread () {
                public void run () {
                    int save = bep.saveIfNeeded();
                    if (save == JOptionPane.NO_OPTION)
                        ; // proceed but do not save
                    else if (save == JOptionPane.CANCEL_OPTION || save == JOptionPane.CLOSED_OPTION)
                        return; // cancels the action
                    else if (save == JOptionPane.YES_OPTION) {
                        try {
                            // Waits for the save started by saveIfNeeded. If it failed, the action
                            // stops and the current paper stays open with its changes.
                            bep.saveThread.join();
                        } catch (InterruptedException e) {}
                        if (bep.saveFailed)
                            return; // the paper stays open with its changes
                    }

                    //need to delete any files already in the temp directory for blaise
                    deleteExistingDir();

                    // The template is loaded into a new Blaise_Paper on the parent. A read error
                    // is only printed, and the action continues with that paper as it stands.
                    bep.parent.document = new Blaise_Paper();
                    BlaiseFile bf = new BlaiseFile(bep.parent.document, new File(
                                Constants.getTemplate()), cfHandler);
                    try {
                        bf.openPaper();
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                    // Incremented before the title is reset, so the first New after start titles
                    // the window "Document 2" (or "Untitled 2" on macOS).
                    bep.documentNumber++;

                    bep.myUIStateDelegate.setTitle(null);

                    try {
                        // Clearing the text waits on the event thread, so the text is empty before
                        // resetButtonsAndMenus, queued afterwards, reads isEmpty.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                bep.mainView.setText(""); // on the event thread
                            }
                        });
                    } catch (Exception e) {}
                    // Forgetting the path makes the next Save ask for a file instead of
                    // overwriting the old paper's file.
                    bep.saveFile = null;

                    bep.parent.updateDraftsWindow();

                    bep.myUIStateDelegate.resetButtonsAndMenus();
                    // Marks the fresh paper unmodified, so an immediate New or Exit does not
                    // prompt.
                    bep.myUIStateDelegate.setModified(false);
                }

            };
            thread.start();

        }
    }

    /**
     * Starts two things at once: the save prompt, queued on the event thread, and a
     * BlaiseEditorPaneOpenThread. The thread receives this action, and with it the save and
     * saveRan fields that the prompt fills in.
     */
    public class OpenAction extends AbstractAction {

        BlaiseEditorPane bep;

        public static final String NAME = "open-paper";

        public OpenAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Open an existing Blaise Paper " +
            "for editing");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Filled in on the event thread once the prompt has run. saveRan turns true only after
         * save holds that run's answer.
         */
        int save = 0;
        boolean saveRan = false;

        public void actionPerformed(final ActionEvent ae) {

            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            save = bep.saveIfNeeded();
                            saveRan = true;
                        }
                    }
            );

            // Stored before it starts, so revertToSaved can join it.
            bep.openThread = new BlaiseEditorPaneOpenThread(this, ae);
            bep.openThread.start();
        }
    }

    /**
     * Closing is the same as starting a new paper. It delegates to NewPaperAction, so it prompts
     * to save and leaves an empty untitled paper open.
     */
    public class CloseAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "close-paper";

        public CloseAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Close the current Blaise Paper");
            putValue(ACTION_COMMAND_KEY, NAME);

        }

        public void actionPerformed(ActionEvent ae) {
            bep.newPaperAction.actionPerformed(new ActionEvent(bep,
                    ActionEvent.ACTION_PERFORMED,
                    NewPaperAction.NAME));
        }
    }

    public class SaveAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "save-paper";

        public SaveAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Saves changes made to the " +
            "current Blaise Paper");
            putValue(ACTION_COMMAND_KEY, NAME);

        }

        /**
         * Asks for a file only when none is set or its name is empty. A null result is recorded in
         * fileChooserClosed and nothing is saved; otherwise the flag is cleared and the save
         * thread starts.
         */
        public void actionPerformed(ActionEvent ae) {
            new Vector();
            if (bep.saveFile == null || bep.saveFile.getName().equals(""))
                bep.saveFile = getFileFromChooser(bep.parent,
                        Constants.getUserDirectory(), JFileChooser.SAVE_DIALOG);
            if (saveFile == null) {
                fileChooserClosed = true;
                return;
            } else
                fileChooserClosed = false;

            doSave();
        }

        /**
         * Writes the paper on a new thread stored in saveThread. saveFailed is cleared first so
         * that anyone who joins sees the result of this save only.
         */
        private void doSave()
        {
            bep.saveFailed = false;
	        bep.saveThread = new Thread()
            {
	            public void run()
                {
                    try {
                        bep.startProgView("Saving Blaise Paper...");
                        // Appends .bls when the name does not end with exactly that lower-case
                        // suffix, and updates saveFile so later saves reuse the same path.
                        if (!saveFile.getName().endsWith(".bls"))
                            saveFile = new File(saveFile.getAbsolutePath() + ".bls");
                        // The text pane is copied into the paper's working body before writing. A
                        // paper with no version is stamped with the current one.
                        bep.parent.document.setWorkingBody(mainView.getText());
                        if (bep.parent.document.getVersion().equals(""))
                            bep.parent.document.setVersion(
                                    Constants.getVersion());
                        BlaiseFile bf = new BlaiseFile(
                                bep.parent.document, saveFile, new ClientFileHandler());
                        bf.savePaper();
                        bf.openPaper(); // Now the contents of the file
                                        // should correspond to the displayed text
                        bep.myUIStateDelegate.setModified(false);

                        // After a successful save the window title shows the file's full path.
                        bep.myUIStateDelegate.setTitle(saveFile.getAbsolutePath());
                    } catch (IOException e) {
                        // On failure the flag is set, the progress view closed and an error shown.
                        // The return still passes through the finally block, which calls
                        // stopProgView again with no effect.
                        bep.saveFailed = true;
                        bep.stopProgView();
                        JOptionPane.showMessageDialog(bep.parent,
                                "An Error Occurred that prevented the Blaise " +
                                "Document from saving.","Cannot Save Paper",
                                JOptionPane.ERROR_MESSAGE);
    	                e.printStackTrace();
                        return;
                    } finally {
                        bep.stopProgView();
                    }
                }
            };
            bep.saveThread.start();
        }

    }

    /**
     * Forgets the current file so that SaveAction must ask for a new one. If that chooser is
     * cancelled, saveFile stays null and the next Save asks again.
     */
    public class SaveAsAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "save-as-paper";

        public SaveAsAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Saves changes made to the " +
            "current Blaise Paper to a new file");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
            bep.saveFile = null;
            bep.saveAction.actionPerformed(new ActionEvent(ae.getSource(),
                    ActionEvent.ACTION_PERFORMED,
                    SaveAction.NAME));
        }
    }

    /**
     * After an explanatory confirm, works on a new thread. It settles unsaved changes, asks for
     * two paper files, loads both with the backend handler and passes them to
     * BlaisePaperMergeDialog. A file the dialog returns is then opened in place of the current
     * paper.
     */
    public class MergeAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "merge-paper";

        public MergeAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Combine drafts from different " +
            "Blaise Papers into one Paper");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
            //Prompt to explain how the paper merge will work
            int res = JOptionPane.showConfirmDialog(bep.parent,
                    "<html><p>Combining papers allows drafts from two versions " +
                    "of the same paper " +
                    "to be combined into one updated paper." +
                    "<br>Two file choosers will pop up, please select the two versions of the paper." +
                    "</p></html>", "Combine Papers",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
            // Anything but OK, including closing the dialog, abandons the merge before any thread
            // starts.
            if (res != JOptionPane.OK_OPTION)
                return;
            Thread mergeThread = new Thread() {
                public void run() {
            	    //Save, continue, or cancel current paper
                    int save = bep.saveIfNeeded();
                    if (save == JOptionPane.NO_OPTION)
                        ; // proceed but do not save
                    else if (save == JOptionPane.CANCEL_OPTION || save == JOptionPane.CLOSED_OPTION)
                        return; // cancels the action
                    else if (save == JOptionPane.YES_OPTION) {
                        try {
                            bep.saveThread.join();
                        } catch (InterruptedException e) {
                        }
                    }

            	    //Get list of files and open them, merging into this
            	    File file1 = getFileFromChooser(bep.parent,
                            Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG);
                    // Cancelling either chooser ends the merge without loading anything.
                    if (file1 == null)
            	    	return;
            	    File file2 = getFileFromChooser(bep.parent,
                            Constants.getUserDirectory(), JFileChooser.OPEN_DIALOG);
                    if (file2 == null)
            	    	return;
            	    Blaise_Paper p1=null;
            	    Blaise_Paper p2=null;
            	    try {
            	        p1=getBPFromFile(file1,false);
            	        p2=getBPFromFile(file2,false);
                    } catch (IOException e) {
                        // A read failure on either file stops the merge with an error, and neither
                        // paper is used.
                        bep.stopProgView();
                        JOptionPane.showMessageDialog(bep.parent, "An Error " +
                        "Occurred that prevented the Blaise Document from " +
                        "opening.",
                        "Cannot Open Paper",
                        JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (p1==null ||p2==null) return;

            	    BlaisePaperMergeDialog merge =
            	    	new BlaisePaperMergeDialog(bep,p1,p2,file1,file2);
            	    // The result is read as soon as the dialog's constructor returns. A null file
            	    // means nothing is opened; otherwise its path is passed to OpenAction as the
            	    // command.
            	    File newFile=merge.getFile();
            	    if (newFile != null)
            	        bep.openAction.actionPerformed(new ActionEvent(bep,
            	            ActionEvent.ACTION_PERFORMED,newFile.getAbsolutePath()));
                    return;
                }
            };
            mergeThread.start();
        }
    }

    /**
     * Checks for a connection and a saved file, then hands itself to SubmissionWizard as the
     * SubmissionHandler. The methods after actionPerformed implement that handler: logging in,
     * filling course data, finalizing, saving, reverting and transmitting the paper.
     */
    public class SubmitAction extends AbstractAction implements SubmissionHandler {

        BlaiseEditorPane bep;

        public static final String NAME = "submit-paper";

        public SubmitAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Electronically submit this " +
            "Blaise Paper for grading");
            putValue(Action.ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
            if (!TransmissionHandler.isOnline()) {
                JOptionPane.showMessageDialog(bep.parent,
                        "Blaise could not find an internet connection.  " +
                        "Please check your settings and try again.",
                        "Cannot Submit Paper", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A paper without a file is sent through the save chooser first. Unlike SaveAction, a
            // cancel here does not touch fileChooserClosed.
            if (saveFile == null || saveFile.getName().equals("")) {
                bep.saveFile = getFileFromChooser(bep.parent,
                        Constants.getUserDirectory(), JFileChooser.SAVE_DIALOG);
            }
            if (saveFile == null) {
                JOptionPane.showMessageDialog(bep.parent,
                        "You must save your Blaise Paper to submit it.\n" +
                        "Please save your paper and submit again.",
                        "Paper Not Submitted", JOptionPane.ERROR_MESSAGE);
                return;
            }

            new SubmissionWizard(bep.parent, this);

        }

        // Submission Handler interface implementation

        final boolean fillInPaper() {
            // Logs the writer in and copies their identity into the paper. When the paper has no
            // course yet, it asks for one. Returns false on cancel or any error so the submission
            // stops.
            LoginUtility login = new LoginUtility(bep.parent, LoginUtility.CLIENT);
            login.confirmLogin();

            Thread lThread = login.getLoginThread();

            // A cancel at the confirm step returns before any login thread is waited on.
            if (login.getOutput() == LoginUtility.CANCEL_OPTION)
                return false;

            try {
                // Polls every 100 ms until the login thread exists, then joins it, so getOutput
                // holds the final result.
                while (lThread == null) { Thread.sleep(100); lThread = login.getLoginThread(); }
                lThread.join();
            } catch (InterruptedException e) {}

            // The output is CANCEL_OPTION, a String error message, or otherwise a WriterLoginQuery
            // carrying the writer.
            Object result = login.getOutput();
            login.dispose();
            if (result == LoginUtility.CANCEL_OPTION)
                return false;
            if (result instanceof String) {
                JOptionPane.showMessageDialog(bep.parent,
                                              result,
                                              "Submission Failure",
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

            WriterLoginQuery myInfo = (WriterLoginQuery)result;
            Writer writer = myInfo.getWriter();
            bep.parent.document.setWriterID(Long.toString(writer.getWriterID()));
            bep.parent.document.setUniversityID(Integer.toString(writer.getUniversityID()));
            bep.parent.document.setStudentIdentifier(writer.getStudentIdent());
            bep.parent.document.setFirst(writer.getFirstName());
            bep.parent.document.setLast(writer.getLastName());
            bep.parent.document.setEmail(writer.getEmail());

            // A paper already tied to a course skips the course prompt, and its existing course
            // fields are kept.
            if (! bep.parent.document.getCourseID().equals("")) // Course ID exists
                return true;

            PaperSubmissionDisplay courseDisplay = new PaperSubmissionDisplay(parent, myInfo);
            courseDisplay.determineCourse();
            Object course = courseDisplay.getCourse();
            courseDisplay.dispose();
            if (course == null) {
                JOptionPane.showMessageDialog(bep.parent,
                    "There was an error with course selection.  " +
                    "Please see a Blaise Administrator.",
                    "Blaise Submission Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The chosen course's id, department, number and section are written into the paper,
            // and an empty version is stamped first.
            Course myCourse = (Course)course;
            if (parent.document.getVersion().equals(""))
                parent.document.setVersion(Constants.getVersion());
            parent.document.setCourseID(Long.toString(myCourse.getCourseID()));
            parent.document.setDept(myCourse.getDept());
            parent.document.setNumber(myCourse.getNumber());
            parent.document.setSection(myCourse.getSection());
            return true;
        }

        /**
         * Transmits the paper. On success it replaces the parent's document with the updated paper
         * from the query and refreshes the drafts window. On failure it shows the query's message
         * and returns false. The finally block closes the progress view in either case.
         */
        final boolean doSubmit() {
            try {
                bep.startProgView("Submitting Blaise Paper...");

                SubmitPaperQuery submit =
                    TransmissionHandler.getSubmitPaper(bep.parent.document);
                if (!submit.transmit()) {
                    JOptionPane.showMessageDialog(bep.parent,
                                                  submit.getMessage(),
                                                  "Submission Failure",
                                                  JOptionPane.ERROR_MESSAGE);
                    bep.stopProgView();
                    return false;
                }
                Blaise_Paper newPaper = submit.getUpdatedPaper();
                bep.parent.document = newPaper;
                bep.parent.updateDraftsWindow();
            } finally {
                bep.stopProgView();
            }
            return true;
        }

        // Save the paper to the canonical file
        public boolean savePaper(Blaise_Paper paper) {
            // Installs the given paper as the parent's document, runs the ordinary save and waits
            // for its thread. It returns the inverse of saveFailed after the join; an interrupted
            // wait returns false.
            bep.parent.document = paper;
            bep.saveAction.actionPerformed(new ActionEvent(bep.parent,
                                                           ActionEvent.ACTION_PERFORMED,
                                                           SaveAction.NAME));
            try {
                bep.saveThread.join();
            } catch (InterruptedException e) {
                System.out.println(e);
                return false;
            }
            return !bep.saveFailed;
        }

        /**
         * Reopens saveFile through OpenAction, with its path as the command, then blocks on
         * openThread. It needs saveFile to be set, which actionPerformed checked before the wizard
         * began.
         */
        public void revertToSaved() {
            bep.openAction.actionPerformed(new ActionEvent(bep.parent,
                    ActionEvent.ACTION_PERFORMED, bep.saveFile.getAbsolutePath()));
            try {
                bep.openThread.join();
            } catch (InterruptedException e) {}
        }

        /**
         * A working draft exists whenever the text pane is not empty.
         */
        public boolean hasWorkingDraft() {
            return (!bep.mainView.isEmpty());
        }

        /**
         * A paper with no drafts at all (a null or empty list) must finalize one before it can be
         * submitted.
         */
        public boolean mustFinalizeDraft() {
            Vector drafts = bep.parent.document.getDrafts();
            if (drafts == null || drafts.size() == 0)
                return true;
            return false;
        }

        /**
         * Starts a quiet finalize and waits for it. A cancel is reported as false and the flag is
         * reset for the next attempt.
         */
        public boolean finalizeDraft() {
            bep.finalizeDraftAction.actionPerformed(new ActionEvent(bep,
                            ActionEvent.ACTION_PERFORMED, QUIETLY));
            try {
                bep.finalizeDraftThread.join();
            } catch (InterruptedException e) {}

            if (bep.finalizeCancelled) {
                bep.finalizeCancelled = false;
                return false;
            }

            return true;
        }

        public Blaise_Paper getPaper() {
            return bep.parent.document;
        }

        public void startProgView(String title) {
            bep.startProgView(title);
        }

        public void stopProgView() {
            bep.stopProgView();
        }

        public void done() {
            bep.parent.updateDraftsWindow();
        }
    }

    /**
     * Mirrors NewPaperAction on a new thread: prompt, join the save and stay open if it failed.
     * Otherwise it closes the paper through cfHandler and ends the JVM with status 0.
     */
    public class ExitAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "exit-application";

        public ExitAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Exit Blaise Editor");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
            Thread thread = new Thread() {
                public void run() {
                    int save = bep.saveIfNeeded();
                    if (save == JOptionPane.NO_OPTION)
                        ; // proceed but do not save
                    else if (save == JOptionPane.CANCEL_OPTION || save == JOptionPane.CLOSED_OPTION)
                        return; // cancels the action
                    else if (save == JOptionPane.YES_OPTION) {
                        try {
                            bep.saveThread.join();
                        } catch (InterruptedException e) {
                        }
                        if (bep.saveFailed)
                            return; // the paper stays open with its changes
                    }

                    //delete the directory file
                    deleteExistingDir();

                    System.exit(0);
                }
            };
            thread.start();
        }
    }

    public class UndoAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "undo-action";

        public UndoAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Undo the last performed action");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * A CannotUndoException is only printed. The finally block refreshes the undo and redo
         * labels and enabled states either way.
         */
        public void actionPerformed(ActionEvent ae) {
            try {
                bep.undoManager.undo();
            } catch (CannotUndoException e) {
                e.printStackTrace();
            } finally {
                bep.myUIStateDelegate.updateUndoUI();
            }
        }
    }

    public class RedoAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "redo-action";

        public RedoAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Redo the last undone action");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Same pattern as undo: a CannotRedoException is printed and the menus are refreshed
         * regardless.
         */
        public void actionPerformed(ActionEvent ae) {
            try {
                bep.undoManager.redo();
            } catch (CannotRedoException e) {
                e.printStackTrace();
            } finally {
                bep.myUIStateDelegate.updateUndoUI();
            }
        }
    }

    public class FindAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "find-action";

        public FindAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Find text within the document");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Opens the find window on the text pane and keeps its handle for Find Again. Find Again
         * is enabled through the delegate, which applies the change on the event thread.
         */
        public void actionPerformed(ActionEvent ae) {
            bep.findFrame = FindFrame.showFind(bep.mainView);
            bep.myUIStateDelegate.setEnabled(bep.findAgainMI, true);
        }
    }

    public class FindAgainAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "find-again-action";

        public FindAgainAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Find text within the document");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Repeats the last search through the stored window. Before the first Find the handle is
         * null and nothing happens.
         */
        public void actionPerformed(ActionEvent ae) {
            if (bep.findFrame != null) findFrame.doFindNext();
        }
    }

    /**
     * One instance backs each item of the Show Draft or Show Graded Draft menus. draft picks which
     * list, and index is the position passed to the draft pane.
     */
    public class ShowDraftCommentAction extends AbstractAction {

        private BlaiseEditorPane bep;
        private boolean draft;
        private int index;

        public static final String NAME = "show-draft-or-comment-action";

        public ShowDraftCommentAction(BlaiseEditorPane bep, boolean draft, int index) {
            super(NAME);
            this.bep = bep;
            this.draft = draft;
            this.index = index;
            if (draft) putValue(Action.SHORT_DESCRIPTION, "Show the selected draft");
            else putValue(Action.SHORT_DESCRIPTION, "Show the selected graded draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
            if (draft) bep.parent.draft_pane.selectDraft(index);
            else bep.parent.draft_pane.selectComment(index);
        }
    }

    public class ToggleScribblesAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "toggle-scribbles-action";

        public ToggleScribblesAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Show or Hide scribbles in the " +
            "current graded draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Flips the draft pane's current visibility instead of reading the check box.
         */
        public void actionPerformed(ActionEvent ae) {
            boolean vis = bep.parent.draft_pane.areScribblesVisible();
            bep.parent.draft_pane.setScribblesVisible(!vis);
        }
    }

    public class ToggleNotesAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "toggle-notes-action";

        public ToggleNotesAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Show or Hide notes in the " +
            "current graded draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    public class ExpandAllNotesAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "expand-all-notes-action";

        public ExpandAllNotesAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Expand all the notes " +
            "in the current graded draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    public class CollapseAllNotesAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "collapse-all-notes-action";

        public CollapseAllNotesAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Collapse all the notes " +
            "in the current graded draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    public class NewDraftAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "new-draft-action";

        public NewDraftAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Create a new blank draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * A blank draft is made by finalizing the current working draft. An empty working draft
         * cannot be finalized, so the request is refused with a warning.
         */
        public void actionPerformed(ActionEvent ae) {
            if (bep.mainView.isEmpty()) {
                JOptionPane.showMessageDialog(bep.parent,
                    "In order to create a new blank draft, the current\n" +
                    "working draft must be finalized and the working draft is empty.",
                    "Cannot Finalize Current Draft",
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
            bep.finalizeDraftAction.actionPerformed(new ActionEvent(bep,
                    ActionEvent.ACTION_PERFORMED, FinalizeDraftAction.NAME));
        }
    }

    public class DuplicateDraftAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "duplicate-draft-action";

        public DuplicateDraftAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Create a new draft from an existing draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * On a new thread: confirm, quietly finalize a non-empty working draft and wait for it,
         * then let the user pick a draft by "number - title" and copy its body into the text pane
         * as unsaved work.
         */
        public void actionPerformed(ActionEvent ae) {
            Thread thread = new Thread() {
                public void run() {
                    int answer = JOptionPane.showConfirmDialog(bep.parent,
                       "Are you sure you want to duplicate a new draft?  Doing so will finalize any current working drafts.",
                       "Confirm Duplicate Draft",
                       JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

                    // Only OK continues; Cancel or closing the dialog stops before anything is
                    // finalized.
                    if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return;


                    if (!bep.mainView.isEmpty()) {
                        bep.finalizeDraftAction.actionPerformed(new ActionEvent(bep,
                                ActionEvent.ACTION_PERFORMED, QUIETLY));
                        try {
                            bep.finalizeDraftThread.join();
                            // A cancelled finalize stops the duplicate, and the flag is reset for
                            // the next finalize.
                            if (bep.finalizeCancelled) {
                                bep.finalizeCancelled = false;
                                return;
                            }
                        } catch (InterruptedException e) {
                        }
                    }

                    JComboBox comboBox = new JComboBox();
                    Vector possibles = bep.parent.document.getDrafts();
                    if (possibles.size() == 0) {
                        JOptionPane.showMessageDialog(bep.parent, "There are no drafts to duplicate.",
                                "No Drafts", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // Each label is the draft number, " - " and the title: draft 2 titled "Intro"
                    // shows as "2 - Intro", and the first label is preselected.
                    Object[] possibleValues = new Object[possibles.size()];
                    // Display each draft as its number and title
                    for (int i = 0; i < possibles.size(); i++)
                        possibleValues[i] = ((Blaise_Draft)possibles.elementAt(i)).getDraftNumber() +
                            " - " + ((Blaise_Draft)possibles.elementAt(i)).getTitle();

                    Object selectedValue = JOptionPane.showInputDialog(mainView,
                        "Please select the draft to duplicate.",
                        "Duplicate Existing Draft",
                        JOptionPane.QUESTION_MESSAGE,
                        null, possibleValues, possibleValues[0]);
                    if (selectedValue == null) return;
                    // Find correct draft based on selectedValue
                    for (int i = 0; i < possibles.size(); i++) {
                        Blaise_Draft current = ((Blaise_Draft)possibles.elementAt(i));
                        if (selectedValue.equals(current.getDraftNumber() + " - " +
                                current.getTitle())) {
                            final String body = current.getBody();
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        // Setting the text waits on the event thread, so the body
                                        // is in place before the menus are reset.
                                        mainView.setText(body); // on the event thread
                                    }
                                });
                            } catch (Exception e) {}
                            bep.myUIStateDelegate.resetButtonsAndMenus();
                            break;
                        }
                    }
                    // The copied body is new, unsaved work, so the paper is marked modified and
                    // the next New or Exit prompts.
                    bep.myUIStateDelegate.setModified(true);
                }
            };
            thread.start();

        }
    }

    public class AddExternalDraftAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "add-external-draft-action";

        public AddExternalDraftAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Set the specified external " +
            "document as the current working draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * On a new thread: choose any file, with no Blaise filter and the default start directory,
         * and confirm. The file is then copied into the paper directory's WorkingDraft/Files
         * folder, the copy linked as the working draft's external body, and the view switched to
         * external mode.
         */
        public void actionPerformed(ActionEvent ae) {
            Thread thread = new Thread() {
                public void run() {
                    File attachFile = getFileFromChooser(bep.parent,
                            null, JFileChooser.OPEN_DIALOG, false);
                    if (attachFile == null) return;

                    // Confirm that this is really what the user wants to do...
                    int answer = JOptionPane.showConfirmDialog(bep.parent,
                        "A copy of the selected file will be made and attached" +
                        " as this working draft.\nAny new changes made to the" +
                        " original document will not be reflected in this" +
                        " copy.", "Confirm Attachment Request",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

                    if (answer == JOptionPane.CANCEL_OPTION ||
                        answer == JOptionPane.CLOSED_OPTION) return;

                    // The current text is kept so a failed attach can restore it.
                    String backupText = mainView.getText();
                    File internalFile = null;

                    try {
                        bep.startProgView("Attaching external draft as working body...");

                        String papDir = Constants.getClientPaperDirectory();
                        String attachFilename = attachFile.getName();
                        // The path is built by plain concatenation, so the paper directory string
                        // must end with a separator: "P/" and "essay.doc" give
                        // "P/WorkingDraft/Files/essay.doc".
                        internalFile = new File(papDir + "WorkingDraft/Files/" +
                                attachFilename);
                        DocumentUtilities.duplicateFile(attachFile,
                                                        internalFile);

                        Blaise_Draft draft = parent.document.getWorkingDraft();
                        draft.setExternalBodyLink(internalFile);
                        myUIStateDelegate.setExternalBody(true);

                    } catch (IOException e) {
                        // Any copy or link error shows the message and undoes the attach: the link
                        // is removed, external mode turned off, any partial copy deleted and the
                        // old text restored.
                        JOptionPane.showMessageDialog(bep.parent, e.toString(),
                            "Could not attach document", JOptionPane.ERROR_MESSAGE);
                        // Assume failure and reset for current draft
                        Blaise_Draft draft = parent.document.getWorkingDraft();
                        draft.removeExternalBody();
                        myUIStateDelegate.setExternalBody(false);
                        myUIStateDelegate.setModified(false);
                        if (internalFile != null && internalFile.exists())
                            internalFile.delete();
                        mainView.setText(backupText);
                        return;
                    } finally {
                        bep.stopProgView();
                    }
                }
            };
            thread.start();
        }
    }

    public class RemoveExternalDraftAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "remove-external-draft-action";

        public RemoveExternalDraftAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Detach the external document " +
            "from being the current working draft");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        public void actionPerformed(ActionEvent ae) {
            Thread thread = new Thread() {
                public void run() {
                    // Unlinks the external body and switches the view back to normal editing,
                    // which clears the text pane. The internal copy made when attaching is then
                    // deleted if it exists.
                    Blaise_Draft draft = bep.parent.document.getWorkingDraft();
                    File internalFile = draft.getExternalBodyLink();
                    draft.removeExternalBody();
                    myUIStateDelegate.setExternalBody(false);
                    if (internalFile != null && internalFile.exists())
                        internalFile.delete();
                }
            };
            thread.start();
        }
    }

    public class FinalizeDraftAction extends AbstractAction {

        BlaiseEditorPane bep;

        public static final String NAME = "finalize-draft-action";

        public FinalizeDraftAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Designate the current " +
            "working draft as finished and ready for submission");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * All the work is in BlaiseEditorPaneFinalizeDraftThread. The thread is stored before it
         * starts, so callers can join it and then read finalizeCancelled.
         */
        public void actionPerformed(ActionEvent ae) {
            bep.finalizeDraftThread = new BlaiseEditorPaneFinalizeDraftThread(this, ae);
            bep.finalizeDraftThread.start();
        }
    }

    public class ToggleRealTimeSpellCheckAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "toggle-real-time-spell-check";

        private RealTimeSpelling rts;

        public ToggleRealTimeSpellCheckAction(BlaiseEditorPane bep,
                List ignoredWords) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Turns spell check as you type on or off");
            putValue(ACTION_COMMAND_KEY, NAME);
            // The spell checker is tied to the text pane at construction, so this action must be
            // created after mainView.
            rts = new RealTimeSpelling(bep.mainView, ignoredWords);
        }

        public void actionPerformed(ActionEvent ae) {
            // The check box has already changed state when its action fires, so its current
            // selection says whether checking should run.
            toggleChecking(bep.toggleRealTimeSpellCheckCBMI.isSelected());
        }

        public void toggleChecking(boolean start) {
            if (start)
                rts.startRealTimeSpelling();
            else
                rts.stopRealTimeSpelling();
        }

        /**
         * Passes the checker's ignored-word list through unchanged, and addIgnoredWords passes new
         * words in.
         */
        public List getIgnoredWords() {
            return rts.getIgnoredWords();
        }

        public void addIgnoredWords(List ignoredWords) {
            rts.addIgnoredWords(ignoredWords);
        }
    }

    public class ThesaurusAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "thesaurus-action";

        public ThesaurusAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Lookup a word in the thesaurus");
            putValue(ACTION_COMMAND_KEY, NAME);

        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    public class WordCountAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "word-count-action";

        public WordCountAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION,
            "Provide a word count for the current working draft");
            putValue(ACTION_COMMAND_KEY, NAME);
		}

		public void actionPerformed(ActionEvent ae) {
            // An empty text pane is reported at once, without reading the document.
            if (bep.mainView.isEmpty()) {
                JOptionPane.showMessageDialog(bep.parent,
                    "There are no words in this document.",
                    "Word Count Results", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            Document doc = bep.mainView.getDocument();
            int total = 0;
            try {
                String s = doc.getText(0, doc.getLength()).trim();
                // Counts runs of text separated by whitespace after trimming: "  two  words "
                // trims to "two  words" and splits into 2. The length check is needed because
                // splitting an empty string gives one empty element, which would count as 1.
                total = s.length() == 0 ? 0 : s.split("\\p{Space}+").length;
            }  catch(BadLocationException e) {}
            // A BadLocationException leaves total at 0, which is reported as no words. The
            // singular and plural messages depend on whether total is 1 or more.
            if(total == 0) {
                JOptionPane.showMessageDialog(bep.parent,
                    "There are no words in this document.",
                    "Word Count Results", JOptionPane.INFORMATION_MESSAGE);
            } else if (total == 1) {
                JOptionPane.showMessageDialog(bep.parent,
                    "There is " + total + " word in this document.",
                    "Word Count Results", JOptionPane.INFORMATION_MESSAGE);
            } else if (total > 1) {
                JOptionPane.showMessageDialog(bep.parent,
                    "There are " + total + " words in this document.",
                    "Word Count Results", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    public class HelpAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "help-action";

        public HelpAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Get help using the Blaise Editor");
            putValue(ACTION_COMMAND_KEY, NAME);

        }

        public void actionPerformed(ActionEvent ae) {
            // The help path is relative, so it is resolved against the program's working
            // directory. A failed open shows the opener's own error message.
            DocumentOpener docO = new DocumentOpener(new File("docs/editor/index.html"));
            if (!docO.open())
                JOptionPane.showMessageDialog(bep.parent, docO.getErrorMsg(),
                        "Could not open help", JOptionPane.ERROR_MESSAGE);

        }
    }

    public class AboutAction extends AbstractAction {

        private BlaiseEditorPane bep;

        public static final String NAME = "about-action";

        public AboutAction(BlaiseEditorPane bep) {
            super(NAME);
            this.bep = bep;
            putValue(Action.SHORT_DESCRIPTION, "Find out about Blaise, and " +
            "the Blaise Editor");
            putValue(ACTION_COMMAND_KEY, NAME);

        }

        public void actionPerformed(ActionEvent ae) {
            new AboutDialog(bep.parent, AboutDialog.EDITOR_TYPE);
        }
    }

    /**
     * Lets the standard bold toggle run, then reads the kit's input attributes, which now hold the
     * new bold state for typed text, and mirrors that state on the toolbar toggle.
     */
    public class BoldAction extends StyledEditorKit.BoldAction {
        private BlaiseEditorPane bep;

        public BoldAction(BlaiseEditorPane bep) {
            this.bep = bep;
        }

        public void actionPerformed(ActionEvent ae) {
            System.out.println("Bold action");
            super.actionPerformed(ae);
            StyledEditorKit kit = getStyledEditorKit(getEditor(ae));
            MutableAttributeSet attr = kit.getInputAttributes();
            boolean bold = StyleConstants.isBold(attr);
            bep.boldTB.setSelected(bold);
        }
    }

    public class ItalicAction extends StyledEditorKit.ItalicAction {

        private BlaiseEditorPane bep;

        public ItalicAction(BlaiseEditorPane bep) {
            this.bep = bep;
        }

        /**
         * Same pattern as bold: toggle through the standard action, then copy the italic state
         * from the input attributes to the toolbar toggle.
         */
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            StyledEditorKit kit = getStyledEditorKit(getEditor(ae));
            MutableAttributeSet attr = kit.getInputAttributes();
            boolean italic = StyleConstants.isItalic(attr);
            bep.italicTB.setSelected(italic);
        }
    }

    public class UnderlineAction extends StyledEditorKit.UnderlineAction {

        private BlaiseEditorPane bep;

        public UnderlineAction(BlaiseEditorPane bep) {
            this.bep = bep;
        }

        /**
         * Same pattern for underline.
         */
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            StyledEditorKit kit = getStyledEditorKit(getEditor(ae));
            MutableAttributeSet attr = kit.getInputAttributes();
            boolean underline = StyleConstants.isUnderline(attr);
            bep.underlineTB.setSelected(underline);
        }
    }

    public class LeftAlignAction extends StyledEditorKit.AlignmentAction {

        private BlaiseEditorPane bep;

        public LeftAlignAction(BlaiseEditorPane bep) {
            super("left-justify", StyleConstants.ALIGN_LEFT);
            this.bep = bep;
        }

        /**
         * Applies the standard alignment, then selects the matching toolbar toggle. Its
         * ButtonGroup clears the other two.
         */
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            bep.leftAlignTB.setSelected(true);
        }
    }

    public class RightAlignAction extends StyledEditorKit.AlignmentAction {

        private BlaiseEditorPane bep;

        public RightAlignAction(BlaiseEditorPane bep) {
            super("right-justify", StyleConstants.ALIGN_RIGHT);
            this.bep = bep;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            bep.rightAlignTB.setSelected(true);
        }
    }

    public class CenterAlignAction extends StyledEditorKit.AlignmentAction {

        private BlaiseEditorPane bep;

        public CenterAlignAction(BlaiseEditorPane bep) {
            super("center-justify", StyleConstants.ALIGN_CENTER);
            this.bep = bep;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            bep.centerAlignTB.setSelected(true);
        }
    }


    /**
     * Keeps the controls in step with the editor. The text pane feeds it caret moves and its
     * document feeds it undoable edits, both registered in its constructor; the draft pane feeds
     * it view events, registered by the outer constructor.
     */
    class UIStateDelegate implements CaretListener, DraftViewListener,
        UndoableEditListener
    {

        BlaiseEditorPane bep;

        public UIStateDelegate(BlaiseEditorPane bep) {
            this.bep = bep;
            bep.mainView.addCaretListener(this);
            // Edits reach the undo manager only through this listener on the document the pane
            // holds now.
            bep.mainView.getDocument().addUndoableEditListener(this);
            resetButtonsAndMenus();
        }

        /**
         * Cut and copy are enabled only when there is a selection, meaning the dot differs from
         * the mark. The style toggles reflect the character just before the start of the
         * selection, or the first character at offset 0. With "ab" and the caret after "b" at 2,
         * the attributes come from "b" at 1.
         */
        public void caretUpdate(CaretEvent e) {
            int caret = e.getDot();
            int end = e.getMark();
            boolean selection = !(caret == end);
            cutMI.setEnabled(selection);
            cutB.setEnabled(selection);
            copyMI.setEnabled(selection);
            copyB.setEnabled(selection);

            AttributeSet attrs;
            // The smaller of dot and mark is used, so a selection made backwards reads the same
            // character as one made forwards.
            if (end < caret) caret = end;
            if (caret == 0)
                attrs = ((JTextPane)e.getSource()).getStyledDocument()
                .getCharacterElement(caret).getAttributes();
            else
                attrs = ((JTextPane)e.getSource()).getStyledDocument()
                .getCharacterElement(caret-1).getAttributes();

            if (StyleConstants.isBold(attrs)) {
                boldTB.setSelected(true);
                boldCBMI.setSelected(true);
            } else {
                boldTB.setSelected(false);
                boldCBMI.setSelected(false);
            }
            if (StyleConstants.isItalic(attrs)) {
                italicTB.setSelected(true);
                italicCBMI.setSelected(true);
            } else {
                italicTB.setSelected(false);
                italicCBMI.setSelected(false);
            }
            if (StyleConstants.isUnderline(attrs)) {
                underlineTB.setSelected(true);
                underlineCBMI.setSelected(true);
            } else {
                underlineTB.setSelected(false);
                underlineCBMI.setSelected(false);
            }

            // Only left, center and right are mapped; any other alignment value leaves both
            // alignment groups as they were.
            int align=StyleConstants.getAlignment(attrs);
			if (align == StyleConstants.ALIGN_LEFT) {
			    bep.leftAlignTB.setSelected(true);
                leftAlignCBMI.setSelected(true);
			} else if (align == StyleConstants.ALIGN_CENTER) {
			    bep.centerAlignTB.setSelected(true);
                centerAlignCBMI.setSelected(true);
            } else if (align == StyleConstants.ALIGN_RIGHT) {
			    bep.rightAlignTB.setSelected(true);
                rightAlignCBMI.setSelected(true);
			}

            // Now handle the other information

            if (bep.mainView.isEmpty()) {
                finalizeDraftMI.setEnabled(false);
                submitPaperMI.setEnabled(bep.parent.document.hasDrafts());
            } else {
                finalizeDraftMI.setEnabled(true);
                submitPaperMI.setEnabled(true);
            }
        }

        public void draftViewChanged(DraftViewEvent e) {
            System.out.println(e);
            int change = e.getChangeType();
            // A full view update rebuilds both menus from the pane's current selection. A draft
            // selection rebuilds both with the event's index and the view's comment index. A
            // comment selection rebuilds only the graded menu.
            if (change == DraftViewEvent.VIEW_UPDATE) { // full update
                populateShowDraftMenu();
                populateShowGradedMenu();
            }
            else if (change == DraftViewEvent.DRAFT_SELECTED) { // selected draft changed
                populateShowDraftMenu(e.getSelectedIndex());
                populateShowGradedMenu(((BlaiseDraftView)e.getSource()).getSelectedCommentIndex());
            }
            else if (change == DraftViewEvent.COMMENT_SELECTED) // selected graded draft changed
                populateShowGradedMenu(e.getSelectedIndex());
        }

        /**
         * Each undoable edit is recorded, and the undo and redo items are relabelled and
         * re-enabled at once.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            undoManager.addEdit(e.getEdit());
            updateUndoUI();
        }

        public void updateUndoUI() {
            // The labels come from the undo manager and name the kind of edit next in line; the
            // enabled states follow canUndo and canRedo.
            undoMI.setText(undoManager.getUndoPresentationName());
            redoMI.setText(undoManager.getRedoPresentationName());
            undoMI.setEnabled(undoManager.canUndo());
            redoMI.setEnabled(undoManager.canRedo());
        }

        /**
         * Null means untitled and recurses once with "Untitled n" on macOS or "Document n"
         * elsewhere. The frame title is then set on the event thread as "Blaise Editor: " plus the
         * text, for example "Blaise Editor: Document 1".
         */
        public void setTitle(String title) {
            if (title == null)
                if (Constants.isOSX())
                    setTitle("Untitled " + documentNumber);
                else
                    setTitle("Document " + documentNumber);
            else {
                final String _title = title;
                SwingUtilities.invokeLater(
                    new Runnable() { public void run() {
                        bep.parent.setTitle("Blaise Editor: " + _title);
        }}); } }

        /**
         * External-body state: whether it is on, the view reused across installs (created on first
         * use), and the working draft it was installed for.
         */
        private boolean hasExternal = false;
        private ExternalFileView efView = null;
        private Blaise_Draft efDraft = null;

        /**
         * Turning external mode on again reinstalls only if the working draft changed,
         * uninstalling the old view first; repeating the current off state does nothing. Otherwise
         * the state and draft are recorded, the paper marked modified, and editing, spell checking
         * and the attach and detach items switched. Turning it off also clears the text and
         * disables Finalize.
         */
        public void setExternalBody(boolean hasExternal) {
            if (hasExternal && this.hasExternal) {
	            if (efDraft == bep.parent.document.getWorkingDraft())
    	            return;
    	        else
    	            efView.uninstall();
	        } else if (this.hasExternal == hasExternal)
	            return;
            this.hasExternal = hasExternal;
            efDraft = bep.parent.document.getWorkingDraft();

            if (efView == null)
                efView = new ExternalFileView(bep.parent);

            setModified(true); // The menus are set below

            // With an external body the main text view is not editable
            mainView.setEditable(!hasExternal);
            // The text pane is read-only with an external body, so spell checking is stopped and
            // its check box unchecked and disabled.
            toggleRealTimeSpellCheckAction.toggleChecking(!hasExternal);
            toggleRealTimeSpellCheckCBMI.setSelected(!hasExternal);
            toggleRealTimeSpellCheckCBMI.setEnabled(!hasExternal);
            addExternalDraftMI.setEnabled(!hasExternal);
            removeExternalDraftMI.setEnabled(hasExternal);
            if (hasExternal) {
                efView.install(mainView, efDraft);
                finalizeDraftMI.setEnabled(true); // just in case!
            }
            else {
                efView.uninstall();
                // Once the view is uninstalled, the pane is editable and empty again, with the
                // caret at 0 so typing starts with default attributes.
                mainView.setEditable(true);
                mainView.setText("");
                mainView.setCaretPosition(0); // reset attributes for the text pane
                finalizeDraftMI.setEnabled(false);
            }
        }

        /**
         * Queued on the event thread, so it runs after the invokeAndWait text changes that callers
         * make first. It resets styles, alignment, undo history, selection items and draft menus,
         * then enables Finalize, Submit, Duplicate, Attach and Detach from the text, the paper's
         * drafts and whether the working draft has an external body.
         */
        final void resetButtonsAndMenus() {
            SwingUtilities.invokeLater(new Runnable() { public void run() {

                mainView.setEditable(true);
                mainView.setCaretPosition(0); // Reset attributes for the text pane

	            leftAlignTB.setSelected(true);
                leftAlignCBMI.setSelected(true);
                boldTB.setSelected(false);
                boldCBMI.setSelected(false);
                italicTB.setSelected(false);
                italicCBMI.setSelected(false);
                underlineTB.setSelected(false);
                underlineCBMI.setSelected(false);

                // The undo history is dropped, so undo cannot restore text from a paper that was
                // replaced.
                undoManager.discardAllEdits();
                undoMI.setEnabled(false);
                undoMI.setText("Undo");
                redoMI.setEnabled(false);
                redoMI.setText("Redo");
                cutMI.setEnabled(false);
                cutB.setEnabled(false);
                copyMI.setEnabled(false);
                copyB.setEnabled(false);
                findAgainMI.setEnabled(false);
                populateShowDraftMenu();
                populateShowGradedMenu();

                toggleScribblesCBMI.setEnabled(false);
                toggleNotesCBMI.setEnabled(false);
                expandNotesMI.setEnabled(false);
                collapseNotesMI.setEnabled(false);

                boolean mvHasUseful = !mainView.isEmpty();
                boolean haveDrafts = parent.document.hasDrafts();
                boolean external = parent.document.getWorkingDraft().hasExternalBody();
                // For example, empty text, no drafts and no external body leave Finalize, Submit
                // and Duplicate disabled and Attach enabled.
                finalizeDraftMI.setEnabled(mvHasUseful || external);
                submitPaperMI.setEnabled(mvHasUseful || haveDrafts || external);

                duplicateDraftMI.setEnabled(haveDrafts);
                addExternalDraftMI.setEnabled(!external);
                removeExternalDraftMI.setEnabled(external);

                setModified(false);
            }});
        }

        /**
         * Applies the change on the event thread, so any of the action threads may call it.
         */
        public void setEnabled(final AbstractButton button, final boolean enabled) {
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    button.setEnabled(enabled);}});
        }

        /**
         * Uses the draft pane's current selection to decide which item is checked.
         */
        public void populateShowDraftMenu() {
            populateShowDraftMenu(bep.parent.draft_pane.getSelectedDraftIndex());
        }

        /**
         * Rebuilds the menu from the draft pane's list every time. The item at index is checked,
         * and an empty list gets one disabled "No Drafts" entry.
         */
        private void populateShowDraftMenu(int index) {
            String[] list = bep.parent.draft_pane.getDraftList();
            showDraftM.removeAll();
            for (int i = 0; i < list.length; i++) {
                JMenuItem item = new JCheckBoxMenuItem(new ShowDraftCommentAction(bep,true,i));
                item.setText(list[i]);
                showDraftM.add(item);
                if (i == index) item.setSelected(true);
            }
            if (list.length == 0) {
                JMenuItem item = new JMenuItem();
                item.setEnabled(false);
                item.setText("No Drafts");
                showDraftM.add(item);
            }
        }

        public void populateShowGradedMenu() {
            // Stays -1 when no draft is selected, so no graded item is checked.
            int commentIndex = -1;
            if (bep.parent.draft_pane.getSelectedDraftIndex()>=0) commentIndex = bep.parent.draft_pane.getSelectedCommentIndex();
            populateShowGradedMenu(commentIndex);
        }

        private void populateShowGradedMenu(int index) {
            String[] list = bep.parent.draft_pane.getCommentList();
            showGradedM.removeAll();
            // the comment combo holds "My Marks" (listed first) and then the original submission,
            // or the original submission first when there are no "My Marks"
            for (int i = 0; i < list.length; i++) {
                // The comment index skips 1 when "My Marks" leads: ["My Marks", "Original"] gives
                // indices 0 and 2, while ["Original"] alone gives 1.
                int box = (i == 0 && list[i].equals("My Marks")) ? 0 : i + 1;
                JMenuItem item = new JCheckBoxMenuItem(new ShowDraftCommentAction(bep,false,box));
                item.setText(list[i]);
                showGradedM.add(item);
                if (box == index) item.setSelected(true);
            }
            // With no graded drafts, the scribbles check box is unchecked and disabled. Otherwise
            // it is enabled and shows the draft pane's current visibility.
            if (list.length == 0) {
                JMenuItem item = new JMenuItem();
                item.setEnabled(false);
                item.setText("No Graded Drafts");
                showGradedM.add(item);
                //disable the scribbles menu item as well.
                toggleScribblesCBMI.setSelected(false);
                toggleScribblesCBMI.setEnabled(false);
        	} else {
                boolean scribVis = bep.parent.draft_pane.areScribblesVisible();
                toggleScribblesCBMI.setSelected(scribVis);
                toggleScribblesCBMI.setEnabled(true);
            }
        }

        /**
         * The modified flag lives in the text pane, and saveIfNeeded reads it there.
         */
        public void setModified(boolean modified) {
            bep.mainView.setModified(modified);
        }
    }

}
