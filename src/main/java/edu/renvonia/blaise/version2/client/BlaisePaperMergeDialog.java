/*
 * Combines two copies of one paper into a new .bls file through a modal dialog. The constructor
 * refuses copies whose paper IDs are both set and differ. Otherwise it takes the copy that has a
 * paper ID as the base (p1 when both or neither have one) and merges the other copy's drafts into
 * it with mergeDrafts. It then builds and shows the dialog on the event thread. Because the dialog
 * is modal, the constructor returns only after it closes. combine sets the chosen working draft
 * and saves, and only a successful save records the file that getFile returns.
 */
package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.Constants;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * BlaisePaperMergeDialog combines two copies of one paper: the drafts of both
 * copies (a draft found in both is kept once, with the graded drafts of both)
 * are numbered 1..n by turn-in date, and the working draft of the copy the user
 * chooses is kept.  The combined paper is saved to a .bls file that the user
 * chooses; getFile() returns it, or null when the dialog was cancelled.
 */
public class BlaisePaperMergeDialog extends JDialog {

    private BlaiseEditorPane bep;
    private Blaise_Paper paper;      // the combined paper
    /**
     * These are taken before merging, so combine can use either copy's working draft, although the
     * base paper holds only its own.
     */
    private Blaise_Draft working1, working2;
    private File file1, file2;
    /**
     * Stays null unless combine saves successfully; getFile returns it so the caller can tell a
     * finished merge from a cancel or a refused pair.
     */
    private File file = null;
    private JRadioButton working1RB, working2RB;

    public BlaisePaperMergeDialog(BlaiseEditorPane bep, Blaise_Paper p1,
            Blaise_Paper p2, File file1, File file2) {
        super(bep.parent, "Combine Papers", true);
        this.bep = bep;
        this.file1 = file1;
        this.file2 = file2;
        working1 = p1.getWorkingDraft();
        working2 = p2.getWorkingDraft();

        // An empty paper ID counts as unknown, so a copy with no ID can be combined with any copy.
        // Returning here leaves the dialog unshown and file null.
        if (!p1.getPaperID().equals("") && !p2.getPaperID().equals("")
                && !p1.getPaperID().equals(p2.getPaperID())) {
            JOptionPane.showMessageDialog(bep.parent, file1.getName() + " and " +
                    file2.getName() + " are not copies of the same paper.",
                    "Cannot Combine Papers", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The copy that the server knows keeps its paper information
        if (p1.getPaperID().equals("") && !p2.getPaperID().equals("")) {
            paper = p2;
            mergeDrafts(p1.getDrafts());
        } else {
            paper = p1;
            mergeDrafts(p2.getDrafts());
        }

        // createAndShowGUI must run after the merge because it lists the base paper's drafts. From
        // another thread, invokeAndWait keeps the constructor blocked until the modal dialog
        // closes.
        if (SwingUtilities.isEventDispatchThread())
            createAndShowGUI();
        else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        createAndShowGUI();
                    }
                });
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Returns the file the combined paper was saved to, or null if
     * the papers were not combined.
     */
    public File getFile() {
        return file;
    }

    /**
     * Adds the drafts to the combined paper's drafts and numbers them by
     * turn-in date.
     */
    private void mergeDrafts(Vector others) {
        Vector drafts = paper.getDrafts();
        for (int i = 0; i < others.size(); i++) {
            Blaise_Draft other = (Blaise_Draft)others.elementAt(i);
            Blaise_Draft same = null;
            for (int j = 0; j < drafts.size() && same == null; j++)
                if (isSameDraft((Blaise_Draft)drafts.elementAt(j), other))
                    same = (Blaise_Draft)drafts.elementAt(j);
            if (same == null) {
                // The draft is appended to the same Vector that is searched, so a later matching
                // draft from the other copy merges into it instead of being added twice.
                drafts.add(other);
                continue;
            }
            // An empty draft ID on the base draft is filled from the other copy, so a server ID
            // held by only one copy is kept.
            if (same.getDraftID().equals(""))
                same.setDraftID(other.getDraftID());
            Vector comments = other.getComments();
            for (int j = 0; j < comments.size(); j++) {
                Blaise_Comment comment = (Blaise_Comment)comments.elementAt(j);
                // Only comments the base draft lacks are added, so a graded draft present in both
                // copies is kept once.
                if (!hasComment(same, comment))
                    same.addComment(comment);
            }
        }

        // order by turn-in date (stable), then number 1..n
        Vector sorted = new Vector();
        for (int i = 0; i < drafts.size(); i++) {
            Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
            int k = sorted.size();
            // Insertion sort: k moves left only past strictly later dates, so drafts with equal
            // dates keep their order. For example, dates 3, 1, 3 become 1, 3, 3 with the first 3
            // still ahead.
            while (k > 0 && ((Blaise_Draft)sorted.elementAt(k - 1)).getTurninDate()
                    .compareTo(draft.getTurninDate()) > 0)
                k--;
            sorted.insertElementAt(draft, k);
        }
        for (int i = 0; i < sorted.size(); i++) {
            Blaise_Draft draft = (Blaise_Draft)sorted.elementAt(i);
            // Numbers are given afresh, so two copies with drafts 1 and 2 each and no matches come
            // out as 1 to 4. Each draft and comment takes the base paper's ID, and each comment
            // takes its draft's ID, which may have just been filled in above.
            draft.setDraftNumber(Integer.toString(i + 1));
            draft.setPaperID(paper.getPaperID());
            Vector comments = draft.getComments();
            for (int j = 0; j < comments.size(); j++) {
                ((Blaise_Comment)comments.elementAt(j)).setPaperID(paper.getPaperID());
                ((Blaise_Comment)comments.elementAt(j)).setDraftID(draft.getDraftID());
            }
        }
        paper.setDrafts(sorted);
    }

    /**
     * Two drafts are the same if the server gave both the same ID, or else if
     * they have the same title and turn-in date.
     */
    private static boolean isSameDraft(Blaise_Draft a, Blaise_Draft b) {
        // When both drafts have an ID, the IDs alone decide, even if the titles match. Title and
        // turn-in date are used only when either ID is empty.
        if (!a.getDraftID().equals("") && !b.getDraftID().equals(""))
            return a.getDraftID().equals(b.getDraftID());
        return a.getTitle().equals(b.getTitle()) &&
            a.getTurninDate().equals(b.getTurninDate());
    }

    private static boolean hasComment(Blaise_Draft draft, Blaise_Comment comment) {
        Vector comments = draft.getComments();
        for (int i = 0; i < comments.size(); i++) {
            Blaise_Comment c = (Blaise_Comment)comments.elementAt(i);
            // This follows the same rule as isSameDraft: IDs decide when both exist, otherwise
            // grader name and body compared as strings.
            if (!c.getCommentID().equals("") && !comment.getCommentID().equals("")) {
                if (c.getCommentID().equals(comment.getCommentID()))
                    return true;
            } else if (c.getGraderName().equals(comment.getGraderName()) &&
                    String.valueOf(c.getBody()).equals(String.valueOf(comment.getBody())))
                return true;
        }
        return false;
    }

    private void createAndShowGUI() {
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel("<html><p>The combined paper will have these drafts:</p></html>"),
                BorderLayout.NORTH);

        Vector drafts = paper.getDrafts();
        String[] list = new String[drafts.size()];
        for (int i = 0; i < list.length; i++) {
            Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
            list[i] = draft.getDraftNumber() + ": " + draft.getTitle() + "  (" +
                draft.getTurninDate() + ", graded drafts: " + draft.getCommentSize() + ")";
        }
        content.add(new JScrollPane(new JList(list)), BorderLayout.CENTER);

        JPanel bottom = new JPanel(new GridLayout(0, 1));
        bottom.add(new JLabel("Keep the working draft of:"));
        // The first copy's working draft is the default choice; combine reads working2RB to
        // decide.
        working1RB = new JRadioButton(file1.getName(), true);
        working2RB = new JRadioButton(file2.getName());
        ButtonGroup group = new ButtonGroup();
        group.add(working1RB);
        group.add(working2RB);
        bottom.add(working1RB);
        bottom.add(working2RB);

        JPanel buttons = new JPanel();
        JButton combineB = new JButton("Combine...");
        combineB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File newFile = BlaiseEditorPane.getFileFromChooser(
                        BlaisePaperMergeDialog.this, Constants.getUserDirectory(),
                        JFileChooser.SAVE_DIALOG);
                // A null file means the chooser was cancelled, and the dialog stays open.
                if (newFile != null)
                    combine(newFile);
            }
        });
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        buttons.add(combineB);
        buttons.add(cancelB);
        bottom.add(buttons);
        content.add(bottom, BorderLayout.SOUTH);

        setContentPane(content);
        getRootPane().setDefaultButton(combineB);
        setSize(450, 320);
        setLocationRelativeTo(bep.parent);
        setVisible(true);
    }

    /**
     * Saves the combined paper, with the chosen working draft, to newFile
     * and closes the dialog.
     */
    void combine(File newFile) {
        // paper is one of the caller's Blaise_Paper objects, so this change and the merged drafts
        // are visible to the caller.
        paper.setWorkingDraft(working2RB.isSelected() ? working2 : working1);
        try {
            new BlaiseFile(paper, newFile, new BackendFileHandler()).savePaper();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "An Error Occurred that prevented " +
                    "the combined paper from saving.\n(" + e + ")",
                    "Cannot Save Paper", JOptionPane.ERROR_MESSAGE);
            // On failure the dialog stays open and file stays null, so the user can pick another
            // location.
            return;
        }
        file = newFile;
        setVisible(false);
        dispose();
    }
}
