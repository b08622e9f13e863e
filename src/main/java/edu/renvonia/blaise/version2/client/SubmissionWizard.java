/*
 * Walks the user through submitting the handler's paper using four cards in one CardLayout: login,
 * course and assignment selection, review, and a final result page. A single Next button drives
 * the sequence, and NextAction's card counter chooses which step runs. Each step does its slow
 * work (server login, draft finalizing, submission, saving) on a new thread, then switches cards
 * back on the Swing event thread. Data flows from the login reply (writer and courses) through the
 * combo box choices into the paper's fields, then to the server, whose updated paper is saved on
 * success. The paper's course and assignment fields are captured at construction so that
 * cancelling or a failed submission can put them back, together with the handler's saved state if
 * a draft was finalized.
 */
package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.transmission.Assignment;
import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.SubmitPaperQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.Writer;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;
import edu.renvonia.blaise.version2.util.BlaiseUtilities;
import edu.renvonia.blaise.version2.util.Constants;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class uses multiple panels to allow the user to login,
 * select a course/assignment, review the paper and submit it.
 */
public class SubmissionWizard extends JDialog {

    /**
     * Used only to centre the dialog; when null, the dialog is centred on the whole screen
     * instead.
     */
    private JFrame parent; //the reference to the parent window
    SubmissionHandler handler;
    CardLayout cardLayout;
    Container cardCont;
    /**
     * Taken from the handler at construction, then replaced by the server's updated copy after a
     * successful submit, so doFinish saves whatever this holds at that point.
     */
    Blaise_Paper paper;
    /**
     * Filled from the login reply; the course combo box lists these in the same order, so a
     * selected index in courseCB is also an index into this array.
     */
    Course[] courses;
    /**
     * Assignment list of the course currently in effect; it stays null until a course provides
     * one, and fillInAssignments treats null as an empty list.
     */
    Vector assignments;
    /**
     * Set only after a successful login and read by doSelection to stamp the writer's details onto
     * the paper.
     */
    Writer writer;

    private JButton cancelB;
    JButton nextB;
    JLabel loginStatus;
    JTextField userField;
    JPasswordField passField;

    JComboBox courseCB;
    JComboBox assignmentCB;
    JCheckBox finalizeCB;
    JPanel reviewP;
    private JPanel finishedP;

    // "Old" fields, to remember the state of the
    // paper before the editor called this Wizard.  It is
    // used on cancellation to revert to the saved state.
    private String oldCID;
    private String oldDept;
    private String oldNumber;
    private String oldSection;
    private String oldAID;
    private String oldANum;
    private String oldAName;
    /**
     * Set by doSelection once the handler finalizes the draft; revert uses it to decide whether
     * the handler's saved state must also be restored.
     */
    boolean wasFinalized = false;

    // whether the submission succeeded
    boolean success = false;

    //Wizard pane sizes
    private static final int WIDTH=400;
    /**
     * Both sizes fix the dialog size and are halved to centre it on the parent or the screen.
     */
    private static final int HEIGHT=280;

    /**
     * Only records the revert values here; the widgets are built later on the event thread, so no
     * field that names a widget may be used until createAndShowGUI has run.
     */
    public SubmissionWizard(JFrame parent, SubmissionHandler handler) {
        super(parent, "Paper Submission Wizard");
        this.parent = parent;
        this.handler = handler;
        // The handler must already hold a paper, since its fields are read on the next lines.
        this.paper = handler.getPaper();
        // set the old values to establish revertability
        this.oldCID = paper.getCourseID();
        this.oldDept = paper.getDept();
        this.oldNumber = paper.getNumber();
        this.oldSection = paper.getSection();
        this.oldAID = paper.getAssignmentID();
        this.oldANum = paper.getAssignmentNumber();
        this.oldAName = paper.getAssignmentName();
        // Building and showing the dialog is posted to the Swing event thread rather than done
        // inside the constructor.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createAndShowGUI();
                }
            });
    }

    /**
     * Builds the card area above a Cancel and a Next button, centres and shows the dialog; the
     * cards are added in the order that cardLayout.next walks through them.
     */
    private void createAndShowGUI() {
        // initialize the card panel and card layout
        JPanel cardP = new JPanel();
        cardLayout = new CardLayout();
        cardP.setLayout(cardLayout);
        // Kept so the NextAction steps can call cardLayout.next on this panel later.
        cardCont = cardP;

        // set up the content pane
        Container cont = getContentPane();
        cont.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 0.9;
        c.gridwidth = 4;
        cont.add(cardP, c);
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weighty = 0.1;
        c.weightx = 0.3;
        c.fill = GridBagConstraints.NONE;
        // The action's name would become the button text, so the text is overwritten with a
        // readable label.
        cancelB = new JButton(new CancelAction());
        cancelB.setText("Cancel");
        cont.add(cancelB, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Must exist before getLoginCard runs, because the login card's listener takes this button
        // and relabels it "Login".
        nextB = new JButton(new NextAction());
        cont.add(nextB, c);

        // Next, we center the window on the parent
        int pX, pY, pW, pH; //temporary parent values
        // Without a parent the screen acts as the frame to centre on.
        if(parent == null) { //no parent set
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            pX = 0;
            pY = 0;
            pW = screen.width;
            pH = screen.height;
        } else { //parent set
            pX = parent.getX();
            pY = parent.getY();
            pW = parent.getWidth();
            pH = parent.getHeight();
        }
        // Example: a parent at x = 100 with width 1000 gives 100 + (500 - 200) = 400, so the
        // 400-wide dialog spans 400 to 800, centred under the parent.
        int myX = pX + ((pW / 2) - (WIDTH / 2));
        int myY = pY + ((pH / 2) - (HEIGHT / 2));
        setSize(WIDTH,HEIGHT);
        setLocation(myX, myY);
        setResizable(false);
        // The names given here are never used for lookup; NextAction advances with
        // cardLayout.next, so this add order (login, selection, review, finished) is the step
        // order.
        cardP.add(getLoginCard(), "login");
        cardP.add(getSelectionCard(), "selection");
        cardP.add(reviewP = getReviewCard(), "review");
        cardP.add(finishedP = new JPanel(), "finished");

        // get ready
        getRootPane().setDefaultButton(nextB);
        // Closing from the title bar does nothing, so the only ways out are Cancel and Finish,
        // both of which call handler.done.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Builds the login form and wires a listener that keeps the Next button, labelled "Login"
     * here, disabled until both fields hold text.
     */
    private JPanel getLoginCard() {
        // basics
        JPanel container = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        c.weightx = .95;
        c.weighty = .5;
        c.gridwidth = GridBagConstraints.REMAINDER;

        // the initial text message
        container.add(new JLabel("<html><center><p>Blaise Editor Paper " +
                "Submission Wizard</p><p>This wizard will guide you through" +
                " the submission of your paper.  Login to begin.</p></center>"
                + "</html>"), c);

        // do the username field
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = .4;
        c.weighty = 0.0;
        container.add(new JLabel("Username:", SwingConstants.RIGHT), c);

        userField = new JTextField(20);

        // make sure that we're the right size
        Dimension prefSize = userField.getPreferredSize();
        // The password field reuses this size below, so both fields line up at the width of a
        // 20-column text field.
        userField.setMinimumSize(prefSize);

        //set focus to the field
        userField.requestFocus();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = .6;
        container.add(userField, c);

        // now do the password field
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = .4;
        container.add(new JLabel("Password:", SwingConstants.RIGHT), c);

        passField = new JPasswordField();
        passField.setMinimumSize(prefSize);
        passField.setPreferredSize(prefSize);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = .6;
        container.add(passField, c);

        // the login status field
        loginStatus = new JLabel(" ");
        // Later rows span the full width; this label shows login progress and the server's failure
        // message.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 0.3;
        container.add(loginStatus, c);

        /*
        * username/password field monitor enables the
        * login button only while both the username and
        * password fields contain text. */
        class UPListener implements DocumentListener {
            /*
            It keeps track of input in the JTextField
            that we use for the username, and the JPasswordField that
            we use for the password. */
            private JTextField userField;
            /**
             * The fields are passed in rather than read from the enclosing wizard, so the listener
             * only depends on the three components it is given.
             */
            private JPasswordField passField;
            private JButton loginButton;
            /**
             * Each flag is set to true only in insertUpdate and to false only in removeUpdate,
             * recording whether each field currently holds text.
             */
            private boolean uUseful = false;
            private boolean pUseful = false;

            /**
             * The button starts disabled because both fields are empty when the card is built.
             */
            public UPListener(JTextField u, JPasswordField p, JButton b) {
                userField = u;
                passField = p;
                loginButton = b;
                loginButton.setText("Login");
                loginButton.setEnabled(false);
            }
            /**
             * change "useful" to true (ie we have usernames/passwords
             * available, respectively) when the fields that
             * store these things have some stuff in them.
             */
            public void insertUpdate(DocumentEvent e) {
                // Either field's document fires this method, so both fields are rechecked each
                // time; for example, typing a username while the password is empty gives uUseful
                // true and pUseful false, and the button stays disabled.
                if(userField.getText().length() > 0) { //something is in there?
                    uUseful = true;
                }
                if(passField.getPassword().length > 0) { //something is in there?
                    pUseful = true;
                }
                // The button is enabled only when both flags are true.
                if(uUseful && pUseful) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
            /**
             * The second half of insertUpdate.  Changes "useful" to false (ie
             * we no longer have usernames/passwords available) when the fields
             * that store these things are empty. */
            public void removeUpdate(DocumentEvent e) {
                // A flag is cleared only when its field becomes fully empty; deleting some
                // characters while text remains leaves it true.
                if(userField.getText().length() == 0) { //there is nothing there
                    uUseful = false;
                }
                if(passField.getPassword().length == 0) { //there is nothing there
                    pUseful = false;
                }
                if(uUseful && pUseful) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            // required by DocumentListener; unused
            public void changedUpdate(DocumentEvent e) {}
        }
        // One listener is shared by both documents, since each event rechecks both fields anyway.
        UPListener upListener = new UPListener(userField, passField, nextB);
        passField.getDocument().addDocumentListener(upListener);
        userField.getDocument().addDocumentListener(upListener);
        return container;
    }

    /**
     * Builds the course and assignment pickers and the finalize check box; their contents are
     * filled in after login by updateCoursesAndAssignments.
     */
    private JPanel getSelectionCard() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // set initial text
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        c.weightx = 1;
        c.weighty = 0.3;
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new JLabel("<html><center><p>Selections</p><p>Select the " +
                    "course and assignment for this paper.  If you choose to " +
                    "finalize the current working draft, the new paper " +
                    "state will be saved.</p></center></html>"), c);

        /* Finally, some selectable items!
        Creates a pull-down course list! */
        c.fill = GridBagConstraints.NONE;
        courseCB = new JComboBox();
        courseCB.setEditable(false);
        // Whenever a new course is selected, including the automatic selection of the first item
        // added to an empty box, the assignment list is rebuilt for it.
        courseCB.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if(e.getStateChange() == ItemEvent.SELECTED) {
                        fillInAssignments();
                    }
                }
            });
        c.weightx = 0.4;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        panel.add(new JLabel("Course", SwingConstants.RIGHT), c);

        c.weightx = .6;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(courseCB, c);

        assignmentCB = new JComboBox();
        assignmentCB.setEditable(false);
        c.weightx = .4;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Assignment", SwingConstants.RIGHT), c);

        c.weightx = .6;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(assignmentCB, c);

        finalizeCB = new JCheckBox("Finalize current working draft");
        // The check box can be changed only when the handler has a working draft; if finalizing is
        // required, it is forced on and locked regardless of that.
        finalizeCB.setEnabled(handler.hasWorkingDraft());
        if(handler.mustFinalizeDraft()) {
            finalizeCB.setSelected(true);
            finalizeCB.setEnabled(false);
        }
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(finalizeCB, c);

        return panel;
    }

    /**
     * Holds only the heading at first; doSelection later adds a tree view of the filled-in paper
     * below it.
     */
    private JPanel getReviewCard() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        c.weightx = 1;
        c.weighty = 0.2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new JLabel("<html><center><p>Review Paper</p><p>The " +
                    "following is a summary of the paper you are about to " +
                    "submit.</p></center></html>"), c);
        return panel;
    }

    /**
     * Fill in the final card, detailing success or failure.
     * message is the failure reason.
     */
    final void doFinishedPanel(String message) {
        // A null message means the submission succeeded; the success flag set here is what
        // doFinish later reads to choose between saving and reverting.
        if(message == null) { //success
            success = true;
            finishedP.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.PAGE_START;
            c.weightx = 1;
            c.weighty = 0.2;
            c.gridwidth = GridBagConstraints.REMAINDER;
            finishedP.add(new JLabel("<html><center><p>Submission Successful" +
                        "</p><p>Your paper was successfully submitted.  You " +
                        "should receive an email receipt shortly.</p>" +
                        "</center></html>"), c);
        } else { //failure
            success = false;
            finishedP.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.PAGE_START;
            c.weightx = 1;
            c.weighty = 0.2;
            c.gridwidth = GridBagConstraints.REMAINDER;
            finishedP.add(new JLabel("<html><center><p>Submission Failed</p>" +
                        "<p>Your paper could not be submitted.  Failure " +
                        "Reason: " + message + "</p></center></html>"), c);
        }
    }

    /**
     * Updates the list of courses and assignments; uses courses
     * and the paper as needed.  This should be called from the
     * swing event-dispatcher thread. */
    final void updateCoursesAndAssignments() {
        // A paper with no stored course lets the user pick from every course; a paper that already
        // has one shows just that course and locks the box.
        String cID = paper.getCourseID();
        courseCB.removeAllItems();
        // Example: with courses CS 101 section 2 and ENG 200 section 1, the box shows "CS 101-2"
        // and "ENG 200-1", in array order.
        if(cID==null || cID.equals("")) { //no course set
            // First, add all of the courses to the courses box
            for(int i=0; i < courses.length; i++) {
                courseCB.addItem(
                        courses[i].getDept() + ' ' + courses[i].getNumber() + 
                        '-' + courses[i].getSection());
            }
            //now set assignment list to first course
            if(courses.length > 0) {
                // With no courses at all, assignments keeps its earlier value, and
                // fillInAssignments skips its own lookup because of its length check.
                assignments = courses[0].getAssignments();
            }
        } else { //course is set
            //default to the stored course
            courseCB.addItem(paper.getDept() + ' ' + paper.getNumber() + '-' +
                    paper.getSection());
            // A disabled box tells fillInAssignments and doSelection to keep the stored course
            // instead of taking one from the selection.
            courseCB.setEnabled(false);
            //make the stored course our current assignment set
            for(int i=0; i < courses.length; i++) {
                // The stored ID is a string, so each course's numeric ID is turned into text
                // before comparing; if nothing matches, assignments is left unchanged.
                if(cID.equals(Long.toString(courses[i].getCourseID()))) {
                    //we found the course!
                    assignments = courses[i].getAssignments();
                    break;
                }
            }
        }
        //now set the correct assignments based on course & paper
        fillInAssignments();
    }

    /**
     * Fills in assignments.  This should be called from the
     * swing event-dispatcher thread. */
    private void fillInAssignments() {
        // Runs with courseCB in its final enabled state when called at the end of
        // updateCoursesAndAssignments, so the stored-course branch keeps the assignments it
        // matched instead of reading them from the selected index.
        if (courseCB.isEnabled() && courses.length > 0) { // the user is selecting from the list
            assignments = courses[courseCB.getSelectedIndex()].getAssignments();
        }
        assignmentCB.removeAllItems();
        String aID = paper.getAssignmentID();
        // The size is taken once, so the loop below adds each assignment exactly once.
        int size = (assignments == null) ? 0 : assignments.size(); // null for a course without assignments
        boolean nFound = true;
        for(int i=0; i < size; i++) {
            Assignment a = (Assignment) assignments.elementAt(i);
            // Each entry reads as the assignment number, a parenthesis and the name, for example
            // "3) Essay"; doSelection maps the selected index back into assignments, so list order
            // must match the vector.
            assignmentCB.addItem(
                    new StringBuffer(40).append(a.assignNum()).append(") ").
                    append(a.name()));
            // Example: a stored ID of "42" selects the assignment whose getAssignID is 42; nFound
            // makes only the first match count, and otherwise the box keeps its default selection.
            if(aID!=null && nFound && aID.equals(Long.toString(a.getAssignID()))) {
                //default to the stored assignment
                assignmentCB.setSelectedIndex(i);
                nFound = false;
            }
        }
    }

    /**
     * A simple ActionListener to deal with the Cancel button.
     * Reverts the paper, tells the handler that we are done
     * and disposes the dialog.
     */
    private class CancelAction extends AbstractAction {

        /**
         * Used as both the action's name and its command string.
         */
        public static final String NAME = "cancel-action";

        public CancelAction() {
            super(NAME);
            putValue(SHORT_DESCRIPTION, "Cancel the submission of this paper");
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Reverts first so the handler sees the paper's original course and assignment fields when
         * told the wizard is done.
         */
        public void actionPerformed(ActionEvent ae) {
            revert();
            handler.done();
            dispose();
        }
    }

    /**
     * Puts the paper's course and assignment fields back to the values captured in the
     * constructor; it is called by Cancel and by doFinish after a failed submission.
     */
    final void revert() {

        // The handler's revertToSaved runs on its own thread and is not waited for, so the field
        // restores below go ahead at once.
        if(wasFinalized) {
            Thread thread = new Thread() {
                public void run() {
                    handler.revertToSaved();
                }
            };
            thread.start();
        }

        // Writer fields set by doSelection are not in this list and stay on the paper.
        paper.setCourseID(oldCID);
        paper.setDept(oldDept);
        paper.setNumber(oldNumber);
        paper.setSection(oldSection);
        paper.setAssignmentID(oldAID);
        paper.setAssignmentNumber(oldANum);
        paper.setAssignmentName(oldAName);
    }

    /**
     * Advances to the next card when "Next" is clicked.  This is
     * done in a separate thread so that the progress view can be
     * shown while the server completes the given request.
     * */
    class NextAction extends AbstractAction {

        public static final String NAME = "next-action";

        /**
         * Step index: 0 login, 1 selection, 2 submit, 3 finish; each step increments it only on
         * success, in step with the cardLayout.next that shows the matching card.
         */
        int card = 0;

        public NextAction() {
            super(NAME);
            putValue(ACTION_COMMAND_KEY, NAME);
        }

        /**
         * Any other value does nothing, so a click after the last step has no effect.
         */
        public void actionPerformed(ActionEvent ae) {
            switch(card) {
                case 0: doLogin(); break;
                case 1: doSelection(); break;
                case 2: doSubmit(); break;
                case 3: doFinish(); break;
            }
        }

        private void doLogin() {
            // The server round trip runs off the event thread so the progress view can be shown
            // while it waits.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        userField.setEnabled(false);
                        passField.setEnabled(false);
                        nextB.setEnabled(false);
                        handler.startProgView("Logging in...");
                        loginStatus.setText("<html><p>Logging in...</p></html>");
                        // The password characters are turned into a String for the query, along
                        // with the configured university ID.
                        WriterLoginQuery wlq =
                            TransmissionHandler.getWriterLogin(
                                    userField.getText(),
                                    new String(passField.getPassword()),
                                    Constants.getUniversityID());
                        // A true result means the server accepted the login; otherwise the query's
                        // message holds the reason shown to the user.
                        if(wlq.transmit(Constants.getGraderAddress(),
                                    Constants.getWriterAddress())) {
                            // The course vector is copied into the courses array, which the combo
                            // boxes index into.
                            writer = wlq.getWriter();
                            Vector cs = wlq.getCourses();
                            courses = new Course[cs.size()];
                            courses = (Course[]) cs.toArray(courses);
                            // Incremented on this thread before the card change is posted, so the
                            // next click runs doSelection.
                            card++;
                            handler.stopProgView();
                            // The combo boxes are filled and the card switched on the event
                            // thread, because both touch Swing components.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    updateCoursesAndAssignments();
                                    cardLayout.next(cardCont);
                                    nextB.setText("Next");
                                    nextB.setEnabled(true);
                                }
                            });
                        } else {
                            // go back to the normal state
                            userField.setEnabled(true);
                            // Clearing the password fires the listener's removeUpdate, which keeps
                            // the Login button disabled until a new password is typed.
                            passField.setEnabled(true);
                            passField.setText("");
                            passField.requestFocus();
                            // show the server's failure message
                            loginStatus.setText("<html><p>" + wlq.getMessage() +
                                    "</p></html>");
                        }
                    } finally {
                        // Stops the progress view on every path, including when the query throws.
                        handler.stopProgView();
                    }
                }
            };
            thread.start();
        }

        /**
         * Copies the writer, course and assignment choices onto the paper, optionally finalizing
         * the draft first, then shows the paper on the review card.
         */
        private void doSelection() {
            // A negative index means the box is empty, so a warning is shown and the wizard stays
            // on this card without incrementing card.
            if(assignmentCB.getSelectedIndex() < 0) { // no course, or a course without assignments
                JOptionPane.showMessageDialog(SubmissionWizard.this,
                        "There is no assignment to submit this paper to.",
                        "No Assignment", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Disabled so a second click cannot start another selection thread while this one
            // runs.
            nextB.setEnabled(false);
            Thread thread = new Thread() {
                public void run() {
                    // Finalizing comes before the paper's fields change; if it fails, the dialog
                    // is closed here and the paper is left untouched.
                    if(finalizeCB.isSelected()) {
                        if(handler.finalizeDraft()) {
                            wasFinalized = true;
                        } else {
                            // finalizing failed; close the wizard
                            setVisible(false);
                            dispose();
                            return;
                        }
                    }
                    // The numeric IDs are stored on the paper as strings.
                    paper.setWriterID(Long.toString(writer.getWriterID()));
                    paper.setUniversityID(Integer.toString(writer.getUniversityID()));
                    paper.setStudentIdentifier(writer.getStudentIdent());
                    paper.setFirst(writer.getFirstName());
                    paper.setLast(writer.getLastName());
                    paper.setEmail(writer.getEmail());
                    // Course fields are written only when the user chose the course; a locked box
                    // means the paper already holds its stored course.
                    if (courseCB.isEnabled()) { // not already set
                        int index = courseCB.getSelectedIndex();
                        paper.setCourseID(Long.toString(courses[index].getCourseID()));
                        paper.setDept(courses[index].getDept());
                        paper.setNumber(courses[index].getNumber());
                        paper.setSection(courses[index].getSection());
                    }
                    // The selected index matches a position in assignments because
                    // fillInAssignments added the entries in vector order.
                    int index = assignmentCB.getSelectedIndex();
                    Assignment a = (Assignment)assignments.elementAt(index);
                    paper.setAssignmentID(Long.toString(a.getAssignID()));
                    paper.setAssignmentNumber(Integer.toString(a.assignNum()));
                    paper.setAssignmentName(a.name());
                    // The review tree is built from the paper now that all its fields are set;
                    // card is incremented on the event thread along with the card change.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            card++;
                            GridBagConstraints c = new GridBagConstraints();
                            c.fill = GridBagConstraints.BOTH;
                            c.weightx = 1;
                            c.weighty = 0.8;
                            reviewP.add(new JScrollPane(
                                        BlaiseUtilities.getPaperTreeView(paper),
                                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), c);
                            nextB.setText("Submit");
                            nextB.setEnabled(true);
                            cardLayout.next(cardCont);
                        }
                    });
                }
            };
            thread.start();
        }

        /**
         * Stays null unless the submission fails, and is passed to doFinishedPanel, where null
         * means success.
         */
        String message = null;

        /**
         * Sends the paper to the server, records either the failure message or the updated paper,
         * then builds and shows the result card.
         */
        private void doSubmit() {
            nextB.setEnabled(false);
            Thread thread = new Thread() {
                public void run() {
                    try {
                        handler.startProgView("Submitting paper...");
                        // The query is built from the paper as filled in by doSelection.
                        SubmitPaperQuery submit =
                            TransmissionHandler.getSubmitPaper(paper);
                        if(!submit.transmit()) {
                            message = submit.getMessage();
                        } else {
                            // The server's updated paper replaces the local one and is what
                            // doFinish saves.
                            paper = submit.getUpdatedPaper();
                        }
                    } finally {
                        handler.stopProgView();
                    }
                    // Runs after the finally block, so the result card is shown even if the
                    // submission failed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doFinishedPanel(message);
                            card++;
                            nextB.setText("Finish");
                            nextB.setEnabled(true);
                            cardLayout.next(cardCont);
                        }
                    });
                }
            };
            thread.start();
        }

        /**
         * Saves the paper after a success or reverts its fields after a failure, then releases the
         * handler and closes the dialog.
         */
        private void doFinish() {
            nextB.setEnabled(false);
            Thread thread = new Thread() {
                public void run() {
                    // The success flag was set by doFinishedPanel during the submit step.
                    if(success) {
                        handler.savePaper(paper);
                    } else {
                        revert();
                    }
                    // handler.done and dispose run on the event thread after the save or revert
                    // has returned.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // we can release the handler
                            handler.done();
                            dispose();
                        }
                    });
                }
            };
            thread.start();
        }
    }
}
