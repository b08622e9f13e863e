package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Note;
import edu.renvonia.blaise.version2.documents.Scribble;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The BlaiseDraftView is a wrapper to tabbedPane for the drafts.
 * The tab index represents the draft number.
 * 
 */

public class BlaiseDraftView extends JPanel {

    private final static boolean debug = false;
    private BlaiseDraftView thisSheet;
    private BlaiseSplitPane parent;
    private JTabbedPane tab_pane;
    private Vector listeners;
    /**
     * Holds one tab per draft in the same order as the tabs of tab_pane, so the selected pane
     * index also indexes this vector.
     */
    private Vector tabs; // array of tab objects.
    /**
     * While false, COMMENT_SELECTED events are dropped. updateView clears it during a rebuild so
     * that restoring a comment choice does not reach listeners.
     */
    private boolean fireComments = true;
    public static final int DRAFT_LIST_MAX_TITLE = 31;

    // Creates a constructor for the BlaiseDraftView
    public BlaiseDraftView(BlaiseSplitPane parent) {
        this.parent = parent;
        thisSheet = this;
        setLayout(new BorderLayout());
        listeners = new Vector();
        // With no document or no drafts this leaves an empty tabbed pane.
        updateView(-1);
    }

    public void addDraftViewListener(DraftViewListener dlv) {
        listeners.addElement(dlv);
    }

    public void removeDraftViewListener(DraftViewListener dlv) {
        listeners.remove(dlv);
    }

    /**
     * Creates then updates the draft view.
     */
    public void updateView(int index) {
        // the old tabs no longer follow the window and its divider
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            // Every tab adds itself to both in its constructor, so each rebuild must take the old
            // ones off again.
            parent.removeComponentListener((tab) tabs.elementAt(i));
            parent.split.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (tab) tabs.elementAt(i));
        }
        if (parent.document == null || parent.document.getDrafts().size() == 0) {
            this.removeAll();
            tabs = new Vector();
        }
        int selected = 0;
        Object selected_comment = null;
        // On the first call tab_pane and tabs are still null; the tab_pane test short-circuits
        // before tabs is touched. With nothing to remember, selected stays 0.
        if (tab_pane != null && (tabs.size() != 0)) {
            selected = tab_pane.getSelectedIndex();
            tab current = (tab) tabs.elementAt(selected);
            // a comment other than the default is chosen again by name, as My Marks may come first now
            selected_comment = (current.current_index == 0) ? null : current.graders_box.getSelectedItem();
        }
        removeAll();

        tabs = new Vector();
        tab_pane = new JTabbedPane(JTabbedPane.TOP);
        // The listener is added before any tab. Adding the first tab, which JTabbedPane selects by
        // itself, already sends DRAFT_SELECTED, and fireComments does not hold this kind back.
        tab_pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int selected = tab_pane.getSelectedIndex();
                fireViewChanged(new DraftViewEvent(thisSheet, DraftViewEvent.DRAFT_SELECTED, selected));
            }
        });
        
        
        Vector drafts = (parent.document == null) ? new Vector() : parent.document.getDrafts();
        // Selecting the remembered comment below runs the box's action listener. With this flag
        // off, its COMMENT_SELECTED event goes nowhere.
        fireComments = false;
        for (int i = 0; i < drafts.size(); i++) {
            tab t = createTab((Blaise_Draft) drafts.elementAt(i));
            // Only the draft at the old selected position gets its comment back. A non-editable
            // box ignores a name it does not list, so the default entry stays.
            if (i == selected && selected_comment != null) {
                t.graders_box.setSelectedItem(selected_comment);
            } // end if()
        } // end for
        fireComments = true;
        add(tab_pane, BorderLayout.CENTER);
        if (drafts.size() > 0) {
            // Clamped so that the last draft is selected when drafts were removed, e.g. old
            // selection 4 with 3 drafts selects 2.
            tab_pane.setSelectedIndex(Math.min(selected, drafts.size() - 1));
        }

        // In GRADER mode index must name an existing tab; -1 skips the marking.
        if (index != -1 && parent.mode == BlaiseSplitPane.GRADER) {
            tab_pane.setForegroundAt(index, Color.RED);
        }
        validate();
        fireViewChanged(new DraftViewEvent(this, DraftViewEvent.VIEW_UPDATE));
    }

    ///////////////////////////////////////////////////////////
    ////// Draft List Access Methods
    ////////////////////////////////////////////////////

    public String[] getDraftList() {
        // Needs parent.document to be set. Entries are numbered from 1.
        Vector drafts = parent.document.getDrafts();
        String[] list = new String[drafts.size()];
        for (int i = 0; i < list.length; i++) {
            String title = ((Blaise_Draft) drafts.elementAt(i)).getTitle();
            int size = title.length();
            // A title over 31 characters is cut to 31, the three dots included. On macOS the
            // middle goes: a 40-character title gives odd = 12 and keeps the first 14 and last 14
            // characters around "...". Elsewhere the first 28 characters are kept and "..." is
            // added.
            if (size > DRAFT_LIST_MAX_TITLE) {
                if (Constants.isOSX()) {
                    // 3 characters added for "..."
                    int odd = (size - DRAFT_LIST_MAX_TITLE) + 3;
                    int sub = (size - odd) / 2;
                    StringBuffer temp = new StringBuffer();
                    temp.append(i + 1);
                    temp.append(": ");
                    temp.append(title.substring(0, sub));
                    temp.append("...");
                    // size - odd is always DRAFT_LIST_MAX_TITLE - 3. With 31 that is 28, which is
                    // even, so head and tail are equal.
                    if ((size - odd) % 2 != 0) {
                        sub++;
                    }
                    temp.append(title.substring(size - sub, size));
                    list[i] = temp.toString();
                } else {
                    title = title.substring(0, DRAFT_LIST_MAX_TITLE - 3);
                    list[i] =
                        new StringBuffer().append(i + 1).append(": ").append(title).append(
                            "...").toString();
                }
            } else {
                list[i] = new StringBuffer().append(i + 1).append(": ").append(title).toString();
            }
        }
        return list;
    } // end getDraftList()

    public String[] getCommentList() {
        // -1 means there are no drafts.
        int sel = tab_pane.getSelectedIndex();
        if (sel < 0) {
            return new String[0];
        }
        return ((tab) tabs.elementAt(sel)).getCommentList();
    } // end getCommentList()

    public int getSelectedDraftIndex() {
        return tab_pane.getSelectedIndex();
    } // end getSelectedDraftIndex()

    public boolean areScribblesVisible() {
        int sel = tab_pane.getSelectedIndex();
        if (sel >= 0) {
            return ((tab) tabs.elementAt(sel)).areScribblesVisible();
        } else {
            return false;
        }
    } // end areScribblesVisible()

    ///////////////////////////////////////////////////////////////////////////
    ///////Draft scribble access methods
    /////////////////////////////////////////////////////////////////////////

    public void setScribblesVisible(boolean visible) {
        int sel = tab_pane.getSelectedIndex();
        if (sel >= 0) {
            ((tab) tabs.elementAt(sel)).setScribblesVisible(visible);
        } else {
            // Callers must check for drafts first; with none there is no tab to hold the flag.
            throw new IllegalStateException("No Drafts--cannot set scribbles visible");
        }
    } // end setScribblesVisible()

    public int getSelectedCommentIndex() {
        int sel = tab_pane.getSelectedIndex();
        if (sel >= 0) {
            return ((tab) tabs.elementAt(sel)).getSelectedGraderIndex();
        } else {
            return -1;
        }
    } // end getSelectedCommentIndex()

    /**
     * Sets the selected draft index.
     * 
     * @param index is the index of the selected draft.
     */
    public void selectDraft(int index) {
        // The pane's change listener sends DRAFT_SELECTED only when the index actually changes.
        // The event below always goes out, so listeners may see it twice.
        tab_pane.setSelectedIndex(index);
        fireViewChanged(new DraftViewEvent(thisSheet, DraftViewEvent.DRAFT_SELECTED, index));
    } // end selectDraft()

    /**
     * Sets the selected comment index.
     * 
     * @param index is the index of the selected comment.
     */
    public void selectComment(int index) {
        // Assumes a draft is selected; with none, sel is -1 and elementAt throws.
        int sel = tab_pane.getSelectedIndex();
        ((tab) tabs.elementAt(sel)).setSelectedGraderIndex(index);
    }

    /**
     * Fires off a DraftViewEvent to all the DraftViewListeners.
     * 
     * @param e is the event that is being thrown.
     */
    private void fireViewChanged(DraftViewEvent e) {
        // Only comment selections are held back; draft and update events always pass.
        if (!fireComments) {
            if (e.getChangeType() == DraftViewEvent.COMMENT_SELECTED) {
                return;
            }
        }
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((DraftViewListener) listeners.elementAt(i)).draftViewChanged(e);
        }
    }

    /**
     * Creates a tab for the given draft and adds it to the list of tabs and
     * to the tabbed pane.
     */
    private tab createTab(Blaise_Draft draft) {
        tab current = new tab(draft, parent, this);
        // tabs and tab_pane are filled in the same order, which the index lookups rely on.
        tabs.add(current);
        tab_pane.add(draft.getDraftNumber(), current);
        return current;
    }

    /**
     * class tab is the view of a single draft. It keeps the state of the
     * displayed comment, its scribbles and notes in one place.
     */
    class tab extends JPanel implements BlaiseCommentViewInterface, ComponentListener,
            PropertyChangeListener {
        /**
         * Index in graders_box. With a "My Marks" comment the box reads My Marks, Original
         * Submission, then the others. Without it, Original Submission comes first. comments holds
         * My Marks, if any, then the others. So box 0 maps to comments 0 and box k above 1 to
         * comments k - 1, e.g. box 3 shows comments 2.
         */
        int current_index;
        comment current_comment;
        boolean scribble_visibility;
        boolean correction_visibility;
        String title; // title of draft
        String turninDate; // holds date this draft was submitted
        String original_body; // the original draft's body
        JComboBox graders_box; // list of graders to choose from
        BlaiseCommentView text; // displays the text in the tab
        JScrollBar bar;
        JScrollPane scroll;
        ExternalFileView efView;
        Blaise_Draft draft;
        BlaiseDraftView draftView;
        Vector comments; // vector of comment objects
        BlaiseSplitPane parent;
        JPanel tempPanel; // general purpose holding panel
        BlaiseLayeredCommentPane layeredView;
        JPanel widthAchiever;
        JPanel heightAchiever;
        int originalSize = -1;

        int graders_index = -1; // index of the "My Marks" comment. -1 means
                                // no "My Marks" comment exists.

        /**
         * Constructor for this tab object
         */
        public tab(Blaise_Draft draft, BlaiseSplitPane parent, BlaiseDraftView draftView) {
            super();

            this.parent = parent; // get a copy of the parent
            this.draft = draft;
            this.draftView = draftView;
            title = draft.getTitle(); // get the draft title
            turninDate = draft.getTurninDate(); // date turned in
            original_body = draft.getBody(); // get the draft body
            text = new BlaiseCommentView(this); // creates a text area for this
                                                // view
            efView = new ExternalFileView(parent); // creates new view of
                                                       // selected file
            comments = new Vector();

            graders_box = new JComboBox(); // Creates the component that
                                           // contains each grader name
            graders_box.setEditable(false); // Sets the component so that it
                                            // cannot be modified
            current_index = 0; // Sets what element is currently displayed
            current_comment = null; // Defaults the current copy of the comment
                                    // to null.
            Vector coms = draft.getComments(); // Gets the comments from the
                                               // current draft object
            // Travels through all of the graders in the Vector
            for (int i = 0; i < coms.size(); i++) {
                Blaise_Comment bComment = (Blaise_Comment) coms.elementAt(i); // Returns
                                                                              // the
                                                                              // comment
                                                                              // for
                                                                              // the
                                                                              // index
                if (bComment.getGraderName().equals("My Marks")) {
                    // Only the first exact "My Marks" match is taken; any later one is listed as
                    // an ordinary comment.
                    graders_index = i; // Saves the index so you can compare
                                       // which comment is being viewed
                    break;
                }
            }
            // If there is no grader comment, then....
            if (graders_index == -1) {
                // Loads the first element as the original submission
                graders_box.addItem("Original Submission");

            }
            // otherwise if the grader comment does exist
            else {
                Blaise_Comment bComment = (Blaise_Comment) coms.elementAt(graders_index);
                comment current = new comment(bComment); // This creates a
                                                         // comments for the
                                                         // selected index
                comments.add(current);
                current_comment = current; // he is the one :)
                graders_box.addItem(current.getBoxHeading()); // .. graders name
                graders_box.addItem("Original Submission"); // .. Loads the
                                                            // second element
                                                            // showing that it
                                                            // was the the
                                                            // original
                                                            // submission
            }
            // Now every comment that is not "my marks" gets created and added
            // here

            // Goes through all the remaining un-used indexes in the comment
            // list box
            for (int i = 0; i < coms.size(); i++) {
                if (i != graders_index) {
                    Blaise_Comment bComment = (Blaise_Comment) coms.elementAt(i);
                    comment current = new comment(bComment); // Creates a
                                                             // comment with
                                                             // the specific
                                                             // index and
                                                             // stores all the
                                                             // comment
                                                             // information
                                                             // into the
                                                             // temporary
                                                             // object
                    comments.add(current); // adds the current vector of graded
                                           // comments
                    graders_box.addItem(current.getBoxHeading()); // add
                                                                  // information
                                                                  // to the box
                                                                  // to display
                                                                  // to the user
                } // ends if the graders index is not equal to the current
                  // index
            } // end for loop
            // Fixed at 200 by 30 so the toolbar neither stretches nor shrinks the box.
            graders_box.setPreferredSize(new Dimension(200, 30));
            graders_box.setMinimumSize(new Dimension(200, 30));
            graders_box.setMaximumSize(new Dimension(200, 30));
            graders_box.setSize(new Dimension(200, 30));
            setLayout(new BorderLayout());
            add(createHeaderPanel(), BorderLayout.NORTH);
            // Must run before updateText below, which uses scroll, layeredView and the achiever
            // panels.
            add(createBodyPanel(), BorderLayout.CENTER);
            final tab this_tab = this; // for action listeners
            final BlaiseDraftView bdv = draftView;
            // Adds the action listener to invoke a change in the
            // processing/hanling the a changed comment box
            graders_box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Forces the original's height to be measured again the next time it is sized.
                    originalSize = -1;
                    current_index = graders_box.getSelectedIndex(); // Sets the
                                                                    // current
                                                                    // index
                    this_tab.updateText();
                    // Dropped while updateView rebuilds, since fireComments is false then.
                    bdv.fireViewChanged(new DraftViewEvent(bdv, DraftViewEvent.COMMENT_SELECTED,
                        current_index));
                }

            });
            // Shows the first entry: My Marks when present, else the original.
            updateText();
            // Both are removed again by updateView before the tab is discarded.
            parent.addComponentListener(this);
            parent.split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
        } // end tab()

        public void setSelectedGraderIndex(int index) {
            current_index = index;
            // When the selection changes, the box's action listener also updates the text and
            // fires COMMENT_SELECTED, so updateText then runs a second time.
            graders_box.setSelectedIndex(index);
            updateText();
        }

        public int getSelectedGraderIndex() {
            return current_index;
        }

        /**
         * Gets the list of comments.
         */
        public String[] getCommentList() {
            String[] clist = new String[comments.size()];
            for (int i = 0; i < clist.length; i++) {
                clist[i] = ((comment) comments.elementAt(i)).grader_name;
            }
            return clist;
        }

        private void updateText() {
            // if the current selected thing is not the original document....
            if (((current_index != 0) && (graders_index == -1))
                || ((graders_index != -1) && (current_index != 1))) {
                text.isOriginal = false; // the current view isn't the original

                // takes down the notes of the comment shown so far
                Vector shown = this.getNotes();
                // Must run before current_comment changes, since getNotes reads it.
                for (int i = 0; i < shown.size(); i++) {
                    ((Note) shown.elementAt(i)).remove();
                }

                // maps the current draft to comment index in the comments array
                if (current_index == 0) {
                    // Index 0 reaches here only when My Marks exists, and it is comments 0.
                    current_comment = (comment) comments.elementAt(current_index);
                } // ends current_index=0;
                else {
                    current_comment = (comment) comments.elementAt(current_index - 1);
                } // ends else

                // Removes any previously installed external file view
                efView.uninstall();
                // If the current comment's body is already in external form...
                if (current_comment.external) {
                    // An external body is shown through efView from the Blaise_Comment itself. A
                    // local body goes straight into the text pane.
                    efView.install(text, current_comment.comment);
                } else {
                    text.setText(current_comment.body);
                }

                text.setDimensions(current_comment.aspectX, current_comment.aspectY);

                // Checks to see if the dimensions are bigger than the parent
                // pane
                Dimension dimen = text.getSize();
                Dimension panelSize = parent.getSize();
                // If the text pane is wider than the parent pane then
                // stretch the width achiever to match
                if (dimen.getWidth() > panelSize.getWidth()) {
                    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    Dimension wide_dimen = new Dimension((int) dimen.getWidth(), 1);
                    widthAchiever.setPreferredSize(wide_dimen);
                    widthAchiever.setMaximumSize(wide_dimen);
                    widthAchiever.setMinimumSize(wide_dimen);
                    widthAchiever.setSize(wide_dimen);
                }
                // If the text pane is narrower than the parent pane then
                // fill the remaining width
                else if (dimen.getWidth() < panelSize.getWidth()) {
                    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    // heightAchiever sits to the east and takes the leftover width. For example, a
                    // 600-pixel text in an 800-pixel pane gets a 200-pixel filler.
                    Dimension high_dimen = new Dimension((int) panelSize.getWidth()
                        - (int) dimen.getWidth(), 1);
                    heightAchiever.setPreferredSize(high_dimen);
                    heightAchiever.setMaximumSize(high_dimen);
                    heightAchiever.setMinimumSize(high_dimen);
                    heightAchiever.setSize(high_dimen);
                }
                // otherwise the text pane is the exact size we need.
                else {
                    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                }
                sizeGraded();
                Vector notes = this.getNotes();
                int size = notes.size();
                // Notes are drawn on layeredView only for a graded comment.
                for (int i = 0; i < size; i++) {
                    ((Note) notes.elementAt(i)).display(layeredView, false);
                }
            } // end if()
            else {
                // An external original is sized by efView; sizeOriginal runs only for a local
                // body.
                if (draft.hasExternalBody()) {
                    efView.uninstall();
                    efView.install(text, draft);
                } else {
                    text.setText(original_body);
                    sizeOriginal();
                }

                text.isOriginal = true;
                Vector notes = this.getNotes();
                int size = notes.size();
                for (int i = 0; i < size; i++) {
                    ((Note) notes.elementAt(i)).remove();
                }
                // The original shows no notes. With current_comment null, getScribbles, getNotes
                // and getCorrections return empty vectors.
                current_comment = null;

            } // end else
        } // end updateText()

        // Until two sizings have happened, the original height is
        // re-measured on each call.
        int firstSizing = -1;

        /**
         * Acts only while the original is shown. The height is the larger of the measured text
         * height and the scroll pane height, so short text still fills the view. The width follows
         * the split pane, less a fixed amount when the viewport's view width differs from the
         * scroll pane's.
         */
        void sizeOriginal() {
            if (!text.isOriginal) {
                return;
            }
            Dimension panelSize = scroll.getSize();
            Dimension textD = text.getPreferredSize();
            Dimension parentSize = parent.getSize();
            int h;
            int deltaW;
            // firstSizing counts -1, 0, 1. The height is re-measured on the first two calls and
            // whenever originalSize was reset to -1.
            if (originalSize < 0 || firstSizing < 1) {
                originalSize = textD.height;
            }
            h = originalSize;
         
            if (panelSize.height > originalSize) {
                h = panelSize.height;
            } 
            
            // if the scroll bar is visible then the panel size
            // will be different from the size of the view.
            // If not, they'll be the same.
            if (panelSize.width == scroll.getViewport().getViewSize().width) {
                deltaW = 0;
            } else {
                deltaW = (Constants.isOSX() ? 54 : 44);
            }
            
            text.setDimensions(parentSize.width - deltaW, h);
            if (firstSizing < 1) {
                firstSizing++;
            }

            System.out.println("-------panelSize:" + panelSize + " textD:" + textD
                    + " wholePanelSize:" + scroll.getSize());
        } // end sizeOriginal()

        /**
         * Acts only for a graded comment. It keeps the stored width and stretches the height to
         * the scroll pane, e.g. aspectY 500 in a 700-high pane gives 700.
         */
        void sizeGraded() {
            if (text.isOriginal) {
                return;
            }
            Dimension panelSize = scroll.getSize();
            int h = current_comment.aspectY;
            if (panelSize.height > current_comment.aspectY) {
                h = panelSize.height;
            }
            text.setDimensions(current_comment.aspectX, h);
            
            System.out.println("----------panelSize:" + panelSize);
        } // end sizeGraded()

        /**
         * Sets only the flag and repaints; the scribbles stay with the comment.
         */
        public void setScribblesVisible(boolean visible) {
            scribble_visibility = visible;
            text.repaint();
        }

        /**
         * Creates the header panel. The header panel holds a toolbar with the
         * draft title and a toolbar holding a list of graders.
         * */
        private JPanel createHeaderPanel() {
            JPanel header = new JPanel(new BorderLayout());
            JToolBar menu = new JToolBar();
            JToolBar titleBar = new JToolBar();
            menu.setFloatable(false);
            menu.addSeparator();
            menu.add(graders_box); // toolbar consists of list of graders.
            // Scribbles start visible; corrections start hidden, as correction_visibility defaults
            // to false.
            scribble_visibility = true;

            // sets the title bar
            titleBar.setFloatable(false);
            titleBar.addSeparator();
            titleBar.add(new JLabel(title)); // BLAISE Set title
            header.add(menu, BorderLayout.SOUTH);
            header.add(titleBar, BorderLayout.NORTH);
            return header;
        } // end createHeaderPanel()

        private JScrollPane createBodyPanel() {
            bar = new JScrollBar();
            bar.setOrientation(JScrollBar.VERTICAL);
            bar.addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    text.repaint();
                }
            });

            tempPanel = new JPanel(new BorderLayout());
            layeredView = new BlaiseLayeredCommentPane(text);
            tempPanel.add(layeredView, BorderLayout.CENTER);
            widthAchiever = new JPanel();
            widthAchiever.setBackground(Color.WHITE);
            heightAchiever = new JPanel();
            heightAchiever.setBackground(Color.WHITE);
            tempPanel.add(widthAchiever, BorderLayout.SOUTH);
            tempPanel.add(heightAchiever, BorderLayout.EAST);
            scroll =
                new JScrollPane(tempPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // This bar replaces the pane's own; it is always shown.
            scroll.setVerticalScrollBar(bar);
            return scroll;
        } // end createBodyPanel()

        /*********************************************************************
         * BlaiseCommentViewInterface methods
         *********************************************************************/

        public Vector getScribbles() {
            // While the original is shown, each call returns a fresh empty vector, so anything
            // added to it is lost.
            if (current_comment != null) {
                return current_comment.scribbles;
            } else {
                return new Vector();
            }
        }

        public Vector getNotes() {
            if (current_comment != null) {
                return current_comment.notes;

            } else {
                return new Vector();
            }
        }

        public Vector getCorrections() {
            if (current_comment != null) {
                return current_comment.corrections;
            } else {
                return new Vector();
            }
        }

        public boolean areScribblesVisible() {
            return scribble_visibility;
        }

        public boolean areCorrectionsVisible() {
            return correction_visibility;
        }

        public Scribble getSelected() {
            return null;
        }

        /**
         * A resize of the split pane re-runs the whole display, reinstalling the body and
         * redrawing notes.
         */
        public void componentResized(ComponentEvent e) {
            updateText();
        }

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        /**
         * Only one of the two acts, depending on whether the original is shown.
         */
        public void componentShown(ComponentEvent e) {
            sizeOriginal();
            sizeGraded();
        }

        public void propertyChange(PropertyChangeEvent evt) {
            sizeOriginal();
            sizeGraded();
        }
    } // end tab

    /**
     * class comment is a stripped-down view of a Blaise_Comment. It stores
     * only what is needed to display the comment in the view. None of the set
     * methods are included, this is a convenience object for a tab.
     */
    class comment {
        String grader_name;
        Vector scribbles;
        Vector corrections;
        Vector notes;
        String body = null; // might not be used if external file
        Blaise_Comment comment = null; // might not be used if body is local
        boolean external;
        int aspectX;
        int aspectY;

        /**
         * Constructor for comment. Copies the displayable information out of
         * the given Blaise_Comment.
         */
        public comment(Blaise_Comment comment) {
            grader_name = comment.getGraderName();
            scribbles = comment.getScribbles();
            corrections = comment.getCorrections();
            notes = comment.getNotes();
            // An external body is kept as the Blaise_Comment for efView, a local one as its text.
            // The other field stays null.
            if (comment.hasExternalBody()) {
                this.comment = comment;
                external = true;
            } else {
                body = comment.getBody();
                external = false;
            }
            // Aspect values arrive as strings: "640.9" becomes 640 because the cast truncates. A
            // non-numeric string throws NumberFormatException.
            aspectX = (int) Double.parseDouble(comment.getAspectX());
            aspectY = (int) Double.parseDouble(comment.getAspectY());
        } // end comment()

        /**
         * What is to be placed in the selection box.
         */
        public String getBoxHeading() {
            return grader_name;
        }

        public boolean hasScribbles() {
            if (scribbles.size() == 0) {
                return false;
            } else {
                return true;
            }
        }

        public boolean hasCorrections() {
            if (corrections.size() == 0) {
                return false;
            } else {
                return true;
            }
        }

        public boolean hasNotes() {
            if (notes.size() == 0) {
                return false;
            } else {
                return true;
            }
        }

    } // end comment

} // end BlaiseDraftView
