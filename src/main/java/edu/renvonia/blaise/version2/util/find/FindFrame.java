/*
 * Provides a single shared find-and-replace window for whichever text component last asked for it,
 * and drives a DocumentFind over that component's document. showFind creates the window once and
 * afterwards only retargets and raises it. The Next, Replace and Replace All buttons all report to
 * actionPerformed, which sends each click to its handler by the button's command text. Each
 * handler reads the pattern and replacement fields and works on the target component's caret and
 * selection. A listener on the component's "document" property keeps the finder pointed at the
 * document the component currently shows.
 */
package edu.renvonia.blaise.version2.util.find;

import edu.renvonia.blaise.version2.util.WindowOpener;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * FindFrame is a frame that opens when the user attempts to find 
 * within a JTextComponent.
 *
 */
public class FindFrame 
        extends JFrame 
        implements ActionListener, PropertyChangeListener {
 
    private JTextComponent component = null;
    private JTextField patternField;
    private JTextField replaceField;
    private JLabel foundLabel;
    /**
     * Created again for every new target component, so it never holds a pattern from an earlier
     * one.
     */
    private DocumentFind find;
    /**
     * The pattern last passed to find. Handlers call setPattern only when the typed text differs
     * from this, so the shift table is not rebuilt on every click.
     */
    private String lastPattern = "";
    
    private JButton replaceButton;
    private JButton replaceAllButton;
    
    private static final String REPLACE_ALL = "Replace All";
    private static final String REPLACE = "Replace";
    private static final String NEXT = "Next";
    private static final int NUM_COLS = 25;
    private static final int PAD = 5;
    
    /**
     * Blank text shown after a successful search or before any search, in place of NOT_FOUND.
     */
    private static final String EMPTY_NOT_FOUND = "         ";
    private static final String NOT_FOUND = "Not found";
    
    /**
     * The one window that showFind reuses for every component; it stays null until the first call.
     */
    private static FindFrame existing = null;
    
    private static final boolean debug = true;
    
    private FindFrame(JTextComponent c) {
        super("Find");
        setJTextComponent(c);
        createGUI();
    }
    
    /**
     * Show a FindFrame for the specified JTextComponent.
     * If not previously opened, will open the FindFrame.
     * If already opened for another JTextComponent, will redirect patterns
     * to the new JTextComponent.  If the FindFrame is not visible, will
     * make the FindFrame visible.  Always brings
     * the FindFrame to the front.  Uses WindowOpener.open to open the 
     * FindFrame the first time.
     * @param c the JTextComponent that this dialog should work against
     * @return the FindFrame that is opened to work with the specified
     * JTextComponent
     * @see WindowOpener#open
     */
    public static FindFrame showFind(JTextComponent c) {
        // The first call builds the frame for c. Later calls retarget it instead of creating a
        // second window.
        if (existing == null) {
            existing = new FindFrame(c);
            WindowOpener.open(existing, "FindFrame");
        } else {
            if (existing.getJTextComponent() != c) {
                existing.setJTextComponent(c);
            }
            if (!existing.isVisible()) {
                existing.setVisible(true);
            }
        }
        existing.toFront();
        return existing;
    }
    
    /**
     * Moves the "document" listener from the old component to c and resets lastPattern. Without
     * the reset, a pattern equal to the old one would skip setPattern, and findNext on the fresh
     * DocumentFind would throw IllegalStateException. The null checks are needed because the
     * constructor calls this before createGUI has built the fields and buttons.
     */
    public void setJTextComponent(JTextComponent c) {
        if (component != null) {
            component.removePropertyChangeListener("document", this);
        }
        this.component = c;
        component.addPropertyChangeListener("document", this);
        find = new DocumentFind(c.getDocument());
        lastPattern = "";
        if (replaceField != null) {
            replaceField.setEnabled(component.isEditable());
        }
        if (replaceButton != null) {
            replaceButton.setEnabled(component.isEditable());
        }
        if (replaceAllButton != null) {
            replaceAllButton.setEnabled(component.isEditable());
        }
    }
    public JTextComponent getJTextComponent() {
        return this.component;
    }
    
    /**
     * Fires when the component is given a new Document, so searches keep running on the text that
     * is shown.
     */
    public void propertyChange(PropertyChangeEvent e) {
        find.setDocument((Document)e.getNewValue());
    }
    
    private void createGUI() {
        Container container = getContentPane();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        
        container.add(Box.createVerticalStrut(PAD));
        container.add(Box.createVerticalGlue());
        
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(PAD));
        box.add(Box.createHorizontalGlue());
        box.add(new JLabel( "Find:" ));
        box.add(Box.createHorizontalStrut(PAD));
        patternField = new JTextField(NUM_COLS);
        // Capping the maximum size at the preferred size stops BoxLayout from stretching the field
        // to fill the row.
        patternField.setMaximumSize(patternField.getPreferredSize());
        box.add(patternField);
        box.add(Box.createHorizontalStrut(PAD));
        container.add(box);
        
        container.add(Box.createVerticalGlue());
        
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(PAD));
        box.add(Box.createHorizontalGlue());
        box.add(new JLabel( "Replace:" ));
        box.add(Box.createHorizontalStrut(PAD));
        replaceField = new JTextField(NUM_COLS);
        replaceField.setMaximumSize(replaceField.getPreferredSize());
        replaceField.setEnabled(component.isEditable());
        box.add(replaceField);
        box.add(Box.createHorizontalStrut(PAD));
        container.add(box);
       
        container.add(Box.createVerticalGlue());
        
        foundLabel = new JLabel(EMPTY_NOT_FOUND);
        container.add(foundLabel);
        
        container.add(Box.createVerticalGlue());
        
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        JButton b = new JButton(REPLACE_ALL);
        b.setEnabled(component.isEditable());
        b.addActionListener(this);
        box.add(b);
        replaceAllButton = b;
        b = new JButton(REPLACE);
        b.setEnabled(component.isEditable());
        b.addActionListener(this);
        box.add(b);
        replaceButton = b;
        box.add(Box.createHorizontalGlue());
        JButton nextButton = new JButton(NEXT);
        nextButton.addActionListener(this);
        box.add(nextButton);
        box.add(Box.createHorizontalGlue());
        container.add(box);
        
        container.add(Box.createVerticalGlue());
        container.add(Box.createVerticalStrut(PAD));
        
        setSize(400, 120);
        setResizable(false);
        // Pressing Enter in the window runs Next.
        getRootPane().setDefaultButton(nextButton);
    }
    
    /**
     * Searches forward from the end of the current selection to the end of the document. If
     * nothing is found there, it wraps around and searches from the start of the document up to
     * the start of the selection. Example: with a document of length 50 and text 10 to 13
     * selected, it searches 13 to 50 and then 0 to 10.
     */
    public void doFindNext() {
        //figure out where we are starting our search
        Caret caret = component.getCaret();
        if (debug) System.out.println("caret mark:"+ caret.getMark()+" dot:"+caret.getDot());
        // Searching from the end of the selection skips the match that is already selected, so
        // repeated Next clicks move on to later matches.
        int offset = Math.max(caret.getMark(), caret.getDot());
        int start = Math.min(caret.getMark(), caret.getDot());
        
        //grab the pattern
        String pattern = patternField.getText();
        if (pattern == null || pattern.equals("")) {
            //means user hasn't entered pattern
            Toolkit.getDefaultToolkit().beep();
            setLabelFound(false);
            return;
        }
        
        //search for pattern
        try {
            if (!pattern.equals(lastPattern) ) {
                find.setPattern(pattern);
                lastPattern = pattern;
            }
            //first, search from offset till end
            int result;
            // findNext(offset) throws BadLocationException when offset equals the document length.
            // So when the caret is at the end, the whole document from 0 is searched instead.
            if (offset >= component.getDocument().getLength() ) {
                result = find.findNext(0, offset);
            } else {
                result = find.findNext(offset);
            }
            if ( debug) System.out.println("FF Result:"+result+ " when offset:" +offset);
            if (result >= 0) {
                component.select(result, result + pattern.length());
                setLabelFound(true);
                return;
            }
            
            //second, search from beginning to offset
            if (start != 0) {
                result = find.findNext(0, start);
                if ( debug) System.out.println("FF (re-search from beginning) Result:"+result+ " when start:" +start);
            } else {
                result = -1;
                if ( debug) System.out.println("FF (re-search from beginning) selected at beginning--not searched");
            }
            
            if (result >= 0) {
                component.select(result, result + pattern.length());
                setLabelFound(true);
            } else {
                Toolkit.getDefaultToolkit().beep();
                setLabelFound(false);
            }
        } catch (BadLocationException ex) {
            System.out.println(ex);
            Toolkit.getDefaultToolkit().beep();
            setLabelFound(false);
        }
    }
    
    /**
     * Replaces only the current selection, whatever it holds, and puts the caret after the new
     * text. Example: with a selection starting at 5 and replacement "abc", the caret ends at 8. It
     * does nothing when there is no selection or the component is read-only.
     */
    private void doReplace() {
        int start = component.getSelectionStart();
        int end = component.getSelectionEnd();
        if (start == end) {
            return;
        }
        if (!component.isEditable()) return;
        String replace = replaceField.getText();
        component.replaceSelection(replace);
        component.setCaretPosition(start + replace.length() );
    }
    
    /**
     * Replaces every match from the start of the document, left to right. After each replacement
     * the search resumes just after the inserted text. Example: pattern "ab" and replacement "x"
     * on "abab" give "xab" with the next search at 1, then "xx" with the next search at 2.
     */
    private void doReplaceAll() {
        //grab the pattern and the replace string
        String pattern = patternField.getText();
        String replace = replaceField.getText();
        
        if (pattern == null || pattern.equals("")) {
            //means user hasn't entered pattern
            Toolkit.getDefaultToolkit().beep();
            setLabelFound(false);
            return;
        }
        
        if (!component.isEditable()) return;
        
        //search for pattern and replace-string
        if (!pattern.equals(lastPattern) ) {
            find.setPattern(pattern);
            lastPattern = pattern;
        }
        
        try {
            int result;
            int offset = 0;
            // The loop normally ends when findNext throws because offset has reached the document
            // length. It also ends when no further match is found.
            do {
                result = find.findNext(offset);
                offset = result + pattern.length();
                // This check must come before select, because a result of -1 would make the
                // selection range invalid.
                if (result < 0 ) break;
                if ( debug) System.out.println("REPLACE ALL: result:"+result+ " offset:" +offset);
                component.select(result, offset);
                component.replaceSelection(replace);
                //continue searching just after the inserted text
                offset = result + replace.length();
               
            } while (result >= 0);
            
        } catch (BadLocationException ex) {
            //reached the end of the document
        }
    }
    
    /**
     * A JButton's action command defaults to its label, so the command strings here match the
     * button texts set in createGUI.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals(NEXT)) {
            doFindNext();
            return;
        }
        
        if (command.equals(REPLACE)) {
            doReplace();
            return;
        }
        
        if (command.equals(REPLACE_ALL)) {
            doReplaceAll();
            return;
        } 
    }
    
    /**
     * The label shows NOT_FOUND after a failed search, and blank text otherwise.
     */
    private void setLabelFound(boolean f) {
        if (f) {
            this.foundLabel.setText(EMPTY_NOT_FOUND);
        } else {
            this.foundLabel.setText(NOT_FOUND);
        }
    }
    
    /**
     * Just for testing.
     */
    public static void main(String[] argv) {
        // Builds a text pane with a button that opens the find window for it, for trying the
        // window by hand.
        JFrame f = new JFrame("A random Document (find test)");
        final JTextPane p = new JTextPane();
        JButton b = new JButton("Show find dialog");
        b.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showFind(p);
                }
            });
        Container c = f.getContentPane();
        c.add(b, "North");
        c.add(new JScrollPane(p), "Center");
        f.setSize(400, 400);
        f.setVisible(true);
    }
}
