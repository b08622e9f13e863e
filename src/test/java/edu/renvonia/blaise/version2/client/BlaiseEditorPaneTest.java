package edu.renvonia.blaise.version2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.ExternalFile;
import edu.renvonia.blaise.version2.documents.Note;
import edu.renvonia.blaise.version2.transmission.StandInServer;
import edu.renvonia.blaise.version2.util.BlaiseSplitPane;
import edu.renvonia.blaise.version2.util.SpellingHighlighter;
import edu.renvonia.blaise.version2.util.find.FindFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The writer's editor as Blaise_Document_Editor starts it, jobs E1-E11. */
public class BlaiseEditorPaneTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BlaiseSplitPane frame;
    private BlaiseEditorPane bep;

    @Before
    public void start() throws Exception {
        SwingUtilities.invokeAndWait(() ->
            frame = new BlaiseSplitPane(BlaiseSplitPane.EDITOR, new Blaise_Paper()));
        bep = (BlaiseEditorPane) frame.getBottom();
        flush();
    }

    @After
    public void stop() throws Exception {
        for (Window w : Window.getWindows())
            SwingUtilities.invokeAndWait(w::dispose);
    }

    @Test
    public void e1StartsWithNewPaperFromTemplate() {
        assertTrue(frame.isShowing());
        assertEquals("Blaise Editor: Document 1", frame.getTitle());
        assertSame(frame.draft_pane, frame.split.getTopComponent());
        assertSame(bep, frame.split.getBottomComponent());
        assertEquals(0, frame.document.getDrafts().size());
    }

    @Test
    public void e2BoldThenUndo() throws Exception {
        type("plain words");
        SwingUtilities.invokeAndWait(() -> {
            bep.mainView.select(1, 6);
            bep.mainView.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_B,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
                .actionPerformed(new ActionEvent(bep.mainView, 0, "bold"));
        });
        assertTrue(StyleConstants.isBold(bep.mainView.getStyledDocument().getCharacterElement(2).getAttributes()));
        SwingUtilities.invokeAndWait(() -> bep.getMenuBar().getMenu(1).getItem(0).doClick()); // Undo
        assertFalse(StyleConstants.isBold(bep.mainView.getStyledDocument().getCharacterElement(2).getAttributes()));
    }

    @Test
    public void e3SaveThenNewPaper() throws Exception {
        File file = tmp.newFile("saved.bls");
        bep.saveFile = file;
        type("kept text");
        click("Save");
        bep.saveThread.join();
        assertTrue(read(file).getWorkingBody().contains("kept text"));

        click("New Paper");
        waitFor(() -> bep.saveFile == null && bep.mainView.isEmpty());
        flush();
        assertEquals("Blaise Editor: Document 2", frame.getTitle());
    }

    @Test
    public void e4OpenShowsDraftsAndWorkingDraft() throws Exception {
        File file = save(graded(), "graded.bls");
        open(file);
        assertEquals("1: Rough", frame.draft_pane.getDraftList()[0]);
        assertEquals("2: Second", frame.draft_pane.getDraftList()[1]);
        assertTrue(bep.mainView.getText().contains("Working text"));
        assertEquals(file, bep.saveFile);
        assertEquals("Blaise Editor: " + file.getAbsolutePath(), frame.getTitle());
    }

    @Test(timeout = 30000) // a failed save waits on its error dialog
    public void e4FileThatIsNotAPaperIsNotOpened() throws Exception {
        Blaise_Paper attached = graded();
        attached.getDraft(1).addExternalFile(new ExternalFile("notes.txt", "my notes".getBytes(), null, null));
        File paper = save(attached, "attached.bls");
        open(paper);
        File file = tmp.newFile("notes.bls");
        FileWriter w = new FileWriter(file);
        w.write("not a paper");
        w.close();
        Blaise_Paper before = frame.document;
        bep.openAction(file.getPath());
        answer("Cannot Open Paper", null, "OK");
        bep.openThread.join();
        assertSame(before, frame.document);
        assertEquals(paper, bep.saveFile);

        // the paper that was open still saves, with its attachment, and opens again
        click("Save");
        bep.saveThread.join();
        assertEquals("notes.txt", read(paper).getDraft(1).getExternalFile(0).getFilename());
        open(paper);
        assertEquals("2: Second", frame.draft_pane.getDraftList()[1]);
    }

    @Test
    public void e5FinalizeNumbersTheDraftInTheSavedFile() throws Exception {
        File file = tmp.newFile("final.bls");
        bep.saveFile = file;
        type("My first draft");
        click("Finalize Draft...");
        answer("Finalize Draft", null, "OK");
        answer("Finalize Draft", "Rough", "OK");
        bep.finalizeDraftThread.join();

        assertFalse(bep.finalizeCancelled);
        Blaise_Draft draft = read(file).getDraftNumber(1);
        assertEquals("Rough", draft.getTitle());
        assertEquals("", draft.getDraftID());
        assertTrue(draft.getBody().contains("My first draft"));
        assertFalse(draft.getTurninDate().equals(""));
        flush();
        assertTrue(bep.mainView.isEmpty());
        assertEquals("1: Rough", frame.draft_pane.getDraftList()[0]);
    }

    @Test
    public void e5CancelledFinalizeLeavesThePaperAlone() throws Exception {
        type("not yet final");
        bep.finalizeDraftAction.actionPerformed(new ActionEvent(bep, 0, "do-action-quietly"));
        answer("Finalize Draft", "Rough", "Cancel");
        bep.finalizeDraftThread.join();

        assertTrue(bep.finalizeCancelled);
        assertEquals(0, frame.document.getDrafts().size());
        assertTrue(bep.mainView.getText().contains("not yet final"));
    }

    @Test
    public void e6EachGradedDraftItemShowsItsOwnGradedDraft() throws Exception {
        Blaise_Paper p = graded();
        ((Blaise_Comment) p.getDraft(0).getComments().get(0)).getNotes().add(new Note("1",
            new Point(5, 5), Color.yellow, "Note 1", new Rectangle(5, 5, 100, 100), "see me", true));
        open(save(p, "graded.bls"));
        click("Prof. Green");
        assertEquals(1, all(frame.draft_pane, Note.NoteFrame.class).size());
        click("TA Brown");
        // combo index 0 is the original submission, 1 Prof. Green, 2 TA Brown
        assertEquals(2, frame.draft_pane.getSelectedCommentIndex());
        assertTrue(item("TA Brown").isSelected());
        assertFalse(item("Prof. Green").isSelected());
        assertEquals(0, all(frame.draft_pane, Note.NoteFrame.class).size());

        click("Prof. Green");
        SwingUtilities.invokeAndWait(() -> frame.draft_pane.selectComment(0)); // Original Submission
        assertEquals(0, all(frame.draft_pane, Note.NoteFrame.class).size());
        click("Display Scribbles");
        assertFalse(frame.draft_pane.areScribblesVisible());
    }

    @Test
    public void e7CombinesTwoCopiesOfOnePaper() throws Exception {
        Blaise_Paper local = graded();
        for (int i = 0; i < 2; i++)
            local.getDraft(i).setComments(new Vector());
        local.addDraft(new Blaise_Draft("", "77", "3", "Third", "third text", "2024:02:01 10:00:00", new Vector()));
        final File f1 = save(local, "local.bls"), f2 = save(graded(), "graded.bls");
        final File target = new File(tmp.getRoot(), "combined.bls");
        final Blaise_Paper p1 = bep.getBPFromFile(f1, false), p2 = bep.getBPFromFile(f2, false);
        final BlaisePaperMergeDialog[] dialog = new BlaisePaperMergeDialog[1];
        Thread t = new Thread(() -> dialog[0] = new BlaisePaperMergeDialog(bep, p1, p2, f1, f2));
        t.start();
        final BlaisePaperMergeDialog shown = (BlaisePaperMergeDialog) waitForWindow("Combine Papers");
        SwingUtilities.invokeAndWait(() -> shown.combine(target));
        t.join();

        assertEquals(target, dialog[0].getFile());
        Blaise_Paper combined = read(target);
        assertEquals(3, combined.getDrafts().size());
        assertEquals("Third", combined.getDraftNumber(3).getTitle());
        assertEquals(2, combined.getDraftNumber(1).getCommentSize());
        assertEquals("77", combined.getPaperID());
    }

    @Test
    public void e8SubmitSavesTheServersIDsIntoThePaper() throws Exception {
        StandInServer.start();
        try {
            File file = tmp.newFile("submit.bls");
            bep.saveFile = file;
            type("An essay for the server");
            click("Submit Paper...");
            final SubmissionWizard wizard = (SubmissionWizard) waitForWindow("Paper Submission Wizard");
            waitFor(() -> wizard.nextB != null && wizard.passField != null);
            SwingUtilities.invokeAndWait(() -> {
                wizard.userField.setText("writer");
                wizard.passField.setText("writepass");
                wizard.nextB.doClick();
            });
            waitFor(() -> wizard.courseCB.getItemCount() > 0 && wizard.nextB.isEnabled());
            SwingUtilities.invokeAndWait(wizard.nextB::doClick);      // selection, finalizes
            answer("Finalize Draft", "Essay", "OK");
            waitFor(() -> "Submit".equals(wizard.nextB.getText()));
            SwingUtilities.invokeAndWait(wizard.nextB::doClick);      // submit
            waitFor(() -> "Finish".equals(wizard.nextB.getText()));
            assertTrue(wizard.success);
            SwingUtilities.invokeAndWait(wizard.nextB::doClick);      // saves
            waitFor(() -> !wizard.isDisplayable());

            Blaise_Paper saved = read(file);
            assertFalse(saved.getPaperID().equals(""));
            assertFalse(saved.getDraftNumber(1).getDraftID().equals(""));
            assertEquals("1", saved.getCourseID());
            assertEquals("Quill", saved.getLast());
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void e9FindAgainFindsTheNextOne() throws Exception {
        type("dog and dog");
        SwingUtilities.invokeAndWait(() -> bep.mainView.setCaretPosition(1));
        click("Find...");
        final FindFrame find = (FindFrame) waitForWindow("Find");
        SwingUtilities.invokeAndWait(() -> first(find.getContentPane(), JTextField.class).setText("dog"));
        click("Find Again");
        assertEquals(8, bep.mainView.getSelectionStart());
    }

    @Test
    public void e10SpellingAsYouTypeCanBeTurnedOff() throws Exception {
        assertTrue(bep.mainView.getHighlighter() instanceof SpellingHighlighter);
        click("Check Spelling As You Type");
        assertFalse(bep.mainView.getHighlighter() instanceof SpellingHighlighter);
    }

    @Test
    public void e11WordCount() throws Exception {
        type("three small words");
        SwingUtilities.invokeLater(() -> item("Word Count").doClick());
        JDialog d = (JDialog) waitForWindow("Word Count Results");
        JOptionPane pane = first(d.getContentPane(), JOptionPane.class);
        assertEquals("There are 3 words in this document.", pane.getMessage());
    }

    // ---- helpers

    private static Blaise_Paper graded() {
        Blaise_Paper p = new Blaise_Paper();
        p.setPaperID("77");
        Blaise_Draft d1 = new Blaise_Draft("501", "77", "1", "Rough", "rough text", "2024:01:10 10:00:00", new Vector());
        d1.addComment(comment("801", "Prof. Green"));
        d1.addComment(comment("802", "TA Brown"));
        Blaise_Draft d2 = new Blaise_Draft("502", "77", "2", "Second", "second text", "2024:01:20 10:00:00", new Vector());
        d2.addComment(comment("803", "Prof. Green"));
        p.addDraft(d1);
        p.addDraft(d2);
        p.setWorkingBody("<html><body><p>Working text</p></body></html>");
        return p;
    }

    private static Blaise_Comment comment(String id, String grader) {
        return new Blaise_Comment(id, "77", "9", "", "1", grader, "", "500", "300",
            "graded by " + grader, new Vector(), new Vector());
    }

    private File save(Blaise_Paper p, String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        new BlaiseFile(p, file, new BackendFileHandler()).savePaper();
        return file;
    }

    private static Blaise_Paper read(File file) throws Exception {
        Blaise_Paper p = new Blaise_Paper();
        new BlaiseFile(p, file, new BackendFileHandler()).openPaper();
        return p;
    }

    private void open(File file) throws Exception {
        bep.openAction(file.getPath());
        bep.openThread.join();
        flush();
    }

    private void type(final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> bep.mainView.replaceSelection(text));
    }

    private void click(final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> item(text).doClick());
        flush();
    }

    private JMenuItem item(String text) {
        for (int i = 0; i < bep.getMenuBar().getMenuCount(); i++) {
            JMenuItem found = item(bep.getMenuBar().getMenu(i), text);
            if (found != null)
                return found;
        }
        throw new AssertionError("no menu item " + text);
    }

    private static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return (JMenuItem) c;
            if (c instanceof JMenu && item((JMenu) c, text) != null)
                return item((JMenu) c, text);
        }
        return null;
    }

    /** Sets the dialog's text field (if text is given) and presses its button. */
    private static void answer(String title, final String text, final String button) throws Exception {
        final Window d = waitForWindow(title);
        // an option pane takes answers once its "shown" event has been handled
        Thread.sleep(100);
        flush();
        SwingUtilities.invokeAndWait(() -> {
            if (text != null)
                first(d, JTextField.class).setText(text);
            for (AbstractButton b : all(d, AbstractButton.class))
                if (button.equals(b.getText())) {
                    b.doClick();
                    return;
                }
            fail("no button " + button);
        });
        waitFor(() -> !d.isShowing());
    }

    private static Window waitForWindow(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (w instanceof Dialog && title.equals(((Dialog) w).getTitle())
                        || w instanceof Frame && title.equals(((Frame) w).getTitle())))
                    return w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private interface Condition { boolean holds() throws Exception; }

    private static void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 200 && !c.holds(); i++)
            Thread.sleep(50);
        assertTrue(c.holds());
    }

    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(() -> { });
    }

    private static <T> T first(Container c, Class<T> type) {
        Vector<T> found = all(c, type);
        assertNotNull(found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    private static <T> Vector<T> all(Container c, Class<T> type) {
        Vector<T> found = new Vector<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    @Test(timeout = 30000) // a failed save waits on its error dialog
    public void e3ExitKeepsThePaperWhenTheSaveFails() throws Exception {
        bep.saveFile = new File(tmp.getRoot(), "gone/paper.bls"); // its folder is gone
        type("unsaved words");
        click("Exit");
        answer("Save Changes to Document?", null, "Yes");
        answer("Cannot Save Paper", null, "OK");
        bep.saveThread.join();
        Thread.sleep(500); // time enough for the exit thread to quit
        assertTrue(frame.isShowing());
        assertTrue(bep.mainView.getText().contains("unsaved words"));
    }

    @Test
    public void e8WithoutAnAssignmentTheWizardSaysSoAndFinalizesNothing() throws Exception {
        StandInServer.start();
        try {
            bep.saveFile = tmp.newFile("nowhere.bls");
            type("An essay with nowhere to go");
            for (final String user : new String[] { "nocourse", "newcourse" }) { // no course, no assignment
                final SubmissionWizard wizard = login(user, user + "pass");
                waitFor(() -> "Next".equals(wizard.nextB.getText()));
                SwingUtilities.invokeLater(wizard.nextB::doClick);
                answer("No Assignment", null, "OK");
                assertEquals(0, frame.document.getDrafts().size());
                answer("Paper Submission Wizard", null, "Cancel");
            }
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void e8SubmitClickedTwiceSubmitsOnce() throws Exception {
        StandInServer.start();
        try {
            bep.saveFile = tmp.newFile("once.bls");
            type("An essay sent once");
            final SubmissionWizard wizard = login("writer", "writepass");
            waitFor(() -> "Next".equals(wizard.nextB.getText()) && wizard.nextB.isEnabled());
            SwingUtilities.invokeAndWait(wizard.nextB::doClick);
            answer("Finalize Draft", "Essay", "OK");
            waitFor(() -> "Submit".equals(wizard.nextB.getText()));
            SwingUtilities.invokeAndWait(() -> {
                wizard.nextB.doClick();
                wizard.nextB.doClick();
            });
            waitFor(() -> "Finish".equals(wizard.nextB.getText()));
            Thread.sleep(500); // time enough for a second submission to end
            SwingUtilities.invokeAndWait(wizard.nextB::doClick);      // saves
            waitFor(() -> !wizard.isDisplayable());
        } finally {
            StandInServer.stop();
        }
    }

    private SubmissionWizard login(final String user, final String password) throws Exception {
        click("Submit Paper...");
        final SubmissionWizard wizard = (SubmissionWizard) waitForWindow("Paper Submission Wizard");
        waitFor(() -> wizard.nextB != null && wizard.passField != null);
        SwingUtilities.invokeAndWait(() -> {
            wizard.userField.setText(user);
            wizard.passField.setText(password);
            wizard.nextB.doClick();
        });
        return wizard;
    }

    @Test
    public void e2PasteGivesTheStylesCopiedAndTextCopiedElsewhere() throws Exception {
        type("plain bold");
        final int p = text().indexOf("plain");
        SwingUtilities.invokeAndWait(() -> {
            bep.mainView.requestFocusInWindow();
            bep.mainView.select(p + 6, p + 10);
            bold();
            bep.mainView.select(p, p + 10);
        });
        click("Copy");
        SwingUtilities.invokeAndWait(() -> {
            bold(); // the original turns all bold after the copy
            bep.mainView.setCaretPosition(p + 10);
        });
        click("Paste");
        assertEquals(p + 10, text().lastIndexOf("plain bold"));
        assertFalse(StyleConstants.isBold(bep.mainView.getStyledDocument().getCharacterElement(p + 11).getAttributes()));
        assertTrue(StyleConstants.isBold(bep.mainView.getStyledDocument().getCharacterElement(p + 17).getAttributes()));

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("from elsewhere"), null);
        click("Paste");
        assertTrue(text().contains("plain boldplain boldfrom elsewhere"));
    }

    @Test
    public void e6DraftViewKeepsTheGradedDraftShownAndFitsAPaperWithFewerDrafts() throws Exception {
        open(save(graded(), "graded.bls"));
        click("TA Brown");
        type("A third draft");
        click("Finalize Draft...");
        answer("Finalize Draft", null, "OK");
        answer("Finalize Draft", "Third", "OK");
        bep.finalizeDraftThread.join();
        flush();
        // TA Brown's graded draft is still shown
        assertEquals(2, frame.draft_pane.getSelectedCommentIndex());
        assertTrue(item("TA Brown").isSelected());

        // a paper with one draft, opened while the third draft is shown
        SwingUtilities.invokeAndWait(() -> frame.draft_pane.selectDraft(2));
        Blaise_Paper one = new Blaise_Paper();
        one.addDraft(new Blaise_Draft("601", "78", "1", "Only", "only text", "2024:01:10 10:00:00", new Vector()));
        open(save(one, "one.bls"));
        // its one draft is laid out in the draft view, and the open is done (no Undo)
        JTabbedPane tabs = (JTabbedPane) frame.draft_pane.getComponent(0);
        assertEquals(1, tabs.getTabCount());
        assertTrue(tabs.getWidth() > 0);
        assertFalse(bep.getMenuBar().getMenu(1).getItem(0).isEnabled());
    }

    @Test
    public void e6MyMarksItemShowsMyMarks() throws Exception {
        Blaise_Paper p = graded();
        p.getDraft(0).addComment(comment("804", "My Marks"));
        open(save(p, "marked.bls"));
        click("TA Brown");
        click("My Marks");
        // combo index 0 is My Marks, 1 the original submission, 2 Prof. Green, 3 TA Brown
        assertEquals(0, frame.draft_pane.getSelectedCommentIndex());
        assertTrue(item("My Marks").isSelected());
    }

    private String text() throws Exception {
        return bep.mainView.getDocument().getText(0, bep.mainView.getDocument().getLength());
    }

    /** Format > Bold on the selection, as its key does it. */
    private void bold() {
        bep.mainView.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_B,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
            .actionPerformed(new ActionEvent(bep.mainView, 0, "bold"));
    }
}
